/*
 * Base fragment that can wrap a subclass's content in the shared title layout with a toolbar. The
 * final onCreateView asks the abstract three-argument overload for the content, then wraps it when
 * showTitle is true. The toolbar becomes the host activity's support action bar, and the back
 * arrow and title_left both finish the activity. The title property stores text and pushes it into
 * the title view once that exists. Loading dialogs use the tag "loading" on childFragmentManager,
 * and the disposable container is disposed in onDestroyView.
 */
package com.lorbeno.uluc.enterprise.ui.common.view

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.lorbeno.contact.util.ToastUtil
import com.lorbeno.uluc.enterprise.R
import com.lorbeno.uluc.enterprise.baseui.BaseFragment

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

abstract class AbstractFragment : Fragment(), View.OnClickListener {

    open val showTitle: Boolean = false
    private var mTitle: TextView? = null
    private var mToolbar: Toolbar? = null;
    private var mContent: FrameLayout? = null

    /**
     * color is a color resource id. The status text flag is true only when that id equals
     * colorPrimary_light. Each step is skipped while no activity is attached.
     */
    protected fun changeTheStatusBarColor(color: Int) {
        var window = activity?.window;
        window?.let {
            it.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        window?.let {
            it.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        window?.let {
            it.statusBarColor = ContextCompat.getColor(requireActivity(), color);
        }
        if (window != null) {
            BaseFragment.setStatusTextColor(
                color == R.color.colorPrimary_light,
                activity as Activity
            )
        }
    }

    /**
     * Disposed in onDestroyView. A disposed CompositeDisposable stays disposed, and RxJava
     * disposes anything added to it later right away.
     */
    protected val compositeDisposable = CompositeDisposable()

    fun addDisposable(d: Disposable) {
        compositeDisposable.add(d)
    }

    /**
     * Final, so subclasses give their content through the three-argument overload instead.
     */
    final override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Null content is returned as is, with no wrapping.
        var content = onCreateView(inflater, container, showTitle)
        content?.apply {
            if (!showTitle) {
                return content
            }

            // Wrap the content in the shared title layout
            val view = inflater.inflate(R.layout.activity_abstract, container, false)

            mContent = view.findViewById<View>(R.id.abstract_content) as FrameLayout
            mTitle = view.findViewById<View>(R.id.base_title) as TextView
            mToolbar = view.findViewById(R.id.toolbar)

            if (showTitle) {
                // Needed so this fragment receives onOptionsItemSelected for the toolbar it
                // installs.
                setHasOptionsMenu(true)
                view.findViewById<View>(R.id.base_div).visibility = View.VISIBLE;
                // Clears the toolbar's built-in title so only base_title shows text.
                mToolbar?.title = ""
                (activity as AppCompatActivity).setSupportActionBar(
                    mToolbar
                )
                val actionBar =
                    (activity as AppCompatActivity).supportActionBar

                if (actionBar != null) {
                    actionBar.setDisplayHomeAsUpEnabled(true);//返回按钮
                }

                if (actionBar != null) {
                    actionBar.setDisplayShowHomeEnabled(true);//图标是否显示
                }

                initToolBar(mToolbar)

                // A title set before the view existed is applied here. Later changes go through
                // the title setter.
                if (!TextUtils.isEmpty(title)) {
                    mTitle?.setText(title)
                }

                // The navigation arrow finishes the whole host activity rather than popping this
                // fragment.
                mToolbar?.setNavigationOnClickListener {
                    finish()
                }
                // title_left clicks are routed to onClick, which also finishes the activity.
                view.findViewById<TextView>(R.id.title_left).setOnClickListener(this@AbstractFragment)
            } else {
                mToolbar?.visibility = View.GONE
            }

            // Clears the container before adding, so it holds only this fragment's content.
            mContent?.removeAllViews()
            mContent?.addView(content)

            return view
        }
        return content
    }

    override fun onClick(view: View) {
        if (view.id == R.id.title_left) {
            finish()
        }
    }

    /**
     * Before the view is created, mTitle is null and the value is only stored; onCreateView
     * applies it later.
     */
    var title: CharSequence = ""
        set(value) {
            field = value;
            mTitle?.setText(title)
        }

    protected fun initToolBar(toolbar: Toolbar?) {

    }

    abstract fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        showTitle: Boolean
    ): View?

    fun finish() {
        // Throws if the fragment is not attached to an activity.
        activity!!.finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        println("fragment.onOptionsItemSelected")
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        compositeDisposable.dispose()
    }

    /**
     * Must be called while attached, because requireContext throws otherwise.
     */
    fun showToast(id: Int) {
        ToastUtil.showToast(
            requireContext(),
            resources.getString(id),
            Toast.LENGTH_SHORT
        )
    }

    fun showToast(text: String) {
        if (isAdded) {
            ToastUtil.showToast(
                requireContext(),
                text,
                Toast.LENGTH_SHORT
            )
        }
    }


    /**
     * Uses childFragmentManager, so this "loading" tag is separate from any the activity uses.
     */
    fun showLoading(message: String = "请稍等") {
        if (isAdded) {
            LoadingDialog.newInstence(message).show(childFragmentManager, "loading")
        }
    }

    /**
     * A missing dialog is a no-op, and any exception during lookup or dismissal is printed and
     * swallowed.
     */
    fun hideLoading() {
        var dialog: LoadingDialog? = null
        try {
            val fm = childFragmentManager.findFragmentByTag("loading")
            if (fm is LoadingDialog) {
                dialog = fm
            }
            dialog?.dismissAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


}
