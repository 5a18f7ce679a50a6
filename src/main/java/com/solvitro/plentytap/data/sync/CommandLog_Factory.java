/*
 * Supplies CommandLog objects for Dagger by reading a Context from the stored provider on each get
 * and passing it to the CommandLog constructor through newInstance.
 */
package com.solvitro.plentytap.data.sync;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class CommandLog_Factory implements Factory<CommandLog> {
  private final Provider<Context> contextProvider;

  private CommandLog_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public CommandLog get() {
    // Nothing is cached here, so every call builds a new CommandLog.
    return newInstance(contextProvider.get());
  }

  public static CommandLog_Factory create(Provider<Context> contextProvider) {
    return new CommandLog_Factory(contextProvider);
  }

  public static CommandLog newInstance(Context context) {
    return new CommandLog(context);
  }
}
