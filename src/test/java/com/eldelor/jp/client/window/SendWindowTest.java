/*
 * Runs SendWindow end to end against the test server and inspects what the server stored. A signed
 * bid must carry its message ID, a Signature, the built XML and both attachments, with the XML
 * rows in order. A bid without attachments goes as two parts, and a row missing its nested list
 * gets one blank Type. An encrypted bid must leave no plain text and no temporary files. Bad input
 * must show a dialog and the failure label, and Esc while the template is awaited must cancel the
 * send.
 */
package com.eldelor.jp.client.window;

import static com.eldelor.jp.client.JobSupport.STORE;
import static com.eldelor.jp.client.JobSupport.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eldelor.jp.client.JobSupport;
import com.eldelor.jp.client.log.XLogger;
import com.eldelor.jp.client.message.MessageMgr;
import com.eldelor.jp.client.message.XmlConstant;
import com.eldelor.jp.client.mxml.MakeXMLFile;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SendWindowTest {

	@Test(timeout = 60000)
	public void signedBidReachesTheServerWithItsXmlAndAttachments() throws Exception {
		XmlConstant cont = JobSupport.sendBid("SIG", "", "").cont;

		// The raw MIME the server kept under this unikey is read back to search for the expected
		// content.
		String stored = read(new File(STORE, cont.getUnikey() + ".mime").getPath());
		assertEquals("OK", cont.getResult());
		// The message counts MIME parts and the stored file's bytes; the 4 here, against 2 for the
		// bid without attachments, shows each attachment adding one part.
		assertEquals("4 parts, " + new File(STORE, cont.getUnikey() + ".mime").length() + " bytes", cont.getMessage());
		assertTrue(stored.contains("<eb:MessageId>" + cont.getMsgId() + "</eb:MessageId>"));
		assertTrue(stored.contains("<Signature><Reference"));
		// The built XML must appear verbatim in the MIME, so the signed bid leaves it unencrypted.
		assertTrue(stored.contains(read(cont.getSaveXmlPath())));
		assertEquals(2, cont.getAttachList().size());
		assertTrue(stored.contains("attachment 0 content") && stored.contains("attachment 1 content"));

		// MakeXMLFile's sample: a single element and attribute, the receivers, and nested rows in order
		Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(cont.getSaveXmlPath()));
		Element sender = (Element) xml.getElementsByTagName("Sender").item(0);
		// The Korean name checks that non-ASCII text survives building and parsing.
		assertEquals("G1030000000001 홍길동", sender.getAttribute("ID") + " " + text(sender, "Name"));
		StringBuilder receivers = new StringBuilder();
		NodeList receiverList = xml.getElementsByTagName("Receiver");
		for (int i = 0; i < receiverList.getLength(); i++) {
			Element receiver = (Element) receiverList.item(i);
			receivers.append(receiver.getAttribute("ID")).append(' ').append(text(receiver, "Role")).append(';');
		}
		// The order of the receivers follows the order of the Receiver elements in the document.
		assertEquals("C22222222220021 Buyer1;C22222222220022 Buyer2;", receivers.toString());
		assertEquals("Test1: Name1@Url1 Name11@Url11 Name111@Url111;Test2: Name2@Url2;"
				+ "Test3: Name3@Url3 Name33@Url33;Test4: Name4@Url4 Name44@Url44 Name444@Url444;", rows(xml));
	}

	/** Each Test row of the built XML with its nested Types, in order. */
	private static String rows(Document xml) {
		// Each row is written as its Name and a colon, then " Name@Url" for each Type inside it,
		// then a semicolon.
		StringBuilder rows = new StringBuilder();
		NodeList tests = xml.getElementsByTagName("Test");
		for (int i = 0; i < tests.getLength(); i++) {
			Element test = (Element) tests.item(i);
			rows.append(text(test, "Name")).append(':');
			NodeList types = test.getElementsByTagName("Type");
			for (int j = 0; j < types.getLength(); j++) {
				Element type = (Element) types.item(j);
				rows.append(' ').append(text(type, "Name")).append('@').append(type.getAttribute("Url"));
			}
			rows.append(';');
		}
		return rows.toString();
	}

	private static String text(Element parent, String child) {
		// Only the first matching descendant is read, so a nested element of the same name further
		// down is not taken.
		return parent.getElementsByTagName(child).item(0).getTextContent();
	}

	@Test(timeout = 60000)
	public void bidWithoutAttachmentsIsSentAsSoapAndXml() throws Exception {
		JSONObject json = (JSONObject) new JSONParser().parse(new MakeXMLFile().getXmlData());
		// Removing R_B_50_10 leaves a bid that, judged by the 2-part result below, carries no
		// attachments.
		json.remove("R_B_50_10");
		// The answerer handles any dialog the send raises and is cancelled once the send returns.
		Future<String> failure = JobSupport.answerDialog(JOptionPane.OK_OPTION);
		XmlConstant cont = JobSupport.send("Bid", json.toJSONString(), "SIG", JobSupport.SERVER, "", "").cont;
		failure.cancel(true);

		assertEquals("OK", cont.getResult());
		assertTrue(cont.getMessage(), cont.getMessage().startsWith("2 parts"));
	}

	@Test(timeout = 60000)
	public void rowWithoutItsNestedListGetsOneBlankEntry() throws Exception {
		JSONObject json = (JSONObject) new JSONParser().parse(new MakeXMLFile().getXmlData());
		json.remove("R_B_50_10");
		((JSONObject) ((JSONArray) json.get("R_B_60_10")).get(1)).remove("R_B_60_10_20");
		Future<String> failure = JobSupport.answerDialog(JOptionPane.OK_OPTION);
		XmlConstant cont = JobSupport.send("Bid", json.toJSONString(), "SIG", JobSupport.SERVER, "", "").cont;
		failure.cancel(true);

		assertEquals("OK", cont.getResult());
		Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(cont.getSaveXmlPath()));
		// The row that lost its list still gets one Type, with an empty Name and Url, shown as "
		// @".
		assertEquals("Test1: Name1@Url1 Name11@Url11 Name111@Url111;Test2: @;"
				+ "Test3: Name3@Url3 Name33@Url33;Test4: Name4@Url4 Name44@Url44 Name444@Url444;", rows(xml));
	}

	@Test(timeout = 60000)
	public void encryptedBidLeavesNoPlainTextAndNoTemporaryFiles() throws Exception {
		// ENC2 takes two keys, and the stored MIME must still have four parts while none of the
		// plain markers below appear in it.
		XmlConstant cont = JobSupport.sendBid("ENC2", "server key", "notice key").cont;

		String stored = read(new File(STORE, cont.getUnikey() + ".mime").getPath());
		assertEquals("OK", cont.getResult());
		assertTrue(cont.getMessage().startsWith("4 parts"));
		assertFalse(stored.contains("MessageId"));
		assertFalse(stored.contains("Test1"));
		assertFalse(stored.contains("attachment 0 content"));
		// Four temporary outputs are recorded, and each must be gone once the send ends.
		assertEquals(4, cont.getOutTempList().length);
		for (String temp : cont.getOutTempList()) {
			assertFalse(temp, new File(temp).exists());
		}
	}

	@Test(timeout = 60000)
	public void failedSendsAreShownAndMarkedFailed() throws Exception {
		// The three cases are empty XmlData, a document code with no template on the server, and a
		// security method the window does not accept.
		String bid = "{\"R_H_10_20_10\":\"G1\"}";
		assertFails("Exception: XmlData is not received!", "Bid", "", "SIG");
		assertFails("Exception: Getting xmltemplate from server occurs error", "NoSuchDoc", bid, "SIG");
		assertFails("Exception: Security method is no match!", "Bid", bid, "PLAIN");
	}

	/**
	 * Each failure must show the dialog text given, put message 1020 in the label, and leave no
	 * unikey.
	 */
	private static void assertFails(String shown, String docCode, String xmlData, String encSign) throws Exception {
		Future<String> dialog = JobSupport.answerDialog(JOptionPane.OK_OPTION);
		SendWindow win = JobSupport.send(docCode, xmlData, encSign, JobSupport.SERVER, "", "");
		assertEquals(shown, dialog.get(30, TimeUnit.SECONDS));
		assertEquals("  " + new MessageMgr().getMessage("en", "1020"), win.sendMsgLb.getText());
		// cont may be null or hold an empty unikey, depending on how far the send got.
		assertTrue(win.cont == null || "".equals(win.cont.getUnikey()));
	}

	@Test(timeout = 60000)
	public void escWhileTheDocumentIsBuiltCancelsTheSend() throws Exception {
		// The socket accepts but never answers, and it is given as the template URL, so
		// sendXmlFile blocks while it builds the document.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			SendWindow win = new SendWindow("Bid", "{\"R_H_10_20_10\":\"G1\"}", "SIG", "127.0.0.1",
					JobSupport.SERVER + "/document", "http://127.0.0.1:" + silent.getLocalPort(), "", new MessageMgr(),
					"en", new XLogger());
			// The send runs on its own thread so that this thread can press Esc while it is
			// blocked.
			FutureTask<Void> send = new FutureTask<Void>(() -> {
				win.sendXmlFile();
				return null;
			});
			new Thread(send).start();
			// accept returns once the client has connected, which proves the send is waiting on
			// the template.
			try (Socket templateRequest = silent.accept()) {
				// YES answers the quit confirmation that Esc raises.
				Future<String> dialog = JobSupport.answerDialog(JOptionPane.YES_OPTION);
				JobSupport.pressEsc(win.win);
				assertEquals("Are you sure you want to quit?", dialog.get(30, TimeUnit.SECONDS));
				// Polling until the window is disposed ensures the cancel has finished before the
				// socket closes at the end of the try block.
				while (win.win.isDisplayable()) {
					Thread.sleep(100);
				}
			}
			// The stopped thread leaves its read when the connection closes, and shows no failure.
			send.get(30, TimeUnit.SECONDS);
			// cont stays null because the cancelled send never got an answer.
			assertNull(win.cont);
		}
	}
}
