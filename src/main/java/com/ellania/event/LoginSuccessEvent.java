/*
 * Empty marker class, carrying no data, for a successful login event.
 */
package com.ellania.event;

public class LoginSuccessEvent
{
}
