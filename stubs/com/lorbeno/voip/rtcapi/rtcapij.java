package com.lorbeno.voip.rtcapi;

import com.lorbeno.uluc.enterprise.utils.SPUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Plain stand-in of the native audio/SIP engine (the SWIG module over rtcapijJNI, which stays
 * unused): the functions the app calls, with no audio and no SIP connection. It keeps accounts,
 * header maps and calls in memory and reports their states to the NetrtcCallback on its own
 * thread, as the engine would: a placed call rings (early media) and then connects, a hang-up
 * ends it, an answer joins. For conference calls ("conference-N") it also plays the SIP
 * conference server's part, whose meetings are those of the backend replacement: while an
 * account is registered it asks that backend (the app's server address, the token handed over
 * as X-Access-Token) every second for meetings that invite the account, and rings each one once as
 * an incoming call; joining and leaving are told to the backend, and the members connected to a
 * joined conference are reported (conference-info XML) whenever they change.
 */
public class rtcapij {

  private static final long TICK_MS = 1000;

  private static NetrtcCallback callback;
  private static final Map<String, String> config = new HashMap<>();
  private static final Map<Long, Map<String, String>> maps = new HashMap<>();
  private static final Map<String, Account> accounts = new HashMap<>();
  private static final Map<Long, Call> calls = new HashMap<>();
  private static long nextHandle = 1;
  private static long nextCallId = 1;
  private static ScheduledExecutorService engine;

  private static class Account {
    final String name;
    final String user;
    boolean registered;
    final Set<String> rung = new HashSet<>();

    Account(String name, String user) {
      this.name = name;
      this.user = user;
    }
  }

  private static class Call {
    final long id;
    final String account;
    final String remote;
    final Map<String, String> headers;
    final String sipCallId = UUID.randomUUID().toString();
    boolean connected;
    String members = "";

    Call(long id, String account, String remote, Map<String, String> headers) {
      this.id = id;
      this.account = account;
      this.remote = remote;
      this.headers = headers;
    }

    /** The number of "conference-N", or null for a call to a person. */
    String conference() {
      return remote.startsWith("conference-") ? remote.substring("conference-".length()) : null;
    }
  }

  public static synchronized void setCallbackObject(NetrtcCallback cb) {
    callback = cb;
  }

  public static String netrtc_version() {
    return "1.0-standin";
  }

  public static synchronized void netrtc_set_config(String key, String value) {
    config.put(key, value);
  }

  public static void netrtc_init_done() {
  }

  public static String netrtc_get_codeclist() {
    return config("support_codec");
  }

  // ---- header maps

  public static synchronized long netrtc_hashmap_init() {
    long handle = nextHandle++;
    maps.put(handle, new HashMap<>());
    return handle;
  }

  public static synchronized int netrtc_hashmap_set(long handle, String key, String value) {
    Map<String, String> map = maps.get(handle);
    if (map == null) {
      return -1;
    }
    map.put(key, value);
    return 0;
  }

  public static synchronized String netrtc_hashmap_getstr(long handle, String key) {
    Map<String, String> map = maps.get(handle);
    return map == null ? null : map.get(key);
  }

  // ---- accounts

  public static synchronized long netrtc_acc_add(String name, String user, String password, long params) {
    Account kept = accounts.get(name);
    // the same user's account added again keeps what the server has rung for it
    if (kept == null || !kept.user.equals(user)) {
      accounts.put(name, new Account(name, user));
    }
    return accounts.size();
  }

  public static int netrtc_acc_register(String name) {
    synchronized (rtcapij.class) {
      Account account = accounts.get(name);
      if (account == null) {
        return -1;
      }
      account.registered = true;
      if (engine == null) {
        engine = Executors.newSingleThreadScheduledExecutor(r -> {
          Thread thread = new Thread(r, "netrtc");
          thread.setDaemon(true);
          return thread;
        });
        engine.scheduleWithFixedDelay(rtcapij::serve, TICK_MS, TICK_MS, TimeUnit.MILLISECONDS);
      }
    }
    engine.execute(() -> reportAccount(name, eACC_STATUS.ACC_STATUS_REGISTERED));
    return 0;
  }

