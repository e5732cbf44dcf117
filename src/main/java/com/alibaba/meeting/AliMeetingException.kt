/*
 * Unchecked exception that carries only a message, with no cause attached.
 */
package com.alibaba.meeting

class AliMeetingException(errMsg: String): RuntimeException(errMsg)
