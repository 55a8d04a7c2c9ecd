/*
 * Drives the "Mine" screens under Robolectric against the backend replacement set up by
 * OnBackendServer: each test opens an activity with open(), taps its views and uses next() to
 * catch the launch intent that the screen fires. It then passes that intent to open() for the next
 * screen, because the target is never started on its own. Server answers arrive asynchronously, so
 * every check that depends on them polls through waitFor or toastIs. Some checks bypass the UI and
 * call ApiManager directly, or use markPaid's raw HTTP post, to read or change stored state. Every
 * test starts signed in as "demo", and tests that call signIn again switch accounts before opening
 * any screen.
 */
package com.lorbeno.uluc.enterprise;

import static com.lorbeno.uluc.enterprise.BackendTest.answer;
import static com.lorbeno.uluc.enterprise.BackendTest.shown;
import static com.lorbeno.uluc.enterprise.BackendTest.signIn;
import static com.lorbeno.uluc.enterprise.BackendTest.texts;
import static com.lorbeno.uluc.enterprise.BackendTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import co.lujun.androidtagview.TagContainerLayout;

import com.lorbeno.uluc.enterprise.baseui.widget.EditViewPlus;
import com.lorbeno.uluc.enterprise.http.ApiManager;
import com.lorbeno.uluc.enterprise.moments.activity.MomentsShareActivity;
import com.lorbeno.uluc.enterprise.more.AddEduExpActivity;
import com.lorbeno.uluc.enterprise.more.AddWorkActivity;
import com.lorbeno.uluc.enterprise.more.FragmentMore;
import com.lorbeno.uluc.enterprise.more.ModifyInfoActivity;
import com.lorbeno.uluc.enterprise.more.MomentCountActivity;
import com.lorbeno.uluc.enterprise.more.MyFollowsActivity;
import com.lorbeno.uluc.enterprise.more.MyOrderActivity;
import com.lorbeno.uluc.enterprise.more.MyOrderItem;
import com.lorbeno.uluc.enterprise.more.OrderFragment;
import com.lorbeno.uluc.enterprise.more.PrivacyMomentActivity;
import com.lorbeno.uluc.enterprise.more.RecoverySettingActivity;
import com.lorbeno.uluc.enterprise.more.ResetPsdActivity;
import com.lorbeno.uluc.enterprise.more.ResetSecurityPsdActivity;
import com.lorbeno.uluc.enterprise.more.SettingPersonalActivity;
import com.lorbeno.uluc.enterprise.more.SettingTagActivity;
import com.lorbeno.uluc.enterprise.more.rewardpoint.PointCenterActivity;
import com.lorbeno.uluc.enterprise.more.rewardpoint.PointRecordActivity;
import com.lorbeno.uluc.enterprise.more.rewardpoint.pointmarket.GiftDetailActivity;
import com.lorbeno.uluc.enterprise.more.rewardpoint.pointmarket.MarketListActivity;
import com.lorbeno.uluc.enterprise.more.vip.VipCenterActivity;
import com.lorbeno.uluc.enterprise.more.vipcenter.NewPayActivity;
import com.lorbeno.uluc.enterprise.utils.SPUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

