/*
 * Binds each row of a swipeable list of friend and business-card requests. It fills the avatar and
 * display name, then picks the message text and the action button's look from the entry's status
 * and from the JSON stored in card_info. It can also show a time header above the row. Two display
 * schemes exist, chosen on each bind by ApiManager.isNewFunction(): the newer statuses
 * PROCESS/EXPIRE/APPLY/REFUSE and the older UNPROCESSED/REJECT. Taps on the buttons, the row and
 * the delete area all pass the bound PeopleEntity, read back from view tags, to the
 * OnFriendClickListener given at construction. setData replaces the list, and setNoTimeFlag is
 * read during each bind.
 */
package com.lorbeno.uluc.enterprise.contacts.ui.newfriend;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.baseadapter.MyBaseAdapter;
import com.lorbeno.uluc.enterprise.contacts.contract.PeopleEntity;
import com.lorbeno.uluc.enterprise.contacts.tools.PeopleEntityQuery;
import com.lorbeno.uluc.enterprise.http.ApiManager;
import com.lorbeno.uluc.enterprise.utils.BasisTimesUtils;
import com.lorbeno.uluc.enterprise.utils.ImageUtils;
import com.lorbeno.uluc.enterprise.utils.SPUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 朋友请求适配器
 */
public class NewFriendAdapter extends MyBaseAdapter<PeopleEntity> {
    protected String TAG = NewFriendAdapter.class.getSimpleName();

    /**
     * context
     */
    private final Context mcontext;

    /**
     * 请求朋友监听
     */
    OnFriendClickListener requestFriendListener;

    /**
     * When true, the time header is hidden in the new scheme whatever the date gap between rows;
     * it defaults to false.
     */
    private boolean noTimeFlag;


    /**
     * 构造方法
     *
     * @param context
     * @param listener
     */
    public NewFriendAdapter(Context context, OnFriendClickListener listener) {
        // The adapter starts with an empty list, so no rows appear until setData is called.
        super(context, R.layout.item_newfriend_new, new ArrayList<PeopleEntity>());

        this.mcontext = context;
        // Every click handler below calls this listener directly, so it must be non-null for taps
        // to be handled.
        this.requestFriendListener = listener;

    }

    /**
     * 设置数据
     *
     * @param list
     */
    public void setData(List<PeopleEntity> list) {
        // Hands the list to the base adapter's updateList, which holds the rows that getList()
        // returns later.
        updateList(list);
    }

    public void setNoTimeFlag(boolean noTimeFlag) {
        this.noTimeFlag = noTimeFlag;
    }

