/*
 * Build constants for a release with DEBUG false; changing them requires recompiling callers,
 * since javac inlines such constants.
 */
package anko.info.coroutines;

public final class CoroutinesBuildConfig {
  public static final String LIBRARY_ID = "org.jetbrains.anko.generated.coroutines";
  public static final boolean DEBUG = false;

  public static final String VERSION_SUFFIX = "";
  public static final int VERSION_CODE = 106;
  public static final String VERSION_NAME = "0.10.8";

  public static final String BUILD_TYPE = "release";
}
