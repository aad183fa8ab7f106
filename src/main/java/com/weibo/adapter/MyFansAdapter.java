/*
 * Binds a list of User objects to rows of the fansitemview layout, one row per list entry in list
 * order. getView reuses a recycled row's ViewHolder when one is given, and fills in the name,
 * description, avatar and verification badge. It also wires the follow button to start a
 * DestoryFriendshipAsyncTask or a CreateFriendshipAsyncTask, depending on user.isFollowing(). The
 * mBusy flag, set through isBusy, decides whether avatar downloads start while binding or only a
 * placeholder is shown. The Weibo client and Handler given to the constructor are handed unchanged
 * to each task the button starts.
 */
package com.weibo.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weibo.async.CreateFriendshipAsyncTask;
import com.weibo.async.DestoryFriendshipAsyncTask;
import com.weibo.fansclub.R;
import com.weibo.net.Weibo;
import com.weibo.sina.User;
import com.weibo.util.ImageLoaderUtil;

import java.util.List;

public class MyFansAdapter extends BaseAdapter {

	/**
	 * The caller's list is kept by reference, not copied. Changes the caller makes to it appear in
	 * the rows after the adapter is told its data changed.
	 */
	private List<User> matches = null;
	private LayoutInflater mInflater; // 对于来自不同类或XML的视图可以使用该类去实例化

	private ImageLoaderUtil imageLoaderUtil;
	/**
	 * Read by getView on every bind. While true, avatar downloads are skipped and rows keep the
	 * placeholder until they are bound again.
	 */
	private boolean mBusy = false;
	private Weibo weibo;
	private Handler handler;

	private Context context;
	
	public MyFansAdapter(Context context, List<User> currentList,
			ImageLoaderUtil imageLoaderUtil, Weibo weibo, Handler handler) {
		matches = currentList;
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.imageLoaderUtil = imageLoaderUtil;
		this.weibo = weibo;
		this.handler = handler;
	}

	/**
	 * 结果集大小
	 */
	@Override
	public int getCount() {
		return matches.size();
	}

	/**
	 * 获取指定条目
	 */
	@Override
	public Object getItem(int position) {
		return matches.get(position);
	}

