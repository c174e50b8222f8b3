/*
 * Stand-in for the game's screen: the game itself, an emulator that plays r.zip, is not in this
 * project. It keeps the gate in force: unless a gate set b.GameCanRun it opens the coin screen;
 * otherwise it shows that the game runs, with the path and size of r.zip.
 */
package com.androidemu.zsexzkbm7;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.android.a.GameEntryActivity;
import com.android.a.b;

import java.io.File;

public class GameActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!b.GameCanRun) {
            startActivity(new Intent(this, GameEntryActivity.class));
            finish();
            return;
        }
        File rom = new File("/data/data/" + getPackageName() + "/r.zip");
        TextView text = new TextView(this);
        text.setText("Game running: " + rom + ", " + rom.length() + " bytes");
        setContentView(text);
    }
}
