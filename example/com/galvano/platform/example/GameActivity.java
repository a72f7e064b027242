package com.galvano.platform.example;

import android.app.Activity;

/** The game's activity, the one the Unity player runs in. */
public class GameActivity extends Activity {
}
