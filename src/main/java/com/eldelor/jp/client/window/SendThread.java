/*
 * Runs one document send on a background thread for a SendWindow. It copies the window's settings,
 * then builds or reloads the XML payload and wraps it in a SOAP envelope made from a fetched
 * template. It then signs (SIG) or signs and encrypts (ENC2) the files through XMLmodule, packs
 * them into a MIME document, posts it over ObjectConnection and parses the response. The builders
 * receive only the window, so each stage's XmlConstant is stored on winDlg.cont before the next
 * stage runs. Any failure is logged and shown in a message box, and the finally block resets the
 * send status and deletes ENC2 temp files.
 */
package com.eldelor.jp.client.window;

import com.eldelor.client.applet.XMLmodule;
import com.eldelor.client.applet.exception.EldeLorException;
import com.eldelor.jp.client.connection.ObjectConnection;
import com.eldelor.jp.client.log.XLogger;
import com.eldelor.jp.client.message.MessageBox;
import com.eldelor.jp.client.message.MessageMgr;
import com.eldelor.jp.client.message.XmlConstant;
import com.eldelor.jp.client.mxml.MakeMimeFile;
import com.eldelor.jp.client.mxml.MakeSoapFile;
import com.eldelor.jp.client.mxml.MakeXMLFile;
import com.eldelor.jp.client.util.DirManager;
import com.eldelor.jp.client.util.FileUtil;
import com.eldelor.jp.client.util.GetXml;
import com.eldelor.jp.client.util.XMLUtil;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JProgressBar;
import javax.swing.JTextArea;

import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLParseException;

import org.xml.sax.SAXException;

public class SendThread implements Runnable {
	SendWindow winDlg = null;

	String docCode = "";
	String xmlData = "";
	String encSign = "";
	String lang = "";
	XLogger logger = null;

	JProgressBar progressbar = null;
	JTextArea area = null;
	MessageMgr langMgr = null;
	String domain = null;
	String targetUrl = null;
	String docUrl = null;
	String session = "";

	/**
	 * Used only when winDlg.xmlMakeStatus is false; it must then hold the keys "msgId",
	 * "setSaveXmlPath", "setSaveXmlName" and "unikey".
	 */
	HashMap<String, String> saveXmlMap = null;

	public SendThread(SendWindow winDlg) {
		this.winDlg = winDlg;
	}

