/*
 * Holds the package's custom broadcast permission name as a string constant.
 */
package com.melsavo.qhttb.vivo;

public final class Manifest {
  public static final class permission {
    public static final String KW_SDK_BROADCAST="com.melsavo.qhttb.vivo.permission.KW_SDK_BROADCAST";
  }
}
