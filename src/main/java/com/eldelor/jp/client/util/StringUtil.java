package com.eldelor.jp.client.util;

import java.util.UUID;

public class StringUtil {

	/**
	 * null becomes "", anything else is trimmed.
	 */
	public static String retSpace(String s) {
		return s == null ? "" : s.trim();
	}

	/**
	 * A new message id, ddMMyyyyHHmmss.random; the saved XML is named after it.
	 */
	public static String makeMsgId() {
		// The UUID's dashes are dropped, so the random part is 32 hex digits.
		return DateUtil.getDateTimeStr() + "." + UUID.randomUUID().toString().replace("-", "");
	}
}
