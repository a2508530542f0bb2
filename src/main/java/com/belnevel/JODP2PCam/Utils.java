package com.belnevel.JODP2PCam;

import android.app.AlertDialog;
import android.content.Context;

public class Utils
{
	/**
	 * Shows a dialog whose one button only closes it.
	 */
	public static void showAlert(Context context, CharSequence title, CharSequence message, CharSequence btnTitle)
	{
		// A null click listener leaves the button with only its default action of closing the
		// dialog.
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(btnTitle, null)
				.show();
	}
}