    @Override
    public void setHolder(MyBaseAdapter.MyHolder holder, final PeopleEntity peopleEntity) {
        final ImageView imgPhoto = (ImageView) holder.getView(R.id.img_photo);
        TextView txtName = (TextView) holder.getView(R.id.txt_name);
        final TextView txtMsg = (TextView) holder.getView(R.id.txt_msg);
        final TextView catalogView = (TextView) holder.getView(R.id.contactitem_catalog);
        final TextView txtReject = (TextView) holder.getView(R.id.txt_reject);
        final TextView txtResent = (TextView) holder.getView(R.id.txt_resent);
        // Rows are recycled, so the reject and resend buttons are hidden on every bind and shown
        // again only by the status branches below.
        txtResent.setVisibility(View.GONE);
        txtReject.setVisibility(View.GONE);

        if (ApiManager.isNewFunction()) {
            // The first row always gets a header, built from its own created_at.
            if (holder.getPosition() == 0) {
                catalogView.setText(BasisTimesUtils.getTimeStateNew("" + peopleEntity.created_at));
                catalogView.setVisibility(View.VISIBLE);
            } else {
                // Every other row compares its time with the row just before it.
                int position = holder.getPosition() - 1;
                // Guards the index so that a position outside the current list hides the header
                // instead of throwing.
                if (position >= getList().size() || position < 0) {
                    catalogView.setVisibility(View.GONE);
                } else {
                    PeopleEntity mContent = getList().get(position);
                    String lastCatalog = BasisTimesUtils.getTimeStateNew("" + mContent.created_at);
                    String catalog = BasisTimesUtils.getTimeStateNew("" + peopleEntity.created_at);
                    long l = BasisTimesUtils.getTimeDiffMin(mContent.created_at, peopleEntity.created_at);
                    // The header shows only when the gap exceeds 24 * 60 = 1440. For example, 1500
                    // shows a header and 1000 hides it, so rows close in time to their predecessor
                    // share the header above them.
                    if (l > 24 * 60) {
                        catalogView.setText(catalog);
                        catalogView.setVisibility(View.VISIBLE);
                    } else {
                        catalogView.setVisibility(View.GONE);
                    }
                }
            }
            // Applied last, so it overrides both the first-row rule and the gap rule.
            if (noTimeFlag) {
                catalogView.setVisibility(View.GONE);
            }
        } else {
            catalogView.setVisibility(View.GONE);
        }
        final View line = holder.getView(R.id.line);
        // The divider is hidden under a visible header and on the first row, so it appears only
        // between rows of the same group.
        if (catalogView.getVisibility() == View.VISIBLE) {
            line.setVisibility(View.GONE);
        } else if (holder.getPosition() == 0) {
            line.setVisibility(View.GONE);
        } else {
            line.setVisibility(View.VISIBLE);
        }
        final TextView txtAdd = (TextView) holder.getView(R.id.txt_add);
        RelativeLayout layout_delete = (RelativeLayout) holder.getView(R.id.layout_delete);
        LinearLayout layout_content = (LinearLayout) holder.getView(R.id.layout_content);

        final SwipeMenuLayout swipeMenuLayout = (SwipeMenuLayout) holder.getView(R.id.swipe_layout);

        //添加取头像
        ImageUtils.loadCircleImage(mcontext, imgPhoto, peopleEntity.icon_url,
                ImageUtils.getDefaultContactImageResource(peopleEntity.subuser_id));
        // The display name comes from PeopleEntityQuery rather than a single field of the entity.
        txtName.setText(PeopleEntityQuery.getDisplayName(peopleEntity));

        // In the new scheme the message follows serviceType in card_info; if card_info is not
        // valid JSON, the plain friend-request text is used.
        if (ApiManager.isNewFunction()) {
            try {
                JSONObject jsonObject = new JSONObject(peopleEntity.card_info);
                final String serviceType = jsonObject.optString("serviceType");
                if ("CARD_PUSH".equals(serviceType)) {
                    txtMsg.setText("向你递来了个人名片");
                } else if ("CARD_EXCHANGE".equals(serviceType)) {
                    txtMsg.setText("向你发起交换名片邀请");
                } else if ("CARD_BACK_PUSH".equals(serviceType)) {
                    txtMsg.setText("向你回递来了个人名片");
                } else {
                    txtMsg.setText("向你发起好友申请");
                }
            } catch (JSONException e) {
                txtMsg.setText("向你发起好友申请");
                e.printStackTrace();
            }
            // PROCESS, EXPIRE and APPLY all render as pending: a white label on the button
            // background, the button enabled, and reject shown.
            if ("PROCESS".equals(peopleEntity.status) || "EXPIRE".equals(peopleEntity.status) || "APPLY".equals(peopleEntity.status)) {
                //都是待通过状态 一样几种显示情况
                txtReject.setVisibility(View.VISIBLE);
                txtAdd.setTextColor(mcontext.getResources().getColor(R.color.white));
                txtAdd.setBackgroundResource(R.drawable.button_selector);
                txtMsg.setVisibility(View.VISIBLE);
                txtAdd.setEnabled(true);

                // APPLY is refined by serviceType. CARD_PUSH shows "收下" with resend.
                // CARD_BACK_PUSH reads backPushStatus, where AGREE or REFUSE turns the button into
                // a disabled grey label and hides reject, and any other value shows "收下". All
                // other types show "同意".
                if ("APPLY".equals(peopleEntity.status)) {
                    try {
                        JSONObject jsonObject = new JSONObject(peopleEntity.card_info);
                        final String serviceType = jsonObject.optString("serviceType");
                        if ("CARD_PUSH".equals(serviceType)) {
                            txtAdd.setText("收下");
                            txtResent.setVisibility(View.VISIBLE);
                        } else if ("CARD_BACK_PUSH".equals(serviceType)) {
                            JSONObject jsonObject2 = new JSONObject(peopleEntity.card_info);
                            String optString = jsonObject2.optString("backPushStatus");
                            if ("AGREE".equals(optString)) {

                                //都是已通过状态 一样几种显示情况
                                txtAdd.setTextColor(mcontext.getResources().getColor(R.color.color_91959c));
                                txtAdd.setBackground(null);
                                txtAdd.setText("已同意");
                                txtAdd.setEnabled(false);
                                //不能被点击
                                txtReject.setVisibility(View.GONE);
                            } else if ("REFUSE".equals(optString)) {
                                txtAdd.setTextColor(mcontext.getResources().getColor(R.color.color_91959c));
                                txtAdd.setBackground(null);
                                txtAdd.setText(mcontext.getString(R.string.reject_status));
                                txtAdd.setEnabled(false);
                                //不能被点击
                                txtReject.setVisibility(View.GONE);
                            } else {
                                txtAdd.setText("收下");
                            }

                        } else {
                            txtAdd.setText("同意");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // PROCESS and EXPIRE use the accept_btn string.
                    txtAdd.setText(mcontext.getString(R.string.accept_btn));

                }
            } else if ("REFUSE".equals(peopleEntity.status)) {
                //都是已拒绝状态 一样几种显示情况
                txtAdd.setTextColor(mcontext.getResources().getColor(R.color.color_91959c));
                // A refused entry shows a grey, backgroundless reject_status label; the button
                // stays clickable, but its handler ignores this status.
                txtAdd.setBackground(null);
                txtAdd.setText(mcontext.getString(R.string.reject_status));
                // A refused CARD_PUSH whose backPushStatus is UNTREATED still offers resend; if
                // parsing fails, resend stays hidden.
                try {
                    JSONObject jsonObject = new JSONObject(peopleEntity.card_info);
                    String serviceType = jsonObject.optString("serviceType");
                    if ("CARD_PUSH".equals(serviceType)) {
                        JSONObject jsonObject2 = new JSONObject(peopleEntity.card_info);
                        String optString = jsonObject2.optString("backPushStatus");
                        if ("UNTREATED".equals(optString)) {
                            txtResent.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {//申请完成
                //都是已通过状态 一样几种显示情况
                txtAdd.setTextColor(mcontext.getResources().getColor(R.color.color_91959c));
                // Any status not matched above counts as accepted, with the same
                // CARD_PUSH/UNTREATED resend rule as the refused case.
                txtAdd.setBackground(null);
                try {
                    JSONObject jsonObject = new JSONObject(peopleEntity.card_info);
                    String serviceType = jsonObject.optString("serviceType");
                    if ("CARD_PUSH".equals(serviceType)) {
                        JSONObject jsonObject2 = new JSONObject(peopleEntity.card_info);
                        String optString = jsonObject2.optString("backPushStatus");
                        if ("UNTREATED".equals(optString)) {
                            txtResent.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                txtAdd.setText("已同意");
                if (TextUtils.isEmpty(peopleEntity.invite_message)) {
                } else {
                }
            }
        } else {
            // In the old scheme only UNPROCESSED gets an active accept button; REJECT and
            // everything else get grey labels.
            if ("UNPROCESSED".equals(peopleEntity.status)) {
                txtAdd.setTextColor(mcontext.getResources().getColor(R.color.white));
                txtAdd.setBackgroundResource(R.drawable.button_selector);
                txtAdd.setText(mcontext.getString(R.string.accept_btn));
            } else if ("REJECT".equals(peopleEntity.status)) {
                //都是已拒绝状态 一样几种显示情况
                txtAdd.setTextColor(mcontext.getResources().getColor(R.color.color_91959c));
                txtAdd.setBackground(null);
                txtAdd.setText(mcontext.getString(R.string.reject_status));
            } else {//申请完成
                //都是已通过状态 一样几种显示情况
                txtAdd.setTextColor(mcontext.getResources().getColor(R.color.color_91959c));
                txtAdd.setBackground(null);
                txtAdd.setText(mcontext.getString(R.string.already_added));
                if (TextUtils.isEmpty(peopleEntity.invite_message)) {
                } else {
                }
            }
        }

        // Each button carries its entity as a tag, so a handler reads the item bound to the tapped
        // view.
        txtAdd.setTag(peopleEntity);
        txtReject.setTag(peopleEntity);
        txtResent.setTag(peopleEntity);

        // Reject always sends the fixed action "REJECT".
        txtReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PeopleEntity entity = (PeopleEntity) view.getTag();
                requestFriendListener.callFriendRequest("REJECT", entity);
            }
        });

        // Resend always sends the fixed action "RESENT".
        txtResent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PeopleEntity entity = (PeopleEntity) view.getTag();
                requestFriendListener.callFriendRequest("RESENT", entity);
            }
        });

        // Add sends the entity's own status as the action, and only for pending statuses. Taps in
        // other states do nothing. In the new scheme the status test reads the entity captured at
        // bind time, which is the same object stored in the tag.
        txtAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PeopleEntity entity = (PeopleEntity) view.getTag();

                //添加好友处理
                if (ApiManager.isNewFunction()) {
                    if ("PROCESS".equals(peopleEntity.status) || "EXPIRE".equals(peopleEntity.status)
                            || "APPLY".equals(peopleEntity.status)) {
                        requestFriendListener.callFriendRequest(entity.status, entity);
                    }
                } else {
                    if ("UNPROCESSED".equals(entity.status)) {
                        requestFriendListener.callFriendRequest(entity.status, entity);
                    }
                }
            }
        });

        // The entity is also kept on the holder and set as the tag of the content area for the
        // row-tap handler.
        holder.tag = peopleEntity;
        layout_content.setTag(peopleEntity);
        layout_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PeopleEntity peopleEntity = (PeopleEntity) view.getTag();
                // An empty subuser_id is filled from card_info with whichever of fromUserId or
                // toUserId is not the current user. For example, if the current user ID equals
                // fromUserId, subuser_id becomes toUserId. If neither ID matches, it stays empty.
                // The change is written onto the shared entity, so it persists in the list.
                if (TextUtils.isEmpty(peopleEntity.subuser_id)) {
                    try {
                        JSONObject jsonObject = new JSONObject(peopleEntity.card_info);
                        final String fromUserId = jsonObject.optString("fromUserId");
                        final String toUserId = jsonObject.optString("toUserId");
                        if (SPUtil.getUserID().equals(fromUserId)) {
                            peopleEntity.subuser_id = toUserId;
                        } else if (SPUtil.getUserID().equals(toUserId)) {
                            peopleEntity.subuser_id = fromUserId;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                requestFriendListener.onItemClickListener(peopleEntity);
            }
        });

        layout_delete.setTag(peopleEntity);
        layout_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PeopleEntity peopleEntity = (PeopleEntity) view.getTag();
                // The swipe menu is closed before the delete is reported, so the row does not stay
                // slid open.
                swipeMenuLayout.smoothClose();
                requestFriendListener.onDeleteClickListener(peopleEntity);
            }
        });
    }

    /**
     * Extends RequestFriendListener, whose callFriendRequest receives the action strings above,
     * and adds callbacks for a row tap and a delete.
     */
    public interface OnFriendClickListener extends RequestFriendListener {

        void onItemClickListener(PeopleEntity peopleEntity);

        void onDeleteClickListener(PeopleEntity peopleEntity);
    }


}
