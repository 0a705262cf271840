package com.ellania.utils;

import org.greenrobot.eventbus.EventBus;

public class EventBusUtil {

  public static void registerIfAbsent(Object subscribe) {
    if (!EventBus.getDefault().b(subscribe)) {
      EventBus.getDefault().a(subscribe);
    }
  }

  public static void unregisterIfPresent(Object subscribe) {
    if (EventBus.getDefault().b(subscribe)) {
      EventBus.getDefault().c(subscribe);
    }
  }

  public static void post(Object event) {
    EventBus.getDefault().d(event);
  }

  public static void postSticky(Object event) {
    EventBus.getDefault().f(event);
  }

  public static void removeSticky(Object event) {
    if (event != null) {
      EventBus.getDefault().e(event);
    }
  }
}
