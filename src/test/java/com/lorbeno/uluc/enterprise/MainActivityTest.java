package com.lorbeno.uluc.enterprise;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.lorbeno.uluc.enterprise.ui.appmarkt.view.AppMarketFragment;
import com.lorbeno.uluc.enterprise.ui.homepage.ui.FragementHomePage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.lorbeno.uluc.enterprise.utils.SPUtil;

/**
 * MainActivity after sign-in: its pages switch by hide / show.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new BackendServer();
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    private static Fragment page(MainActivity activity, Class<?> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        return null;
    }

    @Test
    public void appMarketPageReplacesHomeOnRequest() {
        SPUtil.saveServerUrl(server.url);
        BackendTest.signIn("demo");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BackendTest.waitFor(() -> page(activity, FragementHomePage.class) != null);
        assertTrue(BackendTest.shown(activity).contains("Home"));

        activity.go2AppMarketPage();
        BackendTest.waitFor(() -> page(activity, AppMarketFragment.class) != null);
        assertTrue(page(activity, FragementHomePage.class).isHidden());
        assertFalse(page(activity, AppMarketFragment.class).isHidden());
    }
}
