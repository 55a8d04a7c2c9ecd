/*
 * Builds a one-page screen for adding a customer. initView reads the required "type" extra and
 * wires the back button. It turns the title's right view into an add button that passes the same
 * type to AddCustomerFromAllActivity. It also hands one FragmentAddCustomer to a ViewPager. The
 * inner adapter reads mFragments and mTitles by position, so the two must stay index-aligned.
 */
package com.lorbeno.uluc.enterprise.business.salesmanage

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.lorbeno.uluc.enterprise.R
import com.lorbeno.uluc.enterprise.baseui.BaseActivity
import com.lorbeno.uluc.enterprise.home.HomeFragment
import com.lorbeno.uluc.enterprise.utils.ImageUtils

class AddCustomerActivity : BaseActivity(), View.OnClickListener {
    private val mFragments = ArrayList<Fragment>()
    /**
     * getPageTitle indexes this array by pager position, so it needs at least as many entries as
     * mFragments; one title matches the single fragment.
     */
    private val mTitles = arrayOf("XXX")
    private lateinit var viewPager: ViewPager
    private var mAdapter: MyPagerAdapter? = null
    lateinit var titleTextView: TextView
    lateinit var type: String
    lateinit var titleRight: TextView
    override fun initView(savedInstanceState: Bundle?) {
        // The !! throws if the "type" extra is absent, so every caller must supply it; the value
        // goes to both the fragment and the add button's bundle.
        type = intent.getStringExtra("type")!!
        bind<View>(R.id.left_back).setOnClickListener(this)
        titleTextView = bind<TextView>(R.id.titleCenter)
        titleTextView.text = "新增客户"
        titleRight = bind(R.id.titleRight)
        HomeFragment.getAddImgBtn(
            activity, titleRight
        ).setOnClickListener {
            val bundle = Bundle()
            bundle.putString("type", type)
            lunchActivity(AddCustomerFromAllActivity::class.java, bundle)
        }
        viewPager = bind(R.id.container)
        val fragmentAddCustomer = FragmentAddCustomer()
        // The type is set on the fragment before it is handed to the pager.
        fragmentAddCustomer.type = type
        mFragments.add(fragmentAddCustomer)
        // The adapter is attached after mFragments is filled, so getCount reports 1 on first
        // layout.
        mAdapter = MyPagerAdapter(supportFragmentManager)
        viewPager.adapter = mAdapter
    }

    /**
     * Hides the given TextView and adds an ImageButton of mWidth pixels square to its parent,
     * centred vertically with an mWidth right margin.
     */
    fun getAddImgBtn(context: Context, share: TextView): View {
        val drawable = context.resources.getDrawable(R.mipmap.add)
        val mWidth = context.resources.getDimensionPixelSize(R.dimen.px_20_0_dp)
        drawable.setBounds(0, 0, mWidth, mWidth)
        share.setCompoundDrawables(null, null, drawable, null)
        ImageUtils.buttonEffect(share)
        // The cast throws unless share sits in a RelativeLayout.
        val layoutParams = share.layoutParams as RelativeLayout.LayoutParams
        share.visibility = View.GONE
        val imageButton = ImageButton(context)
        imageButton.setImageResource(R.mipmap.add)
        imageButton.background = null
        val lp = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        lp.width = mWidth
        layoutParams.width = mWidth
        layoutParams.height = mWidth
        lp.height = mWidth
        lp.addRule(RelativeLayout.CENTER_VERTICAL)
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
        layoutParams.rightMargin = mWidth
        lp.rightMargin = mWidth
        // addView below passes the TextView's params, which replace lp, so the button ends up
        // sharing that params object.
        imageButton.layoutParams = lp
        imageButton.tag = "rightCreate"
        (share.parent as ViewGroup).addView(imageButton, layoutParams)
        return imageButton
    }

    override fun onClick(view: View) {
        when (view.id) {
            // Other clicked ids are ignored.
            R.id.left_back -> finish()
        }
    }

    override fun getRootLayoutId(): Int {
        return R.layout.activity_add_customer
    }

    private inner class MyPagerAdapter(fm: FragmentManager) :
        FragmentPagerAdapter(fm) {
        override fun getCount(): Int {
            return mFragments.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return mTitles[position]
        }

        override fun getItem(position: Int): Fragment {
            return mFragments[position]
        }
    }

}
