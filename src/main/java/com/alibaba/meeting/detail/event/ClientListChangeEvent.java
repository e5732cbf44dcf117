/*
 * An event that pairs a client-list event from the meeting SDK with the list of clients it
 * concerns. Both values are stored as given and returned unchanged.
 */
package com.alibaba.meeting.detail.event;

import com.alibaba.footstone.framework.Event;
import com.obravex.meeting.api.member.AMSDKClientListEvent;
import com.obravex.meeting.api.member.AMSDKMeetingClient;

import java.util.List;

public class ClientListChangeEvent implements Event {

    private AMSDKClientListEvent mEvent;
    private List<AMSDKMeetingClient> mClients;

    public ClientListChangeEvent(AMSDKClientListEvent event, List<AMSDKMeetingClient>clients) {
        mEvent = event;
        mClients = clients;
    }

    public AMSDKClientListEvent getEvent() {
        return mEvent;
    }

    public List<AMSDKMeetingClient> getClients() {
        return mClients;
    }

    /**
     * Returns thread mode 2, the same value that every event in this package returns.
     */
    @Override
    public int getThreadMode() {
        return 2;
    }
}
