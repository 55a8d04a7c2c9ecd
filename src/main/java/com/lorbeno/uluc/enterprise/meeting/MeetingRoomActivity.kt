/*
 * Runs a group audio conference screen. At start it reads the group, room and member extras, fills
 * a member grid from local contacts and configures the SIP conference server. It then either
 * accepts the current foreground call session or asks the server to create a meeting and dials the
 * result. Call-state broadcasts drive the ringback tone, the call timer, deferred muting and
 * member refreshes, and TimerTaskUtils runs a server member-list fetch. memberList is the single
 * list behind the grid; several asynchronous callbacks rewrite it and then call
 * setMemberDeduplication to remove duplicates and pick the grid width.
 */
package com.lorbeno.uluc.enterprise.meeting

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.util.Xml
import android.view.View
import android.view.WindowManager
import android.widget.Chronometer
import android.widget.ImageView

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lorbeno.uluc.enterprise.R
import com.lorbeno.uluc.enterprise.baseui.BaseActivity
import com.lorbeno.uluc.enterprise.chat.group.ChooseGroupMemberActivity
import com.lorbeno.uluc.enterprise.contacts.contract.PeopleEntity
import com.lorbeno.uluc.enterprise.contacts.tools.PeopleEntityQuery
import com.lorbeno.uluc.enterprise.http.ApiManager
import com.lorbeno.uluc.enterprise.http.ResponseData
import com.lorbeno.uluc.enterprise.http.netstatus.NetChangeCallBack
import com.lorbeno.uluc.enterprise.http.netstatus.NetStatusReceiver
import com.lorbeno.uluc.enterprise.utils.DialogManager
import com.lorbeno.uluc.enterprise.utils.ImageUtils
import com.lorbeno.uluc.enterprise.utils.MessageUtils
import com.lorbeno.uluc.enterprise.utils.NetUtil
import com.lorbeno.uluc.enterprise.utils.SPUtil
import com.lorbeno.uluc.enterprise.utils.TimerTaskUtils
import com.lorbeno.voip.api.CallApi
import com.lorbeno.voip.api.CallSession
import com.lorbeno.voip.api.Log
import com.lorbeno.voip.api.MediaManger
import com.lorbeno.voip.api.MessagingApi

import java.io.Serializable
import java.io.StringReader

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser

/**
 * Serves as the click listener for the five buttons bound in initView, so every new clickable view
 * needs a branch in onClick.
 */
class MeetingRoomActivity : BaseActivity(), View.OnClickListener {

    override fun getRootLayoutId(): Int {
        return R.layout.activity_meeting_room
    }

    /**
     * Only logs network changes. It is registered with NetStatusReceiver in registerReceiver and
     * removed in unRegisterReceivers, so those two calls must stay paired.
     */
    private val netChangeCallBack: NetChangeCallBack = object : NetChangeCallBack() {
        override fun onNetConnected(netType: NetUtil.NetType) {
            com.lorbeno.uluc.enterprise.utils.Log.d(TAG, "onNetConnected")
        }

        override fun onNetDisConnected() {
            com.lorbeno.uluc.enterprise.utils.Log.d(TAG, "onNetDisConnected")

        }
    }

    /**
     * Bound once in initRecycler and handed memberList itself, so later clear and add calls on
     * memberList show up after notifyDataSetChanged in setMemberDeduplication.
     */
    private val memberAdapter = MeetingMemberAdapter(R.layout.meeting_member_item)

    lateinit var recyclerView: RecyclerView

    /**
     * These hold the user's toggle choices and both start false; they are flipped by toggleMute
     * and toggleSpeaker and never read back from AudioManager.
     */
    private var isMute = false
    private var isSpeaker = false


