/*
 * Runs a points-centre screen: a paged row of level cards, the selected level's privileges,
 * sign-in progress, and new-user and daily task lists. `initView` binds the views, builds every
 * list, then starts the auto sign-in and sign-in-data requests. Each `onResume` reloads tasks and
 * the level list. Only a successful level load requests the point total, which feeds `setUi` to
 * build the cards. `pointLevelList` is shared by card building, the privilege list and the pager
 * listener. Claiming a task reward reloads tasks, levels and points in that same order.
 */
package com.lorbeno.uluc.enterprise.more.rewardpoint

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorbeno.uluc.enterprise.R
import com.lorbeno.uluc.enterprise.baseui.BaseActivity
import com.lorbeno.uluc.enterprise.baseui.widget.recyclerviewpager.RecyclerViewPager
import com.lorbeno.uluc.enterprise.contacts.ui.newfriend.MobileContactActicity
import com.lorbeno.uluc.enterprise.home.JsonUtil
import com.lorbeno.uluc.enterprise.http.ApiManager
import com.lorbeno.uluc.enterprise.http.ResponseData
import com.lorbeno.uluc.enterprise.moments.activity.MomentsShareActivity
import com.lorbeno.uluc.enterprise.more.SettingPersonalActivity
import com.lorbeno.uluc.enterprise.more.rewardpoint.pointmarket.MarketListActivity
import com.lorbeno.uluc.enterprise.more.vipcenter.BlackH5Activity
import com.lorbeno.uluc.enterprise.utils.DialogManager
import com.lorbeno.uluc.enterprise.utils.ImageUtils
import com.lorbeno.uluc.enterprise.utils.SPUtil
import com.lorbeno.uluc.enterprise.utils.StringUtils

import org.json.JSONObject

class PointCenterActivity : BaseActivity(), View.OnClickListener {
    /**
     * Horizontal pager of level cards; its current page chooses which level's rights fill the
     * privilege list.
     */
    lateinit var mRecyclerView: RecyclerViewPager
    private lateinit var privilegeRecycler: RecyclerView
    private lateinit var signedRecycler: RecyclerView
    private lateinit var newTaskRecycler: RecyclerView
    private lateinit var dailyTaskRecycler: RecyclerView

    lateinit var mAdapter: PointCardAdapter
    private lateinit var privilegeAdapter: PrivilegeAdapter
    private lateinit var signedAdapter: SignedAdapter
    private lateinit var newTaskAdapter: TaskAdapter
    private lateinit var dailyTaskAdapter: TaskAdapter

    lateinit var titleTextView: TextView
    lateinit var rightTextView: TextView
    private lateinit var titltLayout: RelativeLayout
    private lateinit var levelImageView: ImageView
    private lateinit var privilegeTv: TextView
    private lateinit var signedTv: TextView
    private lateinit var newTaskTv: TextView
    private lateinit var avatarIv: ImageView
    private lateinit var pointTv: TextView
    private lateinit var scrollView: NestedScrollView

    /**
     * Last parsed task response; `getTask` replaces it on every successful reload.
     */
    private var taskBean: TaskBean? = null
    private var signedRule: SignedRuleBean? = null
    /**
     * Last point summary from `getTotalPoint`; it stays null until that request succeeds, so the
     * record button may open without a point value.
     */
    private var pointInfoEntity: PointInfoEntity? = null
    /**
     * Level list from the server, cleared and refilled on each `getCardLevel`. `setUi` overwrites
     * each entry's `upgradePoints` in place, so it must be refilled before every `setUi` call.
     */
    private var pointLevelList = ArrayList<PointLevelBean>()

    override fun getRootLayoutId(): Int {
        return R.layout.activity_point_center
    }

    override fun initView(savedInstanceState: Bundle?) {
        bind<View>(R.id.left_back).setOnClickListener(this)
        titleTextView = bind<TextView>(R.id.titleCenter)
        titleTextView.setText("我的积分")
        rightTextView = bind<TextView>(R.id.titleRight)
        rightTextView.setText("积分记录")
        rightTextView.setOnClickListener(this)
        titltLayout = bind<RelativeLayout>(R.id.title_bar)
        bind<ImageView>(R.id.left_back).setImageResource(R.mipmap.back)
        bind<TextView>(R.id.titleCenter).setTextColor(resources.getColor(R.color.colorPrimary_light))
        titltLayout.setBackgroundColor(resources.getColor(R.color.colorPrimary_vip))
        levelImageView = bind(R.id.image_level)
        privilegeTv = bind(R.id.text_privilege)
        signedTv = bind(R.id.text_signed)
        bind<ImageView>(R.id.image_market).setOnClickListener(this)
        newTaskTv = bind(R.id.text_new_task)
        avatarIv = bind(R.id.avatar)
        pointTv = bind(R.id.text_point)
        scrollView = bind(R.id.scrollView)

        bind<TextView>(R.id.text_power).setOnClickListener(this)

        // 等级
        initCardRecycler()
        // 特权
        initPrivilegeRecycer()
        // 签到
        initSignedRecycler()
        // 新手任务
        initNewTaskRecycler()
        // 每日任务
        initDailyTaskRecycler()

        //自动签到
        autoSigned()
        //签到数据
        getSignedData()
    }

