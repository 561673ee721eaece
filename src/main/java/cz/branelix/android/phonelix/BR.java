/*
 * Holds integer identifiers for bindable properties: 0 for all, 1 for backgroundColor.
 */
package cz.branelix.android.phonelix;

public class BR {
  public static final int _all = 0;
  public static final int backgroundColor = 1;
}
