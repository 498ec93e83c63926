/*
 * Holds a product's id, name, category and three text fields, all named with a leading capital.
 */
package com.privovex.onepurse.bean;

public class ProductMoreInfo {
	public int ProductId;
	public String ProductName;
	public int ProductCategory;
	public String ProductNote;
	public String ProductRiskAssessment;
	public String ProductSafe;
}
