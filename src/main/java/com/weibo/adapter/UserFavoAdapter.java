/*
 * Shows favorites using the status-row drawing of MyWeiboAdapter. The parent sees a list of the
 * favorited statuses, while getItem hands back the Favorites entry itself.
 */
package com.weibo.adapter;

import android.content.Context;

import com.weibo.sina.Favorites;
import com.weibo.sina.WeiboItem;
import com.weibo.util.ImageLoaderUtil;

import java.util.AbstractList;
import java.util.List;

/**
 * 收藏列表：每行按 MyWeiboAdapter 的样子画出收藏的微博，getItem 给出收藏本身。
 */
public class UserFavoAdapter extends MyWeiboAdapter {

	private List<Favorites> favorites;

	public UserFavoAdapter(Context context, final List<Favorites> favorites,
			ImageLoaderUtil imageLoaderUtil) {
		// This is a read-through view, not a copy: each get and size call goes to favorites, so
		// the parent sees later changes to that list without a rebuild.
		super(context, new AbstractList<WeiboItem>() {
			@Override
			public WeiboItem get(int index) {
				return favorites.get(index).getStatus();
			}

			@Override
			public int size() {
				return favorites.size();
			}
		}, imageLoaderUtil);
		this.favorites = favorites;
	}

	@Override
	public Object getItem(int position) {
		return favorites.get(position);
	}
}
