/*
 * Builds the contacts tab as five pager pages under a sliding tab strip and passes the search box
 * text to them. Each page that implements SearchCallback gets the current trimmed text when it
 * becomes selected and again on every text change. Pages that are not attached or have no view yet
 * are skipped, and they catch up when selected.
 */
package com.lorbeno.uluc.enterprise.contacts;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseFragment;
import com.lorbeno.uluc.enterprise.ui.group.view.GroupListFragment;
import com.lorbeno.uluc.enterprise.ui.org.view.FragmentOrgList;

import java.util.ArrayList;

/**
 * The contacts tab: friends, organisations, groups, cards and organisation cards as pages
 * under one search box; the search text goes to every page.
 */
public class FragmentContacts extends BaseFragment {

    /**
     * A page that narrows its list to the search text ("" = all).
     */
    public interface SearchCallback {
        void filterSearch(String search);
    }

    private final ArrayList<Fragment> pages = new ArrayList<>();
    /**
     * The last trimmed search text. It is empty until the user types, and it is replayed to a page
     * when that page is selected.
     */
    private String searchText = "";

    @Override
    public int getRootLayoutId() {
        return R.layout.fragment_contacts;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        pages.clear();
        pages.add(new FragmentFriend());
        // The org list reads its options (hideMode) from its arguments.
        Fragment orgList = FragmentOrgList.newInstance();
        orgList.setArguments(new Bundle());
        pages.add(orgList);
        pages.add(GroupListFragment.newInstance());
        pages.add(new FragmentCards());
        pages.add(new FragmentOrgCards());
        ViewPager pager = bind(R.id.contacts_pager);
        // Keeps all five pages alive, so once created a page stays attached and later text changes
        // reach it directly.
        pager.setOffscreenPageLimit(pages.size());
        SlidingTabLayout tabs = bind(R.id.contacts_tabs);
        // Tab titles follow the order of pages: friends, organisations, groups, cards,
        // organisation cards.
        tabs.setViewPager(pager, new String[]{"好友", "组织", "群组", "名片", "组织名片"}, getActivity(), pages);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                dispatch(position);
            }
        });
        EditText search = bind(R.id.contacts_search);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                searchText = s.toString().trim();
                for (int i = 0; i < pages.size(); i++) {
                    dispatch(i);
                }
            }
        });
    }

    private void dispatch(int position) {
        Fragment page = pages.get(position);
        // Skips pages that are not attached or have no view yet, where filtering would act on
        // views that do not exist.
        if (page instanceof SearchCallback && page.isAdded() && page.getView() != null) {
            ((SearchCallback) page).filterSearch(searchText);
        }
    }
}
