/*
 * A title bar widget that inflates a layout holding a back icon, back text, a title, and a next
 * action shown either as an icon or as text. XML attributes set the starting content, and public
 * setters change content or visibility later. Nearly every setter then posts a pass that
 * recomputes the title's side margins from the current widths of the back and action containers,
 * so the title never runs under them. Clicks on any child are turned into one of the VIEW_TYPE
 * constants and sent to a single OnActionListener.
 */
package com.obravex.uikit.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obravex.uikit.R;

public class StandardTitleBar extends RelativeLayout implements View.OnClickListener {

    private ImageView mImgBack;

    private ImageView mImgNext;

    private TextView mTxtTitle;

    private TextView mTxtBack;
    private TextView mTxtNext;

    private OnActionListener mActionListener;

    /**
     * Assigned only from the XML gravity attribute in initView, and read by resetTitleTextLayout
     * to choose equal margins (centered) or margins matching each side's width.
     */
    private boolean mIsTitleCenter = true;

    /**
     * These ids are what getView and setVisible accept and what onActionClicked reports; they are
     * not Android view ids.
     */
    public static final int VIEW_TYPE_BACK = 1;
    public static final int VIEW_TYPE_TITLE = 2;
    public static final int VIEW_TYPE_NEXT = 3;
    public static final int VIEW_TYPE_BACKTEXT = 4;

    public StandardTitleBar(Context context) {
        this(context, null);
    }

