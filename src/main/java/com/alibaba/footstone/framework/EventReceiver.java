/*
 * Receives each event of the class it was registered for.
 */
package com.alibaba.footstone.framework;

public interface EventReceiver<T extends Event> {

    void onEvent(T event);
}
