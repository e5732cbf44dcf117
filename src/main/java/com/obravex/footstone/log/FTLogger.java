/*
 * Holds one static logging backend, a DefaultLogger to begin with, behind an interface with five
 * levels that each take a tag and a message.
 */
package com.obravex.footstone.log;

public class FTLogger {
    private static ILog logImpl = new DefaultLogger();

    public interface ILog {

        void v(String tag, String msg);

        void d(String tag, String msg);

        void i(String tag, String msg);

        void w(String tag, String msg);

        void e(String tag, String msg);
    }
}
