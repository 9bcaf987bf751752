/**
 * Stands in for the BuildConfig class the Android Gradle build generates (there is no Gradle build here):
 * the build flavour and version code of the US production build, the values the code was built with
 * (its decompiled lines hold them inlined: "usProd", 3000006).
 */
package com.renbevia.smartplus;

public final class BuildConfig {
  public static final String FLAVOR = "usProd";
  public static final int VERSION_CODE = 3000006;
}
