/*
 * Robolectric tests that drive the app's real screens, LoginPresenter and ApiManager against the
 * local backend stub. Most tests sign in first, so the token and user info saved in SPUtil carry
 * the session into the requests that follow. Answers come back on OkHttp threads, so the static
 * helpers pump the main looper until a condition holds. answer turns a callback-style call into a
 * returned ResponseData, and texts and shown flatten a screen's text for assertions.
 * BusinessJobsTest reuses these helpers.
 */
package com.lorbeno.uluc.enterprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lorbeno.uluc.enterprise.business.SortListActivity;
import com.lorbeno.uluc.enterprise.business.exhibitionnew.ExhibitionActivity;
import com.lorbeno.uluc.enterprise.business.exhibitionnew.ExhibitionItemFragment;
import com.lorbeno.uluc.enterprise.business.exhibitionnew.MyExhibitionItemFragment;
import com.lorbeno.uluc.enterprise.http.ApiManager;
import com.lorbeno.uluc.enterprise.http.ResponseData;
import com.lorbeno.uluc.enterprise.login.LoginPresenter;
import com.lorbeno.uluc.enterprise.moments.activity.MomentsShareActivity;
import com.lorbeno.uluc.enterprise.more.rewardpoint.pointmarket.MarketListActivity;
import com.lorbeno.uluc.enterprise.ui.appmarkt.view.AppMarketFragment;
import com.lorbeno.uluc.enterprise.ui.homepage.ui.FragementHomePage;
import com.lorbeno.uluc.enterprise.utils.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * The app's own code against the backend replacement (stubs/backend/server.py) on a free port.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendTest extends OnBackendServer {

    /** Runs the main looper until condition holds (the answers arrive from OkHttp's threads). */
    static void waitFor(BooleanSupplier condition) {
        // The deadline is ten seconds of wall-clock time from entry. A condition that already
        // holds returns at once without idling the looper.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Idling runs the callbacks that network threads posted to the main looper. The 20 ms
            // sleep then gives those threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static ResponseData answer(Consumer<ApiManager.RequestCallbackListenser> call) {
        // A one-element array lets the lambda store the answer, because a captured local must be
        // effectively final. Null here means no answer yet.
        ResponseData[] result = new ResponseData[1];
        call.accept(data -> result[0] = data);
        // The wait ends on the first non-null answer. A callback handed null counts as no answer
        // and runs into the timeout.
        waitFor(() -> result[0] != null);
        return result[0];
    }

    static void signIn(String user) {
        ResponseData data = answer(callback -> LoginPresenter.login(user, callback));
        // The assertion message is the backend's msg, so a refused login reports why.
        assertTrue(data.msg, data.success);
    }

    /**
     * Walks depth-first in child order. A TextView, which includes buttons and edit fields, yields
     * its own text and stops. A ViewGroup yields its children's texts, and any other view yields
     * an empty list. Callers use contains on the result, which matches a whole text and not a
     * substring.
     */
    static List<String> texts(View view) {
        if (view instanceof TextView) {
            return Collections.singletonList(String.valueOf(((TextView) view).getText()));
        }
        List<String> texts = new ArrayList<>();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    static List<String> shown(Activity activity) {
        // Starting from the decor view also takes in views outside the content frame, such as a
        // title bar.
        return texts(activity.getWindow().getDecorView());
    }

    /**
     * After login the saved token carries the Bearer prefix and the saved name matches. The
     * welcome screen must then route to MainActivity.
     */
    @Test
    public void signInLeadsFromLauncherToMain() {
        signIn("demo");
        assertTrue(SPUtil.getToken().startsWith("Bearer "));
        assertEquals("demo", SPUtil.getUserInfo().getName());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WelcomeActivityTest.PERMISSIONS);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // WelcomeActivityTest.launch gives the intent that the welcome screen starts, and its
        // target is compared by class name.
        assertEquals(MainActivity.class.getName(), WelcomeActivityTest.launch(welcome).getComponent().getClassName());
    }

    /**
     * Returns the first attached fragment of the given type, or null while none has been added.
     * The waitFor calls below poll on that null.
     */
    private static Fragment page(MainActivity activity, Class<?> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        return null;
    }

    @Test
    public void mainPagesSwitchToAppMarketOnRequest() {
        signIn("demo");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home page is attached after setup, so the test waits for it before reading the
        // screen.
        waitFor(() -> page(activity, FragementHomePage.class) != null);
        assertTrue(shown(activity).contains("Home"));

        activity.go2AppMarketPage();
        waitFor(() -> page(activity, AppMarketFragment.class) != null);
        // Switching pages hides the home fragment rather than removing it, so both fragments are
        // still found.
        assertTrue(page(activity, FragementHomePage.class).isHidden());
        assertFalse(page(activity, AppMarketFragment.class).isHidden());
        // the circles the signed-in user created, through CircleService
        waitFor(() -> shown(activity).contains("Weekend Runners Circle"));
    }

    @Test
    public void contactsPageListsMyOrganisations() {
        signIn("demo");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.showPage(2);
        // OrgService.listUserAllEmployee: a header per kind, then its organisations
        waitFor(() -> shown(activity).contains("Sample Trading Co."));
    }

    @Test
    public void cardsPageShowsMyCard() {
        signIn("demo");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.showPage(3);
        waitFor(() -> shown(activity).contains("Demo User"));
    }

    @Test
    public void friendSearchByPhoneFindsTheUser() {
        signIn("demo");
        // Setting the text alone starts the search. The expected row holds the phone number and
        // user name together in one text.
        Activity search = Robolectric.buildActivity(com.lorbeno.uluc.enterprise.contacts.SearchFriendActivity.class)
                .setup().get();
        ((TextView) search.findViewById(R.id.edit_search)).setText("10000000002");
        // UserService.searchUserByPhone, two seconds after typing stops
        waitFor(() -> shown(search).contains("10000000002alice"));
    }

    @Test
    public void exhibitionsAreListed() {
        signIn("demo");
        // The controller is kept, not just the activity, so the screen can be recreated below.
        ActivityController<ExhibitionActivity> exhibitions = Robolectric.buildActivity(ExhibitionActivity.class).setup();
        waitFor(() -> shown(exhibitions.get()).contains("Sample Trade Fair"));

        // a recreated screen (rotation) restores each tab with its own list
        exhibitions.recreate();
        // After recreation, collects each tab from every page's child fragments. An
        // ExhibitionItemFragment gives its state and a MyExhibitionItemFragment gives its
        // position; any other child type would fail the cast.
        List<Object> tabs = new ArrayList<>();
        for (Fragment page : exhibitions.get().getSupportFragmentManager().getFragments()) {
            for (Fragment tab : page.getChildFragmentManager().getFragments()) {
                tabs.add(tab instanceof ExhibitionItemFragment ? ((ExhibitionItemFragment) tab).getState()
                        : ((MyExhibitionItemFragment) tab).getPos());
            }
        }
        // Three state tabs then two position tabs, in fragment-manager order.
        assertEquals(Arrays.asList("NOTSTART", "PROCESSING", "END", 1, 2), tabs);
    }

    @Test
    public void callbackAnswerReachesItsScreen() {
        signIn("demo");
        // This screen's list arrives through a callback-style request; the next test covers the
        // Observable style.
        Activity market = Robolectric.buildActivity(MarketListActivity.class).setup().get();
        waitFor(() -> shown(market).contains("Sample mug"));
        assertTrue(shown(market).contains("Example notebook"));
    }

    @Test
    public void observableAnswerReachesItsScreen() {
        signIn("alice");
        // blockingFirst waits on the test thread until the backend has stored the sort, so the
        // list screen built next loads it.
        ApiManager.getInstance().addSort(Collections.singletonMap("name", "Machines")).blockingFirst();
        Activity sorts = Robolectric.buildActivity(SortListActivity.class).setup().get();
        waitFor(() -> shown(sorts).contains("Machines"));
    }

    @Test
    public void publishedMomentReachesTheTimeline() throws Exception {
        signIn("bob");
        Activity share = Robolectric.buildActivity(MomentsShareActivity.class).setup().get();
        ((TextView) share.findViewById(R.id.edit_content)).setText("Fresh stock arrived");
        share.findViewById(R.id.titleRight).performClick();
        // The share screen finishing is the test's sign that publishing went through.
        waitFor(share::isFinishing);

        // Reads the timeline straight from the API, so the check covers the stored moment and not
        // just the closed screen.
        String timeline = ApiManager.getInstance().queryMoments("10", "-1").blockingFirst().string();
        assertTrue(timeline, timeline.contains("Fresh stock arrived"));
    }

    @Test
    public void refusedAndUnreachableCallsFail() {
        // With the session cleared the request carries no token, and 401000 is the code the
        // backend answers with.
        SPUtil.clearSession();
        ResponseData refused = answer(callback -> ApiManager.getInstance().getShopList(1, null, callback));
        assertFalse(refused.success);
        assertEquals("401000", refused.code);

        // Points later calls at a loopback port where nothing is expected to listen, so the
        // failure comes from the connection. The msg must still be filled in for the user.
        SPUtil.saveServerUrl("http://127.0.0.1:9/");
        ResponseData unreachable = answer(callback -> ApiManager.getInstance().getShopList(1, null, callback));
        assertFalse(unreachable.success);
        assertTrue(unreachable.msg != null && !unreachable.msg.isEmpty());
    }
}
