/*
 * Release build constants with debugging off; because they are final primitive and String
 * constants, callers' compiled code inlines their values.
 */
package anko.info.appcompatv7coroutines;

public final class AppcompatV7CoroutinesBuildConfig {
  public static final String LIBRARY_ID = "org.jetbrains.anko.generated.appcompatV7.coroutines";
  public static final boolean DEBUG = false;

  public static final String VERSION_SUFFIX = "";
  public static final int VERSION_CODE = 106;
  public static final String VERSION_NAME = "0.10.8";

  public static final String BUILD_TYPE = "release";
}
