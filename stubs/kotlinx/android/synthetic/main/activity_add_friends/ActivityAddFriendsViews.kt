/*
 * Stand-in for the views that Kotlin Android Extensions (kotlinx.android.synthetic, a Gradle
 * compiler plugin that Maven can't run) would give AddFriendsActivity for its layout
 * activity_add_friends: each looked up by its id.
 */
package kotlinx.android.synthetic.main.activity_add_friends

import android.app.Activity
import android.view.View
import com.lorbeno.uluc.enterprise.R

val Activity.btn_scan_input_mobile: View get() = findViewById(R.id.btn_scan_input_mobile)
val Activity.btn_scan_zhimai: View get() = findViewById(R.id.btn_scan_zhimai)
val Activity.btn_scan_qrcode: View get() = findViewById(R.id.btn_scan_qrcode)
val Activity.btn_scan_wechat: View get() = findViewById(R.id.btn_scan_wechat)
val Activity.btn_scan_dingtalk: View get() = findViewById(R.id.btn_scan_dingtalk)
val Activity.btn_scan_qq: View get() = findViewById(R.id.btn_scan_qq)
val Activity.btn_scan_note: View get() = findViewById(R.id.btn_scan_note)
