package com.lorbeno.voip.rtcapi;

/**
 * Call states the engine reports. Each value is the state number CallSession.callState carries
 * to the call screens.
 */
public enum eCALL_STATUS {
  CALL_STATUS_FAILED(-1),
  CALL_STATUS_TERMINATED(0),
  CALL_STATUS_INCOMING(1),
  CALL_STATUS_CONNECTED(2),
  CALL_STATUS_EARLY_MEDIA(7),
  CALL_STATUS_CONFERENCE_MEMBERS(28);

  private final int swigValue;

  eCALL_STATUS(int swigValue) {
    this.swigValue = swigValue;
  }

  public final int swigValue() {
    return swigValue;
  }

  public static eCALL_STATUS swigToEnum(int swigValue) {
    for (eCALL_STATUS swigEnum : values())
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + eCALL_STATUS.class + " with value " + swigValue);
  }
}
