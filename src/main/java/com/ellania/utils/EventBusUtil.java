/*
 * Wraps the default EventBus so that registering or unregistering the same object twice does
 * nothing extra and a null sticky event is never removed. Posting passes straight through.
 */
package com.ellania.utils;

import org.greenrobot.eventbus.EventBus;

public class EventBusUtil {

  public static void registerIfAbsent(Object subscribe) {
    if (!EventBus.getDefault().isRegistered(subscribe)) {
      EventBus.getDefault().register(subscribe);
    }
  }

  public static void unregisterIfPresent(Object subscribe) {
    if (EventBus.getDefault().isRegistered(subscribe)) {
      EventBus.getDefault().unregister(subscribe);
    }
  }

  public static void post(Object event) {
    EventBus.getDefault().post(event);
  }

  /**
   * The event stays cached for later subscribers until removeSticky is called with it.
   */
  public static void postSticky(Object event) {
    EventBus.getDefault().postSticky(event);
  }

  public static void removeSticky(Object event) {
    if (event != null) {
      EventBus.getDefault().removeStickyEvent(event);
    }
  }
}
