/*
 * Starts the app the way the launcher does, by resolving the single MAIN/LAUNCHER activity of its
 * package. It then checks the login form, saves a rendered picture of it, and follows the forgot
 * and register links into their web pages. Native graphics mode makes the decor view draw real
 * pixels into the bitmap that gets saved.
 */
package com.vellalin.renverex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Starts the app as the launcher does and saves what the first screen shows to
 * target/screenshots/launcher.png (the README's start command runs this class).
 */
@RunWith(StandInRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherTest {

	private Activity startLauncher() throws Exception {
		// The query is limited to the app's own package, so launcher activities from other
		// packages do not count.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0);
		// Exactly one launcher entry must exist. With more than one, it would be unclear which one
		// the test opens.
		assertEquals(1, found.size());
		// The activity is loaded by class name. asSubclass throws ClassCastException if the class
		// is not an Activity.
		Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name)
				.asSubclass(Activity.class);
		return Robolectric.buildActivity(launcher).setup().get();
	}

	@Test
	public void launcherShowsTheLoginScreen() throws Exception {
		Activity activity = startLauncher();
		assertTrue(activity instanceof LoginActivity);
		EditText name = activity.findViewById(R.id.userName);
		EditText password = activity.findViewById(R.id.pwd);
		assertEquals(View.VISIBLE, name.getVisibility());
		assertEquals(View.VISIBLE, password.getVisibility());
		assertTrue(activity.findViewById(R.id.llLogin).isShown());
		assertEquals("Quên mật khẩu?", ((TextView) activity.findViewById(R.id.tvForget)).getText().toString());
		assertEquals("Đăng ký", ((TextView) activity.findViewById(R.id.tvReg)).getText().toString());

		View root = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, which setup() provided. createBitmap
		// throws if the width or height is zero.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File out = new File("target/screenshots/launcher.png");
		// The folder is created relative to the working directory. mkdirs returns false when the
		// folder already exists, and that result is not checked.
		out.getParentFile().mkdirs();
		try (FileOutputStream stream = new FileOutputStream(out)) {
			// PNG is lossless, so the quality argument of 100 is ignored.
			shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("Launcher screen saved to " + out.getAbsolutePath());
	}

	@Test
	public void forgotAndRegisterLinksOpenTheirPages() throws Exception {
		Activity activity = startLauncher();
		((EditText) activity.findViewById(R.id.userName)).setText("an");
		activity.findViewById(R.id.tvForget).performClick();
		Intent forget = shadowOf(activity).getNextStartedActivity();
		assertEquals(ForgetActivity.class.getName(), forget.getComponent().getClassName());
		Activity forgetPage = Robolectric.buildActivity(ForgetActivity.class, forget).setup().get();
		// The forgot page must load the forgot.php path on the app host as its last URL.
		assertEquals("https://app.example/bar/forgot.php", shadowOf(findWebView(forgetPage)).getLastLoadedUrl());

		// The same login activity is reused. Its forget intent was already taken from the queue,
		// so the next one read is the register intent.
		activity.findViewById(R.id.tvReg).performClick();
		Intent register = shadowOf(activity).getNextStartedActivity();
		assertEquals(RegActivity.class.getName(), register.getComponent().getClassName());
		Activity registerPage = Robolectric.buildActivity(RegActivity.class, register).setup().get();
		assertEquals("https://app.example/bar/register.php", shadowOf(findWebView(registerPage)).getLastLoadedUrl());
	}

	/**
	 * Treats the first child of the content frame as the page's WebView. This holds only when the
	 * activity set the WebView itself as its content view, and any other layout makes the cast
	 * fail.
	 */
	private static WebView findWebView(Activity activity) {
		android.view.ViewGroup content = activity.findViewById(android.R.id.content);
		return (WebView) content.getChildAt(0);
	}
}
