package com.obravex.meeting.impl.utils

import com.alibaba.fastjson.JSONObject
import java.util.ArrayDeque
import java.util.Deque

internal class AMSDKJsonObjectBuilder {
  private val deque: Deque<JSONObject> = ArrayDeque()

  fun build(build: AMSDKJsonObjectBuilder.() -> Unit): JSONObject {
    deque.push(JSONObject())
    build()
    return deque.pop()
  }

  infix fun <T> String.to(o: T) {
    // Call only inside build, because outside it the stack is empty, peek yields null and put
    // throws.
    deque.peek().put(this, o)
  }

  /**
   * Puts into the object being built, the innermost build when nested. A null value is stored as
   * null.
   */
  fun put(key: String, value: Any?) {
    deque.peek().put(key, value)
  }

  fun put2(key: String, value: Any?) = put(key, value)
}
