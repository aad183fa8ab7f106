/*
 * Binds a list of WeiboItem posts to rows of the itemview layout, reusing a recycled row's
 * ViewHolder when one is given. getView fills the author block, the post text with topic, @name
 * and URL spans, and the time and source app name. It also shows repost and comment counts and an
 * optional retweeted post. Avatar and thumbnail downloads go through the shared ImageLoaderUtil
 * only while the mBusy flag, set by isBusy, is false. Otherwise placeholders are shown and the
 * name view's tag records that loading was skipped. Tapping the avatar opens a user info screen,
 * and tapping a thumbnail opens a near full-screen dialog with the larger image.
 */
package com.weibo.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weibo.fansclub.R;
import com.weibo.sina.WeiboItem;
import com.weibo.util.HighLightUtil;
import com.weibo.util.ImageLoaderUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 我的微博的适配器类
 *
 */
public class MyWeiboAdapter extends BaseAdapter {
	
	/**
	 * Kept by reference from the constructor, not copied, so the caller's later edits show up on
	 * the next bind.
	 */
	private List<WeiboItem> matches = null;
	private LayoutInflater mInflater; // 对于来自不同类或XML的视图可以使用该类去实例化
	//控制
	private boolean mBusy = false; 
	//判断URL的正则式
	private final static String URL = "http[s]*://[[[^/:]&&[a-zA-Z_0-9]]\\.]+(:\\d+)?(/[a-zA-Z_0-9]+)*(/[a-zA-Z_0-9]*([a-zA-Z_0-9]+\\.[a-zA-Z_0-9]+)*)?(\\?(&?[a-zA-Z_0-9]+=[%[a-zA-Z_0-9]-]*)*)*(#[[a-zA-Z_0-9]|-]+)?";
	//判断@用户名的正则式
	private final static String NAME = "@([\u4e00-\u9fa5A-Za-z0-9_-]*)";
	//判断话题的正则式
	private final static String TOPIC = "#([^\\#|.]+)#";

	private ImageLoaderUtil imageLoaderUtil;
	
	private Context context;
	
	//赋值
	public MyWeiboAdapter(Context context, List<WeiboItem> currentList, 
			ImageLoaderUtil imageLoaderUtil) {
		
		matches = currentList;
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.imageLoaderUtil = imageLoaderUtil;
	}

	//获取list长度
	@Override
	public int getCount() {
		return matches.size();
	}
	
	//获取i位置的值
	@Override
	public Object getItem(int position) {
		return matches.get(position);
	}
	
