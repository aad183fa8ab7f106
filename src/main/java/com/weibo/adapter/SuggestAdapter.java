/*
 * Feeds a list of suggestions, one row each showing a Trends name. Rows come from the suggest_item
 * layout and are reused through convertView, so each call only sets the text again.
 */
package com.weibo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weibo.fansclub.R;
import com.weibo.sina.Trends;

import java.util.List;

/**
 * 发微博时 @ 和 # 的建议列表，每行一个名称。
 */
public class SuggestAdapter extends BaseAdapter {

	private List<Trends> matches;
	private LayoutInflater mInflater;

	public SuggestAdapter(Context context, List<Trends> matches) {
		this.matches = matches;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return matches.size();
	}

	@Override
	public Object getItem(int position) {
		return matches.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change if matches is reordered or shrinks.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.suggest_item, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.suggestionItem);
		name.setText(matches.get(position).getName());
		return convertView;
	}
}
