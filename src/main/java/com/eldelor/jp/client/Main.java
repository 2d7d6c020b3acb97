/*
 * Runs one client job chosen by the first argument and by a minimum argument count, then prints
 * its outcome to standard output. One logger and one message manager are shared by the window that
 * is built. The job runs to its end before anything is printed. Unknown or short usage prints
 * USAGE and exits with status 2.
 */
package com.eldelor.jp.client;

import com.eldelor.jp.client.log.XLogger;
import com.eldelor.jp.client.message.MessageMgr;
import com.eldelor.jp.client.message.XmlConstant;
import com.eldelor.jp.client.window.ReceiveWindow;
import com.eldelor.jp.client.window.SendWindow;
import com.eldelor.jp.client.window.SendWindowFile;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start: runs one job through its progress window and prints what came back. LANG is en or fr.
 */
public class Main {
	private static final String USAGE = "usage:\n"
			+ "  send LANG DOC_CODE SIG|ENC2 JSON_FILE DOC_URL TARGET_URL [SESSION [BID_SERVER_KEY BID_NOTICE_KEY]]\n"
			+ "  receive LANG URL UNIKEY [TO_ID]\n"
			+ "  sendfile LANG FILE SERVICE_URL DOC_SEQ_NO TEND_DOC_TYPE";

	public static void main(String[] args) throws Exception {
		XLogger logger = new XLogger();
		MessageMgr langMgr = new MessageMgr();

		// Send needs seven arguments (command, LANG, DOC_CODE, SIG|ENC2, JSON_FILE, DOC_URL,
		// TARGET_URL); a missing session or bid key becomes "" through arg.
		if (args.length >= 7 && args[0].equals("send")) {
			String xmlData = new String(Files.readAllBytes(Paths.get(args[4])), "UTF-8");
			SendWindow win = new SendWindow(args[2], xmlData, args[3], new URL(args[5]).getHost(), args[6], args[5],
					arg(args, 7), langMgr, args[1], logger);
			// The keys are not constructor arguments, so they must be set before sendXmlFile for
			// the send to read them.
			win.bidServerKey = arg(args, 8);
			win.bidNoticeKey = arg(args, 9);
			win.sendXmlFile();
			XmlConstant cont = win.cont;
			System.out.println(cont == null ? "not sent"
					: "unikey=" + cont.getUnikey() + " result=" + cont.getResult() + " message=" + cont.getMessage());
		} else if (args.length >= 4 && args[0].equals("receive")) {
			ReceiveWindow win = new ReceiveWindow(args[2], args[3], arg(args, 4), logger, langMgr, args[1]);
			System.out.println(win.rcvXmlFile());
		} else if (args.length >= 6 && args[0].equals("sendfile")) {
			SendWindowFile win = new SendWindowFile(args[2], args[3], args[4], args[5], langMgr, args[1], logger);
			win.sendFile();
			System.out.println(win.responseValue);
		} else {
			System.err.println(USAGE);
			System.exit(2);
		}
		// Ends the process explicitly, so leftover Swing threads cannot keep it running.
		System.exit(0);
	}

	private static String arg(String[] args, int i) {
		// A missing optional argument reads as "": with seven arguments, arg(args, 7) is "".
		return i < args.length ? args[i] : "";
	}
}
