/*
 * Names the account connection modes with int codes shared with native code: IDLE takes its code
 * from the native library through rtcapijJNI, and each later mode takes the next integer.
 */
package com.lorbeno.voip.rtcapi;

public enum eNETRTC_CONNECTION_MODE {
  /**
   * The int constructor sets SwigNext.next to the native value plus one, so if IDLE were 0, AUTO
   * would get 1 and TLS 6.
   */
  ACC_CONNECTION_MODE_IDLE(rtcapijJNI.ACC_CONNECTION_MODE_IDLE_get()),
  ACC_CONNECTION_MODE_AUTO,
  ACC_CONNECTION_MODE_UDP,
  ACC_CONNECTION_MODE_TUNNEL,
  ACC_CONNECTION_MODE_TUNNEL_WITH_INTERNET_PROXY,
  ACC_CONNECTION_MODE_TCP,
  ACC_CONNECTION_MODE_TLS;

  public final int swigValue() {
    return swigValue;
  }

  public static eNETRTC_CONNECTION_MODE swigToEnum(int swigValue) {
    eNETRTC_CONNECTION_MODE[] swigValues = eNETRTC_CONNECTION_MODE.class.getEnumConstants();
    // The direct index only works when codes equal ordinals; if IDLE's native value is not 0,
    // lookup falls through to the linear scan.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (eNETRTC_CONNECTION_MODE swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + eNETRTC_CONNECTION_MODE.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private eNETRTC_CONNECTION_MODE() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private eNETRTC_CONNECTION_MODE(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private eNETRTC_CONNECTION_MODE(eNETRTC_CONNECTION_MODE swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    /**
     * Kept in a nested class because enum constructors cannot read the enum's own non-constant
     * static fields.
     */
    private static int next = 0;
  }
}
