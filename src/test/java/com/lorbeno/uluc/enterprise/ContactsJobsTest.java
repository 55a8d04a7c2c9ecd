/*
 * Exercises friend requests, card exchange and privacy, people search, organisation trees,
 * invitations, phone book access and the card page's script bridge through the app's screens under
 * Robolectric, against the backend server inherited from OnBackendServer. Each test signs in with
 * BackendTest.signIn before building screens, and switching accounts mid-test lets one user's
 * action be checked from the other side. Screens are chained by next(), which builds whatever the
 * previous screen last started. Results are not passed back between screens built this way, so
 * tests hand them over with receiveResult. The static helpers here are also used by
 * ContactsChatJobsTest.
 */
package com.lorbeno.uluc.enterprise;

import static com.lorbeno.uluc.enterprise.BackendTest.shown;
import static com.lorbeno.uluc.enterprise.BackendTest.signIn;
import static com.lorbeno.uluc.enterprise.BackendTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lorbeno.uluc.enterprise.contacts.contract.PeopleEntity;
import com.lorbeno.uluc.enterprise.contacts.ui.detail.DetailPersonActivity;
import com.lorbeno.uluc.enterprise.contacts.ui.newfriend.NewFriendActicity;
import com.lorbeno.uluc.enterprise.http.ApiManager;
import com.lorbeno.uluc.enterprise.utils.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Contacts, friends, cards and organisations through the app's own screens against the backend
 * replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsJobsTest extends OnBackendServer {

    /** The screen the given one started last, built and shown. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from) {
        // Robolectric hands out each started intent once, so a second call returns the following
        // one, or fails the assertion when none is left.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("nothing started", intent != null);
        try {
            // The class comes from the intent's explicit component, so an implicit intent, which
            // has none, cannot be followed. setup() runs the activity through create, start and
            // resume so its views exist. Because the cast is unchecked, a wrong T only fails where
            // the caller uses the result.
            return (T) Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()),
                    intent).setup().get();
        } catch (ClassNotFoundException e) {
            // A class named in the intent but missing from the test classpath becomes a test
            // failure instead of a checked exception.
            throw new AssertionError(e);
        }
    }

    static void tap(Activity activity, int id) {
        // Throws a NullPointerException when the id is not in the activity's current layout.
        activity.findViewById(id).performClick();
    }

    /** The first row's view of the given id in the list of the given id. */
    static View row(Activity activity, int list, int id) {
        android.widget.ListView view = activity.findViewById(list);
        // Rows are filled once the backend answers, and the wait keeps getChildAt(0) from being
        // null; only the first laid-out row is used, whatever else the list holds.
        waitFor(() -> view.getChildCount() > 0);
        // Returns null when that row has no view of the given id.
        return view.getChildAt(0).findViewById(id);
    }

    @Test
    public void friendRequestReachesTheOtherUserWhoAccepts() throws Exception {
        signIn("demo");
        PeopleEntity bob = new PeopleEntity();
        bob.user_id = "u3";
        bob.subuser_id = "u3";
        Activity person = Robolectric.buildActivity(DetailPersonActivity.class,
                new Intent().putExtra("PeopleEntity", bob)).setup().get();
        // bob's name appearing shows the backend has answered, and only then is the action label
        // checked.
        waitFor(() -> shown(person).contains("bob"));
        TextView action = person.findViewById(R.id.detail_person_action);
        // For someone not yet a friend, the action is the add-friend label.
        assertEquals("加好友", action.getText().toString());
        action.performClick();
        Activity add = next(person);
        assertTrue(shown(add).contains("bob"));
        tap(add, R.id.new_friend_action);
        Activity privacy = next(add);
        // back from the privacy screen leaves the request screen open; a sent request closes it
        shadowOf(add).receiveResult(privacy.getIntent(), Activity.RESULT_CANCELED, null);
        assertFalse(add.isFinishing());
        tap(privacy, R.id.titleRight);
        waitFor(privacy::isFinishing);
        assertEquals("发起成功，等待对方验证", ShadowToast.getTextOfLatestToast());
        // Then the privacy screen's own result code, set when it sent the request, which must
        // close the request screen.
        shadowOf(add).receiveResult(privacy.getIntent(), shadowOf(privacy).getResultCode(), null);
        assertTrue(add.isFinishing());

        signIn("bob");
        Activity requests = Robolectric.buildActivity(NewFriendActicity.class).setup().get();
        // As bob, the pending request from demo shows with an agree label in the list.
        waitFor(() -> shown(requests).contains("同意"));
        row(requests, R.id.new_friend_list, R.id.txt_add).performClick();
        Activity accept = next(requests);
        assertTrue(shown(accept).contains("demo"));
        tap(accept, R.id.new_friend_action);
        Activity share = next(accept);
        tap(share, R.id.titleRight);
        waitFor(share::isFinishing);
        // The same hand-over as above, from the share-settings screen back to the accept screen.
        shadowOf(accept).receiveResult(share.getIntent(), shadowOf(share).getResultCode(), null);
        assertTrue(accept.isFinishing());
        // The quoted id u1 in the friend list returned for bob confirms the accept reached the
        // backend.
        String friends = BackendTest.answer(cb -> ApiManager.getInstance().getFriendsUsers(null, cb)).data.toString();
        assertTrue(friends, friends.contains("\"u1\""));
        Activity again = Robolectric.buildActivity(NewFriendActicity.class).setup().get();
        // A freshly built request screen shows the row's state as agreed.
        waitFor(() -> shown(again).contains("已同意"));
    }

    @Test
    public void refusedRequestShowsRefused() {
        signIn("alice");
        // Opened by card-page url instead of a PeopleEntity; the organisation name appearing shows
        // the page loaded bob's card.
        Activity person = Robolectric.buildActivity(DetailPersonActivity.class,
                new Intent().putExtra("url", server.url + "h5/card_homepage?userId=u3")).setup().get();
        waitFor(() -> shown(person).contains("Example Makers Association"));
        assertTrue(shown(person).contains("bob"));
        person.findViewById(R.id.detail_person_action).performClick();
        Activity add = next(person);
        tap(add, R.id.new_friend_action);
        Activity privacy = next(add);
        tap(privacy, R.id.titleRight);
        waitFor(privacy::isFinishing);

        signIn("bob");
        Activity requests = Robolectric.buildActivity(NewFriendActicity.class).setup().get();
        // bob rejects the first row, which then shows the reject status string.
        row(requests, R.id.new_friend_list, R.id.txt_reject).performClick();
        waitFor(() -> shown(requests).contains(requests.getString(R.string.reject_status)));
    }

    @Test
    public void unknownPersonGetsTheServersMessage() {
        signIn("demo");
        Activity person = Robolectric.buildActivity(DetailPersonActivity.class,
                new Intent().putExtra("url", server.url + "h5/card_homepage?userId=u99")).setup().get();
        // The toast shows the backend's error message for the unknown id as received.
        waitFor(() -> "user u99 not found".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void cardExchangeIsAskedAndAcceptedWithPrivacy() {
        signIn("demo");
        // The picker url is the card page base, then the token, then the other user and the
        // exchange type as query parameters.
        String picker = ApiManager.getCardUrl("card_picker") + SPUtil.getToken() + "&userId=u2&type=EXCHANGECARDS";
        com.lorbeno.uluc.enterprise.contacts.UserDetailH5Activity page = Robolectric.buildActivity(
                com.lorbeno.uluc.enterprise.contacts.UserDetailH5Activity.class,
                new Intent().putExtra("website", picker).putExtra("title", "交换名片")).setup().get();
        // what the card picker page calls once my cards are chosen
        page.toSetPrivacy("{\"type\":\"EXCHANGECARDS\",\"cardIdList\":[\"c1\"],\"firendId\":\"u2\"}");
        Activity privacy = next(page);
        // btn_next submits without changing any switch, so the request carries the privacy
        // screen's starting values.
        tap(privacy, R.id.btn_next);
        waitFor(() -> "申请交换名片成功".equals(ShadowToast.getTextOfLatestToast()));

        signIn("alice");
        String requests = BackendTest.answer(cb -> ApiManager.getInstance().getApplyFriends(null, "1", "10", cb)).data.toString();
        // Both visibility entries in alice's request list show those starting values reached the
        // backend.
        assertTrue(requests, requests.contains("PHONE_VISIBLE") && requests.contains("EMAIL_VISIBLE"));
        Activity list = Robolectric.buildActivity(NewFriendActicity.class).setup().get();
        // The request list shows card-exchange requests with their own invitation text.
        waitFor(() -> shown(list).contains("向你发起交换名片邀请"));
    }

    @Test
    public void cardPrivacySwitchIsStored() {
        signIn("demo");
        Activity privacy = Robolectric.buildActivity(com.lorbeno.uluc.enterprise.more.CardPrivacySetActivity.class,
                new Intent().putExtra("cardId", "c1")).setup().get();
        // The switch is found by its tag, which is the name of the privacy type it controls.
        View phone = privacy.findViewById(R.id.rootView).findViewWithTag("PHONE_VISIBLE");
        // It starts open, so the click turns it off and the stored value becomes 0.
        waitFor(() -> ((com.lorbeno.uluc.enterprise.baseui.widget.SwitchView) phone).isOpened());
        phone.performClick();
        // The backend is polled until the card's privacy reads PHONE_VISIBLE with value 0, since
        // the save may land after the click returns.
        waitFor(() -> BackendTest.answer(cb -> ApiManager.getInstance().getCardPrivacy(null, "c1", cb)).data.toString()
                .contains("{\"type\":\"PHONE_VISIBLE\",\"value\":\"0\""));
    }

    @Test
    public void findPeopleTabsFollowTheUsersData() {
        signIn("demo");
        Activity find = Robolectric.buildActivity(com.lorbeno.uluc.enterprise.business.findfriend.FindFriendActivity.class)
                .setup().get();
        androidx.viewpager.widget.ViewPager pager = find.findViewById(R.id.id_stickynavlayout_viewpager);
        // Tabs alternate: tabs 0 and 2 list alice without bob, tabs 1 and 3 list bob without
        // alice.
        String[] expected = {"alice", "bob", "alice", "bob"};
        String[] absent = {"bob", "alice", "bob", "alice"};
        for (int i = 0; i < 4; i++) {
            pager.setCurrentItem(i);
            // The tab's fragment comes from the pager adapter, and its view stays null until the
            // pager has created it, hence the null check in the wait.
            androidx.fragment.app.Fragment tab = ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(i);
            String want = expected[i];
            waitFor(() -> tab.getView() != null && BackendTest.texts(tab.getView()).contains(want));
            assertTrue(!BackendTest.texts(tab.getView()).contains(absent[i]));
        }
    }

    @Test
    public void workExperienceShowsOnTheIntroduction() {
        signIn("bob");
        Activity work = Robolectric.buildActivity(com.lorbeno.uluc.enterprise.more.AddWorkActivity.class,
                new Intent().putExtra("userId", "u3")).setup().get();
        // Saving with every field empty stops at the first check, the company name, with a toast.
        tap(work, R.id.titleRight);
        assertEquals("请输入单位名称", ShadowToast.getTextOfLatestToast());
        ((TextView) work.findViewById(R.id.edit_company_name)).setText("Gear Works");
        ((TextView) work.findViewById(R.id.edit_company_type)).setText("Factory");
        ((TextView) work.findViewById(R.id.edit_strt_time)).setText("2019-3");
        ((TextView) work.findViewById(R.id.edit_jobPos)).setText("Fitter");
        ((TextView) work.findViewById(R.id.edit_content)).setText("Fits gears");
        // With every field filled, the save succeeds and the screen finishes.
        tap(work, R.id.titleRight);
        waitFor(work::isFinishing);

        signIn("demo");
        PeopleEntity bob = new PeopleEntity();
        bob.user_id = "u3";
        Activity person = Robolectric.buildActivity(DetailPersonActivity.class,
                new Intent().putExtra("PeopleEntity", bob)).setup().get();
        ((androidx.viewpager.widget.ViewPager) person.findViewById(R.id.detail_person_pager)).setCurrentItem(1);
        waitFor(() -> shown(person).contains("Gear Works"));
        // The start entered as 2019-3 is shown as 2019-03-01 followed by a dash with no end, two
        // spaces after the job title.
        assertTrue(shown(person).toString(), shown(person).contains("Fitter  2019-03-01-"));
    }

    @Test
    public void privateNoteIsListedOnThePerson() {
        signIn("demo");
        PeopleEntity alice = new PeopleEntity();
        alice.user_id = "u2";
        Activity person = Robolectric.buildActivity(DetailPersonActivity.class,
                new Intent().putExtra("PeopleEntity", alice)).setup().get();
        tap(person, R.id.detail_person_note);
        // The for-result intent is kept so the note screen's outcome can be handed back to the
        // person screen at the end.
        Intent started = shadowOf(person).getNextStartedActivityForResult().intent;
        Activity note = next(person);
        tap(note, R.id.titleRight);
        // An empty note is refused with a toast.
        assertEquals("请先输入备注内容", ShadowToast.getTextOfLatestToast());
        ((TextView) note.findViewById(R.id.edit_content)).setText("Met at the fair");
        tap(note, R.id.titleRight);
        waitFor(note::isFinishing);
        // The person screen gets RESULT_OK by hand, and the note must then appear as a line ending
        // in two spaces and its text.
        shadowOf(person).receiveResult(started, Activity.RESULT_OK, null);
        waitFor(() -> shown(person).stream().anyMatch(t -> t.endsWith("  Met at the fair")));
    }

    /** The row of the given text in a RecyclerView, laid out. */
    static View rowWith(androidx.recyclerview.widget.RecyclerView list, String text) {
        View[] found = new View[1];
        // Only rows currently attached to the RecyclerView are searched, so an entry scrolled out
        // of view is not found; the first match in child order wins.
        waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (BackendTest.texts(list.getChildAt(i)).contains(text)) {
                    found[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        // The match is carried out of the lambda through a one-element array, since a captured
        // local cannot be reassigned.
        return found[0];
    }

    @Test
    public void organisationTreeLeadsToDepartmentMembers() {
        signIn("demo");
        Activity org = Robolectric.buildActivity(com.lorbeno.uluc.enterprise.ui.org.view.ActivityOrgInfo.class,
                new Intent().putExtra("orgId", "o1").putExtra("orgName", "Sample Trading Co.")).setup().get();
        androidx.recyclerview.widget.RecyclerView tree = org.findViewById(R.id.list_view);
        // Engineering and the member count (3) only need to be present; only Sales is opened.
        rowWith(tree, "Engineering");
        rowWith(tree, "(3)");
        rowWith(tree, "Sales").performClick();
        Activity members = next(org);
        waitFor(() -> shown(members).contains("demo"));
        // Sales lists demo but not alice.
        assertTrue(!shown(members).contains("alice"));

        // The same tree is searched again after the Sales screen was built on top of it.
        rowWith(tree, "Not in a department").performClick();
        Activity others = next(org);
        waitFor(() -> shown(others).contains("bob"));

        // The manage button opens the admin list, which must hold bob and demo but not alice.
        tap(org, R.id.btn_org_manage);
        Activity admins = next(org);
        waitFor(() -> shown(admins).contains("bob") && shown(admins).contains("demo"));
        assertTrue(!shown(admins).contains("alice"));
    }

    @Test
    public void phoneBookNumberIsPicked() {
        // A test provider registered under the contacts authority serves the inserted row to the
        // app's contact query.
        org.robolectric.Robolectric.setupContentProvider(host.contacts.DeviceContactsProvider.class,
                android.provider.ContactsContract.AUTHORITY);
        android.content.ContentValues row = new android.content.ContentValues();
        row.put(android.provider.ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, "Carol Phone");
        row.put(android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER, "555-0101");
        org.robolectric.RuntimeEnvironment.getApplication().getContentResolver()
                .insert(android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_URI, row);
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_CONTACTS");
        signIn("demo");
        Activity pick = Robolectric.buildActivity(com.lorbeno.uluc.enterprise.call.LocalContactActivity.class).setup().get();
        android.widget.ListView list = pick.findViewById(R.id.local_book_list);
        waitFor(() -> list.getChildCount() > 0);
        assertTrue(shown(pick).contains("Carol Phone"));
        list.getChildAt(0).performClick();
        assertTrue(pick.isFinishing());
        // Picking the row finishes the screen with the number in the result, separators removed:
        // 555-0101 comes back as 5550101.
        assertEquals("5550101", shadowOf(pick).getResultIntent().getStringExtra("number"));
    }

    @Test
    public void faceToFaceNeedsTheWholeCode() {
        signIn("demo");
        Activity face = Robolectric.buildActivity(com.lorbeno.uluc.enterprise.contacts.FaceToFaceCardActivity.class).setup().get();
        ((TextView) face.findViewById(R.id.pinInputView)).setText("12");
        tap(face, R.id.titleRight);
        assertNull(shadowOf(face).getNextStartedActivity());
        ((TextView) face.findViewById(R.id.pinInputView)).setText("1234");
        tap(face, R.id.titleRight);
        Intent page = shadowOf(face).getNextStartedActivity();
        // With four digits, the face-to-face page opens with a bearer token in the query and the
        // code last.
        assertTrue(page.getStringExtra("url"), page.getStringExtra("url").contains("face_to_face?token=Bearer"));
        assertTrue(page.getStringExtra("url").endsWith("&code=1234"));
    }

    @Test
    public void acceptedInvitationJoinsTheOrganisation() throws Exception {
        signIn("demo");
        Activity invites = Robolectric.buildActivity(com.lorbeno.uluc.enterprise.more.InviteCompanyActivity.class).setup().get();
        // The invitation row opens that invitation's own screen.
        rowWith(invites.findViewById(R.id.recycler_invited), "Invitation").performClick();
        Activity invite = next(invites);
        tap(invite, R.id.tv_accept);
        waitFor(() -> "加入成功".equals(ShadowToast.getTextOfLatestToast()));
        // getUserOrgs is read synchronously: blockingFirst waits for the first response, whose
        // body must now list the joined organisation.
        String orgs = ApiManager.getInstance().getUserOrgs().blockingFirst().string();
        assertTrue(orgs, orgs.contains("Example Makers Association"));

        // and leaves it again through the organisation's menu
        Activity orgPage = Robolectric.buildActivity(com.lorbeno.uluc.enterprise.ui.org.view.ActivityOrgInfo.class,
                new Intent().putExtra("orgId", "o2").putExtra("orgName", "Example Makers Association")).setup().get();
        // The menu button is found as an ImageButton sibling of titleRight in the title bar, and
        // every such button is clicked.
        android.view.ViewGroup bar = (android.view.ViewGroup) orgPage.findViewById(R.id.titleRight).getParent();
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof android.widget.ImageButton) {
                bar.getChildAt(i).performClick();
            }
        }
        View menu = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((View) withText(menu, orgPage.getString(R.string.icon_more_pop_quit)).getParent()).performClick();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "退出成功".equals(ShadowToast.getTextOfLatestToast()));
        // After leaving, the organisation is gone from the user's list.
        assertTrue(!ApiManager.getInstance().getUserOrgs().blockingFirst().string().contains("Example Makers Association"));
    }

    @Test
    public void organisationQrCodeIsShown() {
        signIn("demo");
        Activity invite = Robolectric.buildActivity(com.lorbeno.uluc.enterprise.ui.friends.view.AddFriendsActivity.class,
                new Intent().putExtra("invite", true).putExtra("orgId", "o1").putExtra("orgName", "Sample Trading Co.")
                        .putExtra("title", "邀请成员加入")).setup().get();
        tap(invite, R.id.btn_scan_qrcode);
        Activity qr = next(invite);
        // The QR screen's web address carries the organisation id.
        assertTrue(qr.getIntent().getStringExtra("website").contains("o1"));
    }

    @Test
    public void contactsPageAnswersTheLatestRequests() {
        // carol sends a request to alice from the privacy screen, so alice has a fresh request
        // waiting.
        signIn("carol");
        Activity privacy = Robolectric.buildActivity(
                com.lorbeno.uluc.enterprise.contacts.ui.newfriend.SettingPrivaceActivity.class,
                new Intent().putExtra("userId", "u2")).setup().get();
        tap(privacy, R.id.titleRight);
        waitFor(privacy::isFinishing);

        signIn("alice");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Page index 2 holds the contacts page with the request list.
        main.showPage(2);
        waitFor(() -> shown(main).contains("carol"));
        android.widget.ListView requests = main.findViewById(R.id.friend_list_view);
        View row = requests.getChildAt(0);
        // The first row must be laid out with a height and the full width of the list.
        assertTrue(row.getHeight() > 0 && row.getWidth() == requests.getWidth());
        // Rejecting asks for confirmation, and only the positive button sends it.
        row.findViewById(R.id.txt_reject).performClick();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> BackendTest.texts(requests).contains(main.getString(R.string.reject_status)));
    }

    @Test
    public void numberIsHandedToThePhoneBook() {
        signIn("demo");
        Activity save = Robolectric.buildActivity(com.lorbeno.uluc.enterprise.call.callnew.PhoneSaveActivity.class,
                new Intent().putExtra("number", "5550199")).setup().get();
        // btn_save belongs to another module's R class, so it is referenced through that package.
        tap(save, com.holdingfuture.flutterapp.R.id.btn_save);
        // Without a name, the save stops with a toast.
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        ((TextView) save.findViewById(R.id.edit_name)).setText("Dave Desk");
        tap(save, com.holdingfuture.flutterapp.R.id.btn_save);
        // The save hands off to the system phone book through an ACTION_INSERT intent carrying the
        // name and the number.
        Intent insert = shadowOf(save).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("Dave Desk", insert.getStringExtra(android.provider.ContactsContract.Intents.Insert.NAME));
        assertEquals("5550199", insert.getStringExtra(android.provider.ContactsContract.Intents.Insert.PHONE));
    }

    /** Receives what the member picker hands to the form page. */
    public static class Picked {
        /**
         * Holds the extra of the last event whose type is All, and stays null if none came.
         */
        Object members;

        @org.greenrobot.eventbus.Subscribe
        public void on(com.lorbeno.uluc.enterprise.home.EventBusCarrier carrier) {
            // Other event types on the default bus are ignored.
            if ("All".equals(carrier.getEventType())) {
                members = carrier.getExtra();
            }
        }
    }

    @Test
    public void friendsArePickedForAForm() {
        signIn("erin");
        java.util.Map<String, Object> request = new java.util.HashMap<>();
        request.put("friendId", "u2");
        // erin opens a connection request to alice through the API and keeps its connectInfoId.
        String id = ((org.json.JSONObject) BackendTest.answer(cb -> ApiManager.getInstance()
                .setExchangeCardPrivacy(request, null, cb)).data).optString("connectInfoId");
        signIn("alice");
        java.util.Map<String, Object> accept = new java.util.HashMap<>();
        accept.put("connectInfoId", id);
        // alice answers it with status CONSENT, after which alice must appear among erin's
        // friends.
        accept.put("extObj", java.util.Collections.singletonMap("status", "CONSENT"));
        assertTrue(BackendTest.answer(cb -> ApiManager.getInstance().handle(accept, null, cb)).success);

        signIn("erin");
        Picked picked = new Picked();
        // The subscriber is registered before picking so it catches the event the picker posts,
        // and unregistered in finally so later tests do not keep it.
        org.greenrobot.eventbus.EventBus.getDefault().register(picked);
        try {
            Activity select = Robolectric.buildActivity(com.lorbeno.uluc.enterprise.ui.friends.view.SelectMemberActivity2.class,
                    new Intent().putExtra("REQUEST_CODE", 4102)).setup().get();
            tap(select, R.id.btn_my_friends);
            Activity friends = next(select);
            android.widget.ListView list = friends.findViewById(R.id.rcv_friend);
            waitFor(() -> BackendTest.texts(list).contains("alice"));
            // performItemClick selects the first row the way a tap would, through the list's item
            // click listener.
            list.performItemClick(list.getChildAt(0), 0, 0);
            tap(friends, R.id.btn_ok_select);
            // Exactly one member, alice, must come back in the event's extra.
            java.util.List<?> members = (java.util.List<?>) picked.members;
            assertEquals(1, members.size());
            assertEquals("alice", ((com.lorbeno.uluc.enterprise.ui.org.model.Member) members.get(0)).getUsername());
        } finally {
            org.greenrobot.eventbus.EventBus.getDefault().unregister(picked);
        }
    }

    @Test
    public void personCardQrCodeIsShownAndLeadsBack() {
        signIn("demo");
        Activity person = Robolectric.buildActivity(DetailPersonActivity.class,
                new Intent().putExtra("url", server.url + "h5/card_homepage?userId=u2")).setup().get();
        tap(person, R.id.detail_person_qr);
        Activity qr = next(person);
        android.widget.ImageView image = qr.findViewById(R.id.iv_image);
        // The QR bitmap may be set after setup, so the wait covers its creation.
        waitFor(() -> image.getDrawable() != null);
        // the code holds the card page, which opens this person again
        String content = qr.getIntent().getStringExtra(com.lorbeno.uluc.enterprise.ui.common.view.ShowQRCodeActivity.KEY_CONTENT);
        Activity scanned = Robolectric.buildActivity(DetailPersonActivity.class, new Intent().putExtra("url", content)).setup().get();
        waitFor(() -> shown(scanned).contains("alice"));
    }

    @Test
    public void personCardPageBridgeSendsTheCardAndDropsTheFriend() {
        signIn("demo");
        com.lorbeno.uluc.enterprise.contacts.UserDetailH5Activity page = Robolectric.buildActivity(
                com.lorbeno.uluc.enterprise.contacts.UserDetailH5Activity.class,
                new Intent().putExtra("website", server.url + "h5/card_homepage?userId=u3").putExtra("title", "")).setup().get();
        // what the card page calls: send my card (share sheet, copy link), a message, delete friend
        page.toSendCard("{\"shareUrl\":\"example.test/card?id=c1\",\"shareTitle\":\"Demo User\",\"shareText\":\"My card\"}");
        waitFor(() -> shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        withText(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "复制链接")
                .performClick();
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) page
                .getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("http://example.test/card?id=c1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        page.appToast("已删除好友");
        assertEquals("已删除好友", ShadowToast.getTextOfLatestToast());
        // The static refresh flag is cleared first, so the check after onDelFirend shows that call
        // set it.
        com.lorbeno.uluc.enterprise.contacts.FragmentFriend.refresh = false;
        page.onDelFirend("u3");
        assertTrue(page.isFinishing() && com.lorbeno.uluc.enterprise.contacts.FragmentFriend.refresh);
    }

    /** The person card page shares the card (with these extra JSON fields) to 微信好友: the thumbnail's width. */
    private int sharedThumbWidth(String logo) {
        signIn("demo");
        com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req[] sent = new com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req[1];
        // Every call on the proxy is taken as a share: its first argument is stored in sent[0] and
        // the call answers true.
        App.api = (com.tencent.mm.opensdk.openapi.IWXAPI) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{com.tencent.mm.opensdk.openapi.IWXAPI.class},
                (proxy, method, args) -> (sent[0] = (com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req) args[0]) != null);
        com.lorbeno.uluc.enterprise.contacts.UserDetailH5Activity page = Robolectric.buildActivity(
                com.lorbeno.uluc.enterprise.contacts.UserDetailH5Activity.class,
                new Intent().putExtra("website", server.url + "h5/card_homepage?userId=u3").putExtra("title", "")).setup().get();
        // logo is a JSON fragment with its own leading comma, or empty, placed inside the object
        // before the closing brace.
        page.toSendCard("{\"shareUrl\":\"example.test/card?id=c1\",\"shareTitle\":\"Demo User\"" + logo + "}");
        waitFor(() -> shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        withText(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "微信好友")
                .performClick();
        waitFor(() -> sent[0] != null);
        byte[] thumb = sent[0].message.thumbData;
        // The thumbnail bytes are decoded only to read the image's width.
        return android.graphics.BitmapFactory.decodeByteArray(thumb, 0, thumb.length).getWidth();
    }

    @Test
    public void personCardPageSharesItsLogoToWechat() {
        // the card page hands its logo over as base64 (a 1x1 PNG)
        assertEquals(1, sharedThumbWidth(",\"shareLogo\":"
                + "\"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAAC0lEQVR42mP4DwQACfsD/Wj6HMwAAAAASUVORK5CYII=\""));
    }

    @Test
    public void personCardPageWithoutLogoSharesTheAppLogoToWechat() {
        // no logo of the card's own: the share takes the app's logo (R.mipmap.logo, loaded at 150x150)
        assertEquals(150, sharedThumbWidth(""));
    }

    @Test
    public void handedOverCardIsTaken() {
        signIn("alice");
        String picker = ApiManager.getCardUrl("card_picker") + SPUtil.getToken() + "&userId=u3&type=DELIVERCARDS";
        com.lorbeno.uluc.enterprise.contacts.UserDetailH5Activity page = Robolectric.buildActivity(
                com.lorbeno.uluc.enterprise.contacts.UserDetailH5Activity.class,
                new Intent().putExtra("website", picker).putExtra("title", "递名片")).setup().get();
        // The same picker flow as the card exchange, here handing card c2 over to bob.
        page.toSetPrivacy("{\"type\":\"DELIVERCARDS\",\"cardIdList\":[\"c2\"],\"firendId\":\"u3\"}");
        Activity privacy = next(page);
        tap(privacy, R.id.btn_next);
        waitFor(() -> "递名片成功".equals(ShadowToast.getTextOfLatestToast()));

        signIn("bob");
        Activity requests = Robolectric.buildActivity(NewFriendActicity.class).setup().get();
        waitFor(() -> shown(requests).contains("向你递来了个人名片"));
        // For a handed-over card, the first row's action carries its own take label.
        TextView take = (TextView) row(requests, R.id.new_friend_list, R.id.txt_add);
        assertEquals("收下", take.getText().toString());
        take.performClick();
        // Taking the card is confirmed once bob's user list from the backend contains alice's full
        // name.
        waitFor(() -> BackendTest.answer(cb -> ApiManager.getInstance().getUsers(null, cb)).data.toString()
                .contains("Alice Sample"));
    }

    /** The view showing exactly this text under root. */
    static View withText(View root, String text) {
        // The search is depth first: a TextView whose text matches exactly is returned before any
        // later sibling is looked at.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View found = withText(((android.view.ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Returns null when nothing under root matches; a caller that clicks the result then
        // fails.
        return null;
    }
}
