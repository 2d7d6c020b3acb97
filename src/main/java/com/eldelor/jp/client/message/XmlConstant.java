/*
 * Carries one job's state from step to step. MakeSoapFile and MakeMimeFile read the paths and
 * settings it holds and add what they write. ReceiveThread fills it from a downloaded MIME. Main
 * prints its unikey, result and message. Every field except outTempList starts as an empty string
 * or list, not null.
 */
package com.eldelor.jp.client.message;

import java.util.ArrayList;

/**
 * Plain holder of the values of one send or receive: the files made on the way, the security
 * settings and the server's reply. No validation, as in ContConstant.
 */
public class XmlConstant
{
	/**
	 * Names the files written for a send: msgId + ".xml" in the SOAP folder and msgId + ".mime" in
	 * the MIME folder.
	 */
	private String msgId = "";
	private String saveXmlPath = "";
	/**
	 * The XML part's Content-ID and its cid: reference in the SOAP manifest, so the two must
	 * match.
	 */
	private String saveXmlName = "";
	/**
	 * Written trimmed into eb:RefToMessageId; null becomes "".
	 */
	private String rcvUnikey = "";
	private String soapTemplate = "";
	/**
	 * Exactly "ENC2" selects the encrypted files in MakeMimeFile; any other value sends the signed
	 * SOAP and the plain files.
	 */
	private String encSign = "";
	/**
	 * On send, the attachment paths taken from the document XML. On receive, the saved parts after
	 * the SOAP and the XML.
	 */
	private ArrayList<String> attachList = new ArrayList<String>();
	private String signSoapPath = "";
	private String bidServerKey = "";
	private String bidNoticeKey = "";
	private String encXmlPath = "";
	private String encSoapPath = "";
	/**
	 * Under ENC2 MakeMimeFile reads entry i + 2 for attachment i, so entries 0 and 1 come before
	 * the attachments' outputs.
	 */
	private String[] outTempList = null;
	private String saveSoapPath = "";
	/**
	 * Set by MakeMimeFile after writing. ReceiveThread reads it to find the downloaded file.
	 */
	private String saveMimePath = "";
	private String saveMimeName = "";
	private String unikey = "";
	private String result = "";
	private String message = "";

	public String getMsgId()
	{
		return msgId;
	}

	public void setMsgId(String msgId)
	{
		this.msgId = msgId;
	}

	public String getSaveXmlPath()
	{
		return saveXmlPath;
	}

	public void setSaveXmlPath(String saveXmlPath)
	{
		this.saveXmlPath = saveXmlPath;
	}

	public String getSaveXmlName()
	{
		return saveXmlName;
	}

	public void setSaveXmlName(String saveXmlName)
	{
		this.saveXmlName = saveXmlName;
	}

	public String getRcvUnikey()
	{
		return rcvUnikey;
	}

	public void setRcvUnikey(String rcvUnikey)
	{
		this.rcvUnikey = rcvUnikey;
	}

	public String getSoapTemplate()
	{
		return soapTemplate;
	}

	public void setSoapTemplate(String soapTemplate)
	{
		this.soapTemplate = soapTemplate;
	}

	public String getEncSign()
	{
		return encSign;
	}

	public void setEncSign(String encSign)
	{
		this.encSign = encSign;
	}

	public ArrayList<String> getAttachList()
	{
		return attachList;
	}

	public void setAttachList(ArrayList<String> attachList)
	{
		this.attachList = attachList;
	}

	public String getSignSoapPath()
	{
		return signSoapPath;
	}

	public void setSignSoapPath(String signSoapPath)
	{
		this.signSoapPath = signSoapPath;
	}

	public String getBidServerKey()
	{
		return bidServerKey;
	}

	public void setBidServerKey(String bidServerKey)
	{
		this.bidServerKey = bidServerKey;
	}

	public String getBidNoticeKey()
	{
		return bidNoticeKey;
	}

	public void setBidNoticeKey(String bidNoticeKey)
	{
		this.bidNoticeKey = bidNoticeKey;
	}

	public String getEncXmlPath()
	{
		return encXmlPath;
	}

	public void setEncXmlPath(String encXmlPath)
	{
		this.encXmlPath = encXmlPath;
	}

	public String getEncSoapPath()
	{
		return encSoapPath;
	}

	public void setEncSoapPath(String encSoapPath)
	{
		this.encSoapPath = encSoapPath;
	}

	public String[] getOutTempList()
	{
		return outTempList;
	}

	public void setOutTempList(String[] outTempList)
	{
		this.outTempList = outTempList;
	}

	public String getSaveSoapPath()
	{
		return saveSoapPath;
	}

	public void setSaveSoapPath(String saveSoapPath)
	{
		this.saveSoapPath = saveSoapPath;
	}

	public String getSaveMimePath()
	{
		return saveMimePath;
	}

	public void setSaveMimePath(String saveMimePath)
	{
		this.saveMimePath = saveMimePath;
	}

	public String getSaveMimeName()
	{
		return saveMimeName;
	}

	public void setSaveMimeName(String saveMimeName)
	{
		this.saveMimeName = saveMimeName;
	}

	public String getUnikey()
	{
		return unikey;
	}

	public void setUnikey(String unikey)
	{
		this.unikey = unikey;
	}

	public String getResult()
	{
		return result;
	}

	public void setResult(String result)
	{
		this.result = result;
	}

	public String getMessage()
	{
		return message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}
}
