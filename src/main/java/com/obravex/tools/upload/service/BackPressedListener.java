/*
 * Declares one back-press callback that answers with a boolean.
 */
package com.obravex.tools.upload.service;

public interface BackPressedListener {
    boolean onBackPressed();
}
