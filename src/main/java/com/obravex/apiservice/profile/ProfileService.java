/*
 * Declares profile access for the current user and for other users by id. Callback methods can
 * report a local result and a remote result separately, or an error, while getLocalProfile returns
 * a profile directly.
 */
package com.obravex.apiservice.profile;

public interface ProfileService {

    int DEF_MAX_SELECT_COUNT = 60;

    String RESULT_EXTRA = "result_";

    void syncMyProfile();

    void getMyProfile(ProfileCallback callback);

    UserProfile getLocalProfile(String userId);

    void getProfile(String userId, ProfileCallback callback);

    void getMyRemoteProfile(ProfileCallback callback);

    void getRemoteProfile(String userId, ProfileCallback callback);

    SearchKeyRecorder getSearchRecorder();

    void clearCache();

    interface ProfileCallback {
        void onLocalResult(UserProfile profile);

        void onRemoteResult(UserProfile profile);

        void onError(Throwable throwable);
    }

}
