/*
 * Hosts three tab screens under a radio group. Each check change builds a new fragment for the
 * chosen tab and replaces what is in tab_content, so a tab's fragment state is not kept across
 * switches.
 */
package com.obvenex.share.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.RadioGroup;

import com.obvenex.share.R;

/**
 * 主页面，底部三个标签切换
 */
public class MainFragment extends FragmentActivity implements
		RadioGroup.OnCheckedChangeListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		RadioGroup radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
		radiogroup.setOnCheckedChangeListener(this);
		// Checking here fires onCheckedChanged; radio_commodity matches no case, so the first
		// screen shown is NewFragment.
		radiogroup.check(R.id.radio_commodity);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		Fragment fragment;
		switch (checkedId) {
		case R.id.radio_query:
			fragment = new CommodityFragment();
			break;
		case R.id.radio_more:
			fragment = new MessageFragment();
			break;
		default:
			fragment = new NewFragment();
			break;
		}
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.tab_content, fragment).commit();
	}
}
