/*
 * Shows the friend list of the contacts tab and keeps it current. A loader from
 * ReadFriendContactTask feeds rows to the adapter through setAdapter, and filterSearch restarts
 * that loader with the search text. onResume fetches the friends from the server while the static
 * refresh flag is set and saves them locally through Save2MutliProvider. The flag is cleared
 * before the request and set again on failure, so a failed fetch is retried on the next resume.
 */
package com.lorbeno.uluc.enterprise.contacts;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.loader.app.LoaderManager;

import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseFragment;
import com.lorbeno.uluc.enterprise.contacts.contract.PeopleEntity;
import com.lorbeno.uluc.enterprise.contacts.tools.ReadFriendContactTask;
import com.lorbeno.uluc.enterprise.contacts.tools.Save2MutliProvider;
import com.lorbeno.uluc.enterprise.contacts.ui.detail.DetailPersonActivity;
import com.lorbeno.uluc.enterprise.contacts.ui.newfriend.FragmentNewView;
import com.lorbeno.uluc.enterprise.contacts.ui.newfriend.FromContactAdapter;
import com.lorbeno.uluc.enterprise.contacts.ui.newfriend.NewFriendActicity;
import com.lorbeno.uluc.enterprise.http.ApiManager;

import org.json.JSONObject;

import java.util.List;

/**
 * The friend list of the contacts tab: kept friends, refreshed from the server when shown the
 * first time and whenever refresh was set (a friend was added or deleted elsewhere).
 */
public class FragmentFriend extends BaseFragment implements ReadFriendContactTask.onContactReadFinishListener,
        FragmentContacts.SearchCallback {

    /** Set by screens that changed the friend list; the next onResume fetches it again. */
    public static boolean refresh = true;

    /**
     * Id of this fragment's loader in the activity's LoaderManager; initView creates the loader
     * and onDestroyView destroys it under the same id.
     */
    private static final int LOADER_ID = 0x25;

    private ReadFriendContactTask readTask;
    private FromContactAdapter adapter;
    /** The latest requests, answered in place, above the friend list. */
    private FragmentNewView requests;

    @Override
    public int getRootLayoutId() {
        return R.layout.fragment_friend_list;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        bind(R.id.friend_list_new_friends).setOnClickListener(v -> lunchActivityNoFinish(NewFriendActicity.class, null));
        requests = new FragmentNewView(getActivity());
        ((FrameLayout) bind(R.id.friend_list_requests)).addView(requests);
        ListView listView = bind(R.id.friend_list);
        listView.setEmptyView(bind(R.id.friend_list_empty));
        adapter = new FromContactAdapter(getActivity(), new FromContactAdapter.OnFriendClickListener() {
            @Override
            public void onItemClickListener(PeopleEntity entity) {
                DetailPersonActivity.gotoDetailPersonActivity(getActivity(), entity);
            }

            @Override
            public void callFriendRequest(String action, PeopleEntity peopleEntity) {
            }

            @Override
            public void onFriendStatusChanged(PeopleEntity peopleEntity) {
            }
        });
        listView.setAdapter(adapter);
        readTask = new ReadFriendContactTask(getActivity(), LOADER_ID);
        readTask.registerListener(this);
        // The loader is scoped to the activity, not the fragment, so onDestroyView has to destroy
        // it explicitly.
        LoaderManager.getInstance(requireActivity()).initLoader(LOADER_ID, null, readTask.getLoader());
    }

    @Override
    public void onResume() {
        super.onResume();
        requests.setActivity(getActivity());
        if (refresh) {
            // Cleared before the request, so resumes that happen while it runs don't start another
            // fetch.
            refresh = false;
            ApiManager.getInstance().getFriendsUsers(getActivity(), data -> {
                if (data.success && data.data instanceof JSONObject) {
                    Save2MutliProvider.save_Personnel_Friends((JSONObject) data.data);
                } else {
                    // Any reply that is not a successful JSON object sets the flag back, so the
                    // next onResume tries again.
                    refresh = true;
                }
            });
        }
    }

    @Override
    public void setAdapter(List<PeopleEntity> contactEntities, char[] letters) {
        // The section letters are ignored; only the rows reach the adapter.
        if (adapter != null) {
            adapter.setData(contactEntities);
        }
    }

    @Override
    public void filterSearch(String search) {
        // Hands the text to the loader as its new query; before initView has run there is no task
        // and the call does nothing.
        if (readTask != null) {
            readTask.resetLoader(search);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (readTask != null) {
            // Unhooks the listener first so no later result reaches this fragment, then destroys
            // the activity-scoped loader.
            readTask.unregisterListener(this);
            LoaderManager.getInstance(requireActivity()).destroyLoader(LOADER_ID);
        }
    }
}
