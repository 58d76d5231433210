/*
 * Holds the network-state and internet permission names as string constants in a nested permission
 * class.
 */
package com.elretor.bookapp;

public final class Manifest {
  public static final class permission {
    public static final String ACCESS_NETWORK_STATE = "android.permission.ACCESS_NETWORK_STATE";
    public static final String INTERNET = "android.permission.INTERNET";
  }
}
