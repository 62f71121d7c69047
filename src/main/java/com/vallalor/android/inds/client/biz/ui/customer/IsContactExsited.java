/*
 * Holds a flag for whether a contact exists, together with a name; both can be changed after
 * construction.
 */
package com.vallalor.android.inds.client.biz.ui.customer;

public class IsContactExsited {

	boolean isExsited = false;
	String name = "";

	public IsContactExsited(boolean isExsited, String name) {
		super();
		this.isExsited = isExsited;
		this.name = name;
	}

	public boolean isExsited() {
		return isExsited;
	}

	public void setExsited(boolean isExsited) {
		this.isExsited = isExsited;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
