/*
 * Uncaught-exception handler that turns the stack trace into text, relaunches Splash with it and
 * the class name as extras, then kills the process.
 */
package com.talvonex.www.crystalcenter.utils;

import android.content.Context;
import android.content.Intent;

import com.talvonex.www.crystalcenter.Splash;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Restarts the app at Splash with the screen name and stack trace, which Splash reports.
 */
public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {

    private Context context;
    private String className;

    public CustomExceptionHandler(Context context, Class<?> screen, String className) {
        this.context = context;
        this.className = className;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        StringWriter stackTrace = new StringWriter();
        throwable.printStackTrace(new PrintWriter(stackTrace));
        Intent intent = new Intent(context, Splash.class);
        intent.putExtra("ClassName", className);
        intent.putExtra("StackTrace", stackTrace.toString());
        // NEW_TASK lets a non-activity context start an activity, and CLEAR_TASK drops the back
        // stack of the crashed screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        // The process is killed only after the start request is sent, so Splash comes up in a
        // fresh process instead of the crashed one.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
