/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.zalvavia.intouch;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.zalvavia.intouch.permission.C2D_MESSAGE";
  }
}
