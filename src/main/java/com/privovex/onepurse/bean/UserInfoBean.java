/*
 * Holds a user's display name, gender, phone and icon.
 */
package com.privovex.onepurse.bean;

public class UserInfoBean {
	public String webName;
	public String gender;
	public String phone;
	public String icon;

	/**
	 * The constructor takes phone and icon before gender, which differs from the field order.
	 */
	public UserInfoBean(String webName, String phone, String icon,
			String gender) {
		super();
		this.webName = webName;
		this.gender = gender;
		this.phone = phone;
		this.icon = icon;
	}
}
