/*
 * Builds a floating control panel in code: a 400×150 dp translucent rounded box holding a row of
 * four equal tiles (GCM/BLE, HID, SPP, hide), then a thin rule, then a bottom bar with an info
 * line and a settings button. Icons are decoded from PNG assets through inputStream2Drawable, and
 * the finally block closes the asset streams. The BLE feature flag, Config.getSupportHID and
 * MyWindowManager.isHIDSupport are read once during construction to choose which tile gets a "推荐"
 * (recommended) badge and how each tile stacks its content. Each tile's click listener and the HID
 * list callback are handed this view. refreshConnectState rewrites the labels from
 * MyWindowManager's connection flags.
 */
package com.xj.gamesir.floatwindow;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xj.gamesir.sdk.bluetooth.BluetoothInstance;
import com.xj.gamesir.sdk.bluetooth.HidConncetUtil;

import java.io.InputStream;

public class FloatWindowBigView extends LinearLayout {

    /**
     * Shared by every instance and written only at the end of the constructor, so these hold the
     * pixel size of the most recently built panel and stay 0 until one is built; at density 2.0
     * that is 800 × 300.
     */
    public static int viewHeight;
    public static int viewWidth;

    /**
     * Taken from the context and used only by the constructor to open the icon files.
     */
    private AssetManager assets;

