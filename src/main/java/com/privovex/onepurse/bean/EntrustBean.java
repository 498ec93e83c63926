/*
 * Holds eight string fields describing one entrust record, all set by the constructor in field
 * order.
 */
package com.privovex.onepurse.bean;

public class EntrustBean {

	public String entrustNo;
	public String propertyCount;
	public String shengyuMoney;
	public String entrustMoney;
	public String payState;
	public String entrustState;
	public String entrustDate;
	public String finishDate;
	/**
	 * Every value, including the money and count fields, is passed and stored as a String.
	 */
	public EntrustBean(String entrustNo, String propertyCount, String shengyuMoney, String entrustMoney,
			String payState, String entrustState, String entrustDate, String finishDate) {
		super();
		this.entrustNo = entrustNo;
		this.propertyCount = propertyCount;
		this.shengyuMoney = shengyuMoney;
		this.entrustMoney = entrustMoney;
		this.payState = payState;
		this.entrustState = entrustState;
		this.entrustDate = entrustDate;
		this.finishDate = finishDate;
	}

	

}
