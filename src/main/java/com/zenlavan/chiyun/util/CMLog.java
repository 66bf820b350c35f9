/*
 * Sends each log call to up to three places: Android logcat, an optional file and an optional
 * on-screen TextView. Each level method checks the master flag and its own level flag, then calls
 * Log, write and print2View in that order. The first write starts one background HandlerThread
 * through ensureHandler and queues a LogMessage to it, so file I/O never runs on the caller's
 * thread. That thread opens one timestamped file on first use and appends every later line to it.
 * print2View posts colored HTML to the main looper, so init must run before a view is set. All
 * state is static and shared by the whole process.
 */
package com.zenlavan.chiyun.util;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 本地日志 方便无 log 查看
 */
public class CMLog {
    /**
     * Single-letter level codes stored in LogMessage and printed as the second field of each file
     * line.
     */
    private static final char LEVEL_D = 'D';
    private static final char LEVEL_E = 'E';
    private static final char LEVEL_I = 'I';
    private static final char LEVEL_V = 'V';
    private static final char LEVEL_W = 'W';

    private static final String TAG = "CMLog";

    /**
     * Held weakly so a stored view does not keep its screen alive. print2View reads it again on
     * the main thread because the view may be collected in between.
     */
    private static WeakReference<TextView> sLogerView;
    /**
     * Main-looper handler created by init. print2View posts through it without checking for null.
     */
    private static Handler sHandler;
    /**
     * Master switch: a level is logged only when this flag and that level's own flag below are
     * both true.
     */
    private static boolean log_enabled = true;
    private static boolean log_d_enabled = true;
    private static boolean log_i_enabled = true;
    private static boolean log_e_enabled = true;
    private static boolean log_v_enabled = true;
    private static boolean log_w_enabled = true;
    /**
     * Created once by ensureHandler. It is volatile so the unlocked read there sees a fully built
     * handler.
     */
    private static volatile LogWriterHandler sLogWriterHandler;

    /**
     * 需手动初始化
     * @param loggingWriteFileFolderPath log 文件的保存路径
     */
    public static void init(String loggingWriteFileFolderPath) {
        // Only the folder is set here. The file is opened lazily on the first write, so changing
        // the path afterwards does not move a file that is already open.
        LogWriterThread.LOGGING_WRITE_FILE_FOLDER_PATH = loggingWriteFileFolderPath;
        // Bound to the main looper because the TextView updates in print2View must run on the UI
        // thread.
        sHandler = new Handler(Looper.getMainLooper());
    }

    /**
     *  是否开启 log
     */
    public static void enableLog(boolean enable) {
        log_enabled = enable;
    }

    /**
     * 是否开启debug level 的log
     */
    public static void enableLogD(boolean enable) {
        log_d_enabled = enable;
    }

    /**
     * 是否开启verbose level 的log
     */
    public static void enableLogV(boolean enable) {
        log_v_enabled = enable;
    }

    /**
     * 是否开启info level 的log
     */
    public static void enableLogI(boolean enable) {
        log_i_enabled = enable;
    }

    /**
     * 是否开启warn level 的log
     */
    public static void enableLogW(boolean enable) {
        log_w_enabled = enable;
    }

    /**
     * 是否开启error level 的log
     */
    public static void enableLogE(boolean enable) {
        log_e_enabled = enable;
    }

    /**
     * 是否把log写到文件中(文件保存于初始化init文件夹下)
     */
    public static void enableWriteLogFile(boolean enable) {
        // Checked on every write call. Turning it off stops new messages from being queued but
        // leaves the writer thread and any open file in place.
        LogWriterThread.LOGGING_WRITE_FILE_ENABLED = enable;
    }


