/*
 * Assigns tags to the person passed in the intent. It loads the tag list from the server, lets the
 * user toggle tags by tapping, and on confirm can create a new tag from the text field before
 * sending all chosen tag ids in one request. The "type" extra decides both the list shown and the
 * role of a new tag: "product" means supplier tags and SUPPLIER, and any other value means
 * customer tags and CUSTOMER. Confirm runs addTag, which calls addCustomer either at once or from
 * the create request's success callback, and addCustomer closes the screen once the server accepts
 * the assignment.
 */
package com.lorbeno.uluc.enterprise.business.salesmanage

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorbeno.uluc.enterprise.R
import com.lorbeno.uluc.enterprise.baseui.BaseActivity
import com.lorbeno.uluc.enterprise.contacts.contract.PeopleEntity
import com.lorbeno.uluc.enterprise.home.JsonUtil
import com.lorbeno.uluc.enterprise.http.ApiManager
import com.lorbeno.uluc.enterprise.http.ResponseData
import com.lorbeno.uluc.enterprise.utils.SPUtil

import org.json.JSONObject

class TagChooseActivity : BaseActivity(), View.OnClickListener {
    override fun getRootLayoutId(): Int {
        return R.layout.activity_tag_choose;
    }

    lateinit var titleTextView: TextView
    lateinit var titleRight: TextView

    private lateinit var mAdapter: TagChooseAdapter
    private lateinit var recyclerView: RecyclerView

    /**
     * Holds the loaded tags. The adapter shows these same entity objects, so the isChoose flags
     * flipped by the click listener are what addCustomer reads.
     */
    private var dataList = ArrayList<CustomerTagBean.CustomerTagListEntity>()
    private lateinit var peopleEntity: PeopleEntity

    private lateinit var type: String
    lateinit var tagEt: EditText
    lateinit var nameTv: TextView
    /**
     * Null until a create request succeeds. After that it holds the created tag, whose id is added
     * to the assignment and whose name addTag compares against so the tag is not created twice.
     */
    var tagBean: CustomerTagBean.CustomerTagListEntity? = null
    override fun initView(savedInstanceState: Bundle?) {
        // The caller must supply both extras, because the fields they fill are non-null.
        peopleEntity = intent.getParcelableExtra<PeopleEntity>("PeopleEntity")
        type = intent.getStringExtra("type")
        bind<View>(R.id.left_back).setOnClickListener(this)
        titleTextView = bind(R.id.titleCenter) as TextView
        titleTextView.text = "设置分类标签"
        titleRight = bind(R.id.titleRight) as TextView
        titleRight.setText("确定")
        titleRight.setOnClickListener(this)
        tagEt = bind(R.id.edit_tag) as EditText
        nameTv = bind(R.id.text_name) as TextView

        // Only the exact value "product" changes the label; any other value keeps the layout's
        // default text.
        if (type.equals("product")) {
            nameTv.setText("我的供应商")
        }

        initRecycler()
    }

    private fun initRecycler() {
        recyclerView = bind(R.id.recycler_customer) as RecyclerView
        recyclerView.layoutManager = StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
        mAdapter = TagChooseAdapter(R.layout.layout_tag_choose_item)
        mAdapter.bindToRecyclerView(recyclerView)

        mAdapter.setEmptyView(R.layout.view_empty, recyclerView)
        mAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<Any, BaseViewHolder>,
                view: View,
                i: Int
            ) {
                val item = adapter.getItem(i) as CustomerTagBean.CustomerTagListEntity
                // Flipping the flag on the entity and refreshing the whole adapter makes
                // TagChooseAdapter redraw the tag in its selected or plain style.
                item.isChoose = !item.isChoose
                mAdapter.notifyDataSetChanged()
            }
        })
        getData()
    }

    private fun getData() {
        ApiManager.getInstance()
            .getCustomerTagList(getActivity(), object : ApiManager.RequestCallbackListenser {
                override fun callback(data: ResponseData) {
                    // A payload that is not a JSONObject leaves the current list unchanged.
                    if (data.data is JSONObject) {
                        val tagBean = JsonUtil.parseObject(
                            (data.data as JSONObject).toString(),
                            CustomerTagBean::class.java
                        ) as CustomerTagBean

                        // The list is cleared first, so a repeated load replaces the tags instead
                        // of appending to them.
                        dataList.clear()
                        if (type.equals("product")) {
                            dataList.addAll(tagBean.supplierTagList);
                        } else {
                            dataList.addAll(tagBean.customerTagList);
                        }
                        mAdapter.setNewData(dataList)
                    }
                }
            })
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.left_back -> {
                finish()
            }
            R.id.titleRight -> {
                addTag()
            }
        }
    }

    private fun addTag() {

        // With the field empty, no tag is created and only the selected tags are assigned.
        // A tag already created with this name on an earlier attempt is reused rather than created
        // again.
        if (TextUtils.isEmpty(tagEt.text) || tagBean?.tagName == tagEt.text.toString().trim()) {
            addCustomer()
            return
        }
        val map = HashMap<String, String>()
        if (type.equals("product")) {
            map.put("roleType", "SUPPLIER");
        } else {
            map.put("roleType", "CUSTOMER");
        }
        map.put("tagName", tagEt.text.toString());
        map.put("userId", SPUtil.getUserID());

        ApiManager.getInstance()
            .addTag(map, getActivity(), object : ApiManager.RequestCallbackListenser {
                override fun callback(data: ResponseData) {
                    // On failure tagBean stays as it was, so the next confirm tries to create the
                    // tag again.
                    if (data.success) {
                        val any = data.data as JSONObject
                        tagBean = JsonUtil.parseObject(any.toString(),
                            CustomerTagBean.CustomerTagListEntity::class.java)

                        addCustomer()

                    } else {
                        showToast(data.msg)
                    }
                }
            })
    }

    private fun addCustomer():Boolean {
        //选择标签
        var array = ArrayList<Any>()
        for (i in dataList.indices) {
            if (dataList.get(i).isChoose) {
                array.add(dataList[i].id)
            }
        }

        if (tagBean != null) {
            array.add(tagBean!!.id)
        }

        // Returns early only when nothing is selected, no tag was created and the field is empty,
        // for example on a first confirm with no taps and no text.
        if (array.size == 0) {
            if (TextUtils.isEmpty(tagEt.text)) {
                showToast("请先选择标签")
                return false
            }
        }

        val map = HashMap<String, Any>()
        // The id sent is the same in both branches; only customerType depends on whether the
        // person's name equals "organ".
        if("organ".equals(peopleEntity.name)){
            map.set("customerId", peopleEntity.user_id)
            map.set("customerType", "ORGANIZATION")
        }else{
            map.set("customerId", peopleEntity.user_id)
            map.set("customerType", "USER")
        }
        map.set("tagIds", array)

        ApiManager.getInstance()
            .addCustomerByTag(map, getActivity(), object : ApiManager.RequestCallbackListenser {
                override fun callback(data: ResponseData) {
                    if (data.success) {
                        showToast("添加成功")
                        finish()
                    } else {
                        showToast(data.msg)
                    }
                }
            })
        // True only means the request was sent; success or failure is handled in the callback.
        return true
    }
}
