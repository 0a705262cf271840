/*
 * Empty marker class, carrying no data, for a successful token refresh.
 */
package com.ellania.event;

public class RefreshTokenSuccessEvent
{
}