    /**
     * Listens on the local action registered in registerReceivers. Each intent's serialized
     * CallSession replaces callSession before its state is examined.
     */
    private val callStatusChangedReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {

            // The cast throws if the extra is missing, so every broadcast on this action must
            // carry "call_session".
            callSession = intent.getSerializableExtra("call_session") as CallSession
            val state = callSession!!.callState
            Log.i(TAG, "call state change new state : $state")
            // States arrive as raw integers from callState, and any value not listed falls into
            // the empty else branch.
            when (state) {
                7 -> MediaManger.getInstance(this@MeetingRoomActivity)
                    .playLocalEarlyMedia(R.raw.ringbacktone)
                // State 0 closes the screen unless flag is true. In that case the flag is cleared,
                // so only one state 0 is absorbed.
                0 ->
                    if (flag) {
                        com.lorbeno.uluc.enterprise.utils.Log.e(TAG, "net  change")
                        flag = false
                    } else
                        finish()

                -1 -> {
                    if (callSession != null) {
                        callSession!!.terminate()
                    }
                    showToast(R.string.chat_recording_voice_failed)
                }
                // isConnected makes repeated state 2 broadcasts start the timer and vibrate only
                // once. It is set before setMute because setMute applies the mute only when
                // isConnected is already true.
                2 ->
                    if (!isConnected) {
                        setTimer()
                        isConnected = true
                        MessageUtils.playCallVibratorOneTime()
                        if (changeMuteFlag) {
                            // 通话前有改变静音状态请求，则通话建立时在改变下静音状态
                            Log.i(TAG, "mute flag has changed when media before connected.->connected")
                            setMute(isMute)
                        }
                    }
                // The XML of member changes is parsed into Person entries. updateMember acts only
                // if the same XML also set conferenceRoom to one matching conferenceID.
                28 -> {
                    Log.i("memberChangedInfo", callSession!!.memberStatusChangedInfoStr)
                    updateMember(getPersonsByXmlString(callSession!!.memberStatusChangedInfoStr))
                }
                else -> {
                }
            }
        }
    }

    //**********ViewImplCode#Start***********
    lateinit var callTime: Chronometer

    /**
     * Set by setMute when a mute toggle happens before the call connects, and cleared once the
     * mute is applied.
     */
    internal var changeMuteFlag = false

    internal var isConnected = false

    var flag = false
    var callSession: CallSession? = null
    var conferenceRoom: String? = null
    var memberList: ArrayList<PeopleEntity>? = null
    /**
     * Defaults are replaced by non-empty "conferenceIp" and "conferencePort" extras, and again by
     * the sipUrl of a newly created meeting.
     */
    private var serverIp = "203.0.113.1"
    private var serverPort = "5064"

    /**
     * This is the dial target. It is replaced by the caller address for incoming calls, and by
     * "conference-" plus the room number in setRoom. updateMember compares it against
     * conferenceRoom.
     */
    var conferenceID = "conference-3000"
    var groupId = ""
    var meetingId = ""
    var creator = ""
    internal var incomingCall = false
    lateinit var audioManager: AudioManager
    /**
     * Ids of people to call, taken from the launch intent. They are used to look up local contacts
     * and are sent with createMeeting.
     */
    var member = arrayListOf<String>()


    /**
     * Order matters here. memberList must exist before initRecycler hands it to the adapter, and
     * the recycler must be bound before loadMemberInfo triggers a layout change. audioManager and
     * the call receiver must be ready before the call is accepted or dialed, so early state
     * broadcasts can be handled.
     */
    override fun initView(savedInstanceState: Bundle?) {
        // Lets the call screen appear over the lock screen and keeps the display on for the whole
        // call.
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        if (Build.VERSION.SDK_INT >= 19) {
            // 透明状态栏
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            // 透明导航栏
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        }
        bind<View>(R.id.img_back).setOnClickListener(this)
        bind<View>(R.id.img_add_member).setOnClickListener(this)
        bind<View>(R.id.img_disconnect).setOnClickListener(this)
        bind<View>(R.id.ivSpeaker).setOnClickListener(this)
        bind<View>(R.id.ivMute).setOnClickListener(this)
        callTime = bind(R.id.text_time) as Chronometer
        callTime.text = getString(R.string.calling)

        groupId = intent.getStringExtra("groupId")
        meetingId = intent.getStringExtra("roomId")
        creator = intent.getStringExtra("creator")
        member = intent.getStringArrayListExtra("meberList")
        incomingCall = intent.getBooleanExtra("incoming", false)
        if (memberList == null) {
            memberList = ArrayList()
        }
        initRecycler()
        loadMemberInfo()
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager

        registerReceivers()
        val conferenceIp = intent.getStringExtra("conferenceIp")
        val conferencePort = intent.getStringExtra("conferencePort")
        // Only non-empty extras replace the defaults; a null or "" value keeps them.
        if (!TextUtils.isEmpty(conferenceIp))
            serverIp = conferenceIp
        if (!TextUtils.isEmpty(conferencePort))
            serverPort = conferencePort
        // Configures the conference with the extra-derived server before either branch. For
        // outgoing calls setRoom configures it again with the server from the created meeting.
        CallApi.initSipConferenceCallType(serverIp, serverPort, groupId, creator, member)
        // An incoming call accepts the foreground session and starts member checks using the
        // "roomId" extra. An outgoing call only creates the meeting here, and dialing waits for
        // the server reply in setRoom.
        if (incomingCall) {
            callSession = CallApi.getFgCallSession()
            conferenceID = callSession!!.callFrom
            callSession!!.accept()
            checkMeetingUser()
        } else {
            getRoom()
        }
        registerReceiver()

    }

    /**
     * Passes getRoomMember to TimerTaskUtils as its task, so the server member list is fetched on
     * that timer until cancelTimer runs in onDestroy.
     */
    private fun checkMeetingUser() {
        TimerTaskUtils.startTimer(object : TimerTaskUtils.TaskListener {
            override fun execTask() {
                getRoomMember()
            }
        })
    }

    private fun registerReceiver() {
        NetStatusReceiver.registerNetworkStateReceiver(getActivity())
        NetStatusReceiver.registerNetChangeCallBack(netChangeCallBack)
    }

    /**
     * The grid starts at four columns. setMemberDeduplication later switches it between two and
     * four columns depending on the member count.
     */
    private fun initRecycler() {
        recyclerView = bind(R.id.recycler) as RecyclerView
        recyclerView.layoutManager = GridLayoutManager(getActivity(), 4)
        memberAdapter.bindToRecyclerView(recyclerView)
        memberAdapter.setNewData(memberList)
    }

    /**
     * Builds the first list from local contacts: the passed ids plus the current user's id, so
     * ["a","b"] is queried as ["a","b",self]. An empty member list skips the lookup, leaving the
     * grid empty until a server refresh fills it.
     */
    private fun loadMemberInfo() {
        if (member.isNotEmpty()) {
            val peopleIds = ArrayList<String>(member)
            peopleIds.add(SPUtil.getUserID())
            memberList!!.clear()
            val peopleEntityList = PeopleEntityQuery.getInstance().queryPeoplesyById(peopleIds)
            memberList!!.addAll(peopleEntityList)

            if (!isFinishing || !isDestroyed) {
                runOnUiThread { setMemberDeduplication() }
            }
        }
    }


    /**
     * Asks the server to create a meeting owned by the current user for this group and sends the
     * invite list. On success the returned object goes to setRoom, which dials; on failure the
     * server message is toasted and no call is placed.
     */
    private fun getRoom() {
        val params = HashMap<String, String?>()
        params["createId"] = SPUtil.getUserID()
        params["groupId"] = groupId

        ApiManager.getInstance()
            .createMeeting(getActivity(), params, member, object : ApiManager.RequestCallbackListenser {
                override fun callback(data: ResponseData) {
                    if (data.success) {
                        val roomBean = data.data as JSONObject
                        setRoom(roomBean)
                    } else
                        showToast(data.msg)
                }

            })

    }

    /**
     * Refreshes in two steps. First it reads the room's status list and keeps non-empty user ids
     * whose status is CONNECTED or INVITE, noting each status except the current user's. Then it
     * fetches profiles for those ids and rebuilds memberList, attaching each stored status; the
     * current user's entry gets null.
     */
    private fun getRoomMember() {
        val params = HashMap<String, String?>()
        params["createId"] = SPUtil.getUserID()
        params["groupId"] = groupId

        ApiManager.getInstance().meetingUserList(getActivity(), meetingId,
            object : ApiManager.RequestCallbackListenser {
                override fun callback(data: ResponseData) {
                    if (data.success) {
                        val data = data.data as JSONObject
                        val list = data.optJSONArray("list")
                        val members = ArrayList<String>()
                        val userStatus = HashMap<String, String>()
                        for (i in 0 until list.length()) {
                            val jsonObject = list[i] as JSONObject
                            val userId = jsonObject.optString("userId")
                            val status = jsonObject.optString("status")
                            if (!TextUtils.isEmpty(userId)) {
                                // Any other status drops the user, so people who have left
                                // disappear on the next refresh.
                                if (status == "CONNECTED" || status == "INVITE") {
                                    members.add(userId)
                                    if (userId != SPUtil.getUserID())
                                        userStatus[userId] = status
                                }
                            }
                        }

                        ApiManager.getInstance().queryUsersNew(getActivity(),
                            members, object : ApiManager.RequestCallbackListenser {
                                override fun callback(data: ResponseData) {
                                    if (data.success) {
                                        val data1 = data.data as JSONObject
                                        val list = data1.optJSONArray("list")
                                            ?: JSONArray()
                                        // The list is cleared only when the profile query
                                        // succeeds. On failure the previous members stay and are
                                        // just deduplicated again.
                                        memberList!!.clear()
                                        for (i in 0 until list.length()) {
                                            val entity =
                                                PeopleEntity.parseJsonFromVcardGroup(list.getJSONObject(i))
                                            entity.status = userStatus[entity.subuser_id]
                                            memberList!!.add(entity)
                                        }
                                    }
                                    // the grid shows the list once the query has filled it
                                    if (!isFinishing || !isDestroyed) {
                                        runOnUiThread { setMemberDeduplication() }
                                    }
                                }
                            })

                    }
                }

            })
    }

    /**
     * Sends the picked ids as invitations to meetingId. The members were already added locally by
     * onActivityResult, and only a failure gives feedback, as a toast.
     */
    private fun inviteMembers(member: ArrayList<String>) {
        val params = HashMap<String, String?>()
        params["createId"] = SPUtil.getUserID()
        params["roomId"] = meetingId

        ApiManager.getInstance()
            .inviteMeetingMember(getActivity(), params, member, object : ApiManager.RequestCallbackListenser {
                override fun callback(data: ResponseData) {
                    if (data.success) {
                        val roomBean = data.data as JSONObject
                    } else
                        showToast(data.msg)
                }

            })

    }

    /**
     * Stores the room id as meetingId and starts member checks. A sipUrl such as "h:5070" splits
     * into serverIp "h" and serverPort "5070", and with number 42 the dial target becomes
     * "conference-42". With fewer than two parts, the previous server and target remain.
     */
    private fun setRoom(roomBean: JSONObject?) {
        if (roomBean == null) finish()
        val sipUrl = roomBean!!.optString("sipUrl")
        val roomId = roomBean.optString("id")
        meetingId = roomId
        checkMeetingUser()
        val split = sipUrl.split(":")
        if (split.size >= 2) {
            serverPort = split[1]
            serverIp = split[0]
            conferenceID = "conference-" + roomBean.optString("number")
        }

        // Reconfigures the conference with an empty member list and then dials conferenceID. The
        // returned session becomes callSession, so disconnectCall can end it.
        CallApi.initSipConferenceCallType(serverIp, serverPort, groupId, creator, ArrayList<String>())
        callSession = CallApi.initiateAudioCall(conferenceID)
        val systemJson = JSONObject()
        try {
            systemJson.put("systemType", "conference")
            systemJson.put("creator", SPUtil.getUserInfo().name)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Posts a "conference" system message with the creator's name into the group chat.
        // terminateCall posts the matching "conferenceEnd" message the same way.
        MessagingApi.insertSystemMessage(groupId, groupId, "system", systemJson.toString(), 2)

    }

    /**
     * Stops the member timer and removes the call and network receivers registered in initView.
     * The call itself is ended only through disconnectCall.
     */
    override fun onDestroy() {
        super.onDestroy()
        TimerTaskUtils.cancelTimer()
        unRegisterReceivers()
    }
    //**********ViewImplCode#End***********

    /**
     * 设置麦克风静音，未接通时先记下，接通后再设置
     */
    private fun setMute(isMute: Boolean) {
        // Communication mode is set before muting the microphone. Before connection only the flag
        // is recorded, and the state 2 handler later calls this again with the current isMute.
        if (isConnected) {
            changeMuteFlag = false
            audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
            audioManager.setMicrophoneMute(isMute)
        } else {
            changeMuteFlag = true
        }
    }

    /**
     * Unlike mute, the speaker route is applied at once, whatever the connection state. The button
     * is marked selected and its circle icon is redrawn white when on and dark when off.
     */
    private fun toggleSpeaker() {
        isSpeaker = !isSpeaker
        audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
        audioManager.isSpeakerphoneOn = isSpeaker

        val v = findViewById<View>(R.id.ivSpeaker)
        v.isSelected = isSpeaker
        if (isSpeaker)
            ImageUtils.loadCircleImage(getActivity(), bind(R.id.img_speaker) as ImageView, R.color.white)
        else
            ImageUtils.loadCircleImage(getActivity(), bind(R.id.img_speaker) as ImageView, R.color.color_363741)
    }

    /**
     * The icon and selection change immediately even when setMute has to defer the actual
     * microphone mute until connection.
     */
    private fun toggleMute() {
        isMute = !isMute
        val v = findViewById<View>(R.id.ivMute)
        v.isSelected = isMute
        if (isMute)
            ImageUtils.loadCircleImage(getActivity(), bind(R.id.img_mute) as ImageView, R.color.white)
        else
            ImageUtils.loadCircleImage(getActivity(), bind(R.id.img_mute) as ImageView, R.color.color_363741)

        setMute(isMute)
    }


    /**
     * Uses LocalBroadcastManager, so only in-process broadcasts with this action reach
     * callStatusChangedReceiver.
     */
    private fun registerReceivers() {
        LocalBroadcastManager.getInstance(applicationContext).registerReceiver(
            callStatusChangedReceiver,
            IntentFilter("com.lorbeno.voip.callStatusChange")
        )
    }

    /**
     * An empty list is ignored. Members are replaced only when conferenceRoom contains
     * conferenceID, for example "sip:conference-42" contains "conference-42". conferenceRoom keeps
     * its last value across broadcasts whose XML names no conference.
     */
    private fun updateMember(personList: List<Person>) {
        if (personList.isEmpty())
            return
        if (!TextUtils.isEmpty(conferenceRoom) && conferenceRoom!!.contains(conferenceID)) {
            val list = arrayListOf<String>()
            for (person in personList) {
                list.add(person.userId)
            }

            ApiManager.getInstance().queryUsersNew(getActivity(),
                list, object : ApiManager.RequestCallbackListenser {
                    override fun callback(data: ResponseData) {
                        if (data.success) {
                            val data1 = data.data as JSONObject
                            val list = data1.optJSONArray("list")
                                ?: JSONArray()
                            // Entities rebuilt here carry no status, unlike those from
                            // getRoomMember.
                            memberList!!.clear()
                            for (i in 0 until list.length()) {
                                val entity =
                                    PeopleEntity.parseJsonFromVcardGroup(list.getJSONObject(i))
                                memberList!!.add(entity)
                            }
                            setMemberDeduplication()
                        }
                    }

                })

        }
    }


    /**
     * The base is set to now, so the chronometer counts from the moment of connection and replaces
     * the "calling" text set in initView.
     */
    private fun setTimer() {
        callTime.base = SystemClock.elapsedRealtime()
        callTime.start()
        Log.i(TAG, "time is start " + callTime.text)
    }

    private fun unRegisterReceivers() {
        LocalBroadcastManager.getInstance(applicationContext).unregisterReceiver(callStatusChangedReceiver)
        NetStatusReceiver.unRegisterNetworkStateReceiver(getActivity())
        NetStatusReceiver.removeRegisterNetChangeCallBack(netChangeCallBack)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.img_back -> {
                onBackPressed()
            }
            R.id.ivMute -> {
                toggleMute()
            }
            R.id.ivSpeaker -> {
                toggleSpeaker()
            }
            R.id.img_disconnect -> {
                disconnectCall()
            }
            // Opens the member picker with request code 8208 and the current members. The picked
            // people come back through onActivityResult under the same code.
            R.id.img_add_member -> {
                val intent = Intent(this, ChooseGroupMemberActivity::class.java)
                intent.putExtra("requestcode", 8208)
                intent.putExtra("group_id", groupId)
                intent.putExtra("memberList", memberList as Serializable?)
                startActivityForResult(intent, 8208)
            }
            else -> {
            }
        }

    }


    /**
     * Requires a non-null callSession, which disconnectCall checks before calling. flag is cleared
     * so a later state 0 closes the screen.
     */
    private fun terminateCall() {
        flag = false
        callSession!!.terminate()
        val systemJson = JSONObject()
        try {
            systemJson.put("systemType", "conferenceEnd")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        MessagingApi.insertSystemMessage(groupId, groupId, "system", systemJson.toString(), 2)
    }

    /**
     * Stops any alarm ring and the early media started on state 7 before terminating. The screen
     * finishes whether or not a session existed.
     */
    private fun disconnectCall() {
        if (null != callSession) {
            MediaManger.getInstance(this).stopAlarmRing()
            MediaManger.getInstance(this).stopLocalEarlyMedia()
            terminateCall()
        }
        finish()
    }


    //活动返回事件
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // A cancelled picker changes nothing.
        if (resultCode != RESULT_OK) return

        when (requestCode) {
            8208 -> {
                // The picker must return "invite_members" with RESULT_OK, or data!! throws. Picked
                // people are shown at once with status INVITE, deduplicated, and their ids are
                // then sent to the server.
                val data = intent?.getParcelableArrayListExtra<PeopleEntity>("invite_members")
                val members = arrayListOf<String>()

                for (entity in data!!) {
                    members.add(entity.subuser_id)
                    entity.status = "INVITE"
                    memberList!!.add(entity)
                }
                setMemberDeduplication()

                inviteMembers(members)
            }

        }
    }

    /**
     * Pull-parses member XML from three sources. A text starting with "sip:conference" sets
     * conferenceRoom to the part before "@". A text starting with "zq" becomes a Person. Each
     * closing endpoint tag turns its entity attribute into a Person.
     */
    private fun getPersonsByXmlString(xml: String): List<Person> {
        var endTag: String?
        var entity = ""
        val personList = ArrayList<Person>()

        val parser = Xml.newPullParser()
        parser.setInput(StringReader(xml))
        var eventType = parser.eventType

        while (eventType != XmlPullParser.END_DOCUMENT) {
            when (eventType) {
                XmlPullParser.START_DOCUMENT -> {
                }
                XmlPullParser.START_TAG -> {
                    // Only the most recent opening endpoint's entity is kept, so each endpoint's
                    // entity is read when its own closing tag arrives.
                    endTag = parser.name
                    Log.i("getPersonsByXmlString startTag", endTag)
                    if ("endpoint" == endTag) {
                        entity = parser.getAttributeValue(null, "entity")

                    }

                }
                XmlPullParser.TEXT -> {
                    val text = parser.text
                    Log.i("getPersonsByXmlString text", text)
                    if (!TextUtils.isEmpty(text) && text.startsWith("sip:conference"))
                        conferenceRoom = text.split("@")[0]

                    if (!TextUtils.isEmpty(text) && text.startsWith("zq")) {
                        val person = Person(text)
                        personList.add(person)
                    }

                }
                XmlPullParser.END_TAG -> {
                    val endTag = parser.name
                    Log.i("getPersonsByXmlString endTag", endTag)
                    if ("endpoint" == endTag) {
                        Log.i("getPersonsByXmlString entity", entity)
                        // An entity "sip:u1@h" becomes "sip:u1:h" and splits into
                        // ["sip","u1","h"], giving Person("u1"). An entity with no separator
                        // yields nothing.
                        entity = entity.replace("@", ":")
                        val split = entity.split(":")
                        if (split.size > 1) {
                            val person = Person(split[1])
                            personList.add(person)
                        }
                    }
                }
                else -> {
                }
            }
            eventType = parser.next()
        }
        // An empty list is returned as is; otherwise duplicates from text and endpoint entries are
        // removed.
        return if (personList.size == 0) {
            personList
        } else {
            setPersonDeduplication(personList)
        }

    }

    /**
     * Removes duplicates in place by Person equality and keeps the first occurrence, so [a,b,a,a]
     * becomes [a,b]. After a removal, j is stepped back so the element that shifted into slot j is
     * also compared.
     */
    private fun setPersonDeduplication(list: ArrayList<Person>): ArrayList<Person> {
        var i = 0
        val n = list.size - 1
        while (i < n) {
            var j = i + 1
            while (j < list.size) {
                if (list[i] == list[j]) {
                    list.removeAt(j)
                    j--
                }
                j++
            }
            i++
        }
        return list
    }

    /**
     * Uses the same in-place pass on memberList with PeopleEntity equality, then sizes the grid.
     * Three or fewer members give two columns with isLess true, and four or more give four
     * columns. It touches recyclerView, which is why callbacks post it through runOnUiThread.
     */
    fun setMemberDeduplication() {
        var i = 0
        val n = memberList!!.size - 1
        while (i < n) {
            var j = i + 1
            while (j < memberList!!.size) {
                if (memberList!![i].equals(memberList!![j])) {
                    memberList!!.removeAt(j)
                    j--
                }
                j++
            }
            i++
        }
        if (memberList!!.size <= 3) {
            recyclerView.layoutManager = GridLayoutManager(getActivity(), 2)
            memberAdapter.isLess = true
        } else {
            recyclerView.layoutManager = GridLayoutManager(getActivity(), 4)
            memberAdapter.isLess = false
        }

        memberAdapter.notifyDataSetChanged()
    }

    /**
     * Back asks for confirmation. OK calls disconnectCall, which ends the call and finishes;
     * cancel has no listener, so the call continues.
     */
    override fun onBackPressed() {
        DialogManager.showOKCancelDialog(this, "", "确定退出会议？",
            DialogInterface.OnClickListener { _, _ -> disconnectCall() }, null)

    }
}
