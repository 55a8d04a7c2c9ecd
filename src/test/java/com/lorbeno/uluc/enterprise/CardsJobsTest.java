package com.lorbeno.uluc.enterprise;

import static com.lorbeno.uluc.enterprise.BackendTest.shown;
import static com.lorbeno.uluc.enterprise.BackendTest.signIn;
import static com.lorbeno.uluc.enterprise.BackendTest.waitFor;
import static com.lorbeno.uluc.enterprise.ContactsJobsTest.next;
import static com.lorbeno.uluc.enterprise.ContactsJobsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.lorbeno.uluc.enterprise.home.CardCreateActivity;
import com.lorbeno.uluc.enterprise.http.ApiManager;
import com.lorbeno.uluc.enterprise.utils.SPUtil;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Business cards and their QR codes through the app's own screens against the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class CardsJobsTest {

    private static BackendServer server;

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

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    @Test
    public void cardIsCreatedWithAPickedCompany() {
        signIn("bob");
        Activity create = Robolectric.buildActivity(CardCreateActivity.class).setup().get();
        type(create, R.id.edit_name, "");
        tap(create, R.id.titleRight);
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        type(create, R.id.edit_name, "Bob Example");
        type(create, R.id.edit_mail, "bob@example.test");
        type(create, R.id.edit_phone, "10000000003");
        type(create, R.id.edit_job, "Engineer");
        type(create, R.id.edit_address, "2 Example Road");
        tap(create, R.id.edit_company);
        Intent started = shadowOf(create).getNextStartedActivityForResult().intent;
        Activity search = next(create);
        type(search, R.id.edit_search, "Example Makers");
        androidx.recyclerview.widget.RecyclerView companies = search.findViewById(R.id.recycler_company);
        ContactsJobsTest.rowWith(companies, "Example Makers Association").performClick();
        shadowOf(create).receiveResult(started, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        assertEquals("Example Makers Association", ((TextView) create.findViewById(R.id.edit_company)).getText().toString());
        tap(create, R.id.titleRight);
        waitFor(create::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        String cards = BackendTest.answer(cb -> ApiManager.getInstance().getUsers(null, cb)).data.toString();
        assertTrue(cards, cards.contains("\"organizationId\":\"o2\"") && cards.contains("Bob Example"));
    }
}
