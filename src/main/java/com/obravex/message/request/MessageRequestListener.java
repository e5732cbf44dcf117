/*
 * Callback interface that hands a MessageRequestBaseEntity subtype to invoke.
 */
package com.obravex.message.request;

public interface MessageRequestListener<T extends MessageRequestBaseEntity> {
    void invoke(T entity);
}
