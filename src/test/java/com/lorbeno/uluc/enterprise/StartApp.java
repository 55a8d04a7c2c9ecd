/*
 * start keeps both servers open for the whole run, stores the backend address, optionally signs in
 * and calls follow. follow walks from the launcher activity screen by screen. For each screen it
 * builds the activity and lets WelcomeActivityTest.launch run its delayed work and name the next
 * started screen. It then passes the activity to show, which prints its view tree through the
 * recursive print and renders the decor view to a PNG.
 */
package com.lorbeno.uluc.enterprise;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorbeno.uluc.enterprise.utils.SPUtil;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app from its launcher activity under Robolectric with its permissions granted, follows
 * each screen it goes on to, prints every shown screen's view tree and saves it as
 * target/screens/NAME.png. Not a test (not named *Test): README says how to run it.
 * The backend replacement runs on a free port meanwhile, and the chat server (prosody) on 5221;
 * -Dstart.user=NAME signs in as NAME first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Empty by default, which skips the sign-in.
        String user = System.getProperty("start.user", "");
        // Both servers are closed, chat first, whether follow returns or throws.
        try (BackendServer server = new BackendServer(); ProsodyServer chat = new ProsodyServer()) {
            SPUtil.saveServerUrl(server.url);
            if (!user.isEmpty()) {
                BackendTest.signIn(user);
            }
            follow();
        }
    }

    private void follow() throws Exception {
        // Granted before the first activity is built; in WelcomeActivityTest's cases without
        // grants, the activity asks for permissions with request code 3 instead of going on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WelcomeActivityTest.PERMISSIONS);
        // the device's phone book and gallery, as the host would provide them
        Robolectric.setupContentProvider(host.contacts.DeviceContactsProvider.class,
                android.provider.ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(host.media.DeviceMediaProvider.class, android.provider.MediaStore.AUTHORITY);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) throws if the app declares no launcher activity, and the same intent is handed to
        // the first buildActivity.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_ALL).get(0);
        Class<?> cls = Class.forName(launcher.activityInfo.name);
        // At most five screens; the loop ends early when a screen starts no other. For example, a
        // splash that starts a screen which starts nothing gives two passes and two images.
        for (int screen = 0; cls != null && screen < 5; screen++) {
            @SuppressWarnings("unchecked")
            Activity activity = Robolectric.buildActivity((Class<Activity>) cls, intent).setup().get();
            // Called before show, so the image shows the state after two seconds of idle main
            // looper time.
            intent = WelcomeActivityTest.launch(activity);
            show(activity);
            // launch only returns intents that carry a component, so getComponent() is not null
            // here.
            cls = intent == null ? null : Class.forName(intent.getComponent().getClassName());
        }
    }

    private static void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getName());
        print(root, "");
        // createBitmap rejects a zero width or height, so a view that was never laid out gives a
        // 1x1 image rather than an exception.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // A screen class reached twice overwrites its earlier image.
        File png = new File(dir, activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + png.getPath());
    }

    private static void print(View view, String indent) {
        // Example output line: TextView #title "Hi" [0,48-360,96], where the bounds are relative
        // to the parent and each level adds two spaces of indent.
        String id = view.getId() == View.NO_ID ? "" : " #" + safeName(view);
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        String shown = view.getVisibility() == View.VISIBLE ? "" : " (hidden)";
        System.out.println(indent + view.getClass().getSimpleName() + id + text + " [" + view.getLeft() + ","
                + view.getTop() + "-" + view.getRight() + "," + view.getBottom() + "]" + shown);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    private static String safeName(View view) {
        try {
            // Ids with no resource entry, such as ones made at runtime, throw
            // Resources.NotFoundException here, so the plain number is printed instead.
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return String.valueOf(view.getId());
        }
    }

    public static void main(String[] args) {
        // Exit code 0 when the run passes, 1 otherwise.
        System.exit(JUnitCore.runClasses(StartApp.class).wasSuccessful() ? 0 : 1);
    }
}
