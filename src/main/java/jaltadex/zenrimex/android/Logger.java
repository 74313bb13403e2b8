/*
 * A static logging facade over android.util.Log whose tags come from the application name.
 * SetContext must run first, because the resource-id overloads and the debug toast use the stored
 * Context and Handler. The debug-only variants log only when GenInfoBase.IsDebug is true. Where a
 * format or resource lookup is wrapped in a try, a failure is replaced with an "Error in message"
 * line rather than thrown. The class also dumps small cursors row by row, runs a background logcat
 * process that writes filtered output to a file on external storage, and gathers recent logcat
 * output into a string.
 */
package jaltadex.zenrimex.android;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import jaltadex.zenrimex.logic.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Date;

public class Logger {

    /**
     * The log file sits at the root of external storage and is resolved once, when the class
     * loads.
     */
    public static final String LOG_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final String LOG_FILE_NAME = "stglog.txt";
    public static String TAG = "ZenriMex";
    public static String TAG_WEB = "ZenriMex_Web";
    public static String TAG_FRAGMENT = "ZenriMex_Fragment";
    public static String TAG_DB = "ZenriMex_DB";

    /**
     * The Handler is bound to the looper of the calling thread, so debug toasts run on that
     * thread, normally the UI thread. For example, "My App" gives the tags "My_App", "My_App_Web"
     * and "My_App_Fragment". A null name throws inside each try, leaving the default tags in
     * place. TAG_DB is never updated here.
     */
    public static void SetContext(Context inContext, String inAppName) {
        sContext = inContext;
        sHandler = new Handler();
        try {
            TAG = inAppName.replaceAll(" ", "_");
        } catch (Exception ex) {
        }
        try {
            TAG_WEB = inAppName.replaceAll(" ", "_") + "_Web";
        } catch (Exception ex) {
        }
        try {
            TAG_FRAGMENT = inAppName.replaceAll(" ", "_") + "_Fragment";
        } catch (Exception ex) {
        }
    }

    private static Context sContext;
    private static Handler sHandler;

