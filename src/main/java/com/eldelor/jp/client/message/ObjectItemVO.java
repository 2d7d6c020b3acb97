package com.eldelor.jp.client.message;

/**
 * An entry of a repeated list: iterator "1" holds one value per row, "N" a nested list whose
 * values are the itemsub entries.
 */
public class ObjectItemVO extends ObjectItemSubVO
{
	private String iterator = "";
	/**
	 * Starts as an empty array, so it can be looped over without a null check.
	 */
	private ObjectItemSubVO[] itemsub = new ObjectItemSubVO[0];

	public String getIterator()
	{
		return iterator;
	}

	public void setIterator(String iterator)
	{
		this.iterator = iterator;
	}

	public ObjectItemSubVO[] getItemsub()
	{
		return itemsub;
	}

	public void setItemsub(ObjectItemSubVO[] itemsub)
	{
		this.itemsub = itemsub;
	}
}
