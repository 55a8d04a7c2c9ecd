/*
 * Builds an app-market screen of three icon lists: a horizontal row of the user's circles, a
 * four-column grid of business tools and a four-column grid of exclusive apps. The two grids are
 * filled with fixed IconMenu entries in onViewCreated, and each entry's lambda opens a native
 * screen, opens a token-bearing web page or shows a toast. The circle row is filled from
 * AppMarketViewModel.circles after fetchMyCircle runs. IconMenuAdapter binds every list, choosing
 * the item layout and image loading by its isCircle flag. Lifecycle callbacks are forwarded to
 * SimpleImmersionProxy, which applies initImmersionBar to give a transparent status bar.
 */
package com.lorbeno.uluc.enterprise.ui.appmarkt.view

import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.gyf.immersionbar.ImmersionBar
import com.gyf.immersionbar.components.SimpleImmersionOwner
import com.gyf.immersionbar.components.SimpleImmersionProxy
import com.lorbeno.ext.bundleOf
import com.lorbeno.ext.toast
import com.lorbeno.uluc.enterprise.R
import com.lorbeno.uluc.enterprise.baseui.BaseFragment
import com.lorbeno.uluc.enterprise.business.findfriend.FindFriendActivity
import com.lorbeno.uluc.enterprise.business.search.OrgListActivity
import com.lorbeno.uluc.enterprise.databinding.CustomBindingAdapter
import com.lorbeno.uluc.enterprise.http.ApiManager
import com.lorbeno.uluc.enterprise.ui.appmarkt.vm.AppMarketViewModel
import com.lorbeno.uluc.enterprise.ui.common.model.ViewEntry
import com.lorbeno.uluc.enterprise.ui.common.view.AbstractAdapter
import com.lorbeno.uluc.enterprise.ui.common.view.AbstractFragment
import com.lorbeno.uluc.enterprise.ui.common.view.WebViewActivity
import com.lorbeno.uluc.enterprise.ui.org.model.OrgInfo
import com.lorbeno.uluc.enterprise.utils.SPUtil

class AppMarketFragment : AbstractFragment(), ViewPager.OnPageChangeListener, SimpleImmersionOwner {

    /**
     * The proxy only sees the visibility and lifecycle events passed on by the overrides below, so
     * each of them must keep its call for the status bar to be styled at the right moment.
     */
    private val mSimpleImmersionProxy = SimpleImmersionProxy(this)

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        mSimpleImmersionProxy.setUserVisibleHint(isVisibleToUser)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mSimpleImmersionProxy.onActivityCreated(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        mSimpleImmersionProxy.onDestroy()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        mSimpleImmersionProxy.onHiddenChanged(hidden)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        mSimpleImmersionProxy.onConfigurationChanged(newConfig)
    }

    /**
     * The status text colour is set first, then ImmersionBar makes the status bar fully
     * transparent with alpha 0 so the layout draws beneath it.
     */
    override fun initImmersionBar() {
        BaseFragment.setStatusTextColor(false, activity)
        ImmersionBar.with(this).statusBarAlpha(0F).transparentStatusBar().init()
    }

    /**
     * The ViewPager callbacks are left empty, so page changes trigger nothing in this fragment.
     */
    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageSelected(position: Int) {

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, showTitle: Boolean): View? {
        val root = inflater.inflate(R.layout.fragment_app_market, container, false)
        return root
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Opens the organization web page and passes the saved token as a query inside the URL
        // fragment, so the page gets the login state from the URL.
        requireView().findViewById<FrameLayout>(R.id.enter_circle).setOnClickListener {
            WebViewActivity.open(this, Uri.parse("${ApiManager.getInstance().h5WebUrl}wap/organization.html#/?token=${SPUtil.getToken()}"), nativeTitleBar = false)
        }

        // The circles scroll horizontally, and both app grids use four columns.
        requireView().findViewById<RecyclerView>(R.id.list_circle).layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.list_business_app).layoutManager = GridLayoutManager(requireContext(), 4)
        requireView().findViewById<RecyclerView>(R.id.list_exclusive_app).layoutManager = GridLayoutManager(requireContext(), 4)

        requireView().findViewById<RecyclerView>(R.id.list_circle).adapter = IconMenuAdapter()

        requireView().findViewById<RecyclerView>(R.id.list_business_app).adapter = IconMenuAdapter().apply {
            // The last entry opens the same organization page as the enter_circle button.
            this.update(
                    listOf(
                            IconMenu("找人脉", R.mipmap.icon_find_friend) { _, _ ->
                                val intent = Intent(requireActivity(), FindFriendActivity::class.java)
                                intent.putExtras(this@AppMarketFragment.bundleOf())
                                this@AppMarketFragment.startActivity(intent)
                            },
                            IconMenu("企业鹰眼", R.mipmap.icon_search_org_detail) { _, _ ->
                                val intent = Intent(requireActivity(), OrgListActivity::class.java)
                                intent.putExtras(this@AppMarketFragment.bundleOf())
                                this@AppMarketFragment.startActivity(intent)
                            },
                            IconMenu("找采购", R.mipmap.icon_my_product) { _, _ ->
                                toast("开发中")
                            },
                            IconMenu("找销售", R.mipmap.icon_use_markete_default) { _, _ ->
                                toast("开发中")
                            },
                            IconMenu("找合作", R.mipmap.icon_use_cooperations_default) { _, _ ->
                                toast("开发中")
                            },
                            IconMenu("找脉团", R.mipmap.icon_use_circle_default) { _, _ ->
                                WebViewActivity.open(this@AppMarketFragment, Uri.parse("${ApiManager.getInstance().h5WebUrl}wap/organization.html#/?token=${SPUtil.getToken()}"), nativeTitleBar = false)
                            }
                    )
            )
        }

