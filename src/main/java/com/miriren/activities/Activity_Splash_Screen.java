package com.miriren.activities;

import android.app.Activity;

/**
 * The screen that a double tap on the wallpaper opens. The wallpaper only starts it.
 */
public class Activity_Splash_Screen extends Activity {
}
