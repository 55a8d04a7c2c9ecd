/*
 * Checks where WelcomeActivity sends the user, using launch, which every case and StartApp share
 * to collect the next explicit activity start. With all of PERMISSIONS granted, a saved token
 * leads to MainActivity and no token leads to LoginNewActivity. Without grants, the activity asks
 * with request code 3. A result that grants every permission then lets it go on, while a result
 * with one denial leaves it in place.
 */
package com.lorbeno.uluc.enterprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.lorbeno.uluc.enterprise.loginnew.LoginNewActivity;
import com.lorbeno.uluc.enterprise.utils.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    /**
     * Index 1 is CAMERA, the entry denied in grantedAnswerGoesOnAndDeniedOneStays.
     */
    static final String[] PERMISSIONS = {
            "android.permission.RECORD_AUDIO",
            "android.permission.CAMERA",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_CONTACTS",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.READ_PHONE_STATE"};

    /** Lets the splash delay pass and returns the screen started next, past permission dialogs. */
    static Intent launch(Activity activity) {
        // Advances the main looper clock by two seconds, running each delayed task due within that
        // time; a longer splash delay would leave nothing started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Intents without a component, such as those from permission requests, are skipped; null
        // means the queue ran out with no explicit screen start.
        while (next != null && next.getComponent() == null) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void withPermissionsAndSessionGoesToMain() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // With this token the first case ends at MainActivity; the second case, without it, ends
        // at LoginNewActivity.
        SPUtil.saveToken("token-1");
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent next = launch(activity);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutSessionGoesToSignIn() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(LoginNewActivity.class.getName(), launch(activity).getComponent().getClassName());
    }

    @Test
    public void grantedAnswerGoesOnAndDeniedOneStays() {
        SPUtil.saveToken("token-1");
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestCode);

        // A new int array holds zeros, which equal PERMISSION_GRANTED, so only CAMERA is denied.
        int[] oneDenied = new int[PERMISSIONS.length];
        oneDenied[1] = PackageManager.PERMISSION_DENIED;
        activity.onRequestPermissionsResult(3, PERMISSIONS, oneDenied);
        assertNull(launch(activity));
        // the denied request is dropped: a later grant for it does not launch either
        activity.onRequestPermissionsResult(3, PERMISSIONS, new int[PERMISSIONS.length]);
        assertNull(launch(activity));
    }

    @Test
    public void grantAfterRequestLaunches() {
        SPUtil.saveToken("token-1");
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // No grantPermissions call here; the permission result is delivered directly instead.
        activity.onRequestPermissionsResult(3, PERMISSIONS, new int[PERMISSIONS.length]);
        assertEquals(MainActivity.class.getName(), launch(activity).getComponent().getClassName());
    }
}
