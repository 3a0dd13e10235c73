/*
 * Permission name constants, each prefixed with the application id.
 */
package com.mivono.appyvent;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.eventloops.nice.permission.C2D_MESSAGE";
    public static final String MAPS_RECEIVE="com.eventloops.nice.permission.MAPS_RECEIVE";
  }
}
