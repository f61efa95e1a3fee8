/*
 * Stand-in for the media chooser library's picker screen (the library is on no registry).
 */
package com.learnncode.mediachooser.activity;

import android.app.Activity;

public class HomeFragmentActivity extends Activity {
}
