package com.eldelor.jp.client.window;

import com.eldelor.jp.client.log.XLogger;
import com.eldelor.jp.client.message.MessageMgr;

import java.io.IOException;
import java.util.HashMap;

/**
 * The progress window of a document send: SendWindowFile's window, with Esc to cancel, holding the
 * values that SendThread reads. With xmlMakeStatus false, saveXmlMap names an XML built before
 * (msgId, setSaveXmlPath, setSaveXmlName, unikey). ENC2 needs the two bid keys.
 */
public class SendWindow extends SendWindowFile {
	public String docCode = "";
	public String xmlData = "";
	public String encSign = "";
	public String docUrl = null;
	public String session = "";
	public String bidServerKey = "";
	public String bidNoticeKey = "";
	public HashMap<String, String> saveXmlMap = null;

	/**
	 * Builds and shows the window without a send thread.
	 */
	public SendWindow() {
		super();
	}

	/**
	 * Only stores the arguments; no window is created until sendXmlFile().
	 */
	public SendWindow(String docCode, String xmlData, String encSign, String domain, String targetUrl, String docUrl,
			String session, MessageMgr langMgr, String lang, XLogger logger) {
		// The parent's file-send arguments stay empty; domain and targetUrl are set directly below
		// instead.
		super("", "", "", "", langMgr, lang, logger);
		this.docCode = docCode;
		this.xmlData = xmlData;
		this.encSign = encSign;
		this.domain = domain;
		this.targetUrl = targetUrl;
		this.docUrl = docUrl;
		this.session = session;
	}

	/**
	 * Runs SendThread and returns when it has ended; the reply is then on cont.
	 */
	public void sendXmlFile() throws IOException, Exception {
		// Failures are shown by the thread through this window, so a failed send can still return
		// normally here.
		runModal(new SendThread(this));
	}
}
