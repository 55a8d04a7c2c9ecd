/*
 * Shows a tabbed feed with a fixed first tab followed by one tab per hot channel from the server,
 * paged by a ViewPager tied to a SlidingTabLayout. initView registers for EventBus events, wires
 * the search and share icons, and requests the channels. A successful response is cached through
 * SPUtil and passed to setUi, and a failed one falls back to that cached JSON if any exists. setUi
 * rebuilds the title and fragment lists in step and installs a fresh adapter, and EventBus events
 * either reset the selected tab or rebuild the tabs from cache.
 */
package com.lorbeno.uluc.enterprise.home

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.SlidingTabLayout
import com.lorbeno.uluc.enterprise.R
import com.lorbeno.uluc.enterprise.baseui.BaseFragment
import com.lorbeno.uluc.enterprise.home.search.SearchAllActivity
import com.lorbeno.uluc.enterprise.http.ApiManager
import com.lorbeno.uluc.enterprise.http.ResponseData
import com.lorbeno.uluc.enterprise.moments.activity.MomentsShareActivity
import com.lorbeno.uluc.enterprise.utils.SPUtil
import com.lorbeno.uluc.enterprise.utils.ScreenUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class MomentIndexFragment : BaseFragment(), View.OnClickListener {
    private lateinit var tablayout: SlidingTabLayout
    private lateinit var viewPager: ViewPager
    private lateinit var pagerAdapter: MyPagerAdapter
    private var mFragments: ArrayList<Fragment> = ArrayList<Fragment>()
    private val mTitles: ArrayList<String> = ArrayList<String>()

    override fun initView(savedInstanceState: Bundle?) {
        // Registration here is paired with unregister in onDestroy, so events are received between
        // those two calls.
        EventBus.getDefault().register(this)
        tablayout = bind(R.id.tablayout) as SlidingTabLayout
        viewPager = bind(R.id.viewPager) as ViewPager
        bind<View>(R.id.image_search_index).setOnClickListener(this)
        bind<View>(R.id.image_moment_share).setOnClickListener(this)
        getHotChannel()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.image_search_index -> lunchActivity(SearchAllActivity::class.java)
            R.id.image_moment_share -> lunchActivity(MomentsShareActivity::class.java)
        }
    }

    override fun getRootLayoutId(): Int {
        return R.layout.fragment_moment_index
    }


    private fun getHotChannel() {
        ApiManager.getInstance().getHotChannel(activity, object : ApiManager.RequestCallbackListenser {
            override fun callback(responseData: ResponseData) {
                if (responseData.success) {
                    val dataList: List<HotChannelEntity> = ArrayList()
                    // When data is not a JSONObject the callback ends quietly, and no tabs are
                    // built.
                    val jsonObject = responseData.data as? JSONObject
                    if (jsonObject == null) {
                        return
                    }
                    val jsonArray = jsonObject.optJSONArray("list")
                    val dataList1: List<HotChannelEntity> = JsonUtil.parseArray(jsonArray.toString(), HotChannelEntity::class.java)
                    // Caching the raw array here is what the failure branch and the "cahenelerror"
                    // event later parse.
                    SPUtil.saveChannel(jsonArray.toString())
                    setUi(dataList1)
                } else {
                    // On failure, tabs are built only if an earlier success left cached JSON;
                    // otherwise the pager keeps whatever it had.
                    if (!TextUtils.isEmpty(SPUtil.getChannel())) {
                        val dataList: List<HotChannelEntity> = ArrayList()
                        val dataList1: List<HotChannelEntity> = JsonUtil.parseArray(SPUtil.getChannel(), HotChannelEntity::class.java)
                        setUi(dataList1)
                    }
                }
            }
        })
    }


    override fun onHidden(hidden: Boolean) {
        super.onHidden(hidden)
        if (!hidden) {
            changeTheStatusBarColor(R.color.colorPrimary)
        }
    }

    private fun setUi(datas: List<HotChannelEntity>) {
        // Both lists are cleared and filled together, so index i in mTitles and mFragments always
        // names the same page for the adapter.
        mTitles.clear()
        mFragments.clear()
        mTitles.add("关注")
        mFragments.add(IndexFragment2())
        for (data in datas) {
            mTitles.add(data.categoryName)
            val fmn = FragmentMomentNew2()
            fmn.setOrgId(data.id)
            fmn.setType("ENTERPRISE")
            fmn.setHot(true)
            mFragments.add(fmn)
        }
        // Tab width is the screen width minus 65dp, split three ways and converted back to dp. At
        // 1080px and density 3, this gives 1080 - 195 = 885 and 885 / 3 = 295px, which is about
        // 98dp.
        tablayout.setTabWidth(ScreenUtils.px2dp(mContext,
            (ScreenUtils.getScreenWidth(activity) - ScreenUtils.dp2px(mContext, 65f)) / 3))
        // A new adapter on each rebuild makes the pager read the replaced lists.
        pagerAdapter = MyPagerAdapter(childFragmentManager)
        viewPager.setAdapter(pagerAdapter)
        // The limit equals the channel count, so with the fixed first tab every page stays loaded
        // on either side of the current one.
        viewPager.setOffscreenPageLimit(datas.size)
        tablayout.setViewPager(viewPager)
        if (datas.size > 1) {
            tablayout.setCurrentTab(0)
        } else {
            tablayout.setCurrentTab(0)
        }
    }

    private inner class MyPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            return mFragments[position]
        }

        override fun getCount(): Int {
            return mFragments.size
        }

        /**
         * Deriving the id from each fragment instance gives rebuilt fragments new ids.
         * FragmentPagerAdapter builds its fragment tags from these ids, so it then uses the new
         * fragments instead of ones cached under the old ids.
         */
        override fun getItemId(position: Int): Long {
            return System.identityHashCode(mFragments[position]).toLong()
        }

        override fun getPageTitle(position: Int): CharSequence {
            return mTitles[position]
        }

    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Delivered on the main thread, so tab changes run on the UI thread. Update and delete events
     * both return to the first tab.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(carrier: EventBusCarrier) {
        when (carrier.eventType) {
            "momentupdate" -> tablayout.setCurrentTab(0)
            "momentdelete" -> tablayout.setCurrentTab(0)
            "cahenelerror" -> if (!TextUtils.isEmpty(SPUtil.getChannel())) {
                val dataList: List<HotChannelEntity> = ArrayList()
                val dataList1: List<HotChannelEntity> = JsonUtil.parseArray(SPUtil.getChannel(), HotChannelEntity::class.java)
                setUi(dataList1)
            }
        }
    }
}
