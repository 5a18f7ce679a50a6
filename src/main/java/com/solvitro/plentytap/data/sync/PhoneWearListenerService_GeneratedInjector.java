/*
 * Declares the hook a dependency component uses to fill a PhoneWearListenerService's fields.
 */
package com.solvitro.plentytap.data.sync;

public interface PhoneWearListenerService_GeneratedInjector {
  void injectPhoneWearListenerService(PhoneWearListenerService phoneWearListenerService);
}
