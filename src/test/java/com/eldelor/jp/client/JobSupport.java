package com.eldelor.jp.client;

import com.eldelor.jp.client.log.XLogger;
import com.eldelor.jp.client.message.MessageMgr;
import com.eldelor.jp.client.mxml.MakeXMLFile;
import com.eldelor.jp.client.window.SendWindow;

import com.sun.net.httpserver.HttpServer;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import stub.ProcurementServer;

/**
 * What the job tests share: the client's folders in a new temporary home, the stub server started
 * once on a free port, a Bid send, and a hand on the keyboard for Esc and the dialogs.
 */
public class JobSupport {
	public static final File HOME;
	public static final File STORE;
	public static final String SERVER;

	static {
		try {
			HOME = Files.createTempDirectory("jpclient").toFile();
			// This is set before any client class runs, so the client's folders land under HOME.
			System.setProperty("user.home", HOME.getPath());
			STORE = new File(HOME, "store");
			// Port 0 lets the system pick a free port. STORE is where the server keeps what it
			// receives.
			HttpServer server = ProcurementServer.start(0, new File("stubs/data"), STORE);
			SERVER = "http://127.0.0.1:" + server.getAddress().getPort();
		} catch (IOException e) {
			// A static initializer cannot throw a checked exception, so it is wrapped.
			throw new ExceptionInInitializerError(e);
		}
	}

	/**
	 * Sends MakeXMLFile's sample Bid, its two attachments made real files, and returns the window.
	 */
	@SuppressWarnings("unchecked")
	public static SendWindow sendBid(String encSign, String bidServerKey, String bidNoticeKey) throws Exception {
		JSONObject json = (JSONObject) new JSONParser().parse(new MakeXMLFile().getXmlData());
		JSONArray attachments = (JSONArray) json.get("R_B_50_10");
		for (int i = 0; i < attachments.size(); i++) {
			File file = new File(HOME, "attachment" + i + ".txt");
			Files.write(file.toPath(), ("attachment " + i + " content").getBytes(StandardCharsets.UTF_8));
			((JSONObject) attachments.get(i)).put("R_B_50_10_40", file.getPath());
		}
		return send("Bid", json.toJSONString(), encSign, SERVER, bidServerKey, bidNoticeKey);
	}

	public static SendWindow send(String docCode, String xmlData, String encSign, String docUrl, String bidServerKey,
			String bidNoticeKey) throws Exception {
		SendWindow win = new SendWindow(docCode, xmlData, encSign, "127.0.0.1", SERVER + "/document", docUrl, "",
				new MessageMgr(), "en", new XLogger());
		win.bidServerKey = bidServerKey;
		win.bidNoticeKey = bidNoticeKey;
		win.sendXmlFile();
		return win;
	}

	public static String read(String path) throws IOException {
		return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * Waits on its own thread for the next dialog, answers it with option and gives its message.
	 */
	public static Future<String> answerDialog(int option) {
		FutureTask<String> answer = new FutureTask<String>(() -> {
			while (true) {
				for (Window window : Window.getWindows()) {
					// Any showing JDialog is taken. Component 0 of its content pane is assumed to
					// be a JOptionPane.
					if (window instanceof JDialog && window.isShowing()) {
						JOptionPane pane = (JOptionPane) ((JDialog) window).getContentPane().getComponent(0);
						// The answer is given on the event thread, while the message is returned
						// at once without waiting for the dialog to close.
						SwingUtilities.invokeLater(() -> pane.setValue(option));
						return String.valueOf(pane.getMessage());
					}
				}
				Thread.sleep(100);
			}
		});
		Thread thread = new Thread(answer);
		// A daemon thread keeps a dialog that never comes from holding the JVM open. Tests that
		// only guard against a dialog cancel the future, which interrupts the sleep.
		thread.setDaemon(true);
		thread.start();
		return answer;
	}

	/**
	 * Presses Esc in a progress window, on the event thread as a key press would be handled.
	 */
	public static void pressEsc(Window window) {
		KeyEvent esc = new KeyEvent(window, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ESCAPE,
				KeyEvent.CHAR_UNDEFINED);
		SwingUtilities.invokeLater(() -> {
			// The event goes straight to the window's own listeners rather than through the event
			// queue.
			for (KeyListener listener : window.getKeyListeners()) {
				listener.keyPressed(esc);
			}
		});
	}
}
