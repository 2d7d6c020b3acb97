/*
 * Drives ReceiveWindow.rcvXmlFile against the shared test server and a local chunked server. A bid
 * sent first must come back file by file, and a body with no Content-Length must still be read
 * whole. An unknown unikey must give "false", a dialog and the French failure label. Esc before
 * any transfer must show the preparing message in French.
 */
package com.eldelor.jp.client.window;

import static com.eldelor.jp.client.JobSupport.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eldelor.jp.client.JobSupport;
import com.eldelor.jp.client.log.XLogger;
import com.eldelor.jp.client.message.MessageMgr;
import com.eldelor.jp.client.message.XmlConstant;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.JOptionPane;

import org.junit.Test;

public class ReceiveWindowTest {

	/**
	 * The receiver ID matches the first Receiver ID in the sample bid that SendWindowTest checks.
	 */
	private static ReceiveWindow window(String unikey, String lang) {
		return new ReceiveWindow(JobSupport.SERVER + "/receive/", unikey, "C22222222220021", new XLogger(),
				new MessageMgr(), lang);
	}

	@Test(timeout = 60000)
	public void receivedDocumentIsSavedPartByPart() throws Exception {
		// A signed bid is sent first so that the server holds a MIME under its unikey for the
		// window to fetch.
		XmlConstant sent = JobSupport.sendBid("SIG", "", "").cont;

		ReceiveWindow win = window(sent.getUnikey(), "en");
		assertEquals("true", win.rcvXmlFile());

		XmlConstant received = win.cont;
		assertEquals(sent.getMsgId(), received.getMsgId());
		// The received SOAP is compared with the signed SOAP the sender wrote, not with its
		// unsigned form.
		assertEquals(read(sent.getSignSoapPath()), read(received.getSaveSoapPath()));
		assertEquals(read(sent.getSaveXmlPath()), read(received.getSaveXmlPath()));
		// Besides its content, the XML's file name must survive the transfer.
		assertEquals(new File(sent.getSaveXmlPath()).getName(), new File(received.getSaveXmlPath()).getName());
		assertEquals(2, received.getAttachList().size());
		for (int i = 0; i < 2; i++) {
			assertEquals(read(sent.getAttachList().get(i)), read(received.getAttachList().get(i)));
		}
		// The status label shows the message text after two leading spaces.
		assertEquals("  " + new MessageMgr().getMessage("en", "1026"), win.sendMsgLb.getText());
	}

	@Test(timeout = 60000)
	public void documentWithoutContentLengthIsReceivedWhole() throws Exception {
		XmlConstant sent = JobSupport.sendBid("SIG", "", "").cont;
		HttpServer chunked = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		chunked.createContext("/receive/", ex -> {
			// Length 0 makes HttpServer use chunked transfer encoding, so the client cannot size
			// its read from a header.
			ex.sendResponseHeaders(200, 0); // chunked, with no Content-Length
			try (OutputStream out = ex.getResponseBody()) {
				Files.copy(new File(JobSupport.STORE, sent.getUnikey() + ".mime").toPath(), out);
			}
		});
		chunked.start();
		// The answerer handles any error dialog, and finally cancels it so it does not outlive the
		// test.
		Future<String> failure = JobSupport.answerDialog(JOptionPane.OK_OPTION);
		try {
			ReceiveWindow win = new ReceiveWindow("http://127.0.0.1:" + chunked.getAddress().getPort() + "/receive/",
					sent.getUnikey(), "", new XLogger(), new MessageMgr(), "en");
			assertEquals("true", win.rcvXmlFile());
			assertEquals(read(sent.getSaveXmlPath()), read(win.cont.getSaveXmlPath()));
		} finally {
			failure.cancel(true);
			chunked.stop(0);
		}
	}

	@Test(timeout = 60000)
	public void unknownUnikeyIsShownAndReportedFalse() throws Exception {
		ReceiveWindow win = window("no-such-unikey", "fr");
		Future<String> dialog = JobSupport.answerDialog(JOptionPane.OK_OPTION);
		assertEquals("false", win.rcvXmlFile());
		// The future yields the answered dialog's text; the label uses the French failure text
		// because lang is "fr".
		assertEquals("Exception: 200 Ok Error!", dialog.get(30, TimeUnit.SECONDS));
		assertEquals("  Réception a échoué.", win.sendMsgLb.getText());
	}

	@Test(timeout = 60000)
	public void escBeforeAnyTransferShowsMessage1037() throws Exception {
		ReceiveWindow win = new ReceiveWindow();
		// lang is set on the field so that the Esc dialog comes in French.
		win.lang = "fr";
		Future<String> dialog = JobSupport.answerDialog(JOptionPane.OK_OPTION);
		JobSupport.pressEsc(win.win);
		assertTrue(dialog.get(30, TimeUnit.SECONDS).startsWith("Préparation de l'application étant en cours"));
		// Both windows are disposed by hand because the test never ends a transfer.
		win.win.dispose();
		win.frame.dispose();
	}
}
