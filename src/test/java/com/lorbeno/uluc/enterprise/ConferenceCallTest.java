/*
 * Drives conference calls, VoIP settings and rates, and the dialler through the app's screens.
 * Call state is checked both on screen and through the meeting-room member statuses the backend
 * reports through ApiManager. The next helper builds whichever activity the app started and
 * asserts its class, and choose ticks members in the picker and hands its result back to the
 * screen that asked. roomMembers maps each member's userId to its status. Incoming invites come
 * from meetingFromAliceInvitingDemo, which creates a meeting as alice and then signs in as demo,
 * so the app must ring for it.
 */
package com.lorbeno.uluc.enterprise;

import static com.lorbeno.uluc.enterprise.BackendTest.answer;
import static com.lorbeno.uluc.enterprise.BackendTest.shown;
import static com.lorbeno.uluc.enterprise.BackendTest.signIn;
import static com.lorbeno.uluc.enterprise.BackendTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lorbeno.uluc.enterprise.call.CallActivity;
import com.lorbeno.uluc.enterprise.call.IncomingConferenceCallActivity;
import com.lorbeno.uluc.enterprise.call.callnew.CallSetingActivity;
import com.lorbeno.uluc.enterprise.call.callnew.VoipRateActivity;
import com.lorbeno.uluc.enterprise.chat.chatim.ChatModule;
import com.lorbeno.uluc.enterprise.chat.chatim.GroupChatImActivity;
import com.lorbeno.uluc.enterprise.chat.group.ChooseGroupMemberActivity;
import com.lorbeno.uluc.enterprise.contacts.contract.PeopleEntity;
import com.lorbeno.uluc.enterprise.http.ApiManager;
import com.lorbeno.uluc.enterprise.http.ResponseData;
import com.lorbeno.uluc.enterprise.meeting.MeetingRoomActivity;
import com.lorbeno.voip.api.CallApi;
import com.lorbeno.voip.rtcapi.rtcapij;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Conference calls over the engine stand-in, whose conference server is the backend
 * replacement's meeting rooms; VoIP settings and rates and the dialler.
 */
@RunWith(RobolectricTestRunner.class)
public class ConferenceCallTest extends OnBackendServer {

