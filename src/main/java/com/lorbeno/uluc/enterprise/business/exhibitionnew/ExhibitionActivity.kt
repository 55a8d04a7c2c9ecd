/*
 * Hosts two tabs, an exhibition list and the user's own exhibitions, in a ViewPager linked to a
 * sliding tab bar. initView fills mFragments with both fragments. MyPagerAdapter reads mFragments
 * and mTitles by the same position, so the two must stay the same length and in matching order.
 */
package com.lorbeno.uluc.enterprise.business.exhibitionnew

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.SlidingTabLayout
import com.lorbeno.uluc.enterprise.R
import com.lorbeno.uluc.enterprise.baseui.BaseActivity

class ExhibitionActivity : BaseActivity(), View.OnClickListener {
    private lateinit var tableLayout: SlidingTabLayout
    private lateinit var viewPager: ViewPager
    lateinit var titleTextView: TextView
    lateinit var rightTextView: TextView
    override fun getRootLayoutId(): Int {
        return R.layout.activity_exhibition
    }

    /**
     * The fragments are created once here, and getItem returns them rather than building a new one
     * per position.
     */
    private var mFragments = ArrayList<Fragment>()
    private lateinit var pagerAdapter: MyPagerAdapter
    private val mTitles = arrayOf("主页", "我的展会")


    override fun initView(savedInstanceState: Bundle?) {
        bind<View>(R.id.left_back).setOnClickListener(this)
        titleTextView = bind<View>(R.id.titleCenter) as TextView
        titleTextView.text = "绿色展会"
        rightTextView = bind<View>(R.id.titleRight) as TextView
        rightTextView.setVisibility(View.GONE)
        mFragments.add(ExhibitionListFragment())
        mFragments.add(MyExhibitionFragment())
        tableLayout = bind<View>(R.id.tablayout) as SlidingTabLayout
        viewPager = bind<View>(R.id.viewPager) as ViewPager
        pagerAdapter = MyPagerAdapter(supportFragmentManager)
        viewPager.adapter = pagerAdapter
        // A limit of 2 keeps both pages alive while the user switches between them.
        viewPager.offscreenPageLimit = 2
        // Tab labels come from the adapter's getPageTitle, so the adapter must be set on the pager
        // before linking.
        tableLayout.setViewPager(viewPager)
        tableLayout.currentTab = 0
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.left_back -> finish()
        }
    }
    private inner class MyPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getCount(): Int {
            return mFragments.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            // Indexes mTitles by position; a third fragment without a third title would throw
            // here.
            return mTitles[position]
        }

        override fun getItem(position: Int): Fragment {
            return mFragments[position]
        }
    }

}
