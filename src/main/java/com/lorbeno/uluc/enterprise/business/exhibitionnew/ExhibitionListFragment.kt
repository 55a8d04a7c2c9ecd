/*
 * Hosts three ExhibitionItemFragment tabs in a ViewPager under a SlidingTabLayout, one each for
 * NOTSTART, PROCESSING and END. mFragments and mTitles line up by index, so the adapter gives
 * position i both the fragment and the title at i.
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

class ExhibitionListFragment : BaseFragment() {

    private var mFragments: ArrayList<Fragment> = ArrayList()
    /**
     * The order must match the getInstance calls in initView, or the tabs will carry the wrong
     * labels.
     */
    private val mTitles = arrayOf("即将进行", "正在进行","已结束")
    private lateinit var tableLayout:SlidingTabLayout
    private lateinit var viewPager:ViewPager
    private lateinit var pagerAdapter:MyPagerAdapter


    override fun getRootLayoutId(): Int {
        return R.layout.fragment_exhibition_list
    }

    override fun initView(savedInstanceState: Bundle?) {
        mFragments.add(ExhibitionItemFragment.getInstance("NOTSTART"))
        mFragments.add(ExhibitionItemFragment.getInstance("PROCESSING"))
        mFragments.add(ExhibitionItemFragment.getInstance("END"))
        tableLayout = bind(R.id.tablayout) as SlidingTabLayout
        viewPager = bind(R.id.viewPager) as ViewPager
        pagerAdapter = MyPagerAdapter(childFragmentManager)
        viewPager.adapter = pagerAdapter
        // With three pages, a limit of 3 covers both neighbours of any tab, so all three fragments
        // stay created and keep their lists.
        viewPager.offscreenPageLimit = 3
        // Called after the adapter is set, because the tab layout takes its titles from that
        // adapter.
        tableLayout.setViewPager(viewPager)
        tableLayout.setCurrentTab(0)
    }

    /**
     * Declared as an inner class so it can read mFragments and mTitles directly. Its count follows
     * mFragments.size.
     */
    private inner class MyPagerAdapter constructor(fm: FragmentManager) : FragmentPagerAdapter(fm) {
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
