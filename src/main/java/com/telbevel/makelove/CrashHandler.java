package com.telbevel.makelove;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes uncaught exceptions, and any text passed to writeLog, to crash.log in the app's files
 * directory. After logging, the exception goes on to the handler that was the default before this
 * one was created, so the system still ends the process as usual.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String LOG_FILE = "crash.log";

    /**
     * Kept statically so writeLog can be called without an instance. AppApplication creates the
     * handler before its own instance is set, so the context is taken from the constructor.
     */
    private static Context appContext;

    private Thread.UncaughtExceptionHandler defaultHandler;

    public CrashHandler(Context context) {
        appContext = context.getApplicationContext();
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter stackTrace = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stackTrace);
        ex.printStackTrace(printWriter);
        printWriter.close();
        writeLog("Uncaught exception in thread " + thread.getName() + "\n" + stackTrace.toString());

        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * Appends the text, headed by the current time, to the log file.
     */
    public static synchronized void writeLog(String text) {
        File logFile = new File(appContext.getFilesDir(), LOG_FILE);
        FileWriter writer = null;
        try {
            writer = new FileWriter(logFile, true);
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            writer.write(time + "\n" + text + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
