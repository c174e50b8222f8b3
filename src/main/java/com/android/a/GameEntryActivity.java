/*
 * Shows a coin-gated launch screen whose menu stays hidden behind a loading dialog until a
 * background thread has copied a bundled asset into the app's data directory as r.zip. onCreate
 * sets up the GEInstance SDK and starts two loops. The first runs every 500 ms and shows b.point
 * in the text view with id 1. The second polls every 300 ms and reveals the layout with id 17 once
 * romReady turns true. Starting the game needs at least 2 coins: it sets pointPending so the
 * refresh loop charges 2 coins through addScore(-2), then relaunches the package's launch activity
 * and finishes.
 */
package com.android.a;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidemu.zsexzkbm7.R;
import com.mobile.app.main.GEInstance;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@SuppressLint("SdCardPath")
public class GameEntryActivity extends Activity {
    String pkgName;
    /**
     * Skin names passed to GEInstance.setListSkin; the coins button picks one at random on each
     * click.
     */
    String color[] = new String[] { "green", "blue", "red", "black" };
    /**
     * Root of external storage with a trailing slash, so ensureDataDir can append a relative path
     * directly.
     */
    String SDPATH = Environment.getExternalStorageDirectory() + "/";
    /**
     * romReady is written by RomCopyThread and polled by romChecker on the main thread;
     * pointPending is set by the start button and cleared once the 2-coin charge has been made.
     */
    boolean romReady = false, pointPending = false;
    AlertDialog.Builder loadBuilder;
    AlertDialog dialog;

    private GEInstance geInstance;
    final Handler mainHandler = new Handler();
    Runnable pointsRefresher = new Runnable() {

        @Override
        public void run() {
            // The flag is cleared before charging, so the charge happens once: with b.point at 3,
            // the next tick stores what addScore(-2) returns, and later ticks skip the charge
            // because pointPending is false.
            if (pointPending) {
                if (b.point >= 2) {
                    pointPending = false;
                    b.point = geInstance.addScore(-2);
                }
            }
            // Relies on setupLayout having given pointsText id 1; onCreate posts this runnable
            // before setupLayout, but the post only runs after onCreate returns, so the view
            // exists by then.
            TextView pointsText = findViewById(1);
            pointsText.setText("当前金币：" + b.point + "个");
            // Reschedules itself every 500 ms, and nothing in this class removes it, so the
            // refresh keeps running while the handler's looper runs.
            mainHandler.postDelayed(pointsRefresher, 500);
        }
    };

    final Handler loadHandler = new Handler();
    Runnable romChecker = new Runnable() {

        @Override
        public void run() {
            // Once the copy is done it closes the loading dialog, shows the menu and drops any
            // queued copy of itself; otherwise it checks again in 300 ms. dialog is already set
            // because showLoadingDialog runs before the first post.
            if (romReady) {
                dialog.dismiss();
                setLayoutVisible(romReady);
                loadHandler.removeCallbacks(romChecker);
            } else {
                loadHandler.postDelayed(romChecker, 300);
            }
        }
    };

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pkgName = getPackageName();
        initSdk();
        mainHandler.post(pointsRefresher);
        setupLayout(romReady);
        // Reads the score after initSdk, which may already have granted the first-run coins.
        b.point = geInstance.getScore();
        showLoadingDialog();
        loadHandler.post(romChecker);
        // The copy runs off the main thread; romChecker learns that it has finished through
        // romReady.
        new RomCopyThread().start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        b.GameCanRun = false;
        GEInstance.unbindService(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rereads the score on return, for example after the list ad, so the 500 ms loop shows the
        // new total.
        b.point = geInstance.getScore();
    }

