/*
 * Starts and hangs up conference phone calls as Observables emitting a String, and exposes a
 * network key.
 */
package com.obravex.apiservice.conference;

import io.reactivex.Observable;

public interface ConferenceService {
    Observable<String> callPhone(long appointmentId, String type, String mobile, long memberId, String memberUUId);

    Observable<String> hangupPhone(long appointmentId, long memberId, String type, String ucUid);

    String getNetWorkKey();
}
