/*
 * Checks MessageMgr lookups by language and code: "fr" yields French text, any other code, even an
 * empty one, falls back to English, and message 1021 is a format string that takes the receiver
 * limit.
 */
package com.eldelor.jp.client.message;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MessageMgrTest {

	@Test
	public void frenchForFrAndEnglishOtherwise() {
		MessageMgr langMgr = new MessageMgr();
		assertEquals("Reçu avec succès.", langMgr.getMessage("fr", "1026"));
		assertEquals("It is successfully received.", langMgr.getMessage("en", "1026"));
		assertEquals("It is successfully received.", langMgr.getMessage("", "1026"));
	}

	@Test
	public void receiverLimitFillsMessage1021() {
		assertEquals("It is impossible to process more than 10 receivers. Verify and retry.",
				String.format(new MessageMgr().getMessage("en", "1021"), 10));
	}
}
