/*
 * Holds two custom permission name strings as constants, each prefixed by an application package
 * name.
 */
package com.teltetia.nuevas;

public final class Manifest {
  public static final class permission {
    public static final String MAPS_RECEIVE = "com.teltetia.nuevas.permission.MAPS_RECEIVE";

    public static final String C2D_MESSAGE = "com.smartgps.tracker.permission.C2D_MESSAGE";
  }
}
