package com.eldelor.jp.client.window;

import static com.eldelor.jp.client.JobSupport.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eldelor.jp.client.JobSupport;
import com.eldelor.jp.client.log.XLogger;
import com.eldelor.jp.client.message.MessageMgr;
import com.eldelor.jp.client.message.XmlConstant;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.JOptionPane;

import org.junit.Test;

public class ReceiveWindowTest {

	private static ReceiveWindow window(String unikey, String lang) {
		return new ReceiveWindow(JobSupport.SERVER + "/receive/", unikey, "C22222222220021", new XLogger(),
				new MessageMgr(), lang);
	}

	@Test(timeout = 60000)
	public void receivedDocumentIsSavedPartByPart() throws Exception {
		XmlConstant sent = JobSupport.sendBid("SIG", "", "").cont;

		ReceiveWindow win = window(sent.getUnikey(), "en");
		assertEquals("true", win.rcvXmlFile());

		XmlConstant received = win.cont;
		assertEquals(sent.getMsgId(), received.getMsgId());
		assertEquals(read(sent.getSignSoapPath()), read(received.getSaveSoapPath()));
		assertEquals(read(sent.getSaveXmlPath()), read(received.getSaveXmlPath()));
		assertEquals(2, received.getAttachList().size());
		for (int i = 0; i < 2; i++) {
			assertEquals(read(sent.getAttachList().get(i)), read(received.getAttachList().get(i)));
		}
		assertEquals("  " + new MessageMgr().getMessage("en", "1026"), win.sendMsgLb.getText());
	}

	@Test(timeout = 60000)
	public void unknownUnikeyIsShownAndReportedFalse() throws Exception {
		ReceiveWindow win = window("no-such-unikey", "fr");
		Future<String> dialog = JobSupport.answerDialog(JOptionPane.OK_OPTION);
		assertEquals("false", win.rcvXmlFile());
		assertEquals("Exception: 200 Ok Error!", dialog.get(30, TimeUnit.SECONDS));
		assertEquals("  Réception a échoué.", win.sendMsgLb.getText());
	}

	@Test(timeout = 60000)
	public void escBeforeAnyTransferShowsMessage1037() throws Exception {
		ReceiveWindow win = new ReceiveWindow();
		win.lang = "fr";
		Future<String> dialog = JobSupport.answerDialog(JOptionPane.OK_OPTION);
		JobSupport.pressEsc(win.win);
		assertTrue(dialog.get(30, TimeUnit.SECONDS).startsWith("Préparation de l'application étant en cours"));
		win.win.dispose();
		win.frame.dispose();
	}
}
