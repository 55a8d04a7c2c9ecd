/*
 * Shows a paged user guide: initView wires the back button, sets the title, hides the right-hand
 * title view and hands an ordered list of eight drawable IDs to a ManyPictureAdapter on the
 * ViewPager, and tapping back finishes the activity.
 */
package com.lorbeno.uluc.enterprise.more

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.lorbeno.uluc.enterprise.R
import com.lorbeno.uluc.enterprise.baseui.BaseActivity

class UserGuideActivity : BaseActivity(), View.OnClickListener {
    lateinit var rightTextView: TextView
    lateinit var titleTextView: TextView
    lateinit var viewpager: ViewPager

    override fun getRootLayoutId(): Int {
        return R.layout.activity_user_guide
    }

    override fun initView(savedInstanceState: Bundle?) {
        bind<View>(R.id.left_back).setOnClickListener(this)
        titleTextView = bind(R.id.titleCenter)
        titleTextView.setText("使用手册")
        rightTextView = bind(R.id.titleRight)
        rightTextView.setVisibility(View.GONE)
        viewpager = bind(R.id.viewPager)
        // List order is page order, so user_guide_1 is the first page the user sees.
        val pictures: MutableList<Int> = ArrayList<Int>()
        pictures.add(R.drawable.user_guide_1)
        pictures.add(R.drawable.user_guide_2)
        pictures.add(R.drawable.user_guide_3)
        pictures.add(R.drawable.user_guide_4)
        pictures.add(R.drawable.user_guide_5)
        pictures.add(R.drawable.user_guide_6)
        pictures.add(R.drawable.user_guide_7)
        pictures.add(R.drawable.user_guide_8)
        // A limit of 8 covers every other page from any position in this eight-page guide, so all
        // pages stay loaded while swiping.
        viewpager.offscreenPageLimit = 8
        viewpager.adapter = ManyPictureAdapter(getActivity(), pictures)
    }

    override fun onClick(view: View) {
        if (view.id == R.id.left_back) {
            finish()
        }
    }

}
