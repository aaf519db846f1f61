// Stand-in for the outside wrapper library's StartActivity, which no registry serves: it starts
// the activity for its result, nothing more.
package com.buongiorno.wrapper;

import android.app.Activity;
import android.content.Intent;

public class StartActivity {
	public static void startActivityForResult(Activity activity, Intent intent, int requestCode) {
		activity.startActivityForResult(intent, requestCode);
	}
}
