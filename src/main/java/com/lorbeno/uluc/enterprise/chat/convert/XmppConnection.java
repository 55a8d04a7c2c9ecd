/*
 * Keeps a single XMPP client connection to the chat server and turns its traffic into stored
 * conversations, messages, group members and app broadcasts. getConnection builds, configures and
 * connects the connection on demand, and login authenticates it. The connection listener's
 * authenticated callback then sends presence, asks for the room list, sets up automatic
 * reconnection and server pings, and resends failed messages. Incoming messages, presences and IQs
 * each go to their own listener, which writes to the store through ChatStoreHelper; delivery
 * receipts are handled on a private worker thread. closeConnection detaches the listeners and
 * clears the field, so the next getConnection starts afresh; the connecting flags and retry
 * counter are shared by all these paths.
 */
package com.lorbeno.uluc.enterprise.chat.convert;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.lorbeno.uluc.enterprise.App;
import com.lorbeno.uluc.enterprise.utils.NetUtil;
import com.lorbeno.uluc.enterprise.utils.SPUtil;
import com.lorbeno.voip.api.Broadcast;
import com.lorbeno.voip.api.BroadcastApi;
import com.lorbeno.voip.api.Conversation;
import com.lorbeno.voip.api.GroupConversation;
import com.lorbeno.voip.api.Log;
import com.lorbeno.voip.api.MLoginApi;
import com.lorbeno.voip.api.MessagingApi;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.ReconnectionListener;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.StreamError;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smack.util.ExceptionCallback;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smack.util.SuccessCallback;
import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.jivesoftware.smackx.disco.packet.DiscoverItems;
import org.jivesoftware.smackx.muc.MUCAffiliation;
import org.jivesoftware.smackx.muc.MUCRole;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.muc.packet.MUCItem;
import org.jivesoftware.smackx.muc.packet.MUCUser;
import org.jivesoftware.smackx.offline.OfflineMessageManager;
import org.jivesoftware.smackx.ping.PingFailedListener;
import org.jivesoftware.smackx.ping.PingManager;
import org.jivesoftware.smackx.ping.android.ServerPingWithAlarmManager;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jivesoftware.smackx.receipts.ReceiptReceivedListener;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jxmpp.jid.BareJid;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.jxmpp.stringprep.XmppStringprepException;

/**
 * Eagerly created singleton. Its fields are read and written from the caller's thread, Smack's
 * listener threads and the receipt worker thread.
 */
public class XmppConnection {
    private static String TAG = "XmppConnection";

    /**
     * Overwritten from the imserver default preference each time a new connection is built, with
     * the same fallback.
     */
    public static String SERVER_HOST = "im.example";
    public static int SERVER_PORT = 5221;
    public static String SERVER_NAME = "ul";
    /**
     * When true, sendCustomMessage encrypts one-to-one bodies; group bodies are sent as given in
     * either case.
     */
    public static boolean IM_ENCRYPT = false;

    /**
     * Null before the first getConnection and after closeConnection; openConnection builds a new
     * connection only while this is null.
     */
    private AbstractXMPPConnection connection = null;

    /**
     * Set in the authenticated callback, so doPing does nothing until the first login succeeds.
     */
    PingManager pingManager;
    PingFailedListener pingFailedListener = new PingFailedListener() {
        @Override
        public void pingFailed() {
            Log.i(TAG, "ping close pingFailed,,,,,");
            // Skipped while the cancel-ping flag is set. closeConnection sets it and the
            // authenticated callback clears it, so a teardown does not trigger a relogin.
            if (!TencentMessageFactory.isCancelPing()) {
                // Only an authenticated connection is torn down. closeConnection nulls the field,
                // so the login below builds and connects a new connection through getConnection.
                if (XmppConnection.this.isAuthenticated()) {
                    Log.i(TAG, "ping close connect,,,,,");
                    closeConnection();
                    MLoginApi.isConnecting = false;
                    MLoginApi.sendLoginStatusBroadcast(8);
                    // Messages still sending are marked failed before the relogin, so the
                    // authenticated callback can resend them.
                    ChatStoreHelper.getInstance().markAllSendingMessagesToFailed();
                    if (!TextUtils.isEmpty(MLoginApi.currentAccount.id)) {
                        // Logs in again with the stored account; skipped when no account id is
                        // stored.
                        XmppConnection.this.login(MLoginApi.currentAccount.id, MLoginApi.currentAccount.password, true);
                    }
                }
            } else {
                Log.i(TAG, "already cancel ping event..");
            }
        }
    };

    /**
     * Replaced on each authentication; closeConnection switches its automatic reconnection off.
     */
    ReconnectionManager reconnectionManager;
    /**
     * Only logs failures. Automatic reconnection is configured in the authenticated callback.
     */
    ReconnectionListener reconnectionListener = new ReconnectionListener() {
        @Override
        public void reconnectingIn(int i) {

        }

        @Override
        public void reconnectionFailed(Exception e) {
            e.printStackTrace();
            Log.i(TAG, "reconnectionFailed==" + e.getLocalizedMessage());
        }
    };

    /**
     * Created when the class loads; getInstance returns this same object.
     */
    private static XmppConnection xmppConnection = new XmppConnection();

    private XmppConnection() {

    }

    public static XmppConnection getInstance() {
        return xmppConnection;
    }

    /**
     * Each call goes through openConnection, which builds and connects only while the field is
     * null, so a caller may block for up to the 15 second connect timeout. If connect throws, the
     * unconnected object stays in the field and later callers receive it until closeConnection
     * clears it. A failure in the TLS setup escapes from here as a RuntimeException.
     */
    private AbstractXMPPConnection getConnection() {
        openConnection();
        return connection;
    }

