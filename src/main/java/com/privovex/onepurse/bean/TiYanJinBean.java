/*
 * Holds an amount, product id and type as strings, and a list of inner TYJitem entries, each with
 * two date strings and an unused amount as a double.
 */
package com.privovex.onepurse.bean;

import java.util.List;

/**
 * 体验金实体类
 * 
 */
public class TiYanJinBean {
	public String amount;
	public String productID;
	public String productType;
	public List<TYJitem> list;

	public class TYJitem {
		public String createtime;
		public String overdate;
		public double unuseamount;

	}
}
