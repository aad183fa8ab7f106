/*
 * Screen that shows a list of recommended apps from the Umeng exchange SDK under a title bar with
 * a back button, and reports each visit to Umeng analytics.
 */
package com.weibo.fansclub;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.xp.controller.ExchangeDataService;
import com.umeng.xp.view.ExchangeViewManager;

public class AppStoreActivity extends MainActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_store_activity);

		this.initializeView(this);

		this.setTitle("精品应用");
		this.setLeftButton();
		
		ViewGroup fatherLayout = (ViewGroup) findViewById(R.id.parent);
		
		ListView listView = (ListView) findViewById(R.id.list_union);
		
		// The manager fills listView with exchange entries, placing them inside the parent layout
		// looked up above.
		ExchangeViewManager exchangeViewManager = new ExchangeViewManager(this, new ExchangeDataService());
		exchangeViewManager.addView(fatherLayout, listView);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Paired with MobclickAgent.onPause below so analytics can time each visit to this screen.
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
