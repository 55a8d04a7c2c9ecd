/*
 * Drives the app's moment screens under Robolectric against the backend server that the base class
 * starts, and signs in as demo before each test. Each test builds a screen: either a real
 * activity, or a fragment placed in the bare Host activity. It waits with waitFor until list rows
 * are bound, taps views found by their text, and checks the outcome both on screen and by asking
 * the server directly through ApiManager. Activities started along the way are taken from the
 * application shadow with next() and built by hand from their intents, one call per expected
 * launch.
 */
package com.lorbeno.uluc.enterprise;

import static com.lorbeno.uluc.enterprise.BackendTest.shown;
import static com.lorbeno.uluc.enterprise.BackendTest.signIn;
import static com.lorbeno.uluc.enterprise.BackendTest.texts;
import static com.lorbeno.uluc.enterprise.BackendTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.finalteam.galleryfinal.GalleryRequestActivity;

import com.lorbeno.uluc.enterprise.baseui.BaseFragmentActivity;
import com.lorbeno.uluc.enterprise.contacts.ui.detail.FriendMomentActivity;
import com.lorbeno.uluc.enterprise.home.FragmentMoment;
import com.lorbeno.uluc.enterprise.home.HomeFragment;
import com.lorbeno.uluc.enterprise.home.IndexFragment;
import com.lorbeno.uluc.enterprise.home.IndexFragment2;
import com.lorbeno.uluc.enterprise.home.MomentIndexFragment;
import com.lorbeno.uluc.enterprise.home.OrgIndexActivity;
import com.lorbeno.uluc.enterprise.home.search.AllSearchDataActivity;
import com.lorbeno.uluc.enterprise.home.search.SearchAllActivity;
import com.lorbeno.uluc.enterprise.http.ApiManager;
import com.lorbeno.uluc.enterprise.mine.MyCollectActivity;
import com.lorbeno.uluc.enterprise.moments.activity.MomentsShareActivity;
import com.lorbeno.uluc.enterprise.more.PrivacyMomentActivity;
import com.lorbeno.uluc.enterprise.utils.SPUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.function.Supplier;

import io.reactivex.Observable;
import okhttp3.ResponseBody;

