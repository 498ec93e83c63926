/*
 * Holds a platform's id, logo, name and description, plus a list of inner PlatFormPicInfo images
 * that each refer back through platFormId.
 */
package com.privovex.onepurse.bean;

import java.util.List;

public class PlatFormInfo{
	public int id;
	public String platFormLogoUrl;
	public String platFormName;
	public String platFormDesc;
	
	public List<PlatFormPicInfo> imgList;
	
	public class PlatFormPicInfo{
		public int id;
		public int platFormId;
		public String imageUrl;
	}
}
