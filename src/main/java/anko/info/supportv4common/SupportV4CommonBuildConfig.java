/*
 * Constant build metadata for a release; since every field is a compile-time constant, readers see
 * the values fixed when they were compiled.
 */
package anko.info.supportv4common;

public final class SupportV4CommonBuildConfig {
  public static final String LIBRARY_ID = "org.jetbrains.anko.generated.supportV4Common";
  public static final boolean DEBUG = false;

  public static final String VERSION_SUFFIX = "";
  public static final int VERSION_CODE = 106;
  public static final String VERSION_NAME = "0.10.8";

  public static final String BUILD_TYPE = "release";
}