    /**
     * Asks the server to sign in for the user. The dialog and refresh happen only when the
     * response reports `checked` with a positive score, so a day already signed shows nothing.
     */
    private fun autoSigned() {
        ApiManager.getInstance().autoSigned(activity, object : ApiManager.RequestCallbackListenser {
            override fun callback(data: ResponseData) {
                if (data.success) {
                    val json =
                        data.data as JSONObject
                    val score = json.optInt("score")
                    val checked = json.optBoolean("checked")
                    if (score > 0 && checked) {
                        // 签到弹窗
                        DialogManager.showSignedDialog(activity, score)
                        // 刷新数据
                        getSignedData()
                    }
                }
            }
        })
    }

    //获取签到数据
    private fun getSignedData() {
        ApiManager.getInstance().getSignedData(activity, object : ApiManager.RequestCallbackListenser {
            override fun callback(data: ResponseData) {
                if (data.success) {
                    val json =
                        data.data as JSONObject
                    // The whole response maps onto `SignedRuleBean`; its `rules` fill the
                    // horizontal day strip and `totalDays` drives the caption.
                    signedRule = JsonUtil.parseObject(json.toString(), SignedRuleBean::class.java)
                    signedAdapter.setNewData(signedRule!!.rules)
                    // Builds "累计签到N天" with only the number N coloured, by passing N as the text to
                    // highlight.
                    var string = StringUtils.highlightText(
                        "累计签到${signedRule!!.totalDays.toString()}天",
                        signedRule!!.totalDays.toString(),
                        "#C1A754",
                        0,
                        0
                    )
                    signedTv.text = string
                }
            }
        })
    }

    /**
     * Tasks and levels reload on every return to the screen, so progress made in other screens
     * shows up here.
     */
    override fun onResume() {
        super.onResume()
        //拉取任务
        getTask()
        getCardLevel()

    }

    //获取等级
    private fun getCardLevel() {
        ApiManager.getInstance().getPointLevel(activity, object : ApiManager.RequestCallbackListenser {
            override fun callback(data: ResponseData) {
                if (data.success) {
                    val json =
                        data.data as JSONObject
                    val array = json.optJSONArray("list")
                    pointLevelList.clear()
                    // The list is refilled before `getTotalPoint` runs, because `setUi` reads
                    // these thresholds.
                    pointLevelList.addAll(JsonUtil.parseArray(array.toString(), PointLevelBean::class.java))
                    if (pointLevelList.size != 0) {
                        // Shows the rights of the current pager page, or the first level's when
                        // that page is not in the list.
                        val pos = mRecyclerView.currentPosition
                        privilegeAdapter.setNewData(pointLevelList[if (pos in pointLevelList.indices) pos else 0].rightList)
                    }
                    // Chained here rather than started in parallel, so the card build always sees
                    // a fresh level list.
                    getTotalPoint()
                }
            }
        })
    }

    private fun getTotalPoint() {
        ApiManager.getInstance().getTotalPoint(activity, object : ApiManager.RequestCallbackListenser {
            override fun callback(data: ResponseData) {
                if (data.success) {
                    val json =
                        data.data as JSONObject
                    pointInfoEntity = JsonUtil.parseObject(json.toString(), PointInfoEntity::class.java)
                    setUi(pointInfoEntity!!)
                }
            }
        })
    }

