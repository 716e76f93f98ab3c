/*
 * Compile-time constants for a release build with DEBUG false: a library identifier, version code,
 * version name and build type.
 */
package anko.info.appcompatv7;

public final class AppcompatV7BuildConfig {
  public static final String LIBRARY_ID = "org.jetbrains.anko.appcompatV7";
  public static final boolean DEBUG = false;

  public static final String VERSION_SUFFIX = "";
  public static final int VERSION_CODE = 106;
  public static final String VERSION_NAME = "0.10.8";

  public static final String BUILD_TYPE = "release";
}
