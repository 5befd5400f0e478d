/*
 * Hosts five tab fragments switched by the tabs_rg radio group through FragmentTabAdapter, plus a
 * right-hand filter panel that slides in over the content behind a clickable overlay. On creation
 * it wires the tabs and stores a random six-character session id when the stored one is "0". It
 * starts the login check service when logged in, stores the image setting by network type, creates
 * storage folders, asks for an update check and registers a receiver for the "stopUp" action.
 * toggleRight builds a fresh Cotton_FilterView on each show and drops it when the hide slide ends,
 * and onSearch hands the chosen map to the list tab. The update download and the login check each
 * use a started and bound service, whose binded flags make later requests call start on the kept
 * binder and make onDestroy unbind.
 */
package com.weltaro.cotton.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.jaldano.view.KDialog;
import com.jaldano.view.NumberKeyView;
import com.weltaro.cotton.adapter.FragmentTabAdapter;
import com.weltaro.cotton.base.BaseFragmentActivity;
import com.weltaro.cotton.core.BaseApplication;
import com.weltaro.cotton.core.CommonManager;
import com.weltaro.cotton.core.SettingsManager;
import com.weltaro.cotton.domain.UpdataInfo;
import com.weltaro.cotton.service.CheckLoginService;
import com.weltaro.cotton.service.DownloadService;
import com.weltaro.cotton.util.AsynHelper;
import com.weltaro.cotton.util.FileHelper;
import com.weltaro.cotton.util.LD;
import com.weltaro.cotton.util.MKAppHelper;
import com.weltaro.cotton.util.StringHelper;
import com.weltaro.cottonphone.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class Cotton_IndexAct extends BaseFragmentActivity implements Cotton_TabListFm.ShowRightListener {
    private RelativeLayout rellayContainer, rellayRight;
    private BaseApplication mApplication;
    private MKAppHelper xQAppHelper;
    private CommonManager commonManager;
    private AsynHelper asynHelper;
    private KDialog kDialog;
    private Activity currInstance;
    /**
     * Order here is the order handed to FragmentTabAdapter; setFragment checks radio buttons by
     * child index in tabs_rg.
     */
    public List<Fragment> fragments = new ArrayList<Fragment>();// 五个tab页面
    /**
     * Overlay shown only while the panel is open; a click closes an open filter child first,
     * otherwise hides the panel.
     */
    private RelativeLayout rellayOver;
    /**
     * Static so that static setFragment can reach it. It holds the group of the most recently
     * created instance, until that instance is destroyed.
     */
    private static RadioGroup rgs;
    private static String tag = "IndexAct";
    /**
     * -1 means no back press recorded yet; onKeyDown only exits when this is 0 or more.
     */
    private long lastBackClickTime = -1;
    /**
     * Flips at the start of each toggle, not when the 200 ms slide ends.
     */
    private boolean isShowRight = false;
    /**
     * Last map passed to onSearch, null until then; handed to each new Cotton_FilterView and
     * reused by onClearClick.
     */
    private Map<String, String> selectMap;
    private Cotton_FilterView filterView;

    /*
     * 更新实例
     */
    private DownloadService.DownloadBinder binder;// 实例
    /**
     * Set true only in conn.onServiceConnected and never reset, so later OK clicks call
     * binder.start directly.
     */
    private boolean binded;
    private UpdataInfo updateinfo;

    /*
     * 提醒实例
     */
    private CheckLoginService.CheckLoginBinder binderAlert;// 实例
    /**
     * Set true only in connAlert.onServiceConnected; checkLogin and onDestroy branch on it.
     */
    private boolean bindedAlert;
    private ReceiveBroadCast receiveBroadCast;
    /**
     * Action the receiver listens for; registered in init and unregistered in onDestroy.
     */
    private String brocastFlag = "stopUp";
    private NumberKeyView numberKey;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before init, which looks views up in this layout.
        setContentView(R.layout.cotton_fm_index);
        init();
    }

    private void init() {
        currInstance = this;
        mApplication = (BaseApplication) this.getApplication();
        xQAppHelper = new MKAppHelper(this);
        asynHelper = new AsynHelper(this);
        commonManager = new CommonManager(this);
        rellayContainer = (RelativeLayout) findViewById(R.id.rellayContainer);
        rellayRight = (RelativeLayout) findViewById(R.id.rellayRight);

        //create fragment
        tabIndexFm = new Cotton_TabIndexFm();
        // The list tab receives this activity, which implements its ShowRightListener.
        tabListFm = new Cotton_TabListFm(this);
        tabPriceListFm = new Cotton_TabPriceListFm();
        tabChenJiaoListFm = new Cotton_TabChenJiaoFm();
        tabUserCenterFm = new Cotton_TabUserCenterFm();

        fragments.add(tabIndexFm);
        fragments.add(tabListFm);
        fragments.add(tabPriceListFm);
        fragments.add(tabChenJiaoListFm);
        fragments.add(tabUserCenterFm);


        numberKey = new NumberKeyView(this);
        SettingsManager setting = new SettingsManager(this);
        // A stored id of "0" counts as unset: a random six-character id is stored and the cart
        // count reset to 0.
        if (setting.getmSid().equals("0")) {
            setting.storeSID(StringHelper.getRandomString(6));
            commonManager.setNum_cart(0);
        }

        rellayOver = (RelativeLayout) findViewById(R.id.rellayOver);
        rellayOver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // filterView is set here because the overlay becomes visible only in toggleRight,
                // right after initFilter.
                if (filterView.getIsShowChild()) {
                    filterView.closeChild(200);
                } else {
                    toggleRight();
                }
            }
        });
        rgs = (RadioGroup) findViewById(R.id.tabs_rg);
        findViewById(R.id.rellayRight).setVisibility(View.GONE);
        // The adapter is not kept in a field; the radio group and fragment list are handed to it.
        FragmentTabAdapter tabAdapter = new FragmentTabAdapter(this, fragments, R.id.tab_content, rgs);
        tabAdapter.setOnRgsExtraCheckedChangedListener(new FragmentTabAdapter.OnRgsExtraCheckedChangedListener() {
            @Override
            public void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index) {
                System.out.println("Extra---- " + index + " checked!!! ");
            }
        });
        //check login status
        if (mApplication.isLogin()) checkLogin();
        rellayOver.setVisibility(View.GONE);
        checkNetType();
        createFolder();
        // The result comes back through updateVersionCallBack; only code 1 opens the update
        // dialog.
        asynHelper.UpdateVersion(updateVersionCallBack);

        receiveBroadCast = new ReceiveBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction(brocastFlag);
        // Must be paired with unregisterReceiver in onDestroy.
        registerReceiver(receiveBroadCast, filter);
    }


    /**
     * check login status
     */
    public void checkLogin() {
        // The first call starts and binds, and connAlert.onServiceConnected calls start; later
        // calls reuse the kept binder. Binding goes through the application context, and onDestroy
        // unbinds through that same context.
        if (bindedAlert) {
            binderAlert.start();
        } else {
            Intent intent = new Intent(this, CheckLoginService.class);// 启动指定的服务
            getApplicationContext().startService(intent);
            // 绑定服务
            getApplicationContext().bindService(intent, connAlert, BIND_AUTO_CREATE);
        }
    }

    /**
     * init filter option
     */
    public void initFilter() {
        // Logs the width the panel had before it is resized below.
        LD.d("FILTER WIDTH --> " + rellayRight.getWidth());
        // Leaves a 60 px strip of content visible; on a 1080 px screen the panel is 1020 px wide.
        // The same 60 is rellayRightMarginLeft in toggleRight.
        int width = xQAppHelper.getScreemWidth() - 60;
        ViewGroup.LayoutParams reParams = rellayRight.getLayoutParams();
        reParams.width = width;
        rellayRight.setLayoutParams(reParams);
        // A new view is built on each show, seeded with selectMap so earlier choices reappear.
        filterView = new Cotton_FilterView(this, width, selectMap);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        filterView.setLayoutParams(params);
        // Removed again by removeFilterView at the end of the hide slide.
        rellayRight.addView(filterView);
    }

    private void removeFilterView() {
        rellayRight.removeView(filterView);
    }

    /**
     * click item
     *
     * @param view
     */
    public void onFilterSelect(View view) {

    }

    /**
     * search items
     */
    public void onSearch(Map<String, String> map) {
        // Kept for the next show and for onClearClick; the panel is open when this is called, so
        // toggleRight hides it.
        selectMap = map;
        toggleRight();
        tabListFm.search(selectMap);
    }

    /**
     * click fav button
     *
     * @param view
     */
    public void onShowFavClick(View view) {
        startActivity(new Intent(this, Cotton_MyGuanZhu.class));
    }

    /**
     * clear link button
     */
    public void onClearClick(View view) {
        // Reruns the list search with the map from the last onSearch (null if there was none) and
        // closes the panel.
        tabListFm.search(selectMap);
        toggleRight();
    }


    @Override
    public void touchMove(float tmpX) {
        LD.d("tempX-->" + tmpX);
    }

    /**
     * 显示/隐藏筛选条件
     */
    @Override
    public void toggleRight() {
        DisplayMetrics dm = new DisplayMetrics();
        // Screen width in pixels is the slide distance; on a 1080 px screen the panel moves
        // between x offset 1080 and 0.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int rellayRightMarginLeft = 60;
        int sw = dm.widthPixels;//屏的宽度
        int i = sw - rellayRightMarginLeft;
        // Local lookup of the same view held in the rellayRight field.
        RelativeLayout rellayRight = (RelativeLayout) findViewById(R.id.rellayRight);//容器(隐藏：状态)
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.rellayContent);
        if (isShowRight) {
            isShowRight = false;
            // Slides from its place to sw to the right; setFillAfter keeps it off screen after the
            // 200 ms end.
            TranslateAnimation translate = new TranslateAnimation(0, sw, 0, 0);//从右侧划出
            translate.setDuration(200);
            translate.setFillAfter(true);
            rellayRight.startAnimation(translate);
            rellayRight.layout(sw, -sw, 0, 0);//重置容器的位置
            translate.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                // After the slide the filter view is dropped and the container goes back to index
                // 0, beneath the other children, gone as at start: the next show's VISIBLE then
                // asks for a new layout, which the layout() call there would otherwise cancel.
                @Override
                public void onAnimationEnd(Animation animation) {
                    LD.d("---------------stop");
                    removeFilterView();
                    rellayRight.setVisibility(View.GONE);
                    rellayContainer.removeView(rellayRight);

                    rellayContainer.addView(rellayRight, 0);
                }
            });
            // The overlay goes at once, while the panel is still sliding out.
            rellayOver.setVisibility(View.GONE);
        } else {//显示
            // Builds the filter view before the panel is shown.
            initFilter();
            isShowRight = true;
            //让筛选容器处于最前面
            rellayContainer.removeView(rellayRight);
            // Children draw in index order, so index 2 puts the panel over the first two; this
            // index needs at least two other children in rellayContainer.
            rellayContainer.addView(rellayRight, 2);
            //重置筛选容器的位置ltrb(并非显示状态)
            rellayRight.layout(rellayRightMarginLeft, 0, 0, 0);
            rellayRight.setVisibility(View.VISIBLE);
            // Slides in from sw to its laid-out place over 200 ms, matching the hide.
            TranslateAnimation translate = new TranslateAnimation(sw, 0, 0, 0);
            translate.setDuration(200);
            translate.setFillAfter(true);
            rellayRight.startAnimation(translate);
            rellayOver.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置TAB索引
     *
     * @param index
     */
    public static void setFragment(int index) {
        ((RadioButton) rgs.getChildAt(index)).setChecked(true);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The receiver and the service bindings go with the screen, and so does the static group.
        unregisterReceiver(receiveBroadCast);
        // Unbinding a connection that was never bound throws IllegalArgumentException, hence the
        // flag checks.
        if (bindedAlert) {
            getApplicationContext().unbindService(connAlert);
        }
        if (binded) {
            getApplicationContext().unbindService(conn);
        }
        // Clears the static group only if it still belongs to this instance, so a newer instance's
        // group is kept.
        if (rgs == findViewById(R.id.tabs_rg)) {
            rgs = null;
        }
        super.onDestroy();
    }

    /**
     * Handles the back key; other keys go to super. A second press within 2000 ms of the first ends
     * the activity and the process. An earlier press only records the time, shows a toast and
     * returns false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) return super.onKeyDown(keyCode, event);
        boolean returnBool = false;

        Date date = new Date();
        // On the first press lastBackClickTime is -1, so tmpTime is meaningless and the >= 0 check
        // below guards it.
        long tmpTime = date.getTime() - lastBackClickTime;

        Log.d(tag, lastBackClickTime + "  || " + tmpTime);

        // Example: a press at 10000 ms stores 10000; a press at 11500 gives 1500, which is at most
        // 2000, and exits; one at 12500 gives 2500 and restarts the window.
        if (lastBackClickTime >= 0 && tmpTime <= 2000) {
            this.finish();
            System.exit(0);
            returnBool = super.onKeyDown(keyCode, event);
        } else {
            lastBackClickTime = date.getTime();
            xQAppHelper.showToast(this.getResources().getString(R.string.exit_msg));

        }
        return returnBool;

    }


    /**
     * check netType
     */
    private void checkNetType() {
        // Both branches keep the district id and remembered user name and set the welcome flag to
        // 1; only the image flag differs, 0 on 2G/3G and 1 otherwise. It runs on every creation,
        // so the stored image flag is rewritten each time.
        SettingsManager sm = new SettingsManager(this);
        int mIsLoadImg = 0;
        int mDistrictId = 0;
        int mIsShowWelcome = 0;
        String mRememberUserName = "";

        if (xQAppHelper.is2Gor3G()) {
            mIsLoadImg = 0;
            mDistrictId = sm.getmDistrictId();
            mIsShowWelcome = 1;
            mRememberUserName = sm.getmRememberUserName();
            sm.storeSettings(mIsLoadImg, mDistrictId, mIsShowWelcome, mRememberUserName);
            xQAppHelper.showToast("系统检测到您当前使用的是2G/3G网络,为节省流量关闭了图片显示");
        } else {
            mIsLoadImg = 1;
            mDistrictId = sm.getmDistrictId();
            mIsShowWelcome = 1;
            mRememberUserName = sm.getmRememberUserName();
            sm.storeSettings(mIsLoadImg, mDistrictId, mIsShowWelcome, mRememberUserName);
        }
    }


    /**
     * 创建文件夹
     */
    private void createFolder() {
        // The root is checked and created before its subfolders so the parent exists first.
        FileHelper fileHelper = new FileHelper(this);
        //创建 根文件夹
        if (!fileHelper.isFileExist("cotton/")) {
            fileHelper.createSDDir("cotton/");
        }
        //------
        if (!fileHelper.isFileExist("cotton/image/")) {
            fileHelper.createSDDir("cotton/image/");
        }
        //------
        if (!fileHelper.isFileExist("cotton/json/")) {
            fileHelper.createSDDir("cotton/json/");
        }
        //------
        if (!fileHelper.isFileExist("cotton/data/")) {
            fileHelper.createSDDir("cotton/data/");
        }
    }

    /**
     * 下载更新
     */
    private AsynHelper.UpdateVersionCallBack updateVersionCallBack = new AsynHelper.UpdateVersionCallBack() {

        @Override
        public void UpdateCallBack(int what, UpdataInfo info) {
            // Codes other than 1 are ignored.
            switch (what) {
                case 1:
                    showUpdateDialog(info);
                    break;
                default:
                    break;
            }
        }
    };

    protected void showUpdateDialog(UpdataInfo info) {
        // Kept so the OK callback can put it in the service intent as the "info" extra.
        updateinfo = info;
        kDialog = new KDialog(this);
        kDialog.getDialogContentTv().setVisibility(View.VISIBLE);
        kDialog.setBtnNoText(getString(R.string.com_btn_cancle));
        kDialog.setBtnOkText(getString(R.string.com_btn_ok));
        kDialog.setContent(info.getDescription());
        kDialog.setTitle(getString(R.string.main_update_version_dislog_title));
        kDialog.setDialogCallback(dialogCallback);
        kDialog.show();
    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int value = msg.arg1;
        }
    };
    /**
     * 下载更新回掉
     */
    private KDialog.Dialogcallback dialogCallback = new KDialog.Dialogcallback() {


        @Override
        public void dialogBtnOkClick() {
            // Once bound, the kept binder is started again and updateinfo is not sent to the
            // service again.
            if (binded) {
                binder.start();
            } else {
                Intent intent = new Intent(Cotton_IndexAct.this, DownloadService.class);
                // putExtra accepts an object only through its Serializable or Parcelable
                // overloads.
                intent.putExtra("info", updateinfo);
                getApplicationContext().startService(intent);// 启动指定的服务
                // 绑定服务
                getApplicationContext().bindService(intent, conn, BIND_AUTO_CREATE);
            }
        }

        @Override
        public void dialogBtnNoClick() {
        }
    };

    /**
     * 服务连接 下载更新
     */
    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast needs the service to return a DownloadBinder from its onBind.
            binder = (DownloadService.DownloadBinder) service;
            binded = true;
            // The first download starts here, once binding completes, not in dialogBtnOkClick.
            binder.start();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * check login status
     */
    private ServiceConnection connAlert = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast needs CheckLoginService to return a CheckLoginBinder from its onBind.
            binderAlert = (CheckLoginService.CheckLoginBinder) service;
            bindedAlert = true;
            // The first check starts here once bound; later ones start from checkLogin.
            binderAlert.start();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 2 is the one onOptionsItemSelected matches.
        menu.add(Menu.NONE, 2, 1, getString(R.string.menu_exit)).setIcon(
                android.R.drawable.ic_menu_close_clear_cancel);

        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case 2:
                // Only finishes this activity; unlike the double back press, it does not end the
                // process. The method returns false either way.
                finish();
                break;
        }
        return false;
    }

    private Cotton_TabIndexFm tabIndexFm;
    private Cotton_TabListFm tabListFm;
    private Cotton_TabPriceListFm tabPriceListFm;
    private Cotton_TabChenJiaoFm tabChenJiaoListFm;
    private Cotton_TabUserCenterFm tabUserCenterFm;

    private View.OnTouchListener etTouchListenne = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (!numberKey.getIsShow()) {
                EditText et = (EditText) v;
                numberKey.show(et);
            }
            return false;
        }
    };

    /**
     * Handles "stopUp" by hiding the right panel and taking it out of rellayContainer; isShowRight
     * and the overlay are left as they are, and the next show in toggleRight adds the panel back.
     */
    public class ReceiveBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LD.d("onREceive--------------->");
            // Looks the panel up through currInstance, this activity.
            RelativeLayout rr = (RelativeLayout) currInstance.findViewById(R.id.rellayRight);
            rr.setVisibility(View.GONE);
            rellayContainer.removeView(rr);
        }

    }
}
