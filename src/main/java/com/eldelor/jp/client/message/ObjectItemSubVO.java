package com.eldelor.jp.client.message;

/**
 * One value of a document's XPath definition: the JSON key (indent) it is read from, whether it
 * goes to an element's text (eoAType "E") or to an attribute ("A", named attrName), and the XPath of
 * that element.
 */
public class ObjectItemSubVO
{
	/**
	 * Every field starts as an empty string, so an unset value reads as "" rather than null.
	 */
	private String indent = "";
	private String eoAType = "";
	private String attrName = "";
	private String xPath = "";

	public String getIndent()
	{
		return indent;
	}

	public void setIndent(String indent)
	{
		this.indent = indent;
	}

	public String getEoAType()
	{
		return eoAType;
	}

	public void setEoAType(String eoAType)
	{
		this.eoAType = eoAType;
	}

	public String getAttrName()
	{
		return attrName;
	}

	public void setAttrName(String attrName)
	{
		this.attrName = attrName;
	}

	public String getXPath()
	{
		return xPath;
	}

	public void setXPath(String xPath)
	{
		this.xPath = xPath;
	}
}
