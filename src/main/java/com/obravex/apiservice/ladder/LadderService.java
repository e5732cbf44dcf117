/*
 * Reports whether the ladder is supported and running, and starts or stops it.
 */
package com.obravex.apiservice.ladder;

public interface LadderService {

    boolean isLadderSupport();

    boolean isRunning();

    void start();

    void stop();

}
