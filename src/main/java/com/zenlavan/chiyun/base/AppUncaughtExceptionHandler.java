/*
 * Finishes the application's tracked activities on an uncaught exception, then forwards the thread
 * and exception to the default handler that was installed before, if any.
 */
package com.zenlavan.chiyun.base;

public class AppUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler mLastUncaughtExceptionHandler;
    private CMApplication application;

    public AppUncaughtExceptionHandler(CMApplication application) {
        // Read at construction, so this handler must be built before it is installed as the
        // default.
        mLastUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        this.application = application;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        this.application.finishAllActivity();
        if (mLastUncaughtExceptionHandler != null) {
            mLastUncaughtExceptionHandler.uncaughtException(thread, ex);
        }
    }
}
