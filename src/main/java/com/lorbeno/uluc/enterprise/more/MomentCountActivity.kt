/*
 * Sets up a menu screen that leads to two follow-related screens. Its onCreate shows a dark title
 * and a back arrow that finishes the activity. It then wires one row to open MyFollowsActivity and
 * another to open ChooseTagActivity with a flag extra.
 */
package com.lorbeno.uluc.enterprise.more

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.lorbeno.uluc.enterprise.R
import com.lorbeno.uluc.enterprise.baseui.BaseActivity
import com.lorbeno.uluc.enterprise.login.ChooseTagActivity

class MomentCountActivity : BaseActivity(){
    override fun initView(savedInstanceState: Bundle?) {
        TODO("not implemented")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_moment_count)
        setStatusTextColor(true,this)
        val titleView = bind<TextView>(R.id.titleCenter)
        titleView.text = getString(R.string.my_focus)
        // The eight-digit form is ARGB, so the leading ff makes the colour fully opaque.
        titleView.setTextColor(Color.parseColor("#ff333333"));
        val backView = bind<ImageView>(R.id.left_back)
        backView.setImageResource(R.mipmap.back_black)
        backView.setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_my_org).setOnClickListener {
            startActivity(Intent(this,MyFollowsActivity::class.java))
        }
        findViewById<TextView>(R.id.tv_my_moment).setOnClickListener {
            // The only extra set here is "back" = true, and ChooseTagActivity reads it on its
            // side.
            val intent=Intent(this,ChooseTagActivity::class.java)
            intent.putExtra("back",true)
            startActivity(intent)
        }
    }

}
