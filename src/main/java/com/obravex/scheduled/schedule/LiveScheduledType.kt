/*
 * Holds the schedule type strings, and only bookType is readable outside the companion.
 */
package com.obravex.scheduled.schedule

class LiveScheduledType {
    companion object {
        private var nowType = "now"
        var bookType = "book"
            private set
    }
}
