/*
 * Gives every screen one start-up path. onCreate registers the screen in App's list, inflates
 * getRootLayoutId() and calls setTopBar then initView. onDestroy undoes this: it disposes the Rx
 * work, closes the loading dialog and leaves App's list. The loading dialog is a LoadingDialog
 * fragment under one tag, so showDialog and closeDialog, also reached from BaseFragment, act on
 * the same dialog. The remaining methods help with views, starting screens with extras, runtime
 * permissions and the status bar.
 */
package com.lorbeno.uluc.enterprise.baseui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lorbeno.uluc.enterprise.App;
import com.lorbeno.uluc.enterprise.ui.common.view.LoadingDialog;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Base of every screen: inflates getRootLayoutId(), then initView; keeps the activity stack in App,
 * the loading dialog, the Rx disposables (and bindToLifecycle through RxAppCompatActivity).
 */
public abstract class BaseActivity extends RxAppCompatActivity {

    private static final String LOADING_TAG = "loading";

    /**
     * Simple name of the runtime subclass, such as "MainActivity", for logging.
     */
    protected final String TAG = getClass().getSimpleName();

    protected Context mContext;

    private final CompositeDisposable mDisposables = new CompositeDisposable();

    /**
     * The screen's layout; 0 for screens that set their content themselves in onCreate, and then
     * initView is not called.
     */
    public int getRootLayoutId() {
        return 0;
    }

    public abstract void initView(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Every screen is registered, including those with layout 0, so App.exit reaches them all.
        App.getInstance().addActivity(this);
        int layoutId = getRootLayoutId();
        if (layoutId != 0) {
            setContentView(layoutId);
            setTopBar();
            initView(savedInstanceState);
        }
    }

    /**
     * Hook for screens with the shared top bar; called before initView.
     */
    protected void setTopBar() {
    }

    @Override
    protected void onDestroy() {
        // Disposed first so that no subscription delivers into a screen being torn down.
        mDisposables.dispose();
        closeDialog();
        App.getInstance().removeActivity(this);
        super.onDestroy();
    }

    public Activity getActivity() {
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T bind(int id) {
        return (T) findViewById(id);
    }

    public void initListener(View.OnClickListener listener, View... views) {
        for (View view : views) {
            view.setOnClickListener(listener);
        }
    }

    public void initListener(View.OnClickListener listener, int... ids) {
        for (int id : ids) {
            bind(id).setOnClickListener(listener);
        }
    }

    public void goneView(View view) {
        view.setVisibility(View.GONE);
    }

    public void visibleView(View view) {
        view.setVisibility(View.VISIBLE);
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int resId) {
        showToast(getString(resId));
    }

    public void showDialog(String message) {
        // A DialogFragment cannot be shown once state is saved, because FragmentManager would
        // throw, and a finishing screen needs no dialog; in both cases the call is dropped.
        if (isFinishing() || getSupportFragmentManager().isStateSaved()) {
            return;
        }
        // Only one loading dialog exists at a time: any earlier one is dismissed before the new
        // one is shown.
        closeDialog();
        LoadingDialog.Companion.newInstence(message).show(getSupportFragmentManager(), LOADING_TAG);
    }

    public void closeDialog() {
        Fragment dialog = getSupportFragmentManager().findFragmentByTag(LOADING_TAG);
        // dismissAllowingStateLoss lets closing work even after state is saved, for example from a
        // late Rx callback.
        if (dialog instanceof LoadingDialog) {
            ((LoadingDialog) dialog).dismissAllowingStateLoss();
        }
    }

    public void addDisposable(Disposable disposable) {
        mDisposables.add(disposable);
    }

    /**
     * Starts cls with the bundle as its extras and finishes this screen.
     */
    public void lunchActivity(Class<?> cls, Bundle bundle) {
        lunchActivityNoFinish(cls, bundle);
        // Finishing after the start removes this screen from the back stack.
        finish();
    }

    public void lunchActivity(Class<?> cls) {
        lunchActivity(cls, null);
    }

    public void lunchActivityNoFinish(Class<?> cls, Bundle bundle) {
        startActivity(intentOf(cls, bundle));
    }

    public void lunchActivityNoFinish(Class<?> cls) {
        lunchActivityNoFinish(cls, null);
    }

    public void lunchActivityForResult(Class<?> cls, int requestCode, Bundle bundle) {
        startActivityForResult(intentOf(cls, bundle), requestCode);
    }

    private Intent intentOf(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        return intent;
    }

    /**
     * The fragment tagged with cls's name, or a new one with data as its arguments.
     */
    public static Fragment getFragmentByTag(FragmentActivity activity, Bundle data, Class<?> cls) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(cls.getName());
        // Reuse works only if the caller added the fragment with cls.getName() as its tag. A
        // fragment found this way keeps its own arguments, since data is set only on a new one.
        // FragmentFactory needs a public no-argument constructor.
        if (fragment == null) {
            fragment = activity.getSupportFragmentManager().getFragmentFactory()
                    .instantiate(activity.getClassLoader(), cls.getName());
            fragment.setArguments(data);
        }
        return fragment;
    }

    /**
     * "camera" or "file" (storage); asks for it under requestCode when missing.
     */
    public boolean checkPermission(String type, int requestCode) {
        // Any type other than "camera", null included, checks the two storage permissions.
        String[] permissions = "camera".equals(type)
                ? new String[]{Manifest.permission.CAMERA}
                : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                // If any permission is missing, the whole set is requested and false is returned.
                // The answer arrives in onRequestPermissionsResult under requestCode, where the
                // caller has to try again.
                ActivityCompat.requestPermissions(this, permissions, requestCode);
                return false;
            }
        }
        return true;
    }

    public void callPhone(String phone) {
        // ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
        // needed.
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    /**
     * Dark (true) or light status bar text.
     */
    public static void setStatusTextColor(boolean dark, Activity activity) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (dark) {
            // The light-status-bar flag makes the status icons dark; only that bit changes, and
            // the other UI flags are kept.
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
