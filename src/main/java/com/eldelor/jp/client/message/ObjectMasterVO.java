package com.eldelor.jp.client.message;

import java.util.ArrayList;

/**
 * A top-level entry of a document's XPath definition: iterator "1" is a single value, "N" a
 * repeated list with its item entries; when a row is copied, only the first of each child named in
 * removeTag is kept in the copy.
 */
public class ObjectMasterVO extends ObjectItemSubVO
{
	private String iterator = "";
	private ObjectItemVO[] item = new ObjectItemVO[0];
	/**
	 * item and removeTag start empty, not null. setRemoveTag keeps the caller's list itself, so
	 * later changes to that list show here.
	 */
	private ArrayList<String> removeTag = new ArrayList<String>();

	public String getIterator()
	{
		return iterator;
	}

	public void setIterator(String iterator)
	{
		this.iterator = iterator;
	}

	public ObjectItemVO[] getItem()
	{
		return item;
	}

	public void setItem(ObjectItemVO[] item)
	{
		this.item = item;
	}

	public ArrayList<String> getRemoveTag()
	{
		return removeTag;
	}

	public void setRemoveTag(ArrayList<String> removeTag)
	{
		this.removeTag = removeTag;
	}
}
