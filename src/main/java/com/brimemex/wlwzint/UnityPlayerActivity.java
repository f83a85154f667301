/*
 * Hosts the Unity player as the game's only Android activity and wires third-party services around
 * it: crash reporting, the OneSDK channel layer, a module manager, a voice engine, a screen
 * recorder, a battery listener, a screen-brightness observer and an on-demand sprite window. Most
 * lifecycle, input and result callbacks first run the platform behaviour, then forward the same
 * event to OneSDK (with empty completion callbacks) and finally to ModuleManager. Input events go
 * to the Unity player through injectEvent, and the back key also starts the OneSDK exit flow.
 * Results flow back into the game through UnitySendMessage calls on the "Platform" object: sprite
 * actions, matched questions, screen-recorder outcomes and brightness changes.
 */
package com.brimemex.wlwzint;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.brimemex.onesdk.onesdkcore.onesdk.IOneSDKAPICallback;
import com.brimemex.onesdk.onesdkcore.onesdk.OneSDKManagerAPI;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.gcloud.voice.GCloudVoiceEngine;
import com.unity3d.player.UnityPlayer;
import com.tortatix.fairy.sdk.FairyConfiguration;
import com.tortatix.fairy.sdk.FairySdk;
import com.tortatix.wulin.module.core.ModuleManager;
import com.tortatix.wulin.screenrecorder.ScreenRecorder;
import com.wm.shh.wl.PlatformHelper;
import com.wm.shh.wl.SDKService;

import java.util.Locale;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
import static com.unity3d.player.UnityPlayer.UnitySendMessage;

public class UnityPlayerActivity extends Activity{



    /**
     * Created in onCreate and used unguarded in onResume, onConfigurationChanged,
     * onWindowFocusChanged and most input handlers, so those callbacks rely on onCreate having run
     * first.
     */
    protected UnityPlayer mUnityPlayer;
    private BatteryReceiver receiver=null;

    public static String TMP_PATH = "head.jpg";
    /**
     * Written by BatteryReceiver from ACTION_BATTERY_CHANGED extras: current is the level and
     * total the scale, so the charge percentage is current * 100 / total, e.g. 45 of 100 gives 45
     * percent; both are 0 until the first broadcast arrives.
     */
    public  static  int current;
    public  static  int total;
    private String TAG = "UnityPlayerActivity";

    /**
     * Set by initSprite to the pixel offset at which the sprite window clears the side button
     * column and the title bar; the Fairy builder below is given only the size, so these fields
     * just hold the result.
     */
    public int xCordinate;
    public int yCordinate;

    /**
     *
     游戏id(游戏渠道)在此定义
     * */

    private final int gameId = 1;
    private final int LHChannelId = 2;
    private final int OtherChannelId = 3;

