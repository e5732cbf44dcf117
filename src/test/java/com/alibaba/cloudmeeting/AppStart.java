package com.alibaba.cloudmeeting;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The program's start (README): Robolectric creates MyApplication from the manifest and launches
 * the manifest's launcher activity. Prints what the screen shows and saves target/screen-N.png.
 * -Dsteps="Agree;Log in;Phone number=13800000001;Get code;Verification code=@code" clicks the
 * views showing those texts ("check" ticks the first unticked box), or types into the field with that hint ("@code" is the last code the
 * stand-in server sent to the number or address typed before), printing each screen that follows.
 * "Allow" or "Deny" answers a permission request, as the system's dialog would, and "back" presses Back; a step waits some
 * seconds for its text.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        controllers.add(Robolectric.buildActivity(StartUpActivity.class, launchIntent()).setup());
        launcher = controllers.get(0).get();
        ShadowLooper.idleMainLooper();
        startNext();
        int step = 0;
        show(step++);
        String account = null;
        for (String item : System.getProperty("steps", "").split(";")) {
            String text = item.trim();
            if (text.isEmpty()) {
                continue;
            }
            int eq = text.indexOf('=');
            String label = eq < 0 ? text : text.substring(0, eq).trim();
            java.util.function.Supplier<View> shown = () -> "check".equals(text) ? findUnchecked() : find(label);
            boolean answer = "Allow".equals(text) || "Deny".equals(text), back = "back".equals(text);
            // a screen still loading, or a permission request still to come: some seconds more for it
            for (int i = 0; i < 5 && !back && (answer ? asking == null : shown.get() == null); i++) {
                settle();
            }
            View target = shown.get();
            if (answer && asking != null) {
                answerPermissions("Allow".equals(text));
            } else if (back) {
                System.out.println("== press Back");
                controllers.get(controllers.size() - 1).get().onBackPressed();
            } else if (target == null) {
                System.out.println("== no view shows \"" + label + "\"");
                break;
            } else if (eq < 0) {
                System.out.println("== click \"" + label + "\"");
                // a label beside an action's icon, or under a row's click area, clicks that
                ViewGroup group = (ViewGroup) target.getParent();
                for (int i = 0; !target.isClickable() && !group.isClickable() && i < group.getChildCount(); i++) {
                    target = group.getChildAt(i).isClickable() ? group.getChildAt(i) : target;
                }
                // a label inside a clickable row or tab clicks that
                while (!target.isClickable() && target.getParent() instanceof View) {
                    target = (View) target.getParent();
                }
                target.performClick();
            } else {
                String value = text.substring(eq + 1).trim();
                if ("@code".equals(value)) {
                    value = server.lastCode(account);
                } else {
                    account = value;
                }
                System.out.println("== type \"" + value + "\" into \"" + label + "\"");
                ((TextView) target).setText(value);
            }
            settle();
            show(step++);
        }
    }

    private static android.content.Intent launchIntent() {
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** Lets answers from the stand-in server arrive and the screens they open start. */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 15; i++) {
            // the app's clock moves on with the real one, so animations and timers run
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            startNext();
            // as a screen's frames would: scrolls such as a pager's move on while it draws
            for (View root : roots()) {
                if (root.getWidth() > 0 && root.getHeight() > 0) {
                    root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
                }
            }
            Thread.sleep(100);
        }
        printToast();
    }

    private static void printToast() {
        if (org.robolectric.shadows.ShadowToast.getLatestToast() != null) {
            System.out.println("== toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            org.robolectric.shadows.ShadowToast.reset();
        }
    }

    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    /** Any activity's shadow lists the starts of the whole process, each with its request code. */
    private Activity launcher;
    /** The screens started for a result: the screen that asked and the Intent it asked with. */
    private final java.util.Map<Activity, java.util.Map.Entry<Activity, Intent>> forResult = new java.util.HashMap<>();
    /** The activity whose permission request the system's dialog shows, and that request. */
    private ActivityController<? extends Activity> asking;
    private Intent askingWith;

    /** Starts the activity the last one asked for and ends the finished ones, as the system would. */
    private void startNext() {
        for (ActivityController<? extends Activity> controller : new ArrayList<>(controllers)) {
            if (controller.get().isFinishing()) {
                boolean top = controller == controllers.get(controllers.size() - 1);
                controller.pause().stop().destroy();
                controllers.remove(controller);
                ActivityController<? extends Activity> below = top && !controllers.isEmpty() ? controllers.get(controllers.size() - 1).restart() : null;
                // the result reaches the screen that asked for it before that one resumes
                java.util.Map.Entry<Activity, Intent> asked = forResult.remove(controller.get());
                if (asked != null && !asked.getKey().isDestroyed()) {
                    ShadowActivity result = Shadows.shadowOf(controller.get());
                    Shadows.shadowOf(asked.getKey()).receiveResult(asked.getValue(), result.getResultCode(), result.getResultIntent());
                }
                if (below != null) {
                    below.resume();
                }
            }
        }
        ShadowActivity.IntentForResult started = Shadows.shadowOf(launcher).getNextStartedActivityForResult();
        if (started == null) {
            return;
        }
        Intent next = started.intent;
        ActivityController<? extends Activity> below = controllers.isEmpty() ? null : controllers.get(controllers.size() - 1);
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction()) && below != null) {
            asking = below.pause();
            askingWith = next;
            System.out.println("== permission request: " + String.join(", ", next.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));
            return;
        }
        if (next.getComponent() == null) {
            System.out.println("== not started (no screen here): " + next);
            return;
        }
        try {
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            if (below != null) {
                below.pause();
            }
            controllers.add(Robolectric.buildActivity(cls, next).setup());
            if (below != null && started.requestCode >= 0) {
                forResult.put(controllers.get(controllers.size() - 1).get(), new java.util.AbstractMap.SimpleEntry<>(below.get(), next));
            }
            if (below != null) {
                below.stop();
            }
            ShadowLooper.idleMainLooper();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The system's dialog answered: the permissions granted or denied, the result handed to the activity that asked. */
    private void answerPermissions(boolean allow) {
        String[] names = askingWith.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length]; // PERMISSION_GRANTED (0) each, unless denied
        if (allow) {
            Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        } else {
            Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(names);
            java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        System.out.println("== " + (allow ? "allow " : "deny ") + String.join(", ", names));
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // the activity's dispatchActivityResult hands it to onRequestPermissionsResult, then it resumes
        Shadows.shadowOf(asking.get()).receiveResult(askingWith, Activity.RESULT_OK, answer);
        asking.resume();
        asking = null;
    }

    /** The windows of the activity on top: its own and the dialogs over it. */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        String top = controllers.isEmpty() ? "" : controllers.get(controllers.size() - 1).get().getComponentName().flattenToString();
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        for (String name : wm.getViewRootNames()) {
            View root = wm.getRootView(name);
            if (root != null && root.isShown() && windowTitle(root).equals(top)) {
                // the activities' windows first, the dialogs over them after
                boolean base = root.getLayoutParams() instanceof android.view.WindowManager.LayoutParams
                        && ((android.view.WindowManager.LayoutParams) root.getLayoutParams()).type
                        == android.view.WindowManager.LayoutParams.TYPE_BASE_APPLICATION;
                roots.add(base ? 0 : roots.size(), root);
            }
        }
        return roots;
    }

    /** The view showing the text, a clickable one first, in the top window first. */
    private View find(String text) {
        List<View> roots = roots();
        for (boolean clickable : new boolean[]{true, false}) {
            for (int i = roots.size() - 1; i >= 0; i--) {
                View found = find(roots.get(i), text, clickable);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first unchecked check box of the top window. */
    private View findUnchecked() {
        List<View> roots = roots();
        List<View> all = new ArrayList<>();
        collect(roots.get(roots.size() - 1), all);
        for (View view : all) {
            if (view instanceof android.widget.CompoundButton && view.isShown() && !((android.widget.CompoundButton) view).isChecked()) {
                return view;
            }
        }
        return null;
    }

    private static void collect(View view, List<View> into) {
        into.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    private static View find(View view, String text, boolean clickable) {
        if (view instanceof TextView && view.isShown() && (!clickable || view.isClickable())
                && (text.contentEquals(((TextView) view).getText())
                || view instanceof android.widget.EditText && hintOf((TextView) view).equals(text))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text, clickable);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void show(int step) throws Exception {
        List<View> roots = roots();
        System.out.println("== screen " + step + ": " + roots.size() + " window(s)"
                + (roots.isEmpty() ? " (no activity is open)" : ""));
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

    /** An EditText's hint, or that of the TextInputLayout around it. */
    private static String hintOf(TextView field) {
        if (field.getHint() != null) {
            return field.getHint().toString();
        }
        for (android.view.ViewParent p = field.getParent(); p != null; p = p.getParent()) {
            if (p instanceof android.support.design.widget.TextInputLayout && ((android.support.design.widget.TextInputLayout) p).getHint() != null) {
                return ((android.support.design.widget.TextInputLayout) p).getHint().toString();
            }
        }
        return "";
    }

    private static String windowTitle(View root) {
        ViewGroup.LayoutParams lp = root.getLayoutParams();
        return lp instanceof android.view.WindowManager.LayoutParams
                ? String.valueOf(((android.view.WindowManager.LayoutParams) lp).getTitle()) : "";
    }

    private static void printTexts(View view, String indent) {
        // hidden, or laid out off the screen (a pager's neighbouring pages)
        if (!view.isShown() || !view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return;
        }
        if (view instanceof android.widget.CompoundButton) {
            System.out.println(indent + (((android.widget.CompoundButton) view).isChecked() ? "[x] " : "[ ] ") + ((TextView) view).getText());
        } else if (view instanceof android.widget.EditText && ((TextView) view).getText().length() == 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": (" + hintOf((TextView) view) + ")");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
