/*
 * Wraps android.util.Log so each line is prefixed with the calling method's name and source line.
 * These come from the stack trace of a new Exception, where index 1 is the direct caller. The
 * overloads that take a TAG log under that tag. The single-argument overloads build the tag from
 * MAIN_TAG and the caller's simple class name. debugByteBuffer prints byte arrays as two-digit
 * hex.
 */
package com.samsung.accessory.triathlon.utils;

import android.annotation.SuppressLint;
import android.util.Log;

@SuppressLint("DefaultLocale")
public class SLog {
    public static final boolean DEBUG = true;
    
    public static final String MAIN_TAG = "Triathlon";
    public static final String SAVE_LOG_FOLDER = "/Log/TriathlonMgr/";
	
	public static void d(String TAG, String log) {
		Exception e = new Exception();
		// Index 0 is this method, so index 1 is the code that called SLog.d. A call made through
		// another wrapper would report the wrapper instead.
		StackTraceElement element = e.getStackTrace()[1];
		String strLog = String.format("[%s:%d] %s", element.getMethodName(), element.getLineNumber(), log);
		Log.d(TAG, strLog);
	}
	public static void e(String TAG, String log) {
		Exception e = new Exception();
		StackTraceElement element = e.getStackTrace()[1];
		String strLog = String.format("[%s:%d] %s", element.getMethodName(), element.getLineNumber(), log);
		Log.e(TAG, strLog);
	}
	public static void v(String TAG, String log) {
		Exception e = new Exception();
		StackTraceElement element = e.getStackTrace()[1];
		String strLog = String.format("[%s:%d] %s", element.getMethodName(), element.getLineNumber(), log);
		Log.v(TAG, strLog);
	}
	public static void i(String TAG, String log) {
		Exception e = new Exception();
		StackTraceElement element = e.getStackTrace()[1];
		String strLog = String.format("[%s:%d] %s", element.getMethodName(), element.getLineNumber(), log);
		Log.i(TAG, strLog);
	}
	
	/**
	 * The tag becomes MAIN_TAG, an underscore and the simple class name: a caller in
	 * a.b.SppMessage logs under Triathlon_SppMessage, and a nested class keeps its $ part, as in
	 * Triathlon_GcimLoggerUtil$Builder. The method name gets "()" appended.
	 */
	public static void d(String log) {
		Exception e = new Exception();
		StackTraceElement element = e.getStackTrace()[1];
		String log_info = String.format("[%s():%d] %s", element.getMethodName(), element.getLineNumber(), log);
		
		String name;
		int idx = element.getClassName().lastIndexOf('.');
		// idx > 0 fails for a class in the default package, whose name has no dot, so the whole
		// name is used.
		if(idx > 0) {
			name = element.getClassName().substring(idx + 1);
		} else {
			name = element.getClassName();
		}
		
		Log.d(MAIN_TAG + "_" + name, log_info);
	}
	public static void e(String log) {
		Exception e = new Exception();
		StackTraceElement element = e.getStackTrace()[1];
		String log_info = String.format("[%s():%d] %s", element.getMethodName(), element.getLineNumber(), log);
		
		String name;
		int idx = element.getClassName().lastIndexOf('.');
		if(idx > 0) {
			name = element.getClassName().substring(idx + 1);
		} else {
			name = element.getClassName();
		}
		
		Log.e(MAIN_TAG + "_" + name, log_info);
	}
	public static void v(String log) {
		Exception e = new Exception();
		StackTraceElement element = e.getStackTrace()[1];
		String log_info = String.format("[%s():%d] %s", element.getMethodName(), element.getLineNumber(), log);
		
		String name;
		int idx = element.getClassName().lastIndexOf('.');
		if(idx > 0) {
			name = element.getClassName().substring(idx + 1);
		} else {
			name = element.getClassName();
		}
		
		Log.v(MAIN_TAG + "_" + name, log_info);
	}
	public static void i(String log) {
		Exception e = new Exception();
		StackTraceElement element = e.getStackTrace()[1];
		String log_info = String.format("[%s():%d] %s", element.getMethodName(), element.getLineNumber(), log);
		
		String name;
		int idx = element.getClassName().lastIndexOf('.');
		if(idx > 0) {
			name = element.getClassName().substring(idx + 1);
		} else {
			name = element.getClassName();
		}
		
		Log.i(MAIN_TAG + "_" + name, log_info);
	} 

    /**
     * Logs the first buf_len bytes at error level under TAG, with each byte as two lowercase hex
     * digits; SOM prints as ef. buf_len must not exceed the array length, or indexing throws.
     */
    public static void debugByteBuffer(String TAG, byte[] byteBuffer, int buf_len) {
        String str = "";
        for (int i = 0; i < buf_len; i++) {
            str += String.format("%02x ", byteBuffer[i]);    	
        }

        Log.e(TAG, "++ " + TAG + ": " + str + " ++");     
    }
    
    /**
     * Uses the same hex rendering at debug level under the fixed tag Triathlon_SPP, with SENT or
     * RECV marking the direction.
     */
    public static void debugByteBuffer(byte[] byteBuffer, int buf_len, boolean isSent) {
        String str = "";
        String str_sent = "++ SENT: ";
        String str_recv = "++ RECV: ";
        
        for (int i = 0; i < buf_len; i++) {
            str += String.format("%02x ", byteBuffer[i]);    	
        }

        if (isSent) {
        	Log.d("Triathlon_SPP", str_sent + str + " ++");
        } else {
        	Log.d("Triathlon_SPP", str_recv + str + " ++");
        }
    }	    
}
