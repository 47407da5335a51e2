/*
 * Thin wrappers over android.util.Log that forward each call only while the shared static debug
 * flag is true.
 */
package com.ty.lbsp.util;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class LogUtil {

	/**
	 * Public and mutable: setting it false anywhere silences every method in this class at once.
	 */
	public static boolean debug = true;

	public static void i(String tag, String msg) {
		if (debug) {
			Log.i(tag, msg);
		}
	}

	public static void i(String tag, String msg, Throwable throwable) {
		if (debug) {
			Log.i(tag, msg, throwable);
		}
	}

	public static void d(String tag, String msg, Throwable throwable) {
		if (debug) {
			Log.d(tag, msg, throwable);
		}
	}

	public static void d(String tag, String msg) {
		if (debug) {
			Log.d(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (debug) {
			Log.e(tag, msg);
		}
	}

	public static void e(String tag, String msg, Throwable throwable) {
		if (debug) {
			Log.e(tag, msg, throwable);
		}
	}

	public static void w(String tag, String msg) {
		if (debug) {
			Log.w(tag, msg);
		}
	}

	public static void w(String tag, String msg, Throwable throwable) {
		if (debug) {
			Log.w(tag, msg, throwable);
		}
	}

	/**
	 * Renders the full stack trace into a string and logs it at warn level under a fixed tag; the
	 * text is built even when debug is off, and only the write is skipped.
	 */
	public static void printException(Throwable e) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		String str = sw.toString();
		if (debug) {
			Log.w("RESULT", str);
		}
	}

	public static void info(String msg) {
		if (debug) {
			Log.i("zhazha", msg);
		}
	}
}
