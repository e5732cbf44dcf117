/*
 * Holds 1 and 0, the password on/off values sent when creating or updating a live.
 */
package com.obravex.scheduled.schedule

class PasswordFlag {
    companion object {
        var enabledFlag = 1
            private set
        var disabledFlag = 0
            private set
    }
}
