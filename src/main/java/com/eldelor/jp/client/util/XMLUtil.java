package com.eldelor.jp.client.util;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XSLException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XPath reads and writes on a parsed document. Prefixes in an XPath resolve through the namespaces
 * declared on the root element. Writing to a match that does not exist throws NullPointerException,
 * which MakeXMLFile takes as "skip this value".
 */
public class XMLUtil {

	private static NodeList select(XMLDocument doc, String xpath) throws XSLException {
		return doc.selectNodes(xpath, (XMLElement) doc.getDocumentElement());
	}

	/**
	 * The text of the first match, or null when nothing matches.
	 */
	public static String GetValues(XMLDocument doc, String xpath) throws XSLException {
		// An empty match list returns null from item(0), and that null is passed back rather than
		// thrown.
		Node node = select(doc, xpath).item(0);
		return node == null ? null : node.getTextContent();
	}

	public static void PutValues(XMLDocument doc, String xpath, String value) throws XSLException {
		PutValues(doc, xpath, value, 0);
	}

	/**
	 * Sets the text of the index-th match.
	 */
	public static void PutValues(XMLDocument doc, String xpath, String value, int index) throws XSLException {
		// index counts from 0 over the matches in document order.
		select(doc, xpath).item(index).setTextContent(value);
	}

	public static void UpdateNodeValue(XMLDocument doc, String xpath, String value, int index) throws XSLException {
		PutValues(doc, xpath, value, index);
	}

	public static void putAttrValue(XMLDocument doc, String xpath, String attr, String value, int index)
			throws XSLException {
		((Element) select(doc, xpath).item(index)).setAttribute(attr, value);
	}

	/**
	 * Clones the last match and inserts the clone right after it.
	 */
	public static void copyNode(XMLDocument doc, String xpath) throws XSLException {
		copyNodeAndRemove(doc, xpath, new ArrayList<String>());
	}

	public static void copyNodeLoop(XMLDocument doc, String xpath) throws XSLException {
		copyNode(doc, xpath);
	}

	/**
	 * Clones the last match after it; in the clone only the first of each element named in
	 * removeTags is kept, so a nested list in the copied row starts again with one entry.
	 */
	public static void copyNodeAndRemove(XMLDocument doc, String xpath, ArrayList<String> removeTags)
			throws XSLException {
		NodeList nodes = select(doc, xpath);
		// With no match, item(-1) is null and cloneNode throws NullPointerException.
		Node last = nodes.item(nodes.getLength() - 1);
		Element clone = (Element) last.cloneNode(true);
		for (String tag : removeTags) {
			NodeList children = clone.getElementsByTagName(tag);
			// The loop runs backwards and stops above 0, so the first element survives. Working
			// backwards also keeps the indexes of the live list valid as nodes are removed.
			for (int i = children.getLength() - 1; i > 0; i--) {
				Node child = children.item(i);
				child.getParentNode().removeChild(child);
			}
		}
		// When last is the final child, its next sibling is null and insertBefore appends the
		// clone at the end.
		last.getParentNode().insertBefore(clone, last.getNextSibling());
	}

	/**
	 * The XML text of the document: declaration, the xml-stylesheet instruction xslPi (may be ""),
	 * then the root element.
	 */
	public static String documentToString(XMLDocument doc, String xslPi) throws IOException {
		StringWriter text = new StringWriter();
		// The declaration always says UTF-8, so whoever turns this string into bytes must use that
		// encoding. xslPi follows the declaration directly and must carry its own line break.
		text.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + xslPi);
		// out writes into the same StringWriter, so the root element lands after the header.
		PrintWriter out = new PrintWriter(text);
		((XMLElement) doc.getDocumentElement()).print(out);
		out.flush();
		return text.toString();
	}
}
