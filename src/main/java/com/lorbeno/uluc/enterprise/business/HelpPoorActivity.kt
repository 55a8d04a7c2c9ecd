/*
 * Static screen that only sets up its title bar: the back button finishes the activity, the center
 * title gets a fixed string and the right title view is hidden. The layout comes from
 * getRootLayoutId and the views are wired in initView.
 */
package com.lorbeno.uluc.enterprise.business

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.lorbeno.uluc.enterprise.R
import com.lorbeno.uluc.enterprise.baseui.BaseActivity

class HelpPoorActivity : BaseActivity(), View.OnClickListener {

    override fun getRootLayoutId(): Int = R.layout.activity_help_poor

    override fun initView(savedInstanceState: Bundle?) {
        bind<View>(R.id.left_back).setOnClickListener(this)
        titleTextView = bind<View>(R.id.titleCenter) as TextView
        titleTextView.setText("精准扶贫")
        rightTextView = bind<View>(R.id.titleRight) as TextView
        rightTextView.visibility = View.GONE
    }

    override fun onClick(v: View) {
        when {
            v.id == R.id.left_back -> finish()
        }
    }

    lateinit var titleTextView: TextView
    lateinit var rightTextView: TextView
}
