/*
 * Shows an offer-wall launch screen whose menu stays hidden behind a loading dialog until a
 * background thread has copied a bundled asset to r.zip. Point totals come from the AppConnect
 * SDK. onResume asks for points with this activity as the UpdatePointsNotifier. The
 * getUpdatePoints or getUpdatePointsFailed callback stores the result and posts mUpdateResults,
 * which writes it into the text view with id 1. The start button relaunches the package's launch
 * activity once the last reported total is above zero, and no points are spent here.
 */
package com.android.a;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bd.AppConnect;
import com.bd.UpdatePointsNotifier;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 积分墙入口
 */
@SuppressLint("SdCardPath")
public class PointsActivity extends Activity implements UpdatePointsNotifier {
    /**
     * displayPointsText stays null until the first callback, so mUpdateResults leaves the loading
     * text in place until then.
     */
    String displayPointsText = null, pkgName;
    boolean romReady = false;
    /**
     * Holds the last total from getUpdatePoints; it starts at 0, so the game cannot be started
     * before the first successful report.
     */
    int point = 0;

    final Handler mHandler = new Handler();
    final Handler loadHandler = new Handler();
    AlertDialog.Builder loadBuilder;
    AlertDialog dialog;

    Runnable romChecker = new Runnable() {

        @Override
        public void run() {
            // Checks romReady every 300 ms; once it is true, it dismisses the dialog shown before
            // the first post and reveals layout 17.
            if (romReady) {
                dialog.dismiss();
                setLayoutVisible(romReady);
                loadHandler.removeCallbacks(romChecker);
            } else {
                loadHandler.postDelayed(romChecker, 300);
            }
        }
    };
    /**
     * Posted through mHandler, created along with the activity, so the text change runs on that
     * handler's thread rather than on whatever thread invoked the callback.
     */
    final Runnable mUpdateResults = new Runnable() {
        @Override
        public void run() {
            if (displayPointsText != null) {
                TextView pointsText = findViewById(1);
                pointsText.setText(displayPointsText);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pkgName = getPackageName();
        initSdk();
        showLoadingDialog();
        // Here setupLayout follows showLoadingDialog; romChecker needs only both done before its
        // first run, which the post below guarantees.
        setupLayout(romReady);
        loadHandler.post(romChecker);
        new RomCopyThread().start();
    }

    private void setupLayout(boolean visible) {
        LinearLayout layout = new LinearLayout(this);
        layout.setId(17);
        layout.setGravity(Gravity.CENTER);
        layout.setOrientation(LinearLayout.VERTICAL);
        if (!visible) {
            layout.setVisibility(View.GONE);
        }
        TextView infoText = new TextView(this);
        TextView pointsText = new TextView(this);
        pointsText.setId(1);
        infoText.setWidth(LayoutParams.WRAP_CONTENT);
        pointsText.setWidth(LayoutParams.WRAP_CONTENT);
        infoText.setGravity(Gravity.CENTER);
        pointsText.setGravity(Gravity.CENTER);
        Button startButton = new Button(this);
        Button offersButton = new Button(this);
        Button exitButton = new Button(this);

        infoText.setText("积分大于0即可永久免费无广告运行\n"
                + "点击\"免费获取积分\"按钮进入应用列表\n"
                + "按以下顺序操作即可获得积分\n" + "下载应用->安装应用->运行应用->得到积分->返回\n"
                + "(推荐3G或WIFI网络下操作)\n" + "(出现积分获得相关文字信息则已获得积分)");
        pointsText.setText("积分加载中...");

        startButton.setText("开始游戏");
        offersButton.setText("免费获取积分");
        exitButton.setText("退出");

        layout.addView(infoText);
        layout.addView(pointsText);
        layout.addView(startButton);
        layout.addView(offersButton);
        layout.addView(exitButton);
        setContentView(layout);

        startButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // A reported total of 5 starts the game; 0, or no report yet, shows the toast. The
                // total is not reduced here.
                if (point > 0) {
                    b.GameCanRun = true;
                    Intent i = getBaseContext().getPackageManager()
                            .getLaunchIntentForPackage(getBaseContext().getPackageName());
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(),
                            "积分不足,请点击免费获取积分的按钮", Toast.LENGTH_LONG).show();
                }
            }
        });

        offersButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Opens the offer list; points earned there show up through the getPoints query
                // made in onResume when this screen returns.
                AppConnect.getInstance(view.getContext())
                        .showOffers(view.getContext());
            }
        });

        exitButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void getUpdatePoints(String currencyName, int pointTotal) {
        // With pointTotal 5 the text becomes 当前积分为：5 and point becomes 5.
        this.displayPointsText = "当前积分为：" + pointTotal;
        this.point = pointTotal;
        mHandler.post(mUpdateResults);
    }

    @Override
    public void getUpdatePointsFailed(String error) {
        // The error text replaces the shown total, while point keeps its previous value.
        this.displayPointsText = error;
        mHandler.post(mUpdateResults);
    }

    private void initSdk() {
        AppConnect.getInstance("YOUR_APPCONNECT_APP_ID", "mumayi",
                this);
        // Registers the SDK with an app id and the channel name, then gives it the ad view class
        // name com.android.a.m.
        AppConnect.getInstance(this).setAdViewClassName("com.android.a.m");
    }

    @Override
    protected void onResume() {
        // Queries on every resume, including the first after onCreate and each return from the
        // offer list; the answer arrives through getUpdatePoints or getUpdatePointsFailed.
        AppConnect.getInstance(this).getPoints(this);
        super.onResume();
    }

    private void showLoadingDialog() {
        loadBuilder = new AlertDialog.Builder(this);
        loadBuilder.setTitle("正在加载数据...");
        LinearLayout linear = new LinearLayout(this);
        linear.setOrientation(LinearLayout.HORIZONTAL);
        linear.setGravity(Gravity.CENTER_HORIZONTAL);
        ProgressBar pb = new ProgressBar(this);
        linear.addView(pb);
        loadBuilder.setView(linear);
        dialog = loadBuilder.show();
    }

    @SuppressLint("SdCardPath")
    private void CopyAssetsRom() {
        // An existing r.zip in the app's data directory skips the copy.
        File f = new File("/data/data/" + pkgName + "/r.zip");
        if (f.exists()) {
            romReady = true;
        } else {
            AssetManager assetManager = getAssets();
            try {
                InputStream in = assetManager.open("back.jpg");
                OutputStream out = new FileOutputStream("/data/data/" + pkgName + "/r.zip");
                copyFile(in, out);
                in.close();
                out.flush();
                out.close();
            } catch (Exception e) {
            }
            // Set even when the copy threw, so the loading dialog closes either way.
            romReady = true;
        }
    }

    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        // Copies in 1024-byte chunks until read returns -1, writing only the bytes read each time.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    private void setLayoutVisible(boolean visible) {
        LinearLayout layout = findViewById(17);
        if (visible) {
            layout.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * Runs CopyAssetsRom off the main thread; romChecker notices its end through romReady.
     */
    class RomCopyThread extends Thread {
        @Override
        public void run() {
            CopyAssetsRom();
        }
    }
}