  public static int netrtc_acc_unregister(String name) {
    synchronized (rtcapij.class) {
      Account account = accounts.get(name);
      if (account == null) {
        return -1;
      }
      account.registered = false;
      if (engine == null) {
        return 0;
      }
    }
    engine.execute(() -> reportAccount(name, eACC_STATUS.ACC_STATUS_UNREGISTERED));
    return 0;
  }

  public static int netrtc_acc_del(String name) {
    List<Long> ids = new ArrayList<>();
    synchronized (rtcapij.class) {
      if (accounts.remove(name) == null) {
        return -1;
      }
      for (Call call : calls.values()) {
        if (call.account.equals(name)) {
          ids.add(call.id);
        }
      }
    }
    for (long id : ids) {
      netrtc_call_hangup(id);
    }
    return 0;
  }

  public static synchronized int netrtc_acc_get_register_status(String name) {
    Account account = accounts.get(name);
    return account == null ? -2 : account.registered ? 1 : 0;
  }

  /**
   * Registers again: the meetings that invite the account are asked for at once.
   */
  public static int netrtc_acc_reset_network(String name) {
    if (netrtc_acc_get_register_status(name) != 1) {
      return -1;
    }
    engine.execute(rtcapij::serve);
    return 0;
  }

  /**
   * The stand-in has no connection, so it has no connection mode (the enum's values would come
   * from the native library).
   */
  public static eNETRTC_CONNECTION_MODE netrtc_acc_get_connectionmode(String name) {
    return null;
  }

  // ---- calls

  /**
   * Places a call from a registered account with the headers of the map (0 for none): answers
   * "id:&lt;callId&gt;,sip:&lt;sip call id&gt;", or "" when the account can't call. The call rings, then
   * the other side answers.
   */
  public static String netrtc_call_audio(String accountName, String callee, long headers) {
    Call call;
    synchronized (rtcapij.class) {
      Account account = accounts.get(accountName);
      if (account == null || !account.registered || callee == null || callee.isEmpty()) {
        return "";
      }
      Map<String, String> map = maps.get(headers);
      call = new Call(nextCallId++, accountName, callee, map == null ? new HashMap<>() : new HashMap<>(map));
      calls.put(call.id, call);
    }
    final long id = call.id;
    engine.schedule(() -> report(id, eCALL_STATUS.CALL_STATUS_EARLY_MEDIA, null), 200, TimeUnit.MILLISECONDS);
    engine.schedule(() -> join(id), 800, TimeUnit.MILLISECONDS);
    return "id:" + call.id + ",sip:" + call.sipCallId;
  }

  /** The SDP is not used: no media flows. */
  public static String netrtc_call_audio_sdp(String accountName, String callee, long headers, String sdp) {
    return netrtc_call_audio(accountName, callee, headers);
  }

  public static int netrtc_call_accept(long callId) {
    if (call(callId) == null) {
      return -1;
    }
    engine.execute(() -> join(callId));
    return 0;
  }

  public static int netrtc_call_accept_sdp(long callId, String sdp) {
    return netrtc_call_accept(callId);
  }

  /** Ringing is the state an incoming call is reported in already. */
  public static int netrtc_call_ring_sdp(long callId, String sdp) {
    return call(callId) == null ? -1 : 0;
  }

  public static int netrtc_call_recall_sdp(long callId, String sdp) {
    return call(callId) == null ? -1 : 0;
  }

  /**
   * Sends the conference the new headers: invited members are the conference server's to ring.
   */
  public static int netrtc_call_recall_conference(long callId, long headers) {
    return call(callId) == null ? -1 : 0;
  }

  public static int netrtc_send_conference_subscribe(String accountName, String to, long headers, String uuid) {
    return netrtc_acc_get_register_status(accountName) == 1 ? 0 : -1;
  }