    public static void LogDebugToast(final String inMessage) {
        if (GenInfoBase.IsDebug()) {
            sHandler.post(new Runnable() {

                public void run() {
                    Toast.makeText(sContext, "DebugToast::" + inMessage, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static void LogError(String inMessage) {
        Log.e(TAG, inMessage);
    }

    /**
     * Unlike the formatted overload, this one does not catch a failed resource lookup, so the
     * exception reaches the caller.
     */
    public static void LogError(int inMessageID) {
        String Message = sContext.getString(inMessageID);
        Log.e(TAG, Message);
    }

    public static void LogError(int inMessageID, Object... inFormatArgs) {
        try {
            // Both a missing resource and a format mismatch fall through to the catch, which logs
            // only the numeric id.
            String Message = sContext.getString(inMessageID, inFormatArgs);
            Log.e(TAG, Message);
        } catch (Exception ex) {
            Log.e(TAG, "Error in message: " + Integer.toString(inMessageID));
        }
    }

    public static void LogError(String inMessage, Object... inFormatArgs) {
        try {
            String Message = String.format(inMessage, inFormatArgs);
            Log.e(TAG, Message);
        } catch (Exception ex) {
            Log.e(TAG, "Error in message: " + inMessage);
        }
    }

    public static void AddDebugTrace(String inMessage) {
        if (GenInfoBase.IsDebug()) {
            // replaceAll treats "\r\n" as a regex, and here it turns each CRLF pair into a single
            // LF.
            String msg = inMessage.replaceAll("\r\n", "\n"); // make sure the \r\n is not present
            Log.d(TAG, msg);
        }
    }

    public static void AddDebugTraceTag(String inTag, String inMessage, Object... inFormatArgs) {
        if (GenInfoBase.IsDebug()) {
            try {
                String Message = String.format(inMessage, inFormatArgs);
                Message = Message.replaceAll("\r\n", "\n"); // make sure the \r\n is not present
                Log.d(inTag, Message);
            } catch (Exception ex) {
                Log.e(TAG, "Error in message: " + inMessage);
            }
        }
    }

    public static void AddDebugVerboseTag(String inTag, String inMessage, Object... inFormatArgs) {
        if (GenInfoBase.IsDebug()) {
            try {
                String Message = String.format(inMessage, inFormatArgs);
                Message = Message.replaceAll("\r\n", "\n"); // make sure the \r\n is not present
                Log.v(inTag, Message);
            } catch (Exception ex) {
                Log.e(TAG, "Error in message: " + inMessage);
            }
        }
    }

    public static void AddDebugTrace(String inMessage, Object... inFormatArgs) {
        if (GenInfoBase.IsDebug()) {
            try {
                String Message = String.format(inMessage, inFormatArgs);
                Message = Message.replaceAll("\r\n", "\n"); // make sure the \r\n is not present
                Log.d(TAG, Message);
            } catch (Exception ex) {
                Log.e(TAG, "Error in message: " + inMessage);
            }
        }
    }

    public static void AddDebugTraceEELog(String inMessage) {
        // Unlike the other debug variants, this one also logs in testing builds, and it uses a
        // separate "_EELog" tag.
        if (GenInfoBase.IsDebug() || GenInfoBase.IsTesting()) {
            try {
                String msg = inMessage.replaceAll("\r\n", "\n"); // make sure the \r\n is not present
                Log.d(TAG + "_EELog", msg);
            } catch (Exception ex) {
                Log.e(TAG + "_EELog", "Error in message: " + inMessage);
            }
        }
    }

    public static void AddTrace(String inMessage) {
        // Logs at verbose level, which the file filter in initLogcatToFile keeps for TAG.
        Log.v(TAG, inMessage);
    }

    public static void AddTrace(String inMessage, Object... inFormatArgs) {
        try {
            String Message = String.format(inMessage, inFormatArgs);
            Log.v(TAG, Message);
        } catch (Exception ex) {
            Log.e(TAG, "Error in message: " + inMessage);
        }
    }

    public static void AddInfoTrace(String inMessage) {
        Log.i(TAG, inMessage);
    }

    public static void AddInfoTrace(String inMessage, Object... inFormatArgs) {
        try {
            String Message = String.format(inMessage, inFormatArgs);
            Log.i(TAG, Message);
        } catch (Exception ex) {
            Log.e(TAG, "Error in message: " + inMessage);
        }
    }

    public static void LogMessage(String inMessage) {
        Log.i(TAG, inMessage);
    }

    public static void LogMessage(int inMessageID) {
        String Message = sContext.getString(inMessageID);
        Log.i(TAG, Message);
    }

    public static void LogMessage(int inMessageID, Object... inFormatArgs) {
        try {
            String Message = sContext.getString(inMessageID, inFormatArgs);
            Log.i(TAG, Message);
        } catch (Exception ex) {
            Log.e(TAG, "Error in message: " + Integer.toString(inMessageID));
        }
    }

    public static void DebugLogMessage(String inMessage, Object... inFormatArgs) {
        if (GenInfoBase.IsDebug()) {
            try {
                String Message = String.format(inMessage, inFormatArgs);
                Log.d(TAG, Message);
            } catch (Exception ex) {
                Log.e(TAG, "Error in message: " + inMessage);
            }
        }
    }

    public static void DebugLogMessage(String inMessage) {
        if (GenInfoBase.IsDebug()) {
            String msg = inMessage.replaceAll("\r\n", "\n"); // make sure the \r\n is not present
            Log.d(TAG, msg);
        }
    }

    public static void DebugLogMessage(int inMessageID) {
        if (GenInfoBase.IsDebug()) {
            String Message = sContext.getString(inMessageID);
            Message = Message.replaceAll("\r\n", "\n"); // make sure the \r\n is not present
            Log.d(TAG, Message);
        }
    }

    public static void DebugLogMessage(int inMessageID, Object... inFormatArgs) {
        if (GenInfoBase.IsDebug()) {
            try {
                String Message = sContext.getString(inMessageID, inFormatArgs);
                Message = Message.replaceAll("\r\n", "\n"); // make sure the \r\n is not present
                Log.d(TAG, Message);
            } catch (Exception ex) {
                Log.e(TAG, "Error in message: " + Integer.toString(inMessageID));
            }
        }
    }

    /**
     * Package-private access to the stored Context's string resources, and it throws if SetContext
     * has not been called.
     */
    static String GetString(int inMessageID) {
        return (sContext.getString(inMessageID));
    }

    static String GetString(int inMessageID, Object... inFormatArgs) {
        return (sContext.getString(inMessageID, inFormatArgs));
    }

    public static void DebugLogException(String inMsg, Throwable ex) {
        if (GenInfoBase.IsDebug()) {
            LogException(inMsg, ex);
        }
    }

    /**
     * A null message becomes "nomsg::". Any failure while building or logging the line is
     * swallowed, so logging an exception never throws.
     */
    public static void LogException(String inMsg, Throwable ex) {
        try {
            if (inMsg == null) {
                inMsg = "nomsg::";
            }
            inMsg += " Exception: " + Utils.GetException(ex);
            Log.e(TAG, inMsg);
        } catch (Exception ex1) {
        }
    }

    /**
     * For example, header "Q" with an empty second argument gives "[Q]\t   ", which is prefixed to
     * every dumped line.
     */
    private static final String JSON_HEADER_FORMAT = "[%1$s]\t   %2$s";
    /**
     * Cursors with LINE_LIMIT or more rows are not dumped, so a cursor of exactly 100 rows is
     * skipped.
     */
    private static final int LINE_LIMIT = 100; // maximum limit of lines

    /**
     * @param header
     *            - custom header to add to every log line. This enable to differentiate between locations when we set debug points.
     * @param cursor
     *            - The Cursor that needs to be dumped to debug
     */
    public static void logDebugCursor(String header, Cursor cursor) {
        StringBuilder sb = new StringBuilder();
        if ((cursor != null) && (GenInfoBase.IsDebug())) {
            // The caller's position is saved so the dump can put the cursor back where it was.
            final int callerPos = cursor.getPosition();
            if (cursor.moveToFirst()) {
                if (cursor.getCount() < LINE_LIMIT) {
                    try {
                        String s = String.format(JSON_HEADER_FORMAT, header, "");
                        sb.append(s + "Dumping cursor" + "\n");
                        int startPos = callerPos;

                        // Moving to -1 makes the first moveToNext land on row 0.
                        cursor.moveToPosition(-1);
                        final String cols[] = cursor.getColumnNames();
                        final int colsl = cols.length;
                        String value;
                        while (cursor.moveToNext()) {
                            sb.append(s + cursor.getPosition() + " {" + "\n");
                            for (int i = 0; i < colsl; i++) {
                                try {
                                    value = cursor.getString(i);
                                } catch (SQLiteException e) {
                                    // A column that cannot be read as a string is shown as
                                    // "<unprintable>" rather than ending the dump.
                                    value = "<unprintable>";
                                }
                                sb.append(s + cols[i] + '=' + value + "\n");
                            }
                            sb.append(s + "}");
                            String sbs = sb.toString();
                            // Each row is sent as its own Log.d call and the buffer is cleared
                            // afterwards, which keeps every entry to one row.
                            Log.d(TAG, sbs);
                            sb.delete(0, sb.length());
                        }
                        cursor.moveToPosition(startPos);
                        s = String.format(JSON_HEADER_FORMAT, header, "End of Dumping cursor \n");
                        Log.d(TAG, s);
                    } catch (Throwable e) {
                        String message = Utils.GetException(e);
                        String s = String.format(JSON_HEADER_FORMAT, header, message);
                        Log.e(TAG, s);
                    }

                } else {
                    cursor.moveToPosition(callerPos);
                    String s = String.format(JSON_HEADER_FORMAT, header, " Cursor has over 100 lines, skipping print");
                    Log.d(TAG, s);
                }
            } else {
                String s = String.format(JSON_HEADER_FORMAT, header, "Cursor is empty");
                Log.d(TAG, s);
            }

        } else {
            // This branch also runs for a non-null cursor when not in debug mode, since both
            // conditions are tested together.
            String s = String.format(JSON_HEADER_FORMAT, header, "Cursor is null");
            Log.d(TAG, s);
        }
    }

    public static void SetStupidVar(int id) {
        id++;
    }

    public static File GetLogFile() {
        return new File(LOG_FILE_PATH, LOG_FILE_NAME);
    }

    public static File GetLogFileRoll() {
        // logcat's -n 1 option keeps one rotated file, named with a ".1" suffix, next to the live
        // file.
        return new File(LOG_FILE_PATH, LOG_FILE_NAME + ".1");
    }

    private static Process mProcess;

    /**
     * Destroys the logcat process started by initLogcatToFile, if one is running.
     */
    public static void Kill() {
        LogError("Process is " + mProcess);
        if (mProcess != null) {
            mProcess.destroy();
            mProcess = null;
        }
    }

    private static final Object initLogcatSyncObject = new Object();

    public static void initLogcatToFile() {
        // The work runs on its own thread because it sleeps and spawns a process. The sync object
        // keeps two calls from starting processes at the same time.
        final Thread t = new Thread(new Runnable() {

            public void run() {
                try {
                    synchronized (initLogcatSyncObject) {
                        boolean replacedOwn = false;
                        if (mProcess != null) {
                            mProcess.destroy();
                            mProcess = null;
                            // A process this class started itself is always replaced, whatever the
                            // file's age.
                            replacedOwn = true;
                        }
                        Log.i(TAG, "initLogcatToFile()");
                        File f = GetLogFile();
                        int x = 20;
                        // a recently modified log file means a logcat process is already writing to it
                        long diff = 0;
                        // Polls up to 21 times at 50 ms each. A file modified within the last 5000
                        // ms is taken to mean another logcat is already writing to it, and no new
                        // process starts, unless the process destroyed above was this class's own.
                        while (x-- >= 0) {
                            Thread.sleep(50);
                            diff = Math.abs(Calendar.getInstance().getTimeInMillis() - f.lastModified());
                            if (diff <= 5000) {
                                break;
                            }
                        }
                        // A finished loop leaves x at -1. A recent file found on the first poll
                        // leaves x at 19, so no process starts. A match on the 20th or 21st poll
                        // leaves x at 0 or -1, and a process still starts.
                        if (replacedOwn || x < 1) {
                            Log.i(TAG, "Starting logcat to file process, Environment.getExternalStorageState()="
                                    + Environment.getExternalStorageState());
                            // -r250 rotates the file at 250 KB. The filter keeps AndroidRuntime
                            // and Database errors plus every level for TAG, and *:S silences all
                            // other tags.
                            String cmd = "logcat -f " + f.getAbsolutePath() + " -r250 -n 1 -v time "
                                    + " AndroidRuntime:E  Database:E " + TAG + ":V *:S";
                            // The hook destroys the logcat process when the VM shuts down; a hook
                            // is added each time a process is started.
                            Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {

                                public void run() {
                                    if (mProcess != null) {
                                        mProcess.destroy();
                                        mProcess = null;
                                    }
                                }
                            }));
                            mProcess = Runtime.getRuntime().exec(cmd);
                        } else {
                            Log.i(TAG, String.format("existing logcat process detected retryCount=%s diff=%s", x, diff));
                        }
                    }
                } catch (Exception e) {
                    // Covers an interrupted sleep as well as a failed exec; both are only logged.
                    String msg = "initLogcatToFile() " + e.getMessage();
                    Log.e(TAG, msg, e);
                }
            }
        }, "initLogcatToFile");
        t.start();
    }

    public static String CollectLog(String inMessage, String inInfoLog) {
        Process logcatProc = null;
        StringBuilder log = new StringBuilder();
        log.append(inMessage);
        try {
            long MAX_TIME = 2000; // limit log collection time to 2 seconds
            // Collection stops at the first line read after this deadline, which is two seconds
            // from now, or when logcat's output ends.
            long endTime = new Date().getTime() + MAX_TIME;
            log.append("\n\n");
            log.append(inInfoLog);
            log.append("\n\n");
            logcatProc = Runtime.getRuntime().exec("logcat -v time");
            BufferedReader reader = new BufferedReader(new InputStreamReader(logcatProc.getInputStream()));

            while (true) {
                if (endTime > new Date().getTime()) {
                    String logcatLine = reader.readLine();
                    if (logcatLine != null) {
                        log.append(logcatLine).append("\n");
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            }

        } catch (IOException e) {
            // ignore
        } finally {
            if (logcatProc != null) {
                try {
                    // The logcat process is always destroyed, because "logcat -v time" would
                    // otherwise keep running.
                    logcatProc.destroy();
                } catch (Exception ex) {
                }
            }
        }
        return log.toString();
    }
}
