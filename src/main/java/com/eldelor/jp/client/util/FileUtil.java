/*
 * Loads client.properties from the class path once, when the class loads. getProperty gives null
 * for a key the file lacks.
 */
package com.eldelor.jp.client.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the client's settings, client.properties on the class path.
 */
public class FileUtil {
	private static final Properties settings = new Properties();

	static {
		try (InputStream in = FileUtil.class.getResourceAsStream("/client.properties")) {
			settings.load(in);
		} catch (IOException e) {
			// A failed read makes the class unusable, so every later use fails too.
			throw new ExceptionInInitializerError(e);
		}
	}

	public static String getProperty(String key) {
		return settings.getProperty(key);
	}
}
