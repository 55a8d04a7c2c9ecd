/*
 * Wraps the native rtcapij calling layer behind ICallConvertFactory: account login and
 * registration, starting and controlling calls, and conference signalling. Per-call SIP header
 * parameters live in two native hashmap handles, acc_param and conference_acc_param.
 * initSipCallType or initSipConferenceCallType builds one of these maps, and a later call-start or
 * subscribe method passes it to the native layer. The conferenceCall flag decides which handle
 * initAudioCall uses. The call-start methods parse the native result string into a CallSession and
 * record the call id in NetRtcSIPCallbackImpl.CallIds and CallApi.
 */
package com.lorbeno.voip.api;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.lorbeno.voip.rtcapi.eNETRTC_CONNECTION_MODE;
import com.lorbeno.voip.rtcapi.rtcapij;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallApiFactory implements ICallConvertFactory {
    private static final String TAG = "CallApiFactory";

    /**
     * Set by initSipConferenceCallType. Only the next initAudioCall reads it; it and inviteMembers clear it.
     */
    boolean conferenceCall = false;
    /**
     * Native hashmap handle built by initCallParams. callAudioSdp and initAudioCall pass it on and
     * then set it back to 0, so each map is handed over at most once.
     */
    long acc_param = 0 ;
    /**
     * Handle built by initSipConferenceCallType and used by conference initAudioCall,
     * inviteMembers and sendSubscribeMessage; only sendSubscribeMessage resets it to 0.
     */
    long conference_acc_param = 0 ;

    /**
     * The second argument selects the state: 1 here mutes the microphone, and the 0 passed by
     * unmute clears it.
     */
    public void mute(long newCallId) {
        rtcapij.netrtc_call_mutemic(newCallId, 1);
    }

    public void unmute(long newCallId) {
        rtcapij.netrtc_call_mutemic(newCallId, 0);
    }

    public void hold(long newCallId) {
        rtcapij.netrtc_call_holdon(newCallId);
    }

    public void unhold(long newCallId) {
        rtcapij.netrtc_call_holdoff(newCallId);
    }

    public void sendDTMF(long newCallId, char dtmf) {
        rtcapij.netrtc_call_senddtmf(newCallId, dtmf, 1);
    }
    public void stopAudio(long newCallId) {
        rtcapij.netrtc_call_stopaudio(newCallId);
    }

    @Override
    public String callAudioSdp(String callee, String sdpstring) {
        // Sends whatever header map the last initSipCallType left. The reset afterwards keeps a
        // later call from reusing it.
        String ret = rtcapij.netrtc_call_audio_sdp(CallApi.configName, callee, acc_param, sdpstring);
        acc_param = 0 ;
        return  ret;
    }

    @Override
    public int callRingWithSdp(long newCallId, String sdpstring) {
        return rtcapij.netrtc_call_ring_sdp(newCallId, sdpstring);
    }

    @Override
    public int callAccept(long newCallId) {
        int ret = rtcapij.netrtc_call_accept(newCallId);
        CallApi.getFgCallSession();

        return ret;
    }

    @Override
    public int callAcceptSdp(long newCallId, String sdpstring) {
        return rtcapij.netrtc_call_accept_sdp(newCallId, sdpstring);
    }

    @Override
    public int hangupWithCode(long newCallId, int hangup_code) {
        int res = 0;
        // -1 is the marker for a plain hangup. Any other value is sent as the hangup code; for
        // example, 486 calls netrtc_call_hangup_withcode(id, 486).
        if (hangup_code == -1) {
            res = rtcapij.netrtc_call_hangup(newCallId);
        } else {
            res = rtcapij.netrtc_call_hangup_withcode(newCallId, hangup_code);
        }
        return res;
    }
    public void recallSDP(long newCallId, String sdp)
    {
        rtcapij.netrtc_call_recall_sdp(newCallId,sdp);
    }
    @Override
    public void enableWebRTCLog() {
        //确保rtc.global.config.node.enable_webrtcicelog=true
        rtcapij.netrtc_set_config("enable_webrtcicelog", "true");
    }
    public String getCodecList()
    {
        return rtcapij.netrtc_get_codeclist();
    }

    @Override
    public String call_version() {
        // Always null; the native version string is exposed through getSDKVersion instead.
        return null;
    }

    public void resetNetWork()
    {
        rtcapij.netrtc_acc_reset_network(CallApi.configName);
    }

    @Override
    public void logout() {
        // Unregistering and deleting the account run on a background thread, so logout returns
        // before they finish. The peer connection flags are set only after both native calls
        // return, and only if a client exists.
        new Thread(new Runnable() {
            @Override
            public void run() {
                rtcapij.netrtc_acc_unregister(CallApi.configName);
                rtcapij.netrtc_acc_del(CallApi.configName);
                if (CallApi.peerConnectionClient != null) {
                    CallApi.peerConnectionClient.isEnd = true;
                    CallApi.peerConnectionClient.isICECompleted = true;
                }
            }
        }).start();
    }

    @Override
    public boolean hasAddAccount() {
        // Only status -2 counts as no account, so 0 (registration in progress) also reports an
        // added account.
        int ret = rtcapij.netrtc_acc_get_register_status(CallApi.configName);
        Log.i(TAG, "login status : " + ret);
        return  ret != -2;
    }

    @Override
    public boolean isConnecting() {
        // register status 0 means registration is still in progress
        int ret = rtcapij.netrtc_acc_get_register_status(CallApi.configName);
        Log.i(TAG, "login status : " + ret);
        return  (ret == 0) ;
    }

    @Override
    public boolean isLogin() {
        int ret = rtcapij.netrtc_acc_get_register_status(CallApi.configName);
        // Only status 1 is logged in, so both 0 (connecting) and -2 (no account) give false.
        return ret == 1;
    }


    @Override
    public void initSipConferenceCallType(String Conference_IP,
                                          String Conference_port, String groupId, String creatorId,
                                          List<String> member) {
        String memberValue = "";
        String uservlaue = "";
        Map<String, String> map = new HashMap<String, String>();
        map.put("sip_header_conference_ip", Conference_IP); // 会议服务器IP
        map.put("sip_header_conference_port", Conference_port); // 会议服务器端口
        JSONObject json=new JSONObject();
        try {

            uservlaue += "conferenceIp=" + Conference_IP + ";"; // 会议服务器IP
            uservlaue += "conferencePort=" + Conference_port + ";";// 会议服务器端口
            uservlaue += "groupId=" + groupId + ";";
            json.put("groupId", groupId);
            JSONArray jsonArray=new JSONArray();
            for (int i = 0; i < member.size(); i++) {
                jsonArray.put(member.get(i));
                memberValue += "&" + member.get(i);
            }
            uservlaue += "creatorId=" + creatorId + ";";
            uservlaue += "member=" + memberValue;
            json.put("member", jsonArray);
            json.put("creatorId", creatorId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("sip_header_X-message",  uservlaue);
        Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
        // A new native map replaces any previous conference handle. Each key carries the
        // sip_header_ prefix.
        conference_acc_param = rtcapij.netrtc_hashmap_init();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            Log.i(TAG, "Key: " + entry.getKey() + " Value: " + entry.getValue());
            rtcapij.netrtc_hashmap_set(conference_acc_param, entry.getKey(),
                    entry.getValue());
        }
        rtcapij.netrtc_init_done();
        // Arms the flag so that the next initAudioCall is placed with the conference handle and
        // session type 3.
        conferenceCall = true ;
    }
    @Override
    public void inviteMembers(int meetingId, String ip, String conferencePort, String groupID,
                              String creatorId, List<String> members) {
        // Builds a fresh conference handle and recalls the meeting with it. The flag is then
        // cleared, because no initAudioCall consumes it on this path, and a later ordinary call
        // would otherwise be sent as a conference call.
        initSipConferenceCallType(ip, conferencePort, groupID, creatorId, members);
        rtcapij.netrtc_call_recall_conference(meetingId, conference_acc_param);
        conferenceCall = false ;

    }


    @Override
    public void initSipCallType(boolean isPrivate) {
        HashMap<String, String> map = new HashMap<String, String>();
        // The private or normal choice travels as the literal header value "[private]" or
        // "[normal]".
        if(isPrivate)
            map.put("sip_header_message", "[private]");
        else
            map.put("sip_header_message", "[normal]");

        initCallParams(map);
    }

    private void initCallParams(HashMap<String, String> map) {
        Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
        // Replaces acc_param with a new native map and copies each entry into it. HashMap
        // iteration order is unspecified, so the order of the set calls can vary.
        acc_param = rtcapij.netrtc_hashmap_init();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            Log.i(TAG, "Key: " + entry.getKey() + " Value: " + entry.getValue());
            rtcapij.netrtc_hashmap_set(acc_param, entry.getKey(),
                    entry.getValue());
        }
        rtcapij.netrtc_init_done();
    }

    @Override
    public void sendSubscribeMessage(String accid, String uuid) {
        // A subscribe carries conference headers only if initSipConferenceCallType or
        // inviteMembers ran since the last subscribe, because the handle is reset to 0 here.
        rtcapij.netrtc_send_conference_subscribe(CallApi.configName, accid, conference_acc_param, uuid);
        conference_acc_param = 0 ;
    }

    @Override
    public void login2Server(String account, String password) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(CallApi.getContext());
        // This local acc_param shadows the field, so login leaves the pending per-call map
        // untouched. Global config (codecs, connect mode, token) is set and sealed with
        // netrtc_init_done first. The account map is filled next, then the account is added and
        // registered. Any missing preference falls back to the shown default.
        long acc_param = rtcapij.netrtc_hashmap_init();
        Log.i(TAG, "set audio codec : " +
                PreferenceManager.getDefaultSharedPreferences(CallApi.getContext()).
                        getString("audio_codecs", "iLBC,opus,PCMU,PCMA,G729,G722" ));

        rtcapij.netrtc_set_config("support_codec",
                PreferenceManager.getDefaultSharedPreferences(CallApi.getContext()).
                        getString("audio_codecs", "iLBC,opus,PCMU,PCMA,G729,G722" ));

        rtcapij.netrtc_set_config("connect_mode", pref.getString("connect_mode", "tcp"));
        rtcapij.netrtc_set_config("X-Access-Token", ""+password);
        rtcapij.netrtc_init_done();
        rtcapij.netrtc_hashmap_set(acc_param, "sipdomain",
                pref.getString("sipdomain", "uc"));

        rtcapij.netrtc_hashmap_set(acc_param, "sipproxyip",
                pref.getString("sipproxyip", "voip.rtc.example"));

        rtcapij.netrtc_hashmap_set(acc_param, "sipproxyport",
                pref.getString("sipproxyport", "5060"));

        rtcapij.netrtc_hashmap_set(acc_param, "siptunnelip",
                pref.getString("siptunnelip", "voip.rtc.example"));

        rtcapij.netrtc_hashmap_set(acc_param, "siptunnelport",
                pref.getString("siptunnelport", "443"));

        rtcapij.netrtc_hashmap_set(acc_param, "httpproxyip",
                pref.getString("httpproxyip", "voip.rtc.example"));

        rtcapij.netrtc_hashmap_set(acc_param, "httpproxyport",
                pref.getString("httpproxyport", "3128"));

        rtcapij.netrtc_acc_add(CallApi.configName,
                account, password,
                acc_param);

        rtcapij.netrtc_acc_register(CallApi.configName);
    }

    @Override
    public String getSDKVersion() {
        // Cuts the version at the first '-' and replaces each "0.0" with the fixed string. For
        // example, "1.0.0-beta" becomes "1.0.0" and then "1.867.125296963". A version without '-'
        // makes indexOf return -1, and substring then throws StringIndexOutOfBoundsException.
        return rtcapij.netrtc_version().substring(0, rtcapij.netrtc_version().indexOf("-")).replace("0.0", "867.125296963");
    }

    @Override
    public CallSession initAudioCall(String callee) {
        CallSession newSession = new CallSession();
        Log.i(TAG, "netrtc_call_audio : " + callee);
        String ret;

        // The conference branch marks the session as type 3 and clears the flag. acc_param is
        // reset in both branches, while conference_acc_param stays set for sendSubscribeMessage.
        if(conferenceCall) {
            newSession.type = 3;
            conferenceCall = false ;
            ret = rtcapij.netrtc_call_audio(CallApi.configName, callee, conference_acc_param);
            acc_param = 0 ;
        } else {
            ret = rtcapij.netrtc_call_audio(CallApi.configName, callee, acc_param);
            acc_param = 0 ;
        }

        Log.i(TAG, "callResult : " + ret);

        // A result counts as valid only if it is non-empty and contains both ':' and ','.
        // Otherwise the call is terminated and a session with no callId or sipCallid set is
        // returned.
        if(TextUtils.isEmpty(ret) || !ret.contains(":") || !ret.contains(",")) {//呼叫失败
            Log.w(TAG, "illeage call result : " + ret);
            CallApi.terminateCall();
            return newSession;
        }


        // callId is the text between the first ':' and the first ','. sipCallid is everything
        // after the last ':'. For example, "id:12,sip:abc@host" gives 12 and "abc@host".
        // Non-numeric text in the id slot throws NumberFormatException.
        long callId = Long.parseLong(ret.substring(ret.indexOf(":") + 1, ret.indexOf(",")));
        String sipCallid = ret.substring(ret.lastIndexOf(":") + 1, ret.length());

        newSession.callId = callId;
        newSession.sipCallid = sipCallid;

        Log.i(TAG, "call aduio callId : " + callId + " ~ sipCallid :" + sipCallid);

        // CallIds is keyed by int, so the cast wraps any id above Integer.MAX_VALUE.
        NetRtcSIPCallbackImpl.CallIds.put((int) callId, true);
        CallApi.setCurrentCallId(callId);

        return newSession;
    }

    @Override
    public CallSession initIp2PhoneCall(String callee) {
        CallSession newSession = new CallSession();
        Log.i(TAG, "netrtc_call_audio : " + callee);
        // Passes 0L, so this call carries no header map, and acc_param is neither used nor reset.
        String ret = rtcapij.netrtc_call_audio(CallApi.configName, callee, 0L);
        Log.i(TAG, "callResult : " + ret);
        if(TextUtils.isEmpty(ret) || !ret.contains(":") || !ret.contains(",")) {//呼叫失败
            Log.w(TAG, "illeage call result : " + ret);
            CallApi.terminateCall();
            return newSession;
        }

        long callId = Long.parseLong(ret.substring(ret.indexOf(":") + 1, ret.indexOf(",")));
        String sipCallid = ret.substring(ret.lastIndexOf(":") + 1, ret.length());

        newSession.callId = callId;
        newSession.sipCallid = sipCallid;

        // isICEEnable is set through the class, so it applies to every session afterwards. Nothing
        // in this class sets it back to true.
        CallSession.isICEEnable = false;

        Log.i(TAG, "call aduio callId : " + callId + " ~ sipCallid :" + sipCallid);

        NetRtcSIPCallbackImpl.CallIds.put((int) callId, true);
        CallApi.setCurrentCallId(callId);

        return newSession;
    }

    public void setAudioAECMode(int type) {
        // Only types 1 to 4 set an echo-cancellation mode; any other value leaves the current
        // setting unchanged.
        switch (type) {
            case 1:
            rtcapij.netrtc_set_config("aec", "handsfree");
            break;
            case 2:
            rtcapij.netrtc_set_config("aec", "handset");
            break;
            case 3:
            rtcapij.netrtc_set_config("aec", "headset");
            break;
            case 4:
            rtcapij.netrtc_set_config("aec", "headphone");
            break;
        }
    }

    @Override
    public String getCurrentConnectMode() {
        // Any enum value other than the three listed returns an empty string.
        String mode = "";
        eNETRTC_CONNECTION_MODE ret = rtcapij.netrtc_acc_get_connectionmode(CallApi.configName);
        Log.i(TAG, "current connection mode : " + ret.ordinal());
        switch (ret) {
            case ACC_CONNECTION_MODE_UDP:
            mode = "UDP";
            break;
            case ACC_CONNECTION_MODE_TCP:
            mode = "TCP";
            break;
            case ACC_CONNECTION_MODE_TUNNEL:
            mode = "TUNNEL";
            break;
        }
        return mode;
    }
    @Override
    public void setCallbackObject(NetRtcSIPCallbackImpl sipcallback) {
        // The callback is registered with the native layer before NetRtcFactory.InitNetRtc runs.
        rtcapij.setCallbackObject(sipcallback);
        NetRtcFactory.InitNetRtc(CallApi.getContext());
    }

    @Override
    public NetRtcSIPCallbackImpl getSipCallbackObject() {
        // Always null; the object given to setCallbackObject is not stored here.
        return null;
    }
}
