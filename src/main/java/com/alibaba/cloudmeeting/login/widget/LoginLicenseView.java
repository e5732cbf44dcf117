/*
 * Compound view with a consent checkbox beside a sentence assembled from five string resources,
 * where the second and fourth pieces become colored, tappable links. Tapping the second piece
 * routes to the terms page and the fourth to the privacy policy, both through the bundle context
 * router. Callers read consent with isChecked or observe it via setOnCheckedChangeListener. Both
 * rely on initView having looked up the checkbox, and every constructor calls initView.
 */
package com.alibaba.cloudmeeting.login.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.cloudmeeting.R;
import com.alibaba.cloudmeeting.widget.NoUnderLineClickableSpan;
import com.alibaba.footstone.extension.BundlePlatform;

public class LoginLicenseView extends FrameLayout {

    private AppCompatCheckBox checkBox;
    private TextView linceseTxt;

    public LoginLicenseView(@NonNull Context context) {
        super(context);
        initView();
    }

    public LoginLicenseView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LoginLicenseView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // attachToRoot is true, so the inflated views become children of this FrameLayout and the
        // findViewById calls below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.widget_login_license, this, true);

        checkBox = (AppCompatCheckBox) findViewById(R.id.checkBox);
        linceseTxt = (TextView) findViewById(R.id.licenseTxt);


        initTxt();
    }

    private void initTxt() {
        String str1 = getContext().getString(R.string.login_license1);
        String str2 = getContext().getString(R.string.login_license2);
        String str3 = getContext().getString(R.string.login_license3);
        String str4 = getContext().getString(R.string.login_license4);
        String str5 = getContext().getString(R.string.login_license5);

        // Link ranges come from cumulative piece lengths: with lengths 4, 6, 3 and 8, the terms
        // link covers [4, 10) and the policy link [13, 21). The fifth piece needs no length
        // because nothing follows it.
        int len1 = str1.length();
        int len2 = str2.length();
        int len3 = str3.length();
        int len4 = str4.length();

        SpannableStringBuilder msg = new SpannableStringBuilder();
        // Append order must match the offset arithmetic below, since reordering or adding text
        // would move the links onto the wrong words.
        msg.append(str1);
        msg.append(str2).append(str3).append(str4).append(str5);

        NoUnderLineClickableSpan serviceSpan = new NoUnderLineClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                BundlePlatform.getBundleContext().router(getContext(), "privacy/terms");

            }
        };
        NoUnderLineClickableSpan privacySpan = new NoUnderLineClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                BundlePlatform.getBundleContext().router(getContext(), "privacy/policy");
            }
        };


        // Each link pairs a click span with a color span over the same range, so the tappable
        // words are exactly the highlighted ones.
        msg.setSpan(serviceSpan, len1, len1 + len2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        msg.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.color_primer)), len1, len1 + len2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        msg.setSpan(privacySpan, len1 + len2 + len3, len1 + len2 + len3 + len4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        msg.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.color_primer)), len1 + len2 + len3, len1 + len2 + len3 + len4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);


        linceseTxt.setText(msg);
        // A transparent highlight hides the background drawn over a link while it is pressed.
        linceseTxt.setHighlightColor(Color.TRANSPARENT);
        // LinkMovementMethod is what routes touches on this TextView to the ClickableSpans;
        // without it the links would not respond.
        linceseTxt.setMovementMethod(LinkMovementMethod.getInstance());
    }


    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        checkBox.setOnCheckedChangeListener(listener);
    }


    public boolean isChecked() {
        // Reports false if the layout lacked the checkbox view.
        if (checkBox != null) {
            return checkBox.isChecked();
        }
        return false;
    }
}
