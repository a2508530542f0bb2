/*
 * Starts the app's launcher activity and dumps what it shows. The activity class is found by
 * resolving a MAIN/LAUNCHER intent limited to the app's own package and is loaded by name.
 * printTexts then walks the decor view, and the same view is drawn into a bitmap.
 */
package com.belnevel.JODP2PCam;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as a launcher would: the manifest's MAIN/LAUNCHER activity. Prints the texts on
 * screen and writes a screenshot to target/launcher.png. Run: mvn test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample
{
	@Test
	public void start() throws Exception
	{
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Requires the manifest to declare a MAIN/LAUNCHER activity; a null result throws on the
		// next line.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
		// setup() runs create, start and resume and makes the window visible, so the views exist
		// before printing.
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

		View root = activity.getWindow().getDecorView();
		printTexts(root);

		// EXACTLY specs force the decor view to 480 by 800 whatever its content asks for, matching
		// the bitmap's size.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so the target folder must already exist
		// there.
		try (FileOutputStream out = new FileOutputStream("target/launcher.png"))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/launcher.png");
	}

	private static void printTexts(View view)
	{
		// A view that is not VISIBLE is skipped along with its whole subtree, so texts under a
		// hidden parent are not printed.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
