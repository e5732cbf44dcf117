package com.obravex.message.entity;

/**
 * A live room message as the app sees it (comment, like, gift, join, ...).
 */
public interface MessageBaseEntity {
}
