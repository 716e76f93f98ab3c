/*
 * Identifier, version code, version name and build type for a release build, with DEBUG fixed to
 * false.
 */
package anko.info.sqlite;

public final class SqliteBuildConfig {
  public static final String LIBRARY_ID = "org.jetbrains.anko.sqlite";
  public static final boolean DEBUG = false;

  public static final String VERSION_SUFFIX = "";
  public static final int VERSION_CODE = 106;
  public static final String VERSION_NAME = "0.10.8";

  public static final String BUILD_TYPE = "release";
}
