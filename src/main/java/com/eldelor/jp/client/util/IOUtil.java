package com.eldelor.jp.client.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class IOUtil {

	/**
	 * Writes text in the given encoding to path, taken under dir when dir is not null, and returns
	 * the path written.
	 */
	public String writeStringToFile(String dir, String text, String encoding, String path) throws IOException {
		// A relative path resolves against dir when one is given, and otherwise against the
		// working directory. An existing file is truncated and overwritten.
		File file = dir == null ? new File(path) : new File(dir, path);
		try (Writer out = new OutputStreamWriter(new FileOutputStream(file), encoding)) {
			out.write(text);
		}
		return file.getPath();
	}
}
