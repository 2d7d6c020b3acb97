/*
 * Runs a single file upload on a background thread for a SendWindowFile. It copies the path,
 * service URL, sequence number and document type from the window, posts the file through
 * ObjectConnection.sendingFile and stores the server reply on winDlg.responseValue. On any
 * exception, responseValue becomes "E^ERROR^" followed by the message, so callers read both
 * success and failure from that one field.
 */
package com.eldelor.jp.client.window;

import com.eldelor.jp.client.connection.ObjectConnection;
import com.eldelor.jp.client.log.XLogger;
import com.eldelor.jp.client.message.MessageMgr;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import javax.swing.JProgressBar;
import javax.swing.JTextArea;

public class SendThreadFile implements Runnable {
	SendWindowFile winDlg = null;
	String lang = "";
	XLogger logger = null;

	JProgressBar progressbar = null;
	JTextArea area = null;
	MessageMgr langMgr = null;
	String domain = null;
	String targetUrl = null;

	HashMap<String, String> saveXmlMap = null;

	String fileFullPath = "";
	String serviceUrl = "";
	String docSeqNo = "";
	String tendDocType = "";

	public SendThreadFile(SendWindowFile winDlg) {
		this.winDlg = winDlg;
	}

	@Override
	public void run() {
		fileFullPath = winDlg.fileFullPath;
		serviceUrl = winDlg.ServiceUrl;
		docSeqNo = winDlg.docSeqNo;
		tendDocType = winDlg.tendDocType;
		lang = winDlg.lang;
		langMgr = winDlg.langMgr;
		logger = winDlg.logger;

		try {
			// Cleared first so a value left from an earlier run is not mistaken for this run's
			// result.
			winDlg.responseValue = "";
			winDlg.setSendStatus(true);
			winDlg.setProgress(10);

			File file = new File(fileFullPath);
			winDlg.setStatusMessage("Verification: " + file.getName());

			String retval = this.sendDocument(serviceUrl, fileFullPath, docSeqNo, tendDocType, logger);
			winDlg.responseValue = retval;
			winDlg.setStatusMessage("Verification is finished");
			winDlg.setProgress(100);
		} catch (Exception e) {

			// The progress bar is left where it stopped, not set to 100.
			String message = "\r\n\n" + e.getMessage();

			winDlg.responseValue = "E^ERROR^" + e.getMessage();
			winDlg.setStatusMessage("It's Failed:" + message);
		} finally {
			System.gc();
		}
	}

	public String sendDocument(String url, String fileFullPath, String docSeqNo, String tendDocType, XLogger logger)
			throws IOException, Exception {
		// Send the file to the service URL
		logger.LogSave("Call url: " + url);
		winDlg.setSendStatus(false);
		// Progress goes from 10 to 12 before the request and, if the connection leaves it
		// untouched, to 14 after.
		winDlg.setProgress(winDlg.getProgress() + 2);

		ObjectConnection conn = new ObjectConnection();
		String retString = conn.sendingFile(url, fileFullPath, docSeqNo, tendDocType, logger, winDlg);

		winDlg.setProgress(winDlg.getProgress() + 2);
		return retString;
	}

}
