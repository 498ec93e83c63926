/*
 * Pairs a user name with an id number; the constructor's idCard argument is stored in idNo.
 */
package com.privovex.onepurse.bean;

public class UserBindingInfoBean  {
	public UserBindingInfoBean(String userName, String idCard) {
		super();
		this.userName = userName;
		this.idNo = idCard;
	}

	public String userName;
	public String idNo;
}
