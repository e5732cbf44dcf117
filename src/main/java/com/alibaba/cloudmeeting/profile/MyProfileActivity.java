/*
 * Shows the signed-in user's nickname, avatar and registered mobile number, read from the user
 * service, and opens the nickname editor when the personal-info row is tapped. The content is
 * filled in onResume rather than onCreate, so after the editor saves and closes, coming back here
 * shows the new name and avatar.
 */
package com.alibaba.cloudmeeting.profile;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.cloudmeeting.R;
import com.alibaba.footstone.extension.BundlePlatform;
import com.obravex.thanosapiservice.user.IUserService;
import com.obravex.uikit.util.StatusBarUtil;
import com.obravex.uikit.widget.StandardTitleBar;
import com.obravex.uiskeleton.baseui.BaseActivity;
import com.obravex.utils.AvatarUtilsKt;

public class MyProfileActivity extends BaseActivity {

    private ImageView avatar;
    private StandardTitleBar titleBar;
    private TextView name;
    private TextView contactInfo;
    private TextView contactTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);
        avatar = findViewById(R.id.avatar);
        name = findViewById(R.id.real_name);
        contactInfo = findViewById(R.id.contact);
        contactTitle = findViewById(R.id.contact_tip);
        initTitleBar();
        findViewById(R.id.person_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the nickname editing screen by route path rather than by class.
                BundlePlatform.getBundleContext().router(MyProfileActivity.this, "login/modifyNick");
            }
        });
    }

    /**
     * The avatar is loaded with the nickname as its input, so a changed name also changes what is
     * passed here.
     */
    private void populatePersonInfo(final ImageView avatar){
        IUserService userService = BundlePlatform.getBundleContext().getGlobalService(IUserService.class);
        if(userService != null && userService.getUserInfo() != null){
            final String username = userService.getUserInfo().nickName;
            AvatarUtilsKt.loadAvatar(avatar, username);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, so the views are filled
        // only once the layout and title bar are set up.
        initViewContent();
    }

    private void initTitleBar(){
        titleBar = findViewById(com.alibaba.live.anchor.R.id.titleBar);
        titleBar.setTitle(R.string.profile_info_title);

        StatusBarUtil.setColor(this, this.getResources().getColor(R.color.status_bar), 0);
        titleBar.setOnActionListener(new StandardTitleBar.OnActionListener() {
            @Override
            public void onActionClicked(View target, int action) {
                // The back and back-text actions both close the screen.
                if(action == StandardTitleBar.VIEW_TYPE_BACKTEXT || action == StandardTitleBar.VIEW_TYPE_BACK){
                    finish();
                }
            }
        });
    }

    /**
     * Fills nothing when there is no user service or no user record; a null nickname or an empty
     * mobile leaves that text view unchanged, so on a resume the value shown before stays.
     */
    private void initViewContent(){
        IUserService userService = BundlePlatform.getBundleContext().getGlobalService(IUserService.class);
        if(userService != null && userService.getUserInfo() != null){
            if(userService.getUserInfo().nickName != null) {
                name.setText(userService.getUserInfo().nickName);
            }
            populatePersonInfo(avatar);
            // The label is set whenever a user record exists, even if no mobile number follows it.
            contactTitle.setText(R.string.register_phone);
            if(!TextUtils.isEmpty(userService.getUserInfo().mobile)) {
                contactInfo.setText(userService.getUserInfo().mobile);
            }
        }
    }
}
