/*
 * Drives the app's contact, card-page, invitation and organisation screens under Robolectric until
 * each ends in a chat, then checks through the inherited alice connection and inboxes that the
 * message arrived. Screens are chained with next(), which builds whatever the previous screen last
 * started, so each step needs the click before it to have started a screen.
 * ChatJobsTest.startSignedIn() runs before any chat screen opens, and signIn() switches the
 * account the app acts as, so the order of signIn calls decides who sends each request. WeChat
 * sends are caught by replacing App.api with a dynamic proxy.
 */
package com.lorbeno.uluc.enterprise;

import static com.lorbeno.uluc.enterprise.BackendTest.shown;
import static com.lorbeno.uluc.enterprise.BackendTest.signIn;
import static com.lorbeno.uluc.enterprise.BackendTest.waitFor;
import static com.lorbeno.uluc.enterprise.ContactsJobsTest.next;
import static com.lorbeno.uluc.enterprise.ContactsJobsTest.rowWith;
import static com.lorbeno.uluc.enterprise.ContactsJobsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.lorbeno.uluc.enterprise.chat.chatim.GroupChatImActivity;
import com.lorbeno.uluc.enterprise.chat.chatim.SingleChatImActivity;
import com.lorbeno.uluc.enterprise.contacts.UserDetailH5Activity;
import com.lorbeno.uluc.enterprise.contacts.contract.PeopleEntity;
import com.lorbeno.uluc.enterprise.contacts.ui.detail.DetailPersonActivity;
import com.lorbeno.uluc.enterprise.contacts.ui.newfriend.NewFriendActicity;
import com.lorbeno.uluc.enterprise.contacts.ui.newfriend.SettingPrivaceActivity;
import com.lorbeno.uluc.enterprise.ui.friends.view.AddFriendsActivity;
import com.lorbeno.uluc.enterprise.ui.org.view.ActivityOrgInfo;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Contacts and organisation jobs that end in a chat, signed in as demo, with alice a plain
 * Smack client over prosody (see OnChatServers).
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsChatJobsTest extends OnChatServers {

    /**
     * Both entry points must lead to one conversation: the second chat screen only counts once it
     * already shows the text typed on the first.
     */
    @Test
    public void personPageAndCardPageSendAMessage() throws Exception {
        // demo asks alice to be friends and she accepts
        Activity ask = Robolectric.buildActivity(SettingPrivaceActivity.class, new Intent().putExtra("userId", "u2"))
                .setup().get();
        // titleRight on the privacy screen sends the request, and the screen finishing shows the
        // backend has answered.
        tap(ask, R.id.titleRight);
        waitFor(ask::isFinishing);
        // alice's request list shows demo's request in its first row, whose add button opens the
        // accept screen.
        signIn("alice");
        Activity requests = Robolectric.buildActivity(NewFriendActicity.class).setup().get();
        ContactsJobsTest.row(requests, R.id.new_friend_list, R.id.txt_add).performClick();
        Activity accept = next(requests);
        tap(accept, R.id.new_friend_action);
        Activity share = next(accept);
        tap(share, R.id.titleRight);
        waitFor(share::isFinishing);
        signIn("demo");
        // The chat connection is started only after switching back to demo, so the chat screens
        // run as demo.
        ChatJobsTest.startSignedIn();
        PeopleEntity person = new PeopleEntity();
        person.user_id = "u2";
        Activity page = Robolectric.buildActivity(DetailPersonActivity.class,
                new Intent().putExtra("PeopleEntity", person)).setup().get();
        TextView action = page.findViewById(R.id.detail_person_action);
        // The action label only changes to the send-message text once the backend reports the two
        // as friends, so this wait also covers the accept being seen.
        waitFor(() -> "发消息".equals(action.getText().toString()));
        action.performClick();
        Activity chat = next(page);
        assertTrue(chat instanceof SingleChatImActivity);
        ChatJobsTest.type(chat, "Hello from your page");
        ChatJobsTest.receives(aliceInbox, "Hello from your page");

        // the card page's bridge opens the same chat
        UserDetailH5Activity card = Robolectric.buildActivity(UserDetailH5Activity.class,
                new Intent().putExtra("website", backend.url + "h5/card_homepage?userId=u2").putExtra("title", ""))
                .setup().get();
        // Calls the bridge method with alice's user id directly, as the card page's script would.
        card.sendMessage("u2");
        Activity again = next(card);
        waitFor(() -> shown(again).contains("Hello from your page"));
        ChatJobsTest.type(again, "And from your card");
        ChatJobsTest.receives(aliceInbox, "And from your card");
    }

    @Test
    public void invitationLinkIsSharedIntoAChat() throws Exception {
        ChatJobsTest.startSignedIn();
        // alice writes first to demo's chat address, so demo's conversation list has a row to pick
        // later.
        Message hello = new Message(JidCreate.entityBareFrom("u1_uc@ul"), "Hi demo");
        hello.setType(Message.Type.chat);
        alice.sendStanza(hello);
        ChatJobsTest.waitForLastMessage("Hi demo");

        Activity invite = Robolectric.buildActivity(AddFriendsActivity.class, new Intent()
                .putExtra("title", "邀请成员加入").putExtra("invitation", true).putExtra("invite", true)
                .putExtra("orgId", "o1").putExtra("orgName", "Sample Trading Co.")).setup().get();
        // WeChat and SMS carry the same invitation
        SendMessageToWX.Req[] sent = new SendMessageToWX.Req[1];
        // Every call on the proxy is taken as a send: its first argument is kept in sent[0], and
        // the call answers true when that argument is non-null.
        App.api = (IWXAPI) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> (sent[0] = (SendMessageToWX.Req) args[0]) != null);
        tap(invite, R.id.btn_scan_wechat);
        assertTrue(((WXWebpageObject) sent[0].message.mediaObject).webpageUrl.contains("organizationId=o1"));
        tap(invite, R.id.btn_scan_note);
        // The SMS button starts a screen whose sms_body carries the same organisation id.
        assertTrue(shadowOf(invite).getNextStartedActivity().getStringExtra("sms_body").contains("organizationId=o1"));
        tap(invite, R.id.btn_scan_zhimai);
        Activity picker = next(invite);
        ListView list = picker.findViewById(R.id.expandablelistview);
        // The picker lists conversations, and alice's row is found by her last message, which only
        // appears once the earlier stanza has been processed.
        waitFor(() -> ChatJobsTest.row(list, "Hi demo") != null);
        ChatJobsTest.row(list, "Hi demo").performClick();
        Activity chat = next(picker);
        assertTrue(chat instanceof SingleChatImActivity);
        waitFor(() -> shown(chat).contains("[链接]Sample Trading Co."));
        // alice's copy carries the invitation text with the organisation's name, and its body
        // includes the organisation id.
        assertTrue(ChatJobsTest.receives(aliceInbox, "邀请您加入Sample Trading Co.").getBody().contains("o1"));
    }

    @Test
    public void organisationGroupChatOpensFromTheOrganisation() throws Exception {
        ChatJobsTest.startSignedIn();
        // alice joins o1's conference room before demo opens the group chat, so the room's
        // messages reach roomInbox.
        MultiUserChat room = MultiUserChatManager.getInstanceFor(alice)
                .getMultiUserChat(JidCreate.entityBareFrom("o1@conference.ul"));
        BlockingQueue<Message> roomInbox = new LinkedBlockingQueue<>();
        room.addMessageListener(roomInbox::add);
        room.join(Resourcepart.from("u2_call"));

        Activity org = Robolectric.buildActivity(ActivityOrgInfo.class,
                new Intent().putExtra("orgId", "o1").putExtra("orgName", "Sample Trading Co.")).setup().get();
        // The organisation's own row in the tree opens its member list.
        rowWith(org.findViewById(R.id.list_view), "Sample Trading Co.").performClick();
        Activity members = next(org);
        waitFor(() -> shown(members).contains("demo"));
        tap(members, R.id.btn_go_group);
        Activity chat = next(members);
        assertEquals(GroupChatImActivity.class, chat.getClass());
        ChatJobsTest.type(chat, "Hello colleagues");
        // The groupchat type shows the text went to the room and not as a one-to-one message.
        assertEquals(Message.Type.groupchat, ChatJobsTest.receives(roomInbox, "Hello colleagues").getType());
    }

    @Test
    public void myCardPageEntriesFromTheMineTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Page index 5 is the mine tab, whose fragment is found under the tag page5.
        main.showPage(5);
        waitFor(() -> shown(main).contains("我的"));
        com.lorbeno.uluc.enterprise.mine.FragmentMine mine = (com.lorbeno.uluc.enterprise.mine.FragmentMine)
                main.getSupportFragmentManager().findFragmentByTag("page5");
        assertTrue(mine.isVisible());
        // what the card page calls: edit a card, its QR code, send it with files
        mine.editCard("c1");
        Intent edit = shadowOf(main).getNextStartedActivity();
        // The url is passed as the failure message so a mismatch shows what was built.
        assertTrue(edit.getStringExtra("website"), edit.getStringExtra("website").endsWith("&cardid=c1"));
        mine.cardQrcode("c1");
        Activity qr = next(main);
        assertEquals("c1", qr.getIntent().getStringExtra("cardId"));
        mine.shareCard("o1", "c1");
        Activity files = next(main);
        assertEquals("o1", files.getIntent().getStringExtra("orgId"));
    }
}
