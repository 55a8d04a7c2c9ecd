/*
 * Shows the ringing screen for an incoming conference call and either sends the user into the
 * meeting room or ends the call. initCall loads the CallSession named by the "call_id" extra and
 * closes the screen early if the session is missing, belongs to another id, has no caller, or
 * another call is already active; if the current user created the conference, it joins at once. A
 * local broadcast receiver, registered in onCreate and removed in onDestroy, watches status
 * changes: state -1 terminates with a toast, and state 0 stops the ring, writes a conference
 * system message unless the user rejected, and finishes. Accept launches MeetingRoomActivity with
 * group data parsed from the session; reject terminates the call and finishes two seconds later.
 */
package com.lorbeno.uluc.enterprise.call;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.skyfishjy.library.RippleBackground;
import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseActivity;
import com.lorbeno.uluc.enterprise.contacts.contract.PeopleEntity;
import com.lorbeno.uluc.enterprise.contacts.tools.PeopleEntityQuery;
import com.lorbeno.uluc.enterprise.meeting.MeetingRoomActivity;
import com.lorbeno.uluc.enterprise.utils.ImageUtils;
import com.lorbeno.uluc.enterprise.utils.SPUtil;
import com.lorbeno.voip.api.CallApi;
import com.lorbeno.voip.api.CallSession;
import com.lorbeno.voip.api.Log;
import com.lorbeno.voip.api.MediaManger;
import com.lorbeno.voip.api.MessagingApi;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class IncomingConferenceCallActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set in initView and cleared in onDestroy, so it points at the live screen and is null once
     * that screen is destroyed.
     */
    public static IncomingConferenceCallActivity instance;
    ImageView btReject, btAccept;
    TextView tvCallName;
    ImageView ivCallIcon;

    RippleBackground rippleBackground;

    String callFrome;
    String fromName = "";
    String fromMobile;//from mobile
    String iconUrl;

    /**
     * Becomes true only on reject, which tells the status-0 handler to skip writing the conference
     * system message.
     */
    boolean insertCallLog = false;

    private CallSession callSession;
    PeopleEntity peopleEntity;

    /**
     * Taken from the launching intent's "call_id" extra (0 if absent) and compared with session
     * ids, so that events for other calls can be ignored.
     */
    private long callId;

    /**
     * Reads the CallSession carried as the "call_session" extra and only reacts while this
     * activity is not already finishing.
     */
    private BroadcastReceiver callStatusChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CallSession mcs = (CallSession) intent.getSerializableExtra("call_session");
            int newStatus = mcs.callState;
            String from = mcs.callFrom;
            Log.i(TAG, "callStatusChangedReceive newStatus :  " + newStatus + " from  =" + from + ";callType:" + mcs.type);
            if (IncomingConferenceCallActivity.this.isFinishing()) {
                return;
            }
            switch (newStatus) {
                // State -1 ends the held session, if there is one, and shows a failure toast, but
                // leaves the screen open.
                case -1:
                    if (callSession != null) {
                        callSession.terminate();
                    }
                    showToast(R.string.chat_recording_voice_failed);
                    break;

                case 0:
                    // An event id of -1 counts as matching, so only a real, different id is
                    // ignored: with callId 5, an event id of 7 returns here, while an event id of
                    // -1 or 5 goes on to close the screen.
                    if (mcs != null && mcs.callId != -1L && mcs.callId != callId) {
                        Log.i(TAG, "the call is terminate not from the current call");
                        return;
                    }
                    MediaManger.getInstance(IncomingConferenceCallActivity.this).stopAlarmRing();
                    String reason = (String) intent.getSerializableExtra("sip_reason_text");
                    Log.i(TAG, "callStatusChangedReceive releaseReason :  " + reason);
                    // The message goes to the conference's groupId, used as both sender and
                    // target, with body {"systemType":"conference","creator":fromName}; fromName
                    // is an empty string until initCall resolves the creator.
                    if (!insertCallLog) {
                        String callDown = CallSession.parseGroupInfo("groupId", callSession);
                        JSONObject object = new JSONObject();
                        try {
                            object.put("systemType", "conference");
                            object.put("creator", fromName);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        MessagingApi.insertSystemMessage(callDown, callDown, "system", object.toString(), 2);
                    }
                    finish();
                    break;
            }
        }
    };

    /**
     * A new call delivered to the existing instance reruns initCall, which replaces callId and
     * callSession with the new call's values.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i(TAG, "incoming call from the onNewIntent");
        initCall(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(callStatusChangedReceiver, new IntentFilter("com.lorbeno.voip.callStatusChange"));
        int flag;
        // On KitKat and later, both status and navigation bars are also made translucent; both
        // branches let the screen appear over the lock screen and wake the display.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flag = WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        } else {
            flag = WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
        }
        getWindow().addFlags(flag);
    }

    /**
     * The empty body keeps Back from dismissing the ringing screen, so only accept, reject or a
     * status event can close it.
     */
    @Override
    public void onBackPressed() {
        // you can't back
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        instance = IncomingConferenceCallActivity.this;
        rippleBackground = (RippleBackground) bind(R.id.ripple_content);
        ivCallIcon = (ImageView) bind(R.id.ivCallPhoto);
        tvCallName = (TextView) bind(R.id.tvCallName);
        btReject = (ImageView) bind(R.id.btReject);
        btAccept = (ImageView) bind(R.id.btAccept);
        initCall(getIntent());
        rippleBackground.startRippleAnimation();
        initListener(this, btAccept, btReject);
    }

    /**
     * The checks run in order, and each failing one stops the ring, ends the session where one
     * exists and finishes before any view is filled in.
     */
    private void initCall(Intent callIntent) {
        callId = callIntent.getLongExtra("call_id", 0);
        callSession = CallApi.getCallSessionById(callId);
        if (null == callSession) {
            Log.i(TAG, "the call session is null.");
            MediaManger.getInstance(IncomingConferenceCallActivity.this).stopAlarmRing();
            finish();
            return;
        }
        callFrome = callSession.callFrom;
        Log.i(TAG, "call from == " + callFrome);

        // This is the same mismatch rule as the receiver: a session id of -1 passes, and any other
        // id must equal the requested one.
        if (callSession.callId != -1L && callSession.callId != callId) {
            MediaManger.getInstance(IncomingConferenceCallActivity.this).stopAlarmRing();
            callSession.terminate();
            finish();
            Log.i(TAG, "the call is already not in right position,just end it.");
            return;
        }

        if (TextUtils.isEmpty(callFrome)) {
            MediaManger.getInstance(IncomingConferenceCallActivity.this).stopAlarmRing();
            callSession.terminate();
            finish();
            Log.i(TAG, "the call from name is empty  end it.");
            return;
        }

        // When another call is already in progress, this conference is terminated rather than
        // offered.
        if (IncallActivity.hasCall) {
            MediaManger.getInstance(IncomingConferenceCallActivity.this).stopAlarmRing();
            callSession.terminate();
            Log.i(TAG, "current has a call");
            finish();
            return;
        }

        ImageUtils.loadCircleImage(this, ivCallIcon, iconUrl, ImageUtils.getDefaultContactImageResource(callFrome));
        tvCallName.setText("会议来电");

        // The creator comes from the session's group info; if no contact matches, the name and
        // mobile fall back to the "unknown" string and the fixed caption remains.
        String creatorId = CallSession.parseGroupInfo("creatorId", callSession);
        peopleEntity = PeopleEntityQuery.getInstance().getByID(creatorId);
        if (null != peopleEntity) {
            iconUrl = peopleEntity.icon_url;
            fromName = PeopleEntityQuery.getDisplayName(peopleEntity);
            fromMobile = peopleEntity.mobile;
            tvCallName.setText(fromName + "邀请会议来电");
        } else {
            fromName = getString(R.string.unknown);
            fromMobile = getString(R.string.unknown);
        }
        // When the current user created the conference, the ringing step is skipped and the user
        // joins the meeting room directly.
        if (SPUtil.getUserID().equals(creatorId)) {
            IncomingCallActivity.stopVibrate();
            if (null != callSession) {
                lunchConference(callSession, IncomingConferenceCallActivity.this);
                finish();
            } else finish();
        }
    }

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_incoming_call;
    }

    @Override
    public void onClick(View v) {

        int viewId = v.getId();
        if (viewId == R.id.btAccept) {
            IncomingCallActivity.stopVibrate();
            if (null != callSession) {
                lunchConference(callSession, IncomingConferenceCallActivity.this);
                finish();
            } else {
                finish();
            }
        } else if (viewId == R.id.btReject) {
            IncomingCallActivity.stopVibrate();
            Log.i(TAG, "insert call log==" + callFrome);
            if (callSession != null) {
                callSession.terminate();
                insertCallLog = true;
                int callType;
                if (callFrome != null) {
                    callType = callSession.type;
                }
            } else {
                String callCalleeNo = callFrome;
            }
            // Finishing is delayed two seconds with a one-item Observable instead of happening at
            // once; the subscription is handed to addDisposable.
            addDisposable(Observable.just(" end call").compose(bindToLifecycle()).delay(2, TimeUnit.SECONDS).subscribe(new Consumer<String>() {
                @Override
                public void accept(String s) throws Exception {
                    finish();
                }
            }));
        }
    }

    /**
     * This method is static, so any Activity can open the meeting room for a session; each extra
     * is one group-info field parsed from the session, and "meberList" holds the member list.
     */
    public static void lunchConference(CallSession callSession, Activity packageContext) {

        Intent intent = new Intent(packageContext, MeetingRoomActivity.class);
        // With CLEAR_TOP, if a MeetingRoomActivity is already in the task, the activities above it
        // are cleared instead of another copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("incoming", true);
        intent.putExtra("roomId", CallSession.parseGroupInfo("roomId", callSession));
        intent.putExtra("groupId", CallSession.parseGroupInfo("groupId", callSession));
        intent.putExtra("conferenceIp", CallSession.parseGroupInfo("conferenceIp", callSession));
        intent.putExtra("conferencePort", CallSession.parseGroupInfo("conferencePort", callSession));
        intent.putExtra("creator", CallSession.parseGroupInfo("creatorId", callSession));
        intent.putExtra("meberList", CallSession.parseGroupInfoList("member", callSession));
        packageContext.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This is teardown for the ringing screen: it stops vibration and the ripple, removes the
        // receiver registered in onCreate, and drops the static reference.
        IncomingCallActivity.stopVibrate();
        rippleBackground.stopRippleAnimation();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(callStatusChangedReceiver);
        instance = null;
    }
}