/**
 * The circle and channel timelines, sharing, search, the organisation page and 我的收藏, through
 * their screens against the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class MomentsJobsTest extends OnBackendServer {

    /** Shows one fragment, as the More page's rows do. */
    public static class Host extends BaseFragmentActivity {
        /**
         * Empty: the host has no views of its own, and page() supplies its content through
         * setFragment.
         */
        @Override
        public void initView(Bundle savedInstanceState) {
        }
    }

    @Before
    public void signInAsDemo() {
        signIn("demo");
    }

    /**
     * The host goes through its full lifecycle before the fragment class is set, with null
     * arguments, so every screen tested this way must work without extras.
     */
    private static Activity page(Class<?> fragment) {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.setFragment(fragment, null);
        return host;
    }

    /**
     * Depth-first, children in index order, including hidden views: returns the first TextView
     * whose text equals text exactly, or null when none does.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list row (a direct child of a list) that holds text. */
    static View row(Activity activity, String text) {
        // Climbs from the first matching TextView up to the item that sits directly in a
        // RecyclerView; null when the text is not found yet, which the waitFor loops poll on.
        View view = withText(activity.getWindow().getDecorView(), text);
        while (view != null && !(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /**
     * Blocks on the first emission and reads the whole body as a string; an IOException becomes an
     * AssertionError so callers, including Supplier lambdas in waitFor, need no throws clause.
     */
    private static String server(Supplier<Observable<ResponseBody>> call) {
        try {
            return call.get().blockingFirst().string();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The signed-in user's timeline as raw JSON, with the arguments passed as they stand; tests
     * search it as text or parse it in post().
     */
    private static String timeline() {
        return server(() -> ApiManager.getInstance().queryMoments("50", "-1"));
    }

    /**
     * Robolectric removes the intent it returns from its queue, so each call consumes one launch;
     * null when nothing was started.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The post as the server now answers it to the signed-in user, or null. */
    private static JSONObject post(String content) {
        try {
            // Parsed afresh on every call, so polling post() sees the server's current state; the
            // first post whose content equals the text exactly wins.
            JSONArray list = new JSONObject(timeline()).getJSONObject("data").getJSONArray("list");
            for (int i = 0; i < list.length(); i++) {
                if (content.equals(list.getJSONObject(i).optString("content"))) {
                    return list.getJSONObject(i);
                }
            }
            return null;
        } catch (JSONException e) {
            // A timeline without data.list fails the test here instead of looking like a missing
            // post.
            throw new AssertionError(e);
        }
    }

    private static void publish(String text) {
        // A new moment through the real share screen: the activity finishing after the title-bar
        // button is taken as the sign the post was sent.
        Activity share = Robolectric.buildActivity(MomentsShareActivity.class).setup().get();
        ((TextView) share.findViewById(R.id.edit_content)).setText(text);
        share.findViewById(R.id.titleRight).performClick();
        waitFor(share::isFinishing);
    }

    /**
     * Depth-first, the view itself first; the unchecked cast is guarded by isInstance.
     */
    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void circleTimelineCommentsAndReplies() {
        Activity activity = page(FragmentMoment.class);
        // The row is looked up again after the wait, since the list may bind new views while
        // loading.
        waitFor(() -> row(activity, "bob: Looks good!") != null);
        View row = row(activity, "bob: Looks good!");
        // an empty comment sends nothing and the box stays open
        row.findViewById(R.id.snsBtn).performClick();
        // The latest popup from the application shadow is the menu snsBtn opened; its comment
        // entry is found by the app's own string resource.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        withText(popup.getContentView(), activity.getString(R.string.moments_comment)).performClick();
        activity.findViewById(R.id.sendIv).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.editTextBodyLl).getVisibility());

        ((TextView) activity.findViewById(R.id.circleEt)).setText("Count me in");
        activity.findViewById(R.id.sendIv).performClick();
        // Server first, then screen; the commenter's shown name is not fixed here, so only the ":
        // Count me in" suffix is matched.
        waitFor(() -> timeline().contains("Count me in"));
        waitFor(() -> shown(activity).stream().anyMatch(text -> text.endsWith(": Count me in")));

        // a tap on bob's comment answers bob
        withText(activity.getWindow().getDecorView(), "bob: Looks good!").performClick();
        ((TextView) activity.findViewById(R.id.circleEt)).setText("Thanks bob");
        activity.findViewById(R.id.sendIv).performClick();
        waitFor(() -> timeline().contains("Thanks bob"));
        // (?s) lets .* cross line breaks, and [^}]* keeps the match inside one JSON object, so
        // replyId must belong to the same comment as the content; the pattern relies on the server
        // writing ": " after each key.
        assertTrue(timeline().matches("(?s).*\"content\": \"Thanks bob\"[^}]*\"replyId\": \"u3\".*"));
    }

    @Test
    public void circleTimelineLikes() {
        Activity activity = page(FragmentMoment.class);
        String content = "Our spring batch of sample widgets has arrived.";
        waitFor(() -> row(activity, content) != null);
        row(activity, content).findViewById(R.id.likeTv).performClick();
        // The server must report the post liked before the row's count is checked.
        waitFor(() -> post(content).optBoolean("liked"));
        // row() is found again on every poll because the list may rebind the row after the like;
        // the count text must become exactly "1".
        waitFor(() -> "1".equals(String.valueOf(((TextView) row(activity, content).findViewById(R.id.likeTv)).getText())));
    }

    @Test
    public void circleTimelineShowsMyCardsAndSetsTheCover() throws Exception {
        // Storage permissions are granted in advance, so picking a picture is not held up by a
        // runtime permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity activity = page(FragmentMoment.class);
        waitFor(() -> shown(activity).contains("Demo User"));
        // Tapping the cover background opens a dialog listing picture sources.
        activity.findViewById(R.id.comment_large_bg).performClick();
        // 相册 in the choice of source, then a picture from the gallery
        ListView sources = find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(),
                ListView.class);
        // Position 1 and id 1, the second entry.
        sources.performItemClick(null, 1, 1);
        // The gallery activity is built from the intent the source choice started; it then starts
        // its own activity for a result.
        Activity gallery = Robolectric.buildActivity(GalleryRequestActivity.class, next())
                .setup().get();
        // A 4 by 4 ARGB bitmap written as PNG to the cache directory is the picture handed back to
        // the gallery.
        File picture = new File(activity.getCacheDir(), "cover.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answers the gallery's own pending request with RESULT_OK and the file's Uri, since
        // Robolectric returns no result by itself.
        shadowOf(gallery).receiveResult(shadowOf(gallery).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The cover counts as set once the stored moment info's cover URL lies under the backend's
        // files/ path; String.valueOf keeps a null cover from throwing while it is unset.
        waitFor(() -> String.valueOf(SPUtil.getMomentInfo(SPUtil.getUserID()).cover).startsWith(server.url + "files/"));
    }

    @Test
    public void homeTimelineDeletesMyPost() {
        // Published first, so the demo user owns a post that offers a delete button.
        publish("Please delete me");
        Activity activity = page(HomeFragment.class);
        waitFor(() -> row(activity, "Please delete me") != null);
        row(activity, "Please delete me").findViewById(R.id.deleteBtn).performClick();
        // Confirms the deletion through the dialog's positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Gone from the server first, then from the list.
        waitFor(() -> post("Please delete me") == null);
        waitFor(() -> !shown(activity).contains("Please delete me"));
    }

    @Test
    public void channelStripOpensTheChannelsPosts() {
        Activity activity = page(IndexFragment.class);
        waitFor(() -> withText(activity.getWindow().getDecorView(), "Trade") != null);
        View strip = withText(activity.getWindow().getDecorView(), "Trade");
        // Same climb as row(): the click must reach the strip item, not its label.
        while (!(strip.getParent() instanceof RecyclerView)) {
            strip = (View) strip.getParent();
        }
        strip.performClick();
        Intent intent = next();
        assertEquals(FriendMomentActivity.class.getName(), intent.getComponent().getClassName());
        Activity channel = Robolectric.buildActivity(FriendMomentActivity.class, intent).setup().get();
        waitFor(() -> shown(channel).contains("Our spring batch of sample widgets has arrived."));
        // The channel page shows the channel's name along with its post.
        assertTrue(shown(channel).contains("Trade"));
    }

    @Test
    public void channelTabsListEveryPostInItsOwnRow() {
        Activity activity = page(MomentIndexFragment.class);
        // The tabs are loaded once Makers is shown; then both posts must be found inside list
        // rows.
        waitFor(() -> shown(activity).contains("Makers"));
        waitFor(() -> row(activity, "Hello from the demo account.") != null
                && row(activity, "Notes from the monthly makers meetup.") != null);
    }

    /** Taps a post's share entry in the feed: the share sheet that opens. */
    private static View shareSheet(Activity feed, String post) {
        // The popup before the tap is kept, so the wait below ends only when a new popup opens,
        // not on one left by an earlier call.
        PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        waitFor(() -> row(feed, post) != null);
        row(feed, post).findViewById(R.id.text_send).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != before);
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** The sheet's 发布为动态, published with text. */
    private static void forward(View sheet, String text) {
        // The share screen is built from the intent the sheet started, and that intent is what
        // ties the new moment to the post being forwarded.
        withText(sheet, "发布为动态").performClick();
        Intent intent = next();
        assertEquals(MomentsShareActivity.class.getName(), intent.getComponent().getClassName());
        Activity share = Robolectric.buildActivity(MomentsShareActivity.class, intent).setup().get();
        ((TextView) share.findViewById(R.id.edit_content)).setText(text);
        share.findViewById(R.id.titleRight).performClick();
        waitFor(share::isFinishing);
    }

    @Test
    public void shareSheetPublishesThePostAsMyMoment() {
        View sheet = shareSheet(page(IndexFragment.class), "Notes from the monthly makers meetup.");
        assertTrue(texts(sheet).containsAll(Arrays.asList("微信好友", "朋友圈", "发给聊天好友", "发布为动态")));
        forward(sheet, "Worth reading");
        // The forward records the forwarded post's id as parentId.
        assertEquals("w2", post("Worth reading").optString("parentId"));
    }

    @Test
    public void forwardShowsItsOriginalAndSharesTheOriginal() {
        forward(shareSheet(page(IndexFragment.class), "Notes from the monthly makers meetup."), "Worth reading");
        Activity feed = page(IndexFragment.class);
        waitFor(() -> row(feed, "Worth reading") != null);
        // The forward's parent box shows exactly one text: the original's author and content.
        assertEquals(Arrays.asList("@bob: Notes from the monthly makers meetup."),
                texts(row(feed, "Worth reading").findViewById(R.id.layout_parent)));
        // Sharing the forward to a chat must pass the original post's id, not the forward's.
        withText(shareSheet(feed, "Worth reading"), "发给聊天好友").performClick();
        assertTrue(next().getStringArrayListExtra("shareInfos").get(0).contains("id=w2"));
    }

    @Test
    public void momentForOneOrganisationReachesItsMembersOnly() {
        Activity share = Robolectric.buildActivity(MomentsShareActivity.class).setup().get();
        // Opens the audience picker for a result; the same intent is used below to deliver its
        // answer.
        share.findViewById(R.id.text_who_can_see).performClick();
        Intent picker = shadowOf(share).getNextStartedActivityForResult().intent;
        Activity privacy = Robolectric.buildActivity(PrivacyMomentActivity.class, picker).setup().get();
        waitFor(() -> shown(privacy).contains("Sample Trading Co."));
        ViewGroup rows = privacy.findViewById(R.id.item_info_layout);
        // Checks the row naming Sample Trading Co. and unchecks every other row, so the audience
        // is that one organisation.
        for (int i = 0; i < rows.getChildCount(); i++) {
            ((CheckBox) rows.getChildAt(i).findViewById(R.id.check_item))
                    .setChecked(texts(rows.getChildAt(i)).contains("Sample Trading Co."));
        }
        privacy.findViewById(R.id.btVerify).performClick();
        // The picker's result code and intent are handed to the share screen by hand, since
        // Robolectric does not route them.
        shadowOf(share).receiveResult(picker, shadowOf(privacy).getResultCode(), shadowOf(privacy).getResultIntent());
        ((TextView) share.findViewById(R.id.edit_content)).setText("For the trading company");
        share.findViewById(R.id.titleRight).performClick();
        waitFor(share::isFinishing);

        signIn("alice"); // a member
        // post() asks the server as the user just signed in, so the server alone decides who sees
        // the moment.
        assertTrue(post("For the trading company") != null);
        signIn("carol"); // in no organisation
        assertTrue(post("For the trading company") == null);
    }

    @Test
    public void searchFindsMomentsOrganisationsAndGoods() {
        Activity search = Robolectric.buildActivity(SearchAllActivity.class).setup().get();
        // An empty query starts nothing and only shows a toast.
        search.findViewById(R.id.text_ensure).performClick();
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        ((TextView) search.findViewById(R.id.edit_search)).setText("sample");
        search.findViewById(R.id.text_ensure).performClick();
        Intent intent = next();
        assertEquals(AllSearchDataActivity.class.getName(), intent.getComponent().getClassName());
        Activity results = Robolectric.buildActivity(AllSearchDataActivity.class, intent).setup().get();
        waitFor(() -> shown(results).contains("Our spring batch of sample widgets has arrived."));
        // Posts, organisations and goods each have to appear among the results.
        waitFor(() -> shown(results).contains("Sample Trading Co.") && shown(results).contains("Sample widget"));
    }

    @Test
    public void organisationPostOpensItsPageWhichFollows() {
        Activity activity = page(IndexFragment2.class);
        waitFor(() -> row(activity, "Notes from the monthly makers meetup.") != null);
        // Tapping the poster's name opens the organisation page, with the post's organisation id
        // in the extras.
        row(activity, "Notes from the monthly makers meetup.").findViewById(R.id.nameTv).performClick();
        Intent intent = next();
        assertEquals("o2", intent.getStringExtra("orgId"));
        Activity org = Robolectric.buildActivity(OrgIndexActivity.class, intent).setup().get();
        waitFor(() -> shown(org).contains("Example Makers Association"));
        TextView follow = org.findViewById(R.id.btn_focus);
        // Not followed at first; after the tap the label must turn to 取消关注 and the server must
        // report o2 followed.
        assertEquals("关注", String.valueOf(follow.getText()));
        follow.performClick();
        waitFor(() -> "取消关注".equals(String.valueOf(follow.getText())));
        assertTrue(server(() -> ApiManager.getInstance().getOrgInfo("o2")).contains("\"followed\": true"));
    }

    @Test
    public void organisationInfoTabLoadsThePageOfItsDescription() throws IOException {
        Activity feed = page(IndexFragment2.class);
        // Each pair is a post and a phrase from its organisation's description.
        for (String[] post : new String[][]{{"Our spring batch of sample widgets has arrived.", "A sample trading company."},
                {"Notes from the monthly makers meetup.", "Makers of examples."}}) {
            waitFor(() -> row(feed, post[0]) != null);
            row(feed, post[0]).findViewById(R.id.nameTv).performClick();
            Activity org = Robolectric.buildActivity(OrgIndexActivity.class, next()).setup().get();
            // The WebView shadow only records the URL it was asked to load, so the test fetches
            // that URL itself and looks for the description in the page.
            String page = shadowOf(find(org.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
            try (InputStream in = new URL(page).openStream()) {
                assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(post[1]));
            }
        }
    }

    @Test
    public void feedRowShowsItsOwnLike() {
        Activity feed = page(IndexFragment2.class);
        waitFor(() -> row(feed, "Notes from the monthly makers meetup.") != null);
        RecyclerView list = find(feed.getWindow().getDecorView(), RecyclerView.class);
        // The like text is compared before and after, so the test holds whether the tap likes or
        // unlikes the first row.
        String before = String.valueOf(((TextView) list.getChildAt(0).findViewById(R.id.text_like)).getText());
        list.getChildAt(0).findViewById(R.id.text_like).performClick();
        waitFor(() -> !before.equals(String.valueOf(((TextView) list.getChildAt(0).findViewById(R.id.text_like)).getText())));
    }

    @Test
    public void collectedPostIsListedInMyCollection() {
        Activity activity = page(IndexFragment2.class);
        waitFor(() -> row(activity, "Notes from the monthly makers meetup.") != null);
        row(activity, "Notes from the monthly makers meetup.").findViewById(R.id.layout_collect).performClick();
        // The server must mark the post followed before my collection is opened, since that screen
        // loads only once.
        waitFor(() -> post("Notes from the monthly makers meetup.").optBoolean("followed"));
        Activity mine = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
        waitFor(() -> shown(mine).contains("Notes from the monthly makers meetup."));
    }
}
