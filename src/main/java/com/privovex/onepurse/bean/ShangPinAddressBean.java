/*
 * Holds one address with contact, location and id strings, an int isDefault and a separate boolean
 * isClick.
 */
package com.privovex.onepurse.bean;

/*
 * 商品地址列表
 */
public class ShangPinAddressBean {
	public String userID;
	public String contactName;
	public String phoneNo;
	public String province;
	public String city;
	public String town;
	public String address;
	public String iD;
	public int isDefault;//0：否 1：是  
	public boolean isClick;

}
