/*
 * Robolectric tests for the start-up flow: the splash and its welcome pager, the main screen with
 * its camera button, interstitial and menu, the settings screen and the quit dialogs. The
 * "FirstRun" flag ties them together: it is kept in the "MyPref" preferences, passed on as an
 * intent extra, and decides whether the welcome and the tutorial hints show. Tests set or read
 * that preference through prefs() to check both sides.
 */
package com.brinodex.stroboscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The splash with its welcome, the main screen and the settings. */
@RunWith(RobolectricTestRunner.class)
public class SplashAndMainTest {

	private static SharedPreferences prefs() {
		// The same preferences name that SettingsActivity stores its flag under.
		return RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
	}

	private static Intent started(Activity activity, Class<?> expected) {
		// Takes the oldest activity start not yet read and checks the class it targets.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static StroboscopeMainActivity main(boolean first) {
		StroboscopeMainActivity main = Robolectric.buildActivity(StroboscopeMainActivity.class,
				new Intent().putExtra("FirstRun", first)).setup().get();
		// The interstitial loads on a later turn.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** The options menu as the window builds it: created, then prepared. */
	private static Menu menu(Activity activity) {
		// Created first and prepared after, in the window's order, so visibility set while
		// preparing is what the test sees.
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		return menu;
	}

	@Test
	public void firstStartShowsTheWelcomeOnceAndStartOpensTheMainScreen() {
		SplashMainActivity splash = Robolectric.setupActivity(SplashMainActivity.class);
		assertEquals(View.VISIBLE, splash.findViewById(R.id.welcomeSplash).getVisibility());
		assertTrue(splash.findViewById(R.id.titles).isShown());
		assertEquals(View.VISIBLE, splash.findViewById(R.id.tutorialHomeImg).getVisibility());
		ViewPager pager = (ViewPager) splash.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		// Tapping the first welcome page turns the pager to page 1.
		pager.getChildAt(0).performClick();
		assertEquals(1, pager.getCurrentItem());

		splash.findViewById(R.id.startBtn).performClick();
		assertTrue(started(splash, StroboscopeMainActivity.class).getBooleanExtra("FirstRun", false));
		assertTrue(splash.isFinishing());
		// Start stores the flag as false, so the next splash hides the welcome.
		assertFalse(prefs().getBoolean("FirstRun", true));

		SplashMainActivity next = Robolectric.setupActivity(SplashMainActivity.class);
		assertEquals(View.GONE, next.findViewById(R.id.welcomeSplash).getVisibility());
	}

	@Test
	public void mainScreenOpensTheCameraAndShowsTheInterstitialOnce() {
		StroboscopeMainActivity main = main(true);
		// canShowAd is static and read through reflection; it must be false once the first main
		// screen has come up.
		assertFalse((Boolean) ReflectionHelpers.getStaticField(StroboscopeMainActivity.class, "canShowAd"));
		assertEquals(View.VISIBLE, main.findViewById(R.id.tutorialMainImg).getVisibility());

		main.findViewById(R.id.cameraImageView).performClick();
		Intent toCamera = started(main, CameraCVActivity.class);
		// CameraCVActivity's portrait check needs this exact string, and FirstRun is passed
		// through.
		assertEquals("portrait", toCamera.getStringExtra("Orientation"));
		assertTrue(toCamera.getBooleanExtra("FirstRun", false));
	}

	/** Created and resumed, but not yet shown, so its interstitial is still loading. */
	private static StroboscopeMainActivity loadingAd() {
		return Robolectric.buildActivity(StroboscopeMainActivity.class).create().start().resume().get();
	}

	@Test
	public void anInterstitialStillLoadingIsNotShownAfterTheMainScreenIsLeft() {
		shadowOf(loadingAd()).clickMenuItem(R.id.menu_settings);
		shadowOf(Looper.getMainLooper()).idle();
		// An empty log for the "InterstitialAd" tag is taken as no ad having been shown after the
		// screen was left.
		assertTrue(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());

		shadowOf(loadingAd()).clickMenuItem(android.R.id.home);
		// Yes is handled at once, before the load ends.
		Message yes = ReflectionHelpers.getField(ReflectionHelpers.getField(ShadowAlertDialog.getLatestAlertDialog(), "mAlert"), "mButtonPositiveMessage");
		yes.getTarget().dispatchMessage(Message.obtain(yes));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());
	}

