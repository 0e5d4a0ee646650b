/*
 * Second-level screen that hosts one BaseFragment, whose class name comes from the "class" intent
 * extra, with second-depth mode turned on. While TriathlonMainFragmentActivity exists, onCreate
 * registers a CMHandler with it and pushes this activity onto its activity stack, and onDestroy
 * reverses both. If the main activity is absent, the screen finishes at once. A static handler
 * list lets other code broadcast messages to registered handlers. A home-key listener runs between
 * onResume and onPause; a home press shuts the app's screens down and shows the launcher.
 */
package com.samsung.accessory.triathlonmgr.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.samsung.accessory.triathlon.service.IBTRemoteService;
import com.samsung.accessory.triathlon.service.ServiceCallBack;
import com.samsung.accessory.triathlonmgr.R;
import com.samsung.accessory.triathlonmgr.Utilities;
import com.samsung.accessory.triathlonmgr.activity.settings.TriathlonSettingsMainConnectionDeviceActivity;
import com.samsung.accessory.triathlonmgr.apk.update.util.StubUtil;
import com.samsung.accessory.triathlonmgr.util.HomeKeyListen;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;
import com.samsung.android.uhm.framework.ui.base.GeneralActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class TriathlonSecondFragmentActivity extends GeneralActivity {
    private static final String TAG = "Triathlon_SecondFragmentActivity(Activity)";
    public static IBTRemoteService remoteService = null;

    /**
     * Message code posted to mHomeKeyHandler when the listener reports a home key press.
     */
    private static final int HANDLER_HOMEKEY_PRESSED = 10;

    /**
     * Shared by every instance and filled only through addCMSecondHandler and
     * removeCMSecondHandler; both send methods walk it in insertion order.
     */
    private static final ArrayList<Handler> mCMSecondHandlerList = new ArrayList<Handler>();
    public static CMSecondHandler mCMSecondHandler = null;
    /**
     * Registered with the main activity in onCreate and removed in onDestroy; it holds this
     * activity only weakly.
     */
    private final CMHandler mCMHandler = new CMHandler(this);

    private HomeKeyListen mHomeKeyListen = null;

    private Class<?> activityClass;
    private String classname;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "TriathlonSecondFragmentActivity --> onCreate()");

        // API 23 and up get the background color with dark status icons via the light-status-bar
        // flag, which only exists from M; API 21 and 22 get a separate indicator color instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.background));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.indicator_bar_color_los));
        }

        mActionBarButtonSelectorId = R.drawable.action_bar_button_background_selector;

        super.onCreate(savedInstanceState);

        if (!Utilities.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Utilities.enableStatusBarOpenByNotification(getWindow());

        mCMSecondHandler = new CMSecondHandler(this);

        // The extra must name a BaseFragment subclass with a public no-argument constructor; if
        // lookup or construction throws, the stack trace is printed, no fragment is shown and
        // onCreate carries on.
        classname = getIntent().getStringExtra("class");
        Log.d(TAG, "name:" + classname);
        try {
            activityClass = Class.forName(classname);

            BaseFragment fragment = (BaseFragment) activityClass.newInstance();
            fragment.setSecondDepth(true);

            // Only the app version screen gets arguments, and it receives just the "versionState"
            // string copied from the intent.
            if (classname.equals("com.samsung.accessory.triathlonmgr.activity.settings.TriathlonSettingsAppVersionActivity")) {
                String versionState = getIntent().getStringExtra("versionState");
                Log.d("TAG", "version status =>" + versionState);
                Bundle bundle = new Bundle();
                bundle.putString("versionState", versionState);
                fragment.setArguments(bundle);
            }

            showFragment(fragment);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // Without a main activity there is no stack or handler registry to join, so the screen
        // closes; registration and the home-key listener are set up only in the else branch.
        if (TriathlonMainFragmentActivity.getInstance() == null) {
            Log.e(TAG, " !!!!! TriathlonSecondFragmentActivity.getInstance() is null !!!!!");
            this.finish();
        } else {
            mCMHandler.setClassName(classname);
            TriathlonMainFragmentActivity.getInstance().addCMHandler(mCMHandler);
            TriathlonMainFragmentActivity.getInstance().pushActivityStack(this);
            initHomeKeyListen();
        }
    }

    @Override
    public void finish() {
        // The fade pair is applied after finish so that closing, like resuming, uses the fade
        // transition.
        super.finish();
        overridePendingTransition(R.anim.activity_fade_in,R.anim.activity_fade_out);
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "TriathlonSecondFragmentActivity --> onDestroy");
        // Unregistering mirrors onCreate: the handler and stack entry added there are removed here
        // while the main activity still exists.
        try {
            if (TriathlonMainFragmentActivity.getInstance() != null) {
                TriathlonMainFragmentActivity.getInstance().removeCMHandler(mCMHandler);
                TriathlonMainFragmentActivity.getInstance().popActivityStack(this);
            }
            classname = null;
        } catch (NullPointerException e) {
            Log.d(TAG, "TriathlonSecondFragmentActivity.getInstance() is null");
            e.printStackTrace();
        }
        super.onDestroy();

    }

    @Override
    public void onUserLeaveHint() {
        Log.d(TAG, "TriathlonSecondFragmentActivity onUserLeaveHint");
        super.onUserLeaveHint();
    }

    private static class CMHandler extends Handler{
        private String mClassName;
        /**
         * Weak reference so queued messages do not keep a finished activity alive; handleMessage
         * drops messages once it has been collected.
         */
        private final WeakReference<TriathlonSecondFragmentActivity> mActivity;

        public CMHandler(TriathlonSecondFragmentActivity activity) {
            mActivity = new WeakReference<TriathlonSecondFragmentActivity>(activity);
        }

        /**
         * Set in onCreate after construction, so it holds the hosted fragment's class name by the
         * time messages arrive.
         */
        public void setClassName(String className) {
                mClassName = className;
        }

        @Override
        public void handleMessage(Message msg) {
            TriathlonSecondFragmentActivity activity = mActivity.get();
            if(activity == null)
                return;
            switch (msg.what) {
            case 7100:
                Log.d(TAG, "clean up second depth");
                // Example: with mClassName equal to
                // TriathlonSettingsMainConnectionDeviceActivity's name, a 7100 message leaves the
                // screen open; any other hosted class finishes it.
                if (!TriathlonSettingsMainConnectionDeviceActivity.class.getName().equals(mClassName)) {
                    activity.finish();
                }
                break;
            case 7105:
                Log.d(TAG, "MESSAGE_SET_HF_WERARING_DETECTION");
                break;
            default:
                break;
            }
        }
    }

    /**
     * The public static field is replaced by each onCreate. Only message CB_BATT_LV is handled,
     * and it is only logged while the activity is not destroyed.
     */
    public static class CMSecondHandler extends Handler {
        /**
         * Weak so the static mCMSecondHandler field does not pin a destroyed activity; messages
         * are ignored once it is collected.
         */
        WeakReference<TriathlonSecondFragmentActivity> mRef;

        CMSecondHandler(TriathlonSecondFragmentActivity context) {
            mRef = new WeakReference<TriathlonSecondFragmentActivity>(context);
        }

        public void handleMessage(Message msg) {
            TriathlonSecondFragmentActivity activity = mRef.get();
            if (activity != null) {
                try {
                    switch (msg.what) {
                    case ServiceCallBack.CB_BATT_LV:
                        // The log is skipped for an activity already destroyed but not yet
                        // collected.
                        if(activity.isDestroyed() == false){
                            Log.d(TAG, "MainService.CMD_SET_BATT_LV");
                        }
                        break;
                    default:
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public String getClassName() {
        return classname;
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "TriathlonSecondFragmentActivity onResume");
        super.onResume();

        overridePendingTransition(R.anim.activity_fade_in,R.anim.activity_fade_out);

        mHomeKeyListen.start();
    }

    @Override
    protected void onPause(){
        Log.d(TAG, "TriathlonSecondFragmentActivity onPause");
        super.onPause();

        mHomeKeyListen.stop();
    }

    /**
     * Adds handler to the shared registry; adding the same handler twice makes it receive each
     * broadcast twice.
     */
    public static void addCMSecondHandler(Handler handler) {
        mCMSecondHandlerList.add(handler);
    }

    /**
     * List.remove drops only the first matching entry.
     */
    public static void removeCMSecondHandler(Handler handler) {
        mCMSecondHandlerList.remove(handler);
    }

    /**
     * status becomes the what of an empty message sent to each registered handler.
     */
    public static void sendAllCMHandler(int status) {
        for (int i = 0; i < mCMSecondHandlerList.size(); i++) {
            mCMSecondHandlerList.get(i).sendEmptyMessage(status);
        }
    }

    /**
     * Example: sendAllCMSecondHandler(ServiceCallBack.CB_BATT_LV, 80, 0) gives each registered
     * handler a message with what CB_BATT_LV, arg1 80 and arg2 0.
     */
    public static void sendAllCMSecondHandler(int command, int arg0, int arg1) {
        for (int i = 0; i < mCMSecondHandlerList.size(); i++) {
            Message message = new Message();
            message.what = command;
            message.arg1 = arg0;
            message.arg2 = arg1;
            mCMSecondHandlerList.get(i).sendMessage(message);
        }
    }

    public void OnClickButtonNext(View v) {
        // Only on tablets hosting the setup wizard notification screen does Next return RESULT_OK
        // with the original intent and close; in every other case the click does nothing.
        if (Utilities.isTablet()
                && classname
                        .equals("com.samsung.accessory.triathlonmgr.activity.setupwizard.SetupWizardNotificationManageActivity")) {
            Intent intent = getIntent();
            setResult(RESULT_OK, intent);
            this.finish();
            Log.d(TAG, "OnClickButtonNext + " + classname);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "requestCode: " + requestCode + " resultCode: " + resultCode);

        // Request code 0 clears downloaded APKs via StubUtil whatever the result code; all results
        // are then passed to the base class.
        if (requestCode == 0) {
            StubUtil.removeDownloadedApks();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initHomeKeyListen() {
        mHomeKeyListen = new HomeKeyListen(this);

        // The press is forwarded as a message rather than handled inline, so the shutdown work
        // runs on mHomeKeyHandler's thread; a long press is only logged.
        mHomeKeyListen.setOnHomeBtnPressListener(new HomeKeyListen.OnHomeBtnPressLitener() {
            @Override
            public void onHomeBtnPress() {
                Log.d(TAG, "HOME key pressed!!");
                Message msg = mHomeKeyHandler.obtainMessage(HANDLER_HOMEKEY_PRESSED);
                mHomeKeyHandler.sendMessage(msg);
            }

            @Override
            public void onHomeBtnLongPress() {
                Log.d(TAG, "HOME key long pressed!!");
            }
        });
    }

    /**
     * Created during construction, so it is bound to the looper of the thread that builds the
     * activity.
     */
    private final Handler mHomeKeyHandler = new Handler() {
        public void handleMessage(Message msg) {
            Log.i(TAG, "CM::mHandler() : " + msg.what);
            switch(msg.what) {
                case HANDLER_HOMEKEY_PRESSED:
                    // A stealth-shutdown broadcast goes out first, then the launcher is brought
                    // forward, then every tracked activity and the main activity are finished.
                    Intent intent = new Intent();
                    intent.setAction("com.samsung.uhm.action.STEALTH_SHUTDOWN");
                    sendBroadcast(intent);

                    Intent i = new Intent(Intent.ACTION_MAIN);
                    i.addCategory(Intent.CATEGORY_HOME);
                    startActivity(i);

                    TriathlonMainFragmentActivity.getInstance().finishAllActivity();
                    TriathlonMainFragmentActivity.getInstance().finish();
                    break;
                default:
                    break;
            }
        }
    };
}
