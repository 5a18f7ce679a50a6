/*
 * Fills the repository, commandLog and publisher fields of an already built
 * PhoneWearListenerService. The create method stores one provider per field. injectMembers then
 * pulls a value from each provider and assigns it through the static inject methods, which write
 * the fields directly.
 */
package com.solvitro.plentytap.data.sync;

import com.solvitro.plentytap.data.repo.TrackerRepository;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class PhoneWearListenerService_MembersInjector implements MembersInjector<PhoneWearListenerService> {
  private final Provider<TrackerRepository> repositoryProvider;

  private final Provider<CommandLog> commandLogProvider;

  private final Provider<WearSyncPublisher> publisherProvider;

  private PhoneWearListenerService_MembersInjector(Provider<TrackerRepository> repositoryProvider,
      Provider<CommandLog> commandLogProvider, Provider<WearSyncPublisher> publisherProvider) {
    this.repositoryProvider = repositoryProvider;
    this.commandLogProvider = commandLogProvider;
    this.publisherProvider = publisherProvider;
  }

  @Override
  public void injectMembers(PhoneWearListenerService instance) {
    // Fields are set in the order repository, command log, publisher, and each provider is asked
    // once per injection, so the service gets whatever instance, new or shared, that provider
    // returns.
    injectRepository(instance, repositoryProvider.get());
    injectCommandLog(instance, commandLogProvider.get());
    injectPublisher(instance, publisherProvider.get());
  }

  public static MembersInjector<PhoneWearListenerService> create(
      Provider<TrackerRepository> repositoryProvider, Provider<CommandLog> commandLogProvider,
      Provider<WearSyncPublisher> publisherProvider) {
    return new PhoneWearListenerService_MembersInjector(repositoryProvider, commandLogProvider, publisherProvider);
  }

  /**
   * These setters write the fields directly, so those fields cannot be private in
   * PhoneWearListenerService; each setter can also be called alone to set one field.
   */
  public static void injectRepository(PhoneWearListenerService instance,
      TrackerRepository repository) {
    instance.repository = repository;
  }

  public static void injectCommandLog(PhoneWearListenerService instance, CommandLog commandLog) {
    instance.commandLog = commandLog;
  }

  public static void injectPublisher(PhoneWearListenerService instance, WearSyncPublisher publisher) {
    instance.publisher = publisher;
  }
}