    /**
     * Design-space sizes of the in-game background panel, its button column and title bar, and the
     * sprite window, scaled to real pixels in initSprite.
     */
    private final float bgWidth = 1041;//设计大小
    private final float bgHeight = 591;
    private final float btnWidth = 245;
    private final float titleHeight = 47;
    private final float bgForSpriteWidth = 782;//设计大小
    private final float bgForSpriteHeight = 528;
    /**
     * Pixel size of the sprite window, computed in initSprite and passed to
     * FairyConfiguration.setSize.
     */
    private int viewWidth;
    private int viewHeight;


    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        ModuleManager.INSTANCE.onTrimMemory(level);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // An empty result array means the request was interrupted, so OneSDK only sees completed
        // requests, while super and ModuleManager still get every result.
        if(grantResults.length>0)
        {
            OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onRequestPermissionsResult(requestCode, permissions, grantResults, new IOneSDKAPICallback.ICompleteCallback() {
                @Override
                public void onComplete() {
                }
            });
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ModuleManager.INSTANCE.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    @Override protected void onCreate(Bundle savedInstanceState)
    {
        Log.e("ONxxx", "onCreate : this = " + this);
        // ModuleManager is given the activity before anything else, so its modules exist by the
        // time later lifecycle calls are forwarded to them.
        ModuleManager.INSTANCE.initApi(this);

        Context baseCtx =getApplicationContext();
        // Crash reporting starts before super.onCreate so failures during the rest of start-up are
        // captured; the custom user strategy is used only when PlatformHelper supplies one.
        CrashReport.UserStrategy strategy = PlatformHelper.InitUserStrategy(baseCtx);// 用户自定义信息
        if(null != strategy) {
            CrashReport.initCrashReport(baseCtx, "YOUR_BUGLY_APP_ID", false, strategy);
        } else {
            CrashReport.initCrashReport(baseCtx, "YOUR_BUGLY_APP_ID", false);
        }

        // Window features must be requested before any content is set, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        // Keeps the screen awake during play and asks for an opaque 32-bit surface for the Unity
        // render view.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFormat(PixelFormat.RGBX_8888);

        // OneSDK must be initialised here, because every later lifecycle method calls
        // getOneSDKAPI() on it without a null check.
        OneSDKManagerAPI.INSTANCE.initOneSDKAPI(this);

        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkSetDebug(false);


        SDKService service = new SDKService();
        service.init(this);

        // The Unity player view becomes the whole content view and takes focus so key events reach
        // the activity.
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();

        //注册电量接收，以监听游戏电量情况
        receiver = new BatteryReceiver();
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current level
        // at once and fills current and total right away; the receiver is unregistered in
        // onDestroy.
        IntentFilter filter=new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        this.registerReceiver(receiver, filter);

        GCloudVoiceEngine.getInstance().init(this.getApplicationContext(),this);

        //screen record
        mScreenRecorder = new ScreenRecorder(this);
        // The field initializer for mScreenRecorder runs before onCreate, so the instance created
        // here is the one later used in onActivityResult and onDestroy.
        mScreenRecorder.setCallBack(mScreenRecordCallBack);

        // Forwarded last so modules see an activity whose window, SDKs and Unity player are
        // already set up.
        ModuleManager.INSTANCE.onCreate(savedInstanceState);
    }

    /**
     * Sizes and places the sprite window from the real display size and starts the Fairy SDK with
     * it; nothing in this class calls it, so it waits for an outside caller.
     */
    public void initSprite(){
        //加载精灵
        DisplayMetrics dm = new DisplayMetrics();
        // getRealMetrics includes system bars and exists only from API 17; older devices fall back
        // to the usable display area.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        } else {
            getWindowManager().getDefaultDisplay().getMetrics(dm);
        }
        int screenWidth;
        int screenHeight;
        // The longer side is always treated as width, so the landscape layout math holds even if
        // the display reports portrait metrics.
        if( dm.widthPixels >=  dm.heightPixels){
            screenWidth = dm.widthPixels ;
            screenHeight = dm.heightPixels;
        } else
        {
            screenWidth = dm.heightPixels ;
            screenHeight =  dm.widthPixels;
        }
                /*吊起精灵窗口*/
        float screenWidth_Float = screenWidth;
        float screenHeight_Float = screenHeight;
        float designHeight = 640.0f;
        float viewAR = screenWidth_Float / screenHeight_Float;
        //真实宽高比
        if(viewAR<1.7){
            // Screens narrower than about 1.7:1, such as 4:3 tablets, get a taller design height,
            // which shrinks the scale and leaves room for the panel's width.
            designHeight =  850.0F;
        }
        // Simplifies to screenHeight / designHeight, one scale factor for both axes; for 1920x1080
        // the ratio 1.78 keeps designHeight 640, giving a scale of 1080 / 640 = 1.6875.
        float viewLevelRatio = screenWidth_Float / (designHeight/screenHeight_Float * screenWidth_Float);
        // With scale 1.6875 the sprite window is 782 * 1.6875 = 1319 px wide and 528 * 1.6875 =
        // 891 px tall after truncation.
        viewWidth = (int)(bgForSpriteWidth * viewLevelRatio);
        viewHeight = (int)(bgForSpriteHeight * (screenHeight_Float/designHeight));
        //窗口位置避开按钮和标题栏
        xCordinate = (int)((screenWidth_Float-viewLevelRatio*bgWidth)/2 + viewLevelRatio*btnWidth);
        yCordinate = (int)((screenHeight_Float-screenHeight_Float/designHeight*bgHeight)/2 + screenHeight_Float/designHeight*titleHeight);
        // The game and channel ids are the fixed fields above; the window is forced to sensor
        // landscape and sized from viewWidth and viewHeight.
        FairyConfiguration config = new FairyConfiguration.Builder(UnityPlayerActivity.this)
                // REQUIRED - Game ID
                // 必填，游戏ID
                .setGameId(gameId)
                .setChannelId(LHChannelId)
                // OPTIONAL - Fairy Server URL
                // 可选，设置Service地址
                .setServer("http://assistant.service.example")
                // OPTIONAL - Screen Orientation
                // 可选，精灵窗口的显示方向
                .setScreenOrientation(SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
                /**
                 * OPTIONAL - 精灵窗口的尺寸
                 * 可选。width:精灵窗口的宽度 （单位：px）。
                 *        height:精灵窗口的高度（单位：px）。
                 */
                .setSize(viewWidth,viewHeight)
                // OPTIONAL - Locale
                // 可选，初始化当前使用的语言
                .setLocale(Locale.SIMPLIFIED_CHINESE)
                // OPTIONAL - load status listener
                // 可选，精灵加载完毕的监听器
                .setOnFairyWindowLoadedListener(new FairySdk.OnFairyWindowLoadedListener() {
                    @Override
                    public void onFairyLoadCompleted() {
                    }
                })
                // OPTIONAL - Invisible listener
                // 可选，精灵窗口被隐藏时的监听器
                .setOnFairyWindowInvisibleListener(new FairySdk.OnFairyWindowInvisibleListener() {
                    @Override
                    public void onWindowInvisible(boolean isAutoHidden) {
                    }
                })
                // OPTIONAL - action listener
                // 可选，精灵点击动作的监听器，当精灵按钮被点击时返回执行的动作
                .setActionListener(new FairySdk.ActionListener() {
                    @Override
                    public void onActionInvoke(String action) {
                        // Each sprite button action string is passed unchanged to the Unity
                        // "Platform" object.
                        UnitySendMessage("Platform", "OnSpriteAction", action);
                    }
                })
                .setQuestionMatchedListener(new FairySdk.QuestionMatchedListener(){
                    @Override
                    public void onQuestionMatched(String rightQuestion){
                        Log.i("Fairy", "Right Question : " + rightQuestion);
                        //这里添加发送正确问题给unity事件
                        UnitySendMessage("Platform", "OnSendAccurateKeyword", rightQuestion);
                    }
                })
                .build();

        // The SDK is initialised only by this call; onPause and onConfigurationChanged also use
        // FairySdk.getInstance() directly.
        FairySdk.getInstance().init(config);
        Log.i("Fairy", "orientation is : " + Integer.toString(getResources().getConfiguration().orientation));
    }


    @Override protected void onActivityResult(int requestCode, int resultCode,
            Intent data)
    {
        Log.e("ONxxx", "onActivityResult run resCode = " +resultCode + ", reqcode = " + requestCode);

        // Results go first to super, then OneSDK, then the screen recorder (which handles the
        // capture-permission reply) and finally the modules.
        super.onActivityResult(requestCode, resultCode, data);

        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onActivityResult(requestCode, resultCode, data, new IOneSDKAPICallback.ICompleteCallback() {
            @Override
            public void onComplete() {
            }
        });

        mScreenRecorder.onActivityResult(requestCode, resultCode, data);
        ModuleManager.INSTANCE.onActivityResult(requestCode, resultCode, data);
    }


    @Override protected void onStart()
    {
        Log.e("ONxxx", "onStart run");

        super.onStart();

        // 调用SDK接口
        // 屏幕亮度改变监听
        registerBrightnessObserver();

        // Brightness observation is tied to the visible lifetime: registered here and unregistered
        // in onStop.
        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onStart(new IOneSDKAPICallback.ICompleteCallback() {
            @Override
            public void onComplete() {
            }
        });
        ModuleManager.INSTANCE.onStart();
    }

    @Override protected void onRestart()
    {
        Log.e("ONxxx","onReStart run");

        super.onRestart();

        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onRestart(new IOneSDKAPICallback.ICompleteCallback() {
            @Override
            public void onComplete() {
            }
        });
        ModuleManager.INSTANCE.onRestart();
    }

    @Override protected void onDestroy ()
    {
        Log.e("ONxxx", "onDestroy run");

        super.onDestroy();
        // Undoes the battery registration from onCreate before the recorder and SDKs are torn
        // down.
        unregisterReceiver(receiver);
        mScreenRecorder.onDestroy();
        // Quitting Unity and ending the process wait for OneSDK's completion callback, so the game
        // stays alive until the channel SDK reports it has finished cleaning up.
        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onDestroy(new IOneSDKAPICallback.ICompleteCallback() {
            @Override
            public void onComplete() {
                if (mUnityPlayer != null)
                {
                    mUnityPlayer.quit();
                }
                // Ends the whole process rather than just the activity.
                System.exit(0);
            }
        });

        ModuleManager.INSTANCE.onDestroy();
    }

    @Override protected void onPause()
    {
        Log.e("ONxxx","onPause run");

        super.onPause();

        Log.i("Fairy", "Unity Ready To Pause!");
        // While the sprite window is showing, Unity is left running behind it; it is paused only
        // when the sprite is hidden.
        if(!FairySdk.getInstance().isShowing()){
            if(mUnityPlayer != null)
            {
                Log.i("Fairy", "Unity Pause!");
                mUnityPlayer.pause();
            }
        }

        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onPause(new IOneSDKAPICallback.ICompleteCallback() {
            @Override
            public void onComplete() {
            }
        });
        ModuleManager.INSTANCE.onPause();
    }

    @Override protected void onResume()
    {
        Log.e("ONxxx", "onResume run");

        super.onResume();

        // Resumed unconditionally, which also covers the case where onPause skipped pausing
        // because the sprite was showing.
        mUnityPlayer.resume();

        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onResume(new IOneSDKAPICallback.ICompleteCallback() {
            @Override
            public void onComplete() {
            }
        });
        ModuleManager.INSTANCE.onResume();
    }

    @Override protected void onStop()
    {
        Log.i("Fairy", "Unity Ready To Stop!");

        Log.e("ONxxx","onStop run");

        super.onStop();

        // 注意：请在onStop回调中关闭屏幕亮度改变监听！
        unregisterBrightnessObserver();

        // Matches registerBrightnessObserver in onStart, so no brightness callbacks reach Unity
        // while the activity is stopped.
        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onStop(new IOneSDKAPICallback.ICompleteCallback() {
            @Override
            public void onComplete() {
            }
        });
        ModuleManager.INSTANCE.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration config)
    {
        Log.e("ONxxx", "onConfigurationChanged : config = " + config);

        super.onConfigurationChanged(config);
        // Unity, the sprite SDK, OneSDK and the modules all receive the new configuration, which
        // matters when the sprite window rotates with the sensor.
        mUnityPlayer.configurationChanged(config);
        //在横竖屏切换时，需要调用SDK接口
        FairySdk.getInstance().onConfigurationChanged(config);

        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onConfigurationChanged(config, new IOneSDKAPICallback.ICompleteCallback() {
            @Override
            public void onComplete() {
            }
        });

        ModuleManager.INSTANCE.onConfigurationChanged(config);

    }


    @Override public void onWindowFocusChanged(boolean hasFocus)
    {
        Log.e("ONxxx", "onWindowFocusChanged : foucus = " + hasFocus);

        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);

        ModuleManager.INSTANCE.onWindowFocusChanged(hasFocus);
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // ACTION_MULTIPLE events, such as batched or character-string input, bypass onKeyDown and
        // onKeyUp and go straight to Unity; all others take the normal dispatch path.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.e("ONxxx", "onKeyUp : keyCode = " + keyCode + ", keyEvent = " + event);
        // Key releases always go to Unity, including the back key, so the game sees both halves of
        // each press.
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event)
    {
        Log.e("ONxxx", "onKeyDown : keyCode = " + keyCode + ", keyEvent = " + event);

        // Before the Unity player exists, keys fall back to default activity handling.
        if (mUnityPlayer == null)
            return super.onKeyDown(keyCode, event);

        // Every key except back goes straight to Unity without touching OneSDK.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return mUnityPlayer.injectEvent(event);
        }