	@Override
	public void run() {

		XmlConstant cont = null;
		// These copy the window's fields once, when the thread starts, so a later reassignment on
		// the window is not seen by this run.
		encSign = winDlg.encSign;
		docCode = winDlg.docCode;
		xmlData = winDlg.xmlData;
		logger = winDlg.logger;
		lang = winDlg.lang;
		langMgr = winDlg.langMgr;
		saveXmlMap = winDlg.saveXmlMap;
		domain = winDlg.domain;
		targetUrl = winDlg.targetUrl;
		docUrl = winDlg.docUrl;
		session = winDlg.session;

		// Set just before the HTTP step; the finally block measures the logged sendDocument Time
		// from this value.
		long sendingStartTime = 0;
		try {
			// msgId, XML document
			winDlg.setSendStatus(true);
			winDlg.setProgress(5);
			winDlg.setStatusMapMessage("1013");
			// When true, a fresh XML file is built; when false, the XML saved by an earlier run is
			// reused from saveXmlMap, so that map must already be filled.
			if (winDlg.xmlMakeStatus) {
				cont = this.makeXmlDocument(winDlg);
			} else {
				cont = new XmlConstant();
				cont.setMsgId(saveXmlMap.get("msgId"));
				cont.setSaveXmlPath(saveXmlMap.get("setSaveXmlPath"));
				cont.setSaveXmlName(saveXmlMap.get("setSaveXmlName"));
				cont.setRcvUnikey(saveXmlMap.get("unikey"));
			}

			// Here the template name "SoapTemplate" is passed as getSoapDocument's docCode
			// parameter, not the docCode field.
			cont.setSoapTemplate(this.getSoapDocument("SoapTemplate"));
			cont.setEncSign(encSign);

			winDlg.cont = cont;

			winDlg.setStatusMapMessage("1014");
			cont = this.makeSoapDocument(winDlg);
			winDlg.cont = cont;

			logger.LogSave("saveSoapFile=>" + cont.getSaveSoapPath());

			// Security processing
			winDlg.setStatusMapMessage("1015");
			String[] inList = null;

			XMLmodule xml = new XMLmodule();

			// The comparison is case-sensitive, and encSign must be exactly "SIG" or "ENC2";
			// anything else, including empty, reaches the throw below.
			if ("SIG".equals(encSign)) {
				// SignSoap
				logger.LogSave("########## SignSoap start 1 ##########");
				ArrayList<String> list = cont.getAttachList();

				// Layout: [0] is the SOAP file, [1] is the XML file, and attachments start at
				// index 2, so three attachments give an array of length 5.
				inList = new String[2 + list.size()];
				inList[0] = cont.getSaveSoapPath();
				inList[1] = cont.getSaveXmlPath();

				for (int i = 0; i < list.size(); i++) {
					inList[i + 2] = list.get(i);
					logger.LogSave("inSignList: " + inList[i + 2]);
				}

				// The signed SOAP is written to the Esoap directory as msgId.xml, for example
				// M1.xml for msgId "M1".
				cont.setSignSoapPath(DirManager.getDirEsoap() + File.separator + cont.getMsgId() + ".xml");
				String outSignSoapFile = cont.getSignSoapPath();
				logger.LogSave("inSignList[0]: " + inList[0]);
				logger.LogSave("inSignList[1]: " + inList[1]);
				logger.LogSave("outSignSoapFile: " + outSignSoapFile);
				// A non-empty session is logged as "****"; null or empty is logged as it is.
				logger.LogSave("session: " + (session != null && session.length() > 0 ? "****" : session));

				long startTime = System.currentTimeMillis();
				xml.signSoap(inList, outSignSoapFile, session);
				long endTime = System.currentTimeMillis();
				long diffTime = endTime - startTime;
				// Integer division truncates, so 1999 ms is logged as 1 second.
				long diffTimeInSeconds = diffTime / 1000;
				logger.LogSave("########## SignSoap end ##########");
				logger.LogSave("signSoap Security Time: " + diffTimeInSeconds + " second(s)");
			} else if ("ENC2".equals(encSign)) {
				// Sign, Encrypt
				winDlg.setStatusMapMessage("1015");
				logger.LogSave("########## Soap(sing),Xml Attach(encrypt) start ##########");
				// WebServerKey, NoticeKey
				String webServerKey = cont.getBidServerKey();
				String bidNoticeKey = cont.getBidNoticeKey();

				// Xml Attach
				ArrayList<String> list = cont.getAttachList();
				// Each outList slot holds the output for the inList slot at the same index: [0] is
				// the signed SOAP (.soap), [1] is the encrypted XML (.xml), and attachment i goes
				// to msgId.i, for example M1.0 and M1.1 for two attachments.
				String[] outList = new String[2 + list.size()];
				// Output paths in the temp directory
				cont.setSignSoapPath(DirManager.getDirTemp() + File.separator + cont.getMsgId() + ".soap");
				cont.setEncXmlPath(DirManager.getDirTemp() + File.separator + cont.getMsgId() + ".xml");

				outList[0] = cont.getSignSoapPath();
				outList[1] = cont.getEncXmlPath();
				logger.LogSave("outSignEncList:" + outList[0]);
				logger.LogSave("outSignEncList:" + outList[1]);

				inList = new String[2 + list.size()];
				inList[0] = cont.getSaveSoapPath();
				inList[1] = cont.getSaveXmlPath();
				logger.LogSave("inSignEncList:" + inList[0]);
				logger.LogSave("inSignEncList:" + inList[1]);

				for (int i = 0; i < list.size(); i++) {
					inList[i + 2] = list.get(i);
					outList[i + 2] = DirManager.getDirTemp() + File.separator + cont.getMsgId() + "." + i;
					logger.LogSave("inSignEncList:" + inList[i + 2]);
					logger.LogSave("outSignEncList:" + outList[i + 2]);
				}
				// Recorded before signing so the finally block can delete these outputs whether the
				// send succeeds or fails, even when signing or encryption fails halfway.
				cont.setOutTempList(outList);

				long startTime = System.currentTimeMillis();
				// Signs the SOAP and encrypts the XML and attachments using the notice key; the
				// signed SOAP in outList[0] is then encrypted separately with the server key.
				xml.signSoap_SignEnvXml(inList, outList, bidNoticeKey, session);
				logger.LogSave("########## Soap(sing),Xml Attach(encrypt) end ##########");

				// enc.xml has a fixed name and is not in outList, so the finally block does not
				// delete it.
				cont.setEncSoapPath(DirManager.getDirTemp() + File.separator + "enc.xml");
				String encTempFile = cont.getEncSoapPath();
				logger.LogSave("########## Soap encrypt start ##########");
				logger.LogSave("outSingEncSoapFile: " + outList[0]);
				logger.LogSave("targetTempEncFile: " + encTempFile);

				xml.encryptSoap(outList[0], encTempFile, webServerKey);
				long endTime = System.currentTimeMillis();
				long diffTime = endTime - startTime;
				long diffTimeInSeconds = diffTime / 1000;
				logger.LogSave("########## Soap encrypt end ##########");
				logger.LogSave("Enc2 Security Time: " + diffTimeInSeconds + " second(s)");
				winDlg.setStatusMapMessage("1015");
			} else {
				// The generic catch handles this, so the box reads "Exception: Security method is
				// no match!".
				throw new Exception("Security method is no match!");
			}
			// MIME document
			winDlg.setStatusMapMessage("1016");
			winDlg.setProgress(winDlg.getProgress() + 1);
			long startTime = System.currentTimeMillis();
			cont = this.makeMimeDocument(winDlg);
			long endTime = System.currentTimeMillis();
			long diffTime = endTime - startTime;
			long diffTimeInSeconds = diffTime / 1000;
			logger.LogSave("makeMimeDocument Time: " + diffTimeInSeconds + " second(s)");

			winDlg.cont = cont;

			logger.LogSave("saveMimeFile=>" + winDlg.cont.getSaveMimePath());
			winDlg.setStatusMessage(winDlg.cont.getSaveMimeName());

			winDlg.setProgress(winDlg.getProgress() + 1);
			winDlg.setStatusMapMessage("1018");

			logger.LogSave("Http sending start!");
			sendingStartTime = System.currentTimeMillis();
			// sendDocument also moves the progress bar and replaces cont with the object filled
			// from the server's response.
			cont = sendDocument(cont, logger);
			winDlg.setProgress(winDlg.getProgress() + 1);
			logger.LogSave("Http sending result: " + cont.getUnikey() + ":" + cont.getResult() + ":" + cont.getMessage());
			winDlg.cont = cont;
			winDlg.setStatusMapMessage("1019");
		} catch (EldeLorException e) {
			e.printStackTrace();
			logger.LogSave("" + e.getMessage());
			winDlg.setStatusMapMessage("1020");
			MessageBox.AfxMessage("Security Exception: " + e.getMessage(), langMgr.getMessage(lang, "Title"),
					0);
		} catch (XMLParseException e) {
			e.printStackTrace();
			logger.LogSave("" + e.getMessage());
			winDlg.setStatusMapMessage("1020");
			MessageBox.AfxMessage("XMLParseException: " + e.getMessage(), langMgr.getMessage(lang, "Title"),
					0);
		} catch (SAXException e) {
			e.printStackTrace();
			logger.LogSave("" + e.getMessage());
			winDlg.setStatusMapMessage("1020");
			MessageBox.AfxMessage("SAXException: " + e.getMessage(), langMgr.getMessage(lang, "Title"),
					0);
		} catch (IOException e) {
			e.printStackTrace();
			logger.LogSave("" + e.getMessage());
			winDlg.setStatusMapMessage("1020");
			MessageBox.AfxMessage("IOException: " + e.getMessage(), langMgr.getMessage(lang, "Title"), 0);
		} catch (Exception e) {
			e.printStackTrace();
			logger.LogSave("" + e.getMessage());
			winDlg.setStatusMapMessage("1020");
			MessageBox.AfxMessage("Exception: " + e.getMessage(), langMgr.getMessage(lang, "Title"), 0);
		} finally {
			// Runs on both success and failure, so the bar always finishes at 100 and the send
			// status is off on every path, a failure before the HTTP step included.
			winDlg.setSendStatus(false);
			winDlg.setProgress(100);
			long endTime = System.currentTimeMillis();
			long diffTime = endTime - sendingStartTime;
			long diffTimeInSeconds = diffTime / 1000;
			logger.LogSave("sendDocument Time: " + diffTimeInSeconds + " second(s)");

			// Remove temporary files
			if ("ENC2".equals(encSign) && cont != null) {
				String[] outList = cont.getOutTempList();
				if (outList != null) {
					for (String str : outList) {
						deleteFile(str);
						// Companion file left behind by encryption
						deleteFile(str + ".encoding");
						logger.LogSave("TempDel: " + str);
					}
				}
			}
			// This only requests a collection; it does not force one.
			System.gc();
		}
	}

