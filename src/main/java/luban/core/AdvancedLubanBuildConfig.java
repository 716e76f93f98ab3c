/*
 * Compile-time release build constants, with DEBUG false, giving an identifier, version code,
 * version name and build type.
 */
package luban.core;

public final class AdvancedLubanBuildConfig {
  public static final String LIBRARY_ID = "me.shaohui.advancedluban";
  public static final boolean DEBUG = false;

  public static final String VERSION_SUFFIX = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.3.5";

  public static final String BUILD_TYPE = "release";
}
