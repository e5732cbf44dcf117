/*
 * Builds the "mine" profile tab. onCreateView inflates the layout, keeps its rows in fields and
 * wires them through initSettingItems, and onResume refills the name, avatar and contact from the
 * global IUserService each time. Row clicks open other pages by router path or by starting
 * activities, and most of them log a page event through Tracker using the ACTION_PROFILE_* keys.
 * The update row runs checkUpdate, which takes one of two upgrade-service paths. The logout button
 * runs unRegisterAndLogout, which asks the server to delete this device from the trusted list and
 * then logs out whatever the reply.
 */
package com.alibaba.cloudmeeting.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.cloudmeeting.R;
import com.alibaba.cloudmeeting.login.ThanosLoginManager;
import com.alibaba.cloudmeeting.main.api.IDeviceManageApi;
import com.alibaba.cloudmeeting.main.data.DeleteDeviceResult;
import com.alibaba.cloudmeeting.main.widget.SettingItem;
import com.alibaba.cloudmeeting.setting.AboutActivity;
import com.alibaba.cloudmeeting.setting.FeedbackActivity;
import com.alibaba.cloudmeeting.upgrade.ThanosUpgradeServiceImpl;
import com.alibaba.cloudmeeting.upgrade.bean.UpgradeData;
import com.alibaba.cloudmeeting.utils.AppConfigs;
import com.alibaba.footstone.extension.BundlePlatform;
import com.obravex.common.track.Tracker;
import com.obravex.network.Network;
import com.obravex.thanosapiservice.upgrade.IThanosUpgradeService;
import com.obravex.thanosapiservice.user.IUserService;
import com.obravex.thanosapiservice.user.ThanosUserInfo;
import com.obravex.uikit.util.ToastUtils;
import com.obravex.uiskeleton.baseui.BaseFragment;
import com.obravex.utils.AvatarUtilsKt;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * "我的"页面
 */
public class MineProfileFragment extends BaseFragment {

    /**
     * Event names passed with getFragmentName() to Tracker.trackPageEvent; each one tags a single
     * user action below.
     */
    public final static String ACTION_PROFILE_NICK_NAME_CLICK = "profile_nickName";
    public final static String ACTION_PROFILE_SETTING = "profile_setting";
    public final static String ACTION_PROFILE_FEEDBACK = "profile_feedback";
    public final static String ACTION_PROFILE_ABOUT = "profile_about";
    public final static String ACTION_PROFILE_CHECK_UPDATE = "profile_checkUpdate";
    public final static String ACTION_PROFILE_LOGOUT = "profile_logout";

    /**
     * Row views found in onCreateView. They must be assigned before initSettingItems runs, because
     * each one is wrapped in a SettingItem or has its visibility set there.
     */
    private View mMyLiveView;
    private View mMeetingSettingView;
    private View mPasswordSettingView;
    private View mFeedBackView;
    private View mShareAppView;
    private View mAboutAppView;
    private TextView mUserName;
    private TextView mContactInfo;

    private ImageView mUserAvatar;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself; attaching it here would leave it with a parent already.
        View mainView = inflater.inflate(R.layout.layout_mine_fragment, container, false);
        mUserName = mainView.findViewById(R.id.person_name);
        mContactInfo = mainView.findViewById(R.id.person_contact);


        mMyLiveView = mainView.findViewById(R.id.myLive);
        mMeetingSettingView = mainView.findViewById(R.id.meetingSetting);
        mPasswordSettingView = mainView.findViewById(R.id.passwordSetting);
        mFeedBackView = mainView.findViewById(R.id.feedBack);
        mShareAppView = mainView.findViewById(R.id.shareApp);
        mAboutAppView = mainView.findViewById(R.id.aboutApp);
        mainView.findViewById(R.id.person_logout).setOnClickListener((v) -> {
            unRegisterAndLogout();
        });
        mUserAvatar = mainView.findViewById(R.id.person_icon);

        // Must run after every row view above is looked up, otherwise the SettingItem wrappers
        // would receive null views.
        initSettingItems();

