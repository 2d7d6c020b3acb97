package com.eldelor.jp.client.log;

import com.eldelor.jp.client.util.DateUtil;
import com.eldelor.jp.client.util.DirManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Appends time-stamped lines to the client's log file, client.log in the client's log folder.
 */
public class XLogger {

	/**
	 * The file is opened in append mode and closed on every call. Synchronized keeps lines from
	 * concurrent callers whole. A write failure is printed and never thrown.
	 */
	public synchronized void LogSave(String msg) {
		String logFile = DirManager.getDirLog() + DirManager.fileSeparator + "client.log";
		try (Writer out = new OutputStreamWriter(new FileOutputStream(logFile, true), "UTF-8")) {
			out.write(DateUtil.getTimeStampString() + " " + msg + System.lineSeparator());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
