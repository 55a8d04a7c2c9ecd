package com.lorbeno.uluc.enterprise;

import com.lorbeno.uluc.enterprise.utils.SPUtil;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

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
    public static void stopServer() {
        server.close();
    }

    @Before
    public void pointAtServer() {
        SPUtil.saveServerUrl(server.url);
    }
}
