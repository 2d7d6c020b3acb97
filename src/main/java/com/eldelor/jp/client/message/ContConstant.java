/*
 * Holds nine independent string properties behind plain getter and setter pairs, with no
 * validation and no link between fields. Every field starts as an empty string, so a getter
 * returns "" rather than null until its setter is called. A setter stores whatever it is given,
 * null included, and later reads return that value.
 */
package com.eldelor.jp.client.message;

public class ContConstant
{
	/**
	 * Because each field starts at "", callers can concatenate or call length() on a fresh
	 * instance without null checks; only an explicit set with null undoes that.
	 */
	private String content        = "";
	private String id             = "";
	private String type           = "";
	private String receiptIndicator  = "";  //접수알림
	private String paymentIndicator  = "";  // 통지
	private String confirmIndicator  = "";  // 문서 납기 확인,접수확인
	private String receiptText       = "";  
	private String paymentText    = "";  
	private String confirmText    = "";  

	
	public String getContent()
	{
		return content;
	}
	
	public void setContent(String content)
	{
		this.content = content;
	}

    public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public String getReceiptIndicator()
	{
		return receiptIndicator;
	}

	public void setReceiptIndicator( String receiptIndicator )
	{
		this.receiptIndicator = receiptIndicator;
	}
    
    public String getPaymentIndicator()
    {
        return paymentIndicator;
    }
    
    public void setPaymentIndicator( String paymentIndicator )
	{
		this.paymentIndicator = paymentIndicator;
	}
    
    public String getConfirmIndicator()
    {
        return confirmIndicator;
    }
    
    public void setConfirmIndicator( String confirmIndicator )
	{
		this.confirmIndicator = confirmIndicator;
	}
    
    public String getReceiptText()
	{
		return receiptText;
	}

	public void setReceiptText( String receiptText )
	{
		this.receiptText = receiptText;
	}
    
    public String getPaymentText()
    {
        return paymentText;
    }
    
    public void setPaymentText( String paymentText )
	{
		this.paymentText = paymentText;
	}
    
    public String getConfirmText()
    {
        return confirmText;
    }
    
    public void setConfirmText( String confirmText )
	{
		this.confirmText = confirmText;
	}
	
	
	

}
