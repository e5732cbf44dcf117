/*
 * Bundle activator for the scheduled module that adds nothing to BasicBundleActivator's behavior.
 */
package com.obravex.scheduled;

import com.alibaba.footstone.framework.extension.BasicBundleActivator;

public class LiveScheduledActivator extends BasicBundleActivator {
}
