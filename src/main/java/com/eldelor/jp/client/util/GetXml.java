/*
 * Reads the document server over HTTP, addressing each resource as the base URL with the docCode
 * appended. The template is returned as raw UTF-8 text. The XPath definition is parsed into an
 * ObjectVO tree: masters, their items, each item's subs, and the master's removeTag names. All
 * four levels get their common attributes through fill.
 */
package com.eldelor.jp.client.util;

import com.eldelor.jp.client.message.ObjectItemSubVO;
import com.eldelor.jp.client.message.ObjectItemVO;
import com.eldelor.jp.client.message.ObjectMasterVO;
import com.eldelor.jp.client.message.ObjectVO;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import oracle.xml.parser.v2.DOMParser;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Fetches what the document server holds for a docCode at url + docCode: the XML template, or the
 * XPath definition, an XML of master entries with their item, sub and removeTag children.
 */
public class GetXml {
	private String url = "";

	public GetXml(String url) {
		this.url = url;
	}

	/**
	 * The template's text, or null when the server holds none for docCode.
	 */
	public String getUrlXmlTemplate(String docCode) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url + docCode).openConnection();
		try {
			// Any status other than 200 gives null, not an exception; connection failures still
			// throw.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			try (InputStream in = conn.getInputStream()) {
				return new String(in.readAllBytes(), "UTF-8");
			}
		} finally {
			// Runs on both the null path and the read path.
			conn.disconnect();
		}
	}

	public ObjectVO getUrlXPath(String docCode) throws Exception {
		DOMParser parser = new DOMParser();
		// An unreachable URL or malformed XML throws from here and ends the whole read.
		parser.parse(new URL(url + docCode));

		// Matches master elements at any depth, in document order.
		NodeList masters = parser.getDocument().getElementsByTagName("master");
		ObjectMasterVO[] arrObjBean = new ObjectMasterVO[masters.getLength()];
		for (int i = 0; i < arrObjBean.length; i++) {
			Element master = (Element) masters.item(i);
			arrObjBean[i] = fill(new ObjectMasterVO(), master);
			arrObjBean[i].setIterator(master.getAttribute("iterator"));

			// Items are searched among all of this master's descendants, so an item nested below
			// another item is also listed here.
			NodeList items = master.getElementsByTagName("item");
			ObjectItemVO[] itemVos = new ObjectItemVO[items.getLength()];
			for (int j = 0; j < itemVos.length; j++) {
				Element item = (Element) items.item(j);
				itemVos[j] = fill(new ObjectItemVO(), item);
				itemVos[j].setIterator(item.getAttribute("iterator"));

				NodeList subs = item.getElementsByTagName("sub");
				ObjectItemSubVO[] subVos = new ObjectItemSubVO[subs.getLength()];
				for (int k = 0; k < subVos.length; k++) {
					subVos[k] = fill(new ObjectItemSubVO(), (Element) subs.item(k));
				}
				itemVos[j].setItemsub(subVos);
			}
			arrObjBean[i].setItem(itemVos);

			// Each removeTag's text is one element name; copyNodeAndRemove keeps only the first of
			// each in a copied row.
			NodeList tags = master.getElementsByTagName("removeTag");
			ArrayList<String> removeTag = new ArrayList<String>();
			for (int j = 0; j < tags.getLength(); j++) {
				removeTag.add(tags.item(j).getTextContent());
			}
			arrObjBean[i].setRemoveTag(removeTag);
		}

		ObjectVO objVo = new ObjectVO();
		objVo.setArrObjBean(arrObjBean);
		return objVo;
	}

	/**
	 * An absent attribute reads as "" under DOM rules, so every field stays non-null. The
	 * argument's own type is returned so callers can chain setIterator.
	 */
	private static <T extends ObjectItemSubVO> T fill(T vo, Element element) {
		vo.setIndent(element.getAttribute("indent"));
		vo.setEoAType(element.getAttribute("eoAType"));
		vo.setAttrName(element.getAttribute("attrName"));
		vo.setXPath(element.getAttribute("xPath"));
		return vo;
	}
}