/**
 * The jobs of "Mine": VIP orders and payment, points centre, profile experiences, tags, followed
 * organisations, moment visibility and passwords, through their screens against the backend
 * replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class MineJobsTest extends OnBackendServer {

    @Before
    public void signInAsDemo() {
        // Runs before every test, so screens that skip signIn act as "demo"; tests that call
        // signIn themselves replace this account for the rest of the test.
        signIn("demo");
    }

    /**
     * setup() takes the activity through create, start, resume and first layout. A null intent
     * makes Robolectric supply its default launch intent for the class.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return (intent == null ? Robolectric.buildActivity(type) : Robolectric.buildActivity(type, intent)).setup().get();
    }

    /**
     * Polls the shadow's queue of started intents until one appears. getNextStartedActivity
     * removes the intent it returns, so a second call waits for a later launch. The one-element
     * array exists because the lambda cannot assign a local variable. A launch of the wrong class
     * fails the test; a matching intent is returned so the caller can open the real target with
     * its extras.
     */
    private static Intent next(Activity from, Class<?> expected) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /**
     * Only the most recent toast is compared, and it must match the text exactly. The expected
     * toast must therefore be the last one shown before polling gives up.
     */
    private static void toastIs(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Sets the text straight on the view with that id, bypassing keyboard input and pickers. The
     * cast fails if the id belongs to a view that is not a TextView.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * Blocks on the call's first emission, reads the whole body as a string and returns its
     * data.list array. A missing "data" or "list" key throws JSONException and fails the test.
     */
    private static JSONArray list(io.reactivex.Observable<okhttp3.ResponseBody> call) throws Exception {
        return new JSONObject(call.blockingFirst().string()).getJSONObject("data").getJSONArray("list");
    }

    /** Buys the first VIP option up to the payment page; answers the page's intent. */
    private static Intent buyVip() {
        // The "1 month" label appearing means the VIP options have loaded; tapping pay before that
        // would act on an empty screen.
        VipCenterActivity vip = open(VipCenterActivity.class, null);
        waitFor(() -> shown(vip).contains("1 month"));
        vip.findViewById(R.id.text_pay).performClick();
        return next(vip, NewPayActivity.class);
    }

    /** What a payment provider would report; the app itself has no call that marks an order paid. */
    private static void markPaid(String orderId) throws Exception {
        // Posts to a test-only endpoint of the backend replacement, authorised with the current
        // sign-in's token, so the order is marked paid as the account now signed in.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url + "app/testMarkOrderPaid").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Authorization", SPUtil.getToken());
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            // orderId is spliced in unquoted, so it must be numeric text: "42" gives
            // {"orderId":42}, while a non-numeric id would produce invalid JSON.
            out.write(("{\"orderId\":" + orderId + "}").getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode is what actually sends the request, and any status other than 200 fails
        // the test.
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }

    /**
     * Searches only the fragments the manager currently holds. The tests use status -1 for all
     * orders, 0 for unpaid and 1 for paid, which matches what the assertions below expect in each
     * tab. Throws AssertionError when no attached OrderFragment reports that position.
     */
    private static OrderFragment tab(MyOrderActivity orders, int status) {
        for (Fragment fragment : orders.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof OrderFragment && ((OrderFragment) fragment).getPos() == status) {
                return (OrderFragment) fragment;
            }
        }
        throw new AssertionError("no tab " + status);
    }

    private static boolean lists(MyOrderActivity orders, int status, String orderId) {
        for (MyOrderItem item : tab(orders, status).getData()) {
            // String.valueOf turns the item's id into text so it can be compared with the id
            // carried in the pay intent's extra.
            if (String.valueOf(item.orderId).equals(orderId)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void payingThroughTheAppLeavesTheOrderUnpaid() {
        // Each buyVip call creates a fresh order, and its id travels to the payment page as the
        // "orderId" extra.
        Intent payIntent = buyVip();
        String orderId = payIntent.getStringExtra("orderId");

        // the pay page's WeChat button: pay parameters, then the hand-over to WeChat, absent here
        NewPayActivity pay = open(NewPayActivity.class, payIntent);
        // Calls the WeChat path directly with an empty argument. The pay parameters are fetched,
        // then the hand-over fails because WeChat is absent, which shows the no-WeChat prompt.
        pay.wechatPay("");
        toastIs(pay.getString(R.string.no_wx_prompt));

        JSONObject order = (JSONObject) answer(callback ->
                ApiManager.getInstance().checkOrderStatus(orderId, pay, callback)).data;
        // optInt falls back to -1, so a missing status field fails the test instead of passing as
        // 0, the unpaid status.
        assertEquals(0, order.optInt("status", -1));
        MyOrderActivity orders = open(MyOrderActivity.class, null);
        // Waits on the unpaid tab first because the lists load asynchronously. Only after that is
        // the order checked as absent from the paid tab.
        waitFor(() -> lists(orders, 0, orderId));
        assertFalse(lists(orders, 1, orderId));
    }

    @Test
    public void ordersAreFilteredByStatusPaidAndDeleted() throws Exception {
        signIn("alice");
        // Two separate purchases give two distinct order ids, and only the second one is marked
        // paid.
        String unpaid = buyVip().getStringExtra("orderId");
        String paid = buyVip().getStringExtra("orderId");
        markPaid(paid);

        MyOrderActivity orders = open(MyOrderActivity.class, null);
        // The all-orders tab (-1) must list both orders before each status tab is checked for the
        // right one.
        waitFor(() -> lists(orders, -1, paid) && lists(orders, -1, unpaid));
        waitFor(() -> lists(orders, 0, unpaid));
        assertFalse(lists(orders, 0, paid));
        waitFor(() -> lists(orders, 1, paid));
        assertFalse(lists(orders, 1, unpaid));

        // in 待支付 a tap on the order opens its payment page; its status text deletes it
        View row = ((RecyclerView) tab(orders, 0).getView().findViewById(R.id.list_order)).getChildAt(0);
        row.performClick();
        assertEquals(unpaid, next(orders, NewPayActivity.class).getStringExtra("orderId"));
        row.findViewById(R.id.text_order_status).performClick();
        toastIs("删除成功");
        // The order list is re-read from the server for page 1 with status "-1", meaning all
        // orders. Its text also serves as the assertion message, so a failure shows what was left.
        String left = answer(callback -> ApiManager.getInstance().getVipOrderListByUserId(1, "-1", orders, callback))
                .data.toString();
        assertFalse(left, left.contains(unpaid));
        assertTrue(left, left.contains(paid));
    }

    @Test
    public void pointsCentreShowsLevelsAndTheDailyReward() {
        signIn("carol"); // a new user, not signed in today
        PointCenterActivity points = open(PointCenterActivity.class, null);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The dialog message must match exactly, with the 5-point reward for a first visit on the
        // day.
        assertEquals("恭喜获得5积分", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The adapter must hold exactly four entries before the total and the level name are
        // checked on screen.
        waitFor(() -> points.getMAdapter().getData().size() == 4);
        assertTrue(shown(points).contains("积分 5"));
        assertTrue(shown(points).contains("Bronze"));
    }

    @Test
    public void finishedTaskIsClaimedOnceAndRecordedAsIncome() {
        signIn("bob");
        // Publishing a moment completes the first daily task, which is what makes a claim button
        // appear in the points centre.
        MomentsShareActivity share = open(MomentsShareActivity.class, null);
        type(share, R.id.edit_content, "Morning delivery done");
        share.findViewById(R.id.titleRight).performClick();
        waitFor(share::isFinishing);

        PointCenterActivity points = open(PointCenterActivity.class, null);
        RecyclerView daily = points.findViewById(R.id.recycler_daily_task);
        waitFor(() -> texts(daily).contains("领取"));
        // The first daily-task row is the one expected to be claimable. After a successful claim
        // its label changes to the finished text, so a second claim is not offered.
        daily.getChildAt(0).findViewById(R.id.text_action_btn).performClick();
        toastIs("领取成功");
        waitFor(() -> texts(daily).contains("已完成"));

        // a task not done yet leads to where it is done
        RecyclerView newTasks = points.findViewById(R.id.recycler_new_task);
        newTasks.getChildAt(0).findViewById(R.id.text_action_btn).performClick();
        next(points, SettingPersonalActivity.class);

        // The record list must show the claim as +5 income and no matching -5 entry.
        PointRecordActivity records = open(PointRecordActivity.class, null);
        waitFor(() -> shown(records).contains("Publish a moment"));
        assertTrue(shown(records).contains("+5"));
        assertFalse(shown(records).contains("-5"));
    }

    @Test
    public void profileExperiencesAreAddedListedEditedAndDeleted() throws Exception {
        // The controller is kept so the personal page can be cycled through pause, stop, restart,
        // start and resume. That replays a return from the child screens and makes the experience
        // lists reload.
        ActivityController<SettingPersonalActivity> controller =
                Robolectric.buildActivity(SettingPersonalActivity.class).setup();
        SettingPersonalActivity personal = controller.get();
        personal.findViewById(R.id.setting_personal_work).performClick();
        AddWorkActivity add = open(AddWorkActivity.class, next(personal, AddWorkActivity.class));
        add.findViewById(R.id.titleRight).performClick();
        // Saving with every field empty is refused with the missing-company prompt, and the screen
        // stays open.
        toastIs("请输入单位名称");
        type(add, R.id.edit_company_name, "Sample Trading Co.");
        type(add, R.id.edit_company_type, "Private");
        type(add, R.id.edit_strt_time, "2019-3"); // as the month picker writes it
        type(add, R.id.edit_jobPos, "Buyer");
        type(add, R.id.edit_content, "Purchasing");
        add.findViewById(R.id.titleRight).performClick();
        waitFor(add::isFinishing);

        controller.pause().stop().restart().start().resume();
        RecyclerView work = personal.findViewById(R.id.setting_personal_work_list);
        // The row appears only after the lifecycle cycle above has reloaded the list from the
        // server.
        waitFor(() -> texts(work).contains("Sample Trading Co."));
        work.getChildAt(0).performClick();
        AddWorkActivity edit = open(AddWorkActivity.class, next(personal, AddWorkActivity.class));
        // The edit screen must show the start month in the same "year-month" form it was typed in.
        assertEquals("2019-3", ((TextView) edit.findViewById(R.id.edit_strt_time)).getText().toString());
        type(edit, R.id.edit_jobPos, "Head buyer");
        edit.findViewById(R.id.titleRight).performClick();
        waitFor(edit::isFinishing);
        JSONObject stored = list(ApiManager.getInstance().getJobExps(SPUtil.getUserID())).getJSONObject(0);
        assertEquals("Head buyer", stored.getString("jobPosition"));
        // The month is stored as a timestamp of its first day at local midnight. "2019-3" must
        // equal what "yyyy-M-d" parses from "2019-3-1", which is 1 March 2019 00:00 in the default
        // time zone.
        assertEquals(new java.text.SimpleDateFormat("yyyy-M-d").parse("2019-3-1").getTime(), stored.getLong("startTime"));

        controller.pause().stop().restart().start().resume();
        // The row texts are joined with toString, so "Head buyer" also matches when it sits inside
        // a longer text instead of being an exact list element.
        waitFor(() -> texts(work).toString().contains("Head buyer"));
        work.getChildAt(0).performClick();
        AddWorkActivity delete = open(AddWorkActivity.class, next(personal, AddWorkActivity.class));
        // Opening an existing row offers a delete button, and afterwards the server's list of job
        // experiences for the user must be empty.
        delete.findViewById(R.id.btn_delete).performClick();
        waitFor(delete::isFinishing);
        assertEquals(0, list(ApiManager.getInstance().getJobExps(SPUtil.getUserID())).length());

        personal.findViewById(R.id.setting_personal_edu).performClick();
        // Education entries use the same field ids as work entries, but they land in the separate
        // education list of the personal page.
        AddEduExpActivity school = open(AddEduExpActivity.class, next(personal, AddEduExpActivity.class));
        type(school, R.id.edit_company_name, "Sample University");
        type(school, R.id.edit_company_type, "Economics");
        type(school, R.id.edit_strt_time, "2010-9");
        type(school, R.id.edit_jobPos, "Bachelor");
        type(school, R.id.edit_content, "Student council");
        school.findViewById(R.id.titleRight).performClick();
        waitFor(school::isFinishing);
        controller.pause().stop().restart().start().resume();
        waitFor(() -> texts(personal.findViewById(R.id.setting_personal_edu_list)).contains("Sample University"));
    }

    @Test
    public void nameIsEditedAsOneText() {
        SettingPersonalActivity personal = open(SettingPersonalActivity.class, null);
        personal.findViewById(R.id.setting_personal_name_row).performClick();
        Intent intent = next(personal, ModifyInfoActivity.class);
        ModifyInfoActivity modify = open(ModifyInfoActivity.class, intent);
        assertEquals("demo", ((TextView) modify.findViewById(R.id.text_content)).getText().toString());
        // An empty name is refused with a prompt, and the screen stays open.
        type(modify, R.id.text_content, "");
        modify.findViewById(R.id.titleRight).performClick();
        toastIs("请先输入内容");
        type(modify, R.id.text_content, "Demo Renamed");
        modify.findViewById(R.id.titleRight).performClick();
        // A valid name finishes the screen at once, without waiting for the server.
        assertTrue(modify.isFinishing());
        // Robolectric does not pass results back on its own, so the modify screen's result code
        // and intent are handed to the personal page by hand.
        shadowOf(personal).receiveResult(intent, shadowOf(modify).getResultCode(), shadowOf(modify).getResultIntent());
        assertTrue(shown(personal).contains("Demo Renamed"));
        // a second edit starts from the name as it now stands
        personal.findViewById(R.id.setting_personal_name_row).performClick();
        ModifyInfoActivity again = open(ModifyInfoActivity.class, next(personal, ModifyInfoActivity.class));
        assertEquals("Demo Renamed", ((TextView) again.findViewById(R.id.text_content)).getText().toString());
    }

    @Test
    public void chosenSkillTagsAreSaved() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingTagActivity.class);
        // The "skill" extra set to true opens the tag screen in its skill-tag mode.
        intent.putExtra("skill", true);
        SettingTagActivity tags = open(SettingTagActivity.class, intent);
        waitFor(() -> shown(tags).contains("Food import"));
        // nothing chosen yet: nothing is saved
        tags.findViewById(R.id.btCommit).performClick();
        // Running the main looper's queued work first makes sure any posted finish would already
        // have happened before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(tags.isFinishing());
        ViewGroup firstRow = (ViewGroup) ((ViewGroup) tags.findViewById(R.id.gird)).getChildAt(0);
        ((TagContainerLayout) firstRow.findViewById(R.id.tags)).getTagView(0).performClick();
        assertEquals(Collections.singletonList("Food import"),
                texts(tags.findViewById(R.id.selected_tags)));
        tags.findViewById(R.id.btCommit).performClick();
        toastIs("保存成功");
        assertTrue(tags.isFinishing());
    }

    @Test
    public void savedSkillTagsAreShownWhenTheMorePageReopensThem() {
        // The tag id is saved straight through ApiManager with null in place of a context. The
        // more page must then show it as the readable tag name.
        answer(callback -> ApiManager.getInstance().commitSkillTags(
                Collections.singletonMap("industryIdList", Collections.singletonList("i1-1-1")), null, callback));
        // FragmentMore is hosted inside the test activity borrowed from MomentsJobsTest, so its
        // rows are laid out without the app's main screen.
        MomentsJobsTest.Host more = open(MomentsJobsTest.Host.class, null);
        more.setFragment(FragmentMore.class, null);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = more.findViewById(R.id.more_list);
        // Clicks every row whose text includes the skill-tags label; next() then checks that
        // exactly the tag screen was launched.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains(more.getString(R.string.more_skill_tags))) {
                rows.getChildAt(i).performClick();
            }
        }
        SettingTagActivity tags = open(SettingTagActivity.class, next(more, SettingTagActivity.class));
        assertEquals(Collections.singletonList("Food import"), texts(tags.findViewById(R.id.selected_tags)));
    }

    @Test
    public void giftWithoutPicturesShowsItsDetails() {
        MarketListActivity market = open(MarketListActivity.class, null);
        // The row helper returns null until the gift list has loaded, so the lookup is polled
        // before the click.
        waitFor(() -> MomentsJobsTest.row(market, "Example notebook") != null);
        MomentsJobsTest.row(market, "Example notebook").performClick();
        GiftDetailActivity gift = open(GiftDetailActivity.class, next(market, GiftDetailActivity.class));
        waitFor(() -> shown(gift).contains("Example notebook"));
    }

    @Test
    public void followedOrganisationsAreListed() throws Exception {
        // Follows the organisation directly through the API and closes the response body. The list
        // screen must then include it among the followed organisations.
        ApiManager.getInstance().followOrg("o2", "").blockingFirst().close();
        MomentCountActivity mine = open(MomentCountActivity.class, null);
        mine.findViewById(R.id.tv_my_org).performClick();
        MyFollowsActivity follows = open(MyFollowsActivity.class, next(mine, MyFollowsActivity.class));
        waitFor(() -> shown(follows).contains("Example Makers Association"));
    }

    @Test
    public void momentVisibilityOffersMyOrganisations() {
        PrivacyMomentActivity privacy = open(PrivacyMomentActivity.class, null);
        waitFor(() -> shown(privacy).contains("Sample Trading Co."));
        privacy.findViewById(R.id.btVerify).performClick();
        assertTrue(privacy.isFinishing());
        // The chosen groups and values are read from static fields of the activity after the
        // confirm tap has finished it.
        assertTrue(PrivacyMomentActivity.groupIds.contains("g-o1"));
        assertTrue(PrivacyMomentActivity.values.toString().contains("ORG_INFO"));
    }

    @Test
    public void passwordIsResetByCodeThenConfirmsTheSecurityPassword() throws Exception {
        signIn("bob");
        RecoverySettingActivity recovery = open(RecoverySettingActivity.class, null);
        recovery.findViewById(R.id.btRecovery).performClick();
        ResetPsdActivity reset = open(ResetPsdActivity.class, next(recovery, ResetPsdActivity.class));
        reset.findViewById(R.id.btRequest).performClick();
        // Requesting a code with no phone number is refused before anything is sent.
        toastIs("请先输入手机号");
        ((EditViewPlus) reset.findViewById(R.id.customEt)).getText().append("10000000003");
        reset.findViewById(R.id.btRequest).performClick();
        toastIs("发送成功");
        // the code the SMS would bring (the backend replacement hands it back to whoever asks)
        String otp = new JSONObject(ApiManager.getInstance().request_otp("10000000003", "RESET_PWD", "86")
                .blockingFirst().string()).getJSONObject("data").getString("otp");
        type(reset, R.id.etOTP, otp);
        type(reset, R.id.etPassword, "bob-new");
        reset.findViewById(R.id.btVerify).performClick();
        waitFor(reset::isFinishing);

        ResetSecurityPsdActivity security = open(ResetSecurityPsdActivity.class, null);
        type(security, R.id.edit_login_psd, "bob");
        type(security, R.id.edit_security_psd, "2468");
        security.findViewById(R.id.titleRight).performClick();
        // The old login password is now rejected, which shows that the reset above took effect on
        // the server.
        toastIs("您输入的登录密码不正确");
        type(security, R.id.edit_login_psd, "bob-new");
        security.findViewById(R.id.titleRight).performClick();
        toastIs("修改成功");
        assertTrue(security.isFinishing());
    }
}
