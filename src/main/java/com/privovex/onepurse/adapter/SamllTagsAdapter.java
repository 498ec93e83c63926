/*
 * A subclass that adds nothing to SamllTagsGridViewAdapter, so it shows the same small tag cells.
 */
package com.privovex.onepurse.adapter;

import android.content.Context;

import com.privovex.onepurse.bean.TagBean;

import java.util.List;

/**
 * 与 SamllTagsGridViewAdapter 相同的小标签格子（CPeertopeerAdapter 只声明了这个类型的字段）。
 */
public class SamllTagsAdapter extends SamllTagsGridViewAdapter {

	public SamllTagsAdapter(Context context, List<TagBean.TagItem> lists) {
		super(context, lists);
	}
}