	@Test
	public void howToWithNoAppForTheLinkShowsAToast() {
		// Starting an activity that nothing resolves now throws, which sends the how-to link to
		// its toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf(main(false)).clickMenuItem(R.id.menu_how_to);
		assertEquals("Couldn't Launch Youtube", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void settingsTurnTheWelcomeOnAgainAndBackReturnsToTheMainScreen() {
		// Stored as false first, so it is the settings list that turns the welcome back on.
		prefs().edit().putBoolean("FirstRun", false).commit();
		StroboscopeMainActivity main = main(false);
		shadowOf(main).clickMenuItem(R.id.menu_settings);
		Intent toSettings = started(main, SettingsActivity.class);
		assertEquals("Loader", toSettings.getStringExtra("From"));
		assertTrue(main.isFinishing());

		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, toSettings).setup().get();
		ListView list = settings.getListView();
		// Clicks the list's first item, which must set FirstRun back to true.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertTrue(prefs().getBoolean("FirstRun", false));
		settings.onBackPressed();
		// With From set to "Loader", Back reopens the main screen before finishing.
		started(settings, StroboscopeMainActivity.class);
		assertTrue(settings.isFinishing());

		SplashMainActivity splash = Robolectric.setupActivity(SplashMainActivity.class);
		assertEquals(View.VISIBLE, splash.findViewById(R.id.welcomeSplash).getVisibility());
	}

	@Test
	public void tutorialItemIsHiddenOnAFirstRunAndOtherwiseToggles() {
		assertFalse(menu(main(true)).findItem(R.id.menu_ins_main).isVisible());

		prefs().edit().putBoolean("FirstRun", false).commit();
		SplashMainActivity splash = Robolectric.setupActivity(SplashMainActivity.class);
		assertTrue(menu(splash).findItem(R.id.menu_tutorial_splash).isVisible());
		View hint = splash.findViewById(R.id.tutorialHomeImg);
		// With FirstRun false the splash's hint starts hidden, and each menu press toggles it.
		assertEquals(View.INVISIBLE, hint.getVisibility());
		shadowOf(splash).clickMenuItem(R.id.menu_tutorial_splash);
		assertEquals(View.VISIBLE, hint.getVisibility());
		shadowOf(splash).clickMenuItem(R.id.menu_tutorial_splash);
		assertEquals(View.INVISIBLE, hint.getVisibility());

		StroboscopeMainActivity main = main(false);
		View mainHint = main.findViewById(R.id.tutorialMainImg);
		shadowOf(main).clickMenuItem(R.id.menu_ins_main);
		assertEquals(View.VISIBLE, mainHint.getVisibility());
		shadowOf(main).clickMenuItem(R.id.menu_ins_main);
		assertEquals(View.INVISIBLE, mainHint.getVisibility());
	}

	@Test
	public void quittingAsksFirst() {
		SplashMainActivity splash = Robolectric.setupActivity(SplashMainActivity.class);
		splash.onBackPressed();
		TestFrames.answer(DialogInterface.BUTTON_NEGATIVE);
		// No keeps the splash open; Yes, below, finishes it.
		assertFalse(splash.isFinishing());
		splash.onBackPressed();
		TestFrames.answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(splash.isFinishing());

		StroboscopeMainActivity main = main(false);
		main.onBackPressed();
		TestFrames.answer(DialogInterface.BUTTON_POSITIVE);
		// Only the CLEAR_TOP bit is compared, so other flags on the intent don't matter.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started(main, SplashMainActivity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		assertTrue(main.isFinishing());

		StroboscopeMainActivity up = main(false);
		// Up asks the same question as Back and, on Yes, also returns to the splash.
		shadowOf(up).clickMenuItem(android.R.id.home);
		TestFrames.answer(DialogInterface.BUTTON_POSITIVE);
		started(up, SplashMainActivity.class);
	}
}