        // OneSDK decides who shows the exit dialog: if the game shows its own, the SDK is
        // released; if the channel showed one, the activity is finished.
        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onKeyDown(keyCode, event, new IOneSDKAPICallback.IExitCallback() {
            @Override
            public void onGameHasExitView() {
                OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onRelease(new IOneSDKAPICallback.ICompleteCallback() {
                    @Override
                    public void onComplete() {

                    }
                });
            }

            @Override
            public void onChannelHasExitView() {
                //渠道接入商自己进行退出banner，则在此回调里把本活动直接finish
                finish();
            }
        });

        // The back press is still passed to Unity after the exit flow starts, so the game can
        // react to it as well.
        return mUnityPlayer.injectEvent(event);

    }

    @Override public boolean onTouchEvent(MotionEvent event)
    {
        Log.e("ONxxx", "onTouchEvent : event = " + event);

        // Touch and generic motion events are logged and then handed whole to Unity, which reports
        // whether it consumed them.
        return mUnityPlayer.injectEvent(event);
    }

    @Override public boolean onGenericMotionEvent(MotionEvent event)
    {
        Log.e("ONxxx", "onGenericMotionEvent : event = " + event);

        return mUnityPlayer.injectEvent(event);
    }


    @Override protected void onNewIntent(Intent intent)
    {
        Log.e("ONxxx", "onNewIntent : this = " + this);

        super.onNewIntent(intent);

        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onNewIntent(intent, new IOneSDKAPICallback.ICompleteCallback() {
            @Override
            public void onComplete() {
            }
        });
        ModuleManager.INSTANCE.onNewIntent(intent);
    }

    @Override public void onAttachedToWindow()
    {
        Log.e("ONxxx", "onAttachedToWindow run");

        super.onAttachedToWindow();

        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onAttachedToWindow(new IOneSDKAPICallback.ICompleteCallback() {
            @Override
            public void onComplete() {
            }
        });

        ModuleManager.INSTANCE.onAttachedToWindow();
    }

    @Override public void onDetachedFromWindow()
    {
        Log.e("ONxxx", "onDetachedFromWindow run this : " + this);

        super.onDetachedFromWindow();

        ModuleManager.INSTANCE.onDetachedFromWindow();
    }

    @Override public void onSaveInstanceState(Bundle savedInstanceState)
    {
        Log.e(TAG, "onSaveInstanceState run this : " + this);

        super.onSaveInstanceState(savedInstanceState);

        ModuleManager.INSTANCE.onSaveInstanceState(savedInstanceState);
    }

    @Override public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        Log.e(TAG, "onRestoreInstanceState run this : " + this);

        super.onRestoreInstanceState(savedInstanceState);
        ModuleManager.INSTANCE.onRestoreInstanceState(savedInstanceState);
    }

    public static final int RECORD_SCREEN_CODE = 400;
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    };

    private ScreenRecorder mScreenRecorder = null;
    /**
     * Passes each recorder outcome to the Unity "Platform" object under a method name equal to the
     * callback name, with the file path on stop success and a message otherwise.
     */
    private ScreenRecorder.ScreenRecordCallback mScreenRecordCallBack = new ScreenRecorder.ScreenRecordCallback() {
        @Override
        public void OnScreenRecordStopSuccess(String path) {
            UnitySendMessage("Platform", "OnScreenRecordStopSuccess", path);
        }

        @Override
        public void OnScreenRecordStopFail(String message) {
            UnitySendMessage("Platform", "OnScreenRecordStopFail", message);
        }

        @Override
        public void OnScreenRecordStartSuccess(String message) {
            UnitySendMessage("Platform", "OnScreenRecordStartSuccess", message);
        }

        @Override
        public void OnScreenRecordStartFail(String message) {
            UnitySendMessage("Platform", "OnScreenRecordStartFail", message);
        }

        @Override
        public void OnScreenRecordError(String message) {
            UnitySendMessage("Platform", "OnScreenRecordError", message);
        }

        @Override
        public void OnScreenRecordCancelSuccess(String message) {
            UnitySendMessage("Platform", "OnScreenRecordCancelSuccess", message);
        }

        @Override
        public void OnScreenRecordCancelFail(String message) {
            UnitySendMessage("Platform", "OnScreenRecordCancelFail", message);
        }
    };

    /**
     * Settings URIs resolved once per activity: the brightness mode, the manual brightness value
     * and the auto-brightness adjustment key; the observer compares incoming URIs against them.
     */
    private final Uri BRIGHTNESS_MODE_URI = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS_MODE);
    private final Uri BRIGHTNESS_URI      = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
    // slider
    private final Uri BRIGHTNESS_ADJ_URI  = Settings.System.getUriFor("screen_auto_brightness_adj");
    /**
     * Guards against registering the observer twice when onStart runs again after onRestart.
     */
    private boolean isRegisteredOberver = false;
    /**
     * The Handler is created on the thread that builds the activity, the main thread, so onChange
     * runs there.
     */
    private ContentObserver mBrightnessObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            // Older callers give no URI; passing null makes the change report as "other".
            this.onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange);
            // Changes flagged as caused by this observer itself are ignored.
            if (selfChange) return;

            // Maps the changed setting to the label Unity receives: "mode", "manul", "auto", or
            // "other" for a null or unknown URI.
            String value = "other";
            if (BRIGHTNESS_MODE_URI.equals(uri)) {
                value = "mode";
            } else if (BRIGHTNESS_URI.equals(uri)) {
                value = "manul";
            } else if (BRIGHTNESS_ADJ_URI.equals(uri)) {
                value = "auto";
            }

            UnitySendMessage("Platform", "OnScreenBrightnessChange", value);
        }
    };

    protected void registerBrightnessObserver() {
        try {
            if (!isRegisteredOberver) {
                Log.d(TAG, "register BrightnessObserver");
                ContentResolver resolver = getContentResolver();
                // Clears any earlier registration first, so the three registrations below are the
                // only ones active.
                resolver.unregisterContentObserver(mBrightnessObserver);
                resolver.registerContentObserver(BRIGHTNESS_MODE_URI, false, mBrightnessObserver);
                resolver.registerContentObserver(BRIGHTNESS_URI, false, mBrightnessObserver);
                resolver.registerContentObserver(BRIGHTNESS_ADJ_URI, false, mBrightnessObserver);
                isRegisteredOberver = true;
            }
        }catch (Throwable  e) {
            // Any failure is logged and swallowed, leaving isRegisteredOberver false so the next
            // onStart tries again.
            Log.d(TAG, "register BrightnessObserver error! " + e);
        }
    }

    protected void unregisterBrightnessObserver() {
        try {
            if (isRegisteredOberver) {
                Log.d(TAG, "unregister BrightnessObserver");
                // One unregister call removes the observer from all three URIs it was registered
                // on.
                getContentResolver().unregisterContentObserver(mBrightnessObserver);
                isRegisteredOberver = false;
            }
        }catch (Throwable  e) {
            // On failure the flag stays true, so the next unregister attempt will try again.
            Log.d(TAG, "unregister BrightnessObserver error! " + e);
        }
    }

    /**
     * 电量接收，当前电量
     */
    private class BatteryReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // "level" and "scale" are the standard BatteryManager extras; a missing extra reads as
            // 0.
            current=intent.getExtras().getInt("level");
            total=intent.getExtras().getInt("scale");
        }
    }
}
