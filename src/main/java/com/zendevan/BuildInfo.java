/*
 * Build constants for the release build of this package, fixed when it is compiled.
 */
package com.zendevan;

public final class BuildInfo {

	public static final String APPLICATION_ID = "com.zendevan";

	public static final String BUILD_TYPE = "release";

	public static final String FLAVOR = "";

	public static final int VERSION_CODE = 2;

	public static final String VERSION_NAME = "2.0";

	public static final boolean DEBUG = false;
}
