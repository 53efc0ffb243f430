/*
 * Finds the launcher by asking the package manager which activity in the app's own package answers
 * ACTION_MAIN with CATEGORY_LAUNCHER, starts it and waits for it to finish. It then checks the
 * bar's final progress and that exactly one MainActivity follows, showing the empty state.
 */
package com.renvovio.qq6w;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renvovio.haier.R;
import com.renvovio.qq6w.activity.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start: the launcher activity that the manifest names runs its bar, then opens the
 * main list, which with no saved robot shows the empty hint and the moving arrow.
 */
public class StartTest extends AppTest {

	@Test
	public void launcherRunsItsBarThenShowsTheEmptyMainList() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Takes the first match; with no launcher in the manifest, get(0) throws and the test
		// fails here.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
		Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		Activity splash = start(launcher, launch);
		SeekBar bar = splash.findViewById(R.id.frist_seekbar);

		// Waits for the splash to finish on its own, with 10000 as the limit, before its bar is
		// read.
		until(splash::isFinishing, 10000);
		System.out.println("Started " + launcher.getSimpleName() + ": its bar ran to " + bar.getProgress() + " of " + bar.getMax());
		// The bar ends at 950, whatever its maximum is.
		assertEquals(950, bar.getProgress());

		MainActivity main = next(splash, MainActivity.class);
		// Advancing 500 more gives a second start a chance to occur; none does, so the main screen
		// is opened once.
		advance(500);
		assertNull("the main screen opens once", shadowOf(splash).getNextStartedActivity());
		TextView hint = main.findViewById(R.id.main_center_text);
		View arrow = main.findViewById(R.id.iv_arrow);
		System.out.println("Then MainActivity: \"" + hint.getText() + "\", the arrow "
				+ (arrow.getAnimation() != null ? "moving" : "still"));
		assertEquals(View.VISIBLE, hint.getVisibility());
		assertEquals(main.getString(R.string.language4), hint.getText().toString());
		assertNotNull(arrow.getAnimation());
		// With no robot the list is INVISIBLE rather than GONE, while the hint and the animated
		// arrow show.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.main_list).getVisibility());
	}
}
