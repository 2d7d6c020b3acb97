/*
 * Writes the multipart body of one send into the MIME folder, reading every path from the window's
 * cont. Part 0 is a SOAP and part 1 a document XML, chosen signed or encrypted by encSign.
 * Attachments follow, each under a Content-ID made from its plain file name. MakeSoapFile must
 * have run first, since it fills the attachment list that sizes the parts.
 */
package com.eldelor.jp.client.mxml;

import com.eldelor.jp.client.message.XmlConstant;
import com.eldelor.jp.client.util.DirManager;
import com.eldelor.jp.client.window.SendWindow;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

/**
 * Writes the multipart/related file that ObjectConnection.requestService posts, with the boundary
 * and start part named in its Content-Type header. SIG: the signed SOAP, the XML and the
 * attachments; ENC2: the encrypted SOAP, the encrypted XML and the encrypted attachments.
 */
public class MakeMimeFile {
	private static final String BOUNDARY = "MIME_BoundarY";
	private static final String START = "ebxmlheader@www.procurement.example";

	/**
	 * Returns the same cont it was given, now carrying the MIME file's path and name.
	 */
	public XmlConstant makeMimeFile(SendWindow winDlg) throws IOException {
		XmlConstant cont = winDlg.cont;
		boolean enc = "ENC2".equals(cont.getEncSign());
		ArrayList<String> attachList = cont.getAttachList();

		// Two fixed parts plus one per attachment: two attachments give four parts, indices 2 and
		// 3.
		String[] parts = new String[2 + attachList.size()];
		String[] ids = new String[parts.length];
		parts[0] = enc ? cont.getEncSoapPath() : cont.getSignSoapPath();
		parts[1] = enc ? cont.getEncXmlPath() : cont.getSaveXmlPath();
		ids[0] = START;
		ids[1] = cont.getSaveXmlName();
		for (int i = 0; i < attachList.size(); i++) {
			// An encrypted attachment's bytes come from outTempList, but its Content-ID still uses
			// the plain file's name, so it matches the manifest's cid:name.
			parts[i + 2] = enc ? cont.getOutTempList()[i + 2] : attachList.get(i);
			ids[i + 2] = new File(attachList.get(i)).getName();
		}

		String mimeName = cont.getMsgId() + ".mime";
		String mimePath = DirManager.getDirMime() + DirManager.fileSeparator + mimeName;
		try (OutputStream out = new BufferedOutputStream(new FileOutputStream(mimePath))) {
			for (int i = 0; i < parts.length; i++) {
				// Only the first two parts of a SIG send are text/xml; every ENC2 part and every
				// attachment is octet-stream.
				String type = !enc && i < 2 ? "text/xml; charset=UTF-8" : "application/octet-stream";
				out.write(("--" + BOUNDARY + "\r\nContent-Type: " + type + "\r\nContent-Transfer-Encoding: binary"
						+ "\r\nContent-ID: <" + ids[i] + ">\r\n\r\n").getBytes("UTF-8"));
				// Bytes are copied unchanged, matching the binary transfer encoding; a missing
				// part file throws and leaves the MIME file incomplete.
				Files.copy(Paths.get(parts[i]), out);
				out.write("\r\n".getBytes("UTF-8"));
			}
			// The closing delimiter, with two trailing dashes, ends the body.
			out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		}
		cont.setSaveMimePath(mimePath);
		cont.setSaveMimeName(mimeName);
		return cont;
	}
}
