/*
 * Shows a password screen for joining a protected live and sends the entered password to the
 * presenter. setData must supply the presenter and live UUID before the join button is tapped;
 * without a presenter a non-empty password is dropped silently. While a join is sent, the button
 * is disabled and a spinner shown for a fixed 700 ms, whatever the presenter's result. Close
 * finishes the host activity.
 */
package com.alibaba.cloudmeeting.live.audience;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.alibaba.cloudmeeting.live.R;
import com.alibaba.cloudmeeting.live.audience.presenter.LiveAudiencePresenter;
import com.obravex.uikit.util.StatusBarUtil;
import com.obravex.uikit.util.ToastUtils;
import com.obravex.uiskeleton.baseui.BaseFragment;

public class JoinLivePasswordFragment extends BaseFragment {

    private EditText etPasswd;
    private View btnJoin;
    private View btnClose;
    private ProgressBar progressBar;
    private String liveUUID;
    private LiveAudiencePresenter audiencePresenter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_join_live_passwd,container,false);
        etPasswd = root.findViewById(R.id.etPasswd);
        btnJoin = root.findViewById(R.id.btnJoin);
        // Views are bound here and used by the click handlers, so joinLive and adjustPosToStatus
        // depend on onCreateView having run.
        progressBar = (ProgressBar) root.findViewById(R.id.pb_signin_progressbar);
        btnJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                joinLive();
            }
        });
        btnClose = root.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getActivity()!=null){
                    getActivity().finish();
                }
            }
        });
        // btnClose must already be found, as above. Its parent must be a ConstraintLayout, or the
        // cast in adjustPosToStatus fails.
        adjustPosToStatus();
        return root;
    }


    private void adjustPosToStatus() {
        int statusBarHeight = StatusBarUtil.getStatusBarHeight(getActivity());
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) btnClose.getLayoutParams();
        // Only the top margin changes, set to the status bar height so the close button sits just
        // below the bar; the other margins keep their layout values.
        layoutParams.setMargins(layoutParams.leftMargin,statusBarHeight,layoutParams.rightMargin,layoutParams.bottomMargin);
    }


    private void joinLive() {
        // Leading and trailing spaces are trimmed, so a password of only spaces counts as empty
        // and gets the prompt toast.
        String password = etPasswd.getText().toString().trim();
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden before the empty check, so it closes even when the prompt toast
        // is shown.
        imm.hideSoftInputFromWindow(etPasswd.getWindowToken(), 0);
        if (TextUtils.isEmpty(password)) {
            ToastUtils.showResToast(getActivity(),R.string.live_please_input_passwd);
        } else {
            if(audiencePresenter!=null){
                setProgressing();
                audiencePresenter.joinLive(liveUUID,password);
                // The progress state is cleared on a timer, not by a presenter callback, so the
                // button can be tapped again 700 ms later even if the join is still pending.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resetProgress();
                    }
                },700);

            }
        }
    }



    public void setData(LiveAudiencePresenter audiencePresenter , String liveUUID){
        this.audiencePresenter = audiencePresenter;
        this.liveUUID = liveUUID;
    }

    private void setProgressing(){
        btnJoin.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void resetProgress(){
        btnJoin.setEnabled(true);
        progressBar.setVisibility(View.GONE);
    }


}
