/*
 * Comment payload that reuses the text-message fields of its parent and adds only static
 * factories, which fill user id, sender name, content and the local flag.
 */
package com.alibaba.cloudmeeting.live.common.message.entity;

import com.obravex.message.entity.MessageBaseEntity;

import java.io.Serializable;

/**
 * comment pub message's content
 */
public class MessageCommentEntity extends MessageTextEntity implements MessageBaseEntity, Serializable {

    /**
     * Passes false for isLocal to the four-argument factory.
     */
    public static MessageCommentEntity getInstance(final String userId, final String from, final CharSequence content) {
        return getInstance(userId, from, content, false);
    }

    public static MessageCommentEntity getInstance(final String userId, final String from, final CharSequence content, final boolean isLocal) {
        // The inherited id is never set here and stays null.
        MessageCommentEntity entity = new MessageCommentEntity();
        entity.userId = userId;
        entity.from = from;
        entity.content = content;
        entity.isLocal = isLocal;
        return entity;
    }
}
