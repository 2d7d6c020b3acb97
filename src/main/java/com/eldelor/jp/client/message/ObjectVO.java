package com.eldelor.jp.client.message;

/**
 * The XPath definition of one document, as the server holds it for its docCode.
 */
public class ObjectVO
{
	/**
	 * Starts empty, so a definition with no entries loops zero times.
	 */
	private ObjectMasterVO[] arrObjBean = new ObjectMasterVO[0];

	public ObjectMasterVO[] getArrObjBean()
	{
		return arrObjBean;
	}

	public void setArrObjBean(ObjectMasterVO[] arrObjBean)
	{
		this.arrObjBean = arrObjBean;
	}
}
