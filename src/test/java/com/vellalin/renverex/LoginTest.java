/*
 * Tests the login screen against StandInServer: a correct login, a wrong password, an empty field
 * and an unreachable server. Each test types into a freshly built LoginActivity and clicks the
 * login row. It then waits for the outcome, and after a correct login it reads the session fields
 * that were saved to PrefsStore.
 */
package com.vellalin.renverex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.td.ui.PrefsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(StandInRunner.class)
public class LoginTest {

	/**
	 * Returns right after the click without waiting. The request may still be running, so callers
	 * wait for the effect they expect.
	 */
	private LoginActivity login(String name, String password) {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.userName)).setText(name);
		((EditText) activity.findViewById(R.id.pwd)).setText(password);
		activity.findViewById(R.id.llLogin).performClick();
		return activity;
	}

	@Test
	public void seededAccountLogsInAndOpensHome() throws Exception {
		final LoginActivity activity = login("an", "matkhau1");
		// peekNextStartedActivity leaves the intent in the queue, so the get on the next line
		// still finds it.
		Waits.until("the home screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		PrefsStore prefs = new PrefsStore(activity);
		assertEquals("an", prefs.getUserName());
		assertEquals("1001", prefs.getAccessUserId());
		// The token is 36 characters long, and the stored cookie is "sid=" followed by that same
		// token.
		assertEquals(36, prefs.getAccessToken().length());
		assertEquals("sid=" + prefs.getAccessToken(), prefs.getAccessCookie());
		assertEquals(25000, prefs.getCash());
		assertEquals("an@example.org", prefs.getEmailUser());
		assertEquals("2.2", prefs.getDfsv());
		assertEquals("01/01/1970 12:00:00", prefs.getExpire());

		// Back on the login screen, the stored name is filled in; the password is not kept.
		assertEquals("", prefs.getPassword());
		// A new login screen reads the stored name back from the prefs into its name field.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("an", ((EditText) again.findViewById(R.id.userName)).getText().toString());
		assertEquals("", ((EditText) again.findViewById(R.id.pwd)).getText().toString());
	}

	@Test
	public void wrongPasswordShowsTheServersMessageAndStoresNothing() throws Exception {
		final LoginActivity activity = login("an", "sai");
		Waits.until("the error toast", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Sai tên đăng nhập hoặc mật khẩu", ShadowToast.getTextOfLatestToast());
		// On failure no activity was started, and the name and token in the prefs stay empty.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("", new PrefsStore(activity).getUserName());
		assertEquals("", new PrefsStore(activity).getAccessToken());
	}

	@Test
	public void emptyFieldAsksForBothAndSendsNothing() throws Exception {
		// A password of a single space counts as empty, so the fields are checked before any
		// request is made.
		login("an", " ");
		assertEquals("Bạn cần nhập đầy đủ thông tin", ShadowToast.getTextOfLatestToast());
		// The progress dialog opens just before the request goes out.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void unreachableServerShowsTheFailureToast() throws Exception {
		// The server is shared by every test class. It is restarted in finally so that the tests
		// after this one find it running even if an assertion here fails.
		StandInServer.stop();
		try {
			final LoginActivity activity = login("an", "matkhau1");
			Waits.until("the failure toast", () -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals("Đăng nhập thất bại!", ShadowToast.getTextOfLatestToast());
			assertTrue(new PrefsStore(activity).getUserName().isEmpty());
		} finally {
			StandInServer.start();
		}
	}
}
