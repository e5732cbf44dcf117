/*
 * Installs the global log printer and level. A printer class named by the caller is loaded by
 * reflection, with TlogPrinter used when none results. The LogLevel is turned into a TLog level
 * name and passed to TLogInitializer before Logger.init gets the printer and the original level.
 * TimeConsumer times the whole setup.
 */
package com.obravex.loggor.init;

import android.text.TextUtils;

import com.obravex.common.log.LogLevel;
import com.obravex.common.log.Logger;
import com.obravex.common.log.Printer;
import com.obravex.common.log.plugin.TlogPrinter;
import com.obravex.footstone.log.TimeConsumer;
import com.taobao.tao.log.TLogInitializer;

class ExtensionPrinterBuildHelper {
    /**
     * initPrinter treats this class name like an empty one, so passing it skips reflection.
     */
    public static String defaultPrinterClass = "com.obravex.common.log.plugin.AndroidPrinter";

    public static void initPrinter(String className, @LogLevel int level) {
        final TimeConsumer.TimeRecord record = TimeConsumer.start("ExtensionPrinterBuildHelper-->init");
        Printer tempPrinter = null;
        // Reflection needs the class on the classpath with an accessible no-argument constructor.
        // An instance that is not a Printer is dropped, and tempPrinter stays null.
        if (!TextUtils.isEmpty(className) && !defaultPrinterClass.equals(className)) {//if not set printer class , default
            // Every failure, Errors included, is printed and swallowed, so a bad class name only
            // leads to the fallback printer below.
            try {
                final Class<?> tempClass = Class.forName(className);
                final Object object = tempClass.newInstance();
                if (object instanceof Printer) {
                    tempPrinter = (Printer) object;
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (java.lang.Error e) {
                e.printStackTrace();
            }
        }


        //Logger
        // map the log level to a TLog level name
        String tlogLogLevel = "INFO";
        // ALL becomes DEBUG, and the four named levels map to their own names. Any other value
        // keeps the INFO default, so for example LogLevel.WARN yields "WARN".
        if (level != LogLevel.ALL) {
            switch (level) {
                case LogLevel.DEBUG: {
                    tlogLogLevel = "DEBUG";
                    break;
                }
                case LogLevel.INFO: {
                    tlogLogLevel = "INFO";
                    break;
                }
                case LogLevel.WARN: {
                    tlogLogLevel = "WARN";
                    break;
                }
                case LogLevel.ERROR: {
                    tlogLogLevel = "ERROR";
                    break;
                }
                default: {
                    break;
                }
            }
        } else {
            tlogLogLevel = "DEBUG";
        }

        TLogInitializer.getInstance().updateLogLevel(tlogLogLevel);

        // tempPrinter is null here when the name was empty or the default, or when loading failed,
        // so Logger.init is always handed a non-null printer.
        if (tempPrinter == null) {
            tempPrinter = new TlogPrinter();
        }

        Logger.init(tempPrinter, level);
        TimeConsumer.stop(record);
    }
}
