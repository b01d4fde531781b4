package com.dortarex.app;

import android.app.Activity;

/**
 * The app's launcher activity; a notification tap opens it with the push's type and data.
 */
public class MainActivity extends Activity {
}