        requireView().findViewById<RecyclerView>(R.id.list_exclusive_app).adapter = IconMenuAdapter().apply {
            update(
                    listOf(
                            IconMenu("活动", R.drawable.icon_use_activity_default) { _, _ ->
                                WebViewActivity.open(this@AppMarketFragment, Uri.parse(ApiManager.getActivityUrl(SPUtil.getToken())), nativeTitleBar = false)
                            },
                            IconMenu("会议", R.drawable.icon_use_conference_default) { _, _ ->
                                WebViewActivity.open(this@AppMarketFragment, Uri.parse(ApiManager.getMeettingUrl(SPUtil.getToken())), nativeTitleBar = false)
                            },
                            IconMenu("投票", R.drawable.icon_use_vote_default) { _, _ ->
                                toast("开发中")
                            }
                    )
            )
        }


        // The ViewModel is scoped to this fragment, so it outlives configuration changes while the
        // fragment stays alive.
        val vm = ViewModelProviders.of(this)[AppMarketViewModel::class.java]

        // This circle adapter replaces the one set earlier on list_circle; isCircle=true picks the
        // circle item layout and circle image loading.
        val circleAdapter = IconMenuAdapter(true)
        requireView().findViewById<RecyclerView>(R.id.list_circle).adapter = circleAdapter
        // Circle list stays hidden until the user's circles have been loaded
        requireView().findViewById<RecyclerView>(R.id.list_circle).visibility = View.GONE
        // The observer is tied to viewLifecycleOwner, so results only reach a live view.
        vm.circles.observe(viewLifecycleOwner, Observer {
            // A failed response is ignored, and the list keeps whatever it showed before.
            if (!it.success) return@Observer
            // Null data becomes an empty list. Each click reads the item at the holder's current
            // adapterPosition and takes the id from its OrgInfo, so the id is looked up at click
            // time rather than captured when the item was built.
            val circleMenuList = it.data?.map { bean ->
                IconMenu(bean.organizationName ?: "", R.mipmap.orgnanization_1, bean.logo, bean) { _, holder ->
                    WebViewActivity.open(this@AppMarketFragment, Uri.parse("${ApiManager.getInstance().h5WebUrl}wap/common.html#/organizeCard?organizationId=${((circleAdapter.items[holder.adapterPosition] as IconMenu).obj as OrgInfo).id}&token=${SPUtil.getToken()}"))
                }
            } ?: emptyList()
            // An empty result never hides the list again; it only leaves a previously shown list
            // visible with no items.
            if (circleMenuList.isNotEmpty()) {
                requireView().findViewById<RecyclerView>(R.id.list_circle).visibility = View.VISIBLE
            }
            circleAdapter.update(circleMenuList)
        })
        // The fetch is started after the observer is registered, so its result is delivered to the
        // code above.
        vm.fetchMyCircle()
    }

    class IconMenuViewHolder(view: View) :
            RecyclerView.ViewHolder(view) {
        /**
         * Each view is looked up on first access and then cached for the life of the holder.
         */
        val tvTitle by lazy { itemView.findViewById<TextView>(com.holdingfuture.flutterapp.R.id.tv_title) }
        val ivImage by lazy { itemView.findViewById<ImageView>(com.holdingfuture.flutterapp.R.id.iv_image) }
    }

    class IconMenuAdapter(val isCircle: Boolean = false) : AbstractAdapter<IconMenu, IconMenuViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IconMenuViewHolder {
            return if (isCircle) {
                IconMenuViewHolder(
                        LayoutInflater.from(parent.context)
                                .inflate(R.layout.fragment_app_market_circle_item, parent, false)
                )
            } else {
                IconMenuViewHolder(
                        LayoutInflater.from(parent.context)
                                .inflate(R.layout.fragment_app_market_menu_item, parent, false)
                )
            }
        }

        /**
         * The click listener is replaced on every bind, so a recycled holder runs the lambda of
         * the menu it currently shows.
         */
        override fun onBindViewHolder(holder: IconMenuViewHolder, position: Int) {
            super.onBindViewHolder(holder, position)
            val menu = items[position] as IconMenu
            holder.itemView.setOnClickListener {
                menu.onClickListener?.invoke(it, holder)
            }
            holder.run {
                tvTitle.text = menu.title
                // An entry with no logo, or an empty one, shows its local icon resource. Otherwise
                // the logo is handed to CustomBindingAdapter together with isCircle and the icon.
                // For example, a circle with logo "" shows orgnanization_1 directly.
                if (menu.logo.isNullOrEmpty()) {
                    this.ivImage.setImageResource(menu.icon)
                } else {
                    CustomBindingAdapter.setImage(this.ivImage, menu.logo, isCircle, menu.icon)
                }
            }
        }
    }

    /**
     * An entry pairs a title with a resource icon and can also hold a remote logo and an arbitrary
     * payload. Circle entries carry their OrgInfo here. The click lambda receives the clicked view
     * and its holder.
     */
    data class IconMenu(
        val title: String,
        val icon: Int,
        val logo: String? = null,
        val obj: Any? = null,
        val onClickListener: ((v: View, vh: RecyclerView.ViewHolder) -> Unit)? = null
    ) : ViewEntry() {
        /**
         * Every entry reports id 0, so item ids never tell entries apart.
         */
        override fun getItemId(): Long {
            return 0L
        }
    }

    /**
     * Returning true lets the proxy apply initImmersionBar.
     */
    override fun immersionBarEnabled(): Boolean {
        return true
    }
}
