/*
 * Shows the exhibition entry screen, which offers two images. Tapping one opens
 * ExhibitionListActivity with type "org" or "people", and that list later uses the type to pick
 * which content URL a row opens. The back control simply finishes the screen.
 */
package com.lorbeno.uluc.enterprise.business.exhibition;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseActivity;

public class ChooseExhWayActivity extends BaseActivity implements View.OnClickListener{
    private TextView titleTextView;
    @Override
    public void initView(Bundle savedInstanceState) {
        bind(R.id.left_back).setOnClickListener(this);
        titleTextView = (TextView) bind(R.id.titleCenter);
        titleTextView.setText("展会入口");

        // The title bar has no right-hand action on this screen.
        bind(R.id.titleRight).setVisibility(View.GONE);
        bind(R.id.image_org).setOnClickListener(this);
        bind(R.id.image_people).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_back:
                finish();
                break;
           // The two type strings must match what ExhibitionListActivity compares against; only
           // "org" is tested there.
           case R.id.image_org:
               ExhibitionListActivity.goActivity(this,"org");
               break;
           case R.id.image_people:
               ExhibitionListActivity.goActivity(this,"people");
               break;
        }
    }

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_choose_exh_way;
    }
}
