package com.lorbeno.uluc.enterprise;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lorbeno.uluc.enterprise.chat.convert.XmppConnection;
import com.lorbeno.uluc.enterprise.utils.SPUtil;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.ExecutorService;

/**
 * The backend replacement on a free port for a test class; the app points at it before each test.
 */
public abstract class OnBackendServer {

    static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new BackendServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        endImLogins();
        server.close();
    }

    @Before
    public void pointAtServer() {
        dropReceivers();
        SPUtil.saveServerUrl(server.url);
    }

    /**
     * One process, one broadcast manager: the receivers of screens that earlier tests left open
     * (e.g. the group list's, which logs in to IM again on each "disconnected") go with it.
     */
    static void dropReceivers() {
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    /** No receiver, no IM login queued or running and no IM connection left for the next test class. */
    static void endImLogins() throws Exception {
        dropReceivers();
        long end = System.currentTimeMillis() + 10_000;
        while (ReflectionHelpers.<Boolean>getStaticField(App.class, "imLoginQueued") && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // the login thread is single: what was handed to it has ended when this has
        ReflectionHelpers.<ExecutorService>getStaticField(App.class, "IM_LOGIN").submit(() -> { }).get();
        XmppConnection.getInstance().closeConnection();
    }
}
