/*
 * Gives activities an optional shared title layout with a toolbar, a tagged loading dialog, a
 * permission-rationale dialog and Up handling. All three ways of setting content (a layout id, a
 * View, or binding()) end in setContentView(View). That overload reads showTitle at call time, so
 * subclasses must override it before their first setContentView call. The loading helpers share
 * the fragment tag "loading" on supportFragmentManager: showLoading adds the dialog and
 * hideLoading looks it up by that tag.
 */
package com.lorbeno.uluc.enterprise.ui.common.view

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.navigation.findNavController

import com.lorbeno.uluc.enterprise.R
import com.lorbeno.uluc.enterprise.baseui.BaseActivity

import io.reactivex.disposables.CompositeDisposable

import permissions.dispatcher.PermissionRequest

abstract class AbstractActivity : BaseActivity() {

    protected val compositeDisposable = CompositeDisposable()

    /**
     * The dialog is not cancelable, so back presses and outside taps cannot close it. The user
     * must choose Allow, which calls proceed(), or Deny, which calls cancel().
     */
    fun showRationaleDialog(messageResId: Int, request: PermissionRequest) {
        AlertDialog.Builder(this)
            .setPositiveButton(R.string.button_allow) { _, _ -> request.proceed() }
            .setNegativeButton(R.string.button_deny) { _, _ -> request.cancel() }
            .setCancelable(false)
            .setMessage(messageResId)
            .show()
    }

    /**
     * Zero means there is no navigation host; onSupportNavigateUp only calls findNavController
     * when this is above 0.
     */
    open fun getNavControllerId(): Int = 0

    /**
     * Subclasses override this to true to get the title layout and toolbar from setContentView.
     */
    open val showTitle: Boolean = false

    private var mContent: FrameLayout? = null
    private var mTitle: TextView? = null
    private var mToolbar: Toolbar? = null

    protected open fun initToolBar(toolbar: Toolbar?) {

    }

    /**
     * The "loading" tag is the key hideLoading uses to find this dialog again.
     */
    fun showLoading(message: String = "请稍等") {
        LoadingDialog.newInstence(message).show(supportFragmentManager, "loading")
    }


    fun hideLoading() {
        val fm = supportFragmentManager.findFragmentByTag("loading")
        // The method returns quietly when nothing carries the tag or the tagged fragment is not a
        // LoadingDialog. dismissAllowingStateLoss still works after the activity state is saved.
        if (fm !is LoadingDialog) {
            return;
        }
        fm.dismissAllowingStateLoss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStatusTextColor(true, this)
    }

    /**
     * Mirrors the activity title into the layout's own title TextView. mTitle stays null unless
     * showTitle wrapped the content, so this does nothing without a title.
     */
    override fun onTitleChanged(title: CharSequence?, color: Int) {
        super.onTitleChanged(title, color)
        mTitle?.setText(title)
    }

    override fun setContentView(view: View?) {
        if (showTitle) {
            super.setContentView(R.layout.activity_abstract)
            mContent = findViewById<View>(R.id.abstract_content) as FrameLayout
            mTitle = findViewById<View>(R.id.base_title) as TextView
            mToolbar = findViewById(R.id.toolbar)
            // Clears the toolbar's built-in title so only base_title shows text.
            mToolbar?.setTitle("")
            mContent?.addView(view);
            // The toolbar comes from the layout set just above, so it must be found before it is
            // installed as the action bar.
            setSupportActionBar(mToolbar);

            val actionBar = supportActionBar;

            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);//返回按钮
            }

            if (actionBar != null) {
                actionBar.setDisplayShowHomeEnabled(true);//图标是否显示
            }

            // Subclass hook, run after the action bar's home and up flags are set.
            initToolBar(mToolbar)
        } else {
            super.setContentView(view)
        }
    }

    override fun setContentView(layoutResID: Int) {
        // Inflates with no parent and sends the result through the View overload, so layout-id
        // callers also get the showTitle wrapping.
        val view = layoutInflater.inflate(layoutResID, null, false);
        setContentView(view);
    }

    /**
     * T is fixed by the caller's expected type. The binding root goes through the same wrapping as
     * any other content view.
     */
    fun <T : ViewDataBinding> binding(layoutResID: Int): T {
        val binding = DataBindingUtil.inflate<T>(layoutInflater, layoutResID, null, false)
        setContentView(binding.root)
        return binding
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onSupportNavigateUp(): Boolean {
        // Tries the navigation graph first, then the default handling. If neither moves up, for
        // example at the graph's start destination, the activity finishes and false is returned.
        var handle = if (getNavControllerId() > 0) {
            findNavController(getNavControllerId()).navigateUp() || super.onSupportNavigateUp()
        } else {
            super.onSupportNavigateUp()
        }
        if (!handle) {
            finish()
        }
        return handle;
    }

}
