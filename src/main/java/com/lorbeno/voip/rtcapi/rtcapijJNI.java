/*
 * Declares the Java side of a native real-time communication library: almost every method here is
 * implemented in native code, and callers pass native objects around as long handles for
 * callbacks, calls, accounts, hashmaps and media. Numeric constants such as the status codes and
 * the null/true/false markers come from getter functions rather than Java literals, so Java reads
 * whatever values the native side defines. Control also flows back from native code through the
 * two SwigDirector methods, which turn an integer status into an enum and forward it to a Java
 * NetrtcCallback. The static initializer runs swig_module_init when the class loads, and the
 * native library must already be loaded by then, or the JVM throws UnsatisfiedLinkError.
 */
package com.lorbeno.voip.rtcapi;

public class rtcapijJNI {
  /**
   * Where a long is followed by a NetrtcCallback, the long is the native address and the Java
   * wrapper travels with it, so the wrapper stays reachable while the native call runs.
   */
  public static final native void setCallbackObject(long jarg1, NetrtcCallback jarg2);
  public static final native long registeredCallbackObject_get();
  public static final native void registeredCallbackObject_set(long jarg1, NetrtcCallback jarg2);
  /**
   * Allocates a native callback object and returns its address. Each address must be freed exactly
   * once through delete_NetrtcCallback; using it after that points at freed native memory.
   */
  public static final native long new_NetrtcCallback();
  public static final native void delete_NetrtcCallback(long jarg1);
  /**
   * Binds a Java object to its native counterpart so that native virtual calls reach the
   * SwigDirector dispatchers below. mem_own marks that the Java side owns and deletes the native
   * object, and weak_global selects a weak global reference, which lets the Java object be
   * garbage-collected.
   */
  public static final native void NetrtcCallback_director_connect(NetrtcCallback obj, long cptr, boolean mem_own, boolean weak_global);
  /**
   * Moves ownership of the native object between Java and native code, with the direction chosen
   * by take_or_release. Getting this wrong can lead to a double free or a leak.
   */
  public static final native void NetrtcCallback_change_ownership(NetrtcCallback obj, long cptr, boolean take_or_release);
  public static final native int c_netrtcapi_call_callback(long jarg1, int jarg2, long jarg3);
  public static final native int c_netrtcapi_acc_callback(String jarg1, int jarg2, long jarg3);
  /**
   * The SwigExplicit variants run the native base implementation directly instead of dispatching
   * back to Java. This keeps a Java subclass that calls its base method from bouncing between Java
   * and native code without end.
   */
  public static final native void NetrtcCallback_netrtcapi_call_callbackSwigExplicitNetrtcCallback(long jarg1, NetrtcCallback jarg1_, long jarg2, int jarg3, long jarg4);
  public static final native void NetrtcCallback_netrtcapi_acc_callbackSwigExplicitNetrtcCallback(long jarg1, NetrtcCallback jarg1_, String jarg2, int jarg3, long jarg4);
  /**
   * Plain variants dispatch virtually, so a Java override is reached through the director methods
   * below.
   */
  public static final native void NetrtcCallback_netrtcapi_call_callback(long jarg1, NetrtcCallback jarg1_, long jarg2, int jarg3, long jarg4);
  public static final native void NetrtcCallback_netrtcapi_acc_callback(long jarg1, NetrtcCallback jarg1_, String jarg2, int jarg3, long jarg4);
  public static final native String netrtc_version();
  public static final native void netrtc_init(String jarg1, String jarg2);
  public static final native void netrtc_init_done();
  /**
   * Unlike setCallbackObject, this takes an int selector plus a raw handle instead of a Java
   * wrapper.
   */
  public static final native void netrtc_setcallback(int jarg1, long jarg2);
  /**
   * Returns a native handle rather than a status code. Most later account calls identify the
   * account by its name string, not by this handle.
   */
  public static final native long netrtc_acc_add(String jarg1, String jarg2, String jarg3, long jarg4);
  public static final native int netrtc_acc_unregister(String jarg1);
  public static final native int netrtc_acc_register(String jarg1);
  public static final native int netrtc_acc_get_register_status(String jarg1);
  public static final native int netrtc_acc_get_connect_status(String jarg1);
  public static final native int netrtc_acc_get_connectionmode(String jarg1);
  public static final native void netrtc_acc_tryconnect(String jarg1);
  public static final native int netrtc_acc_reset_network(String jarg1);
  public static final native int netrtc_acc_reset_network_cause(String jarg1, String jarg2);
  public static final native int netrtc_acc_set_config(String jarg1, String jarg2, String jarg3);
  /**
   * Both the argument and the result are native addresses, so the caller must manage the memory
   * they refer to.
   */
  public static final native long netrtc_acc_names(long jarg1, int jarg2);
  public static final native int netrtc_acc_count();
  public static final native String netrtc_acc_get_config(String jarg1, String jarg2);
  public static final native long netrtc_acc_get_configs(String jarg1);
  public static final native int netrtc_acc_message(String jarg1, String jarg2, String jarg3);
  public static final native int netrtc_acc_del(String jarg1);
  public static final native String netrtc_call_acc_name(long jarg1);
  public static final native String netrtc_call_getsipcallid(long jarg1);
  /**
   * The call-control methods from here onward take the long call id delivered to
   * netrtcapi_call_callback, and their int result is the native library's status.
   */
  public static final native String netrtc_call_audio(String jarg1, String jarg2, long jarg3);
  public static final native String netrtc_call_audio_sdp(String jarg1, String jarg2, long jarg3, String jarg4);
  public static final native int netrtc_call_ring_sdp(long jarg1, String jarg2);
  public static final native int netrtc_call_accept(long jarg1);
  public static final native int netrtc_call_accept_sdp(long jarg1, String jarg2);
  public static final native int netrtc_call_reject(long jarg1);
  public static final native int netrtc_call_hangup(long jarg1);
  public static final native int netrtc_call_hangup_withcode(long jarg1, int jarg2);
  public static final native int netrtc_call_holdon(long jarg1);
  public static final native int netrtc_call_holdoff(long jarg1);
  public static final native int netrtc_stopRecordingMicrophone();
  public static final native int netrtc_stopRecordingPlayout(long jarg1);
  public static final native int netrtc_startRecordingMicrophone(String jarg1);
  public static final native int netrtc_startRecordingPlayout(long jarg1, String jarg2);
  /**
   * Local playback and microphone substitution each come as a start/stop pair on the same call id,
   * and a stop only affects what the matching start began.
   */
  public static final native int netrtc_startPlayFileLocally(long jarg1, String jarg2, int jarg3);
  public static final native int netrtc_stopPlayingFileLocally(long jarg1);
  public static final native int netrtc_startPlayFileAsMicrophone(long jarg1, String jarg2, int jarg3, int jarg4);
  public static final native int netrtc_stopPlayingFileAsMicrophone(long jarg1);
  /**
   * Sends a single DTMF digit as a Java char. Native code receives it as a 16-bit UTF-16 value, so
   * the digit should be an ASCII character.
   */
  public static final native void netrtc_call_senddtmf(long jarg1, char jarg2, int jarg3);
  public static final native int netrtc_call_getstatus(long jarg1);
  public static final native void netrtc_call_setmicVol(long jarg1, int jarg2);
  public static final native int netrtc_call_getmicVol(long jarg1);
  public static final native void netrtc_call_setspkVol(long jarg1, int jarg2);
  public static final native int netrtc_call_getspkVol(long jarg1);
  public static final native void netrtc_call_mutemic(long jarg1, int jarg2);
  public static final native int netrtc_send_subscribe(String jarg1, String jarg2);
  public static final native int netrtc_send_conference_subscribe(String jarg1, String jarg2, long jarg3, String jarg4);
  public static final native int netrtc_call_quality(long jarg1);
  public static final native int netrtc_call_recall(long jarg1);
  public static final native int netrtc_call_recall_sdp(long jarg1, String jarg2);
  public static final native int netrtc_call_recall_conference(long jarg1, long jarg2);
  public static final native String netrtc_log(int jarg1, String jarg2);
  public static final native void netrtc_set_config(String jarg1, String jarg2);
  public static final native String netrtc_get_config(String jarg1);
  /**
   * The hashmap functions form a manual lifecycle: init returns a map handle, set/get/getstr work
   * on it, and first, this_key, this_value and next walk its entries through a separate cursor
   * handle. Call free last, after any iteration is finished, because later calls would use freed
   * memory.
   */
  public static final native long netrtc_hashmap_init();
  public static final native long netrtc_hashmap_count(long jarg1);
  public static final native int netrtc_hashmap_set(long jarg1, String jarg2, String jarg3);
  /**
   * get returns a handle to the stored value, while getstr returns the value converted to a Java
   * String.
   */
  public static final native long netrtc_hashmap_get(long jarg1, String jarg2);
  public static final native String netrtc_hashmap_getstr(long jarg1, String jarg2);
  public static final native void netrtc_hashmap_clear(long jarg1);
  public static final native long netrtc_hashmap_first(long jarg1);
  public static final native String netrtc_hashmap_this_key(long jarg1);
  public static final native long netrtc_hashmap_this_value(long jarg1);
  public static final native long netrtc_hashmap_next(long jarg1);
  public static final native void netrtc_hashmap_free(long jarg1);
  /**
   * Passes an arbitrary Java object to native code, which may keep a JNI reference to it.
   */
  public static final native void netrtc_set_context(String jarg1, Object jarg2);
  public static final native void netrtc_set_context2(String jarg1, long jarg2, Object jarg3);
  public static final native String netrtc_get_codeclist();
  public static final native void logFileDecrypt(String jarg1);
  public static final native void logEncrypt(long jarg1);
  /**
   * These getters return the native values that stand for null, true and false, and callers
   * compare int results against them.
   */
  public static final native int netrtc_NULL_get();
  public static final native int netrtc_TRUE_get();
  public static final native int netrtc_FALSE_get();
  public static final native int getfileinfo(String jarg1);
  public static final native int convertFile(String jarg1, String jarg2, int jarg3, int jarg4, int jarg5);
  /**
   * Each getter returns the native value of one status code, read at run time so that it always
   * matches the library.
   */
  public static final native int NETSS_STATUS_GLOBAL_FAILURE_get();
  public static final native int NETSS_STATUS_OUTGOING_CALL_ANSWERED_get();
  public static final native int NETSS_STATUS_INCOMING_CALL_get();
  public static final native int NETSS_STATUS_MESSAGE_MESSAGE_get();
  public static final native int NETSS_STATUS_SUBSCRIPT_ANSWERED_get();
  public static final native int NETSS_STATUS_REGISTRATION_SUCCESSFUL_get();
  public static final native int NETSS_STATUS_REGISTRATION_TIMEOUT_get();
  public static final native int NETSS_STATUS_REGISTRATION_FAILURE_get();
  public static final native int NETSS_STATUS_REGISTRATION_ACCOUNT_ERROR_get();
  public static final native int NETSS_STATUS_CALL_REINVITE_get();
  public static final native int NETSS_STATUS_NOTIFY_MESSAGE_get();
  public static final native int NETSS_STATUS_CONNECTED_SUCCESS_get();
  public static final native int NETSS_STATUS_CONNECTED_FAILED_get();
  public static final native int NETSS_STATUS_CALL_MUTE_get();
  public static final native int NETSS_STATUS_CALL_UNMUTE_get();
  public static final native int NETSS_STATUS_CALL_PROCEEDING_get();
  public static final native int NETSS_STATUS_CALL_RINGING_get();
  public static final native int NETSS_STATUS_CALL_ACK_get();
  public static final native int NETSS_STATUS_CALL_REDIRECTED_get();
  public static final native int NETSS_STATUS_CALL_CANCELLED_get();
  public static final native int NETSS_STATUS_CALL_NOANSWER_get();
  public static final native int NETSS_STATUS_CALL_TIMEOUT_get();
  public static final native int NETSS_STATUS_CALL_REQUESTFAILURE_get();
  public static final native int NETSS_STATUS_CALL_SERVERFAILURE_get();
  public static final native int NETSS_STATUS_CALL_HOLD_ON_get();
  public static final native int NETSS_STATUS_CALL_HOLD_OFF_get();
  public static final native int NETSS_STATUS_CALL_CLOSED_get();
  public static final native int NETSS_STATUS_CALL_RELEASED_get();
  public static final native int NETSS_STATUS_CALL_REFER_TO_get();
  public static final native int NETSS_STATUS_CALL_MESSAGE_REQUESTFAILURE_get();
  public static final native int NETSS_STATUS_NOTIFY_OTHERS_get();
  public static final native int NETSS_STATUS_INFO_MESSAGE_get();
  public static final native int NETSS_STATUS_TIMESTAMP_get();
  public static final native int NETSS_STATUS_OPTIONS_MESSAGE_get();
  public static final native int NETSS_STATUS_INVITE_RESULT_get();
  public static final native int NETSS_STATUS_SUBSCRIPT_NOANSWER_get();
  public static final native int NETSS_STATUS_SUBSCRIPT_REQUESTFAILURE_get();
  public static final native int NETSS_STATUS_LOGOUT_get();
  public static final native int NETSS_STATUS_LOGOUT_FAILURE_get();
  public static final native int NETSS_STATUS_LOGOUT_TIMEOUT_get();
  public static final native int NETSS_STATUS_OTHER_SIP_MESSAGE_get();
  public static final native int ACC_CONNECTION_MODE_IDLE_get();

  /**
   * Native code calls this when the C++ call callback fires on a Java-bound object, with jself
   * being the object registered through director_connect. The int status is mapped to eCALL_STATUS
   * before the Java override runs, so an exception thrown here goes back into native code.
   */
  public static void SwigDirector_NetrtcCallback_netrtcapi_call_callback(NetrtcCallback jself, long callid, int enum_status, long param) {
    jself.netrtcapi_call_callback(callid, eCALL_STATUS.swigToEnum(enum_status), param);
  }

  /**
   * This is the account counterpart of the dispatcher above: it maps the status with eACC_STATUS
   * and passes along the account name and the opaque param handle unchanged.
   */
  public static void SwigDirector_NetrtcCallback_netrtcapi_acc_callback(NetrtcCallback jself, String acc, int enum_status, long param) {
    jself.netrtcapi_acc_callback(acc, eACC_STATUS.swigToEnum(enum_status), param);
  }

  /**
   * This must run before any director callback can reach the dispatchers, which is why it is
   * called from the class initializer.
   */
  private static native void swig_module_init();
  static {
    swig_module_init();
  }
}
