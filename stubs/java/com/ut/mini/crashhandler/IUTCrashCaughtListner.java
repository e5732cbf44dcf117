// Stand-in for the UT analytics SDK (com.ut.mini): crash callback type (the app hands out none).
package com.ut.mini.crashhandler;

public interface IUTCrashCaughtListner {
}
