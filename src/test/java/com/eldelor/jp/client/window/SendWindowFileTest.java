/*
 * Sends files through SendWindowFile to the test server and checks responseValue. On success it
 * holds S, the file name, the sequence number, the document type, the size and the SHA-256 hex,
 * joined by ^; on failure it holds E^ERROR^ followed by the error text.
 */
package com.eldelor.jp.client.window;

import static org.junit.Assert.assertEquals;

import com.eldelor.jp.client.JobSupport;
import com.eldelor.jp.client.log.XLogger;
import com.eldelor.jp.client.message.MessageMgr;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HexFormat;

import org.junit.Test;

public class SendWindowFileTest {

	/**
	 * "17" and "T1" come back as the third and fourth fields of the S answer.
	 */
	private static String sendFile(String path, String serviceUrl) throws Exception {
		SendWindowFile win = new SendWindowFile(path, serviceUrl, "17", "T1", new MessageMgr(), "en", new XLogger());
		win.sendFile();
		return win.responseValue;
	}

	@Test(timeout = 60000)
	public void fileIsAnsweredWithWhatTheServerComputedFromIt() throws Exception {
		byte[] bytes = "offer for tender 17".getBytes(StandardCharsets.UTF_8);
		File file = new File(JobSupport.HOME, "offer.txt");
		Files.write(file.toPath(), bytes);

		// HexFormat.of() gives lowercase hex of the same bytes, which must match the digest the
		// server computed.
		String digest = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes));
		assertEquals("S^offer.txt^17^T1^" + bytes.length + "^" + digest,
				sendFile(file.getPath(), JobSupport.SERVER + "/verify"));
	}

	@Test(timeout = 60000)
	public void failuresAreAnsweredWithError() throws Exception {
		File missing = new File(JobSupport.HOME, "missing.txt");
		// A file that does not exist gives the path and the platform's no-such-file text after
		// E^ERROR^.
		assertEquals("E^ERROR^" + missing.getPath() + " (No such file or directory)",
				sendFile(missing.getPath(), JobSupport.SERVER + "/verify"));

		File file = new File(JobSupport.HOME, "refused.txt");
		Files.write(file.toPath(), new byte[] { 1 });
		// A path the server does not hold is reported with the same E^ERROR^ prefix.
		assertEquals("E^ERROR^200 Ok Error!", sendFile(file.getPath(), JobSupport.SERVER + "/no-such-service"));
	}
}
