/*
 * Lets the user edit one text value and hand it back to the caller. The caller passes "title" and
 * "content" extras; the title shows in the bar and the content prefills the edit box. Tapping the
 * save action returns the edited text under the "content" extra with RESULT_OK. The back button
 * just finishes, so the caller gets no data.
 */
package com.lorbeno.uluc.enterprise.more;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseActivity;

public class ModifyInfoActivity extends BaseActivity implements View.OnClickListener {

    private String title;
    private String content;
    private TextView rightTextView;
    private EditText contentEt;
    private TextView titleCenter;

    @Override
    public void initView(Bundle savedInstanceState) {

        title = getIntent().getStringExtra("title");
        content = getIntent().getStringExtra("content");

        bind(R.id.left_back).setOnClickListener(this);
        ((ImageView) bind(R.id.left_back)).setImageResource(R.mipmap.back_black);
        bind(R.id.title_bar_container).setBackgroundColor(getResources().getColor(R.color.colorPrimary_light));
        setStatusTextColor(true, this);

        titleCenter = (TextView) bind(R.id.titleCenter);
        titleCenter.setTextColor(getResources().getColor(R.color.color_333333));
        titleCenter.setText(title);

        rightTextView = (TextView) bind(R.id.titleRight);
        rightTextView.setText(R.string.save);
        rightTextView.setTextColor(getResources().getColor(R.color.color_333333));
        rightTextView.setOnClickListener(this);

        contentEt = (EditText) bind(R.id.text_content);
        contentEt.setText(content);

        // Only for the name field (title 姓名) is the box limited to one line of at most 30 ems,
        // with an ellipsis at the end when it overflows; every other title keeps the layout's
        // defaults.
        if ("姓名".equals(title)) {
            contentEt.setMaxLines(1);
            contentEt.setEllipsize(TextUtils.TruncateAt.END);
            contentEt.setMaxEms(30);
        }

    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        switch (id) {
            case R.id.left_back:
                finish();
                break;
            case R.id.titleRight:
                // An empty box blocks saving: a toast asks for input and the screen stays open, so
                // the caller never receives an empty value.
                if (TextUtils.isEmpty(contentEt.getText())) {
                    showToast("请先输入内容");
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("content", contentEt.getText().toString());
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_modify_info;
    }
}
