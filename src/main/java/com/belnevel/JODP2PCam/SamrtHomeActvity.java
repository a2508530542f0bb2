/*
 * An activity that only runs the base onCreate and sets no content view.
 */
package com.belnevel.JODP2PCam;

import android.app.Activity;
import android.os.Bundle;

public class SamrtHomeActvity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
	}

}
