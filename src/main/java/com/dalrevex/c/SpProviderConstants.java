package com.dalrevex.c;

public class SpProviderConstants {

    public static final String PROVIDER_DATA_NAME = "union_sp_provider_data";
}
