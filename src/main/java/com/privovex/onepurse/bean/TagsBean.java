/*
 * Pairs a text label with an int image id, both set by the constructor.
 */
package com.privovex.onepurse.bean;

/*
 * tag
 */
public class TagsBean {
	public TagsBean(String text, int imgid) {
		super();
		this.text = text;
		this.imgid=imgid;
	}

	public int imgid;
	public String text;



}
