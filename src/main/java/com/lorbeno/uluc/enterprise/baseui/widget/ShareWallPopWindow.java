/*
 * Shows a full-width share menu and reports which option was tapped through a listener callback.
 * The constructor inflates the layout, sizes the window to the screen height minus the status bar,
 * and wires each option to send the listener a pair of codes; cancel only dismisses. Dismissing
 * also clears the listener, so it must be set again after each dismissal. The context must be an
 * Activity, because the height calculation casts it.
 */
package com.lorbeno.uluc.enterprise.baseui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorbeno.uluc.enterprise.R;

/**
 *
 * 分享弹出窗
 */

public class ShareWallPopWindow extends PopupWindow {
    private final Context context;
    private final View rootView;

    private int height;
    private int width;
    /**
     * Each option sends a CHOOSE_ code together with a target code: moment sends 111 and 104, the
     * app sends 110 and 103, chat sends 99 and 101, and message sends 100 and 102.
     */
    public static final int SELF=103;
    public static final int CHOOSE_SELF=110;
    public static final int CHOOSE_WECHAT=99;
    public static final int WECHAT=101;
    public static final int CHOOSE_MESSAGE=100;
    public static final int SMS=102;
    public static final int CHOOSE_MOMENT=111;
    public static final int MOMENT=104;

    public ShareWallPopWindow(Context context) {
        this.context=context;
        // The layout is inflated with no parent, so the window size is set explicitly below
        // instead of coming from the layout's own attributes.
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_share_plane_walled, null);
        setContentView(rootView);
        //设置宽度
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置高度
        setHeight(getPopupHeight());
        //设置动画
        setAnimationStyle(R.style.popwin_anim_style);
        //设置背景
        setBackgroundDrawable(new ColorDrawable(0x4F000000));
        // The click handlers are wired only after the content view is set, since they look up
        // children of rootView.
        initView();
    }

    private void mandatoryDraw(){
        rootView.measure(0,0);
        width=rootView.getMeasuredWidth();
        height=rootView.getMeasuredHeight();
    }

    private void initView() {
        TextView share_moment=rootView.findViewById(R.id.text_share_moment);
        share_moment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calls whichever listener was most recently passed to setListener.
                mListener.onChoiceSelect(CHOOSE_MOMENT,MOMENT);
            }
        });
        TextView text_app=rootView.findViewById(com.holdingfuture.flutterapp.R.id.text_app);
        text_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onChoiceSelect(CHOOSE_SELF,SELF);
            }
        });
        TextView text_share_wechat=rootView.findViewById(com.holdingfuture.flutterapp.R.id.text_share_wechat);
        text_share_wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onChoiceSelect(CHOOSE_WECHAT,WECHAT);
            }
        });
        TextView text_share_message=rootView.findViewById(com.holdingfuture.flutterapp.R.id.text_share_message);
        text_share_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onChoiceSelect(CHOOSE_MESSAGE,SMS);
            }
        });
        TextView text_cancel=rootView.findViewById(com.holdingfuture.flutterapp.R.id.text_cancel);
        text_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through the overridden dismiss, which also clears the listener.
                dismiss();
            }
        });
    }

    private onMenuClickListener mListener;
    public interface onMenuClickListener {
        public void onChoiceSelect(int chooseMessage, int message);
    }
    public void setListener(onMenuClickListener mListener) {
        this.mListener=mListener;
    }

    @Override
    public void dismiss() {
        // The window is closed first, then the listener is dropped.
        super.dismiss();
        mListener=null;
    }


    /**
     * The height is the display height minus the status bar; for example, a 1920-pixel display
     * with a 72-pixel status bar gives 1848.
     */
    private int getPopupHeight() {
        Display defaultDisplay = ((Activity) context).getWindowManager().getDefaultDisplay();
        Point point = new Point();
        defaultDisplay.getSize(point);

        int statusBarHeight = 0;
        int statusBarHeightId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the resource is not found, so any positive id means the
        // system dimension exists.
        if (statusBarHeightId > 0) {
            //按status_bar_height资源的ID获取状态栏高度
            statusBarHeight = context.getResources().getDimensionPixelSize(statusBarHeightId);
        } else {
            Rect localRect = new Rect();
            ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(localRect);
            // The top edge of the visible display frame is where the content starts, just below
            // the status bar.
            statusBarHeight = localRect.top;
        }
        return point.y - statusBarHeight;
    }
}