  public static int netrtc_call_hangup(long callId) {
    return netrtc_call_hangup_withcode(callId, 0);
  }

  /**
   * Ends the call: a joined conference is left, an unanswered invite declined; the ended state
   * follows with the reason.
   */
  public static int netrtc_call_hangup_withcode(long callId, int code) {
    Call call;
    synchronized (rtcapij.class) {
      call = calls.remove(callId);
    }
    if (call == null) {
      return -1;
    }
    engine.execute(() -> {
      if (call.conference() != null) {
        conferenceMember(call, call.connected || call.headers.get("roomId") == null ? "LEFT" : "REJECTED");
      }
      Map<String, String> details = new HashMap<>();
      details.put("reason", call.connected ? "BYE" : "Declined");
      report(callId, eCALL_STATUS.CALL_STATUS_TERMINATED, details);
    });
    return 0;
  }

  // Media controls: no audio flows, so they only check the call.

  public static void netrtc_call_mutemic(long callId, int mute) {
  }

  public static int netrtc_call_holdon(long callId) {
    return call(callId) == null ? -1 : 0;
  }

  public static int netrtc_call_holdoff(long callId) {
    return call(callId) == null ? -1 : 0;
  }

  public static void netrtc_call_senddtmf(long callId, char digit, int mode) {
  }

  public static void netrtc_call_stopaudio(long callId) {
  }

  // ---- the engine's thread

  private static synchronized Call call(long callId) {
    return calls.get(callId);
  }

  private static synchronized String config(String key) {
    return config.get(key);
  }

  private static void join(long callId) {
    Call call = call(callId);
    if (call == null || call.connected) {
      return;
    }
    call.connected = true;
    String members = call.conference() == null ? null : conferenceMember(call, "CONNECTED");
    report(callId, eCALL_STATUS.CALL_STATUS_CONNECTED, null);
    if (members != null) {
      reportMembers(call, members);
    }
  }

  /**
   * One round of the conference server: rings the new invites of registered accounts and reports
   * member changes of the joined conferences.
   */
  private static void serve() {
    try {
      serveOnce();
    } catch (RuntimeException e) {
      // a failing callback must not stop the rounds that follow
    }
  }

  private static void serveOnce() {
    List<Account> registered = new ArrayList<>();
    List<Call> joined = new ArrayList<>();
    synchronized (rtcapij.class) {
      for (Account account : accounts.values()) {
        if (account.registered) {
          registered.add(account);
        }
      }
      for (Call call : calls.values()) {
        if (call.connected && call.conference() != null) {
          joined.add(call);
        }
      }
    }
    for (Account account : registered) {
      JSONObject data = backend("conferenceInvites", new JSONObject());
      JSONArray list = data == null ? null : data.optJSONArray("list");
      for (int i = 0; list != null && i < list.length(); i++) {
        ring(account, list.optJSONObject(i));
      }
    }
    for (Call call : joined) {
      String members = conferenceMember(call, null);
      if (members != null && !members.equals(call.members)) {
        reportMembers(call, members);
      }
    }
  }

  /**
   * An invite from the meeting room: the caller is the conference, its X-message header names
   * the server, group, creator, room and members.
   */
  private static void ring(Account account, JSONObject room) {
    String roomId = room.optString("id");
    String[] server = room.optString("sipUrl").split(":");
    StringBuilder member = new StringBuilder();
    JSONArray ids = room.optJSONArray("member");
    for (int i = 0; ids != null && i < ids.length(); i++) {
      member.append('&').append(ids.optString(i));
    }
    Map<String, String> headers = new HashMap<>();
    headers.put("roomId", roomId);
    headers.put("sip_header_conference_ip", server[0]);
    headers.put("sip_header_X-message", "conferenceIp=" + server[0] + ";conferencePort="
        + (server.length > 1 ? server[1] : "") + ";groupId=" + room.optString("groupId")
        + ";creatorId=" + room.optString("createId") + ";roomId=" + roomId + ";member=" + member);
    Call call;
    synchronized (rtcapij.class) {
      if (!account.rung.add(roomId)) {
        return;
      }
      call = new Call(nextCallId++, account.name, "conference-" + room.optString("number"), headers);
      calls.put(call.id, call);
    }
    Map<String, String> details = new HashMap<>(headers);
    details.put("from", call.remote);
    report(call.id, eCALL_STATUS.CALL_STATUS_INCOMING, details);
  }

