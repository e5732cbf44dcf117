/*
 * Shows a full-size placeholder that reports an error or empty state, with an icon, a title and an
 * optional tap-to-refresh line. showIn or createView must run first, because they create the
 * placeholder that every other method uses, and both leave it hidden. Each show method resolves
 * its icon from the current theme. It then hands icon, text and an optional click handler to one
 * of the two apply methods, which make the placeholder visible. A tap on a refreshable tip calls
 * the caller's action and hides the tip.
 */
package com.obravex.uikit.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;

import com.obravex.uikit.R;

public class ErrorTipView {

    /**
     * Null until showIn or createView; each of those calls replaces it with a new view.
     */
    private PlaceHolderView placeHolder;

    @SuppressLint("InflateParams")
    public void showIn(Activity activity, int marginTop) {
        // Placed above the activity's existing content at match-parent size. marginTop becomes top
        // padding, so the view still spans the whole window while its content starts lower.
        placeHolder = new PlaceHolderView(activity);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        placeHolder.setPadding(0, marginTop, 0, 0);
        activity.getWindow().addContentView(placeHolder, new ViewGroup.LayoutParams(params));
        hide();
    }

    @SuppressLint("InflateParams")
    public View createView(Context context) {
        placeHolder = new PlaceHolderView(context);
        // Returned hidden; the caller adds it to its own layout, and a later show call reveals it.
        hide();
        return placeHolder;
    }

    public void show() {
        placeHolder.setVisibility(View.VISIBLE);
    }

    public void hide() {
        placeHolder.setVisibility(View.GONE);
    }

    public void showSystemErrorWithRefresh(boolean keepTitleBarArea, String title, final RefreshRequestAction action) {
        // action may be null here; then no listener is passed and the info line is cleared,
        // leaving a tip without refresh.
        applyTipWithText(keepTitleBarArea, resolveThemeAttr(R.attr.errorTipIconSystemErr, R.drawable.ic_errtip_system_error),
                title, action == null ? null : new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The caller's refresh starts first, then the tip hides; it stays hidden
                        // until a show method runs again.
                        action.refreshRequest();
                        hide();
                    }

                }, R.string.error_refresh);
    }

    public void showNoContent(boolean keepTitleBarArea, String title) {
        applyTipWithText(keepTitleBarArea, resolveThemeAttr(R.attr.errorTipIconNoContent, R.drawable.ic_errtip_no_content),
                title, null, 0);
    }

    public void showNoContentWithRefresh(boolean keepTitleBarArea, String title, final RefreshRequestAction action) {
        // Unlike the system-error case, action is dereferenced on tap without a null check, so it
        // must be non-null.
        applyTipWithText(keepTitleBarArea, resolveThemeAttr(R.attr.errorTipIconNoContent, R.drawable.ic_errtip_no_content),
                title, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        action.refreshRequest();
                        hide();
                    }

                }, R.string.error_refresh);
    }

    public void showNoNetworkWithRefresh(boolean keepTitleBarArea, final RefreshRequestAction action) {
        applyTipWithResId(keepTitleBarArea, resolveThemeAttr(R.attr.errorTipIconNoNetWork, R.drawable.ic_errtip_no_network),
                R.string.error_nonetwork, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        action.refreshRequest();
                        hide();
                    }

                }, R.string.error_refresh);
    }

    public void showNoNetworkMessageWithRefresh(boolean keepTitleBarArea,String title, final RefreshRequestAction action) {
        applyTipWithText(keepTitleBarArea, resolveThemeAttr(R.attr.errorTipIconNoNetWork, R.drawable.ic_errtip_no_network),
                title, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        action.refreshRequest();
                        hide();
                    }

                }, R.string.error_refresh);
    }

    /**
     * Reads one attribute from the placeholder's theme and falls back to the built-in drawable
     * when the theme does not set it. For example, a theme without errorTipIconNoContent yields
     * ic_errtip_no_content.
     */
    private int resolveThemeAttr(int attr, int defaultResourceId) {
        int[] attrs = new int[] {attr};
        TypedArray ta = placeHolder.getContext().getTheme().obtainStyledAttributes(attrs);
        if(ta != null) {
            defaultResourceId = ta.getResourceId(0, defaultResourceId);
            // Returns the TypedArray to the framework pool; the resource id was already copied
            // into defaultResourceId.
            ta.recycle();
        }
        return defaultResourceId;
    }

    /**
     * Shows the tip, then takes the title from a string resource. infoResId is read only when
     * listener is non-null, so callers without a listener pass 0.
     */
    public void applyTipWithResId(boolean keepTitleBarArea,int iconId, int textResId, final View.OnClickListener listener, int infoResId) {
        show();
        placeHolder.keepTitleBarArea(keepTitleBarArea).setIconRes(iconId).setTitle(placeHolder.getContext().getString(textResId));
        if (listener != null) {
            placeHolder.setInfo(placeHolder.getContext().getString(infoResId)).setBodyClickListener(listener);
        } else {
            // Empty info text leaves no refresh hint; the body click listener is not changed here.
            placeHolder.setInfo("");
        }
    }

    /**
     * Same flow as applyTipWithResId, but the title arrives as ready text.
     */
    public void applyTipWithText(boolean keepTitleBarArea,int iconId, String text, final View.OnClickListener listener, int infoResId) {
        show();
        placeHolder.keepTitleBarArea(keepTitleBarArea).setIconRes(iconId).setTitle(text);
        if (listener != null) {
            placeHolder.setInfo(placeHolder.getContext().getString(infoResId)).setBodyClickListener(listener);
        } else {
            placeHolder.setInfo("");
        }
    }

    public interface RefreshRequestAction {

        void refreshRequest();
    }
}
