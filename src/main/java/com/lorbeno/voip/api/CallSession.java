package com.lorbeno.voip.api;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One call as the screens see it: its ids, the other side (callFrom; a conference's
 * "conference-N"), its type (3 a conference), its last state (eCALL_STATUS value) and, for a
 * conference, the invite's group info ("k=v;..." of the X-message header) and the last member
 * report (conference-info XML).
 */
public class CallSession implements Serializable {

    /**
     * Off once a call to a phone number is placed: such calls don't use ICE.
     */
    public static boolean isICEEnable = true;

    public long callId = -1L;
    public String sipCallid;
    public int type;
    public int callState;
    public String callFrom;
    public String memberStatusChangedInfoStr;
    String groupInfo;

    public int accept() {
        return CallApi.factory.callAccept(callId);
    }

    public int terminate() {
        return CallApi.factory.hangupWithCode(callId, -1);
    }

    /**
     * A copy as of now, for a broadcast: the session changes on while the broadcast waits.
     */
    CallSession snapshot() {
        CallSession copy = new CallSession();
        copy.callId = callId;
        copy.sipCallid = sipCallid;
        copy.type = type;
        copy.callState = callState;
        copy.callFrom = callFrom;
        copy.memberStatusChangedInfoStr = memberStatusChangedInfoStr;
        copy.groupInfo = groupInfo;
        return copy;
    }

    /**
     * The value of key in the session's group info, "" when absent.
     */
    public static String parseGroupInfo(String key, CallSession session) {
        if (session == null || TextUtils.isEmpty(session.groupInfo)) {
            return "";
        }
        for (String pair : session.groupInfo.split(";")) {
            int at = pair.indexOf('=');
            if (at > 0 && pair.substring(0, at).trim().equals(key)) {
                return pair.substring(at + 1);
            }
        }
        return "";
    }

    /**
     * The "&a&b" value of key as a list [a, b].
     */
    public static ArrayList<String> parseGroupInfoList(String key, CallSession session) {
        ArrayList<String> list = new ArrayList<>();
        for (String item : parseGroupInfo(key, session).split("&")) {
            if (!TextUtils.isEmpty(item)) {
                list.add(item);
            }
        }
        return list;
    }
}