  /**
   * Tells the backend this account's state in the conference (null: no change) and answers the
   * connected members as conference-info XML, or null when the backend can't be asked.
   */
  private static String conferenceMember(Call call, String status) {
    JSONObject body = new JSONObject();
    try {
      body.put("number", call.conference());
      if (status != null) {
        body.put("status", status);
      }
    } catch (Exception e) {
      return null;
    }
    JSONObject data = backend("conferenceMember", body);
    JSONArray list = data == null ? null : data.optJSONArray("list");
    if (list == null) {
      return null;
    }
    String host = call.headers.containsKey("sip_header_conference_ip")
        ? call.headers.get("sip_header_conference_ip") : "127.0.0.1";
    StringBuilder xml = new StringBuilder("<conference-info entity=\"sip:" + call.remote + "@" + host
        + "\" state=\"full\"><conference-description><subject>sip:" + call.remote + "@" + host
        + "</subject></conference-description><users>");
    for (int i = 0; i < list.length(); i++) {
      String uri = "sip:" + list.optString(i) + "@" + host;
      xml.append("<user entity=\"").append(uri).append("\"><endpoint entity=\"").append(uri)
          .append("\"><status>connected</status></endpoint></user>");
    }
    return xml.append("</users></conference-info>").toString();
  }

  private static void reportMembers(Call call, String members) {
    call.members = members;
    Map<String, String> details = new HashMap<>();
    details.put("conference_info", members);
    report(call.id, eCALL_STATUS.CALL_STATUS_CONFERENCE_MEMBERS, details);
  }

  private static void report(long callId, eCALL_STATUS status, Map<String, String> details) {
    NetrtcCallback cb;
    long handle;
    synchronized (rtcapij.class) {
      cb = callback;
      handle = nextHandle++;
      maps.put(handle, details == null ? new HashMap<>() : details);
    }
    try {
      if (cb != null) {
        cb.netrtcapi_call_callback(callId, status, handle);
      }
    } finally {
      synchronized (rtcapij.class) {
        maps.remove(handle);
      }
    }
  }

  private static void reportAccount(String name, eACC_STATUS status) {
    NetrtcCallback cb;
    synchronized (rtcapij.class) {
      cb = callback;
    }
    if (cb != null) {
      cb.netrtcapi_acc_callback(name, status, 0);
    }
  }

  /**
   * POST app/&lt;method&gt; to the backend replacement; its data, or null on any failure.
   */
  private static JSONObject backend(String method, JSONObject body) {
    HttpURLConnection connection = null;
    try {
      connection = (HttpURLConnection) new URL(SPUtil.getServerUrl() + "app/" + method).openConnection();
      connection.setConnectTimeout(3000);
      connection.setReadTimeout(3000);
      connection.setDoOutput(true);
      connection.setRequestMethod("POST");
      connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
      String token = config("X-Access-Token");
      if (token != null) {
        connection.setRequestProperty("Authorization", token);
      }
      try (OutputStream out = connection.getOutputStream()) {
        out.write(body.toString().getBytes(StandardCharsets.UTF_8));
      }
      ByteArrayOutputStream raw = new ByteArrayOutputStream();
      try (InputStream in = connection.getInputStream()) {
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
          raw.write(buffer, 0, n);
        }
      }
      JSONObject answer = new JSONObject(raw.toString("UTF-8"));
      return answer.optInt("code") == 100000 ? answer.optJSONObject("data") : null;
    } catch (Exception e) {
      return null;
    } finally {
      if (connection != null) {
        connection.disconnect();
      }
    }
  }
}
