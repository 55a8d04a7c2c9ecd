/*
 * Stand-in for the views that Kotlin Android Extensions (kotlinx.android.synthetic, a Gradle
 * compiler plugin that Maven can't run) would give ActivityOrgMenberList1 for its layout
 * activity_org_menber_list1: each looked up by its id.
 */
package kotlinx.android.synthetic.main.activity_org_menber_list1

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorbeno.uluc.enterprise.R

val Activity.tv_select_count: TextView get() = findViewById(R.id.tv_select_count)
val Activity.list_view: RecyclerView get() = findViewById(R.id.list_view)
val Activity.iv_select_detail: View get() = findViewById(R.id.iv_select_detail)
val Activity.btn_ok_select: View get() = findViewById(R.id.btn_ok_select)
