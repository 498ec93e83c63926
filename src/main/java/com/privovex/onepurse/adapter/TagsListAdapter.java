/*
 * Shows a selectable list of tags followed by a footer row. The final TagItem in the list is not a
 * tag; it holds the footer's select-all state. Tapping a tag row flips its isSelected flag and its
 * image in place. The footer offers select all, next, skip and a do-not-show-again toggle. Next
 * and skip start one of three list screens chosen by type, passing the chosen tag numbers, and
 * then finish the host activity. The toggle stores its state in the "user_info" preferences under
 * a key picked by type.
 */
package com.privovex.onepurse.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privovex.onepurse.APeertopeerActivity;
import com.privovex.onepurse.BPeertopeerActivity;
import com.privovex.onepurse.CPeertopeerActivity;
import com.privovex.onepurse.R;
import com.privovex.onepurse.bean.TagItem;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class TagsListAdapter extends BaseAdapter {
	private Activity activity;
	private List<TagItem> list;
	private BitmapUtils bitmapUtils;
	/**
	 * Category supplied by the caller. Types 1, 2, 3 and 6 route to APeertopeerActivity, 4 to
	 * BPeertopeerActivity and 5 to CPeertopeerActivity, and each of 1 to 6 owns one preference
	 * key.
	 */
	public int type;
	/**
	 * Tracks the select-all direction separately from the footer item's isSelected. It starts
	 * false, so the first footer tap selects everything.
	 */
	private boolean isSelectAll;
	private SharedPreferences sp;
	// 判断是否显示
	public boolean showOrNot = false;

	public TagsListAdapter(Activity activity, List<TagItem> list, int type) {
		this.activity = activity;
		this.list = list;
		bitmapUtils = new BitmapUtils(activity);
		this.type = type;
		
		sp = activity.getSharedPreferences("user_info", activity.MODE_PRIVATE);
		
	}

	
	@Override
	public int getItemViewType(int position) {
		if (position == list.size() - 1) {
			return super.getItemViewType(position) + 1;
		}
		return super.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return super.getViewTypeCount() + 1;
	}

	@Override
	public int getCount() {
		// 最后一个是fooder
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		// Every call inflates a new view instead of reusing convertView, and the last position
		// always becomes the footer.
		if (position != list.size() - 1) {
			view = View.inflate(activity, R.layout.item_listview_tag, null);
			ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
			TextView tv_type = (TextView) view.findViewById(R.id.tv_type);
			TextView tv_desc = (TextView) view.findViewById(R.id.tv_desc);
			final ImageView iv_select = (ImageView) view
					.findViewById(R.id.iv_select);
			RelativeLayout rl_item = (RelativeLayout) view
					.findViewById(R.id.rl_item);
			rl_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The flag is flipped on the shared TagItem, so the state survives
					// re-inflation and is read later by the next button.
					list.get(position).isSelected = !list.get(position).isSelected;
					if (list.get(position).isSelected) {
						iv_select.setImageResource(R.drawable.tag_yes);
					} else {
						iv_select.setImageResource(R.drawable.tag_no);
					}
				}
			});

			bitmapUtils.display(iv_icon, list.get(position).smallGraph);
			tv_type.setText(list.get(position).name);
			tv_desc.setText(list.get(position).description);
			if (list.get(position).isSelected) {
				iv_select.setImageResource(R.drawable.tag_yes);
			} else {
				iv_select.setImageResource(R.drawable.tag_no);
			}
		} else {
			view = View.inflate(activity, R.layout.tag_footer_next, null);
			LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll);
			ImageView iv_select_all = (ImageView) view
					.findViewById(R.id.iv_select_all);
			TextView tv_select_all = (TextView) view
					.findViewById(R.id.tv_select_all);
			TextView tv_next = (TextView) view.findViewById(R.id.tv_next);
			TextView tv_jump_over = (TextView) view.findViewById(R.id.tv_jump_over);
			ImageView iv_do_not_show_again = (ImageView) view.findViewById(R.id.iv_do_not_show_again);
			// The footer item's own isSelected decides the select-all icon and label, and the ll
			// click handler keeps it in step.
			if (list.get(position).isSelected) {
				iv_select_all.setImageResource(R.drawable.tag_yes);
				tv_select_all.setText("取消全选");
			} else {
				iv_select_all.setImageResource(R.drawable.tag_no);
				tv_select_all.setText("全选");
			}
			
			if (showOrNot) {
				iv_do_not_show_again.setImageResource(R.drawable.tag_not_show_yes);
			} else {
				iv_do_not_show_again.setImageResource(R.drawable.tag_not_show_no);
			}

			ll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Both loops stop before the last index because that item is the footer.
					// notifyDataSetChanged rebuilds every row so each one picks up its new flag.
					if (isSelectAll) {
						list.get(position).isSelected = false;
						for (int i = 0; i < list.size() - 1; i++) {
							list.get(i).isSelected = false;

						}
						notifyDataSetChanged();
					} else {
						list.get(position).isSelected = true;
						for (int i = 0; i < list.size() - 1; i++) {
							list.get(i).isSelected = true;

						}
						notifyDataSetChanged();
					}

					isSelectAll = !isSelectAll;

				}
			});
			tv_next.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					StringBuffer sb = new StringBuffer();
					// Collects the 1-based positions of selected tags, skipping the footer at the
					// last index. For example, rows 0 and 2 selected give "1,3," and the trailing
					// comma is cut below.
					for (int i = 0; i < list.size() - 1; i++) {
						if (list.get(i).isSelected) {
							int currentType = i + 1;
							sb.append(currentType + ",");

						}
					}

					// With nothing selected, a toast is shown and the screen stays. Otherwise the
					// activity finishes after the start call, even when type matches none of the
					// branches.
					if (sb.length() == 0) {
						Toast.makeText(activity, "选择不能为空", Toast.LENGTH_SHORT)
								.show();
					} else {
						String tag = (String) sb.subSequence(0,
								sb.length() - 1);
						if (type == 1 || type == 2 || type == 3 || type == 6) {
							Intent intent = new Intent(activity,
									APeertopeerActivity.class);
							System.out.println(">>>type:" + type + ",tag:"
									+ tag);
							intent.putExtra("type", type);
							intent.putExtra("tag", tag);
							activity.startActivity(intent);
						} else if (type == 4) {
							Intent intent = new Intent(activity,
									BPeertopeerActivity.class);
							System.out.println(">>>type:" + type + ",tag:"
									+ tag);
							intent.putExtra("type", type);
							intent.putExtra("tag", tag);
							activity.startActivity(intent);
						} else if (type == 5) {
							Intent intent = new Intent(activity,
									CPeertopeerActivity.class);
							System.out.println(">>>type:" + type + ",tag:"
									+ tag);
							intent.putExtra("type", type);
							intent.putExtra("tag", tag);
							activity.startActivity(intent);
						}
						activity.finish();
					}
				}
			});
			
			tv_jump_over.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Skipping sends the same type with an empty tag string and finishes the
					// activity the same way next does.
					String tag = "";					
					//跳过
					if (type == 1 || type == 2 || type == 3 || type == 6) {
						Intent intent = new Intent(activity,
								APeertopeerActivity.class);
						System.out.println(">>>type:" + type + ",tag:"
								+ tag);
						intent.putExtra("type", type);
						intent.putExtra("tag", tag);
						activity.startActivity(intent);
					} else if (type == 4) {
						Intent intent = new Intent(activity,
								BPeertopeerActivity.class);
						System.out.println(">>>type:" + type + ",tag:"
								+ tag);
						intent.putExtra("type", type);
						intent.putExtra("tag", tag);
						activity.startActivity(intent);
					} else if (type == 5) {
						Intent intent = new Intent(activity,
								CPeertopeerActivity.class);
						System.out.println(">>>type:" + type + ",tag:"
								+ tag);
						intent.putExtra("type", type);
						intent.putExtra("tag", tag);
						activity.startActivity(intent);
					}
					activity.finish();
				}
			});
			
			iv_do_not_show_again.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					//如果当前为true，说明点了不在弹
					if (showOrNot) {
						// The value written is the one showOrNot held before this tap, and the
						// flag flips only afterwards. For example, from false the key for type 1
						// gets false and showOrNot becomes true. Types outside 1 to 6 write
						// nothing but still flip the flag.
						switch (type) {	
						case 1:
							sp.edit().putBoolean("isShowTagsPage_wangdai", true).commit();						
							break;
						case 2:
							sp.edit().putBoolean("isShowTagsPage_yinhanglicai", true).commit();							
							break;
						case 3:
							sp.edit().putBoolean("isShowTagsPage_gupiaojijin", true).commit();
							break;
						case 4:
							sp.edit().putBoolean("isShowTagsPage_zhongchou", true).commit();							
							break;
						case 5:
							sp.edit().putBoolean("isShowTagsPage_shangpin", true).commit();
							
							break;
						case 6:
							sp.edit().putBoolean("isShowTagsPage_shenghuofuwu", true).commit();
							break;
						default:
							break;
						}
					} else {
						switch (type) {	
						case 1:
							sp.edit().putBoolean("isShowTagsPage_wangdai", false).commit();						
							break;
						case 2:
							sp.edit().putBoolean("isShowTagsPage_yinhanglicai", false).commit();							
							break;
						case 3:
							sp.edit().putBoolean("isShowTagsPage_gupiaojijin", false).commit();
							break;
						case 4:
							sp.edit().putBoolean("isShowTagsPage_zhongchou", false).commit();							
							break;
						case 5:
							sp.edit().putBoolean("isShowTagsPage_shangpin", false).commit();
							
							break;
						case 6:
							sp.edit().putBoolean("isShowTagsPage_shenghuofuwu", false).commit();
							break;
						default:
							break;
						}
					
					}
					// Requests a redraw so the footer's do-not-show icon is rebuilt from
					// showOrNot.
					notifyDataSetChanged();					
					
					showOrNot = !showOrNot;
				}
			});
			
			
		}
		return view;
	}
}
