package com.alibaba.cloudmeeting;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The program's start (README): Robolectric creates MyApplication from the manifest and launches
 * the manifest's launcher activity. Prints what the screen shows and saves target/screen-N.png.
 * -Dlog=true prints the app's log. -Dclicks="Agree,Log in" clicks the views with those texts one after another, printing each
 * screen that follows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        if (Boolean.getBoolean("log")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        controllers.add(Robolectric.buildActivity(StartUpActivity.class, RuntimeEnvironment_launchIntent()).setup());
        ShadowLooper.idleMainLooper();
        startNext();
        int step = 0;
        show(step++);
        String clicks = System.getProperty("clicks", "");
        for (String text : clicks.split(",")) {
            if (text.trim().isEmpty()) {
                continue;
            }
            View target = find(text.trim());
            if (target == null) {
                System.out.println("== no view shows \"" + text.trim() + "\"");
                break;
            }
            System.out.println("== click \"" + text.trim() + "\"");
            target.performClick();
            ShadowLooper.idleMainLooper();
            startNext();
            show(step++);
        }
    }

    private static android.content.Intent RuntimeEnvironment_launchIntent() {
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();

    /** Starts the activity the last one asked for and ends the finished ones, as the system would. */
    private void startNext() {
        for (ActivityController<? extends Activity> controller : new ArrayList<>(controllers)) {
            if (controller.get().isFinishing()) {
                controller.pause().stop().destroy();
                controllers.remove(controller);
            }
        }
        android.content.Intent next = Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) {
            return;
        }
        try {
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            controllers.add(Robolectric.buildActivity(cls, next).setup());
            ShadowLooper.idleMainLooper();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<View> roots() {
        List<View> roots = new ArrayList<>();
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        for (String name : wm.getViewRootNames()) {
            View root = wm.getRootView(name);
            if (root != null && root.isShown()) {
                // the activities' windows first, the dialogs over them after
                boolean base = root.getLayoutParams() instanceof android.view.WindowManager.LayoutParams
                        && ((android.view.WindowManager.LayoutParams) root.getLayoutParams()).type
                        == android.view.WindowManager.LayoutParams.TYPE_BASE_APPLICATION;
                roots.add(base ? 0 : roots.size(), root);
            }
        }
        return roots;
    }

    private static View find(String text) {
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = find(roots.get(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void show(int step) throws Exception {
        List<View> roots = roots();
        System.out.println("== screen " + step + ": " + roots.size() + " window(s)");
        for (View root : roots) {
            System.out.println("-- window " + root.getContext().getClass().getSimpleName() + " "
                    + root.getClass().getSimpleName() + " (" + windowTitle(root) + ")");
            printTexts(root, "   ");
        }
        View top = roots.isEmpty() ? null : roots.get(roots.size() - 1);
        View base = roots.isEmpty() ? null : roots.get(0);
        if (base != null && base.getWidth() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            for (View root : roots) {
                canvas.save();
                if (root != base) {
                    // a dialog's window sits in the middle of the screen
                    canvas.drawColor(0x99000000);
                    canvas.translate((base.getWidth() - root.getWidth()) / 2f, (base.getHeight() - root.getHeight()) / 2f);
                }
                root.draw(canvas);
                canvas.restore();
            }
            File png = new File("target/screen-" + step + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== saved " + png.getPath() + (top != base ? " (dialog drawn over the activity)" : ""));
        }
    }

    private static String windowTitle(View root) {
        ViewGroup.LayoutParams lp = root.getLayoutParams();
        return lp instanceof android.view.WindowManager.LayoutParams
                ? String.valueOf(((android.view.WindowManager.LayoutParams) lp).getTitle()) : "";
    }

    private static void printTexts(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
