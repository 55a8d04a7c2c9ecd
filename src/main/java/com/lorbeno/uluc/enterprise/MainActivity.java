/*
 * Builds the signed-in home screen. initView adds eight pages, each with an equal-width tab in
 * main_tabs, then shows the home page. showPage adds a page to main_container the first time it is
 * chosen, and after that only hides and shows pages, so each page keeps its state while the user
 * switches tabs. pages and tabs are filled in the same order, so one index names both a page and
 * its tab. The messages tab title carries the unread total, refreshed on resume and whenever the
 * local "messageIncoming" broadcast arrives.
 */
package com.lorbeno.uluc.enterprise;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lorbeno.uluc.enterprise.baseui.BaseActivity;
import com.lorbeno.uluc.enterprise.business.FragmentBusiness;
import com.lorbeno.uluc.enterprise.chat.ChatListFragment;
import com.lorbeno.uluc.enterprise.contacts.FragmentCardsPackage;
import com.lorbeno.uluc.enterprise.contacts.FragmentContacts;
import com.lorbeno.uluc.enterprise.mine.FragmentMine;
import com.lorbeno.uluc.enterprise.more.FragmentMore;
import com.lorbeno.uluc.enterprise.ui.appmarkt.view.AppMarketFragment;
import com.lorbeno.uluc.enterprise.ui.homepage.ui.FragementHomePage;
import com.lorbeno.uluc.enterprise.utils.Log;
import com.lorbeno.uluc.enterprise.utils.SPUtil;
import com.lorbeno.voip.api.CallApi;
import com.lorbeno.voip.api.MessagingApi;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen after sign-in: the top-level pages in one container, switched by hide / show from
 * the tab bar.
 */
public class MainActivity extends BaseActivity {

    /**
     * Indexes into pages and tabs that match the order of the addPage calls in initView: home is
     * 0, messages 1 and the app square 4.
     */
    private static final int PAGE_HOME = 0;
    private static final int PAGE_MESSAGES = 1;
    private static final int PAGE_APP_MARKET = 4;

    private final List<Fragment> pages = new ArrayList<>();
    private final List<TextView> tabs = new ArrayList<>();
    /**
     * Starts at -1 so that the first showPage(PAGE_HOME) is never skipped as already shown.
     */
    private int currentPage = -1;

    /** A message that arrives on any tab updates the messages tab's unread total. */
    private final BroadcastReceiver incoming = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // LocalBroadcastManager delivers on the main thread, so the tab text can be set
            // directly here.
            updateUnreadMessageCount(-1, 3);
        }
    };

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // This call order fixes each page's list index and fragment tag, "page0" through "page7".
        addPage(getString(R.string.tab_home), FragementHomePage.newInstance());
        addPage(getString(R.string.tab_messages), new ChatListFragment());
        addPage(getString(R.string.tab_contacts), new FragmentContacts());
        addPage(getString(R.string.tab_cards), new FragmentCardsPackage());
        addPage(getString(R.string.tab_apps), new AppMarketFragment());
        addPage(getString(R.string.tab_mine), new FragmentMine());
        addPage(getString(R.string.tab_business), new FragmentBusiness());
        addPage(getString(R.string.tab_more), new FragmentMore());
        showPage(PAGE_HOME);
        LocalBroadcastManager.getInstance(this).registerReceiver(incoming, new IntentFilter("com.lorbeno.voip.messageIncoming"));
        // The location check goes through the dispatcher, which is also handed the user's answer
        // in onRequestPermissionsResult; requestPermission runs once it is granted.
        MainActivityPermissionsDispatcher.requestPermissionWithPermissionCheck(this);
        App.grLogin(false);
        // the VoIP account from the kept session too, as sign-in registers it (the token is its password)
        CallApi.login(SPUtil.getUserID(), SPUtil.getToken());
    }

    /**
     * Shows the app square ("more" on the home page, findMore from H5 pages).
     */
    public void go2AppMarketPage() {
        showPage(PAGE_APP_MARKET);
    }

    /**
     * A conversation's unread count changed: the messages tab shows the total unread.
     */
    public void updateUnreadMessageCount(int position, int conversationFlag) {
        // With a total of 3, the tab reads the messages title plus " (3)"; with 0, it reads the
        // bare title.
        int unread = MessagingApi.getUnreadMsgCount(-1);
        String title = getString(R.string.tab_messages);
        tabs.get(PAGE_MESSAGES).setText(unread > 0 ? title + " (" + unread + ")" : title);
    }

    /**
     * Adds a page under a tab; pages kept by the fragment manager are reused after a restart.
     */
    private void addPage(String title, Fragment page) {
        // The index is read before the page is added, so it equals the page's position; the click
        // lambda captures it.
        int index = pages.size();
        // After a restart, the fragment manager has already recreated the page under its tag.
        // Reusing it prevents a second copy from being added, and the freshly made page passed in
        // is then dropped.
        Fragment kept = getSupportFragmentManager().findFragmentByTag(pageTag(index));
        pages.add(kept != null ? kept : page);
        TextView tab = new TextView(this);
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setOnClickListener(v -> showPage(index));
        ((LinearLayout) bind(R.id.main_tabs)).addView(tab,
                new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        tabs.add(tab);
    }

    private static String pageTag(int index) {
        return "page" + index;
    }

    void showPage(int index) {
        if (index == currentPage) {
            return;
        }
        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < pages.size(); i++) {
            Fragment page = pages.get(i);
            // Pages are added lazily on first show; a page that was never chosen stays unadded and
            // is passed over by the hide branch.
            if (i == index && !page.isAdded()) {
                tx.add(R.id.main_container, page, pageTag(i));
            } else if (i == index) {
                tx.show(page);
            } else if (page.isAdded()) {
                tx.hide(page);
            }
            tabs.get(i).setTextColor(ContextCompat.getColor(this,
                    i == index ? R.color.colorPrimary : R.color.tab_text));
        }
        // This lets the switch go through even after state is saved, at the cost of the change
        // being lost if the activity is then recreated.
        tx.commitAllowingStateLoss();
        currentPage = index;
    }

    /**
     * Runs once fine location is granted.
     */
    void requestPermission() {
        Log.i(TAG, "location permission granted");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // at start, and what was read in a chat opened from here
        updateUnreadMessageCount(-1, 0);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(incoming);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MainActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
