package com.lorbeno.voip.api;

import java.util.List;

/**
 * Account state, call setup and in-call control share one contract. Every in-call method is keyed
 * by the same long callId, so a caller must keep that id from setup until hangupWithCode.
 */
public interface ICallConvertFactory {
    /**
     * 是否已添加账户
     */
    public boolean hasAddAccount();

    /**
     * 是否已登录
     */
    public boolean isLogin();

    /**
     * 登记到sip服务器
     */
    public void login2Server(String userName, String pwd);

    /**
     * 发起一呼多
     */
    public void initSipConferenceCallType(String confid, String subject, String mediatype, String sessionId, List<String> list);

    /**
     * 注销
     */
    public void logout();

    /**
     * 是否正在连接sip服务器
     */
    public boolean isConnecting();

    /**
     * 获取当前连接状态
     */
    public String getCurrentConnectMode();

    /**
     * 初始化呼出的Audio
     *
     * @param caller 被叫号码
     * @return CallSession对象
     */
    public CallSession initAudioCall(String caller);

    /**
     * 初始化 IP To Phone
     *
     * @param calleeNumber 被叫号码
     * @return CallSession对象
     */
    public CallSession initIp2PhoneCall(String calleeNumber);

    /**
     * 接受呼叫初始的SDP, 返回的SDP内容，等服务端已经回复SDP之后，再调用callAcceptSdp
     */
    public String callAudioSdp(String caller, String SDP);

    /**
     * 设置呼叫是否缓存的开关
     */
    void initSipCallType(boolean isAutoCache);


    /**
     * 设置SDP，真正开始通呼
     */
    public int callAcceptSdp(long callId, String SDP);

    /**
     * 挂断通话
     *
     * @param callId 通话ID
     */
    public int hangupWithCode(long callId, int errorCode);

    /**
     * 直接响铃
     *
     * @return 0成功   其他失败
     */
    public int callAccept(long callId);

    /**
     * 响铃同时返回sdp
     *
     * @param SDP    sdp
     * @return 0成功   其他失败
     */
    public int callRingWithSdp(long callId, String SDP);

    /**
     * 获取版本信息
     */
    public String getSDKVersion();

    public String call_version();

    /**
     * 重发收集的sdp
     */
    public void recallSDP(long callID, String sdp);

    /**
     * 把对电话的控制权移交给CallSession
     */
    public void setCallbackObject(NetRtcSIPCallbackImpl callbackObject);

    /**
     * 返回对电话的控制权给SDK
     */
    public NetRtcSIPCallbackImpl getSipCallbackObject();

    /**
     * 开启硬件的回声消除模式, 设置为1打开模式，设置为0关闭模式。
     *
     * @param mode 1打开模式，设置为0关闭模式。
     */
    void setAudioAECMode(int mode);

    /**
     * 重置网络
     */
    void resetNetWork();

    public void sendSubscribeMessage(String toId, String content);

    String getCodecList();

    void enableWebRTCLog();

    /**
     * These per-call controls take the callId used by callAcceptSdp and hangupWithCode, not the
     * SIP session id used by the conference methods.
     */
    void stopAudio(long callId);

    void mute(long callId);

    void unmute(long callId);

    void hold(long callId);

    void unhold(long callId);

    /**
     * isOwner is an int rather than a boolean.
     */
    void inviteMembers(int isOwner, String memberUri, String confId,
                       String sessionId, String subject, List<String> members);

    /**
     * Only one char is sent per call, so a digit string needs one call per character.
     */
    void sendDTMF(long callId, char cdt);
}
