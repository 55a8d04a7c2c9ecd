/*
 * Builds the More page as a four-column grid of labelled rows, each paired with the action its tap
 * runs. initView fills two parallel lists through row(), labels for the adapter and Runnables for
 * taps, in the same order, so a click position indexes both. Fragment pages open inside
 * BaseFragmentActivity and activities through lunchActivity. The tag and card-privacy rows first
 * query the backend and open their screen from the reply callback.
 */
package com.lorbeno.uluc.enterprise.more;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseFragment;
import com.lorbeno.uluc.enterprise.baseui.BaseFragmentActivity;
import com.lorbeno.uluc.enterprise.business.BussinessItem;
import com.lorbeno.uluc.enterprise.business.exhibition.ChooseExhWayActivity;
import com.lorbeno.uluc.enterprise.business.logisticsmanage.MyLogisticsActivity;
import com.lorbeno.uluc.enterprise.call.CallActivity;
import com.lorbeno.uluc.enterprise.call.callnew.PhoneSaveActivity;
import com.lorbeno.uluc.enterprise.chat.group.GroupChatListActivity;
import com.lorbeno.uluc.enterprise.contacts.FaceToFaceCardActivity;
import com.lorbeno.uluc.enterprise.contacts.SearchFriendActivity;
import com.lorbeno.uluc.enterprise.contacts.contract.PeopleEntity;
import com.lorbeno.uluc.enterprise.home.CompanyItem;
import com.lorbeno.uluc.enterprise.home.FragmentMoment;
import com.lorbeno.uluc.enterprise.home.HomeFragment;
import com.lorbeno.uluc.enterprise.home.IndexFragment;
import com.lorbeno.uluc.enterprise.home.MomentIndexFragment;
import com.lorbeno.uluc.enterprise.http.ApiManager;
import com.lorbeno.uluc.enterprise.login.bean.UserInfo;
import com.lorbeno.uluc.enterprise.mine.MineItemAdapter;
import com.lorbeno.uluc.enterprise.mine.MyCollectActivity;
import com.lorbeno.uluc.enterprise.more.mysub.MySubActivity;
import com.lorbeno.uluc.enterprise.more.rewardpoint.PointCenterActivity;
import com.lorbeno.uluc.enterprise.more.vip.VipCenterActivity;
import com.lorbeno.uluc.enterprise.utils.SPUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The "More" page of MainActivity: one row per screen that no other page starts. Also holds the
 * people whose new moments have not been looked at yet; the moments header shows the count and the
 * first one's avatar.
 */
public class FragmentMore extends BaseFragment {

    /**
     * Static, so there is one list per process, shared by every instance and by any class that
     * reads or writes it; it outlives the fragment.
     */
    public static List<PeopleEntity> newMommetsItems = new ArrayList<>();

    /**
     * rows.get(i) is the label shown at grid position i, and actions.get(i) is what a tap there
     * runs; row() is the only place that adds to either, so their sizes stay equal.
     */
    private final List<BussinessItem> rows = new ArrayList<>();
    private final List<Runnable> actions = new ArrayList<>();

    @Override
    public int getRootLayoutId() {
        return R.layout.fragment_more;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Both lists are emptied first, so a second run of initView does not append a duplicate
        // set and the positions stay aligned.
        rows.clear();
        actions.clear();
        // The order of these calls is the grid order: moments at position 0, channels at 1, and so
        // on. A row added anywhere in the sequence stays aligned because row() appends to both
        // lists at once.
        row(R.string.more_moments, () -> page(FragmentMoment.class));
        row(R.string.more_channels, () -> page(MomentIndexFragment.class));
        row(R.string.more_moments_feed, () -> page(IndexFragment.class));
        row(R.string.more_home, () -> page(HomeFragment.class));
        row(R.string.more_collect, () -> lunchActivity(MyCollectActivity.class));
        row(R.string.more_profile, () -> lunchActivity(SettingPersonalActivity.class));
        row(R.string.my_focus, () -> lunchActivity(MomentCountActivity.class));
        row(R.string.more_skill_tags, () -> openTags(true));
        row(R.string.more_hope_tags, () -> openTags(false));
        row(R.string.more_who_see_me, () -> lunchActivity(WhoSeeMeActivity.class));
        row(R.string.change_security_password, () -> lunchActivity(ResetSecurityPsdActivity.class));
        row(R.string.recovery_settings, () -> lunchActivity(RecoverySettingActivity.class));
        row(R.string.more_user_guide, () -> lunchActivity(UserGuideActivity.class));
        row(R.string.more_company, this::openCompany);
        row(R.string.more_orgs, () -> lunchActivity(MyOrgListDetailActivity.class));
        row(R.string.more_invites, () -> lunchActivity(InviteCompanyActivity.class));
        row(R.string.more_card_privacy, this::openCardPrivacy);
        row(R.string.more_face_to_face, () -> lunchActivity(FaceToFaceCardActivity.class));
        row(R.string.more_save_contact, () -> lunchActivity(PhoneSaveActivity.class));
        row(R.string.more_orders, () -> lunchActivity(MyOrderActivity.class));
        row(R.string.more_points, () -> lunchActivity(PointCenterActivity.class));
        row(R.string.more_vip, () -> lunchActivity(VipCenterActivity.class));
        row(R.string.more_logistics, () -> lunchActivity(MyLogisticsActivity.class));
        row(R.string.more_bookings, () -> lunchActivity(MySubActivity.class));
        row(R.string.more_exhibitions, () -> lunchActivity(ChooseExhWayActivity.class));
        row(R.string.more_calls, () -> lunchActivity(CallActivity.class));
        row(R.string.more_group_chats, () -> GroupChatListActivity.launchActivity(getActivity()));
        row(R.string.add_friends_mobile, () -> lunchActivity(SearchFriendActivity.class));

        RecyclerView list = bind(R.id.more_list);
        // Four columns, so the 28 rows below fill seven full grid rows.
        list.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        MineItemAdapter adapter = new MineItemAdapter(R.layout.layout_bussiness_item);
        adapter.bindToRecyclerView(list);
        // The adapter is given the rows list itself, so adapter positions match the indexes in
        // actions.
        adapter.setNewData(rows);
        // The clicked position is used directly as an index into actions; this holds only while
        // the adapter data is exactly rows.
        adapter.setOnItemClickListener((a, view, position) -> actions.get(position).run());
    }

