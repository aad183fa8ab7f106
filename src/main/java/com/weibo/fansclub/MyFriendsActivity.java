/*
 * Shows the accounts the logged-in user follows, loaded page by page through UserFriendsAsyncTask
 * and narrowed on the device by filter settings kept in sharedPreferences. Every background task
 * posts its result to one handler, which dispatches on msg.what: refreshListView first filters a
 * friends page in place, then loadData merges it into currentList, the list the adapter displays.
 * Paging state is shared by currentpage, fetchedCount, statusCount and isLoading. Page 1 is
 * requested from initializeView, pull-to-refresh, the filter dialog and a reset, and later pages
 * come from the scroll listener. The filter dialog's checkbox pairs and spinners each write a
 * field and a stored value, and initializeView reads the stored values back before it attaches
 * their listeners. An action popup starts one follow or unfollow task per listed user, and two
 * name dialogs look up a user and open another screen with that user's id.
 */
package com.weibo.fansclub;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.stay.pull.lib.PullToRefreshBase.OnRefreshListener;
import com.stay.pull.lib.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.weibo.adapter.MyFansAdapter;
import com.weibo.adapter.MyFansAdapter.ViewHolder;
import com.weibo.async.CreateFriendshipAsyncTask;
import com.weibo.async.DestoryFriendshipAsyncTask;
import com.weibo.async.UserFriendsAsyncTask;
import com.weibo.async.UserUidAsyncTask;
import com.weibo.net.AccessToken;
import com.weibo.net.Oauth2AccessTokenHeader;
import com.weibo.net.Utility;
import com.weibo.net.Weibo;
import com.weibo.sina.User;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class MyFriendsActivity extends BaseActivity {

    /**
     * The single page-load task in flight. Every place that starts a load cancels the previous
     * task first and then replaces this reference, so a newer request supersedes an older one.
     */
    private UserFriendsAsyncTask userFriendsAsyncTask;

    /**
     * Number of the next page to request. It is set back to 1 for any fresh load and advanced by
     * loadData after each page is merged. While it is 1 or less, the next page replaces the list
     * instead of being appended.
     */
    private int currentpage = 1;
    /**
     * The same instance is handed to MyFansAdapter, so it is only ever changed in place (clear,
     * addAll, iterator removal) and then followed by notifyDataSetChanged. Replacing it would
     * leave the adapter showing a stale list.
     */
    private final List<User> currentList = new ArrayList<User>();

    /**
     * Read from sharedPreferences in initializeView and used to build accessToken.
     */
    private String token = "";

    /**
     * Id of the logged-in user, read from sharedPreferences; every friends-page request is made
     * for this id.
     */
    private String uid = "";
    /**
     * Stored expiry text, default "0", passed to accessToken.setExpiresIn.
     */
    private String expires_in = "0";
    /**
     * Rebuilt on every initializeView from the stored token and handed to the shared Weibo
     * instance.
     */
    public static AccessToken accessToken = null;
    private Weibo weibo;
    private MyFansAdapter myFansAdapter;
    private View loadingView;
    private ListView resultListview;
    private PullToRefreshListView mPullRefreshListView;
    /**
     * The total count reported with the last page (arg1); scrolling stops requesting pages once
     * fetchedCount reaches it.
     */
    private int statusCount;
    /**
     * How many users the server has sent since page 1, before the filters drop any.
     */
    private int fetchedCount;
    /**
     * True while a friends page is requested and not yet answered. The scroll listener checks it
     * so that one bottom-of-list event does not start a second load on top of the first.
     */
    private boolean isLoading;
    private TextView releaseTime;
    private Button commonRightBtn;

    private LinearLayout oneClickAdd;
    private LinearLayout oneClickDel;

    /**
     * Drop-down holding the one-click follow and unfollow actions. It is built once in initPop and
     * shown under the title's right button.
     */
    private PopupWindow pop;
    private View view;

    // 处理各个异步任务返回的结果
    private Handler handler = new Handler() {
        // Runs on the main thread for every async result and for the two one-click messages posted
        // by onClick. Each branch updates the UI directly.
        @Override
        public void handleMessage(Message msg) {
            // Cleared for every message whatever its what, so any result, even one from a follow
            // task, reopens the scroll listener for the next page.
            isLoading = false;
            switch (msg.what) {
            case R.id.weibo_get_friends: {
                List<User> matches = (List<User>) msg.obj;
                if (matches != null) {
                    // The raw page size is counted before filtering. Example: pages of 50 give 50
                    // after page 1 (the count restarts because currentpage is 1) and 100 after
                    // page 2, even if the filters drop most of those users.
                    fetchedCount = (currentpage <= 1 ? 0 : fetchedCount) + matches.size();
                }
                // Filters the page in place and hides the progress. Only the survivors reach
                // loadData, and a null page is ignored there.
                refreshListView(matches);
                // Taken even when the page is null, so the scroll listener compares fetchedCount
                // with the latest total reported.
                statusCount = msg.arg1;
                // A null page leaves currentList and currentpage unchanged, and ends the refresh.
                if (matches == null) {
                    cancelProgress();
                    mPullRefreshListView.onRefreshComplete();
                    showToast("当前返回列表为空");
                    break;
                }
                mPullRefreshListView.onRefreshComplete();
                // Builds the "last updated" label. Time.month is zero-based, hence the +1, and
                // fields are not zero-padded: 9 March at 14:05 shows as 3-9-14:5.
                Time time = new Time(Time.getCurrentTimezone());
                time.setToNow();
                int month = time.month + 1;
                int day = time.monthDay;
                int minute = time.minute;
                int hour = time.hour;
                releaseTime.setText("上次更新:" + month + "-" + day + "-" + hour + ":" + minute);
                // Runs only for a non-null page, after the filter pass, with the total just stored
                // in statusCount.
                loadData(matches, statusCount);
                break;
            }
            // Result of one unfollow task. A non-null User in obj means success; otherwise arg1
            // carries the error code that picks the toast.
            case R.id.weibo_destory_fans: {
                cancelProgress();
                User user = (User) msg.obj;
                // -1 and any unlisted code show the generic failure toast; -2 has a message of its
                // own in this branch only.
                int errorCodeFor_destory = msg.arg1;
                if (user != null) {
                    showToast("取消关注" + user.getScreen_name() + "成功");
                } else {
                    switch (errorCodeFor_destory) {
                    case -2:
                        showToast("谢谢您的支持，请勿取消粉丝管家官方微博");
                        break;
                    case -1:
                        showToast("未知错误，取消关注失败");
                        break;
                    case 10023:
                    case 10024:
                        showToast("用户请求次数过多，请稍候再试吧");
                        break;
                    case 20513:
                        showToast("你的关注人数已达上限");
                        break;
                    case 20521:
                        showToast("hi 超人，你今天已经关注很多喽，接下来的时间想想如何让大家都来关注你吧！如有问题，请联系新浪客服：400 690 0000");
                        break;
                    case 20524:
                        showToast("hi 超人，你今天已经取消关注很多喽，接下来的时间想想如何让大家都来关注你吧！如有问题，请联系新浪客服：400 690 0000");
                        break;
                    case 21322:
                    case 21323:
                    case 21324:
                    case 21325:
                    case 21326:
                    case 21328:
                    case 21329:
                    case 21330:
                    case 21331:
                        showToast("服务器暂时无法访问，请稍候再试");
                        break;
                    case 21327:
                        // Unlike the other codes, this one also clears the stored login and closes
                        // the screen after the toast.
                        clearLogin();
                        showToast("授权已过期，为了您的帐号安全，请重新授权");
                        finish();
                        break;
                    default:
                        showToast("未知错误，取消关注失败");
                        break;
                    }
                }
                // Redraws the rows, because a follow-state change shows in the list. The list
                // itself is not refiltered here.
                myFansAdapter.notifyDataSetChanged();
                break;
            }
            // Result of one follow task. Same obj/arg1 layout and code-to-toast table as the
            // unfollow branch, minus the -2 case.
            case R.id.weibo_create_friendship: {
                cancelProgress();
                User createUser = (User) msg.obj;
                int errorCodeFor_create = msg.arg1;
                if (createUser != null) {
                    showToast("关注" + createUser.getScreen_name() + "成功");
                } else {
                    switch (errorCodeFor_create) {
                    case -1:
                        showToast("未知错误，关注失败");
                        break;
                    case 10023:
                    case 10024:
                        showToast("用户请求次数过多，请稍候再试吧");
                        break;
                    case 20513:
                        showToast("你的关注人数已达上限");
                        break;
                    case 20521:
                        showToast("hi 超人，你今天已经关注很多喽，接下来的时间想想如何让大家都来关注你吧！如有问题，请联系新浪客服：400 690 0000");
                        break;
                    case 20524:
                        showToast("hi 超人，你今天已经取消关注很多喽，接下来的时间想想如何让大家都来关注你吧！如有问题，请联系新浪客服：400 690 0000");
                        break;
                    case 21322:
                    case 21323:
                    case 21324:
                    case 21325:
                    case 21326:
                    case 21328:
                    case 21329:
                    case 21330:
                    case 21331:
                        showToast("服务器暂时无法访问，请稍候再试");
                        break;
                    case 21327:
                        clearLogin();
                        showToast("授权已过期，为了您的帐号安全，请重新授权");
                        finish();
                        break;
                    default:
                        showToast("未知错误，关注失败");
                        break;
                    }
                }
                myFansAdapter.notifyDataSetChanged();
                break;
            }
            // Re-applies the current filters to the list already on screen without a network call.
            // The filter dialog posts this when isResetted says currentList still holds every
            // fetched user.
            case R.id.others_friends_select:
                refreshListView(currentList);
                break;
            case R.id.add_friends:
                // One progress dialog covers the whole batch; each follow result dismisses it
                // through cancelProgress in the create branch.
                showProgress(R.string.attenting);
                // Starts a separate CreateFriendshipAsyncTask for every listed user not yet
                // followed. Each task reports back on its own through weibo_create_friendship, so
                // one toast appears per user.
                for (int i = 0; i < currentList.size(); i++) {
                    if (!currentList.get(i).isFollowing()) {
                        CreateFriendshipAsyncTask createFriendshipAsyncTask = new CreateFriendshipAsyncTask(
                                MyFriendsActivity.this, handler, R.id.weibo_create_friendship, currentList.get(i),
                                weibo);
                        if (createFriendshipAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
                            createFriendshipAsyncTask.cancel(true);
                            createFriendshipAsyncTask.execute();
                        } else {
                            createFriendshipAsyncTask.execute();
                        }
                    }
                }
                break;
            // Mirror of add_friends: one DestoryFriendshipAsyncTask per listed user that is
            // currently followed, each reporting through weibo_destory_fans.
            case R.id.del_friends:
                showProgress(R.string.attenting);
                for (int i = 0; i < currentList.size(); i++) {
                    if (currentList.get(i).isFollowing()) {
                        DestoryFriendshipAsyncTask destoryFriendshipAsyncTask = new DestoryFriendshipAsyncTask(
                                MyFriendsActivity.this, handler, R.id.weibo_destory_fans, currentList.get(i), weibo);
                        if (destoryFriendshipAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
                            destoryFriendshipAsyncTask.cancel(true);
                            destoryFriendshipAsyncTask.execute();
                        } else {
                            destoryFriendshipAsyncTask.execute();
                        }
                    }
                }
                break;
            // Answer to the fans-lookup dialog. A null user means the name was not found;
            // otherwise the found id and screen name are passed as the "uid" and "userName"
            // extras.
            case R.id.get_uid_by_name: {
                cancelProgress();
                User user = (User) msg.obj;
                if (user == null) {
                    showToast("没有找到您所输入的用户，请重新输入");
                    break;
                }
                String uid = user.getIdstr();
                String name = user.getScreen_name();
                // Opens the other screen by its intent action string rather than by class.
                Intent intent = new Intent("com.weibo.fansclub.OthersFansActivity");
                intent.putExtra("uid", uid);
                intent.putExtra("userName", name);
                startActivity(intent);
                break;
            }
            // Same as get_uid_by_name, but the found user is opened in the friends screen instead
            // of the fans screen.
            case R.id.get_uid_to_friends: {
                cancelProgress();
                User user = (User) msg.obj;
                if (user == null) {
                    showToast("没有找到您所输入的用户，请重新输入");
                    break;
                }
                String uid = user.getIdstr();
                String name = user.getScreen_name();
                Intent intent = new Intent("com.weibo.fansclub.OthersFriendsActivity");
                intent.putExtra("uid", uid);
                intent.putExtra("userName", name);
                startActivity(intent);
                break;
            }
            default:
                break;
            }
        }
    };

    /**
     * The layout must be set before initializeView, which looks up its views and starts the first
     * load. initPop comes after because it only needs the inflater.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onError(this);
        setContentView(R.layout.myfriends_activity);
        initializeView(MyFriendsActivity.this);
        initPop();
        setTitle("我的关注");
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

    /**
     * Inflates the action popup once. Both entries route their clicks to this activity's onClick,
     * and an outside touch can dismiss it.
     */
    private void initPop() {
        view = getLayoutInflater().inflate(R.layout.control_pop, null);
        pop = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // 一键加关注，一键取消关注
        oneClickAdd = (LinearLayout) view.findViewById(R.id.one_click_add);
        oneClickDel = (LinearLayout) view.findViewById(R.id.one_click_del);
        oneClickAdd.setOnClickListener(this);
        oneClickDel.setOnClickListener(this);
        pop.setOutsideTouchable(true);
    }

    /**
     * Builds the filter dialog around selectLinear, which initializeView inflates and fills. Each
     * button changes the dialog's private mShowing flag by reflection, so reset leaves the dialog
     * open while OK and cancel close it.
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        AlertDialog dialog = new AlertDialog.Builder(MyFriendsActivity.this).setTitle("筛选").setView(selectLinear)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // 这里判断一下是否为重置无选择状态的
                        showProgress(R.string.common_loading);
                        // isResetted is true only after a reset whose refetch has removed nobody,
                        // so currentList still holds unfiltered users and filtering it locally is
                        // enough. Once a filter pass has removed anyone, a looser filter could not
                        // bring those users back, so page 1 is fetched again.
                        if (isResetted == true) {
                            Message message = handler.obtainMessage();
                            message.obj = currentList;
                            message.what = R.id.others_friends_select;
                            handler.sendMessage(message);
                        } else {
                            // Fetches page 1 again; the handler then filters it with the settings
                            // chosen in the dialog before loadData replaces the list.
                            currentpage = 1;
                            isLoading = true;
                            if (isConnectNet() == true) {
                                if (userFriendsAsyncTask != null) {
                                    userFriendsAsyncTask.cancel(true);
                                }
                                userFriendsAsyncTask = new UserFriendsAsyncTask(MyFriendsActivity.this, handler,
                                        R.id.weibo_get_friends, currentpage, uid, weibo);
                                userFriendsAsyncTask.execute();
                            } else {
                                showToast(R.string.common_net_null);
                                cancelProgress();
                                isLoading = false;
                            }

                        }
                        try {
                            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                            field.setAccessible(true);
                            // 将mShowing设为true，使对话框可以正常关闭
                            field.set(dialog, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }).setNeutralButton("重置", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clears every filter and also starts an unfiltered page-1 fetch, then
                        // keeps the dialog open.
                        resetSelection();
                        try {
                            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                            field.setAccessible(true);
                            // 将mShowing设为false，使对话框点击后不关闭
                            field.set(dialog, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                            field.setAccessible(true);
                            // 将mShowing设为true，使对话框可以正常关闭
                            field.set(dialog, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }).create();
        return dialog;
    }

    /**
     * Click handler for the title buttons, the popup entries and the two lookup buttons; any other
     * id is passed to the base class.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.common_title_left_square_btn:
            // Uses the filter button's id as the dialog id, so onCreateDialog builds the dialog
            // once and later clicks show the same instance.
            showDialog(R.id.common_title_left_square_btn);
            break;
        case R.id.common_title_right_btn:
            // The right title button toggles the popup, anchored under that button.
            if (pop.isShowing()) {
                pop.dismiss();
            } else {
                pop.showAsDropDown(commonRightBtn);
            }
            break;
        case R.id.one_click_add:
            // Counts the users a follow would affect. Example: 5 listed users with 2 already
            // followed gives n = 3, the confirm text names 3, and zero skips the dialog.
            if (currentList == null) {
                showToast("当前列表为空");
            } else {
                if (currentList.size() == 0) {
                    showToast("当前列表为空");
                } else {
                    // 判断总共可以加关注的人数
                    int n = 0;
                    for (int i = 0; i < currentList.size(); i++) {
                        if (currentList.get(i).isFollowing() == false) {
                            n++;
                        }
                    }
                    if (n == 0) {
                        showToast("当前列表没有可加关注的人");
                        pop.dismiss();
                    } else {
                        new AlertDialog.Builder(this).setIcon(R.drawable.ic_launcher).setTitle("一键加关注")
                                .setMessage("确定要一键加当前" + n + "个筛选结果为关注？")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Confirming does not start the tasks here; it posts
                                        // add_friends so the handler runs the batch.
                                        Message msg = handler.obtainMessage();
                                        msg.what = R.id.add_friends;
                                        handler.sendMessage(msg);
                                        dialog.dismiss();
                                    }
                                }).setNegativeButton("取消", null).show();
                        pop.dismiss();
                    }

                }
            }
            break;
        case R.id.one_click_del:
            // Same checks as the follow entry, but counting users that are currently followed.
            if (currentList == null) {
                showToast("当前列表为空");
            } else {
                if (currentList.size() == 0) {
                    showToast("当前列表为空");
                } else {
                    // 判断总共可以取消关注的人数
                    int n = 0;
                    for (int i = 0; i < currentList.size(); i++) {
                        if (currentList.get(i).isFollowing() == true) {
                            n++;
                        }
                    }
                    if (n == 0) {
                        showToast("当前列表没有可取消关注的人");
                        pop.dismiss();
                    } else {
                        new AlertDialog.Builder(this).setIcon(R.drawable.ic_launcher).setTitle("一键取消关注")
                                .setMessage("确定要一键取消对当前" + n + "个筛选结果的关注？")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Confirming posts del_friends, which the handler turns
                                        // into one unfollow task per followed user.
                                        Message msg = handler.obtainMessage();
                                        msg.what = R.id.del_friends;
                                        handler.sendMessage(msg);
                                        dialog.dismiss();
                                    }
                                }).setNegativeButton("取消", null).show();
                        pop.dismiss();
                    }

                }
            }
            break;
        case R.id.button_others_friends:
            // 弹出dialog，输入用户名
            final EditText edts = new EditText(this);
            edts.setText("");
            new AlertDialog.Builder(this).setTitle("输入用户名").setMessage("请输入您要查询的用户名称").setView(edts)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Kept in the userName field; an empty entry only shows a toast and
                            // starts no task.
                            userName = edts.getText().toString();
                            if (!TextUtils.isEmpty(userName)) {
                                // Hides the soft keyboard through the base class's imm before the
                                // progress dialog appears.
                                imm.hideSoftInputFromWindow(edts.getWindowToken(), 0);
                                showProgress(R.string.common_loading);
                                UserUidAsyncTask userUidAsyncTask = new UserUidAsyncTask(MyFriendsActivity.this,
                                        handler, R.id.get_uid_to_friends, userName, weibo);
                                userUidAsyncTask.execute();
                            } else {
                                showToast("用户名不能为空");
                            }
                        }
                    }).setNegativeButton("取消", null).show();
            break;
        case R.id.button_others_fans:
            // Same name prompt as above, but the lookup reports as get_uid_by_name and so leads to
            // the fans screen.
            final EditText edt = new EditText(this);
            edt.setText("");
            new AlertDialog.Builder(this).setTitle("输入用户名").setMessage("请输入您要查询的用户名称").setView(edt)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            userName = edt.getText().toString();
                            if (!TextUtils.isEmpty(userName)) {
                                imm.hideSoftInputFromWindow(edt.getWindowToken(), 0);
                                showProgress(R.string.common_loading);
                                UserUidAsyncTask userUidAsyncTask = new UserUidAsyncTask(MyFriendsActivity.this,
                                        handler, R.id.get_uid_by_name, userName, weibo);
                                userUidAsyncTask.execute();
                            } else {
                                showToast("用户名不能为空");
                            }
                        }
                    }).setNegativeButton("取消", null).show();
            break;
        default:
            // Any other id, such as the navigation buttons set up in initializeView, is handled by
            // BaseActivity.
            super.onClick(view);
        }
    }

    /**
     * Three-state filters: null means no filter, true or false is the value a user must have. Each
     * is saved as 0, 1 or 2 under a key of the same name.
     */
    private Boolean isMyFans = null;
    private Boolean isVerified = null;
    private Boolean isProfileImage = null;
    private Boolean sex = null;

    /**
     * Four pairs (1-2, 3-4, 5-6, 7-8), one per Boolean filter. The first box of a pair sets it
     * true, the second false.
     */
    private CheckBox checkBox1;
    private CheckBox checkBox2;
    private CheckBox checkBox3;
    private CheckBox checkBox4;
    private CheckBox checkBox5;
    private CheckBox checkBox6;
    private CheckBox checkBox7;
    private CheckBox checkBox8;

    private ArrayAdapter<CharSequence> adapter1;
    private ArrayAdapter<CharSequence> adapter2;
    private ArrayAdapter<CharSequence> adapter3;
    private ArrayAdapter<CharSequence> adapter4;
    /**
     * spinner1 and spinner2 choose a day count for the last post; spinner3 and spinner4 choose a
     * follower or following count bound.
     */
    private Spinner spinner1;
    private Spinner spinner2;
    private Spinner spinner3;
    private Spinner spinner4;

    /**
     * Content view of the filter dialog; the spinners and checkboxes above are looked up inside
     * it.
     */
    private View selectLinear;

    /**
     * Makes each pair exclusive and writes both the field and its stored value on every change.
     */
    private void setOnCheckedChangeListener() {
        checkBox1.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked == true) {
                    // The partner is unchecked first. If it was checked, its listener runs now and
                    // writes null and 0, and the lines below then overwrite them with true and 1.
                    // Reversing the order would leave the filter off.
                    checkBox2.setChecked(false);
                    isMyFans = true;
                    sharedPreferences.edit().putInt("isMyFans", 1).commit();
                } else {
                    isMyFans = null;
                    sharedPreferences.edit().putInt("isMyFans", 0).commit();
                }
            }
        });
        checkBox2.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked == true) {
                    // Same ordering as checkBox1: the partner's reset runs before this box writes
                    // false and 2.
                    checkBox1.setChecked(false);
                    isMyFans = false;
                    sharedPreferences.edit().putInt("isMyFans", 2).commit();
                } else {
                    sharedPreferences.edit().putInt("isMyFans", 0).commit();
                    isMyFans = null;
                }
            }
        });
        checkBox3.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked == true) {
                    checkBox4.setChecked(false);
                    isVerified = true;
                    sharedPreferences.edit().putInt("isVerified", 1).commit();
                } else {
                    isVerified = null;
                    sharedPreferences.edit().putInt("isVerified", 0).commit();
                }
            }
        });
        checkBox4.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked == true) {
                    checkBox3.setChecked(false);
                    isVerified = false;
                    sharedPreferences.edit().putInt("isVerified", 2).commit();
                } else {
                    isVerified = null;
                    sharedPreferences.edit().putInt("isVerified", 0).commit();
                }
            }
        });
        checkBox5.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked == true) {
                    checkBox6.setChecked(false);
                    isProfileImage = true;
                    sharedPreferences.edit().putInt("isProfileImage", 1).commit();
                } else {
                    isProfileImage = null;
                    sharedPreferences.edit().putInt("isProfileImage", 0).commit();
                }
            }
        });
        checkBox6.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked == true) {
                    checkBox5.setChecked(false);
                    isProfileImage = false;
                    sharedPreferences.edit().putInt("isProfileImage", 2).commit();
                } else {
                    isProfileImage = null;
                    sharedPreferences.edit().putInt("isProfileImage", 0).commit();
                }
            }
        });
        checkBox7.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked == true) {
                    checkBox8.setChecked(false);
                    sex = true;
                    sharedPreferences.edit().putInt("sex", 1).commit();
                } else {
                    sex = null;
                    sharedPreferences.edit().putInt("sex", 0).commit();
                }
            }
        });
        checkBox8.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked == true) {
                    checkBox7.setChecked(false);
                    sex = false;
                    sharedPreferences.edit().putInt("sex", 2).commit();
                } else {
                    sex = null;
                    sharedPreferences.edit().putInt("sex", 0).commit();
                }
            }
        });

    }

    /**
     * Restores the pairs from sharedPreferences. It runs before setOnCheckedChangeListener, so
     * these setChecked calls write no stored values back. A stored 1 checks the first box, 2 the
     * second, and any other value clears both.
     */
    private void initCheckbox() {
        checkBox1 = (CheckBox) selectLinear.findViewById(R.id.checkBox1);
        checkBox2 = (CheckBox) selectLinear.findViewById(R.id.checkBox2);
        checkBox3 = (CheckBox) selectLinear.findViewById(R.id.checkBox3);
        checkBox4 = (CheckBox) selectLinear.findViewById(R.id.checkBox4);
        checkBox5 = (CheckBox) selectLinear.findViewById(R.id.checkBox5);
        checkBox6 = (CheckBox) selectLinear.findViewById(R.id.checkBox6);
        checkBox7 = (CheckBox) selectLinear.findViewById(R.id.checkBox7);
        checkBox8 = (CheckBox) selectLinear.findViewById(R.id.checkBox8);

        // Missing keys read as 0, which turns the filter off.
        int check1and2 = sharedPreferences.getInt("isMyFans", 0);
        int check3and4 = sharedPreferences.getInt("isVerified", 0);
        int check5and6 = sharedPreferences.getInt("isProfileImage", 0);
        int check7and8 = sharedPreferences.getInt("sex", 0);
        switch (check1and2) {
        case 1:
            isMyFans = true;
            checkBox1.setChecked(true);
            checkBox2.setChecked(false);
            break;
        case 2:
            isMyFans = false;
            checkBox1.setChecked(false);
            checkBox2.setChecked(true);
            break;
        default:
            isMyFans = null;
            checkBox1.setChecked(false);
            checkBox2.setChecked(false);
            break;
        }
        switch (check3and4) {
        case 1:
            isVerified = true;
            checkBox3.setChecked(true);
            checkBox4.setChecked(false);
            break;
        case 2:
            isVerified = false;
            checkBox3.setChecked(false);
            checkBox4.setChecked(true);
            break;
        default:
            isVerified = null;
            checkBox3.setChecked(false);
            checkBox4.setChecked(false);
            break;
        }
        switch (check5and6) {
        case 1:
            isProfileImage = true;
            checkBox5.setChecked(true);
            checkBox6.setChecked(false);
            break;
        case 2:
            isProfileImage = false;
            checkBox5.setChecked(false);
            checkBox6.setChecked(true);
            break;
        default:
            isProfileImage = null;
            checkBox5.setChecked(false);
            checkBox6.setChecked(false);
            break;
        }
        switch (check7and8) {
        case 1:
            sex = true;
            checkBox7.setChecked(true);
            checkBox8.setChecked(false);
            break;
        case 2:
            sex = false;
            checkBox7.setChecked(false);
            checkBox8.setChecked(true);
            break;
        default:
            sex = null;
            checkBox7.setChecked(false);
            checkBox8.setChecked(false);
            break;
        }
    }

    /**
     * Converts each spinner position into the filter value that refreshListView reads, and saves
     * it.
     */
    private void setOnclickListener() {
        spinner1.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 to 6 map to 0, 1, 3, 5, 10, 30 and 50 days; 0 turns the filter off.
                // Example: position 3 stores 5, so users whose last post is older than 5 days are
                // removed.
                switch (position) {
                case 0:
                    spinnerWeiboOnline = 0;
                    sharedPreferences.edit().putInt("spinnerWeiboOnline", 0).commit();
                    break;
                case 1:
                    spinnerWeiboOnline = 1;
                    sharedPreferences.edit().putInt("spinnerWeiboOnline", 1).commit();
                    // spinner1 and spinner2 cannot both be active: a nonzero choice here resets
                    // spinner2 to position 0 and zeroes its field. spinner2's stored value is
                    // written only by its own listener.
                    spinner2.setSelection(0, true);
                    spinnerWeiboOffline = 0;
                    break;
                case 2:
                    spinnerWeiboOnline = 3;
                    sharedPreferences.edit().putInt("spinnerWeiboOnline", 3).commit();
                    spinner2.setSelection(0, true);
                    spinnerWeiboOffline = 0;
                    break;
                case 3:
                    spinnerWeiboOnline = 5;
                    sharedPreferences.edit().putInt("spinnerWeiboOnline", 5).commit();
                    spinner2.setSelection(0, true);
                    spinnerWeiboOffline = 0;
                    break;
                case 4:
                    spinnerWeiboOnline = 10;
                    sharedPreferences.edit().putInt("spinnerWeiboOnline", 10).commit();
                    spinner2.setSelection(0, true);
                    spinnerWeiboOffline = 0;
                    break;
                case 5:
                    spinnerWeiboOnline = 30;
                    sharedPreferences.edit().putInt("spinnerWeiboOnline", 30).commit();
                    spinner2.setSelection(0, true);
                    spinnerWeiboOffline = 0;
                    break;
                case 6:
                    spinnerWeiboOnline = 50;
                    sharedPreferences.edit().putInt("spinnerWeiboOnline", 50).commit();
                    spinner2.setSelection(0, true);
                    spinnerWeiboOffline = 0;
                    break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                setDefaultKeyMode(DEFAULT_KEYS_DISABLE);

            }
        });
        spinner2.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same day table as spinner1. Here a value of X removes users whose last post is
                // newer than X days.
                switch (position) {
                case 0:
                    spinnerWeiboOffline = 0;
                    sharedPreferences.edit().putInt("spinnerWeiboOffline", 0).commit();
                    break;
                case 1:
                    spinnerWeiboOffline = 1;
                    sharedPreferences.edit().putInt("spinnerWeiboOffline", 1).commit();
                    // Resets spinner1, the opposite bound, to keep the two day filters exclusive.
                    spinner1.setSelection(0, true);
                    spinnerWeiboOnline = 0;
                    break;
                case 2:
                    spinnerWeiboOffline = 3;
                    sharedPreferences.edit().putInt("spinnerWeiboOffline", 3).commit();
                    spinner1.setSelection(0, true);
                    spinnerWeiboOnline = 0;
                    break;
                case 3:
                    spinnerWeiboOffline = 5;
                    sharedPreferences.edit().putInt("spinnerWeiboOffline", 5).commit();
                    spinner1.setSelection(0, true);
                    spinnerWeiboOnline = 0;
                    break;
                case 4:
                    spinnerWeiboOffline = 10;
                    sharedPreferences.edit().putInt("spinnerWeiboOffline", 10).commit();
                    spinner1.setSelection(0, true);
                    spinnerWeiboOnline = 0;
                    break;
                case 5:
                    spinnerWeiboOffline = 30;
                    sharedPreferences.edit().putInt("spinnerWeiboOffline", 30).commit();
                    spinner1.setSelection(0, true);
                    spinnerWeiboOnline = 0;
                    break;
                case 6:
                    spinnerWeiboOffline = 50;
                    sharedPreferences.edit().putInt("spinnerWeiboOffline", 50).commit();
                    spinner1.setSelection(0, true);
                    spinnerWeiboOnline = 0;
                    break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                setDefaultKeyMode(DEFAULT_KEYS_DISABLE);

            }
        });
        spinner3.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions 1 to 5 give -100 to -2000 (keep users with fewer followers than that)
                // and 6 to 10 give 100 to 2000 (keep users with more). Example: position 2 stores
                // -300 and removes anyone with 300 or more.
                switch (position) {
                case 0:
                    spinnerFans = 0;
                    sharedPreferences.edit().putInt("spinnerFans", 0).commit();
                    break;
                case 1:
                    spinnerFans = -100;
                    sharedPreferences.edit().putInt("spinnerFans", -100).commit();
                    break;
                case 2:
                    spinnerFans = -300;
                    sharedPreferences.edit().putInt("spinnerFans", -300).commit();
                    break;
                case 3:
                    spinnerFans = -500;
                    sharedPreferences.edit().putInt("spinnerFans", -500).commit();
                    break;
                case 4:
                    spinnerFans = -1000;
                    sharedPreferences.edit().putInt("spinnerFans", -1000).commit();
                    break;
                case 5:
                    spinnerFans = -2000;
                    sharedPreferences.edit().putInt("spinnerFans", -2000).commit();
                    break;
                case 6:
                    spinnerFans = 100;
                    sharedPreferences.edit().putInt("spinnerFans", 100).commit();
                    break;
                case 7:
                    spinnerFans = 300;
                    sharedPreferences.edit().putInt("spinnerFans", 300).commit();
                    break;
                case 8:
                    spinnerFans = 500;
                    sharedPreferences.edit().putInt("spinnerFans", 500).commit();
                    break;
                case 9:
                    spinnerFans = 1000;
                    sharedPreferences.edit().putInt("spinnerFans", 1000).commit();
                    break;
                case 10:
                    spinnerFans = 2000;
                    sharedPreferences.edit().putInt("spinnerFans", 2000).commit();
                    break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                setDefaultKeyMode(DEFAULT_KEYS_DISABLE);

            }
        });
        spinner4.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same table as spinner3, applied to the number of accounts each user follows.
                switch (position) {
                case 0:
                    spinnerFriends = 0;
                    sharedPreferences.edit().putInt("spinnerFriends", 0).commit();
                    break;
                case 1:
                    spinnerFriends = -100;
                    sharedPreferences.edit().putInt("spinnerFriends", -100).commit();
                    break;
                case 2:
                    spinnerFriends = -300;
                    sharedPreferences.edit().putInt("spinnerFriends", -300).commit();
                    break;
                case 3:
                    spinnerFriends = -500;
                    sharedPreferences.edit().putInt("spinnerFriends", -500).commit();
                    break;
                case 4:
                    spinnerFriends = -1000;
                    sharedPreferences.edit().putInt("spinnerFriends", -1000).commit();
                    break;
                case 5:
                    spinnerFriends = -2000;
                    sharedPreferences.edit().putInt("spinnerFriends", -2000).commit();
                    break;
                case 6:
                    spinnerFriends = 100;
                    sharedPreferences.edit().putInt("spinnerFriends", 100).commit();
                    break;
                case 7:
                    spinnerFriends = 300;
                    sharedPreferences.edit().putInt("spinnerFriends", 300).commit();
                    break;
                case 8:
                    spinnerFriends = 500;
                    sharedPreferences.edit().putInt("spinnerFriends", 500).commit();
                    break;
                case 9:
                    spinnerFriends = 1000;
                    sharedPreferences.edit().putInt("spinnerFriends", 1000).commit();
                    break;
                case 10:
                    spinnerFriends = 2000;
                    sharedPreferences.edit().putInt("spinnerFriends", 2000).commit();
                    break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                setDefaultKeyMode(DEFAULT_KEYS_DISABLE);

            }
        });
    }

    /**
     * Restores the four spinner fields from sharedPreferences and selects the matching positions.
     * It runs after initSpinner, so the adapters already exist, and before setOnclickListener.
     */
    private void setSpinnerDefaultSelection() {
        int storedWeiboOnline = sharedPreferences.getInt("spinnerWeiboOnline", 0);
        int storedWeiboOffline = sharedPreferences.getInt("spinnerWeiboOffline", 0);
        int storedFans = sharedPreferences.getInt("spinnerFans", 0);
        int storedFriends = sharedPreferences.getInt("spinnerFriends", 0);

        spinnerWeiboOnline = storedWeiboOnline;
        spinnerWeiboOffline = storedWeiboOffline;
        spinnerFans = storedFans;
        spinnerFriends = storedFriends;
        // Inverse of the listener's table: the stored value 10 selects position 4. Any value
        // outside the table selects position 0.
        switch (storedWeiboOnline) {
        case 1:
            spinner1.setSelection(1, true);
            break;
        case 3:
            spinner1.setSelection(2, true);
            break;
        case 5:
            spinner1.setSelection(3, true);
            break;
        case 10:
            spinner1.setSelection(4, true);
            break;
        case 30:
            spinner1.setSelection(5, true);
            break;
        case 50:
            spinner1.setSelection(6, true);
            break;
        default:
            spinner1.setSelection(0, true);
        }
        switch (storedWeiboOffline) {
        case 1:
            spinner2.setSelection(1, true);
            break;
        case 3:
            spinner2.setSelection(2, true);
            break;
        case 5:
            spinner2.setSelection(3, true);
            break;
        case 10:
            spinner2.setSelection(4, true);
            break;
        case 30:
            spinner2.setSelection(5, true);
            break;
        case 50:
            spinner2.setSelection(6, true);
            break;
        default:
            spinner2.setSelection(0, true);
        }
        // Stored -500 selects position 3 and stored 500 position 8; unknown values fall back to 0,
        // no filter.
        switch (storedFans) {
        case -2000:
            spinner3.setSelection(5, true);
            break;
        case -1000:
            spinner3.setSelection(4, true);
            break;
        case -500:
            spinner3.setSelection(3, true);
            break;
        case -300:
            spinner3.setSelection(2, true);
            break;
        case -100:
            spinner3.setSelection(1, true);
            break;
        case 100:
            spinner3.setSelection(6, true);
            break;
        case 300:
            spinner3.setSelection(7, true);
            break;
        case 500:
            spinner3.setSelection(8, true);
            break;
        case 1000:
            spinner3.setSelection(9, true);
            break;
        case 2000:
            spinner3.setSelection(10, true);
            break;
        default:
            spinner3.setSelection(0, true);
        }
        switch (storedFriends) {
        case -2000:
            spinner4.setSelection(5, true);
            break;
        case -1000:
            spinner4.setSelection(4, true);
            break;
        case -500:
            spinner4.setSelection(3, true);
            break;
        case -300:
            spinner4.setSelection(2, true);
            break;
        case -100:
            spinner4.setSelection(1, true);
            break;
        case 100:
            spinner4.setSelection(6, true);
            break;
        case 300:
            spinner4.setSelection(7, true);
            break;
        case 500:
            spinner4.setSelection(8, true);
            break;
        case 1000:
            spinner4.setSelection(9, true);
            break;
        case 2000:
            spinner4.setSelection(10, true);
            break;
        default:
            spinner4.setSelection(0, true);
        }
    }

    /**
     * Binds the four spinners to their array resources. The listeners' position tables rely on the
     * arrays' order: at least 7 entries for spinner1 and spinner2, 11 for spinner3 and spinner4.
     */
    private void initSpinner() {
        spinner1 = (Spinner) selectLinear.findViewById(R.id.spinner1);
        spinner2 = (Spinner) selectLinear.findViewById(R.id.spinner2);
        spinner3 = (Spinner) selectLinear.findViewById(R.id.spinner3);
        spinner4 = (Spinner) selectLinear.findViewById(R.id.spinner4);

        adapter1 = ArrayAdapter.createFromResource(this, R.array.spinner1, android.R.layout.simple_spinner_item);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner1.setAdapter(adapter1);

        adapter2 = ArrayAdapter.createFromResource(this, R.array.spinner2, android.R.layout.simple_spinner_item);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner2.setAdapter(adapter2);

        adapter3 = ArrayAdapter.createFromResource(this, R.array.spinner3, android.R.layout.simple_spinner_item);
        adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner3.setAdapter(adapter3);

        adapter4 = ArrayAdapter.createFromResource(this, R.array.spinner4, android.R.layout.simple_spinner_item);
        adapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner4.setAdapter(adapter4);

    }

    /**
     * Clears every stored filter key, field, box and spinner, then fetches page 1 with no filter
     * active.
     */
    protected void resetSelection() {
        sharedPreferences.edit().putInt("spinnerWeiboOnline", 0).commit();
        sharedPreferences.edit().putInt("spinnerWeiboOffline", 0).commit();
        sharedPreferences.edit().putInt("spinnerFans", 0).commit();
        sharedPreferences.edit().putInt("spinnerFriends", 0).commit();
        sharedPreferences.edit().putInt("isMyFans", 0).commit();
        sharedPreferences.edit().putInt("isMyFriends", 0).commit();
        sharedPreferences.edit().putInt("isVerified", 0).commit();
        sharedPreferences.edit().putInt("isProfileImage", 0).commit();
        sharedPreferences.edit().putInt("sex", 0).commit();
        spinnerWeiboOnline = 0;
        spinnerWeiboOffline = 0;
        spinnerFans = 0;
        spinnerFriends = 0;
        isMyFans = null;
        isVerified = null;
        isProfileImage = null;
        sex = null;
        checkBox1.setChecked(false);
        checkBox2.setChecked(false);
        checkBox3.setChecked(false);
        checkBox4.setChecked(false);
        checkBox5.setChecked(false);
        checkBox6.setChecked(false);
        checkBox7.setChecked(false);
        checkBox8.setChecked(false);
        spinner1.setSelection(0, true);
        spinner2.setSelection(0, true);
        spinner3.setSelection(0, true);
        spinner4.setSelection(0, true);
        // The refetch follows the same pattern as the other loads: isLoading guards the scroll
        // listener, and going offline clears it again.
        isLoading = true;
        currentpage = 1;
        if (isConnectNet() == true) {
            if (userFriendsAsyncTask != null) {
                userFriendsAsyncTask.cancel(true);
            }
            userFriendsAsyncTask = new UserFriendsAsyncTask(MyFriendsActivity.this, handler, R.id.weibo_get_friends,
                    currentpage, uid, weibo);
            userFriendsAsyncTask.execute();
        } else {
            showToast(R.string.common_net_null);
            cancelProgress();
            isLoading = false;
        }
        // Set before the refetch answers. If the unfiltered page arrives with nobody removed, it
        // stays true and the next OK only refilters locally.
        isResetted = true;
    }

    /**
     * Sets up the title buttons, the filter dialog contents, the Weibo client, the list and its
     * listeners, and then requests page 1.
     */
    @Override
    public void initializeView(Activity activity) {
        super.initializeView(activity);
        setLeftSquareButton("筛选");
        setRightButton("操作");
        setNavigationButton();
        // Without a stored uid, all stored login values are reset and the screen is closed with a
        // toast.
        uid = sharedPreferences.getString("uid", "");
        if (TextUtils.isEmpty(uid)) {
            sharedPreferences.edit().putString("uid", "").commit();
            sharedPreferences.edit().putString("token", "").commit();
            sharedPreferences.edit().putString("expires_in", "0").commit();
            sharedPreferences.edit().putLong("statuses_count", 0L).commit();
            showToast("暂时无法显示，请重新登录！");
            finish();
        }

        // The dialog view is inflated here, so onCreateDialog can use it. Within it, adapters come
        // before the stored selections and the stored values before their listeners.
        selectLinear = LayoutInflater.from(MyFriendsActivity.this).inflate(R.layout.selector_linear, null);
        initSpinner();
        setSpinnerDefaultSelection();
        setOnclickListener();
        initCheckbox();
        setOnCheckedChangeListener();

        // 这里做了一些获取accessToken的操作
        token = sharedPreferences.getString("token", "");
        expires_in = sharedPreferences.getString("expires_in", "0");
        // The client is the shared Weibo instance; this screen gives it a token built from the
        // stored values, so every task below uses that token.
        accessToken = new AccessToken(token, Weibo.getAppSecret());
        accessToken.setExpiresIn(expires_in);
        Utility.setAuthorization(new Oauth2AccessTokenHeader());
        weibo = Weibo.getInstance();
        weibo.setAccessToken(accessToken);
        weibo.setupConsumerConfig(Weibo.getAppKey(), Weibo.getAppSecret());
        weibo.setRedirectUrl("http://sns.whalecloud.com/sina2/callback");

        // The pull-to-refresh wrapper supplies the real ListView that holds the adapter and the
        // footer.
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.weibo_timeline);
        resultListview = mPullRefreshListView.getRefreshableView();
        commonRightBtn = (Button) findViewById(R.id.common_title_right_btn);
        loadingView = LayoutInflater.from(MyFriendsActivity.this).inflate(R.layout.loadingview_progressbar,
                null);

        // The adapter also gets weibo and handler, so row actions can post the same follow results
        // this handler processes.
        myFansAdapter = new MyFansAdapter(MyFriendsActivity.this, currentList, imageLoaderUtil, weibo, handler);
        // The footer is added before setAdapter and removed at once. On older Android a ListView
        // takes footers only if one was present when the adapter was set, so this lets loadData
        // add the loading footer later.
        resultListview.addFooterView(loadingView);
        resultListview.setAdapter(myFansAdapter);
        resultListview.removeFooterView(loadingView);

        resultListview.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                Intent it = new Intent("com.weibo.fansclub.UserInfoActivity");
                Bundle bd = new Bundle();
                // The tapped user is passed whole as a Serializable under "userInfo"; the position
                // is used directly as an index into currentList.
                bd.putSerializable("userInfo", currentList.get(position));
                it.putExtras(bd);
                startActivity(it);
            }
        });

        // While a fling is in progress the adapter is marked busy. When scrolling stops, this
        // listener loads the icons of the visible rows that still need one.
        resultListview.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                // 当不滚动时
                case OnScrollListener.SCROLL_STATE_IDLE:
                    myFansAdapter.isBusy(false);
                    // 获取屏幕上第一个可见的item的索引值
                    int first = view.getFirstVisiblePosition();
                    // 获取当前屏幕上所有可见的item数目
                    int count = view.getChildCount();
                    // 循环加载图片
                    for (int i = 0; i < count; i++) {
                        // Rows whose holder or name tag is missing are skipped; a non-null tag on
                        // the name marks a row whose icon still needs loading.
                        View item = view.getChildAt(i);
                        ViewHolder holder = (ViewHolder) item.getTag();
                        // 判断ViewHolder中的图片是否加载过
                        if (holder == null || holder.name == null || holder.name.getTag() == null) {
                            continue;
                        }
                        // The first visible position plus the child index gives the adapter index
                        // of that row.
                        User user = (User) myFansAdapter.getItem(first + i);
                        String iconUrl = user.getProfile_image_url();
                        if (!TextUtils.isEmpty(iconUrl)) {
                            holder.icon.setTag(iconUrl);
                            imageLoaderUtil.loadImage(iconUrl, true, holder.icon);
                        }
                        // Clearing the marker stops the next idle pass from loading this row's
                        // icon again.
                        holder.name.setTag(null);
                    }
                    break;
                // 当用户开始滚动时
                case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    myFansAdapter.isBusy(false);
                    break;
                // 当用户快速滑动时
                case OnScrollListener.SCROLL_STATE_FLING:
                    // Only a fling marks the adapter busy; a touch scroll leaves images loading
                    // normally.
                    myFansAdapter.isBusy(true);
                    break;
                default:
                    break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // The next page is requested only when three things hold: fewer users were fetched
                // than the statusCount last reported, the last row is visible, and no load is
                // pending. isLoading is set before the task starts and cleared by the handler when
                // any result arrives, or at once offline, where no task starts.
                if ((fetchedCount < statusCount) && (firstVisibleItem + visibleItemCount == totalItemCount)) {
                    if (isLoading == false) {
                        isLoading = true;
                        if (isConnectNet() == true) {
                            if (userFriendsAsyncTask != null) {
                                userFriendsAsyncTask.cancel(true);
                            }
                            userFriendsAsyncTask = new UserFriendsAsyncTask(MyFriendsActivity.this, handler,
                                    R.id.weibo_get_friends, currentpage, uid, weibo);
                            userFriendsAsyncTask.execute();
                        } else {
                            showToast(R.string.common_net_null);
                            cancelProgress();
                            isLoading = false;
                        }
                    }
                }
            }
        });

        // Here to set the refresh time.
        releaseTime = (TextView) findViewById(R.id.refresh_time);
        // Flips whatever setting the view had, so scrolling during a refresh is turned either on
        // or off.
        mPullRefreshListView.setDisableScrollingWhileRefreshing(!mPullRefreshListView.isDisableScrollingWhileRefreshing());
        mPullRefreshListView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull refreshes only when the client holds a token; otherwise it shows a toast.
                if (weibo.getAccessToken() != null) {
                    refresh();
                } else {
                    showToast("请先登录再刷新！");
                }
            }
        });

        // This progress is dismissed by the filter pass or loadData when page 1 arrives, or
        // straight away when offline.
        showProgress(R.string.common_loading);

        if (isConnectNet() == true) {
            if (userFriendsAsyncTask != null) {
                userFriendsAsyncTask.cancel(true);
            }
            userFriendsAsyncTask = new UserFriendsAsyncTask(MyFriendsActivity.this, handler, R.id.weibo_get_friends,
                    currentpage, uid, weibo);
            userFriendsAsyncTask.execute();
        } else {
            showToast(R.string.common_net_null);
            cancelProgress();
        }

    }

    /**
     * Pull-to-refresh load: restarts at page 1, so loadData replaces the list and the handler
     * recounts fetchedCount.
     */
    protected void refresh() {

        currentpage = 1;
        if (isConnectNet() == true) {
            if (userFriendsAsyncTask != null) {
                userFriendsAsyncTask.cancel(true);
            }
            userFriendsAsyncTask = new UserFriendsAsyncTask(MyFriendsActivity.this, handler, R.id.weibo_get_friends,
                    currentpage, uid, weibo);
            userFriendsAsyncTask.execute();
        } else {
            showToast(R.string.common_net_null);
            cancelProgress();
            // Offline, the pull animation has to be ended here, because no result will reach the
            // handler to end it.
            mPullRefreshListView.onRefreshComplete();
        }

    }

    /**
     * Appends a page that has already been filtered. On page 1 (currentpage <= 1) the new page
     * replaces the list; later pages append. currentpage advances only after a page has been
     * added, so the next request asks for the following page. The footer spinner stays only while
     * fewer users were fetched from the server than totalCount, filtered out or not.
     */
    public void loadData(List<User> matches, int totalCount) {
        if (currentpage <= 1) {
            currentList.clear();
        }

        // addAll copies the users' references into currentList, so clearing matches below leaves
        // the shown list untouched.
        currentList.addAll(matches);

        // The footer is removed first, so each page adds at most one copy of it.
        if (resultListview.getFooterViewsCount() > 0) {
            resultListview.removeFooterView(loadingView);
        }
        // Example: total 120, pages of 50. After pages 1 and 2 (50 and 100) the footer stays; page
        // 3 brings 20, fetchedCount becomes 120, and the footer is gone and "加载完成" is shown.
        if (fetchedCount < totalCount) {
            resultListview.addFooterView(loadingView, null, false);
        } else if (currentList.size() > 0) {
            showToast("加载完成");
        }
        // Empties the list the task sent in msg.obj once its users have been copied.
        matches.clear();
        cancelProgress();
        currentpage++;

        myFansAdapter.notifyDataSetChanged();
    }

    /**
     * True when currentList is known to hold every fetched user unfiltered. It is set by
     * resetSelection and cleared whenever a filter pass removes someone.
     */
    private boolean isResetted = false;
    /**
     * The day filter values, 0 or one of 1, 3, 5, 10, 30, 50, and the count bounds, 0 or ±100 to
     * ±2000, set by the spinners.
     */
    private int spinnerWeiboOnline;
    private int spinnerWeiboOffline;
    private int spinnerFans;
    private int spinnerFriends;

    /**
     * Last name typed into either lookup dialog.
     */
    private String userName = "";

    /**
     * Removes, in place, every user that fails an active filter; the parameter hides the field of
     * the same name. It is called both with a fresh page and with currentList. A null list does
     * nothing, not even hiding the progress.
     */
    protected void refreshListView(List<User> currentList) {
        if (currentList != null) {
            // Size before filtering, compared at the end to tell whether anyone was removed.
            int size = currentList.size();

            for (Iterator<User> iterator = currentList.iterator(); iterator.hasNext();) {
                User user = iterator.next();
                // The checks run in a fixed order, and the first failure removes the user and
                // skips the rest.
                if (isMyFans != null) {
                    // The follows-me flag must equal the chosen value; true keeps only users who
                    // follow back.
                    if (isMyFans.booleanValue() != user.isFollow_me()) {
                        iterator.remove();
                        continue;
                    }
                }
                if (isVerified != null) {
                    if (isVerified.booleanValue() != user.isVerified()) {
                        iterator.remove();
                        continue;
                    }
                }
                if (isProfileImage != null) {
                    // true keeps only users with a non-empty image URL, and false keeps only those
                    // without one.
                    if (isProfileImage.booleanValue() == TextUtils.isEmpty(user.getProfile_image_url())) {
                        iterator.remove();
                        continue;
                    }
                }
                if (sex != null) {
                    // true removes users whose gender is "f", false removes "m"; any other gender
                    // value passes both.
                    if (sex.booleanValue()) {
                        if ("f".equals(user.getGender())) {
                            iterator.remove();
                            continue;
                        }
                    } else {
                        if ("m".equals(user.getGender())) {
                            iterator.remove();
                            continue;
                        }
                    }
                }
                // Days since the user's latest post, as a fraction. A user with no status or date
                // keeps 0, which fails every offline bound and passes every online bound.
                double n = 0;
                if (user.getStatus() != null && !TextUtils.isEmpty(user.getStatus().getCreated_at())) {
                    // The date text is parsed by the legacy Date(String) constructor, and the age
                    // is divided by 86,400,000 ms. Example: 36 hours gives n = 1.5.
                    long lastMillis = new Date(user.getStatus().getCreated_at()).getTime();
                    long time = System.currentTimeMillis();
                    long delta = time - lastMillis;
                    n = delta * 1.0 / (24 * 60 * 60 * 1000);
                }
                // 判断条件是距离上次更新大于多少天或者小于多少天
                boolean failsOffline = false;
                // Keeps users silent for at least the chosen days. With n = 1.5, bound 1 keeps the
                // user and bound 3 removes them.
                switch (spinnerWeiboOffline) {
                case 1:
                    if (n < 1) {
                        failsOffline = true;
                    }
                    break;
                case 3:
                    if (n < 3) {
                        failsOffline = true;
                    }
                    break;
                case 5:
                    if (n < 5) {
                        failsOffline = true;
                    }
                    break;
                case 10:
                    if (n < 10) {
                        failsOffline = true;

                    }
                    break;
                case 30:
                    if (n < 30) {
                        failsOffline = true;
                    }
                    break;
                case 50:
                    if (n < 50) {
                        failsOffline = true;
                    }
                    break;
                }
                if (failsOffline) {
                    iterator.remove();
                    continue;
                }

                boolean failsOnline = false;
                // Keeps users who posted within the chosen days. With n = 1.5, bound 1 removes the
                // user and bound 3 keeps them.
                switch (spinnerWeiboOnline) {
                case 1:
                    if (n > 1) {
                        failsOnline = true;
                    }
                    break;
                case 3:
                    if (n > 3) {
                        failsOnline = true;
                    }
                    break;
                case 5:
                    if (n > 5) {
                        failsOnline = true;
                    }
                    break;
                case 10:
                    if (n > 10) {
                        failsOnline = true;
                    }
                    break;
                case 30:
                    if (n > 30) {
                        failsOnline = true;
                    }
                    break;
                case 50:
                    if (n > 50) {
                        failsOnline = true;
                    }
                    break;
                }
                if (failsOnline) {
                    iterator.remove();
                    continue;
                }
                boolean failsFansCount = false;
                // A negative bound removes counts at or above its size, and a positive one removes
                // counts at or below it. With 300 followers, -300 and 300 both remove the user,
                // and -500 and 100 keep them.
                switch (spinnerFans) {
                case -100:
                    if (user.getFollowers_count() >= 100) {
                        failsFansCount = true;
                    }
                    break;
                case -300:
                    if (user.getFollowers_count() >= 300) {
                        failsFansCount = true;
                    }
                    break;
                case -500:
                    if (user.getFollowers_count() >= 500) {
                        failsFansCount = true;
                    }
                    break;
                case -1000:
                    if (user.getFollowers_count() >= 1000) {
                        failsFansCount = true;
                    }
                    break;
                case -2000:
                    if (user.getFollowers_count() >= 2000) {
                        failsFansCount = true;
                    }
                    break;
                case 100:
                    if (user.getFollowers_count() <= 100) {
                        failsFansCount = true;
                    }
                    break;
                case 300:
                    if (user.getFollowers_count() <= 300) {
                        failsFansCount = true;
                    }
                    break;
                case 500:
                    if (user.getFollowers_count() <= 500) {
                        failsFansCount = true;
                    }
                    break;
                case 1000:
                    if (user.getFollowers_count() <= 1000) {
                        failsFansCount = true;
                    }
                    break;
                case 2000:
                    if (user.getFollowers_count() <= 2000) {
                        failsFansCount = true;
                    }
                    break;
                }
                if (failsFansCount) {
                    iterator.remove();
                    continue;
                }

                boolean failsFriendsCount = false;
                // Same bound rules as the follower filter, applied to the following count.
                switch (spinnerFriends) {
                case -100:
                    if (user.getFriends_count() >= 100) {
                        failsFriendsCount = true;
                    }
                    break;
                case -300:
                    if (user.getFriends_count() >= 300) {
                        failsFriendsCount = true;
                    }
                    break;
                case -500:
                    if (user.getFriends_count() >= 500) {
                        failsFriendsCount = true;
                    }
                    break;
                case -1000:
                    if (user.getFriends_count() >= 1000) {
                        failsFriendsCount = true;
                    }
                    break;
                case -2000:
                    if (user.getFriends_count() >= 2000) {
                        failsFriendsCount = true;
                    }
                    break;
                case 100:
                    if (user.getFriends_count() <= 100) {
                        failsFriendsCount = true;
                    }
                    break;
                case 300:
                    if (user.getFriends_count() <= 300) {
                        failsFriendsCount = true;
                    }
                    break;
                case 500:
                    if (user.getFriends_count() <= 500) {
                        failsFriendsCount = true;
                    }
                    break;
                case 1000:
                    if (user.getFriends_count() <= 1000) {
                        failsFriendsCount = true;
                    }
                    break;
                case 2000:
                    if (user.getFriends_count() <= 2000) {
                        failsFriendsCount = true;
                    }
                    break;
                }
                if (failsFriendsCount) {
                    iterator.remove();
                    continue;
                }
            }

            // Every non-null call ends any progress and redraws, even when the list passed in was
            // a page not yet shown.
            cancelProgress();
            myFansAdapter.notifyDataSetChanged();
            int size2 = currentList.size();
            // Only a removal clears isResetted; a pass that keeps everyone leaves it unchanged.
            if (size2 != size) {
                isResetted = false;
            }
        }
    }

}
