/*
 * Empty marker class, carrying no data, for a successful share event.
 */
package com.ellania.event;

public class ShareSuccessEvent
{
}
