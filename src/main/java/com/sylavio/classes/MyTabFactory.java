package com.sylavio.classes;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/**
 * Content of Tick's tabs: an empty view, since the pages themselves live in the ViewPager.
 */
public class MyTabFactory implements TabHost.TabContentFactory {

	Context mContext;

	public MyTabFactory(Context context) {
		mContext = context;
	}

	public View createTabContent(String tag) {
		View v = new View(mContext);
		v.setMinimumWidth(0);
		v.setMinimumHeight(0);
		return v;
	}
}
