package com.obravex.meeting.impl.utils

/**
 * Marker for classes whose names and members must survive obfuscation: JSON entities and the
 * implementations loaded by class name.
 */
interface AMSDKProguardKeep
