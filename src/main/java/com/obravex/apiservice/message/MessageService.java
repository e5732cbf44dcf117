/*
 * Contract for syncing messages and tracking per-scene read state and counts; the read-marking
 * calls report their outcome or failure through MsgToReadCallback.
 */
package com.obravex.apiservice.message;

public interface MessageService {

    void syncMessage();

    void syncSnsMsg();

    void msgToReadById(String sceneKey, String itemId, MsgToReadCallback callback);

    void updateMsgCount(String sceneKey, int count);

    void msgToReadAll(String sceneKey, MsgToReadCallback callback);

    int getMsgCount(String sceneKey);

    public static interface MsgToReadCallback {

        void onToReadResult(Boolean success);

        void onError(Throwable throwable);
    }
}
