/*
 * Composes and sends a new post, a comment or a repost, with the mode picked by the "type" extra
 * of the launching intent and the initial text taken from its "status" extra. initializeView
 * builds the token and the Weibo client from stored preferences and wires the edit box, the
 * toolbar buttons and the suggestion list. Button clicks in onClick start async tasks or a
 * location thread, and each result comes back as a Message to the shared handler, which updates
 * the UI and finishes the activity on success. Picture selection flows from setDialog through
 * onActivityResult into decodeFile, which leaves the path to upload in mPicPath.
 */
package com.weibo.fansclub;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.weibo.adapter.SuggestAdapter;
import com.weibo.async.CommentAsyncTask;
import com.weibo.async.HotTopicAsyncTask;
import com.weibo.async.RepostAsyncTask;
import com.weibo.async.UpdateWeiboAsyncTask;
import com.weibo.async.UploadWeiboAsyncTask;
import com.weibo.async.UserFriendsAsyncTask;
import com.weibo.net.AccessToken;
import com.weibo.net.Oauth2AccessTokenHeader;
import com.weibo.net.Utility;
import com.weibo.net.Weibo;
import com.weibo.sina.Trends;
import com.weibo.sina.User;
import com.weibo.sina.WeiboItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Screen for writing text; every async result is routed through the handler field by message id,
 * so new tasks must post one of the ids handled there.
 */
