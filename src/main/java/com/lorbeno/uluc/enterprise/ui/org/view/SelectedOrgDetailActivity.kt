/*
 * Lists the members passed in the "selects" extra and lets the user delete entries one by one.
 * Each delete removes the tapped index from both users and Contans.CACHE_SELECT, then redraws the
 * list. The back arrow, system back and the back key all return users under "data" with result
 * code 4098. The activity registers itself with App in initView and removes itself in onDestroy.
 */
package com.lorbeno.uluc.enterprise.ui.org.view

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorbeno.uluc.enterprise.App
import com.lorbeno.uluc.enterprise.R
import com.lorbeno.uluc.enterprise.baseui.BaseActivity
import com.lorbeno.uluc.enterprise.common.Contans
import com.lorbeno.uluc.enterprise.ui.org.model.Member
import com.lorbeno.uluc.enterprise.utils.GlideCircleTransform
import java.util.ArrayList

class SelectedOrgDetailActivity : BaseActivity(){

    /**
     * Both stay null until initView runs.
     */
    internal var adapter: BaseQuickAdapter<Member, BaseViewHolder>? = null
    internal var users: ArrayList<Member>? = null
    override fun getRootLayoutId(): Int {
        return R.layout.activity_selected_org_detail
    }

    override fun initView(savedInstanceState: Bundle?) {
        BaseActivity.setStatusTextColor(true, this)
        (this as Activity).let { App.getInstance().addActivity(it) }
        bind<View>(R.id.title_bar).setBackgroundColor(Color.WHITE)
        (bind(R.id.left_back) as ImageView).apply {
            setImageResource(R.mipmap.back_black)

            setOnClickListener {
               setResult(4098,Intent().putExtra("data",users))
               finish()
            }
        }
        bind<View>(R.id.title_bar).setBackgroundColor(Color.WHITE)
        (bind(R.id.titleCenter)  as TextView).apply {
            text = "已选择"
            setTextColor(Color.parseColor("#ff333333"))
        }
        // A missing extra makes this cast throw, since the target type is not nullable.
        users = intent.getSerializableExtra("selects") as ArrayList<Member>

        // The adapter is built on the users list itself, so removals from users show up after
        // notifyDataSetChanged.
        adapter = object : BaseQuickAdapter<Member, BaseViewHolder>(R.layout.listitem_org_select, users) {
            // The avatar is loaded as a circle with the default head as placeholder and on error;
            // iv_delete is registered as a child click so the item child listener receives it.
            override fun convert(holder: BaseViewHolder, org: Member) {
                holder.setText(R.id.tv_name, org.username)
                        .setText(R.id.tv_info, org.depAndJob)
                        .setText(R.id.tv_job, org.orgName)
                        .addOnClickListener(R.id.iv_delete)
                Glide.with(this@SelectedOrgDetailActivity)
                        .load(org.avatar)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.default_head_green)
                        .priority(Priority.HIGH)
                        .fitCenter()
                        .centerCrop()
                        .dontAnimate()
                        .transform(GlideCircleTransform(this@SelectedOrgDetailActivity))
                        .error(R.drawable.default_head_green)
                        .into(holder.getView<View>(R.id.ivPhoto) as ImageView)
                holder.addOnClickListener(R.id.iv_delete)
            }
        }
        // position is the row index; tapping delete on the third row removes index 2 from users
        // and from Contans.CACHE_SELECT before a full redraw.
        adapter!!.setOnItemChildClickListener { adapter, view, position ->
            users!!.removeAt(position)
            Contans.CACHE_SELECT.removeAt(position)
            adapter.notifyDataSetChanged()
        }
        findViewById<RecyclerView>(R.id.rcv_select).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rcv_select).adapter = adapter
    }
    /**
     * The result is set before App exit and the default back handling finish the activity.
     */
    override fun onBackPressed() {
        setResult(4098,Intent().putExtra("data",users))
        App.getInstance().exit()
        super.onBackPressed()

    }

    override fun onDestroy() {
        super.onDestroy()
        (this as Activity).let { App.getInstance().removeActivity(it) }
    }

    /**
     * The back key also sets result 4098 and calls App exit, then defers to the default key
     * handling for the return value.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(4098,Intent().putExtra("data",users))
            App.getInstance().exit()
        }
        return super.onKeyDown(keyCode, event)
    }

}
