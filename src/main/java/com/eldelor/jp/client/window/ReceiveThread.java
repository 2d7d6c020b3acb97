package com.eldelor.jp.client.window;

import com.eldelor.jp.client.connection.ObjectConnection;
import com.eldelor.jp.client.log.XLogger;
import com.eldelor.jp.client.message.MessageBox;
import com.eldelor.jp.client.message.XmlConstant;
import com.eldelor.jp.client.util.DirManager;
import com.eldelor.jp.client.util.XMLUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

import oracle.xml.parser.v2.DOMParser;

/**
 * Receives one e-Document on a worker thread: downloads the MIME saved under its unikey, saves its
 * parts in the receive folder and parses the SOAP and the XML part. On success winDlg.cont holds
 * the saved paths and rcvStatus becomes "true".
 */
public class ReceiveThread implements Runnable {
	ReceiveWindow winDlg = null;

	public ReceiveThread(ReceiveWindow winDlg) {
		this.winDlg = winDlg;
	}

	@Override
	public void run() {
		XLogger logger = winDlg.logger;
		// The status shown on failure: 1027 until the download is in, 1025 while parsing.
		String failStatus = "1027";
		try {
			winDlg.setSendStatus(true);
			winDlg.setProgress(10);
			winDlg.setStatusMapMessage("1022");
			String url = winDlg.url + winDlg.unikey;
			logger.LogSave("Call url: " + url + " to_id: " + winDlg.to_id);

			// The download cannot be cancelled once it has started.
			winDlg.setSendStatus(false);
			winDlg.setStatusMapMessage("1023");
			XmlConstant cont = new ObjectConnection().receiveDocument(url, winDlg.unikey, winDlg, logger);
			logger.LogSave("saveMimeFile=>" + cont.getSaveMimePath());

			failStatus = "1025";
			winDlg.setStatusMapMessage("1024");
			parseMime(cont);
			winDlg.setProgress(winDlg.getProgress() + 10);

			// cont and rcvStatus are set only after parsing succeeds, so a failure leaves both
			// untouched.
			winDlg.cont = cont;
			winDlg.rcvStatus = "true";
			winDlg.setStatusMapMessage("1026");
		} catch (Exception e) {
			e.printStackTrace();
			logger.LogSave("" + e.getMessage());
			winDlg.setStatusMapMessage(failStatus);
			MessageBox.AfxMessage("Exception: " + e.getMessage(), winDlg.langMgr.getMessage(winDlg.lang, "Title"), 0);
		} finally {
			// This also runs on failure, so the bar always ends at 100.
			winDlg.setProgress(100);
			System.gc();
		}
	}

	/**
	 * Splits the saved MIME at the delimiter on its first line and saves each part under its
	 * Content-ID (the first, the SOAP, as unikey.soap.xml); the SOAP's MessageId goes to cont.
	 */
	void parseMime(XmlConstant cont) throws Exception {
		byte[] data = Files.readAllBytes(Paths.get(cont.getSaveMimePath()));
		// One char per byte, so offsets in text are offsets in data.
		String text = new String(data, "ISO-8859-1");
		// The boundary is prefixed with CRLF so that a match also swallows the CRLF ending the
		// previous part, which keeps that CRLF out of the body.
		String delimiter = "\r\n" + text.substring(0, text.indexOf("\r\n"));
		ArrayList<String> paths = new ArrayList<String>();

		// start points just past the first line. With the boundary "--b" the delimiter is 5 chars,
		// and start is 5, the first char after "--b\r\n".
		int start = delimiter.length();
		int end;
		while ((end = text.indexOf(delimiter, start)) != -1) {
			// The headers end at the first blank line, and body is the first byte after it.
			int body = text.indexOf("\r\n\r\n", start) + 4;
			String headers = text.substring(start, body);
			// 13 is the length of "Content-ID: <".
			int idStart = headers.indexOf("Content-ID: <") + 13;
			// The first part is always named after unikey, whatever its Content-ID says.
			// File.getName keeps only the last path segment of the other ids.
			String name = paths.isEmpty() ? winDlg.unikey + ".soap.xml"
					: new File(headers.substring(idStart, headers.indexOf('>', idStart))).getName();
			String path = DirManager.getDirReceive() + DirManager.fileSeparator + name;
			Files.write(Paths.get(path), Arrays.copyOfRange(data, body, end));
			paths.add(path);
			// This skips the delimiter and the CRLF after it. After the closing delimiter comes
			// "--", and no further delimiter follows, so the loop ends.
			start = end + delimiter.length() + 2;
		}

		DOMParser parser = new DOMParser();
		// Both parses fail on a part that is not well-formed XML. With fewer than two parts, get
		// throws instead, and the run reports 1025.
		parser.parse(new File(paths.get(0)).toURI().toURL());
		cont.setMsgId(XMLUtil.GetValues(parser.getDocument(), "//eb:MessageId"));
		parser = new DOMParser();
		parser.parse(new File(paths.get(1)).toURI().toURL());

		cont.setUnikey(winDlg.unikey);
		cont.setSaveSoapPath(paths.get(0));
		cont.setSaveXmlPath(paths.get(1));
		// Every part after the second is an attachment, kept in MIME order.
		cont.setAttachList(new ArrayList<String>(paths.subList(2, paths.size())));
	}
}
