/*
 * Hosts three child views in a ViewFlipper and a drop-down title selector that switches between
 * them. The casts assume this order: index 0 MyGoldViewNew, 1 GoldAcountViewNew, 2
 * GoldTransferView. Index 0 can always be shown. Switching to 1 or 2 requires login and otherwise
 * opens LoginActivity. Intent extras choose the first child shown. A login broadcast rebuilds
 * child 0 and reloads user info. The user's id, name and photo go into public static fields from a
 * background thread. taskNum counts pending loads, and progress is hidden when stopAnimation
 * brings it to zero or below.
 */
package com.pelmedor.gold;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.jh.common.application.IUserInfo;
import com.jh.common.application.PublicApplication;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.menu.IGotoActivity;
import com.jh.util.LogUtil;
import com.pelmedor.gold.util.ViewUtil;
import com.pelmedor.gold.view.GoldAcountViewNew;
import com.pelmedor.gold.view.GoldTransferView;
import com.pelmedor.gold.view.MyGoldViewNew;

import java.util.ArrayList;
import java.util.List;

public class  GoldMainActivity extends BaseCollectActivity implements
        View.OnClickListener, IGotoActivity {
    private LinearLayout ll_title;
    private TextView tv_title;
    /**
     * True while the drop-down selector is open; onClick toggles it and inVisibleSelectView resets
     * it together with the icon and views.
     */
    private boolean isSelect = false;
    private ImageView iv_select, discoverPage;
    private LinearLayout ll_view_select;
    private RelativeLayout rl_gold, rl_acount, rl_transfer;
    /**
     * The check mark currently visible; it starts at index 0 and showDisplayedChild swaps it.
     */
    private View checkView;
    /**
     * checkViews, titles and the click tags all use the same index order as the flipper's
     * children.
     */
    private ArrayList<View> checkViews = new ArrayList<View>();
    private ArrayList<String> titles = new ArrayList<String>();
    /**
     * Static, so every instance shares the values written last by initChildView.
     */
    public static String userId, userName, photoUrl;
    private ViewFlipper view_fliper;
    public static final String IMESSAGE = "imessage";
    public static final String CASHGOLD = "cashgold";
    /**
     * Number of loads still running; registerTask raises it and stopAnimation lowers it.
     */
    private int taskNum = 0;
    /**
     * Read from the "notify" extra; when true, finishGoldMain relaunches the task's base activity
     * before finishing.
     */
    private boolean notify = false;

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
        };
    };

    @Override
    public void viewActivity(Context context) {
        startGoldApp(context);
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_gold_main);
        System.err.println("onCreate:" + System.currentTimeMillis());
        Intent intent = getIntent();
        if (intent != null) {
            notify = intent.getBooleanExtra("notify", false);
        }
        ll_title = (LinearLayout) findViewById(R.id.ll_title);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_select = (ImageView) findViewById(R.id.iv_select);
        discoverPage = (ImageView) findViewById(R.id.iv_discover_page);
        ll_view_select = (LinearLayout) findViewById(R.id.ll_view_selecte);
        rl_gold = (RelativeLayout) findViewById(R.id.rl_gold);
        rl_acount = (RelativeLayout) findViewById(R.id.rl_acount);
        rl_transfer = (RelativeLayout) findViewById(R.id.rl_transfer);
        // Only the entry is hidden; child 2 still exists in the flipper and is refreshed by
        // initChildView and notifyChildView.
        rl_transfer.setVisibility(View.GONE);
        view_fliper = (ViewFlipper) findViewById(R.id.view_fliper);
        ll_title.setOnClickListener(this);
        rl_gold.setOnClickListener(this);
        rl_acount.setOnClickListener(this);
        rl_transfer.setOnClickListener(this);
        checkViews.add(findViewById(R.id.iv_gold_checked));
        checkViews.add(findViewById(R.id.iv_acount_checked));
        checkViews.add(findViewById(R.id.iv_transfer_checked));
        checkView = checkViews.get(0);
        titles.add(getString(R.string.my_glod));
        titles.add(getString(R.string.goldacount));
        titles.add(getString(R.string.trans_glod));
        // These tags are read back in onClick as the index passed to switchChildView.
        rl_gold.setTag(0);
        rl_acount.setTag(1);
        rl_transfer.setTag(2);
        iv_select.setVisibility(View.VISIBLE);
        // The starting child is chosen before user info loads, and the receiver is registered
        // last.
        dealWithMessage(getIntent());
        initUserInfo();
        regReceive();
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // On the login broadcast, child 0 is replaced at the same index so the MyGoldViewNew
            // casts still hold; it is then shown and user info is reloaded.
            if ("Login_save_userinfo".equalsIgnoreCase(action)) {
                view_fliper.removeViewAt(0);
                view_fliper.addView(new MyGoldViewNew(GoldMainActivity.this), 0);
                switchChildView(0);
                initUserInfo();
            }
        }
    };

    private void regReceive() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("Login_save_userinfo");
        registerReceiver(receiver, filter);
    }

    private boolean isUserLogin() {
        return ILoginService.getIntance().isUserLogin();
    }

    /**
     * Login state and a left-foreground flag, both captured in onStop and used by onResume.
     */
    boolean isLogin = false;
    boolean out = false;

    @Override
    protected void onStop() {
        super.onStop();
        // Lets onResume refresh just once after the activity comes back.
        out = true;
        isLogin = isUserLogin();
    }
    
 @Override
    protected void onResume() {
        super.onResume();
        // onResume already runs on the UI thread, so this Runnable runs at once.
        runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                // If the user was logged out at stop, only the login state is updated. Otherwise
                // child 0's header and gold number are refreshed. Example: logged in at stop gives
                // out=true and isLogin=true, so the else branch refreshes.
                if (!isLogin && out) {
                    out = false;
                    isLogin = isUserLogin();

                } else {
                    if (view_fliper != null
                            && view_fliper.getChildCount() > 1 && out) {
                        out = false;
                        ((MyGoldViewNew) view_fliper.getChildAt(0))
                                .initLoginOrNotHeadView();
                        ((MyGoldViewNew) view_fliper.getChildAt(0))
                                .notifyGoldNumber();

                    }
                }
                ((MyGoldViewNew) view_fliper.getChildAt(0))
                .showNewItemSpot();
                
            }
        });
        

    }

    private void initUserInfo() {
        // When logged in, the application delivers user info through a callback; otherwise the
        // login service's id is used with an empty name and photo.
        if (ILoginService.getIntance().isUserLogin()) {
            ((PublicApplication) getApplication()).getUserInfo(new IUserInfo() {
                @Override
                public void userInfo(final String userId, final String userName,
                        final String photo) {
                    System.err.println("initUserInfo 已登陆:"
                            + System.currentTimeMillis());

                    // initChildView runs on a new thread in both branches.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            initChildView(userId, userName, photo);
                        }
                    }).start();

                }
            });
        } else {
            System.err.println("initUserInfo 未登陆:"
                    + System.currentTimeMillis());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    initChildView(ILoginService.getIntance().getLoginUserId(),
                            "", "");
                }
            }).start();
        }

    }

    private void initChildView(String userId, String userName, String photo) {
        GoldMainActivity.userId = userId;
        GoldMainActivity.userName = userName;
        GoldMainActivity.photoUrl = photo;
        System.err.println("点击金币时间0000：" + System.currentTimeMillis());
        ((MyGoldViewNew) view_fliper.getChildAt(0)).excuteWebTask();
        System.err.println("点击金币时间1111：" + System.currentTimeMillis());
        // The transfer view is refreshed only for a logged-in user.
        if (isUserLogin()) {
            ((GoldTransferView) view_fliper.getChildAt(2)).refreshGold();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        LogUtil.println("onNewIntent>>>>>>>>>>>>>>>>>>>>>>>");
        // A new intent collapses the selector, picks the child from its extras and reloads the
        // children behind a progress view.
        inVisibleSelectView();
        dealWithMessage(intent);
        notifyChildView();
        super.onNewIntent(intent);
    }

    private void dealWithMessage(Intent intent) {
        // Example: IMESSAGE true with CASHGOLD present shows an alert and child 0. IMESSAGE true
        // without gold shows child 1, with no login check. No IMESSAGE shows child 0.
        boolean isMessage = intent.getBooleanExtra(IMESSAGE, false);
        String gold = intent.getStringExtra(CASHGOLD);
        if (isMessage) {
            if (!TextUtils.isEmpty(gold)) {
                ViewUtil.showMessageAlert(GoldMainActivity.this, gold);
                showDisplayedChild(0);
            } else {
                showDisplayedChild(1);
            }
        } else {
            showDisplayedChild(0);
        }
    }

    private void notifyChildView() {
        // The progress view shown here is dismissed by stopAnimation once taskNum drops to zero or
        // below.
        ViewUtil.showProgressView(GoldMainActivity.this, R.string.loading);
        ((MyGoldViewNew) view_fliper.getChildAt(0)).notifyViewData();
        ((GoldTransferView) view_fliper.getChildAt(2)).refreshGold();

    }

    /**
     * index must be 0, 1 or 2; the previous check mark is hidden before the new one is shown.
     */
    private void showDisplayedChild(int index) {
        tv_title.setText(titles.get(index));
        view_fliper.setDisplayedChild(index);
        checkView.setVisibility(View.INVISIBLE);
        checkView = checkViews.get(index);
        checkView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (ll_title == v) {
            // Each tap flips the selector open or closed and keeps the icon, list and discover
            // view in step.
            isSelect = !isSelect;
            iv_select
                    .setImageResource((isSelect ? R.drawable.view_select_up
                            : R.drawable.view_select_down));
            ll_view_select.setVisibility((isSelect ? View.VISIBLE : View.GONE));
            discoverPage.setVisibility((isSelect ? View.VISIBLE : View.GONE));
        } else if (rl_gold == v || rl_transfer == v || rl_acount == v) {
            inVisibleSelectView();
            // The tag was set as an Integer in onCreate, so the cast unboxes to the child index.
            switchChildView((Integer) v.getTag());
        }

    }

    private void switchChildView(int index) {
        // Hides the soft keyboard of the focused view before switching, so it doesn't stay over
        // the new child.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // Example: index 1 while logged out opens LoginActivity and leaves the current child
        // shown; index 0 is shown whatever the login state.
        if (isUserLogin()
                || index == 0) {
            // Account data is requested before the account child becomes visible.
            if (index == 1) {
                ((GoldAcountViewNew) view_fliper.getChildAt(1))
                        .getNetDataNew(null);
            }
            showDisplayedChild(index);
            if (index == 0) {
                ((MyGoldViewNew) view_fliper.getChildAt(0)).fromBack2Top();
            } else if (index == 2) {
                ((GoldTransferView) view_fliper.getChildAt(2)).clearValue();
            }
        } else {
            // 未登录时跳转到登录页
            Intent intent = new Intent(GoldMainActivity.this, LoginActivity.class);
            startActivity(intent);
        }

    }

    private void inVisibleSelectView() {
        iv_select.setImageResource(R.drawable.view_select_down);
        ll_view_select.setVisibility(View.GONE);
        discoverPage.setVisibility(View.GONE);
        isSelect = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first closes the selector, then returns to child 0, and only on child 0
            // notifies the application and exits.
            if (isSelect) {
                inVisibleSelectView();
            } else if (view_fliper.getDisplayedChild() != 0) {
                switchChildView(0);
            } else {
                ((PublicApplication) getApplication()).notifyActivityCancel();
                finishGoldMain();
            }
            handled = true;
        } else {
            // Only the back key is handled here; every other key goes to the superclass.
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Returns the base (root) activity of the first task getRunningTasks reports, or null when
     * that list is null.
     */
    private String getTopActivityName(Context context) {
        String topActivityClassName = null;
        ActivityManager activityManager = (ActivityManager) (context
                .getSystemService(android.content.Context.ACTIVITY_SERVICE));
        // The first in the list of RunningTasks is always the foreground task.
        // The android.permission.GET_TASKS permission is required.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager
                .getRunningTasks(1);
        if (runningTaskInfos != null) {
            ComponentName baseActivity = runningTaskInfos.get(0).baseActivity;
            topActivityClassName = baseActivity.getClassName();
        }
        return topActivityClassName;
    }

    private void finishGoldMain() {
        // 从通知进入时，退出后返回到当前任务栈的基础 Activity
        if (notify) {
            Intent intent = new Intent();
            // NEW_TASK permits the launch, and CLEAR_TOP brings an existing instance forward by
            // removing activities above it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClassName(GoldMainActivity.this,
                    getTopActivityName(GoldMainActivity.this));
            startActivity(intent);
        }

        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1 triggers a reload; RESULT_OK (-1), RESULT_CANCELED (0) and any other
        // code are ignored.
        if (resultCode == 1) {
            notifyChildView();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Follows the same order as the back key in onKeyDown.
     */
    public void onBack(View v) {
        if (isSelect) {
            inVisibleSelectView();
        } else {
            if (view_fliper.getDisplayedChild() != 0) {
                switchChildView(0);
            } else {
                ((PublicApplication) getApplication()).notifyActivityCancel();
                finishGoldMain();
            }
        }
    }

    public void registerTask() {
        taskNum++;
    }

    public void stopAnimation() {
        taskNum--;
        // Example: two registerTask calls and then two stopAnimation calls give 1 and then 0, so
        // progress is hidden on the second call.
        if (taskNum <= 0) {
            ViewUtil.dimissProgressView(GoldMainActivity.this);
        }
    }

    public static void startGoldApp(Context context) {
        Intent intent = new Intent(context, GoldMainActivity.class);
        // NEW_TASK lets a non-activity context start this activity; CLEAR_TOP removes activities
        // above an existing instance in its task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (receiver != null) {
            // unregisterReceiver throws if the receiver is not registered, so the exception is
            // caught and only printed.
            try {
                unregisterReceiver(receiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
