/*
 * Builds a new list of three fixed DataValueBean entries, each made from an empty string, a
 * decimal value string and a hex color string.
 */
package com.bralaro.bean.soccer;

import java.util.ArrayList;
import java.util.List;

public class ContactService
{

	public List<DataValueBean> getDataValue()
	{
		List<DataValueBean> contacts = new ArrayList<>();
		contacts.add(new DataValueBean("", "32.85", "#1e467d"));
		contacts.add(new DataValueBean("", "45.55", "#9bb25a"));
		contacts.add(new DataValueBean("", "40.25", "#ff9b1e"));
		return contacts;
	}
}
