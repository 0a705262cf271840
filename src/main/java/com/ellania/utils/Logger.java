/*
 * Offers level-named logging methods that take a tag, a message and sometimes a Throwable, but
 * every body is empty. Calls therefore produce no output whatever DEBUG holds, and only their
 * arguments are evaluated.
 */
package com.ellania.utils;

public class Logger {
  public static final boolean DEBUG = false;

  public static void verbose(String tag, String msg) {
  }

  public static void verboseWithThrowable(String tag, String msg, Throwable tr) {
  }

  public static void debug(String tag, String msg) {
  }

  public static void debugWithThrowable(String tag, String msg, Throwable tr) {
  }

  public static void info(String tag, String msg) {
  }

  public static void infoWithThrowable(String tag, String msg, Throwable tr) {
  }

  public static void warn(String tag, String msg) {
  }

  public static void error(String tag, String msg) {
  }

  public static void wtf(String tag, String msg) {
  }

  /**
   * Prefixes the message with an arrow marker.
   */
  private static String formatMessage(String msg) {

    StringBuilder b = new StringBuilder();
    b.append("------->");
    b.append(msg);
    return b.toString();
  }

}