    /**
     * Adds the label and its action together, which keeps the two lists the same length.
     */
    private void row(int label, Runnable action) {
        rows.add(new BussinessItem(getString(label)));
        actions.add(action);
    }

    /**
     * Fragment pages have no activity of their own; BaseFragmentActivity hosts the given fragment
     * class.
     */
    private void page(Class<? extends Fragment> page) {
        BaseFragmentActivity.launch(getActivity(), page);
    }

    /**
     * SettingTagActivity reads its extras unchecked: "skill" picks skill tags or the people wanted,
     * "info" the user's saved tags of that kind ({industryId, industryName}), as the backend keeps them.
     */
    private void openTags(boolean skill) {
        // Asks for one user, the signed-in one, by passing a single-element id list; the reply
        // arrives in the callback.
        ApiManager.getInstance().queryUsersNew(getActivity(), Collections.singletonList(SPUtil.getUserID()), data -> {
            // A failed call or a reply whose data is not an object gives a null list. Each later
            // step checks for null, so a missing level only drops the "info" extra.
            JSONArray users = data.success && data.data instanceof JSONObject
                    ? ((JSONObject) data.data).optJSONArray("list") : null;
            JSONObject me = users == null ? null : users.optJSONObject(0);
            // skill true reads "skillTags", false reads "hopeKnowTags".
            JSONArray saved = me == null ? null : me.optJSONArray(skill ? "skillTags" : "hopeKnowTags");
            Bundle bundle = new Bundle();
            bundle.putBoolean("skill", skill);
            if (saved != null) {
                // The saved JSON array is passed as its text form.
                bundle.putString("info", saved.toString());
            }
            // The tag screen opens in every case, including after a failed query; only "info" may
            // be missing.
            lunchActivity(SettingTagActivity.class, bundle);
        });
    }

    /** The signed-in user's organisation, shown field by field. */
    private void openCompany() {
        // Built entirely from the cached user info, with no network call.
        UserInfo me = SPUtil.getUserInfo();
        CompanyItem company = new CompanyItem();
        company.organizationId = me.getOrganizationId();
        company.organizationName = me.getOrganizationName();
        company.userId = me.getId();
        Intent intent = new Intent(getActivity(), CompanyDetailActivity.class);
        intent.putExtra("company_name", me.getOrganizationName());
        intent.putExtra("detail", company);
        startActivity(intent);
    }

    /** The privacy of the signed-in user's first own card among the cards the backend lists. */
    private void openCardPrivacy() {
        // Lists the cards from the backend and searches them in order for one whose "userId"
        // equals the signed-in id.
        ApiManager.getInstance().getUsers(getActivity(), data -> {
            JSONArray cards = data.success && data.data instanceof JSONObject
                    ? ((JSONObject) data.data).optJSONArray("list") : null;
            for (int i = 0; cards != null && i < cards.length(); i++) {
                JSONObject card = cards.optJSONObject(i);
                if (card != null && SPUtil.getUserID().equals(card.optString("userId"))) {
                    Bundle bundle = new Bundle();
                    bundle.putString("cardId", card.optString("id"));
                    lunchActivity(CardPrivacySetActivity.class, bundle);
                    // Returning after the first match means only one privacy screen opens, for the
                    // earliest own card in the list.
                    return;
                }
            }
            // Reached when the call failed, the list was missing or empty, or no card belongs to
            // the user.
            showToast(getString(R.string.more_no_card));
        });
    }
}
