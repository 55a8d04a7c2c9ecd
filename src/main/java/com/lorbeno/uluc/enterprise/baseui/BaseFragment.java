/*
 * Runs each page through one path. onCreateView inflates getRootLayoutId() into mRootView without
 * attaching it, then calls create and initView, so bind works from create onward.
 * onActivityCreated, onHiddenChanged and onConfigurationChanged are passed on to empty hooks that
 * subclasses override. Loading dialogs and screen starts go to the host BaseActivity. Rx work
 * added through addDisposable lives until the fragment itself is destroyed, not just its view.
 */
package com.lorbeno.uluc.enterprise.baseui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.lorbeno.uluc.enterprise.R;
import com.trello.rxlifecycle3.components.support.RxFragment;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Base of the pages: inflates getRootLayoutId(), then initView; bindToLifecycle through RxFragment.
 */
public abstract class BaseFragment extends RxFragment {

    protected final String TAG = getClass().getSimpleName();

    protected Context mContext;

    protected View mRootView;

    /** The container the page's view is inflated into. */
    protected ViewGroup mParent;

    private final CompositeDisposable mDisposables = new CompositeDisposable();

    public abstract int getRootLayoutId();

    public abstract void initView(Bundle savedInstanceState);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParent = container;
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        mRootView = inflater.inflate(getRootLayoutId(), container, false);
        create(inflater, container, savedInstanceState);
        initView(savedInstanceState);
        return mRootView;
    }

    /**
     * Called once the root view is inflated, before initView.
     */
    public void create(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The restore hook runs only on recreation, after initView has already built the views.
        if (savedInstanceState != null) {
            onRestoreState(savedInstanceState);
        }
    }

    protected void onRestoreState(Bundle savedInstanceState) {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        onHidden(hidden);
    }

    /**
     * MainActivity switches its pages with hide / show; true when this page was hidden.
     */
    public void onHidden(boolean hidden) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        settingConfigHasChanged();
    }

    protected void settingConfigHasChanged() {
    }

    @Override
    public void onDestroy() {
        // Disposed in onDestroy, not onDestroyView, so work started in initView can still deliver
        // after the view is gone but before the fragment is destroyed.
        mDisposables.dispose();
        super.onDestroy();
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T bind(int id) {
        // Searches mRootView, so it returns null for an id not in the layout and throws if called
        // before onCreateView has run.
        return (T) mRootView.findViewById(id);
    }

    public void initListener(View.OnClickListener listener, View... views) {
        for (View view : views) {
            view.setOnClickListener(listener);
        }
    }

    public boolean isActivityDestryed() {
        Activity activity = getActivity();
        // Also true while the activity is only finishing, so callers can skip UI work that would
        // be dropped anyway.
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    public void addDisposable(Disposable disposable) {
        mDisposables.add(disposable);
    }

    public void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    public void showDialog(String message) {
        // Does nothing when the host is not a BaseActivity.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showDialog(message);
        }
    }

    public void closeDialog() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).closeDialog();
        }
    }

    public void lunchActivity(Class<?> cls) {
        lunchActivity(cls, null);
    }

    /**
     * Starts cls with the bundle as its extras; the host stays.
     */
    public void lunchActivity(Class<?> cls, Bundle bundle) {
        ((BaseActivity) getActivity()).lunchActivityNoFinish(cls, bundle);
    }

    /**
     * Same as lunchActivity: a fragment never finishes its host. Both need a BaseActivity host,
     * since lunchActivity casts to it.
     */
    public void lunchActivityNoFinish(Class<?> cls, Bundle bundle) {
        lunchActivity(cls, bundle);
    }

    /**
     * color is a colour resource; the status text turns dark on the light primary colour.
     */
    protected void changeTheStatusBarColor(int color) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The bar colour takes effect only with the translucent flag cleared and
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, color));
        // Compares resource ids: only exactly colorPrimary_light gets dark text, and any other
        // colour gets light text.
        setStatusTextColor(color == R.color.colorPrimary_light, activity);
    }

    public static void setStatusTextColor(boolean dark, Activity activity) {
        BaseActivity.setStatusTextColor(dark, activity);
    }
}
