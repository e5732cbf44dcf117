/*
 * An event that carries a single meeting client together with the status event that changed it.
 * Both fields are final and are set only in the constructor.
 */
package com.alibaba.meeting.detail.event;

import com.alibaba.footstone.framework.Event;
import com.obravex.meeting.api.member.AMSDKMeetingClient;
import com.obravex.meeting.api.member.AMSDKStatusEvent;

public class ClientStateChangeEvent implements Event {

    private final AMSDKMeetingClient mClient;
    private final AMSDKStatusEvent mEvent;

    public ClientStateChangeEvent(AMSDKMeetingClient client, AMSDKStatusEvent event) {
        this.mClient = client;
        this.mEvent = event;
    }

    public AMSDKStatusEvent getEvent() {
        return mEvent;
    }

    public AMSDKMeetingClient getClient(){return mClient;}

    /**
     * Thread mode 2, matching the other events here.
     */
    @Override
    public int getThreadMode() {
        return 2;
    }
}
