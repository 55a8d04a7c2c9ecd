/*
 * Bridges the engine's call events to the app. On the engine thread the event's details are read
 * out of the param handle, then handed to the main looper, where onCallStatus finds or creates the
 * CallSession, stores the state and member info, drops the session from CallApi and CallIds once
 * it ends, stops the ring and early media on connect or end, and broadcasts a snapshot locally.
 * CallIds is shared static state, kept in step with CallApi's sessions.
 */
package com.lorbeno.voip.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lorbeno.uluc.enterprise.call.IncomingConferenceCallActivity;
import com.lorbeno.voip.rtcapi.NetrtcCallback;
import com.lorbeno.voip.rtcapi.eACC_STATUS;
import com.lorbeno.voip.rtcapi.eCALL_STATUS;
import com.lorbeno.voip.rtcapi.rtcapij;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Turns the engine's events into sessions and the local broadcast
 * "com.lorbeno.voip.callStatusChange" (extras call_session, sip_reason_text), on the main thread.
 * An incoming conference invite becomes the foreground session, rings and opens
 * IncomingConferenceCallActivity.
 */
public class NetRtcSIPCallbackImpl extends NetrtcCallback {
    private static final String TAG = "NetRtcSIPCallbackImpl";
    public static final String ACTION_CALL_STATUS = "com.lorbeno.voip.callStatusChange";

    /** The calls in progress, by id. */
    public static final Map<Integer, Boolean> CallIds = new ConcurrentHashMap<>();

    @Override
    public void netrtcapi_call_callback(long callid, eCALL_STATUS status, long param) {
        // the details are only readable during the callback
        String from = rtcapij.netrtc_hashmap_getstr(param, "from");
        String groupInfo = rtcapij.netrtc_hashmap_getstr(param, "sip_header_X-message");
        String members = rtcapij.netrtc_hashmap_getstr(param, "conference_info");
        String reason = rtcapij.netrtc_hashmap_getstr(param, "reason");
        // Only the strings copied above cross to the main thread, so every session change and
        // broadcast happens there in event order.
        new Handler(Looper.getMainLooper()).post(() ->
                onCallStatus(callid, status.swigValue(), from, groupInfo, members, reason));
    }

    @Override
    public void netrtcapi_acc_callback(String acc, eACC_STATUS status, long param) {
        // Account events are only logged; no state changes here.
        Log.i(TAG, "account " + acc + " : " + status);
    }

    private void onCallStatus(long callId, int state, String from, String groupInfo, String members, String reason) {
        Context context = CallApi.getContext();
        CallSession session = CallApi.getCallSessionById(callId);
        // A session is created only for an incoming event; any other state of an unknown call id
        // is logged and dropped.
        if (session == null) {
            if (state != eCALL_STATUS.CALL_STATUS_INCOMING.swigValue()) {
                Log.i(TAG, "state " + state + " of an unknown call " + callId);
                return;
            }
            session = new CallSession();
            session.callId = callId;
            session.callFrom = from;
            session.groupInfo = groupInfo;
            session.type = 3;
            CallApi.putSession(session);
            CallIds.put((int) callId, true);
            // The new call becomes the current one before the ring starts and the incoming screen
            // opens with its id as "call_id".
            CallApi.setCurrentCallId(callId);
            MediaManger.getInstance(context).playAlarmRing();
            context.startActivity(new Intent(context, IncomingConferenceCallActivity.class)
                    .putExtra("call_id", callId).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        // Set for new and existing sessions alike, so the broadcast below always carries this
        // event's state.
        session.callState = state;
        // Events without conference info keep the member string from the last one that had it.
        if (members != null) {
            session.memberStatusChangedInfoStr = members;
        }
        // The session is removed before the broadcast, but the local variable still holds it, so
        // the ending state is still sent.
        if (state == eCALL_STATUS.CALL_STATUS_TERMINATED.swigValue()) {
            CallApi.removeSession(callId);
            CallIds.remove((int) callId);
        }
        // Connected and terminated both stop the ring and the early media.
        if (state == eCALL_STATUS.CALL_STATUS_TERMINATED.swigValue()
                || state == eCALL_STATUS.CALL_STATUS_CONNECTED.swigValue()) {
            MediaManger.getInstance(context).stopAlarmRing();
            MediaManger.getInstance(context).stopLocalEarlyMedia();
        }
        Intent intent = new Intent(ACTION_CALL_STATUS);
        // A snapshot is attached rather than the session itself.
        intent.putExtra("call_session", session.snapshot());
        if (reason != null) {
            intent.putExtra("sip_reason_text", reason);
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
