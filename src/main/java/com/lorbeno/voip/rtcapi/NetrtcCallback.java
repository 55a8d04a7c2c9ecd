package com.lorbeno.voip.rtcapi;

/**
 * Receiver of the engine's events. rtcapij.setCallbackObject hands one to the engine, which then
 * calls these methods on its own thread: param is a hashmap handle of the event's details (read
 * with rtcapij.netrtc_hashmap_getstr during the call only). The base class ignores every event.
 */
public class NetrtcCallback {

  public void netrtcapi_call_callback(long callid, eCALL_STATUS status, long param) {
  }

  public void netrtcapi_acc_callback(String acc, eACC_STATUS status, long param) {
  }
}
