// Stand-in for the image picker library Matisse (com.zhihu.matisse, the app's fork), whose library
// classes are not served. The app calls the fork's shortened names: a(Activity) starts a selection
// for an activity, a(Intent) reads the picked paths from the picker's result, a(Set) chooses the
// media types.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Set;

public final class Matisse {
    /** The result extra holding the picked files' paths. */
    public static final String EXTRA_RESULT_SELECTION_PATH = "extra_result_selection_path";

    private final WeakReference<Activity> activity;

    private Matisse(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    public static Matisse a(Activity activity) {
        return new Matisse(activity);
    }

    public static ArrayList<String> a(Intent data) {
        return data == null ? null : data.getStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH);
    }

    public SelectionCreator a(Set<MimeType> mimeTypes) {
        return new SelectionCreator(this, mimeTypes);
    }

    Activity getActivity() {
        return activity.get();
    }
}
