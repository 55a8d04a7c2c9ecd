/*
 * Lets the user confirm a name and phone number and hands them to the system contacts app for
 * saving. The number and name arrive as intent extras and prefill two edit fields. Pressing save
 * checks both fields and then launches the contacts insert screen, leaving this activity open
 * underneath.
 */
package com.lorbeno.uluc.enterprise.call.callnew

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.ContactsContract
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.lorbeno.uluc.enterprise.R

class PhoneSaveActivity : com.lorbeno.uluc.enterprise.baseui.BaseActivity() ,View.OnClickListener{
    lateinit var titleTextView: TextView
    lateinit var rightTextView: TextView
    private var phoneNumber: String? = null
    private var name: String? = null
    private lateinit var numberTv: EditText
    private lateinit var nameTv: EditText

    override fun initView(savedInstanceState: Bundle?) {
        phoneNumber = intent.getStringExtra("number")
        name = intent.getStringExtra("name")
        bind<View>(R.id.left_back).setOnClickListener(this)
        titleTextView = bind(R.id.titleCenter) as TextView
        titleTextView.text = "保存联系人"
        rightTextView = bind(R.id.titleRight) as TextView
        rightTextView.visibility = View.GONE
        numberTv = bind(R.id.text_number) as EditText
        nameTv = bind(R.id.edit_name) as EditText
        // The save button's id comes from the com.holdingfuture.flutterapp R class, and onClick
        // matches against that same id.
        bind<View>(com.holdingfuture.flutterapp.R.id.btn_save).setOnClickListener(this)
        numberTv.setText(phoneNumber)
        // An absent or empty name leaves the name field as laid out, while the number field is set
        // even when its extra is missing.
        if (!TextUtils.isEmpty(name)){
            nameTv.setText(name)
        }
    }

    /**
     * Starts ACTION_INSERT on the contacts URI with the name and phone as Insert extras. The
     * contacts app opens its editor prefilled, and the user finishes the save there.
     */
    fun addContact(context: Context, name: String, phone: String) {
        val contactUri = ContactsContract.Contacts.CONTENT_URI
        val addContactIntent = Intent(Intent.ACTION_INSERT, contactUri)
        addContactIntent.putExtra(ContactsContract.Intents.Insert.NAME, name)
        addContactIntent.putExtra(ContactsContract.Intents.Insert.PHONE, phone)
        context.startActivity(addContactIntent)
    }

    override fun getRootLayoutId(): Int {
        return R.layout.activity_phone_save
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.left_back -> finish()
            com.holdingfuture.flutterapp.R.id.btn_save -> {
                // The number is checked before the name, so with both fields empty only the number
                // prompt appears.
                if (TextUtils.isEmpty(numberTv.text)){
                    showToast("请输入电话号码")
                    return
                }
                if (TextUtils.isEmpty(nameTv.text)){
                    showToast("请输入姓名")
                    return
                }
                addContact(getActivity(),nameTv.text.toString(),numberTv.text.toString())
            }
        }
    }
}
