/*
 * Wraps a code, message and success envelope around a list of Tag groups, each holding a product
 * type and its TagItem list.
 */
package com.privovex.onepurse.bean;

import java.util.List;

/*
 * 款宝乐Tag bean
 */
public class TagBean {

	public int code;
	public String message;
	public int success;
	public List<Tag> data;

	public class Tag {
		public int productType;
		public List<TagItem> tagList;
	}

	/**
	 * This inner TagItem has neither the isSelected field nor the constructor of the top-level
	 * TagItem class.
	 */
	public class TagItem {
		public String description;
		public String bigGraph;
		public String smallGraph;
		public String name;
		public int id;

	}
}