    /** The next screen the app starts, built and shown. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T next(Class<T> type) {
        // A one-element array lets the lambda keep the intent it polled; the first started intent
        // found must be of the requested class, or the assertion fails.
        Intent[] intent = new Intent[1];
        waitFor(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(type.getName(), intent[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, intent[0]).setup().get();
    }

    /** Ticks the people with these ids (labelled as the chat knows them) in the member picker and confirms; its result goes back to from. */
    private static void choose(Activity from, ChooseGroupMemberActivity picker, String... ids) {
        // For each id, the label comes from ChatModule.getUserName and is matched against the list
        // items by equality; a name that is not found fails with what the picker shows.
        ListView list = picker.findViewById(R.id.choose_member_list);
        for (String id : ids) {
            String name = ChatModule.getUserName(id);
            int position = 0;
            while (position < list.getCount() && !name.equals(list.getItemAtPosition(position))) {
                position++;
            }
            assertTrue(name + " in " + shown(picker), position < list.getCount());
            // Uses position as a child index, which relies on the list being laid out from its
            // first item.
            list.performItemClick(list.getChildAt(position), position, position);
        }
        // Confirming finishes the picker; its result is then relayed by hand to the screen that
        // started it.
        picker.findViewById(R.id.choose_member_confirm).performClick();
        assertTrue(picker.isFinishing());
        Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
        shadowOf(from).receiveResult(request, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    /** userId → status of the meeting room's members, as the backend holds them. */
    private static HashMap<String, String> roomMembers(String roomId) {
        // Fails on an unsuccessful answer; if a userId appears twice, the later status overwrites
        // the earlier one.
        ResponseData data = answer(cb -> ApiManager.getInstance().meetingUserList(null, roomId, cb));
        assertTrue(data.msg, data.success);
        HashMap<String, String> members = new HashMap<>();
        JSONArray list = ((JSONObject) data.data).optJSONArray("list");
        for (int i = 0; i < list.length(); i++) {
            members.put(list.optJSONObject(i).optString("userId"), list.optJSONObject(i).optString("status"));
        }
        return members;
    }

    /**
     * Reads the subuser ids from the adapter's data rather than from the views, so members
     * scrolled off screen still count.
     */
    private static List<String> grid(MeetingRoomActivity room) {
        List<String> ids = new ArrayList<>();
        RecyclerView recycler = room.findViewById(R.id.recycler);
        for (Object people : ((BaseQuickAdapter<?, ?>) recycler.getAdapter()).getData()) {
            ids.add(((PeopleEntity) people).subuser_id);
        }
        return ids;
    }

    /** The call time runs once the conference answered. */
    private static boolean connected(MeetingRoomActivity room) {
        // While ringing, the time text equals the calling string; any other text means the
        // conference answered. String.valueOf keeps a null text from failing.
        return !room.getString(R.string.calling).equals(String.valueOf(((TextView) room.findViewById(R.id.text_time)).getText()));
    }

    /** The members of a group as the IM server lists them into the local chat store. */
    private static void groupMembers(String groupId, String... ids) throws Exception {
        // Gets ChatStoreHelper by reflection and calls insertGroupMember for each id, filling the
        // local store as the IM server's listing would; setAccessible allows the calls even when
        // the declaring class is not public.
        Method getInstance = Class.forName("com.lorbeno.uluc.enterprise.chat.convert.ChatStoreHelper")
                .getMethod("getInstance");
        getInstance.setAccessible(true);
        Object store = getInstance.invoke(null);
        Method insert = store.getClass().getMethod("insertGroupMember", String.class, String.class);
        insert.setAccessible(true);
        for (String id : ids) {
            insert.invoke(store, groupId, id);
        }
    }

    @Test
    public void groupConferenceConnectsMutesInvitesAndHangsUp() throws Exception {
        signIn("demo");
        // g-talk gets u2 and u3 as members before its chat screen opens.
        groupMembers("g-talk", "u2", "u3");
        GroupChatImActivity chat = Robolectric.buildActivity(GroupChatImActivity.class,
                new Intent().putExtra("chat_id", "g-talk")).setup().get();
        // The meeting button asks for members; choosing u2 starts the meeting room.
        chat.findViewById(R.id.chat_im_meeting).performClick();
        choose(chat, next(ChooseGroupMemberActivity.class), "u2");

        MeetingRoomActivity room = next(MeetingRoomActivity.class);
        waitFor(() -> connected(room));
        String roomId = room.getMeetingId();
        assertEquals("INVITE", roomMembers(roomId).get("u2"));
        // the room polls its members from the backend every five seconds
        waitFor(() -> {
            // Advances the main looper one second per check, so the five-second member poll runs
            // without real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return grid(room).containsAll(Arrays.asList("u1", "u2"));
        });

        // The mute and speaker buttons act on the system AudioManager, whose state Robolectric
        // keeps, so it can be read back.
        AudioManager audio = (AudioManager) room.getSystemService(Context.AUDIO_SERVICE);
        room.findViewById(R.id.ivMute).performClick();
        assertTrue(audio.isMicrophoneMute());
        room.findViewById(R.id.ivSpeaker).performClick();
        assertTrue(audio.isSpeakerphoneOn());

        // Adding u3 from the room must invite u3 at the backend and put u3 in the grid.
        room.findViewById(R.id.img_add_member).performClick();
        choose(room, next(ChooseGroupMemberActivity.class), "u3");
        waitFor(() -> "INVITE".equals(roomMembers(roomId).get("u3")));
        assertTrue(grid(room).contains("u3"));

        // Hanging up finishes the room at once; the backend must then show u1 as LEFT.
        room.findViewById(R.id.img_disconnect).performClick();
        assertTrue(room.isFinishing());
        waitFor(() -> "LEFT".equals(roomMembers(roomId).get("u1")));
    }

    /** alice's meeting in group g-talk that invites demo, then demo signed in; its room id. */
    private static String meetingFromAliceInvitingDemo() {
        // Creates the meeting as alice (createId u2) in group g-talk with u1 as the only invitee;
        // the room id comes from the answer's data.
        signIn("alice");
        HashMap<String, String> params = new HashMap<>();
        params.put("createId", "u2");
        params.put("groupId", "g-talk");
        ResponseData data = answer(cb -> ApiManager.getInstance().createMeeting(null, params,
                new ArrayList<>(Arrays.asList("u1")), cb));
        assertTrue(data.msg, data.success);
        // Signs in as demo only after the meeting exists, so demo's sign-in is what picks up the
        // invite.
        signIn("demo");
        return ((JSONObject) data.data).optString("id");
    }

    @Test
    public void incomingInviteAnsweredJoinsTheRoom() {
        String roomId = meetingFromAliceInvitingDemo();
        IncomingConferenceCallActivity incoming = next(IncomingConferenceCallActivity.class);
        // The incoming screen must show a text ending with the conference-call label.
        assertTrue(shown(incoming).toString(), shown(incoming).stream().anyMatch(t -> t.endsWith("会议来电")));

        incoming.findViewById(R.id.btAccept).performClick();
        MeetingRoomActivity room = next(MeetingRoomActivity.class);
        assertEquals(roomId, room.getMeetingId());
        waitFor(() -> connected(room));
        // Accepting joins the room: u1 must become CONNECTED, then LEFT after hanging up.
        waitFor(() -> "CONNECTED".equals(roomMembers(roomId).get("u1")));
        room.findViewById(R.id.img_disconnect).performClick();
        waitFor(() -> "LEFT".equals(roomMembers(roomId).get("u1")));
    }

    @Test
    public void incomingInviteRejectedEnds() {
        String roomId = meetingFromAliceInvitingDemo();
        IncomingConferenceCallActivity incoming = next(IncomingConferenceCallActivity.class);
        // Rejecting ends the screen, records REJECTED at the backend and starts no other screen.
        incoming.findViewById(R.id.btReject).performClick();
        waitFor(incoming::isFinishing);
        assertEquals("REJECTED", roomMembers(roomId).get("u1"));
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void inviteRingsOnceAfterAFreshSignInAndIsAnswered() throws Exception {
        String roomId = meetingFromAliceInvitingDemo();
        IncomingConferenceCallActivity incoming = next(IncomingConferenceCallActivity.class);
        // the sign-in goes on to the main screen, which registers the same account again
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Robolectric.buildActivity(MainActivity.class).setup();
        // The sleep leaves time for a second ring; every started intent is then drained, and none
        // may be another incoming-call screen.
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idle();
        Intent again;
        while ((again = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            assertNotEquals("rang twice", IncomingConferenceCallActivity.class.getName(), again.getComponent().getClassName());
        }
        incoming.findViewById(R.id.btAccept).performClick();
        assertEquals(roomId, next(MeetingRoomActivity.class).getMeetingId());
        waitFor(() -> "CONNECTED".equals(roomMembers(roomId).get("u1")));
    }

    @Test
    public void keptSessionRingsForAnInviteAfterARestart() throws Exception {
        String roomId = meetingFromAliceInvitingDemo();
        // the app ends: the engine holds no account any more, and what it rang is gone
        rtcapij.netrtc_acc_del(CallApi.configName);
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        // Empties the queue of started activities, so only what the restart starts is seen
        // afterwards.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // dropped
        }
        // started again with demo's kept session (location granted before), no new sign-in
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Building MainActivity with the kept session registers the account again, and the pending
        // invite must then ring.
        Robolectric.buildActivity(MainActivity.class).setup();
        IncomingConferenceCallActivity incoming = next(IncomingConferenceCallActivity.class);
        incoming.findViewById(R.id.btReject).performClick();
        waitFor(() -> "REJECTED".equals(roomMembers(roomId).get("u1")));
    }

    @Test
    public void callSettingsPickTheDefaultAccountAndShowRates() {
        signIn("demo");
        CallActivity call = Robolectric.buildActivity(CallActivity.class).setup().get();
        call.findViewById(R.id.call_setting).performClick();
        CallSetingActivity settings = next(CallSetingActivity.class);
        waitFor(() -> shown(settings).contains("Weekend Runners Circle"));
        RecyclerView accounts = settings.findViewById(R.id.recycler);
        // position is the index of the last account; clicking its child view relies on all items
        // being laid out, and that account's status must then become true.
        int position = ((BaseQuickAdapter<?, ?>) accounts.getAdapter()).getData().size() - 1;
        accounts.getChildAt(position).performClick();
        waitFor(() -> ((com.lorbeno.uluc.enterprise.call.callnew.VoipCountBean)
                ((BaseQuickAdapter<?, ?>) accounts.getAdapter()).getData().get(position)).status);

        call.findViewById(R.id.call_rate).performClick();
        VoipRateActivity rates = next(VoipRateActivity.class);
        // The rates screen fills from the backend; the expected country's row shows the expected
        // price text.
        waitFor(() -> shown(rates).contains("Example Republic"));
        assertTrue(shown(rates).contains("0.25/分"));
    }

    @Test
    public void diallerHandsTheNumberToTheSystemDialler() {
        signIn("demo");
        CallActivity call = Robolectric.buildActivity(CallActivity.class).setup().get();
        ((TextView) call.findViewById(R.id.call_number)).setText("10000000002");
        // The dial button hands the typed number to the system dialler as ACTION_DIAL with a tel:
        // URI instead of placing the call itself.
        call.findViewById(R.id.call_dial).performClick();
        Intent dial = shadowOf(call).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:10000000002"), dial.getData());
    }
}