    /**
     * Puts the avatar and remaining points on screen, then turns each level into a card and picks
     * the level image. For indices 0 to 2 the entry is selected when leftPoints lies in [this
     * threshold, next threshold), and its shown target becomes the next threshold. Index 3 is
     * selected at or above its own threshold and shows 10000. For example, thresholds
     * 0/1000/3000/6000 with 1500 points give selection only on index 1, targets
     * 1000/3000/6000/10000, and `point_level_two`.
     */
    private fun setUi(pointInfoEntity: PointInfoEntity) {
        ImageUtils.loadCircleImage(activity, avatarIv, pointInfoEntity.avatar, R.mipmap.default_head)
        pointTv.text = "积分 " + pointInfoEntity.leftPoints
        var i = 0
        var weatherSelector = false
        var list = ArrayList<PointCardInfo>()


        for (levelBean in pointLevelList) {
            // Taken before the threshold is overwritten below, so it compares against this level's
            // own threshold: true when leftPoints is still below it. With 0/1000/3000/6000 and
            // 1500 points this gives false, false, true, true.
            var isCompleted = pointInfoEntity.leftPoints < levelBean.upgradePoints

            // Reads the following entry, so the list must hold at least i + 2 entries while i is 0
            // to 2.
            if (i <= 2) {
                var level = levelBean.upgradePoints
                var nextLevel = pointLevelList[i + 1].upgradePoints
                if (level > pointInfoEntity.leftPoints || nextLevel <= pointInfoEntity.leftPoints) {
                    weatherSelector = false
                } else {
                    weatherSelector = true
                }
                // Only entry i is changed, so index i + 1 still holds its original threshold when
                // the next loop pass reads it.
                levelBean.upgradePoints = pointLevelList[i + 1].upgradePoints
            }
            // For entries past index 3 neither branch runs, and the flag keeps the previous
            // entry's value.
            if (i == 3) {
                if (pointInfoEntity.leftPoints >= levelBean.upgradePoints) {
                    weatherSelector = true
                } else {
                    weatherSelector = false
                }
                levelBean.upgradePoints = 10000
            }

            // The card number is one-based, and `upgradePoints` now holds the shifted target, not
            // the original threshold.
            list.add(
                PointCardInfo(
                    i + 1, isCompleted, weatherSelector,
                    levelBean.upgradePoints, pointInfoEntity.totalPoints, levelBean.levelName
                )
            )
            // Sets the badge only for indices 0 to 3. If no level is selected, the image keeps
            // whatever it showed before.
            if (weatherSelector) {
                when (i) {
                    0 -> levelImageView.setImageResource(R.drawable.point_level_one)
                    1 -> levelImageView.setImageResource(R.drawable.point_level_two)
                    2 -> levelImageView.setImageResource(R.drawable.point_level_three)
                    3 -> levelImageView.setImageResource(R.drawable.point_level_four)
                }
            }
            i++
        }



        mAdapter.setNewData(list)
    }

    private fun getTask() {
        ApiManager.getInstance().getUserTask(activity, object : ApiManager.RequestCallbackListenser {
            override fun callback(data: ResponseData) {
                if (data.success) {
                    val json =
                        data.data as JSONObject
                    taskBean = JsonUtil.parseObject(json.toString(), TaskBean::class.java)
                    // `NORMAL` items feed the new-user list and `DAILY` items the daily list.
                    newTaskAdapter.setNewData(taskBean!!.NORMAL)
                    dailyTaskAdapter.setNewData(taskBean!!.DAILY)

                    // The new-user heading is hidden when that list is empty, since that list has
                    // no empty view of its own.
                    if (taskBean!!.NORMAL.size == 0) {
                        newTaskTv.visibility = View.GONE
                    } else {
                        newTaskTv.visibility = View.VISIBLE
                    }

                }
            }
        })
    }