    /**
     * 设置显示log的view
     * @param view 显示log的view
     */
    public static void setsLogerView(TextView view) {
        // A scrolling movement method and a right-side scrollbar let appended log text scroll
        // inside a fixed-size view. dp2px converts 2dp to pixels for the bar width.
        view.setMovementMethod(ScrollingMovementMethod.getInstance());
        view.setSingleLine(false);
        view.setVerticalScrollBarEnabled(true);
        view.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        view.setScrollBarSize(CMScreenUtils.dp2px(2.0F));
        view.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_RIGHT);
        sLogerView = new WeakReference<>(view);

    }

    private static void destroy() {
        if (sLogWriterHandler != null) {
            sLogWriterHandler.sendEmptyMessage(LogWriterHandler.MSG_DESTROY);
            sLogWriterHandler = null;
        }
    }

    private static void write(char level, String tag, String logText) {
        // The flag is checked first so no thread is started while file logging is off.
        if (LogWriterThread.LOGGING_WRITE_FILE_ENABLED) {
            ensureHandler();
            // Time, pid and thread id are captured here on the calling thread. File lines
            // therefore show when and where the call happened, not when the background thread
            // wrote them.
            Message msg = sLogWriterHandler.obtainMessage(LogWriterHandler.MSG_WRITE,
                    new LogMessage(level,
                            System.currentTimeMillis(),
                            android.os.Process.myPid(),
                            Thread.currentThread().getId(),
                            tag, logText));
            sLogWriterHandler.sendMessage(msg);
        }
    }

    /**
     * Send a {@link CMLog} debug message.
     *
     * @param tag Used to identify the source of a log message. It usually identifies the class or
     *            activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static void d(String tag, String msg) {
        // Every level method follows the same order: logcat, file queue, then view. The
        // six-character string is the hex RGB color used for that level in the view.
        if (log_enabled && log_d_enabled) {
            Log.d(tag, msg);
            write(LEVEL_D, tag, msg);
            print2View("888888", tag + " \t" + msg);
        }
    }


    /**
     * writing log on Android,make it faster;
     */
    private static void ensureHandler() {
        // Double-checked locking: the unlocked read is the fast path, and the second read inside
        // the lock stops two threads from each starting a writer thread.
        if (sLogWriterHandler == null) {
            synchronized (CMLog.class) {
                if (sLogWriterHandler == null) {
                    LogWriterThread loggingWriter = new LogWriterThread(LogWriterThread.TAG);
                    // start must come before getLooper. getLooper waits until the new thread has
                    // prepared its looper, so the handler is bound to that thread.
                    loggingWriter.start();
                    sLogWriterHandler = new LogWriterHandler(loggingWriter.getLooper(), loggingWriter);
                }
            }
        }
    }


    /**
     * Send a {@link CMLog} debug message and log the exception.
     *
     * @param tag Used to identify the source of a log message. It usually identifies the class or
     *            activity where the log call occurs.
     * @param msg The message you would like logged.
     * @param tr  An exception to log
     */
    public static void d(String tag, String msg, Throwable tr) {
        if (log_enabled && log_d_enabled) {
            Log.d(tag, msg, tr);
            // The file and the view get the stack trace as text after a newline, since only logcat
            // takes the Throwable directly.
            write(LEVEL_D, tag, msg + '\n' + Log.getStackTraceString(tr));
            print2View("888888", tag + " \t" + msg + "\n" + Log.getStackTraceString(tr));
        }
    }

    /**
     * Send a {@link CMLog} verbose message.
     *
     * @param tag Used to identify the source of a log message. It usually identifies the class or
     *            activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static void v(String tag, String msg) {
        if (log_enabled && log_v_enabled) {
            Log.v(tag, msg);
            write(LEVEL_V, tag, msg);
            print2View("CCCCCC", tag + " \t" + msg);
        }
    }

    /**
     * Send a {@link CMLog} verbose message and log the exception.
     *
     * @param tag Used to identify the source of a log message. It usually identifies the class or
     *            activity where the log call occurs.
     * @param msg The message you would like logged.
     * @param tr  An exception to log
     */
    public static void v(String tag, String msg, Throwable tr) {
        if (log_enabled && log_v_enabled) {
            Log.v(tag, msg, tr);
            write(LEVEL_V, tag, msg + '\n' + Log.getStackTraceString(tr));
            print2View("CCCCCC", tag + " \t" + msg + "\n" + Log.getStackTraceString(tr));
        }
    }

    /**
     * Send an {@link CMLog} info message.
     *
     * @param tag Used to identify the source of a log message. It usually identifies the class or
     *            activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static void i(String tag, String msg) {
        if (log_enabled && log_i_enabled) {
            Log.i(tag, msg);
            write(LEVEL_I, tag, msg);
            print2View("55DD55", tag + " \t" + msg);
        }
    }

    /**
     * Send a {@link CMLog} info message and log the exception.
     *
     * @param tag Used to identify the source of a log message. It usually identifies the class or
     *            activity where the log call occurs.
     * @param msg The message you would like logged.
     * @param tr  An exception to log
     */
    public static void i(String tag, String msg, Throwable tr) {
        if (log_enabled && log_i_enabled) {
            Log.i(tag, msg, tr);
            write(LEVEL_I, tag, msg + '\n' + Log.getStackTraceString(tr));
            print2View("55DD55", tag + " \t" + msg + "\n" + Log.getStackTraceString(tr));
        }
    }

    /**
     * Send a {@link CMLog} warning message.
     *
     * @param tag Used to identify the source of a log message. It usually identifies the class or
     *            activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static void w(String tag, String msg) {
        if (log_enabled && log_w_enabled) {
            Log.w(tag, msg);
            write(LEVEL_W, tag, msg);
            print2View("DDDD33", tag + " \t" + msg);
        }
    }


    /**
     * Send a {@link CMLog} warning message and log the exception.
     *
     * @param tag Used to identify the source of a log message. It usually identifies the class or
     *            activity where the log call occurs.
     * @param msg The message you would like logged.
     * @param tr  An exception to log
     */
    public static void w(String tag, String msg, Throwable tr) {
        if (log_enabled && log_w_enabled) {
            Log.w(tag, msg, tr);
            write(LEVEL_W, tag, msg + '\n' + Log.getStackTraceString(tr));
            print2View("DDDD33", tag + " \t" + msg + "\n" + Log.getStackTraceString(tr));
        }
    }

    /**
     * Send an error {@link CMLog} message.
     *
     * @param tag Used to identify the source of a log message. It usually identifies the class or
     *            activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static void e(String tag, String msg) {
        if (log_enabled && log_e_enabled) {
            Log.e(tag, msg);
            write(LEVEL_E, tag, msg);
            print2View("DD3333", tag + " \t" + msg);
        }
    }

    /**
     * Send a {@link CMLog} error message and log the exception.
     *
     * @param tag Used to identify the source of a log message. It usually identifies the class or
     *            activity where the log call occurs.
     * @param msg The message you would like logged.
     * @param tr  An exception to log
     */
    public static void e(String tag, String msg, Throwable tr) {
        if (log_enabled && log_e_enabled) {
            Log.e(tag, msg, tr);
            write(LEVEL_E, tag, msg + '\n' + Log.getStackTraceString(tr));
            print2View("DD3333", tag + " \t" + msg + "\n" + Log.getStackTraceString(tr));
        }
    }

    private static void print2View(final String color, final String text) {
        // Returns early when no view was set or the view has been collected, so no Runnable is
        // posted.
        if (sLogerView == null || sLogerView.get() == null) return;
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                // Angle brackets are escaped so message text such as generic types is shown
                // literally instead of being parsed as tags by Html.fromHtml.
                String textDis2View = text.replaceAll("<", "&lt;").replaceAll(">", "&gt;");
                TextView logerView = sLogerView.get();
                if (logerView != null) {
                    // Once the text exceeds 5242880 characters the view is cleared before
                    // appending, which caps the size of the on-screen log.
                    if (logerView.getText().length() > 5242880) {// 5*1024*1024
                        logerView.setText("");
                    }
                    logerView.append(Html.fromHtml("<p><font color=\"#" + color + "\">" + textDis2View + "</p>"));
                    // The scroll offset is estimated as line count times line height. For example,
                    // 100 lines of 20 px give 2000; with a 600 px view it scrolls to 1400, so the
                    // newest line sits at the bottom.
                    int scrollAmount = logerView.getLineCount() * logerView.getLineHeight();
                    if (scrollAmount > logerView.getHeight()) {
                        logerView.scrollTo(0, scrollAmount - logerView.getHeight());
                    }
                }
            }
        });
    }

    /* *************************** Writer Handler ************************** */
    private static final class LogWriterHandler extends Handler {
        /**
         * MSG_WRITE carries a LogMessage in obj. MSG_DESTROY closes the writer and quits the
         * thread.
         */
        private static final int MSG_WRITE = 0;
        private static final int MSG_DESTROY = 1;

        private LogWriterThread mLogWriter;

        public LogWriterHandler(Looper looper, LogWriterThread loggingWriter) {
            super(looper);
            mLogWriter = loggingWriter;
        }

        @Override
        public void handleMessage(Message msg) {
            // Runs on the writer thread, so file operations happen one at a time in queue order.
            // As a result, the writer and date objects in LogWriterThread are never touched
            // concurrently.
            switch (msg.what) {
                case MSG_WRITE:
                    mLogWriter.write((LogMessage) msg.obj);
                    break;
                case MSG_DESTROY:
                    mLogWriter.close();
                    break;
                default:
                    break;
            }
        }
    }

    /* ***************************** LogMessage **************************** */
    private static final class LogMessage {
        /**
         * Plain holder filled on the calling thread and read only on the writer thread after
         * passing through the message queue.
         */
        public char level;
        public long time;
        public int pid;
        public long tid;
        public String tag;
        public String text;


        @Override
        public String toString() {
            return "LogMessage [level=" + level + ", time=" + time
                    + ", pid=" + pid + ", tid=" + tid + ", tag=" + tag
                    + ", text=" + text + "]";
        }

        public LogMessage(char level, long time, int pid, long tid, String tag,
                          String text) {
            this.level = level;
            this.time = time;
            this.pid = pid;
            this.tid = tid;
            this.tag = tag;
            this.text = text;
        }
    }

    /* **************************** LogWriterThread **************************** */
    private static final class LogWriterThread extends HandlerThread {
        /**
         * Replaced by init and read only when prepareWriter opens a file.
         */
        public static String LOGGING_WRITE_FILE_FOLDER_PATH = "/TP-LINK/log";
        private static final String LOG_POSTFIX = ".log";
        /**
         * Static and shared with the outer class. It is off by default, so nothing is written to
         * disk until enableWriteLogFile(true) is called.
         */
        public static boolean LOGGING_WRITE_FILE_ENABLED = false;
        /**
         * Reused for every line together with mDate. This sharing works only because prepareLog
         * runs solely on the writer thread.
         */
        @SuppressLint("SimpleDateFormat")
		private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");
        private static final String TAG = "CMLog$LogWriterThread";
        private BufferedWriter mWriter;
        private Date mDate = new Date();

        public LogWriterThread(String name) {
            super(name);
        }

        private void close() {
            // quit stops the looper, so messages queued after MSG_DESTROY are discarded. The file
            // is then closed and mWriter cleared.
            quit();
            if (mWriter != null) {
                try {
                    mWriter.close();
                    mWriter = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


        private void write(LogMessage msg) {
            // Opens the file on the first message. Later calls return at once because mWriter is
            // already set.
            prepareWriter();
            if (mWriter == null) {
                Log.w(TAG, "Writer is null");
                return;
            }
            CharSequence text = prepareLog(msg);
            BufferedWriter writer = mWriter;
            try {
                writer.append(text);
                writer.newLine();
                // Flushed after every line so the text reaches the file even if the process dies
                // before close.
                writer.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        private void prepareWriter() {
            if (mWriter == null) {
                // A file is opened only when external storage reports MEDIA_MOUNTED. Otherwise the
                // state is logged and the message dropped, and the next message tries again.
                String state = Environment.getExternalStorageState();
                if (Environment.MEDIA_MOUNTED.equals(state)) {
                    boolean dirOk = true;
                    File dir = new File(LOGGING_WRITE_FILE_FOLDER_PATH);
                    if (!dir.exists()) {
                        dirOk = dir.mkdirs();
                    }
                    if (dirOk) {
                        // The file name is the open time to the second, giving one file per
                        // writer-thread run.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HHmmss");
                        String name = dateFormat.format(new Date());
                        File file = new File(dir, name + LOG_POSTFIX);
                        // A writer is opened only for a newly created file. If a file of that name
                        // already exists, mWriter stays null and the message is dropped; the next
                        // message tries again with a fresh timestamp.
                        if (!file.exists()) {
                            try {
                                file.createNewFile();
                                mWriter = new BufferedWriter(new FileWriter(file, true));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                    } else {
                        Log.w(TAG, "log folder is not exists");
                    }
                } else {
                    Log.w(TAG, "media mouted state is " + state);
                }
            }
        }

        private CharSequence prepareLog(LogMessage msg) {
            // Reuses one Date instead of allocating a new one per line.
            mDate.setTime(msg.time);
            // Produces lines of the form "<MM-dd HH:mm:ss.SSS>: E p(1234:5) Net: lost", with the
            // pid and thread id inside p(...).
            return String.format("%s: %s p(%s:%s) %s: %s", mSimpleDateFormat.format(mDate),
                    msg.level, msg.pid, msg.tid, msg.tag, msg.text);
        }
    }

    /**
     * Only static members are used; the private constructor prevents instances.
     */
    private CMLog() {
    }

}