public class NewWeiboActivity extends MainActivity {
	private String token = "";
	private String uid = "";
	/**
	 * Kept as a string because it is passed unchanged to AccessToken.setExpiresIn.
	 */
	private String expires_in = "0";
	/**
	 * Static and public, so it is shared by all instances; each initializeView replaces it with a
	 * token built from the stored preferences.
	 */
	public static AccessToken accessToken = null;
	private Button sendBtn;
	private Weibo weibo;
	private EditText contentEdit;
	private LinearLayout contentClear;
	private TextView contentNum;
	private ImageButton insertLocationBtn, // 地理位置信息
			insertPicBtn, // 插入图片
			insertTopicBtn, // 话题标签
			insertAtBtn, // 插入@
			insertFackBtn; // 表情
	/**
	 * 0 or any unhandled value means a new post, 1 sends through the comment_weibo path and 2
	 * through the repost_weibo path; it decides which toolbar buttons show and what the check box
	 * does.
	 */
	private int type;
	/**
	 * Target item id handed to the comment and repost tasks; unused when posting new text.
	 */
	private String id = "";
	private String status = "";
	private RelativeLayout marks;
	private LinearLayout bottmBtn;
	private ListView suggestListView;
	private SuggestAdapter suggestAdapter;
	private ImageView ivSuggestionTopLine;
	private TextView locationText;
	private String lon = ""; // 经度
	private String lat = ""; // 纬度
	private String location = ""; // 地理位置的具体名称
	private LinearLayout locationLinear; // 获取地理位置信息时显示的圆形滚动条
	/**
	 * Backing list for suggestAdapter; loadData refills it in place rather than replacing it, so
	 * the adapter keeps seeing the same list.
	 */
	private final List<Trends> matches = new ArrayList<Trends>();
	private int isAtorTopic; // 1--插入@列表，0--插入话题列表
	private ImageView insertIMG;
	/**
	 * Empty or null means plain text is sent; a non-empty value switches sending to
	 * UploadWeiboAsyncTask.
	 */
	private String mPicPath; // 图片的路径
	private File capturefile;
	private static final int PHOTO_WITH_CAMERA = 1010; // 拍照
	private static final int PHOTO_WITH_DATA = 1020; // 从SD卡中获取图片
	/**
	 * Matches '@' followed by zero or more CJK letters, ASCII letters, digits, '_' or '-'; because
	 * of '*', a bare '@' also matches.
	 */
	private static final String NAME = "@([\u4e00-\u9fa5A-Za-z0-9_-]*)";
	private LinearLayout operateTheSame;
	private CheckBox commAndRepCheck; // 评论或转发时，是否同时发一条微博
	private TextView commOrRepText; // 复选框的说明
	/**
	 * Set to 3 or 0 by the check box when type is 2 and passed as the last argument of
	 * RepostAsyncTask.
	 */
	private int commAtTheSame; // 是否同时作为评论发布
	/**
	 * Set to 1 or 0 by the check box when type is 1 and chooses between CommentAsyncTask and
	 * RepostAsyncTask on send.
	 */
	private int repostAtTheSame; // 是否同时发一条微博
	/**
	 * Directory in which setDialog creates the empty file that the camera writes into.
	 */
	private static final File PHOTO_DIR = new File(Environment
			.getExternalStorageDirectory()
			+ "/DCIM/Camera");
	/**
	 * Limit checked against count(), not against String.length(), so two Latin characters use one
	 * unit.
	 */
	private static final int WEIBO_MAX_LENGTH = 140;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.newblog2);
		Intent intent = getIntent();
		// When there is no intent, type stays 0 and the screen acts as a new post.
		if (intent != null) {
			type = intent.getIntExtra("type", 0);
			id = intent.getStringExtra("id");
			status = intent.getStringExtra("status");
		}
		initializeView(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void initializeView(Activity activity) {
		super.initializeView(activity);
		setTitle("发微博");
		setLeftButton();
		setRightButton("发送");
		// An empty uid means no login; the stored login values are reset and the activity is
		// finished, but finish() does not return, so the rest of the setup still runs.
		uid = sharedPreferences.getString("uid", "");
		if (TextUtils.isEmpty(uid)) {
			sharedPreferences.edit().putString("uid", "").commit();
			sharedPreferences.edit().putString("token", "").commit();
			sharedPreferences.edit().putString("expires_in", "0").commit();
			sharedPreferences.edit().putLong("statuses_count", 0l).commit();
			showToast("暂时无法显示，请重新登录！");
			finish();
		}
		// The client is configured here, before any button can start a task that uses weibo.
		token = sharedPreferences.getString("token", "");
		expires_in = sharedPreferences.getString("expires_in", "0");
		accessToken = new AccessToken(token, Weibo.getAppSecret());
		accessToken.setExpiresIn(expires_in);
		Utility.setAuthorization(new Oauth2AccessTokenHeader());
		weibo = Weibo.getInstance();
		weibo.setAccessToken(accessToken);
		weibo.setupConsumerConfig(Weibo.getAppKey(), Weibo.getAppSecret());
		weibo.setRedirectUrl("http://sns.whalecloud.com/sina2/callback");
		contentClear = (LinearLayout) this.findViewById(R.id.ll_text_limit_unit);
		contentNum = (TextView) this.findViewById(R.id.tv_text_limit);
		contentEdit = (EditText) findViewById(R.id.etIntro);
		contentEdit.setOnClickListener(this);
		insertLocationBtn = (ImageButton) findViewById(R.id.ib_insert_location);
		insertPicBtn = (ImageButton) findViewById(R.id.ib_insert_pic);
		insertTopicBtn = (ImageButton) findViewById(R.id.ib_insert_topic);
		insertAtBtn = (ImageButton) findViewById(R.id.ib_insert_at);
		insertFackBtn = (ImageButton) findViewById(R.id.ib_face_keyboard);
		sendBtn = (Button) findViewById(R.id.common_title_right_btn);
		locationText = (TextView) findViewById(R.id.tv_location);
		locationText.setOnClickListener(this);
		locationLinear = (LinearLayout) findViewById(R.id.ly_loadlocation);
		suggestListView = (ListView) findViewById(R.id.lvSuggestionRecent);
		ivSuggestionTopLine = (ImageView) findViewById(R.id.ivSuggestionTopLine);
		marks = (RelativeLayout) findViewById(R.id.marks);
		bottmBtn = (LinearLayout) findViewById(R.id.btns_bottom);
		suggestAdapter = new SuggestAdapter(this, matches);
		insertIMG = (ImageView) findViewById(R.id.iv_insertpic);

		operateTheSame = (LinearLayout) findViewById(R.id.ll_operation_thesame);
		commAndRepCheck = (CheckBox) findViewById(R.id.rb_comment_sametime);
		commOrRepText = (TextView) findViewById(R.id.tv_extra_feature_desc);
		commAndRepCheck = (CheckBox) findViewById(R.id.rb_comment_sametime);
		// The listener only records the choice in repostAtTheSame or commAtTheSame; nothing is
		// sent until the send button is pressed.
		commAndRepCheck
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						switch (type) {
						case 1:
							if (isChecked) {
								repostAtTheSame = 1;
							} else {
								repostAtTheSame = 0;
							}
							break;
						case 2:
							if (isChecked) {
								commAtTheSame = 3;
							} else {
								commAtTheSame = 0;
							}
							break;
						}
					}
				});
		// Comment and repost modes hide the location and picture buttons, so lon, lat and mPicPath
		// stay empty in those modes.
		switch (type) {
		case 1:
			commOrRepText.setText("同时发一条微博");
			operateTheSame.setVisibility(View.VISIBLE);
			insertLocationBtn.setVisibility(View.GONE);
			insertPicBtn.setVisibility(View.GONE);
			break;
		case 2:
			commOrRepText.setText("同时作为评论发布");
			operateTheSame.setVisibility(View.VISIBLE);
			insertLocationBtn.setVisibility(View.GONE);
			insertPicBtn.setVisibility(View.GONE);
			break;
		default:
			operateTheSame.setVisibility(View.GONE);
			insertLocationBtn.setVisibility(View.VISIBLE);
			insertPicBtn.setVisibility(View.VISIBLE);
			break;
		}
		insertIMG.setOnClickListener(this);
		suggestListView.setAdapter(suggestAdapter);
		// Tapping a suggestion replaces the current selection, which is the placeholder selected
		// by the @ or topic button.
		suggestListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				int start = contentEdit.getSelectionStart();
				int end = contentEdit.getSelectionEnd();
				// For a name, a trailing space is added and the cursor is put at the new selection
				// end, after that space.
				switch (isAtorTopic) {
				case 1:
					contentEdit.getText().replace(
							start,
							end,
							new StringBuilder(String.valueOf(matches.get(position).getName()))
									.append(" ").toString());
					Editable etEndGetText = contentEdit.getEditableText();
					end = contentEdit.getSelectionEnd();
					Selection.setSelection(etEndGetText, end);
					break;
				// For a topic, the selection lies between the two '#' marks; after the replace,
				// end + 1 moves the cursor past the closing '#', e.g. "#abc#" with abc selected
				// ends with the cursor after the last '#'.
				default:
					contentEdit.getText().replace(start, end,
							matches.get(position).getName());
					Editable etEndGetText1 = contentEdit.getEditableText();
					Selection.setSelection(etEndGetText1,
							contentEdit.getSelectionEnd() + 1);
					break;
				}
				suggestListView.setVisibility(View.GONE);
				ivSuggestionTopLine.setVisibility(View.GONE);
				marks.setVisibility(View.VISIBLE);
				bottmBtn.setVisibility(View.VISIBLE);
			}
		});
		// Registered before setText(status) below, so the counter and the send button reflect the
		// initial text.
		contentEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String mText = contentEdit.getText().toString();
				int mNum = count(mText);
				// Shows how many units remain, e.g. a count of 130 shows 10 in gray with sending
				// enabled.
				if (mNum <= WEIBO_MAX_LENGTH) {
					mNum = WEIBO_MAX_LENGTH - mNum;
					contentNum.setTextColor(getResources().getColor(
							R.color.text_num_gray));
					if (!sendBtn.isEnabled()) {
						sendBtn.setEnabled(true);
					}
				} else {
					// Over the limit the value is negative, e.g. a count of 150 shows -10 in red
					// and the send button is disabled.
					mNum = WEIBO_MAX_LENGTH - mNum;
					contentNum.setTextColor(Color.RED);
					if (sendBtn.isEnabled()) {
						sendBtn.setEnabled(false);
					}
				}
				contentNum.setText(String.valueOf(mNum));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Any edit hides the suggestion list; the list reappears only when loadData runs on a
			// later async result.
			@Override
			public void afterTextChanged(Editable s) {
				suggestListView.setVisibility(View.GONE);
				ivSuggestionTopLine.setVisibility(View.GONE);
				marks.setVisibility(View.VISIBLE);
				bottmBtn.setVisibility(View.VISIBLE);
			}
		});
		// Fires the watcher once, so the remaining count is set before the user types.
		contentEdit.setText(status);
		insertAtBtn.setOnClickListener(this);
		insertFackBtn.setOnClickListener(this);
		insertLocationBtn.setOnClickListener(this);
		insertPicBtn.setOnClickListener(this);
		insertTopicBtn.setOnClickListener(this);
		insertFackBtn.setOnClickListener(this);
		contentClear.setOnClickListener(this);
	}

	/**
	 * Returns true when the text has no match of NAME at all and false as soon as one is found
	 * anywhere in the string.
	 */
	protected boolean isAt(String string) {
		Pattern Pname = Pattern.compile(NAME);
		Matcher match = Pname.matcher(string);
		if (!match.find()) {
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		// Handles the clicks of every view registered in initializeView; super.onClick is still
		// called afterwards for all ids, and the early return in the clear-text case skips it.
		switch (v.getId()) {
		case R.id.etIntro:
			suggestListView.setVisibility(View.GONE);
			ivSuggestionTopLine.setVisibility(View.GONE);
			marks.setVisibility(View.VISIBLE);
			bottmBtn.setVisibility(View.VISIBLE);
			break;
		case R.id.ib_face_keyboard:
			showToast("暂不支持表情，请期待更新版本");
			break;
		case R.id.ib_insert_at:
			// Marks the next suggestion list as user names so the item click adds a trailing
			// space.
			isAtorTopic = 1;
			int start = contentEdit.getSelectionStart();
			contentEdit.getText().insert(start, "@你想提到谁？");
			Editable etEndGetText = contentEdit.getEditableText();
			// Selects the six characters after '@' so the chosen name overwrites the prompt and
			// keeps the '@'.
			Selection.setSelection(etEndGetText, start + 1, start + 7);
			// Read again from preferences; if it is empty no friend list is requested and the
			// prompt stays without suggestions.
			String userId = sharedPreferences.getString("uid", "");
			if (!TextUtils.isEmpty(userId)) {
				UserFriendsAsyncTask get_at_user = new UserFriendsAsyncTask(
						this, handler, R.id.get_at_user, 1,
						userId, weibo);
				get_at_user.execute();
			}
			break;
		case R.id.ib_insert_location:
			// Shows the loading spinner until the handler gets R.id.get_my_location, which hides
			// it again.
			locationLinear.setVisibility(View.VISIBLE);
			locationText.setVisibility(View.GONE);
			getMyLocation();
			break;
		case R.id.tv_location:
			AlertDialog.Builder locationBuilder = new AlertDialog.Builder(this)
					.setTitle("注意").setMessage("确定要清除位置信息并清空微博内容？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Confirming clears the whole text as well as the coordinates; the
							// place name in the location field is not reset.
							locationLinear.setVisibility(View.GONE);
							locationText.setVisibility(View.GONE);
							contentEdit.setText("");
							lon = "";
							lat = "";
						}
					}).setNegativeButton("取消", null);
			locationBuilder.show();
			break;
		case R.id.ib_insert_pic:
			setDialog();
			break;
		case R.id.iv_insertpic:
			AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(
					"注意").setMessage("确定要删除图片？").setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							insertIMG.setVisibility(View.GONE);
							// An empty path makes the send step choose the plain-text task.
							mPicPath = "";
						}
					}).setNegativeButton("取消", null);
			builder.show();
			break;
		case R.id.ib_insert_topic:
			isAtorTopic = 0;
			int startSelection = contentEdit.getSelectionStart();
			contentEdit.getText().insert(startSelection, "#请插入话题名称#");
			Editable editable = contentEdit.getEditableText();
			// The prompt is nine characters; selecting start + 1 to start + 8 covers only the
			// seven between the '#' marks.
			Selection.setSelection(editable, startSelection + 1,
					startSelection + 8);
			HotTopicAsyncTask hotTopicAsyncTask = new HotTopicAsyncTask(this,
					handler, R.id.get_hot_topic, weibo);
			hotTopicAsyncTask.execute();
			break;
		case R.id.ll_text_limit_unit:
			String editContent = contentEdit.getText().toString();
			if (!TextUtils.isEmpty(editContent)) {
				AlertDialog.Builder clearBuilder = new AlertDialog.Builder(this)
						.setTitle("注意").setMessage("确定要清除文字？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								contentEdit.setText("");
							}
						}).setNegativeButton("取消", null);
				clearBuilder.show();
			} else {
				return;
			}
			break;
		// The send button; each branch shows progress before starting a task, and the handler
		// cancels it when any message arrives.
		case R.id.common_title_right_btn:
			String cString = contentEdit.getText().toString();
			int mCount = count(cString);
			switch (type) {
			case 1:
				// Accepts only 1 to 140 counted units; 0 and values over the limit get separate
				// toasts.
				if (mCount <= WEIBO_MAX_LENGTH && mCount != 0) {
					if (isConnectNet()) {
						showProgress();
						// Values other than 0 and 1 start no task, though the progress is already
						// shown.
						switch (repostAtTheSame) {
						case 0: // 不同时发
							CommentAsyncTask commentWeibo = new CommentAsyncTask(
									this, handler, R.id.comment_weibo, weibo,
									contentEdit.getText().toString(), id, 0);
							commentWeibo.execute();
							break;
						case 1: // 同时发
							RepostAsyncTask commentAndRepost = new RepostAsyncTask(
									this, handler, R.id.comment_weibo, weibo,
									contentEdit.getText().toString(), id, 1);
							commentAndRepost.execute();
							break;
						}
					} else {
						showToast(R.string.common_net_null);
					}
				} else if (mCount == 0) {
					showToast("您还没有输入任何内容");
				} else {
					showToast("输入文字超过140字限制，请重新编辑！");
				}
				break;
			// This branch checks only the network, not the counted length or empty text.
			case 2:
				if (isConnectNet()) {
					showProgress();
					RepostAsyncTask repost_weibo = new RepostAsyncTask(this,
							handler, R.id.repost_weibo, weibo, contentEdit
									.getText().toString(), id, commAtTheSame);
					repost_weibo.execute();
				} else {
					showToast(R.string.common_net_null);
				}
				break;
			default: // 发微博
				if (mCount <= WEIBO_MAX_LENGTH && mCount != 0) {
					if (isConnectNet()) {
						showProgress();
						// Text with a picture goes through the upload task with the path that
						// decodeFile saved; text alone uses the update task.
						if (TextUtils.isEmpty(mPicPath)) {
							UpdateWeiboAsyncTask update_weibo = new UpdateWeiboAsyncTask(
									this, handler, R.id.weibo_update,
									weibo, contentEdit.getText()
											.toString(), lon, lat);
							update_weibo.execute();
						} else {
							UploadWeiboAsyncTask upload_weibo = new UploadWeiboAsyncTask(
									this, handler, R.id.weibo_upload,
									weibo, mPicPath, contentEdit.getText()
											.toString(), lon, lat);
							upload_weibo.execute();
						}
					} else {
						showToast(R.string.common_net_null);
					}
				} else if (mCount == 0) {
					showToast("微博内容不能为空！");
				} else {
					showToast("输入文字超过140字限制，请重新编辑！");
				}
				break;
			}

			break;
		default:
			break;
		}

		super.onClick(v);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed pickers change nothing, and super is called in every case.
		if (resultCode == Activity.RESULT_OK) {
			File file;
			Bitmap bitmap;
			switch (requestCode) {
			case PHOTO_WITH_CAMERA:
				// capturefile was set in setDialog just before the camera started; its path is
				// replaced inside decodeFile by the saved copy.
				mPicPath = capturefile.getAbsolutePath();
				System.out.println(mPicPath);
				file = new File(mPicPath);
				bitmap = decodeFile(file);
				insertIMG.setImageBitmap(bitmap);
				insertIMG.setVisibility(View.VISIBLE);

				// Empty text gets a default caption with the cursor at its end, so the post is not
				// rejected as empty.
				if (TextUtils.isEmpty(contentEdit.getText().toString())) {
					contentEdit.setText("分享图片");
					Editable etEndGetText = contentEdit.getEditableText();
					Selection.setSelection(etEndGetText, etEndGetText.length());
				}
				System.out.println("++++++相机+++++");
				break;
			case PHOTO_WITH_DATA:
				Uri uri = data.getData();
				String scheme = uri.getScheme();
				// A file Uri already carries the path; content Uris need the MediaStore lookup
				// below.
				if (scheme.equalsIgnoreCase("file")) {
					mPicPath = uri.getPath();
					System.out.println(mPicPath);
					file = new File(mPicPath);
					bitmap = decodeFile(file);
					insertIMG.setImageBitmap(bitmap);
					insertIMG.setVisibility(View.VISIBLE);

					if (TextUtils.isEmpty(contentEdit.getText().toString())) {
						contentEdit.setText("分享图片");
						Editable etEndGetText = contentEdit.getEditableText();
						Selection.setSelection(etEndGetText, etEndGetText.length());
					}
				} else if (scheme.equalsIgnoreCase("content")) {
					Cursor cursor = getContentResolver().query(uri,
							new String[] { MediaStore.Images.Media.DATA }, null, null, null);
					// The path is the one column asked for. A provider with no row, or no path,
					// leaves no picture.
					String path = cursor.moveToFirst() ? cursor.getString(0) : null;
					cursor.close();
					if (path == null) {
						break;
					}
					mPicPath = path;
					file = new File(mPicPath);
					bitmap = decodeFile(file);
					insertIMG.setImageBitmap(bitmap);
					insertIMG.setVisibility(View.VISIBLE);
					if (TextUtils.isEmpty(contentEdit.getText().toString())) {
						contentEdit.setText("分享图片");
						Editable etEndGetText = contentEdit.getEditableText();
						Selection.setSelection(etEndGetText, etEndGetText.length());
					}
				}
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Offers two choices, camera or gallery, and each starts a picker whose result returns to
	 * onActivityResult under its own request code.
	 */
	private void setDialog() {
		Context dialogContext = new ContextThemeWrapper(this,
				android.R.style.Theme_Light);
		String[] choiceStrings = new String[] { "相机拍摄", "本地相册" };
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				dialogContext, android.R.layout.simple_list_item_1,
				choiceStrings);
		AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
		builder.setTitle("添加图片");
		// No item is preselected (-1); choosing one closes the dialog before the picker starts.
		builder.setSingleChoiceItems(adapter, -1,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
						case 0:
							String status = Environment
									.getExternalStorageState();
							if (status.equals(Environment.MEDIA_MOUNTED)) {
								Intent intent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								// An empty file is created first and its Uri passed as
								// EXTRA_OUTPUT so the camera writes the full image there. If
								// creation throws, the camera is not started.
								capturefile = new File(PHOTO_DIR,
										getPhotoFileName());
								try {
									capturefile.createNewFile();
									Uri uri = Uri.fromFile(capturefile);
									intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
								} catch (IOException e) {
									e.printStackTrace();
									break;
								}
								startActivityForResult(intent, PHOTO_WITH_CAMERA);
							} else {
								showToast("没有SD卡");
							}
							break;
						case 1:
							// Asks any app that provides content of an image type; the returned
							// Uri is handled by the PHOTO_WITH_DATA case.
							Intent intent = new Intent();
							intent.setType("image/*");
							intent.setAction(Intent.ACTION_GET_CONTENT);
							startActivityForResult(intent, PHOTO_WITH_DATA);
							break;
						}
					}
				});
		builder.create().show();
	}

	/**
	 * Builds names like IMG_yyyyMMdd_HHmmss.jpg from the current time, so two calls in the same
	 * second give the same name.
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * 获取当前位置
	 */
	private void getMyLocation() {
		// The location lookup runs off the main thread; lon and lat are written directly from that
		// thread, while the place name goes back through the handler.
		Thread getMyLocation = new Thread(new Runnable() {
			@Override
			public void run() {
				// 获取经纬度
				Location location = locationUtil.getLocation();
				// When no location is found, lon and lat keep their earlier values.
				if (location != null) {
					lon = String.valueOf(location.getLongitude());
					lat = String.valueOf(location.getLatitude());
				}
				Message getLocationMesg = handler.obtainMessage();
				getLocationMesg.what = R.id.get_my_location;
				// The place is sent even when it is null or empty; the handler turns that into a
				// failure toast.
				getLocationMesg.obj = locationUtil.getPlace();
				handler.sendMessage(getLocationMesg);
			}
		});
		getMyLocation.start();
	}

	/**
	 * Created with the activity on the main thread, so every handleMessage runs there, including
	 * the one posted from the location thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs for every message, including suggestion and location results that did not start
			// a progress dialog.
			cancelProgress();
			switch (msg.what) {
			case R.id.weibo_update:
			case R.id.weibo_upload:
				// 获取微博是否发送成功
				WeiboItem.WeiboItemWrap weiboItemWrapSend = (WeiboItem.WeiboItemWrap) msg.obj;
				boolean isSuccess = weiboItemWrapSend != null
						&& weiboItemWrapSend.weiboItem != null;
				if (isSuccess) {
					showToast("微博发送成功");
					finish();
				} else {
					showToast("微博发送失败");
				}
				break;
			case R.id.get_my_location:
				// Inserts "我在：" plus the place at the cursor and puts the cursor after it, e.g. a
				// 5-character place at 0 leaves the cursor at 8.
				location = (String) msg.obj;
				if (!TextUtils.isEmpty(location)) {
					locationText.setText(location);
					int start = contentEdit.getSelectionStart();
					contentEdit.getText().insert(start, "我在：" + location);
					Editable etEndGetText = contentEdit.getEditableText();
					Selection.setSelection(etEndGetText, start + 3
							+ location.length());
					locationText.setVisibility(View.VISIBLE);
				} else {
					showToast("获取位置信息失败");
				}
				locationLinear.setVisibility(View.GONE);
				break;
			case R.id.get_hot_topic:
				@SuppressWarnings("unchecked")
				List<Trends> lsTrends = (List<Trends>) msg.obj;
				if (lsTrends != null) {
					loadData(lsTrends);
				}
				break;
			// Friend screen names are wrapped as Trends so one adapter and one loadData can serve
			// both names and topics.
			case R.id.get_at_user:
				@SuppressWarnings("unchecked")
				List<User> lsUsers = (List<User>) msg.obj;
				if (lsUsers == null) {
					cancelProgress();
					break;
				} else {
					List<Trends> friendsList;
					friendsList = new ArrayList<Trends>();
					for (int i = 0; i < lsUsers.size(); i++) {
						Trends trends = new Trends();
						trends.setName(lsUsers.get(i).getScreen_name());
						friendsList.add(trends);
					}
					loadData(friendsList);
				}
				break;
			case R.id.repost_weibo:
				// 获取转发是否成功
				WeiboItem.WeiboItemWrap repostWeiboItemWrap = (WeiboItem.WeiboItemWrap) msg.obj;
				boolean isRepostSuccess = repostWeiboItemWrap != null
						&& repostWeiboItemWrap.weiboItem != null;
				if (isRepostSuccess) {
					showToast("微博转发成功");
					finish();
				} else {
					showToast("微博转发失败");
				}
				break;
			case R.id.comment_weibo:
				// 获取评论是否成功
				WeiboItem.WeiboItemWrap commentWeiboItemWrap = (WeiboItem.WeiboItemWrap) msg.obj;
				boolean isCommentSuccess = commentWeiboItemWrap != null
						&& commentWeiboItemWrap.weiboItem != null;
				if (isCommentSuccess) {
					showToast("微博评论成功");
					finish();
				} else {
					showToast("微博评论失败");
				}
				break;
			// Any failure reported with this id clears the stored login and closes the screen; the
			// status code is read but not used.
			case R.id.weibo_exception:
				int statusCode = (Integer) msg.obj;
				sharedPreferences.edit().putString("uid", "").commit();
				sharedPreferences.edit().putString("token", "").commit();
				sharedPreferences.edit().putString("expires_in", "0")
						.commit();
				sharedPreferences.edit().putLong("statuses_count", 0l).commit();
				showToast("授权失败，请重新登录");
				finish();
				break;
			}
		}
	};

	/**
	 * Decodes a downscaled bitmap and saves a copy of it. As a side effect, mPicPath is replaced
	 * by the path of that copy, so the path sent later by UploadWeiboAsyncTask is the saved copy
	 * and not the file the caller passed in. A file that does not decode keeps its own path.
	 */
	private Bitmap decodeFile(File f) {
		Bitmap b = null;
		try {
			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;

			FileInputStream fis = new FileInputStream(f);
			BitmapFactory.decodeStream(fis, null, o);
			fis.close();

			// The scale is the power of two nearest max side / 500: a 3000-pixel side gives
			// log2(6) ≈ 2.58, rounded to 3, so scale 8; a 1200 side gives log2(2.4) ≈ 1.26, so
			// scale 2.
			int scale = 1;
			// Images whose sides are 1000 pixels or less are decoded at full size.
			if (o.outHeight > 1000 || o.outWidth > 1000) {
				scale = (int) Math.pow(2, (int) Math.round(Math.log(500
						/ (double) Math.max(o.outHeight, o.outWidth))
						/ Math.log(0.5)));
			}
			// Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			fis = new FileInputStream(f);
			b = BitmapFactory.decodeStream(fis, null, o2);
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		/**
		 * 保存图片到本地
		 */
		if (b != null) {
			mPicPath = Environment.getExternalStorageDirectory() + File.separator
					+ "FansClub/images/" + getPhotoFileName();
			util.savaBitmap(b, mPicPath);
		}
		return b;
	}
	/**
	 * Counts text length in posting units: each character outside 0x00 to 0xff counts 1, the rest
	 * count half, rounded up.
	 */
	static public int count(String source){
		int doubleByteCount = 0; //双字节字符个数
		int countDouble=0;//按双字节计的总字数
		int countSingle=0;//单字节字符个数
		String patternStr = "[^\\x00-\\xff]";//定义正则表达式
		Pattern pattern = Pattern.compile(patternStr);
		Matcher matcher = pattern.matcher(source);
		while(matcher.find()){
			doubleByteCount++;
		}
		// Every character the pattern did not match is single-byte here.
		countSingle = source.length()-doubleByteCount;
		if (countSingle%2!=0){
			countDouble =(countSingle+1)/2;//计算单字节字符长度
		}else{
			countDouble =countSingle/2;
		}
		// E.g. "ab中" gives 1 double-byte character and 2 single ones, so 1 + 1 = 2; "abc" gives (3
		// + 1) / 2 = 2; an empty string gives 0.
		countDouble+=doubleByteCount;
		return countDouble;
	}

	/**
	 * Shows the suggestion list over the toolbar and hides the bottom buttons; any later text
	 * change or click in the edit box reverses this.
	 */
	public void loadData(List<Trends> data) {
		matches.clear();
		matches.addAll(data);
		suggestAdapter.notifyDataSetChanged();
		suggestListView.setVisibility(View.VISIBLE);
		ivSuggestionTopLine.setVisibility(View.VISIBLE);
		marks.setVisibility(View.GONE);
		bottmBtn.setVisibility(View.GONE);
	}
}
