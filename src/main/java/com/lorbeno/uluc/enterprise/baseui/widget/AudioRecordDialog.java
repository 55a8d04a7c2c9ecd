/*
 * Shows a recording dialog that a touch outside cannot close, and switches its icon, volume image
 * and hint text between recording, cancel, too-short and recognizing states. showDialog must run
 * first, because it builds the dialog and binds the three views. Each state method and
 * updateVolumeLevel returns at once unless the dialog exists and is showing. dismissDialog closes
 * it and clears the reference, so the next showDialog builds a fresh dialog and view set.
 */
package com.lorbeno.uluc.enterprise.baseui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbeno.uluc.enterprise.R;

public class AudioRecordDialog {

    private Context context;
    private Dialog dialog;

    private ImageView imageRecord;
    private ImageView imageVolume;
    private TextView textHint;


    public AudioRecordDialog(Context context) {
        this.context = context;
    }


    // 显示Dialog
    public void showDialog() {

        dialog = new Dialog(context, R.style.Theme_RecorderDialog);
        View dialogContent = LayoutInflater.from(context).inflate(R.layout.record_dialog, null);
        dialog.setContentView(dialogContent);

        // The view fields are looked up only after setContentView, and they belong to the dialog
        // created in this call.
        imageRecord = (ImageView) dialog.findViewById(R.id.imageRecord);
        imageVolume = (ImageView) dialog.findViewById(R.id.imageVolume);
        textHint = (TextView) dialog.findViewById(R.id.textHint);


        dialog.setCanceledOnTouchOutside(false);  //点击外部 dialog 不消失
        dialog.show();
    }





    //显示正在录音中
    public void stateRecording() {
        //dialog没弹出 此时view不存在
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        // Only the recording state makes the volume image visible, so updateVolumeLevel has a
        // visible effect only here.
        imageRecord.setVisibility(View.VISIBLE);
        imageVolume.setVisibility(View.VISIBLE);
        textHint.setVisibility(View.VISIBLE);
        imageRecord.setImageResource(R.mipmap.icon_dialog_recording);
        textHint.setText(context.getString(R.string.sliding_release_cancel));
    }


    //松手取消发送
    public void stateWantCancel() {
        //dialog没弹出 此时view不存在
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        imageRecord.setVisibility(View.VISIBLE);
        imageRecord.setImageResource(R.mipmap.icon_dialog_cancel);
        // The volume image is hidden here, so later volume updates change it without being seen.
        imageVolume.setVisibility(View.GONE);
        textHint.setVisibility(View.VISIBLE);
        textHint.setText(context.getString(R.string.hold_release_cancel));
    }


    //记录时间短
    public void stateLengthShort() {

        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        imageRecord.setVisibility(View.VISIBLE);
        imageRecord.setImageResource(R.mipmap.icon_dialog_length_short);
        imageVolume.setVisibility(View.GONE);
        textHint.setVisibility(View.VISIBLE);
        textHint.setText(context.getString(R.string.chat_recording_voice_less_one_sec));
    }


    //录音识别中
    public void stateRecogize() {

        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        imageRecord.setVisibility(View.VISIBLE);
        imageRecord.setImageResource(R.mipmap.icon_dialog_recording);
        imageVolume.setVisibility(View.GONE);
        textHint.setVisibility(View.VISIBLE);
        textHint.setText(context.getString(R.string.chat_recording_recpgize));
    }


    //销毁弹框
    public void dismissDialog() {
        // Dismissing twice, or before showing, does nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            //回收dialog
            dialog = null;
        }
    }


    /**
     * 根据音量大小设置图标
     */
    public void updateVolumeLevel(int level) {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }

        // The icon is found by name, for example level 3 looks up mipmap "icon_volume_3". A level
        // with no matching resource gives 0 from getIdentifier.
        int resId = context.getResources().getIdentifier(
                "icon_volume_" + level, "mipmap",
                context.getPackageName());
        imageVolume.setImageResource(resId);
    }
}