    /**
     * True once the stream is up, even before login; isAuthenticated tells whether the user is
     * also logged in.
     */
    public boolean checkConnection() {
        if (connection != null && connection.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Sends a muc#admin IQ to room gid setting the member's role to none with reason LeaveMuc. It
     * then asks the room for its members, so the reply handled in iqListener replaces the stored
     * member list. The member jid is uid plus _uc@ul/call, e.g. 42 gives 42_uc@ul/call.
     * Not-connected and interrupted sends are only logged.
     */
    public void kickGroup(final String gid, final String uid) {
        Stanza stanza = new Stanza() {

            @Override
            public CharSequence toXML(String enclosingNamespace) {
                // gid and uid are concatenated into the XML without escaping, so they must be
                // plain jid parts.
                String ret = " <iq to=\"" + gid + "@conference." + SERVER_NAME + "\" type=\"set\" xmlns:cli=\"jabber:client\">\n" +
                        "    \t<query kick=\"true\" xmlns=\"http://jabber.org/protocol/muc#admin\">\n" +
                        "    \t<item jid=\"" + uid + "_uc@ul/call\" role=\"none\">\n" +
                        "    \t<reason>LeaveMuc</reason>\n" +
                        "    \t</item>\n" +
                        "    \t</query>\n" +
                        "    \t</iq>";
                return ret;
            }

            @Override
            public String toString() {
                return "";
            }
        };

        try {
            XmppConnection.getInstance().getConnection().sendStanza(stanza);
            checkGroupMember(gid);
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends the same IQ as kickGroup but names the current user's own full jid, e.g.
     * 42_uc@ul/call, so the user leaves room gid; no member list is requested afterwards.
     */
    public void exitGroup(final String gid) {
        Stanza stanza = new Stanza() {

            @Override
            public CharSequence toXML(String enclosingNamespace) {
                String ret = " <iq to=\"" + gid + "@conference." + SERVER_NAME + "\" type=\"set\" xmlns:cli=\"jabber:client\">\n" +
                        "    \t<query kick=\"true\" xmlns=\"http://jabber.org/protocol/muc#admin\">\n" +
                        "    \t<item jid=\"" + XmppConnection.getJidWithDomain(currentUserId()) + "/call\" role=\"none\">\n" +
                        "    \t<reason>LeaveMuc</reason>\n" +
                        "    \t</item>\n" +
                        "    \t</query>\n" +
                        "    \t</iq>";
                return ret;
            }

            @Override
            public String toString() {
                return "";
            }
        };

        try {
            XmppConnection.getInstance().getConnection().sendStanza(stanza);
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    /**
     * Asks room roomId for its members. MucUserListExtProvider, registered in openConnection,
     * parses the muc#user query in the reply. iqListener then picks the reply out by the query's
     * name and namespace, not by the fixed id 1, replaces the stored members and sets the
     * chairman.
     */
    public void checkGroupMember(final String roomId) {
        Stanza stanza = new Stanza() {

            @Override
            public CharSequence toXML(String enclosingNamespace) {
                String str = "<iq id=\"1\" type=\"get\" to=\"" + roomId + "@conference." + SERVER_NAME + "\" xmlns:cli=\"jabber:client\">\n" +
                        "        <query xmlns=\"http://jabber.org/protocol/muc#user\">\n" +
                        "        <item affiliation=\"member\"/>\n" +
                        "        </query>\n" +
                        "        </iq>";
                return str;
            }

            @Override
            public String toString() {
                return "";
            }
        };

        try {
            XmppConnection.getInstance().getConnection().sendStanza(stanza);
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds, configures and connects a connection only while the field is null. Returns true only
     * in that case, once connect succeeds; with a connection already present it returns false and
     * leaves it alone. AlreadyConnectedException only clears MLoginApi.isConnecting; any other
     * caught error also broadcasts login status 8.
     */
    private boolean openConnection() {

        try {
            if (connection == null) {
                SmackConfiguration.DEBUG = true;
                XMPPTCPConnectionConfiguration.Builder builder = XMPPTCPConnectionConfiguration.builder();
                SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(MessagingApi.mContext);
                // Read again on every build, so a changed imserver preference takes effect with
                // the next connection after closeConnection.
                SERVER_HOST = pre.getString("imserver", "im.example");
                builder.setHostAddressByNameOrIp(SERVER_HOST);
                builder.setConnectTimeout(15000);
                builder.setXmppDomain(SERVER_NAME);
                builder.setPort(SERVER_PORT);
                // TLS is required: if the server does not offer it, connecting fails rather than
                // going on without it.
                builder.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
                // The hostname check and the certificate checks both forward to the platform
                // defaults; see NullHostNameVerifier and MyTrustManager.
                builder.setHostnameVerifier(new NullHostNameVerifier());
                builder.setDebuggerFactory(new ChatLogFactory());
                builder.setResource("call");
                // No presence is sent at login. sendPresence sends it from the authenticated
                // callback, together with the room discovery query.
                builder.setSendPresence(false);
                builder.setCompressionEnabled(true);

                // ProviderManager registrations are process-wide and keyed by element and
                // namespace, so repeating them on each build replaces the same entries. They parse
                // member list replies, jabber:x:data elements and delivery receipts before the
                // listeners below read them.
                ProviderManager.addIQProvider("query", "http://jabber.org/protocol/muc#user", new MucUserListExtProvider());
                ProviderManager.addExtensionProvider("x", "jabber:x:data", new MessageExtProvider());
                ProviderManager.addExtensionProvider("received", "urn:xmpp:receipts", new DeliveryReceiptExtProvider());

                SSLContext context = null;
                try {
                    // Any failure here aborts the build with a RuntimeException, which the
                    // multi-catch below does not handle, so it reaches the caller of
                    // getConnection.
                    context = SSLContext.getInstance("TLS");
                    TrustManager[] tm = {new MyTrustManager()};

                    context.init(null, tm, null);

                    builder.setCustomSSLContext(context);
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new RuntimeException("connecting failed", e);
                }

                // Static defaults are read when a connection is constructed, so they must be set
                // before new XMPPTCPConnection. Stream management lets a dropped session resume,
                // which the authenticated callback reports as resumed=true.
                XMPPTCPConnection.setUseStreamManagementDefault(true);
                XMPPTCPConnection.setUseStreamManagementResumptionDefault(true);

                // Each AndFilter wraps a single type filter, so it accepts exactly the stanzas of
                // that type.
                AndFilter myFilter = new AndFilter(StanzaTypeFilter.MESSAGE);
                AndFilter presenceFilter = new AndFilter(StanzaTypeFilter.PRESENCE);
                AndFilter iqFilter = new AndFilter(StanzaTypeFilter.IQ);

                if (connection != null) {
                    connection.removeAsyncStanzaListener(messageListener);
                    if (connectionListener != null) {
                        connection.removeConnectionListener(connectionListener);
                    }
                }

                // A new listener for each build, kept in the field so closeConnection can detach
                // it before disconnecting.
                connectionListener = new ConnectionListener() {
                    @Override
                    public void connected(final XMPPConnection xmppConnection) {
                        Log.i(TAG, "connected xmpp server");
                    }

                    @Override
                    public void authenticated(XMPPConnection xmppConnection, boolean resumed) {
                        // Runs after each successful login or resumed stream. It resets the retry
                        // count and both connecting flags, broadcasts login status 2, and sends
                        // presence with the room query. It then rewires reconnection and pings and
                        // resends stored failed messages.
                        Log.i(TAG, "authenticated xmpp server resumed=" + resumed);
                        retryCount = 0;
                        isConnecting = false;
                        MLoginApi.isConnecting = false;
                        MLoginApi.sendLoginStatusBroadcast(2);
                        sendPresence();
                        // The listener is taken off the previous manager first so it is not
                        // registered twice. getConnection here returns the existing connection,
                        // because the field is already set.
                        if (reconnectionManager != null) {
                            reconnectionManager.removeReconnectionListener(reconnectionListener);
                        }

                        reconnectionManager = ReconnectionManager.getInstanceFor(getConnection());
                        // Automatic reconnection retries after a fixed 2 seconds instead of a
                        // growing delay.
                        reconnectionManager.setFixedDelay(2);//秒
                        reconnectionManager.enableAutomaticReconnection();
                        reconnectionManager.addReconnectionListener(reconnectionListener);

                        ServerPingWithAlarmManager.getInstanceFor(xmppConnection).setEnabled(true);
                        // A static default, set before getInstanceFor because a PingManager takes
                        // the default interval when it is created.
                        PingManager.setDefaultPingInterval(10);//秒
                        if (pingManager != null) {
                            pingManager.unregisterPingFailedListener(pingFailedListener);
                        }
                        pingManager = PingManager.getInstanceFor(xmppConnection);
                        pingManager.registerPingFailedListener(pingFailedListener);

                        // Clearing the cancel-ping flag re-enables pingFailedListener and doPing
                        // after closeConnection disabled them.
                        TencentMessageFactory.setCancelPing(false);
                        TencentMessageFactory.startPing();
                        //重发失败的消息
                        ChatStoreHelper.getInstance().reSendAllFailedMsg();
                    }

                    @Override
                    public void connectionClosed() {
                        // Called after an orderly close. Messages still sending are marked failed,
                        // and closeConnection clears the field so the next getConnection builds a
                        // new connection.
                        Log.i(TAG, "connectionClosed xmpp server");
                        ChatStoreHelper.getInstance().markAllSendingMessagesToFailed();
                        MLoginApi.isConnecting = false;
                        isConnecting = false;
                        closeConnection();
                        MLoginApi.sendLoginStatusBroadcast(8);
                    }

                    @Override
                    public void connectionClosedOnError(Exception e) {
                        // isConnecting is cleared for every error; the rest depends on the
                        // exception type.
                        isConnecting = false;
                        Log.i(TAG, "connectionClosedOnError xmpp server" + e.getLocalizedMessage());


                        // A TLS failure broadcasts status 8 but does not call closeConnection,
                        // unlike the other branches.
                        if (e instanceof SSLException) {
                            MLoginApi.isConnecting = false;
                            MLoginApi.sendLoginStatusBroadcast(8);
                        } else if (e instanceof XMPPException.StreamErrorException) {
                            MLoginApi.isConnecting = false;
                            try {
                                XMPPException.StreamErrorException exception = (XMPPException.StreamErrorException) e;
                                // The conflict's descriptive text is compared with this install's
                                // id from getUUId. When they differ, the connection is closed and
                                // status 3 broadcast; when they match, nothing more happens here.
                                if (exception.getStreamError().getCondition() == StreamError.Condition.conflict) {
                                    String conflict = exception.getStreamError().getDescriptiveText();
                                    Log.i(TAG, "conflict==" + conflict + ";uuid==" + getUUId());
                                    if (!getUUId().equals(conflict)) {
                                        XmppConnection.this.closeConnection();
                                        MLoginApi.sendLoginStatusBroadcast(3);
                                    }
                                } else {
                                    Log.i(TAG, "other error happens.");
                                    XmppConnection.this.closeConnection();
                                    MLoginApi.sendLoginStatusBroadcast(8);
                                }
                            } catch (Exception ex) {
                                // Any failure while reading the stream error falls back to closing
                                // and broadcasting status 8.
                                ex.printStackTrace();
                                XmppConnection.this.closeConnection();
                                MLoginApi.sendLoginStatusBroadcast(8);
                            }

                        } else {

                            XmppConnection.this.closeConnection();
                            MLoginApi.isConnecting = false;
                            MLoginApi.sendLoginStatusBroadcast(8);

                        }
                    }
                };


                // The field is set before connect, so if connect throws, the unconnected object
                // stays here until closeConnection.
                connection = new XMPPTCPConnection(builder.build());

                // Removing before adding keeps the receipt listener registered once on this
                // connection's manager.
                DeliveryReceiptManager deliveryReceiptManager = DeliveryReceiptManager.getInstanceFor(connection);
                deliveryReceiptManager.removeReceiptReceivedListener(mReceiptReceivedListener);
                deliveryReceiptManager.addReceiptReceivedListener(mReceiptReceivedListener);

                // Blocking requests such as login and room joins wait up to 15 seconds for a
                // reply.
                connection.setReplyTimeout(15000);

                // Async listeners are called on Smack's own threads, not the main thread, and each
                // one receives only its stanza type.
                connection.addAsyncStanzaListener(messageListener, myFilter);
                connection.addAsyncStanzaListener(presenceListener, presenceFilter);
                connection.addAsyncStanzaListener(iqListener, iqFilter);

                connection.addConnectionListener(connectionListener);

                // Blocks until the connection and TLS handshake are done or the 15 second connect
                // timeout ends.
                connection.connect();
                return true;
            }
        } catch (XMPPException | SmackException | IOException | InterruptedException e) {
            e.printStackTrace();
            // An already connected connection only clears the connecting flag; no status is
            // broadcast.
            if (e instanceof SmackException.AlreadyConnectedException) {
                MLoginApi.isConnecting = false;
                if (!TextUtils.isEmpty(MLoginApi.currentAccount.id)) {
                    Log.i(TAG, "AlreadyConnectedException==relogin again");
                }
            } else {
                MLoginApi.isConnecting = false;
                MLoginApi.sendLoginStatusBroadcast(8);
            }
        }

        return false;
    }

    /**
     * Pings the server once and waits up to 10 seconds; passing true lets a failed ping notify
     * pingFailedListener, which may close and log in again. Does nothing before the first
     * authentication or while the cancel-ping flag is set. A not-connected error closes the
     * connection and broadcasts status 8; an interrupt is only logged.
     */
    public void doPing() {
        if (pingManager == null) {
            Log.i(TAG, "ping Manager not exsit.");
            return;
        }

        if (TencentMessageFactory.isCancelPing()) {
            Log.i(TAG, "ping Manager is isCancelPing true.");
            return;
        }

        try {
            boolean result = pingManager.pingMyServer(true, 10 * 1000);
            if (!result) {
                Log.i(TAG, "ping failed. check");
            }
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();

            closeConnection();
            MLoginApi.isConnecting = false;
            MLoginApi.sendLoginStatusBroadcast(8);

            Log.i(TAG, "ping failed. NotConnectedException " + e.getLocalizedMessage());
        } catch (InterruptedException e) {
            e.printStackTrace();
            Log.i(TAG, "ping failed. interrupt" + e.getLocalizedMessage());
        }

    }

    /**
     * Receipts are handled on the worker thread from getThreadHandler, so their store updates run
     * one at a time, in the order received.
     */
    private ReceiptReceivedListener mReceiptReceivedListener = new ReceiptReceivedListener() {

        @Override
        public void onReceiptReceived(final Jid fromJid, Jid toJid, final String receiptId, final Stanza stanza) {
            Log.i(TAG, "onReceiptReceived stanza:" + stanza.toString());
            getThreadHandler().post(() -> {

                DeliveryReceipt deliveryReceipt = (DeliveryReceipt) stanza.getExtension("received", "urn:xmpp:receipts");
                if (deliveryReceipt != null) {
                    // The receipt id is the id of the sent stanza. sendCustomMessage sets that to
                    // the stored message's global id, so this lookup finds the stored row.
                    String msgId = deliveryReceipt.getId();
                    com.lorbeno.voip.api.Message dbMsg = ChatStoreHelper.getInstance().getMessageByKeyIdOrUUId(-1, msgId);
                    if (dbMsg != null) {
                        // A message already at status 12, which messageListener sets when the peer
                        // reports it read, is not moved back to 5.
                        if (dbMsg.getStatus() != 12) {
                            ChatStoreHelper.getInstance().updateMsgStatus(dbMsg.getKeyId(), 5);
                            dbMsg.setStatus(5);
                            MessagingApi.sendMessageStatusChangeBroadcast(dbMsg);
                            sendMessageAck(dbMsg, "delivered");
                        }
                    }
                } else {
                    Log.e(TAG, "onReceiptReceived not find msgId:" + deliveryReceipt.getId());
                }
            });
        }
    };

    /**
     * Handles every incoming IQ. These are server pushes listing joined rooms, the room list reply
     * to sendPresence's discovery query, member list replies to checkGroupMember, and other
     * results from a room, which complete a room started by createRoom.
     */
    StanzaListener iqListener = new StanzaListener() {

        @Override
        public void processStanza(Stanza stanza) throws SmackException.NotConnectedException, InterruptedException, SmackException.NotLoggedInException {
            IQ iq = (IQ) stanza;

            Log.i(TAG, "iq packet===" + stanza.toString());
            // The resource binding result at login carries nothing for the store.
            if (("bind".equals(iq.getChildElementName()) && "urn:ietf:params:xml:ns:xmpp-bind".equals(iq.getChildElementNamespace()))) {
                return;
            }

            // The cast is unchecked, so any x element in the muc namespace must arrive parsed as a
            // StandardExtensionElement.
            StandardExtensionElement extension = (StandardExtensionElement) iq.getExtension("x", "http://jabber.org/protocol/muc");
            List<ExtensionElement> extensionElementList = null;
            // Only a muc#user query, the form of a member list reply, yields an item list. For
            // every other IQ it stays null, which selects the branch further down.
            if ("query".equals(iq.getChildElementName()) && "http://jabber.org/protocol/muc#user".equals(iq.getChildElementNamespace())) {
                extensionElementList = iq.getExtensions("item", "http://jabber.org/protocol/muc#item");
            }

            IQ.Type iqType = iq.getType();

            // A set push with joined="rooms" carries comma-separated room ids. E.g. the text r1,r2
            // asks both rooms for members and creates both conversations without a topic.
            if (extension != null && IQ.Type.set.equals(iqType)) {//iq push
                String content = extension.getAttributeValue("joined");
                if ("rooms".equals(content)) {
                    String joinedRooms = extension.getText();
                    if (!TextUtils.isEmpty(joinedRooms)) {
                        String[] roomIds = joinedRooms.split(",");
                        if (roomIds != null && roomIds.length > 0) {
                            for (int i = 0; i < roomIds.length; i++) {
                                // Only the request is sent here; its reply comes back later
                                // through this same listener.
                                checkGroupMember(roomIds[i]);
                                ChatStoreHelper.getInstance().createConversationById(roomIds[i], true, null);
                            }
                        }
                    }
                }
            } else if (IQ.Type.result.equals(iqType)) {//iq result

                // Reply to sendPresence's disco#items query: one item per room, whose name becomes
                // the conversation topic.
                if (iq instanceof DiscoverItems) {
                    List<DiscoverItems.Item> items = ((DiscoverItems) iq).getItems();
                    for (int i = 0; i < items.size(); i++) {
                        DiscoverItems.Item item = items.get(i);
                        BareJid fromJid = item.getEntityID().asBareJid();
                        String roomId = getGroupId(fromJid.toString());
                        String topic = item.getName();
                        // the room's messages kept while signed out come in on other listener threads and may
                        // create the conversation meanwhile, without its name: create it first, then name it
                        ChatStoreHelper.getInstance().createConversationById(roomId, true, topic);
                        Conversation conversation = ChatStoreHelper.getInstance().getConversationById(roomId);
                        // A topic is written only when it is present and differs from the stored
                        // one, so an empty name never clears a topic.
                        if (!TextUtils.isEmpty(topic) && !topic.equals(((GroupConversation) conversation).getGroupTopic())) {
                            ChatStoreHelper.getInstance().updateConversationTopicById(roomId, topic);
                        }
                    }
                } else {
                    // A result from a jid that is not a room gives a null room id and is ignored.
                    BareJid fromJid = iq.getFrom().asBareJid();
                    String roomId = getGroupId(fromJid.toString());
                    if (TextUtils.isEmpty(roomId)) {
                        return;
                    }

                    if (extensionElementList != null) {//会议室成员列表
                        // An empty member list leaves the stored members unchanged; a non-empty
                        // one replaces them all.
                        if (!extensionElementList.isEmpty()) {
                            ChatStoreHelper.getInstance().deleteGroupMembers(roomId);
                            for (int i = 0; i < extensionElementList.size(); i++) {
                                StandardExtensionElement element = (StandardExtensionElement) extensionElementList.get(i);
                                String userid = element.getAttributeValue("userId");
                                String role = element.getAttributeValue("role");
                                // Each moderator is written as chairman in turn, so when several
                                // are listed the last one remains.
                                if ("moderator".equals(role)) {
                                    //set group chair man
                                    ChatStoreHelper.getInstance().updateConversationChairManById(roomId, userid);
                                }
                                ChatStoreHelper.getInstance().insertGroupMember(roomId, userid);
                            }
                            MessagingApi.sendGroupMemberBroadcast(roomId);
                        }
                    } else {
                        Conversation conversation = ChatStoreHelper.getInstance().getConversationById(roomId);
                        // A result from a room with no stored conversation counts as the answer to
                        // createRoom only if newRoomIds still holds a name for that id. The entry
                        // is removed first, so a second result does not repeat the setup.
                        if (conversation == null) {
                            String topic;
                            synchronized (newRoomIds) {
                                topic = newRoomIds.get(roomId);
                            }
                            if (!TextUtils.isEmpty(topic)) {
                                synchronized (newRoomIds) {
                                    newRoomIds.remove(roomId);
                                }

                                try {
                                    // The room is created and joined as owner first. Whether or
                                    // not that succeeds, the conversation is then stored with the
                                    // requested name, members are requested and group info change
                                    // 1 is broadcast.
                                    createMultiUserChat(roomId);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                ChatStoreHelper.getInstance().createConversationById(roomId, true, topic);
                                checkGroupMember(roomId);
                                MessagingApi.sendGroupInfoChangeBroadcast(roomId, 1);
                            }
                        }
                    }
                }
            }
        }
    };


    /**
     * Room ids made by createRoom, mapped to their requested names until iqListener sees the
     * room's result. The map is written on the caller's thread and read on a Smack thread, so each
     * access holds its lock.
     */
    private HashMap<String, String> newRoomIds = new HashMap<>();
    /**
     * Reads room presences. An x element in the muc namespace reports an invitation, a muc#user
     * element reports a member's state, and a presence with neither is ignored.
     */
    private StanzaListener presenceListener = new StanzaListener() {

        @Override
        public void processStanza(Stanza stanza) throws SmackException.NotConnectedException, InterruptedException, SmackException.NotLoggedInException {
            Presence presence = (Presence) stanza;
            String groupJid = getJidStr(presence.getFrom());

            StandardExtensionElement standardExtensionElement = (StandardExtensionElement) presence.getExtension("x", "http://jabber.org/protocol/muc");
            MUCUser mucuser = (MUCUser) presence.getExtension("x", "http://jabber.org/protocol/muc#user");
            if (standardExtensionElement != null) {//修改群主题
                String roomId = getGroupId(groupJid);
                String invited = standardExtensionElement.getAttributeValue("invited");
                String title = standardExtensionElement.getAttributeValue("title");
                // Only a successful invitation is acted on. Suffixes are stripped from both ids,
                // e.g. invitee 42_uc@ul gives 42 and inviter 7_uc@ul/call gives 7; if the current
                // user is the invitee, it joins the room.
                if ("success".equals(invited)) {
                    String invitee = standardExtensionElement.getAttributeValue("invitee").replace("_uc@ul", "");
                    String inviter = standardExtensionElement.getAttributeValue("inviter").replace("_uc@ul/call", "");
                    // The invitation's title is passed as the group name, so the tip also sets or
                    // updates the conversation topic.
                    chatGroupTipsMessage(roomId, title, invitee, inviter, "join");
                    if (currentUserId().equals(invitee)) {
                        joinMultiUserChat(roomId);
                    }
                }
            } else if (mucuser != null) {
                String name = groupJid;
                String roomId = getGroupId(name);

                MUCItem mUCItem = mucuser.getItem();
                // Any action element ends the handling of this presence; only the kicked action
                // changes the store.
                StandardExtensionElement action = (StandardExtensionElement) presence.getExtension("action", "http://jabber.org/protocol/muc#action");
                if (action != null) {
                    if ("kicked".equals(action.getText())) {
                        Jid memberJid = mucuser.getItem().getJid();
                        // A kicked member's jid, e.g. 42_uc@ul/call, becomes the user id 42.
                        String groupMember = getJidStr(memberJid).replace("_uc@ul/call", "");

                        ChatStoreHelper.getInstance().deleteGroupMember(roomId, groupMember);
                        // If the current user was kicked, the whole conversation is deleted.
                        // Otherwise a kicked tip is written, with the room id in the inviter slot.
                        if (!TextUtils.isEmpty(groupMember) && currentUserId().equals(groupMember)) {
                            //remove group conversation
                            Conversation conversation = ChatStoreHelper.getInstance().getConversationById(roomId);
                            if (conversation != null) {
                                Log.i(TAG, "kicked current group member is ==" + groupMember);
                                ChatStoreHelper.getInstance().deleteConversation(conversation.getConversationId());
                            }
                        } else {
                            chatGroupTipsMessage(roomId, null, groupMember, roomId, "kicked");
                        }
                    }

                    return;
                }

                // Members are removed only through the kicked action above; unavailable presences
                // change nothing in the store.
                if (Presence.Type.unavailable.equals(presence.getType())) {
                    if (MUCRole.none.equals(mucuser.getItem().getRole()) && MUCAffiliation.none.equals(mucuser.getItem().getAffiliation())) {
                        Set<MUCUser.Status> statusSet = mucuser.getStatus();
                        if (statusSet == null || !statusSet.contains(MUCUser.Status.PRESENCE_TO_SELF_110)) {
                            TextUtils.isEmpty(getJidStr(mucuser.getItem().getJid()));
                        }
                    }
                } else if (mUCItem != null) {
                    String groupMember = getUserIdFromGroupJid(groupJid);
                    if (TextUtils.isEmpty(groupMember)) {
                        return;
                    }

                    // Inserted only when not yet stored, so repeated presences do not duplicate a
                    // member.
                    if (ChatStoreHelper.getInstance().getGroupMembersByUserId(roomId, groupMember) == null) {
                        ChatStoreHelper.getInstance().insertGroupMember(roomId, groupMember);
                    }

                    String topic = null;
                    StandardExtensionElement element = (StandardExtensionElement) presence.getExtension("title", "http://jabber.org/protocol/muc#title");
                    if (element != null) {
                        topic = element.getText();
                    }
                    Conversation conversation = ChatStoreHelper.getInstance().getConversationById(roomId);
                    if (conversation == null) {
                        ChatStoreHelper.getInstance().createConversationById(roomId, true, topic);
                    } else {
                        if (!TextUtils.isEmpty(topic) && !topic.equals(((GroupConversation) conversation).getGroupTopic())) {
                            ChatStoreHelper.getInstance().updateConversationTopicById(roomId, topic);
                        }
                    }
                }
            }
        }
    };

    /**
     * Records a member joining or being kicked, writing a TipsMessage into the group only when
     * something changes. A member not yet stored is inserted, the conversation is created or
     * renamed, and a tip is written. A stored member whose conversation is missing gets the
     * conversation and a tip. Otherwise, only a new non-empty group name acts: the topic is
     * updated, a tip is written if the conversation has no messages, and members are broadcast. A
     * repeated event for a known member with an unchanged name does nothing.
     */
    private void chatGroupTipsMessage(String groupId, String groupName, String groupMember, String inviterId, String action) {
        if (ChatStoreHelper.getInstance().getGroupMembersByUserId(groupId, groupMember) == null) {//no member
            ChatStoreHelper.getInstance().insertGroupMember(groupId, groupMember);
            Conversation conversation = ChatStoreHelper.getInstance().getConversationById(groupId);
            if (conversation == null) {
                ChatStoreHelper.getInstance().createConversationById(groupId, true, groupName);
            } else {
                if (!TextUtils.isEmpty(groupName) && !groupName.equals(((GroupConversation) conversation).getGroupTopic())) {
                    ChatStoreHelper.getInstance().updateConversationTopicById(groupId, groupName);
                }
            }

            // The tip body looks like
            // {"action":"join","data":{"inviter":"7","members":[{"name":"42"}]},"messageType":"TipsMessage"};
            // inviter is left out when empty.
            JSONObject data = new JSONObject();
            try {
                data.put("action", action);
                JSONObject object = new JSONObject();
                if (!TextUtils.isEmpty(inviterId)) {
                    object.put("inviter", inviterId);
                }
                JSONArray array = new JSONArray();
                JSONObject jo = new JSONObject();
                jo.put("name", groupMember);
                array.put(jo);
                object.put("members", array);
                data.put("data", object);
                data.put("messageType", "TipsMessage");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Stored as a type 2 message with no stanza id, from inviterId to groupMember.
            ChatStoreHelper.getInstance().createNewMsg(groupId, inviterId, groupMember, null, data.toString(), 2, null);
            MessagingApi.sendGroupMemberBroadcast(groupId);
        } else {
            Conversation conversation = ChatStoreHelper.getInstance().getConversationById(groupId);
            if (conversation == null) {
                ChatStoreHelper.getInstance().createConversationById(groupId, true, groupName);

                JSONObject data = new JSONObject();
                try {
                    data.put("action", action);
                    JSONObject object = new JSONObject();
                    if (!TextUtils.isEmpty(inviterId)) {
                        object.put("inviter", inviterId);
                    }
                    JSONArray array = new JSONArray();
                    JSONObject jo = new JSONObject();
                    jo.put("name", groupMember);
                    array.put(jo);
                    object.put("members", array);
                    data.put("data", object);
                    data.put("messageType", "TipsMessage");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ChatStoreHelper.getInstance().createNewMsg(groupId, inviterId, groupMember, null, data.toString(), 2, null);
                MessagingApi.sendGroupMemberBroadcast(groupId);
            } else {
                if (!TextUtils.isEmpty(groupName) && !groupName.equals(((GroupConversation) conversation).getGroupTopic())) {
                    ChatStoreHelper.getInstance().updateConversationTopicById(groupId, groupName);

                    if (conversation.getMsgCount() == 0) {

                        JSONObject data = new JSONObject();
                        try {
                            data.put("action", action);
                            JSONObject object = new JSONObject();
                            if (!TextUtils.isEmpty(inviterId)) {
                                object.put("inviter", inviterId);
                            }
                            JSONArray array = new JSONArray();
                            JSONObject jo = new JSONObject();
                            jo.put("name", groupMember);
                            array.put(jo);
                            object.put("members", array);
                            data.put("data", object);
                            data.put("messageType", "TipsMessage");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        ChatStoreHelper.getInstance().createNewMsg(groupId, inviterId, groupMember, null, data.toString(), 2, null);

                    }
                    MessagingApi.sendGroupMemberBroadcast(groupId);
                }
            }
        }
    }

    /**
     * Turns each incoming message into store updates by type. Chat and groupchat bodies become
     * stored messages or status changes, and empty ones carry broadcasts or delivered/read events.
     * Error replies mark the sent message failed, and other types carry room invitations.
     */
    StanzaListener messageListener = new StanzaListener() {
        @Override
        public void processStanza(Stanza stanza) {
            boolean mainThread = isMainThread();
            Log.i(TAG, mainThread + " receive stanza:" + stanza.toString());
            org.jivesoftware.smack.packet.Message msg = (org.jivesoftware.smack.packet.Message) stanza;

            BareJid fromJid = msg.getFrom().asBareJid();
            BareJid toJid = msg.getTo().asBareJid();

            String from = fromJid.toString();
            boolean isGroup = org.jivesoftware.smack.packet.Message.Type.groupchat.name().equals(msg.getType().name());

            // For group messages the sender is the resource of the room jid, or the current user
            // when there is none. For others it is the bare sender jid without its suffix, e.g.
            // 42_uc@ul gives 42.
            String account = null;
            if (isGroup) {
                account = XmppConnection.getUserIdFromGroupJid(XmppConnection.this.getJidStr(msg.getFrom()));
                if (TextUtils.isEmpty(account)) {
                    account = currentUserId();
                }
            } else {
                account = XmppConnection.getId(from);
            }

            String contactId = null;
            boolean sent = false;
            String to = toJid.toString();
            // getId cuts off as many characters as _uc@ul has, without checking them, e.g.
            // 42_uc@ul gives 42.
            String receiver = XmppConnection.getId(to);


            boolean isChat = Message.Type.chat.name().equals(msg.getType().name());
            boolean isGroupChat = Message.Type.groupchat.name().equals(msg.getType().name());
            String split = "";
            if (isChat || isGroupChat) {
                // Group messages are keyed by room id and always count as sent, so they are never
                // acked. In one-to-one chats a message from the current user is keyed by its
                // recipient and also counts as sent.
                if (isGroup) {
                    contactId = XmppConnection.getGroupId(from);
                    sent = true;
                } else {
                    if (!account.equals(currentUserId())) {
                        contactId = account;
                        sent = false;
                    } else {
                        contactId = receiver;
                        sent = true;
                    }
                }

                String sub = msg.getSubject("session");
                // A session subject of [private] marks a separate private conversation whose key
                // is the contact id with [private] appended, e.g. 42[private].
                if ("[private]".equals(sub)) {
                    split = sub;
                }

                String utime = msg.getSubject("timestamp");
                String realContactId = contactId + split;

                String showStr = msg.getBody();
                String mechanism = msg.getSubject("mechanism");
                // Decrypted with the current user's id; if decryption throws, the body is kept and
                // stored as received.
                if ("encrypt".equals(mechanism)) {
                    try {
                        String decStr = MessageEncryptHelper.getInstance().decrypt(currentUserId(), msg.getBody());
                        showStr = decStr;
                        Log.i(TAG, "decrypt the message body." + showStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                //获取消息体内容

                if (TextUtils.isEmpty(showStr)) {
                    //如果为空内容，尝试是否为broadcast
                    StandardExtensionElement payload = (StandardExtensionElement) msg.getExtension("broadcast", "jabber:client");
                    // A message with no body but a broadcast element goes to BroadcastApi and is
                    // not stored. The [private] marker is added to the sender name only when the
                    // message was received.
                    if (payload != null) {
                        Broadcast broadcast = new Broadcast();
                        broadcast.setSender(sent);
                        broadcast.setSenderName(account);
                        broadcast.setReceiver(receiver);
                        if (!TextUtils.isEmpty(split) && !sent) {
                            broadcast.setSenderName(account + split);
                        }
                        broadcast.setBody(payload.getText());
                        try {
                            BroadcastApi.sendIncomingBroadcast(broadcast);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Otherwise a jabber:x:event element, in the form sendMessageAck sends,
                        // reports a peer's delivered or read state for the message id in msgid.
                        StandardExtensionElement x = (StandardExtensionElement) msg.getExtension("x", "jabber:x:event");
                        if (x != null) {
                            StandardExtensionElement readTag = x.getFirstElement("delivered");
                            StandardExtensionElement deliver = x.getFirstElement("read");
                            if (readTag != null || deliver != null) {
                                StandardExtensionElement msgIdEle = x.getFirstElement("msgid");
                                if (msgIdEle != null) {
                                    String msgId = msgIdEle.getText();
                                    com.lorbeno.voip.api.Message dbMsg = ChatStoreHelper.getInstance().getMessageByKeyIdOrUUId(-1, msgId);
                                    if (dbMsg != null) {
                                        // A read element always sets 12, while delivered sets 3
                                        // only when the message is not already at 12, so a late
                                        // delivered event never undoes read.
                                        if (deliver != null) {
                                            //update message to read
                                            ChatStoreHelper.getInstance().updateMsgStatus(dbMsg.getKeyId(), 12);
                                            dbMsg.setStatus(12);
                                        } else if (dbMsg.getStatus() != 12) {
                                            //update message to delivery
                                            ChatStoreHelper.getInstance().updateMsgStatus(dbMsg.getKeyId(), 3);
                                            dbMsg.setStatus(3);
                                        }
                                        MessagingApi.sendMessageStatusChangeBroadcast(dbMsg);
                                    }

                                }
                            }
                        }
                    }
                } else {
                    // The stanza id is the sender's global message id, so a message already stored
                    // is recognised rather than stored twice.
                    com.lorbeno.voip.api.Message msgObj = ChatStoreHelper.getInstance().getMessageByKeyIdOrUUId(-1, msg.getStanzaId());
                    if (msgObj != null) {
                        //如果消息已经存在
                        if (msgObj.getChatType() == 2 && sent == true) {
                            // A stored group message seen again from the room moves to status 5,
                            // once.
                            if (msgObj.getStatus() != 5) {
                                ChatStoreHelper.getInstance().updateMsgStatus(msgObj.getKeyId(), 5);
                                msgObj.setStatus(5);
                                MessagingApi.sendMessageStatusChangeBroadcast(msgObj);
                            }
                        }
                    } else {
                        // For one-to-one private chats the [private] marker goes on the contact's
                        // side: the recipient when sent, the sender when received.
                        if (!isGroup && !TextUtils.isEmpty(split)) {
                            if (sent) {
                                receiver = receiver + split;
                            } else {
                                account = account + split;
                            }
                        }

                        long delay = -1;
                        // The sender's timestamp subject wins. The urn:xmpp:delay stamp, in
                        // milliseconds, is used only when that subject is missing, and -1 means
                        // neither was found.
                        if (TextUtils.isEmpty(utime)) {
                            try {
                                DelayInformation delayInfo = (DelayInformation) msg.getExtension("delay", "urn:xmpp:delay");
                                if (delayInfo != null) {
                                    delay = delayInfo.getStamp().getTime();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Stored as type 2 for groups and 1 otherwise, then set to status 3 with
                        // the times found above. If createNewMsg returns null, the update and the
                        // ack are both skipped.
                        com.lorbeno.voip.api.Message newMsg = ChatStoreHelper.getInstance().createNewMsg(realContactId, account, receiver, msg.getStanzaId(), showStr, isGroup ? 2 : 1, null);
                        if (newMsg != null) {
                            ChatStoreHelper.getInstance().updateMsgStatus(newMsg.getKeyId(), 3, utime, delay);
                        }

                        msgObj = newMsg;
                    }

                    // Only received messages are acked as delivered; sendMessageAck also skips
                    // group messages.
                    if (!sent) {
                        sendMessageAck(msgObj, "delivered");
                    }

                }
            } else if (Message.Type.error.name().equals(msg.getType().name())) {
                /**
                 <message type='error'
                 from='jcs.example.com'
                 to='player1@jcs.example.com'/>
                 <error code='403' type='auth'>
                 <forbidden xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/>
                 <text xmlns='urn:ietf:params:xml:ns:xmpp-stanzas' xml:lang='en'>
                 Messaging is not allowed.
                 </text>
                 </error>
                 </message>
                 */
                com.lorbeno.voip.api.Message msgObj = ChatStoreHelper.getInstance().getMessageByKeyIdOrUUId(-1, msg.getStanzaId());
                // The error reply carries the id of the failed outgoing stanza. That message goes
                // to status 2 and gets a JSON object with code and reason stored as its error
                // info.
                if (msgObj != null) {
                    ChatStoreHelper.getInstance().updateMsgStatus(msgObj.getKeyId(), 2);
                    msgObj.setStatus(2);
                    try {
                        String erroText = msg.getError().getDescriptiveText();
                        String code = msg.getError().getErrorGenerator();
                        JSONObject data = new JSONObject();
                        data.put("code", code);
                        data.put("reason", erroText);

                        msgObj = ChatStoreHelper.getInstance().updateMsgErrorInfo(msgObj.getKeyId(), data.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    MessagingApi.sendMessageStatusChangeBroadcast(msgObj);
                }
            } else {
                // A muc#user invite relayed by the room, as inviteToGroup sends it. The inviter's
                // suffix is stripped, the current user joins if it is the recipient, and a join
                // tip names the recipient as the new member.
                StandardExtensionElement extension = (StandardExtensionElement) msg.getExtension("x", "http://jabber.org/protocol/muc#user");
                if (extension != null) {
                    StandardExtensionElement invite = extension.getFirstElement("invite");
                    if (invite != null) {
                        String inviterId = invite.getAttributeValue("from");
                        inviterId = inviterId.replace("_uc@ul/call", "");
                        String roomId = XmppConnection.getGroupId(from);
                        //邀请某人入群 加入会议室
                        if (currentUserId().equals(receiver)) {
                            //如果是自己被邀入群
                            joinMultiUserChat(roomId);
                        }
                        chatGroupTipsMessage(roomId, null, receiver, inviterId, "join");
                    }
                }
            }
        }
    };

    /**
     * Counts login failures of some kinds. login closes an unauthenticated connection when the
     * count reaches exactly 5, and closeConnection and authentication reset it to 0.
     */
    private int retryCount = 0;
    /**
     * Set while a login from this class is running and cleared by authentication, by
     * closeConnection, by connection errors and by every login error. It keeps login and
     * sendCustomMessage from starting a second login meanwhile.
     */
    private boolean isConnecting = false;
    private ConnectionListener connectionListener;

    /**
     * Tears the connection down and leaves the field null, so the next getConnection builds a new
     * one. The cancel-ping flag is set first, so pings failing during teardown do not start a
     * relogin. The connection listener is detached before disconnecting, so the resulting close
     * does not call back into this method.
     */
    public void closeConnection() {
        this.isConnecting = false;
        TencentMessageFactory.setCancelPing(true);
        retryCount = 0;
        if (this.reconnectionManager != null) {
            this.reconnectionManager.removeReconnectionListener(reconnectionListener);
            // the dropped connection must not come back by itself beside the next login's
            this.reconnectionManager.disableAutomaticReconnection();
        }
        if (pingManager != null) {
            pingManager.unregisterPingFailedListener(pingFailedListener);
        }

        if (this.connection != null) {
            connection.removeAsyncStanzaListener(messageListener);
            connection.removeConnectionListener(connectionListener);

            if (connection.isConnected()) {
                // With the socket still up, disconnect closes the stream in order.
                connection.disconnect();
            } else {
                // no stream to close: waiting for the server's end of it would stall the next login
                connection.instantShutdown();
            }
            connection = null;
        }

        Log.i("XmppConnection", "关闭连接");
    }

    /**
     * True only with a connection that is both connected and logged in.
     */
    public boolean isAuthenticated() {
        //连接状态
        return (this.connection != null
                && this.connection.isConnected()
                && this.connection.isAuthenticated());
    }

    /**
     * Same as login with force false.
     */
    public boolean login(String account, String pwdMd5) {
        return login(account, pwdMd5, false);
    }

    /**
     * Logs in as <account>_uc, building and connecting the connection first if needed. Returns
     * true when already authenticated, when a login from this class is already running, or when
     * the login call returned without error. Failures return false and are reported to the app as
     * login status broadcasts.
     */
    public boolean login(String account, String pwdMd5, boolean force) {
        try {
            Log.i(TAG, "call xmpp login");

            // Without a network it fails at once with status 8, before any connection is built.
            if (!NetUtil.isNetworkAvailable(App.getInstance())) {
                Log.i(TAG, "login to Xmpp error network is not avaible.");
                MLoginApi.isConnecting = false;
                MLoginApi.sendLoginStatusBroadcast(8);
                return false;
            }


            // May block while connecting; null only when building failed before the connection
            // object was created.
            if (getConnection() == null) {
                Log.i(TAG, "the connect not created");
                return false;
            }

            if (isAuthenticated()) {
                Log.i(TAG, "the connect already isAuthenticated");
                return true;
            }

            MLoginApi.sendLoginStatusBroadcast(1);

            Log.i(TAG, "call im login======>" + account);

            // This check comes after status 1 is broadcast, so a second caller still causes a
            // status 1 broadcast.
            if (isConnecting) {
                Log.i(TAG, "call im login isConnecting======>" + account);
                return true;
            }
            isConnecting = true;
            // Blocks until the server accepts or rejects the login; on success the authenticated
            // callback clears isConnecting.
            getConnection().login(getJid(account), pwdMd5);
            return true;
        } catch (XMPPException | IOException | SmackException | InterruptedException e) {
            e.printStackTrace();
            Log.i(TAG, "**************login error ********************" + e.getLocalizedMessage());
            isConnecting = false;
            // Errors are sorted by type and by message text. The text checks compare against
            // Smack's own messages, so they depend on those exact strings.
            if (e instanceof SmackException.NotConnectedException) {
                String msg = ((SmackException.NotConnectedException) e).getMessage();
                // This message means the stored connection is not connected, as after a failed
                // connect left it in the field. Closing clears it so the next login builds a new
                // one.
                if (msg != null && msg.contains("Client is not, or no longer, connected. Did you call connect() before login()?")) {
                    Log.i(TAG, "Client is not, or no longer, connected.");

                    if (connection != null) {
                        try {
                            closeConnection();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            isConnecting = false;
                            Log.i(TAG, "connect with error:" + ex.getLocalizedMessage());
                        }
                    } else {
                        Log.i(TAG, "Client is relased, or no longer, connected.");
                    }
                } else {

                    // Other not-connected errors count toward the limit: failures one to four only
                    // count, and the fifth closes an unauthenticated connection, which resets the
                    // count to 0.
                    retryCount++;

                    if (retryCount == 5) {
                        Log.i(TAG, "retry 5 times");

                        if (!isAuthenticated()) {
                            closeConnection();
                        }

                    }
                }
            } else if (e instanceof SmackException.NoResponseException) {
                String msgx = ((SmackException.NoResponseException) e).getMessage();
                // Reply timeouts count toward the same limit of five.
                if (msgx != null && msgx.contains("No response received within reply timeout")) {
                    Log.i(TAG, "NoResponseException close");

                    retryCount++;

                    if (retryCount == 5) {
                        if (!isAuthenticated()) {
                            closeConnection();
                        }
                    } else {
                        Log.i(TAG, "NoResponseException close retryCount=" + retryCount);
                    }
                } else {
                    Log.i(TAG, "NoResponseException connect..." + e.getLocalizedMessage());
                }
            } else if (e instanceof SmackException) {
                String msgx = ((SmackException) e).getMessage();
                // When the server offers no usable SASL mechanism, the connection is closed at
                // once.
                if (msgx != null && msgx.contains("No supported and enabled SASL Mechanism provided by server")) {
                    closeConnection();
                } else {
                    Log.i(TAG, "SmackException connect..." + e.getLocalizedMessage());
                }
            } else {
                String localizedMessage = e.getLocalizedMessage();
                Log.i(TAG, "error connect..." + localizedMessage);
                if (localizedMessage != null && localizedMessage.contains("Client is not, or no longer, connected. Did you call connect() before login()?")) {
                    Log.i(TAG, "Client is not, or no longer, connected.");

                    if (connection != null) {
                        try {
                            closeConnection();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            isConnecting = false;
                            Log.i(TAG, "connect with error:" + ex.getLocalizedMessage());
                        }
                    } else {
                        Log.i(TAG, "Client is relased, or no longer, connected.");
                    }
                }
            }

            // Every error path ends here, clearing MLoginApi.isConnecting and broadcasting status
            // 8.
            MLoginApi.isConnecting = false;
            MLoginApi.sendLoginStatusBroadcast(8);
        }

        return false;
    }

    private static String getUserIdFromGroupJid(String jid) {
        int atIndex = jid.lastIndexOf("/");
        if (atIndex == -1) {
            return null;
        } else {
            String account = jid.substring(atIndex + 1);

            if (account.startsWith("phone") || account.startsWith("call")) {
                return getUserIdFromGroupJid(jid.substring(0, atIndex));
            }

            return account.replace("_uc_call", "").replace("_call", "").replace("_uc@ul", "");
        }
    }

    private static String getGroupId(String gid) {
        int index = gid.lastIndexOf("@conference." + SERVER_NAME);
        if (index == -1) {
            return null;
        } else {
            return gid.substring(0, index);
        }
    }

    /**
     * Cuts the length of _uc@<SERVER_NAME> from the end, so the jid must end with that suffix,
     * e.g. 42_uc@ul gives 42.
     */
    private static String getId(String jid) {
        String appendStr = "_uc" + "@" + SERVER_NAME;
        return jid.substring(0, jid.length() - appendStr.length());
    }

    /**
     * Local part only: 42 gives 42_uc, which login passes as the user name.
     */
    private static String getJid(String account) {
        return account + "_uc";
    }

    /**
     * 42 gives 42_uc@ul.
     */
    private static String getJidWithDomain(String account) {
        try {
            return getJid(account) + "@" + SERVER_NAME;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String getGroupJidWithDomain(String gid) {
        return getGroupId(gid) + "/" + currentUserId() + "_uc_call";
    }

    private static String getGroupJid(String gid) {
        return gid + "@conference." + SERVER_NAME;
    }

    /**
     * Reads the whole file with one read into a buffer the size of the file's length cast to int.
     * If that read returns fewer bytes, it throws IOException rather than returning a partial
     * array; the stream is closed in every case.
     */
    private byte[] getFileBytes(File file) throws IOException {
        BufferedInputStream bis = null;
        try {
            bis = new BufferedInputStream(new FileInputStream(file));
            int bytes = (int) file.length();
            byte[] buffer = new byte[bytes];
            int readBytes = bis.read(buffer);
            if (readBytes != buffer.length) {
                throw new IOException("Entire file not read");
            }
            return buffer;
        } finally {
            if (bis != null) {
                bis.close();
            }
        }
    }

    /**
     * Sends a mediated invitation through room gid to uid's full jid, e.g. 42_uc@ul/call. When the
     * room relays it, messageListener handles it in its invite branch.
     */
    public void inviteToGroup(final String gid, final String uid) {
        Stanza stanza = new Stanza() {

            @Override
            public CharSequence toXML(String enclosingNamespace) {
                String ret = "<message to=\"" + gid + "@conference." + SERVER_NAME + "\" type=\"normal\" xmlns:cli=\"jabber:client\">\n" +
                        "    \t<x xmlns=\"http://jabber.org/protocol/muc#user\">\n" +
                        "    \t<invite to=\"" + uid + "_uc@" + SERVER_NAME + "/call\">\n" +
                        "    \t<reason>invite</reason>\n" +
                        "    \t</invite>\n" +
                        "    \t</x>\n" +
                        "    \t</message>";
                return ret;
            }

            @Override
            public String toString() {
                return "";
            }
        };

        try {
            XmppConnection.getInstance().getConnection().sendStanza(stanza);
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks room groupId for its registration form with an IQ get.
     */
    public void registerGroup(final String groupId) {
        Stanza stanza = new Stanza() {

            @Override
            public CharSequence toXML(String enclosingNamespace) {
                String ret = "<iq id=\"1\" type=\"get\" to=\"" + groupId + "@conference." + SERVER_NAME + "\" xmlns:cli=\"jabber:client\">\n" +
                        "            \t<query xmlns=\"jabber:iq:register\"/>\n" +
                        "            \t</iq>";
                return ret;
            }

            @Override
            public String toString() {
                return "";
            }
        };

        try {
            XmppConnection.getInstance().getConnection().sendStanza(stanza);
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a persistent room with a random id of the form private-chat-<uuid>, sending a
     * muc#owner configuration form that carries the XML-escaped name. The name goes into
     * newRoomIds before sending. When the room's result arrives, iqListener finds the name, joins,
     * stores the conversation and asks for members.
     */
    public void createRoom(final String roomName, String uid) {
        final String uuid = UUID.randomUUID().toString();
        final String chatId = "private-chat-" + uuid;

        synchronized (newRoomIds) {
            newRoomIds.put(chatId, roomName);
        }
        Stanza stanza = new Stanza() {

            @Override
            public CharSequence toXML(String enclosingNamespace) {
                // The IQ id is the same uuid that forms the room id.
                String ret = " <iq type=\"set\" to=\"" + chatId + "@conference." + SERVER_NAME + "\" id=\"" + uuid + "\" xmlns:cli=\"jabber:client\">\n" +
                        "    \t<query xmlns=\"http://jabber.org/protocol/muc#owner\">\n" +
                        "    \t<x xmlns=\"jabber:x:data\" type=\"submit\">\n" +
                        "    \t<field var=\"FORM_TYPE\">\n" +
                        "    \t<value>http://jabber.org/protocol/muc#roomconfig</value>\n" +
                        "    \t</field>\n" +
                        "    \t<field var=\"muc#roomconfig_roomname\">\n" +
                        "    \t<value>" + StringUtils.escapeForXml(roomName) + "</value>\n" +
                        "    \t</field>\n" +
                        "    \t<field var=\"muc#roomconfig_persistentroom\">\n" +
                        "    \t<value>1</value>\n" +
                        "    \t</field>\n" +
                        "    \t</x>\n" +
                        "    \t</query>\n" +
                        "    \t</iq>";
                return ret;
            }

            @Override
            public String toString() {
                return "";
            }
        };

        try {
            XmppConnection.getInstance().getConnection().sendStanza(stanza);
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    /**
     * Creates and joins room roomName as owner with nickname <current user>_call, e.g. 42_call,
     * which getUserIdFromGroupJid maps back to 42. Returns null when there is no connection or
     * creation fails; errors are logged, not thrown.
     */
    public MultiUserChat createMultiUserChat(String roomName) {
        AbstractXMPPConnection connection = getConnection();
        if (null == connection) return null;
        MultiUserChat multiUserChat = null;
        try {
            MultiUserChatManager multiUserChatManager = MultiUserChatManager.getInstanceFor(connection);
            multiUserChat = multiUserChatManager.getMultiUserChat(JidCreate.entityBareFrom(getGroupJid(roomName)));
            multiUserChat.create(Resourcepart.from(currentUserId() + "_call"));
            Log.i("MultiUserChat", "会议室【" + roomName + "】create成功........");
        } catch (XMPPException | XmppStringprepException | InterruptedException | SmackException e) {
            e.printStackTrace();
            Log.i("MultiUserChat", "会议室【" + roomName + "】create失败........");
            return null;
        }
        return multiUserChat;
    }

    /**
     * Joins room roomName with the same nickname as createMultiUserChat, blocking until the room
     * answers or the reply timeout ends; returns null on failure.
     */
    public MultiUserChat joinMultiUserChat(String roomName) {
        AbstractXMPPConnection connection = getConnection();
        if (null == connection) return null;
        MultiUserChat multiUserChat = null;
        try {
            MultiUserChatManager multiUserChatManager = MultiUserChatManager.getInstanceFor(connection);
            multiUserChat = multiUserChatManager.getMultiUserChat(JidCreate.entityBareFrom(roomName + "@conference." + SERVER_NAME));
            multiUserChat.join(Resourcepart.from(currentUserId() + "_call"));

            Log.i("MultiUserChat", "会议室【" + roomName + "】加入成功........");
        } catch (XMPPException | XmppStringprepException | InterruptedException | SmackException e) {
            e.printStackTrace();
            Log.i("MultiUserChat", "会议室【" + roomName + "】加入失败........");
            return null;
        }
        return multiUserChat;
    }

    /**
     * Room messages go through sendCustomMessage with isGroup true.
     */
    public void sendGroupMessage(final String groupId, final String globalMsgId, final String msgBody) {
        sendCustomMessage(groupId, globalMsgId, msgBody, true);
    }

    /**
     * Sends a jabber:x:event element with the message's global id to the one-to-one contact, e.g.
     * for delivered: <x xmlns='jabber:x:event'><delivered/><msgid>ID</msgid><timestamp/></x>. The
     * receiver's messageListener reads it in its empty-body branch. Null and group messages are
     * skipped, and a missing conversation ends in the NullPointerException handler, which only
     * logs.
     */
    public void sendMessageAck(com.lorbeno.voip.api.Message resultMsg, String type) {
        if (resultMsg == null) {
            return;
        }
        if (resultMsg.getChatType() == 2) { //group message not support delivered && read for now
            return;
        }
        try {

            Conversation currentConversation = ChatStoreHelper.getInstance().getConversationByKeyId(resultMsg.getConversationId());

            String contactId = currentConversation.getContactId();

            boolean sent = false;
            String split = "";
            // A contact key ending in [private] is sent to the bare contact with a session subject
            // of [private], so the peer files the ack under its private conversation.
            if (contactId.endsWith("[private]")) {
                sent = true;
                contactId = contactId.replace("[private]", "");
                split = "[private]";
            }

            EntityBareJid jid = JidCreate.entityBareFrom(getJidWithDomain(contactId));

            org.jivesoftware.smack.packet.Message msg = new org.jivesoftware.smack.packet.Message();

            ExtensionElement extensionElement = new ExtensionElement() {
                @Override
                public String getElementName() {
                    return "x";
                }

                @Override
                public CharSequence toXML(String s) {
                    // type becomes an element name as given, so it must be a plain XML name such
                    // as delivered or read.
                    return "<x xmlns='jabber:x:event'>\n" +
                            "<" + type + "/>\n" +
                            "<msgid>" + resultMsg.getGlobalMsgId() + "</msgid>\n" +
                            "<timestamp/>\n" +
                            "</x>";
                }

                @Override
                public String getNamespace() {
                    return "";
                }
            };

            msg.addExtension(extensionElement);
            if (sent) {
                msg.addSubject("session", split);
            }

            if (currentConversation.isGroup()) {
                msg.setType(Message.Type.groupchat);
            } else {
                msg.setType(Message.Type.chat);
            }
            msg.setTo(jid);
            getConnection().sendStanza(msg);

        } catch (SmackException.NotConnectedException | InterruptedException e) {
            e.printStackTrace();

            Log.i(TAG, "xmpp error:" + e.getLocalizedMessage());
        } catch (XmppStringprepException e) {
            e.printStackTrace();

            Log.i(TAG, "xmpp error:" + e.getLocalizedMessage());
        } catch (NullPointerException e) {
            e.printStackTrace();

            Log.i(TAG, "xmpp error:" + e.getLocalizedMessage());
        }
    }

    /**
     * Sends a message with no body and only a broadcast element holding the XML-escaped body. The
     * element declares no namespace, so it falls in the stream's jabber:client namespace, where
     * messageListener looks for it. sessionType 2 sends it as groupchat, any other value as chat.
     */
    public void sendBroadcast(final String userId, final String body, int sessionType) {

        try {
            boolean sent = false;
            String split = "";
            String contactId = userId;
            if (contactId.endsWith("[private]")) {
                sent = true;
                contactId = contactId.replace("[private]", "");
                split = "[private]";
            }
            EntityBareJid jid = JidCreate.entityBareFrom(getJidWithDomain(contactId));

            org.jivesoftware.smack.packet.Message msg = new org.jivesoftware.smack.packet.Message();

            ExtensionElement extensionElement = new ExtensionElement() {
                @Override
                public String getElementName() {
                    return "broadcast";
                }

                @Override
                public CharSequence toXML(String s) {
                    return "<broadcast>" + StringUtils.escapeForXml(body) + "</broadcast>";
                }

                @Override
                public String getNamespace() {
                    return "";
                }
            };

            msg.addExtension(extensionElement);
            if (sent) {
                msg.addSubject("session", split);
            }

            if (sessionType == 2) {
                msg.setType(Message.Type.groupchat);
            } else {
                msg.setType(Message.Type.chat);
            }
            msg.setTo(jid);
            getConnection().sendStanza(msg);
        } catch (SmackException.NotConnectedException | InterruptedException e) {
            e.printStackTrace();

            Log.i(TAG, "xmpp error:" + e.getLocalizedMessage());
        } catch (XmppStringprepException e) {
            e.printStackTrace();

            Log.i(TAG, "xmpp error:" + e.getLocalizedMessage());
        } catch (NullPointerException e) {
            e.printStackTrace();

            Log.i(TAG, "xmpp error:" + e.getLocalizedMessage());
        }

    }

    /**
     * One-to-one messages go through sendCustomMessage with isGroup false.
     */
    public void sendSingleMessage(final String userId, final String globalMsgId, final String msgBody) {
        sendCustomMessage(userId, globalMsgId, msgBody, false);
    }


    /**
     * Sends a chat or room message whose stanza id is the global message id. Without an
     * authenticated connection nothing is sent: the message is marked failed, and a login starts
     * when none is running. The authenticated callback later resends the failed messages.
     */
    public void sendCustomMessage(final String userId, final String globalMsgId, final String msgBody, boolean isGroup) {
        if (!isAuthenticated()) {
            Log.i(TAG, "uesr not login yet.");
            markFailedMsg(globalMsgId);
            if (!MLoginApi.isConnecting && !isConnecting) {
                login(MLoginApi.currentAccount.id, MLoginApi.currentAccount.password);
            }
            return;
        }

        org.jivesoftware.smack.packet.Message msg = null;
        try {
            boolean sent = false;
            String split = "";
            String contactId = userId;

            // [private] is stripped from the address and sent as the session subject instead, e.g.
            // 42[private] goes to 42_uc@ul.
            if (contactId.endsWith("[private]")) {
                sent = true;
                contactId = contactId.replace("[private]", "");
                split = "[private]";
            }

            EntityBareJid jid = null;
            if (isGroup) {
                jid = JidCreate.entityBareFrom(getGroupJid(contactId));
            } else {
                jid = JidCreate.entityBareFrom(getJidWithDomain(contactId));
            }
            msg = new org.jivesoftware.smack.packet.Message();

            if (isGroup) {
                msg.setBody(msgBody);
            } else {
                // If encryption throws, the plain body is sent without the mechanism subject, so
                // the receiver does not try to decrypt it.
                if (IM_ENCRYPT) {
                    try {
                        msg.setBody(MessageEncryptHelper.getInstance().encrypt(currentUserId(), contactId, msgBody));
                        msg.addSubject("mechanism", "encrypt");
                    } catch (Exception e) {
                        e.printStackTrace();
                        msg.setBody(msgBody);
                    }
                } else {
                    msg.setBody(msgBody);
                }
            }
            // type '2' marks a file message, type '4' anything else
            ExtensionElement extensionElement = new ExtensionElement() {
                @Override
                public String getElementName() {
                    return "x";
                }

                @Override
                public String getNamespace() {
                    return "";
                }

                @Override
                public CharSequence toXML(String s) {
                    try {
                        // The type comes from the plain body parsed as JSON: a non-empty fileName,
                        // e.g. {"fileName":"a.png"}, gives 2, while other JSON or a body that is
                        // not JSON gives 4.
                        JSONObject object = new JSONObject(msgBody);
                        String fileName = object.optString("fileName");
                        if (!TextUtils.isEmpty(fileName)) {
                            return "<x xmlns='jabber:x:data' type='2'/>";
                        }

                        return "<x xmlns='jabber:x:data' type='4'/>";
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    return "<x xmlns='jabber:x:data' type='4'/>";
                }
            };

            msg.addExtension(extensionElement);
            if (sent) {
                msg.addSubject("session", split);
            }
            // The uuid subject carries the global id inside the message as well.
            msg.addSubject("uuid", globalMsgId);
            // receipts, acks and error replies name the stanza id: it is the stored message's id
            msg.setStanzaId(globalMsgId);

            if (isGroup) {
                msg.setType(Message.Type.groupchat);
                // a room takes messages from its occupants only
                if (!MultiUserChatManager.getInstanceFor(getConnection()).getMultiUserChat(jid).isJoined()) {
                    // Joining blocks until the room answers, and only then is the message sent.
                    joinMultiUserChat(contactId);
                }
            } else {
                msg.setType(Message.Type.chat);
            }
            msg.setTo(jid);

            //使用异步方法，可以拿到接受的信息
            getConnection().sendAsync(msg, new StanzaFilter() {
                @Override
                public boolean accept(Stanza stanza) {
                    // The send completes on the first incoming stanza with the same id within 60
                    // seconds; success is only logged.
                    return globalMsgId.equals(stanza.getStanzaId());
                }
            }, 60000).onSuccess(new SuccessCallback<org.jivesoftware.smack.packet.Message>() {
                @Override
                public void onSuccess(org.jivesoftware.smack.packet.Message result) {
                    Log.i(TAG, "send message success|" + result.toString());
                }
            }).onError(new ExceptionCallback<Exception>() {
                @Override
                public void processException(Exception exception) {
                    exception.printStackTrace();
                    Log.i(TAG, "send message failed." + exception.getLocalizedMessage());
                    // no reply within the minute is no failure: a receipt may come later (recipient offline)
                    if (!(exception instanceof SmackException.NoResponseException)) {
                        markFailedMsg(globalMsgId);
                    }
                }
            });

        } catch (XmppStringprepException e) {
            // A jid that fails stringprep, or a null met while building, marks the message failed.
            e.printStackTrace();
            Log.i(TAG, "xmpp error:" + e.getLocalizedMessage());
            markFailedMsg(globalMsgId);
        } catch (NullPointerException e) {
            e.printStackTrace();
            Log.i(TAG, "xmpp error nullPointer:" + e.getLocalizedMessage());
            markFailedMsg(globalMsgId);
        }

    }

    /**
     * Moves a stored message to status 2 and broadcasts the change only while it is still at
     * status 15. Any other status, or no stored row, is only logged, so a message that has already
     * moved on is not turned into a failure.
     */
    private void markFailedMsg(final String globalMsgId) {
        com.lorbeno.voip.api.Message message = ChatStoreHelper.getInstance().getMessageByKeyIdOrUUId(-1, globalMsgId);
        if (message != null && message.getStatus() == 15) {
            ChatStoreHelper.getInstance().updateMsgStatus(message.getKeyId(), 2);
            message.setStatus(2);
            MessagingApi.sendMessageStatusChangeBroadcast(message);
        } else {
            Log.i(TAG, "send message failed. " + "globalMsgId=" + globalMsgId + ";msg in db?=" + (message != null));
        }
    }

    /**
     * Per-install id, generated once and kept through SPUtil; the stream conflict check and
     * sendClientId both use it.
     */
    private String getUUId() {
        String uuid = SPUtil.getUUID();
        if (!TextUtils.isEmpty(uuid)) {
            return uuid;
        } else {
            uuid = UUID.randomUUID().toString();
            SPUtil.saveUUId(uuid);
            return uuid;
        }
    }

    /**
     * Sends the per-install id to the server inside a bind-client IQ.
     */
    private void sendClientId() {
        try {
            Stanza stanza = new Stanza() {

                @Override
                public CharSequence toXML(String enclosingNamespace) {
                    // A new random IQ id is made each time the stanza is serialised.
                    String ret = "<iq type='set' id=\"" + UUID.randomUUID().toString() + "\"><bind-client>" + getUUId() + "</bind-client></iq>";
                    return ret;
                }

                @Override
                public String toString() {
                    return "";
                }
            };
            getConnection().sendStanza(stanza);
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    /**
     * Announces availability with priority 0, which the connection does not do itself because the
     * builder turns automatic presence off. It then asks the conference service for its rooms; the
     * reply reaches iqListener as DiscoverItems and creates or names each room's conversation.
     * Send errors are only logged.
     */
    private void sendPresence() {
        Presence presence = new Presence(Presence.Type.available);
        presence.setPriority(0);
        try {
            getConnection().sendStanza(presence);
            Stanza stanza = new Stanza() {

                @Override
                public CharSequence toXML(String enclosingNamespace) {
                    // The fixed id plays no part in handling the reply; iqListener recognises it
                    // by its DiscoverItems type.
                    String ret = "<iq from='" + getJidWithDomain(currentUserId()) + "/call'\n" +
                            "                    id='zb8q41f4'\n" +
                            "                    to='conference." + SERVER_NAME + "'\n" +
                            "                    type='get'>\n" +
                            "  <query xmlns='http://jabber.org/protocol/disco#items'/>\n" +
                            "</iq>";
                    return ret;
                }

                @Override
                public String toString() {
                    return "";
                }
            };
            getConnection().sendStanza(stanza);

        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    /**
     * Fetches the server's stored offline messages and groups them by full sender jid into maps of
     * useraccount, friendaccount, info and type left, then deletes them on the server. Returns
     * null without a connection or when the server reports none. A failure during fetching returns
     * the map as filled so far, or null if none was built yet.
     */
    public Map<String, List<HashMap<String, String>>> getHisMessage() {
        if (getConnection() == null) {
            return null;
        }
        Map<String, List<HashMap<String, String>>> mapMessage = null;
        try {
            OfflineMessageManager offlineMessageManager = new OfflineMessageManager(getConnection());
            List<org.jivesoftware.smack.packet.Message> msgList = offlineMessageManager.getMessages();
            int count = offlineMessageManager.getMessageCount();
            if (count <= 0) {
                return null;
            }
            mapMessage = new HashMap<String, List<HashMap<String, String>>>();
            for (org.jivesoftware.smack.packet.Message message : msgList) {
                String fromName = message.getFrom().toString();
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("useraccount", getConnection().getUser().asEntityBareJidString());
                hashMap.put("friendaccount", fromName);
                hashMap.put("info", message.getBody());
                hashMap.put("type", "left");
                if (mapMessage.containsKey(fromName)) {
                    mapMessage.get(fromName).add(hashMap);
                } else {
                    ArrayList<HashMap<String, String>> mlist = new ArrayList<HashMap<String, String>>();
                    mlist.add(hashMap);
                    mapMessage.put(fromName, mlist);
                }
            }
            // Deletion comes only after every fetched message has been copied into the map.
            offlineMessageManager.deleteMessages();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mapMessage;
    }

    private boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    private String getJidStr(Jid src) {
        if (src == null) {
            return null;
        }

        Jid jid = src.asFullJidIfPossible();

        if (jid == null) {
            jid = src.asBareJid();
        }

        if (jid == null) {
            return null;
        }

        return jid.toString();
    }

    private Handler mWorkerHandler;

    /**
     * Starts the single worker thread on first use; synchronized so two receipts arriving together
     * do not start two threads. Posted work runs one task at a time in posting order, and the
     * thread keeps running.
     */
    private synchronized Handler getThreadHandler() {
        if (mWorkerHandler == null) {
            HandlerThread handlerThread = new HandlerThread("IMConnectHandler");
            handlerThread.start();
            mWorkerHandler = new Handler(handlerThread.getLooper());
        }
        return mWorkerHandler;
    }

    /**
     * The logged-in account id from MLoginApi, used for nicknames, acks and checks on the current
     * user.
     */
    private static String currentUserId() {
        return MLoginApi.currentAccount.id;
    }

    /**
     * Trust manager for the TLS context that prints each call to standard output and forwards
     * every check to the platform's default X509 trust manager. A certificate chain the default
     * rejects fails the handshake.
     */
    final static class MyTrustManager implements X509TrustManager {

        private final X509TrustManager defaultTrustManager = loadDefaultTrustManager();

        /**
         * Initialising the factory with a null KeyStore loads the platform's default trust store,
         * and the first X509TrustManager found is used. A setup error, or no such manager, throws
         * IllegalStateException when the trust manager is created, which openConnection turns into
         * its RuntimeException.
         */
        private static X509TrustManager loadDefaultTrustManager() {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);
                for (TrustManager manager : factory.getTrustManagers()) {
                    if (manager instanceof X509TrustManager) {
                        return (X509TrustManager) manager;
                    }
                }
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
            throw new IllegalStateException("No X509TrustManager available");
        }

        /**
         * The overloads taking a Socket or SSLEngine ignore those arguments and make the same
         * two-argument check as the others.
         */
        public void checkClientTrusted(final X509Certificate[] chain,
                                       String authType, Socket socket) throws CertificateException {
            System.out.println("MyTrustManager: checkClientTrusted");
            defaultTrustManager.checkClientTrusted(chain, authType);
        }

        public void checkServerTrusted(final X509Certificate[] chain,
                                       String authType, Socket socket) throws CertificateException {
            System.out.println("MyTrustManager: checkServerTrusted");
            defaultTrustManager.checkServerTrusted(chain, authType);
        }

        public void checkClientTrusted(final X509Certificate[] chain,
                                       String authType, SSLEngine engine) throws CertificateException {
            System.out.println("MyTrustManager: checkClientTrusted");
            defaultTrustManager.checkClientTrusted(chain, authType);
        }

        public void checkServerTrusted(final X509Certificate[] chain,
                                       String authType, SSLEngine engine) throws CertificateException {
            System.out.println("MyTrustManager: checkServerTrusted");
            defaultTrustManager.checkServerTrusted(chain, authType);
        }

        @Override
        public void checkClientTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
            System.out.println("MyTrustManager: checkClientTrusted");
            defaultTrustManager.checkClientTrusted(x509Certificates, s);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
            System.out.println("MyTrustManager: checkServerTrusted");
            defaultTrustManager.checkServerTrusted(x509Certificates, s);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            System.out.println("MyTrustManager: getAcceptedIssuers");
            return defaultTrustManager.getAcceptedIssuers();
        }
    }

    /**
     * Logs the host being checked and returns the answer of HttpsURLConnection's default hostname
     * verifier.
     */
    final static class NullHostNameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(final String hostName, final SSLSession session) {
            Log.i("RestUtilImpl", "Verifying certificate for " + hostName);
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostName, session);
        }
    }
}
