/*
 * Holds one shared name constant for the union provider data.
 */
package com.dalrevex.constants;

public class SpProviderConstants {

    public static final String PROVIDER_DATA_NAME = "union_sp_provider_data";
}
