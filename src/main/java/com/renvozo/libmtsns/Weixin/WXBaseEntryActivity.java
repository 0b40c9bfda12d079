/*
 * Abstract Activity base with no members of its own.
 */
package com.renvozo.libmtsns.Weixin;

import android.app.Activity;

public abstract class WXBaseEntryActivity extends Activity {
}