	/**
	 * 获得条目ID
	 */
	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not stay with a user if the list is reordered or
		// items are removed.
		return position;
	}

	/**
	 * 获取条目输出视图
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a freshly inflated row needs its child views looked up. A recycled row carries its
		// ViewHolder as its tag, so every field below must be reset on each bind or it keeps the
		// previous user's values.
		if (convertView == null) {
			//加载布局
			convertView = mInflater.inflate(R.layout.fansitemview, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.tvItemName);//名称
			holder.icon = (ImageView) convertView.findViewById(R.id.ivItemPortrait);//头像
			holder.text = (TextView) convertView.findViewById(R.id.tvItemSummary);//内容
			holder.button = (TextView) convertView.findViewById(R.id.ivAttendBtn);//按钮
			holder.v = (ImageView) convertView.findViewById(R.id.ivItemV);//认证
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Declared final so the click listeners created below act on this row's user, even after
		// the view is recycled for another position.
		final User user = matches.get(position);
		//Holder引用赋值
		holder.name.setText(user.getName());//设置名称
		holder.text.setText(user.getDescription());//设置内容
	
		
		//获取头像url
		if (!TextUtils.isEmpty(user.getProfile_image_url())) {
			String url = user.getProfile_image_url();//图片url
			// The icon's tag is set to the URL before loading, so the view records which image it
			// now expects. The name view's tag records whether the load was skipped: null means it
			// started or there is nothing to load, and this adapter means it is still pending.
			if (!mBusy) {
				holder.icon.setTag(url);
				holder.icon.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.portrait));
				imageLoaderUtil.loadImage(url, true, holder.icon);//根据url异步下载图片
				holder.name.setTag(null);
			} else {
				holder.icon.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.portrait));
				holder.name.setTag(this);
			}
		} else {
			holder.icon.setTag(null);
			holder.icon.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.portrait));
			holder.name.setTag(null);
		}

		// The button carries the user's id string as its tag. A tap disables it until the answer
		// redraws the rows, so a quick second tap sends no second request.
		holder.button.setTag(user.getIdstr());
		holder.button.setEnabled(true);

		// A new listener is set on every bind because the button is recycled. A listener left from
		// a previous bind would act on the wrong user.
		if (user.isFollowing()) {
			holder.button.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.userinfo_relationship_invitebutton));//对应按钮背景
			holder.button.setText("取消关注");//对应显示内容
			holder.button.setOnClickListener(new View.OnClickListener() {//按钮监听

						@Override
						public void onClick(View v) {
							Log.e("DestoryFriends", user.getIdstr());
							v.setEnabled(false);
							DestoryFriendshipAsyncTask destoryFriendshipAsyncTask = 
								new DestoryFriendshipAsyncTask(context, handler,
									R.id.weibo_destory_fans, user, weibo);
							// The handler and resource id are only passed on to the task. This row
							// does not change its own label or flag, so the button keeps its
							// current text until the list is rebound.
							if (destoryFriendshipAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
								destoryFriendshipAsyncTask.cancel(true);
								destoryFriendshipAsyncTask.execute();
							} else {
								destoryFriendshipAsyncTask.execute();
							}
						}
					});

		} else {
			holder.button.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.userinfo_add_attention));
			holder.button.setText("加关注");
			holder.button.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Log.e("CreateFriends", user.getIdstr());
							v.setEnabled(false);
							CreateFriendshipAsyncTask createFriendshipAsyncTask = 
								new CreateFriendshipAsyncTask(context, handler,
									R.id.weibo_create_friendship, user, weibo);
							if (createFriendshipAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
								createFriendshipAsyncTask.cancel(true);
								createFriendshipAsyncTask.execute();
							} else {
								createFriendshipAsyncTask.execute();
							}
						}
					});
		}

		//根据是否显示v属性判断
		if (user.isVerified()) {
			holder.v.setVisibility(View.VISIBLE);
		} else {
			holder.v.setVisibility(View.INVISIBLE);
		}
		//根据具体的Verify类型判断显示那种图标
		switch (user.getVerified_type()) {
		  // This switch runs after the isVerified check and sets visibility again in every branch,
		  // so its result wins. For example, isVerified true with verified_type 10 falls to
		  // default and ends INVISIBLE. Types 1 to 7 share the blue badge, 220 uses the red one,
		  // and 0 uses the plain one.
		  case -1://无图标
			holder.v.setImageDrawable(null);
			holder.v.setVisibility(View.INVISIBLE);
			break;
		  case 1:
		  case 2:
		  case 3:
		  case 4:
		  case 5:
		  case 6:
		  case 7:
			holder.v
					.setImageDrawable(context.getResources().getDrawable(R.drawable.v_blue));
			holder.v.setVisibility(View.VISIBLE);
			break;
		  case 220:
			holder.v
					.setImageDrawable(context.getResources().getDrawable(R.drawable.v_red));
			holder.v.setVisibility(View.VISIBLE);
			break;
		  case 0:
			holder.v.setVisibility(View.VISIBLE);
			holder.v.setImageDrawable(context.getResources().getDrawable(R.drawable.v));
			break;
		  default:
			holder.v.setImageDrawable(null);
			holder.v.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	/**
	 * Callers toggle this between binds. It has no effect until getView runs again for a row.
	 */
	public void isBusy(boolean b) {
		mBusy = b;
	}

	/**
	 * 存放各控件的对象
	 */
	public class ViewHolder {
		/**
		 * The name and icon fields are public, so code holding a row's tag can reach them. The
		 * name view's tag doubles as the "image still pending" marker set in getView.
		 */
		public TextView name;
		public ImageView icon;
		TextView text;
		TextView button;
		ImageView v;
	}
}