    public FloatWindowBigView(final Context context) {
        super(context);
        assets = context.getAssets();

        this.setOrientation(LinearLayout.VERTICAL);
        // Sizes are given in dp and converted once; at density 3.0, 400 dp becomes 1200 px and 150
        // dp becomes 450 px.
        final int root_with = dip2px(context, 400f);
        final int root_height = dip2px(context, 150f);

        LayoutParams lp = new LayoutParams(root_with, root_height);
        // Declared outside the try and set to null so the finally block can close whichever
        // streams did open.
        InputStream hidIconStream = null;
        InputStream sppIconStream = null;
        InputStream helpIconStream = null;
        InputStream hideIconStream = null;
        InputStream settingIconStream = null;
        // Any exception from an asset open or a later step jumps to the catch, and the rest of the
        // build is skipped.
        try {
            hidIconStream = assets.open("gamesir_conn_hid.png");
            sppIconStream = assets.open("gamesir_conn_spp.png");
            helpIconStream = assets.open("gamesir_conn_help.png");
            hideIconStream = assets.open("gamesir_conn_hide.png");
            settingIconStream = assets.open("gamesir_bluetoothsetting.png");
            this.setLayoutParams(lp);
            GradientDrawable background = new GradientDrawable();
            background.setShape(GradientDrawable.RECTANGLE);
            // parseColor reads #AARRGGBB, so the C0 alpha (192 of 255) makes the panel partly
            // see-through; the stroke adds a 1 dp light border.
            background.setColor(Color.parseColor("#C0211b1a"));
            background.setCornerRadius(20f);
            background.setStroke(dip2px(context, 1f), Color.parseColor("#FFEBEBEB"));
            this.setBackground(background);
            //first options
            LinearLayout selectMode = new LinearLayout(context);
            int select_mode_hight = dip2px(context, 100f);
            LayoutParams selectModeLp = new LayoutParams(LayoutParams.MATCH_PARENT, select_mode_hight);
            selectMode.setOrientation(LinearLayout.HORIZONTAL);
            selectMode.setGravity(Gravity.CENTER);
            //ble
            GradientDrawable bleBackground = new GradientDrawable();
            bleBackground.setShape(GradientDrawable.RECTANGLE);
            // The radii come as four (x, y) pairs in the order top-left, top-right, bottom-right,
            // bottom-left. Only the first tile's top-left is rounded, matching the panel's outer
            // 20 px corner, while the hide tile rounds only its top-right.
            bleBackground.setCornerRadii(new float[]{20f, 20f, 0f, 0f, 0f, 0f, 0f, 0f});
            bleBackground.setColor(Color.parseColor("#FFFD8900"));

            GradientDrawable hidBackground = new GradientDrawable();
            hidBackground.setShape(GradientDrawable.RECTANGLE);
            hidBackground.setColor(Color.parseColor("#FFFD8900"));

            GradientDrawable hideBackground = new GradientDrawable();
            hideBackground.setShape(GradientDrawable.RECTANGLE);
            hideBackground.setCornerRadii(new float[]{0f, 0f, 20f, 20f, 0f, 0f, 0f, 0f});
            hideBackground.setColor(Color.parseColor("#FFFD8900"));

            // None of these state lists has a default entry, so a tile draws no orange of its own
            // unless it is pressed, focused or selected; otherwise the panel background shows
            // through.
            StateListDrawable bleBackground_s = new StateListDrawable();
            bleBackground_s.addState(new int[]{android.R.attr.state_pressed}, bleBackground);
            bleBackground_s.addState(new int[]{android.R.attr.state_focused}, bleBackground);
            bleBackground_s.addState(new int[]{android.R.attr.state_selected}, bleBackground);

            StateListDrawable hidBackground_s = new StateListDrawable();
            hidBackground_s.addState(new int[]{android.R.attr.state_pressed}, hidBackground);
            hidBackground_s.addState(new int[]{android.R.attr.state_focused}, hidBackground);
            hidBackground_s.addState(new int[]{android.R.attr.state_selected}, hidBackground);

            StateListDrawable sppBackground_s = new StateListDrawable();
            sppBackground_s.addState(new int[]{android.R.attr.state_pressed}, hidBackground);
            sppBackground_s.addState(new int[]{android.R.attr.state_focused}, hidBackground);
            sppBackground_s.addState(new int[]{android.R.attr.state_selected}, hidBackground);

            StateListDrawable hideBackground_s = new StateListDrawable();
            hideBackground_s.addState(new int[]{android.R.attr.state_pressed}, hideBackground);
            hideBackground_s.addState(new int[]{android.R.attr.state_focused}, hideBackground);
            hideBackground_s.addState(new int[]{android.R.attr.state_selected}, hideBackground);


            LinearLayout ble = new LinearLayout(context);
            // Zero width with weight 1 makes the four tiles split the row's remaining width
            // equally, after the three 1 dp dividers take their share.
            LayoutParams bleLP = new LayoutParams(0, LayoutParams.MATCH_PARENT);
            bleLP.weight = 1f;
            ble.setGravity(Gravity.CENTER);
            ble.setClickable(true);
            ble.setOrientation(LinearLayout.VERTICAL);
            ble.setBackground(bleBackground_s);


            TextView BleText = new TextView(context);
            LayoutParams bleTextLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            BleText.setTextColor(Color.WHITE);
            // The fixed ids 10001–10004 (HID, SPP, info line, BLE label) let these text views be
            // found again with findViewById.
            BleText.setId(10004);
            BleText.setText("连接");
            BleText.setGravity(Gravity.CENTER);

            ImageView bleLogo = new ImageView(context);
            int bleLogoW = dip2px(context, 60f);
            int bleLogoH = dip2px(context, 40f);
            LayoutParams bleLogoLP = new LayoutParams(bleLogoW, bleLogoH);
            // This tile's logo comes from the help icon asset, not from a connection icon.
            bleLogo.setBackground(inputStream2Drawable(helpIconStream));


            // With BLE present, a badge is added above the logo and gravity switches to
            // CENTER_HORIZONTAL so badge, logo and label stack from the top. Without BLE the tile
            // is disabled, which stops the click listener set later from firing, and its label
            // reads "不支持GCM".
            if (context.getPackageManager()
                    .hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {

                GradientDrawable bleHint = new GradientDrawable();
                bleHint.setShape(GradientDrawable.RECTANGLE);
                bleHint.setColor(Color.parseColor("#C0FF0000"));
                bleHint.setCornerRadius(20f);
                TextView BleHintText = new TextView(context);
                LayoutParams bleHintLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                bleHintLp.gravity = Gravity.RIGHT | Gravity.TOP;
                bleHintLp.rightMargin = dip2px(context, 8f);
                bleHintLp.topMargin = dip2px(context, 8f);
                // A negative bottom margin pulls the logo up, so the badge takes less vertical
                // room.
                bleHintLp.bottomMargin = dip2px(context, -5f);
                BleHintText.setTextColor(Color.WHITE);
                BleHintText.setText("推荐");
                BleHintText.setTextSize(10);
                // This padding is in raw pixels, not dp, so the badge looks smaller on denser
                // screens.
                BleHintText.setPadding(15, 3, 15, 3);
                BleHintText.setBackground(bleHint);

                ble.setGravity(Gravity.CENTER_HORIZONTAL);

                ble.addView(BleHintText, bleHintLp);

            } else {
                ble.setEnabled(false);
                ble.setGravity(Gravity.CENTER);
                BleText.setText("不支持GCM");
            }

            ble.addView(bleLogo, bleLogoLP);
            ble.addView(BleText, bleTextLp);


            //2
            LinearLayout hidMode = new LinearLayout(context);
            LayoutParams hidModeLp = new LayoutParams(0, LayoutParams.MATCH_PARENT);
            hidModeLp.weight = 1f;
            // This test is the exact negation of the badge test below, so the tile is top-stacked
            // only when it gets a badge; for example, no BLE, Config HID on and isHIDSupport true
            // gives HID the badge.
            if (context.getPackageManager()
                    .hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) || !Config.getSupportHID() || !MyWindowManager.isHIDSupport
                    ) {
                hidMode.setGravity(Gravity.CENTER);
            } else {
                hidMode.setGravity(Gravity.CENTER_HORIZONTAL);
            }

            hidMode.setClickable(true);
            hidMode.setOrientation(LinearLayout.VERTICAL);
            hidMode.setBackground(hidBackground_s);

            TextView HidText = new TextView(context);
            LayoutParams hidTextLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            HidText.setTextColor(Color.WHITE);
            HidText.setId(10001);
            HidText.setText("连接");
            HidText.setGravity(Gravity.CENTER);

            ImageView hidLogo = new ImageView(context);
            int hidLogoW = dip2px(context, 60f);
            int hidLogoH = dip2px(context, 40f);
            LayoutParams hidLogoP = new LayoutParams(hidLogoW, hidLogoH);
            hidLogo.setBackground(inputStream2Drawable(hidIconStream));


            if (!context.getPackageManager()
                    .hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) && Config.getSupportHID() && MyWindowManager.isHIDSupport
                    ) {
                GradientDrawable hidHint = new GradientDrawable();
                hidHint.setShape(GradientDrawable.RECTANGLE);
                hidHint.setColor(Color.parseColor("#C0FF0000"));
                hidHint.setCornerRadius(20f);
                TextView hidHintText = new TextView(context);
                LayoutParams hidHintLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                hidHintLp.gravity = Gravity.RIGHT | Gravity.TOP;
                hidHintLp.rightMargin = dip2px(context, 8f);
                hidHintLp.topMargin = dip2px(context, 8f);
                hidHintLp.bottomMargin = dip2px(context, -5f);
                hidHintText.setTextColor(Color.WHITE);
                hidHintText.setText("推荐");
                hidHintText.setTextSize(10);
                hidHintText.setPadding(15, 3, 15, 3);
                hidHintText.setBackground(hidHint);
                hidMode.addView(hidHintText, hidHintLp);
            }



            hidMode.addView(hidLogo, hidLogoP);
            hidMode.addView(HidText, hidTextLp);



            //3
            LinearLayout sppMode = new LinearLayout(context);
            LayoutParams sppModeLp = new LayoutParams(0, LayoutParams.MATCH_PARENT);
            sppModeLp.weight = 1f;
            // Also the exact negation of the SPP badge test. Taken together, at most one tile gets
            // a badge: BLE when the feature exists; otherwise HID or SPP, depending on
            // isHIDSupport. With no BLE, isHIDSupport true and Config HID off, no tile gets one.
            if (context.getPackageManager()
                    .hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) || MyWindowManager.isHIDSupport
                    ) {
                sppMode.setGravity(Gravity.CENTER);
            } else {
                sppMode.setGravity(Gravity.CENTER_HORIZONTAL);
            }
            sppMode.setClickable(true);
            sppMode.setOrientation(LinearLayout.VERTICAL);
            sppMode.setBackground(sppBackground_s);

