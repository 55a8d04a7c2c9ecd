package com.lorbeno.voip.api;

import android.content.Context;

import com.lorbeno.uluc.enterprise.App;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The calls of the signed-in user over the engine (CallApiFactory): the SIP account, placing and
 * looking up calls. The sessions are kept by call id until their call ends; the foreground one is
 * the call in progress (placed, or ringing in).
 */
public class CallApi {

    /** The engine's name of the account. */
    public static final String configName = "uc";

    /** Peer connection of an ICE call; none is made by the calls the app places. */
    public static PeerConnectionClient peerConnectionClient;

    static final ICallConvertFactory factory = new CallApiFactory();
    private static final NetRtcSIPCallbackImpl callback = new NetRtcSIPCallbackImpl();
    private static final Map<Long, CallSession> sessions = new ConcurrentHashMap<>();
    private static volatile long currentCallId = -1L;

    public static class PeerConnectionClient {
        public volatile boolean isEnd;
        public volatile boolean isICECompleted;
    }

    public static Context getContext() {
        return App.getInstance();
    }

    /**
     * Registers the account with the engine; password travels as its access token.
     */
    public static void login(String account, String password) {
        factory.setCallbackObject(callback);
        factory.login2Server(account, password);
    }

    public static void initSipConferenceCallType(String ip, String port, String groupId, String creatorId,
                                                 List<String> members) {
        factory.initSipConferenceCallType(ip, port, groupId, creatorId, members);
    }

    /**
     * Calls callee (a conference when initSipConferenceCallType came first); the session has no
     * call id (-1) when the engine refused the call.
     */
    public static CallSession initiateAudioCall(String callee) {
        CallSession session = factory.initAudioCall(callee);
        session.callFrom = callee;
        if (session.callId != -1L) {
            sessions.put(session.callId, session);
        }
        return session;
    }

    public static CallSession getFgCallSession() {
        return sessions.get(currentCallId);
    }

    public static CallSession getCallSessionById(long callId) {
        return sessions.get(callId);
    }

    public static void setCurrentCallId(long callId) {
        currentCallId = callId;
    }

    /**
     * Hangs up the call in progress, if any.
     */
    public static void terminateCall() {
        CallSession session = getFgCallSession();
        currentCallId = -1L;
        if (session != null) {
            session.terminate();
        }
    }

    static void putSession(CallSession session) {
        sessions.put(session.callId, session);
    }

    static void removeSession(long callId) {
        sessions.remove(callId);
        if (currentCallId == callId) {
            currentCallId = -1L;
        }
    }
}