    private fun initDailyTaskRecycler() {
        dailyTaskRecycler = bind<RecyclerView>(R.id.recycler_daily_task)
        dailyTaskRecycler.layoutManager = LinearLayoutManager(activity)
        dailyTaskAdapter = TaskAdapter(R.layout.layout_task_item)
        dailyTaskAdapter.bindToRecyclerView(dailyTaskRecycler)
        dailyTaskAdapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                var bean = dailyTaskAdapter.getItem(position) as TaskBean.TaskItem
                // Status 0 routes the user to do the task; status 1 claims the reward. Any other
                // status makes the button do nothing in this list.
                when (bean.completeStatus) {
                    0 -> {
                        when (view.id) {
                            R.id.text_action_btn -> {
                                when (bean.taskCode) {
                                    "DAILY_WALL_ADD" -> {
                                        lunchActivity(MomentsShareActivity::class.java)
                                    }
                                    else -> {
                                        showToast("根据提示完成任务:" + bean.title + ",即可领取积分")
                                    }

                                }
                            }
                        }
                    }
                    1 -> {
                        when (view.id) {
                            R.id.text_action_btn -> {
                                getPointRecord(bean.taskCode)
                            }
                        }
                    }
                }

            }
        })
        // Set after binding so the empty layout is inflated into this recycler and shown while
        // `DAILY` is empty.
        dailyTaskAdapter.setEmptyView(R.layout.view_empty, dailyTaskRecycler)
    }

    private fun initNewTaskRecycler() {
        newTaskRecycler = bind<RecyclerView>(R.id.recycler_new_task)
        newTaskRecycler.layoutManager = LinearLayoutManager(activity)
        newTaskAdapter = TaskAdapter(R.layout.layout_task_item)
        newTaskAdapter.bindToRecyclerView(newTaskRecycler)
        newTaskAdapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                var bean = newTaskAdapter.getItem(position) as TaskBean.TaskItem
                // Unlike the daily list, every status other than 0 claims here.
                when (bean.completeStatus) {
                    0 -> {
                        when (view.id) {
                            R.id.text_action_btn -> {
                                when (bean.taskCode) {
                                    "PROFILE_ADD" -> {
                                        var bundle = Bundle()
                                        // The settings screen gets the stored user info under
                                        // "user_info" in its bundle, and this screen stays open
                                        // beneath it.
                                        bundle.putParcelable("user_info", SPUtil.getUserInfo())
                                        lunchActivityNoFinish(SettingPersonalActivity::class.java, bundle)
                                    }
                                    "FRIEND_INVITE", "ADDRESS_BOOK_OPEN" -> {
                                        startActivity(Intent(activity, MobileContactActicity::class.java))
                                    }

                                    else -> {
                                        showToast("根据提示完成任务:" + bean.title + "即可领取积分")
                                    }

                                }
                            }
                        }
                    }
                    else -> {
                        when (view.id) {
                            R.id.text_action_btn -> {
                                getPointRecord(bean.taskCode)
                            }
                        }
                    }
                }

            }
        })

    }

    /**
     * Claims the points for one task code. On success it reloads tasks and then levels, which in
     * turn reloads points and rebuilds the cards. On failure it shows the server's message.
     */
    private fun getPointRecord(taskCode: String) {
        //领取任务
        ApiManager.getInstance().getPointRecords(taskCode, activity, object : ApiManager.RequestCallbackListenser {
            override fun callback(data: ResponseData) {
                if (data.success) {
                    showToast("领取成功")
                    getTask()
                    getCardLevel()
                } else {
                    showToast(data.msg)
                }
            }
        })
    }

    private fun initSignedRecycler() {
        signedRecycler = bind<RecyclerView>(R.id.recycler_signed)
        signedRecycler.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        signedAdapter = SignedAdapter(R.layout.layout_signed_item)
        signedAdapter.bindToRecyclerView(signedRecycler)
    }

    private fun initPrivilegeRecycer() {
        privilegeRecycler = bind<RecyclerView>(R.id.recycler_privilege)
        privilegeRecycler.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        privilegeAdapter = PrivilegeAdapter(R.layout.layout_privilege_item)
        privilegeAdapter.bindToRecyclerView(privilegeRecycler)
        privilegeAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                var levelId: String? = null
                // Maps the privilege label back to a level index: "V1特权" gives entry 0 through
                // "V4特权" for entry 3. The label is only written by the page listener, so levelId
                // stays null whenever no label matches.
                if (pointLevelList.size != 0) {
                    when {
                        privilegeTv.text == "V1特权" -> {
                            levelId = pointLevelList[0].id
                        }
                        privilegeTv.text == "V2特权" -> {
                            levelId = pointLevelList[1].id

                        }
                        privilegeTv.text == "V3特权" -> {
                            levelId = pointLevelList[2].id

                        }
                        privilegeTv.text == "V4特权" -> {
                            levelId = pointLevelList[3].id

                        }
                    }


                }
                // `IsStage` chooses between the two hosts. Both URLs carry the stored token, the
                // level id, and the tapped item's position as `activeId`.
                if (!ApiManager.IsStage()) {
                    BlackH5Activity.goActivity(
                        activity, "积分权益说明",
                        "https://ops.rewards.example/rights/#/equity?token=" + SPUtil.getToken() + "&level=" + levelId + "&activeId=" + position
                    )
                } else {
                    BlackH5Activity.goActivity(
                        activity, "积分权益说明",
                        "https://testops.rewards.example/rights/#/equity?token=" + SPUtil.getToken() + "&level=" + levelId + "&activeId=" + position
                    )
                }
            }
        })
    }

    private fun initCardRecycler() {

        mRecyclerView = bind<RecyclerViewPager>(R.id.view_pager)
        mRecyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        // Scales cards by distance from the centre slot, from 1.0 when centred down to 0.9.
        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {

            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val childCount: Int =
                    mRecyclerView.getChildCount()
                val width: Int = mRecyclerView.getChildAt(0).getWidth()
                // Left edge a centred card would have; for example, a 1080-wide pager with
                // 900-wide cards gives 90.
                val padding: Int = (mRecyclerView.getWidth() - width) / 2
                for (j in 0 until childCount) {
                    val v: View = recyclerView.getChildAt(j)
                    val rate: Float
                    // Cards at or left of the slot shrink as they move left. A card at 90 gets
                    // rate 0 and scale 1. A card 900 or more to the left of the slot is capped at
                    // rate 1 and scale 0.9.
                    if (v.getLeft() <= padding) {
                        rate = if (v.getLeft() >= padding - v.getWidth()) {
                            (padding - v.getLeft()) * 1f / v.getWidth()
                        } else {
                            1f
                        }
                        v.setScaleY(1 - rate * 0.1f)
                        v.setScaleX(1 - rate * 0.1f)
                    } else {
                        // Cards right of the slot grow as they approach it. With width 1080 and
                        // padding 90, a card at 990 gets rate 0 and scale 0.9, and one at 540 gets
                        // rate 0.5 and scale 0.95.
                        rate = if (v.getLeft() <= recyclerView.getWidth() - padding) {
                            (recyclerView.getWidth() - padding - v.getLeft()) * 1f / v.getWidth()
                        } else {
                            0f
                        }
                        v.setScaleY(0.9f + rate * 0.1f)
                        v.setScaleX(0.9f + rate * 0.1f)
                    }
                }
            }
        })
        mRecyclerView.addOnPageChangedListener(object : RecyclerViewPager.OnPageChangedListener {
            override fun OnPageChanged(oldPosition: Int, newPosition: Int) {
                // Indexes the level list by page, so pages must line up with `pointLevelList`;
                // `setUi` builds one card per entry of that list. This is also the only place the
                // privilege label is written.
                privilegeAdapter.setNewData(pointLevelList[newPosition].rightList)
                privilegeTv.text = "V" + (newPosition + 1) + "特权"
            }

        })
        // Scroll callbacks do not run for a layout with no scroll, so this shrinks the side cards
        // to 0.9 after each layout.
        mRecyclerView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                view: View,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                // With fewer than three children on screen: on page 0 the neighbour is child 1, on
                // any other page it is child 0. With three or more, children 0 and 2 flank the
                // middle card.
                if (mRecyclerView.childCount < 3) {
                    if (mRecyclerView.getChildAt(1) != null) {
                        if (mRecyclerView.currentPosition == 0) {
                            val v1: View = mRecyclerView.getChildAt(1)
                            v1.setScaleY(0.9f)
                            v1.setScaleX(0.9f)
                        } else {
                            val v1: View = mRecyclerView.getChildAt(0)
                            v1.setScaleY(0.9f)
                            v1.setScaleX(0.9f)

                        }
                    }
                } else {
                    if (mRecyclerView.getChildAt(0) != null) {
                        val v1: View = mRecyclerView.getChildAt(0)
                        v1.setScaleY(0.9f)
                        v1.setScaleX(0.9f)
                    }
                    if (mRecyclerView.getChildAt(2) != null) {
                        val v1: View = mRecyclerView.getChildAt(2)
                        v1.setScaleY(0.9f)
                        v1.setScaleX(0.9f)
                    }
                }

            }
        })

        mAdapter = PointCardAdapter(R.layout.layout_point_card_item)
        mAdapter.bindToRecyclerView(mRecyclerView)
        mAdapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                when (view.id) {
                    R.id.text_method -> {
                        // Scrolls the outer scroll view down to a y offset equal to its own
                        // visible height.
                        scrollView.smoothScrollTo(0, scrollView.height);
                    }
                }
            }

        })
    }

    override fun onClick(v: View) {
        when (v.getId()) {
            R.id.left_back -> finish()
            R.id.titleRight -> {
                var bundle = Bundle()
                // The record screen gets "point" only once the summary has loaded; before that the
                // bundle is empty.
                pointInfoEntity?.let {
                    bundle.putInt("point", it.leftPoints)
                }
                lunchActivityNoFinish(PointRecordActivity::class.java, bundle)
            }
            R.id.text_power -> {
                // Opens the level and point rules page on the test host or the production host, as
                // chosen by `IsStage`.
                if (!ApiManager.IsStage()) {
                    BlackH5Activity.goActivity(
                        activity, "等级及积分规则",
                        "https://ops.rewards.example/rights/#/integral"
                    )
                } else {
                    BlackH5Activity.goActivity(
                        activity, "等级及积分规则",
                        "https://testops.rewards.example/rights/#/integral"
                    )
                }
            }
            R.id.image_market -> lunchActivity(MarketListActivity::class.java)

        }


    }

}
