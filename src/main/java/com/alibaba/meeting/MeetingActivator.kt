/*
 * Bundle activator that runs the base lazy initialization first and then preloads time zone data
 * through TimeZoneHelper.
 */
package com.alibaba.meeting

import com.alibaba.footstone.framework.BundleContext
import com.alibaba.footstone.framework.extension.BasicBundleActivator
import com.alibaba.meeting.schedule.TimeZoneHelper

class MeetingActivator : BasicBundleActivator() {

    override fun lazyInit(context: BundleContext?) {
        super.lazyInit(context)
        TimeZoneHelper.preloadTimeZone()
    }
}
