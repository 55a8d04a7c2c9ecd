/*
 * Hosts two tabs backed by MyExhibitionItemFragment instances built with arguments 1 and 2, paged
 * by a ViewPager and labelled by a SlidingTabLayout. mTitles and mFragments are indexed by the
 * same page position, so the two must stay in the same order and have the same size.
 */
package com.lorbeno.uluc.enterprise.business.exhibitionnew

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.flyco.tablayout.SlidingTabLayout
import com.lorbeno.uluc.enterprise.R
import com.lorbeno.uluc.enterprise.baseui.BaseFragment

class MyExhibitionFragment : BaseFragment() {

    /**
     * Titles are in page order: index 0 labels the fragment built with 1, index 1 the one built
     * with 2.
     */
    private val mTitles = arrayOf("已申请", "已收藏")
    private var mFragments = java.util.ArrayList<Fragment>()
    private lateinit var tableLayout:SlidingTabLayout
    private lateinit var viewPager: ViewPager
    private lateinit var pagerAdapter:MyPagerAdapter

    override fun getRootLayoutId(): Int {
        return R.layout.fragment_my_exhibition
    }

    override fun initView(savedInstanceState: Bundle?) {
        mFragments.add(MyExhibitionItemFragment.getInstance(1))
        mFragments.add(MyExhibitionItemFragment.getInstance(2))
        tableLayout = bind(R.id.tablayout) as SlidingTabLayout
        viewPager = bind(R.id.viewPager) as ViewPager
        pagerAdapter = MyPagerAdapter(childFragmentManager)
        viewPager.adapter = pagerAdapter
        // With only two pages, this limit keeps both fragments alive, so switching tabs does not
        // rebuild either list.
        viewPager.offscreenPageLimit = 2
        // The adapter must already be set here, because the tab layout builds its tabs from the
        // adapter's count and titles.
        tableLayout.setViewPager(viewPager)
        tableLayout.currentTab = 0
    }

    /**
     * The adapter is inner so it can read the fragment's lists; getItem hands out the prebuilt
     * instances rather than creating new ones.
     */
    private inner class MyPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getCount(): Int {
            return mFragments.size
        }
        override fun getPageTitle(position: Int): CharSequence {
            // The count comes from mFragments, so a third fragment without a third title would
            // throw here.
            return mTitles[position]
        }
        override fun getItem(position: Int): Fragment {
            return mFragments[position]
        }
    }
}
