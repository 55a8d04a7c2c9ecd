/*
 * Exposes the app's two custom permission names as string constants under Manifest.permission,
 * each prefixed with the application id.
 */
package com.lorbeno.uluc.enterprise;

public final class Manifest {
  public Manifest() {
  }

  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.holdingfuture.flutterapp.permission.JPUSH_MESSAGE";
    public static final String MIPUSH_RECEIVE = "com.holdingfuture.flutterapp.permission.MIPUSH_RECEIVE";

    public permission() {
    }
  }
}
