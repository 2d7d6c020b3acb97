package com.eldelor.jp.client.mxml;

import com.eldelor.jp.client.message.XmlConstant;
import com.eldelor.jp.client.util.DateUtil;
import com.eldelor.jp.client.util.DirManager;
import com.eldelor.jp.client.util.FileUtil;
import com.eldelor.jp.client.util.IOUtil;
import com.eldelor.jp.client.util.StringUtil;
import com.eldelor.jp.client.util.XMLUtil;
import com.eldelor.jp.client.window.SendWindow;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;

import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.NodeList;

/**
 * Fills the server's SOAP template for the document on winDlg.cont and writes it to the SOAP folder.
 * The manifest gets one reference per payload, cid:name, where name is the saved XML's name or the
 * attachment's file name: the Content-IDs that MakeMimeFile gives the parts.
 */
public class MakeSoapFile {

	public XmlConstant makeSoapFile(SendWindow winDlg) throws Exception {
		XmlConstant cont = winDlg.cont;

		// The attachment files that the document XML names; an empty path (the template's own) names none
		DOMParser parser = new DOMParser();
		parser.parse(new File(cont.getSaveXmlPath()).toURI().toURL());
		// The XPath comes from the attachXPath key in client.properties. Each non-empty match is
		// kept as an attachment path, in document order.
		NodeList files = parser.getDocument().selectNodes(FileUtil.getProperty("attachXPath"));
		ArrayList<String> attachList = new ArrayList<String>();
		for (int i = 0; i < files.getLength(); i++) {
			if (!files.item(i).getTextContent().isEmpty()) {
				attachList.add(files.item(i).getTextContent());
			}
		}
		cont.setAttachList(attachList);
		// These come from Main's arg, so keys that were not given arrive as empty strings.
		cont.setBidServerKey(winDlg.bidServerKey);
		cont.setBidNoticeKey(winDlg.bidNoticeKey);

		parser = new DOMParser();
		parser.parse(new StringReader(cont.getSoapTemplate()));
		XMLDocument soap = parser.getDocument();

		XMLUtil.PutValues(soap, "//eb:MessageId", cont.getMsgId());
		XMLUtil.PutValues(soap, "//eb:Timestamp", DateUtil.formatDate("yyyy-MM-dd'T'HH:mm:ss"));
		XMLUtil.PutValues(soap, "//eb:RefToMessageId", StringUtil.retSpace(cont.getRcvUnikey()));

		// Index 0 takes the XML payload. Attachment i fills index i + 1 after copyNode; for
		// example, two attachments fill indexes 0, 1 and 2. The names must match the Content-IDs
		// MakeMimeFile writes.
		XMLUtil.putAttrValue(soap, "//eb:Reference", "xlink:href", "cid:" + cont.getSaveXmlName(), 0);
		for (int i = 0; i < attachList.size(); i++) {
			XMLUtil.copyNode(soap, "//eb:Reference");
			XMLUtil.putAttrValue(soap, "//eb:Reference", "xlink:href", "cid:" + new File(attachList.get(i)).getName(), i + 1);
		}

		String soapPath = DirManager.getDirSoap() + DirManager.fileSeparator + cont.getMsgId() + ".xml";
		cont.setSaveSoapPath(new IOUtil().writeStringToFile(null, XMLUtil.documentToString(soap, ""), "UTF-8", soapPath));
		return cont;
	}
}
