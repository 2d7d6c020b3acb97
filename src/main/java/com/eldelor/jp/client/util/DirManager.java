package com.eldelor.jp.client.util;

import java.io.File;

/**
 * The client's working folders, under .jpclient in the user's home, each made on first use.
 */
public class DirManager {
	public static final String fileSeparator = File.separator;

	/** The document XML built from the JSON data. */
	public static String getDirXml() {
		return getDir("xml");
	}

	/** The SOAP made from the server's template. */
	public static String getDirSoap() {
		return getDir("soap");
	}

	/** The signed SOAP. */
	public static String getDirEsoap() {
		return getDir("esoap");
	}

	/** The MIME files that are posted. */
	public static String getDirMime() {
		return getDir("mime");
	}

	/** The outputs of encryption, deleted after each send. */
	public static String getDirTemp() {
		return getDir("temp");
	}

	/** Received documents and their parts. */
	public static String getDirReceive() {
		return getDir("receive");
	}

	public static String getDirLog() {
		return getDir("log");
	}

	private static String getDir(String name) {
		// The base is user.home, so each OS user gets separate folders.
		File dir = new File(System.getProperty("user.home") + fileSeparator + ".jpclient" + fileSeparator + name);
		// This runs on every lookup, so a deleted folder is made again the next time; an existing
		// one is left as it is.
		dir.mkdirs();
		return dir.getPath();
	}
}