	public XmlConstant makeXmlDocument(SendWindow winDlg) throws IOException, Exception {
		MakeXMLFile xmlFile = new MakeXMLFile();
		return xmlFile.makeXmlFile(winDlg);
	}

	public String getSoapDocument(String docCode) throws IOException, Exception {
		// Fetch the SOAP template
		String templateUrl = this.docUrl + FileUtil.getProperty("templateUrl");
		return new GetXml(templateUrl).getUrlXmlTemplate(docCode);
	}

	public XmlConstant makeSoapDocument(SendWindow winDlg) throws Exception {
		// Build the SOAP file
		MakeSoapFile soap = new MakeSoapFile();
		return soap.makeSoapFile(winDlg);
	}

	public XmlConstant makeMimeDocument(SendWindow winDlg) throws Exception {
		// 멀티파트(MIME)
		MakeMimeFile mime = new MakeMimeFile();
		return mime.makeMimeFile(winDlg);
	}

	public XmlConstant sendDocument(XmlConstant cont, XLogger logger) throws IOException, Exception {
		// Send to the target URL
		String url = "";

		// SIG and ENC2 both post to targetUrl; any other value throws.
		if (cont.getEncSign().equals("SIG")) {
			url = this.targetUrl;
		} else if (cont.getEncSign().equals("ENC2")) {
			url = this.targetUrl;
		} else {
			throw new Exception("Is not send mime url address!");
		}

		logger.LogSave("Call url: " + url);
		// The send status is turned off before the request is made, while the progress bar keeps
		// advancing.
		winDlg.setSendStatus(false);
		winDlg.setProgress(winDlg.getProgress() + 1);

		ObjectConnection conn = new ObjectConnection();
		String retString = conn.requestService(url, cont, logger, winDlg);

		// The same cont object is filled in place and returned.
		XmlConstant retCont = resultParseXml(cont, retString);
		winDlg.setProgress(winDlg.getProgress() + 1);

		return retCont;
	}

	/**
	 * Expects a reply shaped like <response><unikey/><result/><message/></response>. Parse errors
	 * propagate unchanged to run's handlers.
	 */
	public XmlConstant resultParseXml(XmlConstant cont, String xmlStr)
			throws XMLParseException, SAXException, IOException, Exception {
		XMLDocument doc = null;
		DOMParser parser = new DOMParser();

		try {
			StringReader sr = new StringReader(xmlStr);
			parser.parse(sr);
			doc = parser.getDocument();

			String unikey = XMLUtil.GetValues(doc, "/response/unikey");
			String result = XMLUtil.GetValues(doc, "/response/result");
			String message = XMLUtil.GetValues(doc, "/response/message");

			cont.setUnikey(unikey);
			cont.setResult(result);
			cont.setMessage(message);
		} catch (XMLParseException e) {
			throw e;
		} catch (SAXException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw e;
		}
		return cont;
	}

	/**
	 * Returns false when nothing was deleted; callers ignore it, so a missing file such as an
	 * absent .encoding companion is passed over silently.
	 */
	private boolean deleteFile(String s) {
		return new File(s).delete();
	}

}