    private void setupLayout(boolean visible) {
        LinearLayout layout = new LinearLayout(this);
        // setLayoutVisible finds the layout by this id.
        layout.setId(17);
        layout.setGravity(Gravity.CENTER);
        layout.setOrientation(LinearLayout.VERTICAL);
        if (!visible) {
            layout.setVisibility(View.GONE);
        }
        TextView infoText = new TextView(this);
        TextView pointsText = new TextView(this);
        infoText.setGravity(Gravity.CENTER);
        infoText.setWidth(LayoutParams.WRAP_CONTENT);
        pointsText.setId(1);
        pointsText.setWidth(LayoutParams.WRAP_CONTENT);
        pointsText.setGravity(Gravity.CENTER);
        Button startButton = new Button(this);
        startButton.setId(11);
        Button coinsButton = new Button(this);
        Button exitButton = new Button(this);

        infoText.setText("金币大于0个即可免费无广告运行");
        pointsText.setText("当前金币：0个");

        startButton.setText("开始游戏");
        coinsButton.setText("免费获取金币");
        exitButton.setText("退出");

        layout.addView(infoText);
        layout.addView(pointsText);
        layout.addView(startButton);
        layout.addView(coinsButton);
        layout.addView(exitButton);
        setContentView(layout);

        // 2 coins are needed to start the game; otherwise the list ad offers coins
        startButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // With b.point at 1 only the toast appears; with 2 or more the charge is not made
                // here but deferred to pointsRefresher through pointPending.
                if (b.point >= 2) {
                    pointPending = true;
                    b.GameCanRun = true;
                    startNewAct();
                } else {
                    Toast.makeText(getApplicationContext(),
                            "金币不足,请点击免费获取金币的按钮", Toast.LENGTH_LONG).show();
                }
            }
        });

        coinsButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Math.random() is below 1, so the index always falls inside the colors.
                GEInstance.setListSkin(color[(int) (Math.random() * color.length)]);
                GEInstance.loadListAd();
            }
        });

        exitButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                b.GameCanRun = false;
                finish();
            }
        });
    }

    private void startNewAct() {
        // Relaunches this package's own launcher entry with FLAG_ACTIVITY_CLEAR_TOP, then finishes
        // this screen so it is not left beneath the game.
        Intent i = getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(getBaseContext().getPackageName());
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // Back ends the whole process, so super.onKeyDown is reached only for other keys.
            android.os.Process.killProcess(android.os.Process.myPid());
            break;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initSdk() {
        geInstance = new GEInstance();
        // Registers the SDK with an app key and the channel name, sets the push icon and requests
        // a push ad; ensureDataDir runs last because it needs geInstance.
        geInstance.initialize(this,
                "YOUR_GE_APP_KEY",
                "mumayi");
        geInstance.setNotificationIcon(R.drawable.d_icon);
        geInstance.loadPushAd();
        ensureDataDir();
    }

    // Marker directory: grants 2 coins on first run
    private void ensureDataDir() {
        // For a package p the marker is <external storage>/Android/date/obb/p/.
        File tmpFile = new File(SDPATH + "Android/date/obb/" + pkgName + "/");
        if (!tmpFile.exists()) {
            tmpFile.mkdirs();
            // The value addScore returns is stored, but getScore below overwrites b.point in both
            // branches.
            b.point = geInstance.addScore(2);
        }
        b.point = geInstance.getScore();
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
        // show() both displays the dialog and returns it; it is kept in dialog so romChecker can
        // dismiss it.
        dialog = loadBuilder.show();
    }

    @SuppressLint("SdCardPath")
    private void CopyAssetsRom() {
        // An existing r.zip in the app's data directory skips the copy, so the asset is written
        // only when that file is absent.
        File f = new File("/data/data/" + pkgName + "/r.zip");
        if (f.exists()) {
            romReady = true;
        } else {
            AssetManager assetManager = getAssets();
            try {
                // The asset back.jpg is copied byte for byte into r.zip; nothing is decoded.
                InputStream in = assetManager.open("back.jpg");
                OutputStream out = new FileOutputStream("/data/data/" + pkgName + "/r.zip");
                copyFile(in, out);
                in.close();
                out.flush();
                out.close();
            } catch (Exception e) {
            }
            // romReady becomes true even if the copy threw, so the loading dialog closes either
            // way.
            romReady = true;
        }
    }

    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        // read returns -1 at end of stream, and only the bytes actually read are written, so a
        // short last chunk of, say, 300 of 1024 bytes is copied without padding.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    private void setLayoutVisible(boolean visible) {
        // Id 17 is assigned in setupLayout.
        LinearLayout layout = findViewById(17);
        if (visible) {
            layout.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * Runs CopyAssetsRom on its own thread so the main thread can keep drawing the loading dialog.
     */
    class RomCopyThread extends Thread {
        @Override
        public void run() {
            CopyAssetsRom();
        }
    }
}
