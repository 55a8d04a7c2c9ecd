/*
 * Exercises the app's instant messaging end to end: the app, signed in as demo, talks over the
 * XMPP server with alice, a Smack connection the base class holds, and alice's incoming messages
 * are collected in aliceInbox. Screens are built with Robolectric and driven through their views.
 * Delivery is checked on alice's side with receives, and on the app's side through its visible
 * texts or the conversations stored in MessagingApi. Several tests close and recreate the prosody
 * server or alice's connection, and stored chats persist across tests, so some tests delete chats
 * or look for a matching message instead of assuming an empty store.
 */
package com.lorbeno.uluc.enterprise;

import static com.lorbeno.uluc.enterprise.BackendTest.shown;
import static com.lorbeno.uluc.enterprise.BackendTest.signIn;
import static com.lorbeno.uluc.enterprise.BackendTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lorbeno.uluc.enterprise.chat.chatim.GroupChatImActivity;
import com.lorbeno.uluc.enterprise.chat.chatim.SingleChatImActivity;
import com.lorbeno.uluc.enterprise.chat.convert.XmppConnection;
import com.lorbeno.uluc.enterprise.ui.friends.view.SelectMemberActivity3;
import com.lorbeno.voip.api.MLoginApi;
import com.lorbeno.voip.api.MessagingApi;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Chat between the app signed in as demo and alice, a plain Smack client in the test, over
 * Debian's prosody (stubs/prosody) and the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest extends OnChatServers {

    /** The app's own start: MainActivity logs in to IM. */
    static MainActivity startSignedIn() {
        // Building MainActivity starts the IM login; this returns only once MLoginApi reports
        // logged in, so callers can send straight away.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(MLoginApi::isLogin);
        return main;
    }

    private static Activity chatWithAlice() {
        // chat_id u2 opens the one-to-one chat with alice's user id.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleChatImActivity.class)
                .putExtra("chat_id", "u2");
        return Robolectric.buildActivity(SingleChatImActivity.class, intent).setup().get();
    }

    /**
     * Sets the input text and clicks send as a user would; whether anything is actually sent is up
     * to the screen, as emptyMessageIsRefused checks.
     */
    static void type(Activity chat, String text) {
        ((TextView) chat.findViewById(R.id.chat_im_input)).setText(text);
        chat.findViewById(R.id.chat_im_send).performClick();
    }

    private Message aliceReceives(String body) throws InterruptedException {
        return receives(aliceInbox, body);
    }

    /** The last message of demo's chat that ends with body, or null. */
    private static com.lorbeno.voip.api.Message lastMessage(String body) {
        // Goes through demo's conversations of type 1 and returns the first whose last message
        // body contains body (contains, not ends with); String.valueOf turns a null body into the
        // text null instead of failing.
        return MessagingApi.getAllConversationsByType(1).stream().map(c -> c.getLastMessage())
                .filter(m -> String.valueOf(m.getBody()).contains(body)).findFirst().orElse(null);
    }

    /** Waits until one of demo's chats ends with body; an earlier class may have stored other chats with alice. */
    static void waitForLastMessage(String body) {
        waitFor(() -> lastMessage(body) != null);
    }

    /**
     * Polls the inbox in 100 ms steps for up to 10 seconds and returns the first message whose
     * body contains body. Non-matching messages polled along the way are taken out of the queue,
     * so a later call can't see them.
     */
    static Message receives(BlockingQueue<Message> inbox, String body) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            Message msg = inbox.poll(100, TimeUnit.MILLISECONDS);
            if (msg != null && msg.getBody() != null && msg.getBody().contains(body)) {
                return msg;
            }
        }
        throw new AssertionError("alice did not receive " + body);
    }

    private void aliceSays(String body) throws Exception {
        // Addressed to demo's bare JID u1_uc@ul with type chat, so the app puts it in its
        // one-to-one chat with alice.
        Message reply = new Message(JidCreate.entityBareFrom("u1_uc@ul"), body);
        reply.setType(Message.Type.chat);
        alice.sendStanza(reply);
    }

    @Test
    public void oneToOneChatBothWaysWithReceipts() throws Exception {
        startSignedIn();
        Activity chat = chatWithAlice();
        type(chat, "Hello alice");
        type(chat, "Second line");
        // Order matters: this drains the inbox up to Hello alice, so the next call only finds
        // Second line if it came after.
        Message first = aliceReceives("Hello alice");
        aliceReceives("Second line");
        assertEquals(Message.Type.chat, first.getType());

        // alice's receipt names the stanza id, which is the stored message's id
        Message receipt = new Message(JidCreate.entityBareFrom("u1_uc@ul"));
        receipt.addExtension(new DeliveryReceipt(first.getStanzaId()));
        alice.sendStanza(receipt);
        // After the receipt, the message on screen shows the delivered label.
        waitFor(() -> shown(chat).contains("已送达"));

        aliceSays("Hi demo");
        waitFor(() -> shown(chat).contains("Hi demo"));
    }

    @Test
    public void messageWithoutReceiptIsNotMarkedFailed() throws Exception {
        startSignedIn();
        Activity chat = chatWithAlice();
        type(chat, "No receipt for this");
        aliceReceives("No receipt for this");
        // the send waits a minute for a reply naming the message; none is no failure
        Thread.sleep(62_000);
        assertNotEquals(2, lastMessage("No receipt for this").getStatus());
        // the minute of every earlier send has ended too (closed connections mark theirs failed): those
        // chats go, or the next sign-in resends them
        MessagingApi.getAllConversationsByType(1).forEach(MessagingApi::deleteConversation);
    }

    @Test
    public void emptyMessageIsRefused() {
        startSignedIn();
        Activity chat = chatWithAlice();
        int before = shown(chat).size();
        // Whitespace only: the send button must be disabled, nothing new may appear on screen, and
        // nothing may reach alice.
        type(chat, "   ");
        assertFalse(chat.findViewById(R.id.chat_im_send).isEnabled());
        waitFor(() -> true);
        assertEquals(before, shown(chat).size());
        // poll returns null at once when alice has nothing queued.
        assertNull(aliceInbox.poll());
    }

    @Test
    public void messageSentWhileServerIsDownFailsThenIsResentOnceAfterLogin() throws Exception {
        // With the server closed before the chat opens, the send fails and the screen shows the
        // failure text that invites a retry.
        prosody.close();
        Activity chat = chatWithAlice();
        type(chat, "Sent while down");
        waitFor(() -> shown(chat).contains("发送失败，点击重发"));

        // Restarts the server, reconnects alice and logs the app in again with App.grLogin(false);
        // the pending message must then reach alice.
        prosody = new ProsodyServer();
        alice.disconnect();
        alice.connect().login();
        App.grLogin(false);
        waitFor(MLoginApi::isLogin);
        aliceReceives("Sent while down");
        // After one more second, any copy still left in the inbox means a second resend; the first
        // copy was already removed by aliceReceives.
        Thread.sleep(1000);
        for (Message msg : aliceInbox) {
            assertFalse("resent twice", msg.getBody().contains("Sent while down"));
        }
    }

    @Test
    public void groupChatInTheOrganisationRoomAndItsUnreadCount() throws Exception {
        MainActivity main = startSignedIn();
        // alice joins the organisation room o1 under the nickname u2_call and collects its
        // messages in a queue of its own.
        MultiUserChat room = MultiUserChatManager.getInstanceFor(alice)
                .getMultiUserChat(JidCreate.entityBareFrom("o1@conference.ul"));
        BlockingQueue<Message> roomInbox = new LinkedBlockingQueue<>();
        room.addMessageListener(roomInbox::add);
        room.join(Resourcepart.from("u2_call"));

        // Contacts -> organisation -> 组织群聊 opens the room of the organisation's id
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupChatImActivity.class)
                .putExtra("chat_id", "o1");
        ActivityController<GroupChatImActivity> controller = Robolectric.buildActivity(GroupChatImActivity.class, intent);
        Activity chat = controller.setup().get();
        TextView title = chat.findViewById(R.id.chat_im_title);
        // The title starts with the organisation's name once the room is loaded.
        waitFor(() -> title.getText().toString().startsWith("Sample Trading Co."));

        type(chat, "Hello room");
        assertEquals(Message.Type.groupchat, receives(roomInbox, "Hello room").getType());
        room.sendMessage("Hi room");
        waitFor(() -> shown(chat).contains("Hi room"));

        // With the chat screen destroyed, the next room message counts as unread; page 2 of the
        // main screen lists the room with its unread count.
        controller.pause().stop().destroy();
        room.sendMessage("Unread one");
        main.showPage(2);
        waitFor(() -> shown(main).contains("Unread one"));
        // named finds the room's conv_name text; its parent row holds the conv_unread badge, which
        // must read 1.
        TextView unread = ((View) named(main.getWindow().getDecorView(), "Sample Trading Co.").getParent())
                .findViewById(R.id.conv_unread);
        assertEquals("1", unread.getText().toString());
    }

    @Test
    public void roomMessagesReachAMemberWhoNeverOpenedTheRoomWhileSignedOut() throws Exception {
        // alice is signed out; demo posts twice in the organisation's room, which she never opened
        alice.disconnect();
        startSignedIn();
        ActivityController<GroupChatImActivity> controller = Robolectric.buildActivity(GroupChatImActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GroupChatImActivity.class).putExtra("chat_id", "o1"));
        Activity chat = controller.setup().get();
        type(chat, "Welcome alice");
        type(chat, "Orders close on Friday");
        // Waits until no message still shows the sending text, so both posts are on the server
        // before demo's connection is closed.
        waitFor(() -> shown(chat).contains("Orders close on Friday") && !shown(chat).contains("发送中…"));
        controller.pause().stop().destroy();
        XmppConnection.getInstance().closeConnection();

        // alice then signs in on the same app, and both room posts must arrive unread: the total
        // is 2 and the room's row shows 2.
        signIn("alice");
        MainActivity main = startSignedIn();
        waitFor(() -> MessagingApi.getUnreadMsgCount(-1) == 2);
        main.showPage(1);
        waitFor(() -> shown(main).contains("Sample Trading Co."));
        ListView list = main.getSupportFragmentManager().findFragmentByTag("page1").getView().findViewById(R.id.list_view);
        assertEquals("2", ((TextView) row(list, "Sample Trading Co.").findViewById(R.id.conv_unread)).getText().toString());
        row(list, "Sample Trading Co.").performClick();
        // The row click starts the room screen; built from that intent, it must show both posts.
        Activity room = Robolectric.buildActivity(GroupChatImActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor(() -> shown(room).containsAll(Arrays.asList("Welcome alice", "Orders close on Friday")));
    }

    @Test
    public void messagesTabTotalFallsAfterReadingAChat() throws Exception {
        // alice writes before the main screen exists, so the tab label must show one unread after
        // the app logs in.
        aliceSays("First news");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        waitFor(() -> shown(main).contains("Messages (1)"));
        main.showPage(1);
        waitFor(() -> shown(main).contains("First news"));
        ListView list = main.getSupportFragmentManager().findFragmentByTag("page1").getView().findViewById(R.id.list_view);
        row(list, "First news").performClick();
        // The main screen is paused while the chat is open and resumed after the chat finishes;
        // the label must then read plain Messages, because contains on the shown texts matches the
        // whole text.
        controller.pause();
        Activity chat = Robolectric.buildActivity(SingleChatImActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        aliceSays("Read while open");
        waitFor(() -> shown(chat).contains("Read while open"));
        chat.finish();
        controller.resume();
        assertTrue(shown(main).toString(), shown(main).contains("Messages"));
    }

    /**
     * Depth-first search of the view tree for a conv_name TextView with exactly this text; returns
     * the first match or null, and the loop condition ends at once for a view that is not a
     * ViewGroup.
     */
    private static TextView named(View view, String name) {
        if (view.getId() == R.id.conv_name && name.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = named(((ViewGroup) view).getChildAt(i), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void sharedLinkIsStoredAndSentIntoTheChosenChat() throws Exception {
        startSignedIn();
        aliceSays("Hi demo");
        // Makes sure a chat with alice exists whose last message is Hi demo, so the share picker
        // lists it.
        waitForLastMessage("Hi demo");
        ArrayList<String> links = new ArrayList<>();
        // One shared link, as the JSON the picker takes under shareInfos.
        links.add("{\"title\":\"Spring widgets\",\"content\":\"New batch\",\"imgUrl\":\"\","
                + "\"linkUrl\":\"http://example.test/widgets\"}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectMemberActivity3.class)
                .putStringArrayListExtra("shareInfos", links).putExtra("tag", "text");
        Activity picker = Robolectric.buildActivity(SelectMemberActivity3.class, intent).setup().get();
        ListView list = picker.findViewById(R.id.expandablelistview);
        waitFor(() -> row(list, "Hi demo") != null);
        // Picking that chat opens it. The screen shows the link under its title, and alice
        // receives a body naming ShareLinkMessage that holds the link's host.
        row(list, "Hi demo").performClick();

        Intent opened = shadowOf(picker).getNextStartedActivity();
        assertEquals(SingleChatImActivity.class.getName(), opened.getComponent().getClassName());
        Activity chat = Robolectric.buildActivity(SingleChatImActivity.class, opened).setup().get();
        waitFor(() -> shown(chat).contains("[链接]Spring widgets"));
        assertTrue(aliceReceives("ShareLinkMessage").getBody().contains("example.test"));
    }

    /**
     * Returns the first child of the list whose texts include text, or null; only rows currently
     * laid out are searched.
     */
    static View row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (BackendTest.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void imLogsInFromTheStartAndAgainWhenTheServerIsBack() throws Exception {
        MainActivity main = startSignedIn();
        // the contacts page's group list logs in again when the connection is reported lost
        main.showPage(2);
        waitFor(() -> shown(main).contains("Sample Trading Co."));
        // Closing the server must drop the login, and a new server must bring the login back
        // without any further step from the test.
        prosody.close();
        waitFor(() -> !MLoginApi.isLogin());
        prosody = new ProsodyServer();
        waitFor(MLoginApi::isLogin);
    }
}
