package com.eldelor.jp.client.message;

/**
 * Gives the text of a message key in the chosen language: French for "fr", English otherwise.
 */
public class MessageMgr
{
	static
	{
		// Each table fills its static map when constructed; building both once keeps them filled.
		new MessageEn();
		new MessageFr();
	}

	public String getMessage(String lang, String key)
	{
		// Any lang other than fr, in any case, falls back to English; null does too.
		if ("fr".equalsIgnoreCase(lang))
		{
			return MessageFr.frLangMap.get(key);
		}
		return MessageEn.enLangMap.get(key);
	}
}
