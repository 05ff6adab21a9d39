/*
 * Handles an uncaught exception by clearing the stored app-initialized flag, optionally writing
 * the stack trace to a file in an app directory, and optionally reporting device details and the
 * trace through the connection binder. It then passes the exception to the handler that was the
 * default when this reporter was built. Failures while writing the file are printed and ignored.
 */
package com.telbero.android.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.RemoteException;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.util.Date;

/**
 * Catches uncaught exceptions, optionally stores their stack traces,
 * reports the crash and then hands it on to the default handler.
 */
public final class UncaughtExceptionReporter implements Thread.UncaughtExceptionHandler {

    private ConnectionServiceBinder connectionService;
    private Context context = null;
    private Thread.UncaughtExceptionHandler defaultHandler = null;

    private String stacktraceDir = null;
    private boolean reportCrashes = true;

    /**
     * Stores the stacktrace directory (null skips saving) and whether crash reports are sent.
     */
    public UncaughtExceptionReporter(String _stacktraceDir, boolean _sendCrashReports,
                                     ConnectionServiceBinder connector, Context _context) {

        // Captured now, so whichever handler is the default at construction time receives the
        // exception at the end.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

        stacktraceDir = _stacktraceDir;
        reportCrashes = _sendCrashReports;
        connectionService = connector;
        context = _context;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {

        // reset the app initialized flag
        SharedPreferences settings = context.getSharedPreferences("telbero", 0);
        SharedPreferences.Editor editor = settings.edit();
        // commit() writes synchronously, so the flag is saved before the handler goes on; apply()
        // would write in the background.
        editor.putBoolean("appInitialized", false);
        editor.commit();    // force saving

        String stackTrace;
        String exceptionType = e.getClass().getSimpleName();
        // Only the date is formatted, so every crash on the same day maps to one file name.
        // FileWriter truncates that file, keeping just the latest trace.
        String currentTimestamp = DateFormat.getDateInstance().format(new Date());
        String filename = currentTimestamp + ".stacktrace";

        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        // Renders the trace into a string once so it can be reused for both the file and the
        // report.
        e.printStackTrace(printWriter);

        stackTrace = stringWriter.toString();
        printWriter.close();

        // Save Stacktrace to local file system
        if (stacktraceDir != null) {
            try {
                BufferedWriter bos = new BufferedWriter(new FileWriter(
                        context.getDir(stacktraceDir, Context.MODE_WORLD_READABLE) + "/" + filename));
                bos.write(stackTrace);
                bos.flush();
                bos.close();
            } catch (Exception ebos) {
                ebos.printStackTrace();
            }
        }

        // Report the crash through the connection service
        if (reportCrashes) {

            String devName = android.os.Build.MODEL;
            String devManufacturer = android.os.Build.MANUFACTURER;
            String osVer = android.os.Build.VERSION.RELEASE;

            try {
                // The app version comes from the package manager. If the package is not found, or
                // the binder throws RemoteException, the report is dropped after printing the
                // trace.
                connectionService.logAppCrash(osVer, devName, stackTrace, exceptionType,
                        devManufacturer, context.getPackageManager().getPackageInfo(
                                context.getPackageName(), 0).versionName);
            } catch (RemoteException _rex) {
                _rex.printStackTrace();
            } catch (PackageManager.NameNotFoundException e1) {
                e1.printStackTrace();
            }
        }

        // Runs last, so the usual crash handling still happens after saving and reporting.
        defaultHandler.uncaughtException(t, e);

    }
}
