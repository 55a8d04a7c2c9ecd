package com.lorbeno.uluc.enterprise;

import static com.lorbeno.uluc.enterprise.BackendTest.signIn;

import com.lorbeno.uluc.enterprise.chat.convert.XmppConnection;
import com.lorbeno.uluc.enterprise.utils.SPUtil;
import com.lorbeno.voip.api.MessagingApi;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The backend replacement and the chat server (prosody) for a test class; before each test the app
 * signs in as demo and alice comes online as a plain Smack client.
 */
public abstract class OnChatServers {

    static BackendServer backend;
    static ProsodyServer prosody;

    final BlockingQueue<Message> aliceInbox = new LinkedBlockingQueue<>();
    XMPPTCPConnection alice;

    @BeforeClass
    public static void startServers() throws Exception {
        backend = new BackendServer();
        prosody = new ProsodyServer();
    }

    @AfterClass
    public static void stopServers() throws Exception {
        OnBackendServer.endImLogins();
        prosody.close();
        backend.close();
    }

    @Before
    public void signInBoth() throws Exception {
        // chat screens earlier tests left open must not mark this test's messages read, and no earlier
        // login (maybe another user's, or with an old password) may run into this test's
        OnBackendServer.endImLogins();
        SPUtil.saveServerUrl(backend.url);
        MessagingApi.mContext = RuntimeEnvironment.getApplication();
        signIn("alice");
        String alicePassword = SPUtil.getImPassword();
        signIn("demo");
        alice = aliceOnline(alicePassword, aliceInbox);
    }

    /** alice as a plain Smack client, her messages with a body going to inbox in the order she receives them. */
    static XMPPTCPConnection aliceOnline(String password, BlockingQueue<Message> inbox) throws Exception {
        XMPPTCPConnection alice = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setXmppDomain("ul")
                .setHostAddress(InetAddress.getByName("127.0.0.1")).setPort(ProsodyServer.PORT)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .setUsernameAndPassword("u2_uc", password).setResource("test").build());
        alice.addSyncStanzaListener(stanza -> inbox.add((Message) stanza),
                stanza -> stanza instanceof Message && ((Message) stanza).getBody() != null);
        alice.connect().login();
        return alice;
    }

    @After
    public void disconnect() {
        alice.disconnect();
        XmppConnection.getInstance().closeConnection();
    }
}
