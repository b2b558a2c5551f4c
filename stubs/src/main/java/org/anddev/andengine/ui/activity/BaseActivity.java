/* Stand-in for AndEngine GLES1: base of AndEngine activities. */
package org.anddev.andengine.ui.activity;

import android.app.Activity;

public abstract class BaseActivity extends Activity {
}
