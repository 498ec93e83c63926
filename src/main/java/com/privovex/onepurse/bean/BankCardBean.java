/*
 * Holds a bank card's number, bank name, id and default-card flag, with a getter and setter for
 * each field.
 */
package com.privovex.onepurse.bean;

public class BankCardBean {

	public String cardNumber;
	public String bankName;
	public int iD;
	public int isDefaultCard;
	public String getCardNumber() {
		return cardNumber;
	}
	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}
	public String getBankName() {
		return bankName;
	}
	public void setBankName(String bankName) {
		this.bankName = bankName;
	}
	public int getiD() {
		return iD;
	}
	public void setiD(int iD) {
		this.iD = iD;
	}
	public int getIsDefaultCard() {
		return isDefaultCard;
	}
	public void setIsDefaultCard(int isDefaultCard) {
		this.isDefaultCard = isDefaultCard;
	}
	
	/**
	 * Leaves the strings null and the ints 0 until the setters fill them.
	 */
	public BankCardBean() {

	}
	/**
	 * Arguments follow the field order.
	 */
	public BankCardBean(String cardNumber, String bankName, int iD,
			int isDefaultCard) {
		super();
		this.cardNumber = cardNumber;
		this.bankName = bankName;
		this.iD = iD;
		this.isDefaultCard = isDefaultCard;
	}

}