            TextView SppText = new TextView(context);
            LayoutParams sppTextLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            SppText.setTextColor(Color.WHITE);
            SppText.setId(10002);
            SppText.setText("连接");
            SppText.setGravity(Gravity.CENTER);

            ImageView sppLogo = new ImageView(context);
            int sppLogoW = dip2px(context, 60f);
            int sppLogoH = dip2px(context, 40f);
            LayoutParams sppLogoP = new LayoutParams(sppLogoW, sppLogoH);
            sppLogo.setBackground(inputStream2Drawable(sppIconStream));


            if (!context.getPackageManager()
                    .hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) && !MyWindowManager.isHIDSupport
                    ) {
                GradientDrawable sppHint = new GradientDrawable();
                sppHint.setShape(GradientDrawable.RECTANGLE);
                sppHint.setColor(Color.parseColor("#C0FF0000"));
                sppHint.setCornerRadius(20f);
                TextView sppHintText = new TextView(context);
                LayoutParams sppHintLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                sppHintLp.gravity = Gravity.RIGHT | Gravity.TOP;
                sppHintLp.rightMargin = dip2px(context, 8f);
                sppHintLp.topMargin = dip2px(context, 8f);
                sppHintLp.bottomMargin = dip2px(context, -5f);
                sppHintText.setTextColor(Color.WHITE);
                sppHintText.setText("推荐");
                sppHintText.setTextSize(10);
                sppHintText.setPadding(15, 3, 15, 3);
                sppHintText.setBackground(sppHint);
                sppMode.addView(sppHintText, sppHintLp);
            }

            sppMode.addView(sppLogo, sppLogoP);
            sppMode.addView(SppText, sppTextLp);

            //4
            LinearLayout hidden = new LinearLayout(context);
            LayoutParams hiddenLP = new LayoutParams(0, LayoutParams.MATCH_PARENT);
            hiddenLP.weight = 1f;
            hidden.setGravity(Gravity.CENTER);
            hidden.setClickable(true);
            hidden.setOrientation(LinearLayout.VERTICAL);
            hidden.setBackground(hideBackground_s);


            TextView hiddenText = new TextView(context);
            LayoutParams HiddenTextLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            hiddenText.setTextColor(Color.WHITE);
            hiddenText.setText("隐藏");
            hiddenText.setGravity(Gravity.CENTER);

            ImageView hiddenLogo = new ImageView(context);
            int hiddenW = dip2px(context, 60f);
            int hiddenH = dip2px(context, 40f);
            LayoutParams hiddenLogoP = new LayoutParams(hiddenW, hiddenH);
            hiddenLogo.setBackground(inputStream2Drawable(hideIconStream));

            hidden.addView(hiddenLogo, hiddenLogoP);
            hidden.addView(hiddenText, HiddenTextLp);


            // The 50 dp bottom bar places a 16 dp settings button against the right edge, 10 dp
            // in, and centres it vertically. The info text fills the whole bar and is centred.
            RelativeLayout settingBle = new RelativeLayout(context);
            int rl_height = dip2px(context, 50f);
            LayoutParams rllp = new LayoutParams(LayoutParams.MATCH_PARENT, rl_height);

            ImageButton settingBleImg = new ImageButton(context);

            int iBw = dip2px(context, 16f);
            int iBh = dip2px(context, 16f);
            RelativeLayout.LayoutParams ibLp = new RelativeLayout.LayoutParams(iBw, iBh);
            ibLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            ibLp.addRule(RelativeLayout.CENTER_VERTICAL);
            ibLp.rightMargin = dip2px(context, 10f);
            settingBleImg.setBackground(inputStream2Drawable(settingIconStream));
            settingBleImg.setOnClickListener(new SettingsClickListener(this, context));
            settingBle.addView(settingBleImg, ibLp);

            TextView tv = new TextView(context);
            tv.setId(10003);
            tv.setText("请在上方选择手柄连接模式");
            tv.setTextColor(Color.WHITE);
            tv.setGravity(Gravity.CENTER);
            RelativeLayout.LayoutParams tvLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            tvLp.addRule(RelativeLayout.CENTER_IN_PARENT);
            settingBle.addView(tv, tvLp);

            View v1 = new View(context);
            int vd = dip2px(context, 1f);
            // The three vertical dividers are 1 dp wide and share this one params object. The 0x38
            // alpha keeps them faint.
            LayoutParams v1Lp = new LayoutParams(vd, LayoutParams.MATCH_PARENT);
            v1.setBackgroundColor(Color.parseColor("#38D9DED9"));
            v1.setLayoutParams(v1Lp);
            View v2 = new View(context);
            v2.setBackgroundColor(Color.parseColor("#38D9DED9"));
            v2.setLayoutParams(v1Lp);
            View v3 = new View(context);
            v3.setBackgroundColor(Color.parseColor("#38D9DED9"));
            v3.setLayoutParams(v1Lp);

            View hr = new View(context);
            int vdp = dip2px(context, 1f);
            LayoutParams vdpLp = new LayoutParams(LayoutParams.MATCH_PARENT, vdp);
            hr.setBackgroundColor(Color.parseColor("#38D9DED9"));
            hr.setLayoutParams(vdpLp);

            // The order of these calls sets the tiles left to right as BLE, HID, SPP, hide, with a
            // divider between each pair.
            selectMode.addView(ble, bleLP);
            selectMode.addView(v1);
            selectMode.addView(hidMode, hidModeLp);
            selectMode.addView(v2);
            selectMode.addView(sppMode, sppModeLp);
            selectMode.addView(v3);
            selectMode.addView(hidden, hiddenLP);


            // The panel stacks top to bottom: tile row (100 dp), rule (1 dp), then the bar (50
            // dp).
            this.addView(selectMode, selectModeLp);
            this.addView(hr);
            this.addView(settingBle, rllp);

            //select modes
            hidMode.setOnClickListener(new HidClickListener(this, context));
            sppMode.setOnClickListener(new SppClickListener(this, context));
            ble.setOnClickListener(new BleClickListener(this, context));
            hidden.setOnClickListener(new HideClickListener(this, context));
            // Built on the application context. The callback receives the info line and the three
            // mode labels, so it can update them once the HID list arrives.
            HidConncetUtil hidConncetUtil = new HidConncetUtil(context.getApplicationContext());
            hidConncetUtil.getHidConncetList(new HidConnectListCallback(this, tv, HidText, SppText, BleText, context));
        } catch (Exception e) {
            // The error is only logged; the panel keeps whatever children had been added before
            // the failure.
            e.printStackTrace();
            Log.e("error", e.toString());
        } finally {
            // Each close has its own try, so a stream that never opened (still null) or a close
            // that fails does not stop the other streams from being closed.
            try {
                hidIconStream.close();
            } catch (Exception e) {
            }
            try {
                sppIconStream.close();
            } catch (Exception e) {
            }
            try {
                helpIconStream.close();
            } catch (Exception e) {
            }
            try {
                hideIconStream.close();
            } catch (Exception e) {
            }

            try {
                settingIconStream.close();
            } catch (Exception e) {
            }
        }

        // These are read from the params set at the start of the try, so the statics hold the same
        // 400×150 dp pixel values.
        viewWidth = this.getLayoutParams().width;
        viewHeight = this.getLayoutParams().height;

        // Runs after the panel is built, once per construction.
        BluetoothInstance.getInstance()
                .initBluetooth();

    }

    // updates the mode buttons and the info line from the current connection state
    static void refreshConnectState(FloatWindowBigView view, TextView infoText, TextView hidText, TextView sppText, TextView bleText) {
        // A connected HID shows "连接成功" (connected), while a connected SPP or BLE shows "断开"
        // (disconnect) as the label.
        hidText.setText(MyWindowManager.isHIDConnnected ? "连接成功" : "连接");
        sppText.setText(MyWindowManager.isSPPConnnected ? "断开" : "连接");
        // BLE label priority: connected gives "断开"; otherwise a device without the BLE feature
        // gives "不支持GCM"; otherwise "连接".
        bleText.setText(MyWindowManager.isBLEConnnected ? "断开"
                : !view.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
                ? "不支持GCM" : "连接");
        // With nothing connected the info line falls back to the prompt the constructor sets.
        infoText.setText("请在上方选择手柄连接模式");
        // Each later check overwrites the text, so the shown message follows the priority USB >
        // SPP > HID > BLE; with both HID and SPP flags set, the SPP message wins.
        if (MyWindowManager.isBLEConnnected) {
            infoText.setText(MyWindowManager.conn_dev_name + " GCM模式已连接");
        }
        if (MyWindowManager.isHIDConnnected) {
            infoText.setText(MyWindowManager.conn_dev_name + " HID模式已连接");
        }
        if (MyWindowManager.isSPPConnnected) {
            infoText.setText(MyWindowManager.conn_dev_name + " SPP模式已连接");
        }
        if (MyWindowManager.isUSBConnnected) {
            infoText.setText(MyWindowManager.conn_dev_name + " 已连接");
        }
    }


    /**
     * The sizes of the logos and button come from their LayoutParams, so the decoded bitmap is
     * stretched to whatever box it is set on.
     */
    public Drawable inputStream2Drawable(InputStream is) {
        Bitmap bitmap = InputStream2Bitmap(is);
        return bitmap2Drawable(bitmap);
    }

    public Bitmap InputStream2Bitmap(InputStream is) {
        // Decodes from the stream's current position and returns null when the data cannot be
        // decoded.
        return BitmapFactory.decodeStream(is);
    }

    public Drawable bitmap2Drawable(Bitmap bitmap) {
        // The constructor without Resources gives the drawable no screen density of its own; it is
        // only ever used as a background, so the view's size governs.
        return new BitmapDrawable(bitmap);
    }

    //dp to px
    public int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

}
