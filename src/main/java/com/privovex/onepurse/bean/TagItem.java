/*
 * Holds one tag's description, graphics, name and id, plus a selection flag.
 */
package com.privovex.onepurse.bean;

/*
 * 款宝乐 Tag bean
 */
public class TagItem {
	public String description;
	public String bigGraph;
	public String smallGraph;
	public String name;
	public int id;
	public boolean isSelected;

	/**
	 * desc, bGraph and sGraph map to description, bigGraph and smallGraph, and isClick sets
	 * isSelected.
	 */
	public TagItem(int id, String desc, String bGraph, String sGraph,
			String name, boolean isClick) {
		super();
		this.id = id;
		this.description = desc;
		this.bigGraph = bGraph;
		this.smallGraph = sGraph;
		this.name = name;
		this.isSelected = isClick;
	}

}
