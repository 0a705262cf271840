/*
 * Empty marker class, carrying no data, for a coin refresh event.
 */
package com.ellania.event;

public class RefreshCoinEvent
{
}