        //点击昵称进入个人信息页面
        mainView.findViewById(R.id.profile_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //进入个人信息页面
                BundlePlatform.getBundleContext().router(getActivity(), "profile/mine");
                //打点
                Tracker.trackPageEvent(getFragmentName(), ACTION_PROFILE_NICK_NAME_CLICK);
            }
        });
        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The header is refreshed on every resume instead of once at creation, so any change to
        // the stored user info shows when the tab is visible again.
        populatePersonInfo(mUserAvatar);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Reads the current user from the global IUserService and fills in the avatar, name and
     * contact. With no service or no user info it returns and leaves the views unchanged.
     */
    private void populatePersonInfo(ImageView imageView) {
        IUserService userService = BundlePlatform.getBundleContext().getGlobalService(IUserService.class);
        if (userService != null) {
            ThanosUserInfo userInfo = userService.getUserInfo();
            if (userInfo != null) {
                // A null nickname becomes "", so setAvatar and the name view get an empty string
                // instead of null.
                String nickName = userInfo.nickName == null ? "" : userInfo.nickName;
                //头像
                AvatarUtilsKt.setAvatar(imageView, nickName);
                //公司名
                String companyName = userInfo.companyName;
                mUserName.setText(nickName);
                //优先显示邮箱，否则显示手机号
                String contactInfo = userInfo.email;
                // The email wins when it is non-empty, and the mobile is the fallback: an empty
                // email with a non-empty mobile shows the mobile. If both are empty, the contact
                // view keeps its earlier text.
                if (!TextUtils.isEmpty(contactInfo)) {
                    mContactInfo.setText(contactInfo);
                } else if (!TextUtils.isEmpty(userInfo.mobile)) {
                    mContactInfo.setText(userInfo.mobile);
                }
            }
        }
    }

    /**
     * Wraps each row view in a SettingItem with a title string and a boolean flag, then attaches a
     * listener. Only onItemClicked does anything; every action-icon callback is empty.
     */
    private void initSettingItems(){
        // The live and meeting-settings rows pass AppConfigs.isOverSea() as the flag, and the
        // later rows pass a fixed true or false.
        new SettingItem(mMyLiveView, R.string.setting_cloud_live, AppConfigs.isOverSea()).setOnItemClickListener(new SettingItem.OnItemClickListener() {
            @Override
            public void onItemClicked(View view) {
                BundlePlatform.getBundleContext().router(getActivity(), "live/index");
            }

            @Override
            public void onActionIconClicked(View view) {

            }
        });
        new SettingItem(mMeetingSettingView, R.string.meeting_settings_title, AppConfigs.isOverSea()).setOnItemClickListener(new SettingItem.OnItemClickListener() {
            @Override
            public void onItemClicked(View view) {
                //进入会议设置页面
                BundlePlatform.getBundleContext().router(getActivity(), "meeting/config");
                //打点
                Tracker.trackPageEvent(getFragmentName(), ACTION_PROFILE_SETTING);

            }

            @Override
            public void onActionIconClicked(View view) {

            }
        });

        // The password-change row exists only in the overseas configuration. Otherwise it is set
        // GONE and gets no SettingItem or listener, so it takes no space and cannot be tapped.
        if (AppConfigs.isOverSea()) {
            mPasswordSettingView.setVisibility(View.VISIBLE);
            new SettingItem(mPasswordSettingView, R.string.setting_item_title_password, false).setOnItemClickListener(new SettingItem.OnItemClickListener() {
                @Override
                public void onItemClicked(View view) {
                    //密码修改界面
                    BundlePlatform.getBundleContext().router(getActivity(), "login/modifyPassword");
                }

                @Override
                public void onActionIconClicked(View view) {

                }
            });
        } else {
            mPasswordSettingView.setVisibility(View.GONE);
        }

        new SettingItem(mFeedBackView, R.string.setting_item_title_feekback, true).setOnItemClickListener(new SettingItem.OnItemClickListener() {
            @Override
            public void onItemClicked(View view) {
                //进入意见反馈界面
                startActivity(new Intent(getActivity(), FeedbackActivity.class));
                //打点
                Tracker.trackPageEvent(getFragmentName(), ACTION_PROFILE_FEEDBACK);

            }

            @Override
            public void onActionIconClicked(View view) {

            }
        });

        // The row held in mShareAppView is titled and wired as the check-update entry. It starts
        // checkUpdate and logs the event at once, without waiting for the result.
        new SettingItem(mShareAppView,R.string.settings_check_update,true).setOnItemClickListener(new SettingItem.OnItemClickListener() {
            @Override
            public void onItemClicked(View view) {
                //版本更新
                checkUpdate();

                //打点
                Tracker.trackPageEvent(getFragmentName(), ACTION_PROFILE_CHECK_UPDATE);

            }

            @Override
            public void onActionIconClicked(View view) {

            }
        });

        new SettingItem(mAboutAppView, R.string.setting_item_title_about_app, false).setOnItemClickListener(new SettingItem.OnItemClickListener() {
            @Override
            public void onItemClicked(View view) {
                //进入关于应用界面
                startActivity(new Intent(getActivity(), AboutActivity.class));
                //打点
                Tracker.trackPageEvent(getFragmentName(), ACTION_PROFILE_ABOUT);

            }

            @Override
            public void onActionIconClicked(View view) {

            }
        });
    }

    /**
     * Branches on the runtime type of the registered upgrade service. For ThanosUpgradeServiceImpl
     * it subscribes to checkUpdate() and handles the result here. Any other non-null service is
     * only told to checkUpgrade(), and no result comes back to this fragment. With no service,
     * nothing happens and no toast is shown.
     */
    private void checkUpdate(){
        IThanosUpgradeService upgradeService = BundlePlatform.getBundleContext().getGlobalService(IThanosUpgradeService.class);
        if(upgradeService instanceof ThanosUpgradeServiceImpl){

            ((ThanosUpgradeServiceImpl)upgradeService).checkUpdate().subscribe(new Observer<UpgradeData>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(UpgradeData upgradeData) {

                    // An upgrade is reported only when the data, its release info and needUpgrade
                    // are all present and true; the UpgradeData is then posted through sendEvent
                    // rather than shown here. A null value or needUpgrade false falls through to
                    // the no-update toast.
                    if(upgradeData != null && upgradeData.upgradeReleaseInfo != null &&
                            upgradeData.upgradeReleaseInfo.needUpgrade){

                        BundlePlatform.getBundleContext().sendEvent(upgradeData);
                    }else{
                        ToastUtils.showToast(getActivity(),R.string.setting_checkupdate_no_update);
                    }
                }

                @Override
                public void onError(Throwable e) {

                    // A failed check shows the same no-update toast as a negative result.
                    ToastUtils.showToast(getActivity(),R.string.setting_checkupdate_no_update);

                }

                @Override
                public void onComplete() {

                }
            });

        }else if(upgradeService!=null){
            upgradeService.checkUpgrade();
        }


    }

    private void unRegisterAndLogout() {
        // 打点
        Tracker.trackPageEvent(getFragmentName(), ACTION_PROFILE_LOGOUT);
        // Empty strings are the fallback when no IUserService is registered, and the delete
        // request is still sent with them.
        String tenantCode = "";
        String account = "";
        String umid = "";
        IUserService userService = BundlePlatform.getBundleContext().getGlobalService(IUserService.class);
        if (userService != null) {
            tenantCode = userService.getTenantCode();
            account = userService.getUserAccount();
            umid = userService.getUMID();
        }
        //弹框提示
        showProgressDialog(getResources().getString(R.string.logout_tip));
        // 解绑设备
        Network.getRetrofit("Auth")
                .create(IDeviceManageApi.class)
                .deleteDevice(tenantCode, account, umid, true)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<DeleteDeviceResult>() {
                    // The request passes local=true, marking this as the currently logged-in
                    // device. It runs on the IO scheduler and delivers results on the main thread,
                    // as the dialog calls require. Success and error end the same way, by closing
                    // the dialog and calling doLogout, so logging out never depends on the server
                    // accepting the delete.
                    @Override
                    public void onNext(DeleteDeviceResult result) {
                        dismissDialog();
                        doLogout();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissDialog();
                        doLogout();
                    }

                    // Nothing to do here, since onNext has already closed the dialog and logged
                    // out.
                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Logout is handed to the ThanosLoginManager singleton; this fragment clears no state of its
     * own.
     */
    private void doLogout(){
        ThanosLoginManager.getInstance().logout();
    }



}
