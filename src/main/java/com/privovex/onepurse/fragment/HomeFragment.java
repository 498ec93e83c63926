/*
 * Inflates fragment_home, looks up its RadioGroup and FrameLayout and logs each lifecycle step
 * under the tag HomeFragment; it attaches no listeners or content to those views.
 */
package com.privovex.onepurse.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import com.privovex.onepurse.R;

/**
 * 主页面
 *
 */
public class HomeFragment extends BaseFragment {

	private static final String tag ="HomeFragment";
	private FrameLayout fl_home_up;
	private View view;
	private RadioGroup radioGroup;
	int index = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(tag, "onCreate");
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(tag, "onCreateView");
		// Inflated with a null parent, so the root's layout parameters are not resolved against
		// container here.
		view = inflater.inflate(R.layout.fragment_home,null);
		radioGroup = (RadioGroup) view.findViewById(R.id.rg);
		fl_home_up = (FrameLayout) view.findViewById(R.id.fl_home_up);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.i(tag, "onActivityCreated");
		super.onActivityCreated(savedInstanceState);
	}
}
