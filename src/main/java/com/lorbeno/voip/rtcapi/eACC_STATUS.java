package com.lorbeno.voip.rtcapi;

/**
 * Account states the engine reports; the values are those netrtc_acc_get_register_status answers
 * (-2 no account, 0 registering, 1 registered).
 */
public enum eACC_STATUS {
  ACC_STATUS_UNREGISTERED(-2),
  ACC_STATUS_REGISTERING(0),
  ACC_STATUS_REGISTERED(1);

  private final int swigValue;

  eACC_STATUS(int swigValue) {
    this.swigValue = swigValue;
  }

  public final int swigValue() {
    return swigValue;
  }

  public static eACC_STATUS swigToEnum(int swigValue) {
    for (eACC_STATUS swigEnum : values())
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + eACC_STATUS.class + " with value " + swigValue);
  }
}
