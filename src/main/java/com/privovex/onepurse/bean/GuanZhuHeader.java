/*
 * Holds a name, icon and follow flag for a header, all set by the constructor.
 */
package com.privovex.onepurse.bean;

public class GuanZhuHeader {
	
	public String webName;
	public String icon;
	public boolean isGuanZhu;
	public GuanZhuHeader(String webName, String icon, boolean isGuanZhu) {
		super();
		this.webName = webName;
		this.icon = icon;
		this.isGuanZhu = isGuanZhu;
	}
	

}
