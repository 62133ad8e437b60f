/*
 * Robolectric tests that drive the Home activity as a user would, by typing into its fields,
 * clicking its buttons and picking a spinner position, then check its views, hints, toasts,
 * started intents, clipboard and text-to-speech shadows. Each test gets a fresh activity from
 * launch(). The tap and select helpers drain the main looper after acting, so posted work,
 * including a finished translation, has landed before anything is asserted. Spinner position 0
 * translates Japanese to Korean and position 1 the reverse. The translation tests reach the
 * service through the JVM's http and https proxy settings.
 */
package com.example.googletranslateapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import ch.japanese.korean.translatorlasdc.R;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/**
	 * Rebuilt by launch() before every test, so no view state carries over between tests.
	 */
	Home home;

	@Before
	public void launch() {
		// The translation runs inside execute(); onPostExecute waits for the main looper
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// setup() takes the activity through create, start and resume, so its views, banner and
		// interstitial request exist before any test body runs.
		home = Robolectric.buildActivity(Home.class).setup().get();
	}

	String text(int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	String hint(int id) {
		return ((TextView) home.findViewById(id)).getHint().toString();
	}

	/**
	 * Sets the text without draining the looper, so only what Home does at once in response to the
	 * change is visible right after this call.
	 */
	void type(int id, String text) {
		((TextView) home.findViewById(id)).setText(text);
	}

	void tap(int id) {
		home.findViewById(id).performClick();
		// Draining the looper here runs anything the click posted, such as the onPostExecute of a
		// translation, before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Draining after setSelection lets any selection callback that was posted rather than run at
	 * once reach Home before the next check.
	 */
	void select(int position) {
		home.change_language.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	ClipboardManager clipboard() {
		return (ClipboardManager) home.getSystemService(Home.CLIPBOARD_SERVICE);
	}

	@Test
	public void launchShowsTheScreenBannerAndAsksForAnInterstitial() {
		// Exactly two directions are offered: position 0 is Japanese to Korean and position 1 is
		// Korean to Japanese.
		assertEquals(2, home.change_language.getCount());
		assertEquals(home.getString(R.string.language_name_2), home.change_language.getItemAtPosition(1));
		assertEquals(home.getString(R.string.english_to_hindi_hint1), hint(R.id.edt_input));
		assertEquals(home.getString(R.string.english_to_hindi_hint2), hint(R.id.txt_output));
		// With both fields empty, all three speaker buttons show and the clear button is hidden.
		assertTrue(home.findViewById(R.id.speakar_1).isShown() && home.findViewById(R.id.speakar_2).isShown()
				&& home.findViewById(R.id.speakar_3).isShown() && !home.findViewById(R.id.btn_clear).isShown());
		assertTrue(((LinearLayout) home.findViewById(R.id.adView_container)).getChildAt(0) instanceof AdView);
		// The InterstitialAd class on this classpath marks itself loaded as soon as loadAd is
		// called, so this shows that Home asked for one.
		assertTrue(home.interstitial.isLoaded());
	}

	@Test
	public void anInterstitialIsAskedForOnlyThirtyMinutesAfterTheLastLeave() {
		long now = System.currentTimeMillis();
		// The time of the last leave is stored as a string of epoch milliseconds, and commit()
		// writes it synchronously so the next activity reads it. At 29 minutes ago no interstitial
		// object is created at all; at 31 minutes one is created and loaded, so the cut-off lies
		// between the two.
		home.sharedpreferences.edit().putString("last_interstial_timing", "" + (now - 29 * 60000)).commit();
		assertNull(Robolectric.buildActivity(Home.class).setup().get().interstitial);
		home.sharedpreferences.edit().putString("last_interstial_timing", "" + (now - 31 * 60000)).commit();
		assertTrue(Robolectric.buildActivity(Home.class).setup().get().interstitial.isLoaded());
	}

	@Test
	public void theDirectionSwitchesBothHints() {
		select(1);
		assertEquals(home.getString(R.string.hindi_to_english_hint1), hint(R.id.edt_input));
		assertEquals(home.getString(R.string.hindi_to_english_hint2), hint(R.id.txt_output));
	}

	@Test
	public void typingShowsClearAndClearEmptiesBoth() {
		select(1);
		type(R.id.edt_input, "猫");
		type(R.id.txt_output, "고양이");
		assertTrue(home.findViewById(R.id.btn_clear).isShown());
		tap(R.id.btn_clear);
		// Concatenating both texts checks that both fields are empty in a single assertion.
		assertEquals("", text(R.id.edt_input) + text(R.id.txt_output));
		assertTrue(!home.findViewById(R.id.btn_clear).isShown());
		// Clearing brings back the hint of the current direction (position 1), not the default
		// one.
		assertEquals(home.getString(R.string.hindi_to_english_hint2), hint(R.id.txt_output));
	}

	@Test
	public void translatesBothWaysThroughTheService() {
		type(R.id.edt_input, "こんにちは 世界の猫");
		tap(R.id.btn_translate);
		// The expected strings show word-by-word replacement: こんにちは becomes 안녕하세요, 世界 becomes 세계,
		// 猫 becomes 고양이, while the space and the particle の pass through unchanged.
		assertEquals("안녕하세요 세계の고양이", text(R.id.txt_output));
		select(1);
		type(R.id.edt_input, "친구와 학교");
		tap(R.id.btn_translate);
		assertEquals("友達와 学校", text(R.id.txt_output));
	}

	@Test
	public void anEmptyInputAsksForTextAndCallsNothing() {
		tap(R.id.btn_translate);
		assertEquals(home.getString(R.string.english_to_hindi_message2), ShadowToast.getTextOfLatestToast());
		assertEquals(home.getString(R.string.english_to_hindi_hint2), hint(R.id.txt_output));
	}

	@Test
	public void anUnreachableServiceShowsTheConnectionError() {
		// The original port is saved and restored before the assertion, so a failed check still
		// leaves later tests the original proxy.
		String port = System.getProperty("http.proxyPort");
		// Nothing listens on port 1
		System.setProperty("http.proxyPort", "1");
		// Both ports are redirected because the token request goes over https and the Translate
		// call over http.
		System.setProperty("https.proxyPort", "1");
		type(R.id.edt_input, "猫");
		tap(R.id.btn_translate);
		System.setProperty("http.proxyPort", port);
		System.setProperty("https.proxyPort", port);
		assertEquals("Error: Check Your Internet Connection.", text(R.id.txt_output));
	}

	@Test
	public void speechIsRecognizedInTheSourceLanguageAndTranslated() {
		tap(R.id.speakar_3);
		IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
		// The recognizer is asked for the source language of position 0.
		assertEquals("ja", request.intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
		// Two candidates are returned, and the checks below show that only the first one, 犬と猫, is
		// used. It is translated as 犬 to 개, と unchanged and 猫 to 고양이.
		shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
				RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList("犬と猫", "犬"))));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("犬と猫", text(R.id.edt_input));
		assertEquals("개と고양이", text(R.id.txt_output));

		// With activity checking on, no recognizer resolves the intent, so the second tap fails to
		// start one and Home shows the speech_not_supported toast instead.
		shadowOf(home.getApplication()).checkActivities(true);
		tap(R.id.speakar_3);
		assertEquals(home.getString(R.string.speech_not_supported), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pasteAppendsClipboardText() {
		type(R.id.edt_input, "猫");
		// With nothing on the clipboard, paste leaves the input unchanged; the second paste
		// appends to the existing text rather than replacing it.
		tap(R.id.btn_paste);
		assertEquals("猫", text(R.id.edt_input));
		clipboard().setPrimaryClip(ClipData.newPlainText("", "と犬"));
		tap(R.id.btn_paste);
		assertEquals("猫と犬", text(R.id.edt_input));
	}

	@Test
	public void speakersSpeakInputAndOutputEachInItsLanguage() {
		// Robolectric does not call onInit by itself, so it is triggered here. The engines then
		// report Japanese for engine 1 and Korean for engine 2.
		shadowOf(home.textToSpeech1).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		shadowOf(home.textToSpeech2).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals("ja", shadowOf(home.textToSpeech1).getCurrentLanguage().getLanguage());
		assertEquals("ko", shadowOf(home.textToSpeech2).getCurrentLanguage().getLanguage());
		for (int position = 0; position < 2; position++) {
			select(position);
			type(R.id.edt_input, "in" + position);
			type(R.id.txt_output, "out" + position);
			tap(R.id.speakar_1);
			tap(R.id.speakar_2);
		}
		// At position 1 the engines swap: the input is Korean and the output Japanese
		assertEquals(Arrays.asList("in0", "out1"), shadowOf(home.textToSpeech1).getSpokenTextList());
		assertEquals(Arrays.asList("out0", "in1"), shadowOf(home.textToSpeech2).getSpokenTextList());
	}

	@Test
	public void shareSendsInputArrowOutput() {
		type(R.id.edt_input, "猫");
		type(R.id.txt_output, "고양이");
		tap(R.id.btn_share);
		Intent chooser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real ACTION_SEND intent in its EXTRA_INTENT extra.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The shared text is the input, an arrow, then the output.
		assertEquals("猫→고양이", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void copyPutsTheOutputOnTheClipboard() {
		tap(R.id.btn_copy);
		// Copying an empty output puts nothing on the clipboard and shows no toast.
		assertNull(clipboard().getPrimaryClip());
		assertEquals(0, ShadowToast.shownToastCount());
		type(R.id.txt_output, "고양이");
		tap(R.id.btn_copy);
		assertEquals("고양이", clipboard().getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(home.getString(R.string.english_to_hindi_message1), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theKeyboardMenuOpensTheStorePage() {
		tap(R.id.btn_menu);
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		assertTrue(shadowOf(popup).isShowing());
		assertEquals(home.getString(R.string.language_keyboard_1), popup.getMenu().getItem(0).getTitle());
		assertEquals(home.getString(R.string.language_keyboard_2), popup.getMenu().getItem(1).getTitle());
		// The menu's click listener is called directly; item 1 is the Korean keyboard and opens
		// its store page through a market URI.
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(1));
		assertEquals(Uri.parse("market://details?id=com.google.android.inputmethod.korean"),
				shadowOf(home).getNextStartedActivity().getData());

		// With no store app to answer, the web page opens
		Uri web = Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.inputmethod.japanese");
		shadowOf(home.getApplication()).checkActivities(true);
		// A bare ResolveInfo that carries an ActivityInfo is enough for Robolectric to resolve the
		// web intent. The market intent stays unresolvable, which sends item 0 down the fallback
		// path.
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new android.content.pm.ActivityInfo();
		shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(0));
		assertEquals(web, shadowOf(home).getNextStartedActivity().getData());
	}
}
