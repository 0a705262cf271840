/*
 * Mutable static switches; a change takes effect for every later read.
 */
package com.zendevan.config;

/**
 * Switches of UserCenterApi: checkParams turns the argument checks (and their toasts) on.
 */
public class AccountConfig {

    public static boolean checkParams = true;

    public static boolean debug = false;
}
