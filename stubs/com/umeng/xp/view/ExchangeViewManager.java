/*
 * Plain stand-in for Umeng's app-exchange view manager (com.umeng.xp): addView lists what the
 * data service holds in the given ListView.
 */
package com.umeng.xp.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.umeng.xp.controller.ExchangeDataService;

public class ExchangeViewManager {

	private final Context context;
	private final ExchangeDataService service;

	public ExchangeViewManager(Context context, ExchangeDataService service) {
		this.context = context;
		this.service = service;
	}

	public void addView(ViewGroup parent, ListView listView) {
		listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1,
				service.getApps()));
	}
}