	//返回ID
	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not follow items when the list changes.
		return position;
	}
	
	//返回自定义的控件
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {// 当前视图不存在
			convertView = mInflater.inflate(R.layout.itemview, null);//加载布局
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.tvItemName);//名称
			holder.icon = (ImageView) convertView.findViewById(R.id.ivItemPortrait);//头像
			holder.text = (TextView) convertView.findViewById(R.id.tvItemContent);//内容
			holder.time = (TextView) convertView.findViewById(R.id.tvItemDate);//时间
			holder.from = (TextView) convertView.findViewById(R.id.tweet_form);//来源
			holder.redirectPic = (ImageView) convertView.findViewById(R.id.tweet_redirect_pic);//分享
			holder.commentPic = (ImageView) convertView.findViewById(R.id.tweet_comment_pic);//评论
			holder.redirectText = (TextView) convertView.findViewById(R.id.tweet_redirect);//分享数目
			holder.commentText = (TextView) convertView.findViewById(R.id.tweet_comment);//评论数目
			holder.tweetPic = (ImageView) convertView.findViewById(R.id.tweet_upload_pic1);//上传图片1
			holder.retweetPic = (ImageView) convertView.findViewById(R.id.tweet_upload_pic2);//上传图片2
			holder.subContent = (TextView) convertView.findViewById(R.id.tvItemSubContent);
			holder.subLinear = (LinearLayout) convertView.findViewById(R.id.subLayout);
			holder.v = (ImageView) convertView.findViewById(R.id.ivItemV);
			holder.vRed = (ImageView) convertView.findViewById(R.id.ivItemV2);
			holder.pic = (ImageView) convertView.findViewById(R.id.ivItemPic);
			convertView.setTag(holder);
		} else {
			//如果当前视图已存在，就获取视图的缓存数据
			holder = (ViewHolder) convertView.getTag();
		}
		
		//控制层赋值
		final WeiboItem item = matches.get(position);
		// Name, avatar and badge are bound only when the item has a user; without one they are
		// cleared.
		if (item.getUser() != null) { 
			// A missing screen name is set to an empty string, not skipped, because a recycled row
			// would otherwise still show the previous author.
			if (!TextUtils.isEmpty(item.getUser().getScreen_name())) {//条目返回昵称
				holder.name.setText(item.getUser().getScreen_name());
			} else {
				holder.name.setText("");
			}
			//图片
			if (!TextUtils.isEmpty(item.getUser().getProfile_image_url())) {
				String url = item.getUser().getProfile_image_url();//得到URL
				// In the busy branch the icon's tag is cleared, so the view no longer expects any
				// URL. The name view's tag then set to this adapter marks the row as still needing
				// images.
				if (!mBusy) {
					holder.icon.setTag(url);
					holder.icon.setImageDrawable(context.getResources().
							getDrawable(R.drawable.portrait));
					//获得图片
					imageLoaderUtil.loadImage(url, true, holder.icon);
					holder.name.setTag(null);
				} else {
					holder.icon.setTag(null);
					holder.icon.setImageDrawable(context.getResources().
							getDrawable(R.drawable.portrait));
					holder.name.setTag(this);
				}
			} else {
				holder.icon.setImageDrawable(context.getResources().
						getDrawable(R.drawable.portrait));
				holder.name.setTag(null);
			}
			
			if (item.getUser().isVerified()) {
				holder.v.setVisibility(View.VISIBLE);
			} else {
				holder.v.setVisibility(View.INVISIBLE);
			}
			
			// This switch runs after the isVerified check and sets visibility again in every
			// branch, so it decides the final state. For example, a verified user with
			// verified_type 10 ends with no badge. vRed is looked up but never set here.
			switch (item.getUser().getVerified_type()) {
			case -1:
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
				holder.v.setImageDrawable(context.getResources().
						getDrawable(R.drawable.v_blue));
				holder.v.setVisibility(View.VISIBLE);
				break;
			case 220:
				holder.v.setImageDrawable(context.getResources().
						getDrawable(R.drawable.v_red));
				holder.v.setVisibility(View.VISIBLE);
				break;
			case 0:
				holder.v.setVisibility(View.VISIBLE);
				holder.v.setImageDrawable(context.getResources().
						getDrawable(R.drawable.v));
				break;
			default:
				holder.v.setImageDrawable(null);
				holder.v.setVisibility(View.INVISIBLE);
				break;
			}
		} else {
			holder.name.setText("");
			holder.icon.setTag(null);
			holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.portrait));
			holder.v.setVisibility(View.INVISIBLE);
		}
		
		//getText得到内容
		if (!TextUtils.isEmpty(item.getText())) {
			// 将正则式对应的字符串添加监听显示
			SpannableString spannableString = new SpannableString(
					item.getText());
			// 话题
			HighLightUtil.hightLight(Pattern.compile(TOPIC),
					spannableString, context);
			// @某人
			HighLightUtil.hightLight(Pattern.compile(NAME),
					spannableString, context);
			// URL
			HighLightUtil.hightLight(Pattern.compile(URL), spannableString, context);
			//填充内容
			holder.text.setText(spannableString);
		} else {
			// Cleared explicitly because the TextView may hold text from a recycled row.
			holder.text.setText("");
		}
		
		//时间数据处理
		if (!TextUtils.isEmpty(item.getCreated_at())) {
			SimpleDateFormat ft = new SimpleDateFormat("hh:mm");
			// created_at is parsed with the Date(String) constructor. The hh pattern gives a
			// 12-hour hour with no AM/PM, so a 14:05 post shows as 02:05.
			holder.time.setText(ft.format(new Date(item.getCreated_at())));
		} else {
			holder.time.setText("");
		}
		
		//来源：数据命名为From
		//对API返回的数据用正则式处理，基本是是A标签里的来源
		holder.from.setText("");
		if (!TextUtils.isEmpty(item.getSource())) {
			//判断从"A标签里的来源"
			 try {  
		            // The greedy group takes everything between the first opening tag and the last
		            // closing tag. For example, <a href="x">App</a> gives "来自：App". Text without a
		            // tag pair leaves the empty string set just above, and any exception is
		            // swallowed the same way.
		            Pattern pattern = Pattern.compile("<[^>]*>(.*)</[^>]*>");  
		            Matcher matcher = pattern.matcher(item.getSource());  
		            if (matcher.find()) {  
		                holder.from.setText("来自："+matcher.group(1));  
		            }  
		        } catch (Exception e) {  
		              
		        }
		}
		
		//判断上传图片
		if (!TextUtils.isEmpty(item.getThumbnail_pic())) {
			//有上传图片，显示对应控件
			holder.tweetPic.setVisibility(View.VISIBLE);
			//发送String类型的URL
			String url = item.getThumbnail_pic();
			// The same busy logic as the avatar, except the placeholder is the loading picture.
			// Any image skipped here also sets the shared name-tag marker for the whole row.
			if (!mBusy) {
				holder.tweetPic.setTag(url);//设置标记
				holder.tweetPic.setImageDrawable(context.getResources().
						getDrawable(R.drawable.preview_pic_loading));
				//图片下载
				imageLoaderUtil.loadImage(url, true, holder.tweetPic);
				holder.name.setTag(null);
			} else {
				holder.tweetPic.setTag(null);
				holder.tweetPic.setImageDrawable(context.getResources().
						getDrawable(R.drawable.preview_pic_loading));
				holder.name.setTag(this);
			}
			// pic is set again by the retweet block below whenever a retweet exists. Its final
			// visibility follows the retweet's thumbnail in that case, and this item's own
			// thumbnail otherwise.
			holder.pic.setVisibility(View.VISIBLE);
		} else {
			//没有图片则隐藏对应的pic
			holder.tweetPic.setVisibility(View.GONE);
			holder.pic.setVisibility(View.GONE);
		}
		//分享字符串取得正常值
		if (item.getReposts_count() != 0) {
			// A zero count hides both the icon and the number. Other counts are shown as plain
			// decimal text.
			holder.redirectPic.setVisibility(View.VISIBLE);
			holder.redirectText.setVisibility(View.VISIBLE);
			holder.redirectText.setText(item.getReposts_count() + "");
		} else {
			holder.redirectPic.setVisibility(View.GONE);
			holder.redirectText.setVisibility(View.GONE);
		}
		//评论
		if (item.getComments_count() != 0) {
			holder.commentPic.setVisibility(View.VISIBLE);
			holder.commentText.setVisibility(View.VISIBLE);
			holder.commentText.setText(item.getComments_count() + "");
		} else {
			holder.commentPic.setVisibility(View.GONE);
			holder.commentText.setVisibility(View.GONE);
		}
		
		//副控件：转发的原微博
		if (item.getRetweeted_status() != null) {//如果存在转发内容，显示副控件
			// Only shown when a retweeted post exists. Its text and image are reset inside this
			// branch, and the whole block is hidden otherwise.
			holder.subLinear.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(item.getRetweeted_status().getText())) {
				// With a known author the text is shown as "@name：text". Without one only the text
				// is shown.
				if (item.getRetweeted_status().getUser() != null && 
						!TextUtils.isEmpty(item.getRetweeted_status().getUser().getScreen_name())) {
					SpannableString spannableReTweet = new SpannableString("@" + 
							item.getRetweeted_status().getUser().getScreen_name() + 
							"：" + item.getRetweeted_status().getText());
					// TOPIC matches text between two # signs that contains no #, | or dot; for
					// example, "#abc#" gives group "abc". NAME matches @ followed by any run of
					// CJK characters, ASCII letters, digits, _ or -, including an empty run. URL
					// matches http or https links with an optional port, path, query and fragment.
					// Each pattern is compiled anew and passed in turn with the same
					// SpannableString.
					HighLightUtil.hightLight(Pattern.compile(TOPIC),
							spannableReTweet, context);
					HighLightUtil.hightLight(Pattern.compile(NAME),
							spannableReTweet, context);
					HighLightUtil.hightLight(Pattern.compile(URL), spannableReTweet, context);
					holder.subContent.setText(spannableReTweet);
				} else {
					SpannableString spannableReTweet = new SpannableString(item.
							getRetweeted_status().getText());
					HighLightUtil.hightLight(Pattern.compile(TOPIC),
							spannableReTweet, context);
					HighLightUtil.hightLight(Pattern.compile(NAME),
							spannableReTweet, context);
					HighLightUtil.hightLight(Pattern.compile(URL), spannableReTweet, context);
					holder.subContent.setText(spannableReTweet);
				}
			} else {
				holder.subContent.setText("");
			}
			
			//显示图片
			if (!TextUtils.isEmpty(item.getRetweeted_status().getThumbnail_pic())) {
				// The retweet's thumbnail uses the same busy rule as the main thumbnail and shares
				// its loading placeholder.
				holder.retweetPic.setVisibility(View.VISIBLE);
				//图片下载
				String url = item.getRetweeted_status().getThumbnail_pic();
				if (!mBusy) {
					holder.retweetPic.setTag(url);
					holder.retweetPic.setImageDrawable(context.getResources().
							getDrawable(R.drawable.preview_pic_loading));
					imageLoaderUtil.loadImage(url, true, holder.retweetPic);
					holder.name.setTag(null);
				} else {
					holder.retweetPic.setTag(null);
					holder.retweetPic.setImageDrawable(context.getResources().
							getDrawable(R.drawable.preview_pic_loading));
					holder.name.setTag(this);
				}
				holder.pic.setVisibility(View.VISIBLE);
			} else {
				holder.retweetPic.setVisibility(View.GONE);
				holder.pic.setVisibility(View.GONE);
			}
		} else {
			//副控件为空就不显示
			holder.subLinear.setVisibility(View.GONE);
		}
		
		// The listener is set on every bind so the captured final item always matches the row's
		// current position.
		holder.icon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(item.getUser()!=null){
					//点击头像，将用户信息传给用户信息界面
					Intent intent = new Intent("com.weibo.fansclub.UserInfoActivity");
					Bundle bd = new Bundle();
					bd.putSerializable("userInfo", item.getUser());
					intent.putExtras(bd);
					context.startActivity(intent);
				}
				
			}
		});
		holder.tweetPic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new dialog view is inflated on each tap. The larger bmiddle image loads only
				// if its URL is present, and the view's tag is set to that URL first.
				View view = LayoutInflater.from(context).inflate(
						R.layout.groupon_big_image, null);
				ImageView iv = (ImageView) view
						.findViewById(R.id.groupon_big_imageview);
				if (!TextUtils.isEmpty(item.getBmiddle_pic())) {
					String url = item.getBmiddle_pic();
					iv.setTag(url);
					imageLoaderUtil.loadImage(url, iv);
				}
				final Dialog dialog = new Dialog(context);
				dialog.setContentView(view);
				Window dialogWindow = dialog.getWindow();
				WindowManager.LayoutParams lp = dialogWindow.getAttributes();
				dialogWindow.setGravity(Gravity.CENTER_VERTICAL | Gravity.CLIP_VERTICAL);
				// The context must be an Activity here, or this cast throws ClassCastException.
				// The display size is used to stretch the dialog over the screen.
				Activity activity = (Activity) context;
				WindowManager m = activity.getWindowManager();
				Display d = m.getDefaultDisplay();
				// The dialog is offset 100 pixels down and given the full display width and
				// height, with a transparent window background. Tapping its content dismisses it.
				lp.x = 0;
				lp.y = 100;
				lp.width = d.getWidth();
				lp.height = d.getHeight();
				lp.alpha = 1.0f; // 透明度
				dialogWindow.setBackgroundDrawableResource(android.R.color.transparent); 
				dialogWindow.setAttributes(lp);
				dialog.show();
				view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						
					}
				});
			}
		});
		holder.retweetPic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				View contentView = LayoutInflater.from(context).inflate(
						R.layout.groupon_big_image, null);
				ImageView iv = (ImageView) contentView
						.findViewById(R.id.groupon_big_imageview);
				// This is checked again at tap time because the listener is attached to every row,
				// including rows whose retweet picture is hidden.
				if (item.getRetweeted_status() != null
						&& !TextUtils.isEmpty(item.getRetweeted_status()
								.getBmiddle_pic())) {
					iv.setTag(item.getRetweeted_status().getBmiddle_pic());
					imageLoaderUtil.loadImage(item.getRetweeted_status()
							.getBmiddle_pic(), iv);
				}
				final Dialog dialog = new Dialog(context);
				dialog.setContentView(contentView);
				Window dialogWindow = dialog.getWindow();
				WindowManager.LayoutParams lp = dialogWindow.getAttributes();
				dialogWindow.setGravity(Gravity.CENTER_VERTICAL | Gravity.CLIP_VERTICAL);
				Activity activity = (Activity) context;
				WindowManager m = activity.getWindowManager();
				Display d = m.getDefaultDisplay();
				lp.x = 0;
				lp.y = 100;
				lp.width = d.getWidth();
				lp.height = d.getHeight();
				lp.alpha = 1.0f; // 透明度
				dialogWindow.setBackgroundDrawableResource(android.R.color.transparent); 
				dialogWindow.setAttributes(lp);
				dialog.show();
				contentView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						
					}
				});
			}
		});
		//返回自定义的视图
		return convertView;
	}

	/**
	 * Only takes effect for rows bound after the call. Rows already bound while busy keep their
	 * placeholders until getView runs for them again.
	 */
	public void isBusy(boolean b) {
		mBusy = b;
	}
	/**
	 * 存放各控件的对象
	 */
	public class ViewHolder {
		/**
		 * The ViewHolder is stored as the row's tag so recycled rows skip findViewById. The name
		 * view's tag is reused as the pending-image marker, and the public fields let code holding
		 * the tag reach the name, avatar and picture views.
		 */
		public TextView name;
		public ImageView icon;
		TextView text;
		TextView time;
		TextView from;
		TextView commentText;
		TextView redirectText;
		ImageView redirectPic;
		ImageView commentPic;
		public ImageView tweetPic;
		ImageView v;
		ImageView vRed;
		ImageView pic;
		public ImageView retweetPic;
		TextView subContent;
		LinearLayout subLinear;
	}
}
