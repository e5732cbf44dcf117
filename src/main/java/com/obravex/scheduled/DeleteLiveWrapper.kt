/*
 * Serializable response that carries whether a live deletion request succeeded.
 */
package com.obravex.scheduled

import java.io.Serializable

class DeleteLiveWrapper : Serializable {
    var result: Boolean? = null
}
