/*
 * Declares the flashlight permission name as a string constant for code to reference.
 */
package cz.branelix.android.phonelix;

public final class Manifest {
  public static final class permission {
    public static final String FLASHLIGHT="android.permission.FLASHLIGHT";
  }
}
