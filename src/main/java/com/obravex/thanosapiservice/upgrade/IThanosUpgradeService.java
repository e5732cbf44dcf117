/*
 * Declares one upgrade check that takes no arguments and returns nothing.
 */
package com.obravex.thanosapiservice.upgrade;

public interface IThanosUpgradeService {
    void checkUpgrade();
}