    public StandardTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StandardTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public StandardTitleBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    /**
     * The children must be looked up before anything else, because every later step and setter
     * uses these fields.
     */
    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.standard_titlebar_layout, this, true);

        this.mImgBack = (ImageView) findViewById(R.id.action_back);
        mImgNext = (ImageView) findViewById(R.id.action_next);
        mTxtTitle = (TextView) findViewById(R.id.txt_title);
        mTxtBack = (TextView) findViewById(R.id.txt_back);
        mTxtNext = (TextView) findViewById(R.id.txt_next);

        mImgBack.setOnClickListener(this);
        mImgNext.setOnClickListener(this);
        mTxtTitle.setOnClickListener(this);
        mTxtBack.setOnClickListener(this);
        mTxtNext.setOnClickListener(this);

        // Attributes that are missing come back as null, which leaves the layout's own values in
        // place, while showBackIcon defaults to true. The array is recycled as soon as every value
        // has been read.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
        final String title = array.getString(R.styleable.TitleBar_textTitle);
        final String backtxt = array.getString(R.styleable.TitleBar_titleBackText);
        final String gravity = array.getString(R.styleable.TitleBar_titleGravity);
        final ColorStateList colorStateList = array.getColorStateList(R.styleable.TitleBar_textTitleColor);
        final Drawable drawable = array.getDrawable(R.styleable.TitleBar_titleBackIcon);
        final boolean showBackIcon = array.getBoolean(R.styleable.TitleBar_showBackIcon, true);
        array.recycle();
        if (title != null) {
            mTxtTitle.setText(title);
        }

        if (colorStateList != null) {
            mTxtTitle.setTextColor(colorStateList);
        }

        if (drawable != null) {
            mImgBack.setImageDrawable(drawable);
        }
        mImgBack.setVisibility(showBackIcon ? VISIBLE : GONE);

        setBackText(backtxt);

        // The value "center" or "0" centers the title, and any other non-empty value left-aligns
        // it. An empty or missing value keeps the default of true and skips the gravity call.
        if (!TextUtils.isEmpty(gravity)) {
            mIsTitleCenter = "center".equals(gravity) || "0".equals(gravity);
            setTitleTxtGravity(mIsTitleCenter);
        }
        // This is posted because child widths are zero until the first layout pass has run.
        postResetTitleTextLayout();
    }

    private void postResetTitleTextLayout() {
        post(new Runnable() {
            @Override public void run() {
                resetTitleTextLayout();
            }
        });
    }

    /**
     * Worked example with the back container 48 wide at x=0, the action container 72 wide and the
     * bar 360 wide. When centered, both title margins become max(72,48)=72, so the title stays
     * centered on the whole bar; when not centered they become 48 on the left and 72 on the right.
     * The action container's left margin becomes 360-72=288, which pins it to the right edge.
     */
    private void resetTitleTextLayout() {
        View nextActionV = findViewById(R.id.rl_action);
        int nextR = nextActionV.getRight() - nextActionV.getLeft();

        View backV = findViewById(R.id.rl_back);
        // Adding getX includes any offset of the back container from the bar's left edge in the
        // space the title must clear.
        int backR = (int) (backV.getRight() - backV.getLeft() + backV.getX());

        int max = Math.max(nextR, backR);
        View titleV = findViewById(R.id.txt_title);
        int margin_l;
        int margin_r;
        if (mIsTitleCenter) {
            margin_l = max;
            margin_r = max;
        } else {
            margin_l = backR;
            margin_r = nextR;
        }
        // The cast requires the title and rl_action to be direct children of a FrameLayout in the
        // inflated layout.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) titleV.getLayoutParams();
        // Margins are written only when they differ, so a repeated pass with unchanged widths does
        // not request another layout.
        if (lp.leftMargin != margin_l || lp.rightMargin != margin_r) {
            lp.setMargins(margin_l, lp.topMargin, margin_r, lp.bottomMargin);
            titleV.setLayoutParams(lp);
        }

        FrameLayout.LayoutParams actionLp = (FrameLayout.LayoutParams) nextActionV.getLayoutParams();
        margin_l = getWidth() - nextR;
        if (actionLp.leftMargin != margin_l) {
            actionLp.setMargins(margin_l, actionLp.topMargin, actionLp.rightMargin, actionLp.bottomMargin);
            nextActionV.setLayoutParams(actionLp);
        }
    }

    public void setTitleTxtGravity(boolean center) {
        if (center) {
            mTxtTitle.setGravity(Gravity.CENTER);
        } else {
            mTxtTitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        }
        postResetTitleTextLayout();
    }

    public void setBackIconVisibility(boolean visibility) {
        if (visibility) {
            mImgBack.setVisibility(VISIBLE);
        } else {
            mImgBack.setVisibility(GONE);
        }
        postResetTitleTextLayout();
    }

    public void enableNextAction() {
        mImgNext.setVisibility(VISIBLE);
        postResetTitleTextLayout();
    }

    /**
     * The icon and text forms of the next action are kept mutually exclusive, so the text form is
     * hidden here.
     */
    public void setNextActionDrawable(int resId) {
        mImgNext.setVisibility(VISIBLE);
        mImgNext.setImageResource(resId);
        if (mImgNext.getVisibility() != VISIBLE) {
            mImgNext.setVisibility(VISIBLE);
        }
        mTxtNext.setVisibility(GONE);
        postResetTitleTextLayout();
    }

    public void setBackDrawable(int resId) {
        mImgBack.setImageResource(resId);
        if (mImgBack.getVisibility() != VISIBLE) {
            mImgBack.setVisibility(VISIBLE);
        }

        postResetTitleTextLayout();
    }

    /**
     * Null or empty text both hide the back label entirely rather than leaving an empty view that
     * still takes space.
     */
    public void setBackText(String str) {
        if (TextUtils.isEmpty(str)) {
            mTxtBack.setText("");
            mTxtBack.setVisibility(GONE);
        } else {
            mTxtBack.setText(str);
            mTxtBack.setVisibility(VISIBLE);
        }
        postResetTitleTextLayout();
    }

    /**
     * The text form stays visible even with empty text, and the icon form is hidden.
     */
    public void setNextActionText(String str) {
        mTxtNext.setVisibility(VISIBLE);
        if (TextUtils.isEmpty(str)) {
            mTxtNext.setText("");
        } else {
            mTxtNext.setText(str);
        }
        mImgNext.setVisibility(GONE);

        postResetTitleTextLayout();
    }

    public void setTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            mTxtTitle.setText("");
        } else {
            mTxtTitle.setText(title);
        }

        postResetTitleTextLayout();
    }

    /**
     * Unlike the String overload, this returns the bar so calls can be chained.
     */
    public StandardTitleBar setTitle(int titleResId) {
        mTxtTitle.setText(titleResId);
        postResetTitleTextLayout();
        return this;
    }

    /**
     * Turns the back icon and the back text on or off together, whatever text the label holds.
     */
    public void showBackAction(boolean show) {
        mImgBack.setVisibility(show ? VISIBLE : GONE);
        mTxtBack.setVisibility(show ? VISIBLE : GONE);

        postResetTitleTextLayout();
    }

    public void setOnActionListener(OnActionListener listener) {
        mActionListener = listener;
    }

    /**
     * For VIEW_TYPE_NEXT this returns whichever form is current: the icon if it is visible,
     * otherwise the text view. Any unknown id returns null.
     */
    public View getView(int viewId) {
        if (viewId == VIEW_TYPE_BACK) {
            return mImgBack;
        } else if (viewId == VIEW_TYPE_TITLE) {
            return mTxtTitle;
        } else if (viewId == VIEW_TYPE_NEXT) {
            if (mImgNext.getVisibility() == VISIBLE) {
                return mImgNext;
            } else {
                return mTxtNext;
            }
        } else if (viewId == VIEW_TYPE_BACKTEXT) {
            return mTxtBack;
        }
        return null;
    }

    /**
     * Changes only the icon form; the text form and the title margins are left as they are.
     */
    public void setNextActionVisibility(int visibility) {
        mImgNext.setVisibility(visibility);
    }

    /**
     * Showing VIEW_TYPE_NEXT also hides the text form, while hiding it leaves the text form
     * untouched. Unknown ids are skipped, and an empty list still posts a margin pass.
     */
    public void setVisible(boolean visibility, int... ids) {
        int VISIBILITY = visibility ? VISIBLE : GONE;
        for (int id : ids) {
            if (id == VIEW_TYPE_BACK) {
                mImgBack.setVisibility(VISIBILITY);
            } else if (id == VIEW_TYPE_TITLE) {
                mTxtTitle.setVisibility(VISIBILITY);
            } else if (id == VIEW_TYPE_NEXT) {
                mImgNext.setVisibility(VISIBILITY);
                if (visibility) {
                    mTxtNext.setVisibility(GONE);
                }
            } else if (id == VIEW_TYPE_BACKTEXT) {
                mTxtBack.setVisibility(VISIBILITY);
            }
        }
        postResetTitleTextLayout();
    }

    /**
     * Clicks are dropped while no listener is set. Both forms of the next action report
     * VIEW_TYPE_NEXT, so the listener cannot tell from the id alone which form was tapped.
     */
    @Override
    public void onClick(View view) {
        if (mActionListener == null) {
            return;
        }
        int id = view.getId();
        if (id == R.id.action_back) {
            mActionListener.onActionClicked(view, VIEW_TYPE_BACK);
        } else if (id == R.id.txt_title) {
            mActionListener.onActionClicked(view, VIEW_TYPE_TITLE);
        } else if (id == R.id.action_next || id == R.id.txt_next) {
            mActionListener.onActionClicked(view, VIEW_TYPE_NEXT);
        } else if (id == R.id.txt_back) {
            mActionListener.onActionClicked(view, VIEW_TYPE_BACKTEXT);
        }
    }

    /**
     * Listener to be invoked when a action item was clicked.
     */
    public interface OnActionListener {

        /**
         * @param view The view in the TitleBar that was clicked.
         * @param viewId Which action in the TitleBar was clicked.
         */
        void onActionClicked(View view, int viewId);
    }

}
