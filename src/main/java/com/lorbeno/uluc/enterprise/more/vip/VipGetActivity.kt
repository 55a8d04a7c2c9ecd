/*
 * Shows the VIP code redemption screen: a tinted title bar with its right-side item hidden, and a
 * code field whose hint is drawn in a smaller font. Only the back button is handled, and it
 * finishes the activity.
 */
package com.lorbeno.uluc.enterprise.more.vip

import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.SpannedString
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.lorbeno.uluc.enterprise.R
import com.lorbeno.uluc.enterprise.baseui.BaseActivity

class VipGetActivity : BaseActivity(), View.OnClickListener {
    lateinit var titltLayout: RelativeLayout

    lateinit var  titleTextView:TextView

    lateinit var  numberEdit:EditText

    lateinit var  rightTextView:TextView


    override fun initView(savedInstanceState: Bundle?) {
        bind<View>(R.id.left_back).setOnClickListener(this)
        titleTextView = bind<TextView>(R.id.titleCenter)

        titleTextView.setText("兑换VIP会员")

        rightTextView = bind<TextView>(R.id.titleRight)

        rightTextView.setVisibility(View.GONE)
        rightTextView.setOnClickListener(this)

        titltLayout = bind<RelativeLayout>(R.id.title_bar)
        titltLayout.setBackgroundColor(resources.getColor(R.color.colorPrimary_vip))

        (bind<ImageView>(R.id.left_back)).setImageResource(R.mipmap.back)

        numberEdit = bind(R.id.edit_number)
        // Only the hint shrinks to 12dp; text typed into the field keeps the field's own size.
        setEditTextHintSize(numberEdit,"输入兑换码，不区分大小写",12)
    }

    /**
     * The hint is wrapped in an AbsoluteSizeSpan with dip set to true, so size is in dp and scales
     * with screen density. For example, 12 becomes about 36px at density 3.
     */
    fun setEditTextHintSize(editText: EditText, hintText:String, size:Int) {
        val ss = SpannableString(hintText)
        val ass = AbsoluteSizeSpan(size,true)
        // The span covers the whole hint, from 0 to its length, and exclusive bounds mean no text
        // inserted at the edges inherits it.
        ss.setSpan(ass, 0, ss.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        editText.hint = SpannedString(ss)
    }




    override fun onClick(view: View) {
        when (view.id) {
            R.id.left_back -> {
                finish()
            }

        }
    }

    override fun getRootLayoutId(): Int {
        return R.layout.activity_vip_get
    }


}
