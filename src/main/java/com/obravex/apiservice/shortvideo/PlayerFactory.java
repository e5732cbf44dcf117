/*
 * Creates VideoPlayer instances, so callers can obtain a player without naming an implementation
 * class.
 */
package com.obravex.apiservice.shortvideo;

public interface PlayerFactory {
    VideoPlayer createPlayer();
}
