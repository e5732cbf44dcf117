/*
 * Share model whose constructor sets the nickname and the isEmcee flag and whose description is a
 * localized string resource.
 */
package com.alibaba.cloudmeeting.live.common.message.model;

import com.alibaba.cloudmeeting.live.R;
import com.obravex.baseutil.Platform;

/**
 * 直播间分享消息
 **/

public class LiveShareMessage extends BaseLiveInterMessage {

    public LiveShareMessage(String name, boolean live) {
        nickName = name;
        isEmcee = live;
    }

    @Override
    public String getMessageDescription() {
        // Resolves R.string.live_share_the_live through Platform.getContext(), so a context must
        // be available at the time of the call.
        return Platform.getContext().getResources().getString(R.string.live_share_the_live);
    }
}
