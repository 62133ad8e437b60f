/*
 * Translates text between two languages picked from a two-entry spinner, whose position is kept in
 * languagePosition and decides the hints, the speaker icons, the speech-recognition language, the
 * text-to-speech engine and the direction of translation. The public handlers that take a View
 * read the input field; ontranslate or a speech result starts TranslateTask. TranslateTask reads
 * the input on the UI thread, calls translate on a worker thread, then either shows an
 * interstitial ad or writes the result through showTranslation. The result passes between these
 * steps in the shared translatedText field, and showTranslation may run later from the ad's close
 * callback. Interstitials are reloaded in onResume at most once per 30 minutes, using a timestamp
 * in SharedPreferences, and lifecycle callbacks set isActivityLeft so that no ad is shown while
 * the screen is not in front.
 */
package com.example.googletranslateapi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import ch.japanese.korean.translatorlasdc.R;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.memetix.mst.language.Language;
import com.memetix.mst.translate.Translate;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

public class Home extends Activity {
	Spinner change_language;
	EditText edt_input;
	TextView txt_output;
	ImageButton btn_clear;
	/**
	 * Stays null until loadInterstitial passes its 30-minute check, so every use first tests it
	 * for null.
	 */
	InterstitialAd interstitial;
	/**
	 * Preferences file that holds only the last_interstial_timing timestamp, stored as a decimal
	 * string of milliseconds.
	 */
	SharedPreferences sharedpreferences;
	/**
	 * Engine set to language_code1; it speaks the input at position 0 and the output at position
	 * 1, and textToSpeech2 covers the other two cases.
	 */
	TextToSpeech textToSpeech1;
	TextToSpeech textToSpeech2;

	/**
	 * Spinner labels; the index of each label is the value languagePosition takes when that label
	 * is selected.
	 */
	String[] spinnerItems;
	private final int REQ_CODE_SPEECH_INPUT = 100;
	/**
	 * Either 0 or 1, copied from the spinner; it is 0 before the spinner reports any selection,
	 * which matches the setup done directly in onCreate.
	 */
	private int languagePosition = 0;
	/**
	 * Written by TranslateTask.doInBackground and read by showTranslation; it holds either the
	 * translation or the text of the exception that stopped it.
	 */
	private String translatedText = "";
	/**
	 * True from onPause until the next onResume; onPostExecute reads it so that the interstitial
	 * is never shown while the screen is in the background.
	 */
	boolean isActivityLeft;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView, otherwise the platform
		// throws an exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.home_screen);
		sharedpreferences = getSharedPreferences("admaths", MODE_PRIVATE);
		change_language = findViewById(R.id.change_language);

		// The order of these two labels decides which translation direction is position 0 and
		// which is position 1.
		spinnerItems = new String[] {
				getResources().getString(R.string.language_name_1),
				getResources().getString(R.string.language_name_2) };

		change_language.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {
				// The position is stored first because doLanguage and doTTSSetting both read
				// languagePosition rather than taking it as a parameter.
				languagePosition = position;
				doLanguage();
				doTTSSetting();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {

			}
		});

		edt_input = findViewById(R.id.edt_input);
		txt_output = findViewById(R.id.txt_output);
		btn_clear = findViewById(R.id.btn_clear);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item, spinnerItems);
		change_language.setAdapter(adapter);

		// Hints and speaker icons are set here for position 0 directly, instead of waiting for the
		// spinner listener, and the banner and speech engines are built once per activity.
		showClearButton();
		doTTS();
		doLanguage();
		doBanners();
		doTTSSetting();

	}

	/**
	 * Each flag resource holds "yes" or "no". At position 0, speakar_1 follows the first flag and
	 * speakar_2 the second; at position 1 the two are swapped, so with speakar_1 "yes" and
	 * speakar_2 "no", position 1 shows speakar_2 and hides speakar_1. A value that is neither word
	 * matches none of the four cases, and visibility stays as it was.
	 */
	private void doTTSSetting() {
		if (languagePosition == 0) {
			if (getString(R.string.speakar_1).equals("yes")
					&& getString(R.string.speakar_2).equals("yes")) {
				findViewById(R.id.speakar_1).setVisibility(View.VISIBLE);
				findViewById(R.id.speakar_2).setVisibility(View.VISIBLE);
			}
			if (getString(R.string.speakar_1).equals("no")
					&& getString(R.string.speakar_2).equals("no")) {
				findViewById(R.id.speakar_1).setVisibility(View.INVISIBLE);
				findViewById(R.id.speakar_2).setVisibility(View.INVISIBLE);
			}
			if (getString(R.string.speakar_1).equals("yes")
					&& getString(R.string.speakar_2).equals("no")) {
				findViewById(R.id.speakar_1).setVisibility(View.VISIBLE);
				findViewById(R.id.speakar_2).setVisibility(View.INVISIBLE);
			}
			if (getString(R.string.speakar_1).equals("no")
					&& getString(R.string.speakar_2).equals("yes")) {
				findViewById(R.id.speakar_1).setVisibility(View.INVISIBLE);
				findViewById(R.id.speakar_2).setVisibility(View.VISIBLE);
			}
		} else {
			if (getString(R.string.speakar_1).equals("yes")
					&& getString(R.string.speakar_2).equals("yes")) {
				findViewById(R.id.speakar_1).setVisibility(View.VISIBLE);
				findViewById(R.id.speakar_2).setVisibility(View.VISIBLE);
			}
			if (getString(R.string.speakar_1).equals("no")
					&& getString(R.string.speakar_2).equals("no")) {
				findViewById(R.id.speakar_1).setVisibility(View.INVISIBLE);
				findViewById(R.id.speakar_2).setVisibility(View.INVISIBLE);
			}
			if (getString(R.string.speakar_1).equals("yes")
					&& getString(R.string.speakar_2).equals("no")) {
				findViewById(R.id.speakar_1).setVisibility(View.INVISIBLE);
				findViewById(R.id.speakar_2).setVisibility(View.VISIBLE);
			}
			if (getString(R.string.speakar_1).equals("no")
					&& getString(R.string.speakar_2).equals("yes")) {
				findViewById(R.id.speakar_1).setVisibility(View.VISIBLE);
				findViewById(R.id.speakar_2).setVisibility(View.INVISIBLE);
			}
		}
		// speakar_3 is only ever hidden here, never made visible, so any other value leaves its
		// layout visibility unchanged.
		if (getString(R.string.speakar_3).equals("no")) {
			findViewById(R.id.speakar_3).setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Chooses the input and output hint pair for the current direction and enlarges each whole
	 * hint to 1.5 times the text size with a span covering 0 to its length; an empty hint gives an
	 * empty span.
	 */
	private void doLanguage() {
		if (languagePosition == 0) {
			String strHint = getResources().getString(
					R.string.english_to_hindi_hint1);
			SpannableString span = new SpannableString(strHint);
			span.setSpan(new RelativeSizeSpan(1.5f), 0, strHint.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			edt_input.setHint(span);

			String strHint2 = getResources().getString(
					R.string.english_to_hindi_hint2);
			SpannableString span2 = new SpannableString(strHint2);
			span2.setSpan(new RelativeSizeSpan(1.5f), 0, strHint2.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			txt_output.setHint(span2);
		} else {
			String strHint = getResources().getString(
					R.string.hindi_to_english_hint1);
			SpannableString span = new SpannableString(strHint);
			span.setSpan(new RelativeSizeSpan(1.5f), 0, strHint.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			edt_input.setHint(span);

			String strHint2 = getResources().getString(
					R.string.hindi_to_english_hint2);
			SpannableString span2 = new SpannableString(strHint2);
			span2.setSpan(new RelativeSizeSpan(1.5f), 0, strHint2.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			txt_output.setHint(span2);
		}
	}

	private void doTTS() {
		// Each engine starts asynchronously, and its language is only set once onInit reports a
		// status other than ERROR; new Locale treats the whole resource string as a language code.
		textToSpeech1 = new TextToSpeech(getApplicationContext(),
				new TextToSpeech.OnInitListener() {
					@Override
					public void onInit(int status) {
						if (status != TextToSpeech.ERROR) {
							textToSpeech1.setLanguage(new Locale(getResources().getString(
									R.string.language_code1)));
						}
					}
				});

		textToSpeech2 = new TextToSpeech(getApplicationContext(),
				new TextToSpeech.OnInitListener() {
					@Override
					public void onInit(int status) {
						if (status != TextToSpeech.ERROR) {
							textToSpeech2.setLanguage(new Locale(getResources().getString(
									R.string.language_code2)));
						}
					}
				});
	}

	private void showClearButton() {
		// The clear button tracks the input length on every change, including the setText calls in
		// onpaste, oncleartext and onActivityResult; before the first change its visibility is not
		// set here.
		edt_input.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if (s.length() == 0) {
					btn_clear.setVisibility(View.GONE);
				} else {
					btn_clear.setVisibility(View.VISIBLE);

				}
			}
		});

	}

	/**
	 * Only the first clip item is used, and its text is appended to the existing input rather than
	 * replacing it, so input "hi " with clip "there" becomes "hi there".
	 */
	public void onpaste(View v) {
		ClipboardManager myClipboard;
		myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		ClipData clip = myClipboard.getPrimaryClip();
		// Nothing to paste when the clipboard is empty or holds no text
		if (clip == null || clip.getItemCount() == 0) {
			return;
		}
		ClipData.Item item = clip.getItemAt(0);
		if (item.getText() == null) {
			return;
		}
		String text = item.getText().toString();
		text = edt_input.getText() + text;
		edt_input.setText(text);
	}

	/**
	 * The output hint is reset to the idle hint2 text because TranslateTask.onPreExecute swapped
	 * it for the hint3 text.
	 */
	public void oncleartext(View v) {
		edt_input.setText("");
		txt_output.setText("");
		String strHint2;
		if (languagePosition == 0) {
			strHint2 = getResources()
					.getString(R.string.english_to_hindi_hint2);
		} else {
			strHint2 = getResources()
					.getString(R.string.hindi_to_english_hint2);
		}
		SpannableString span2 = new SpannableString(strHint2);
		span2.setSpan(new RelativeSizeSpan(1.5f), 0, strHint2.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		txt_output.setHint(span2);
	}

	/**
	 * Speaks the input with the engine for the source language; QUEUE_FLUSH drops anything still
	 * being spoken, and empty input does nothing.
	 */
	public void ontexttospeech(View v) {
		String toSpeak = edt_input.getText().toString();
		if (toSpeak != null) {
			if (toSpeak.length() > 0) {
				if (languagePosition == 0) {
					textToSpeech1.speak(toSpeak, TextToSpeech.QUEUE_FLUSH, null);
				} else {
					textToSpeech2.speak(toSpeak, TextToSpeech.QUEUE_FLUSH, null);
				}
			}
		}
	}

	public void ontexttospeech_two(View v) {
		String toSpeak = txt_output.getText().toString();
		if (toSpeak != null) {
			if (toSpeak.length() > 0) {
				// The output is spoken in the target language: textToSpeech1 speaks at position 1
				// and textToSpeech2 at position 0, the reverse of ontexttospeech.
				if (languagePosition == 1) {
					textToSpeech1.speak(toSpeak, TextToSpeech.QUEUE_FLUSH, null);
				} else {
					textToSpeech2.speak(toSpeak, TextToSpeech.QUEUE_FLUSH, null);
				}
			}
		}
	}

	public void ontranslate(View v) {
		// The keyboard is hidden before the length check, so it closes even when only the
		// empty-input toast follows; input of only spaces, such as two blanks of length 2, still
		// starts a translation.
		hideKeyboard(this);
		if (edt_input.getText().toString().length() > 0) {
			new TranslateTask().execute();
		} else {
			if (languagePosition == 0) {
				Toast.makeText(
						this,
						getString(R.string.english_to_hindi_message2),
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this,
						getString(R.string.hindi_to_english_message2),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	public void onspeechtotext(View v) {
		promptSpeechInput();
	}

	/**
	 * The body joins input and output with an arrow, so "a" and "b" are shared as "a→b"; it is
	 * sent even when the output is empty, and the chooser is titled with the app name.
	 */
	public void onshare(View v) {
		String shareBody = edt_input.getText().toString() + "→"
				+ txt_output.getText().toString();
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT,
				getResources().getString(R.string.app_name));
		sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
		startActivity(Intent.createChooser(sharingIntent, getResources()
				.getString(R.string.app_name)));

	}

	/**
	 * Copies the output only when it is not empty; the toast is shown whatever copyToClipboard
	 * returns.
	 */
	public void oncopy(View v) {
		String s = txt_output.getText().toString();
		if (s != null) {
			if (s.length() > 0) {
				copyToClipboard(this, s);
				if (languagePosition == 0) {
					Toast.makeText(
							this,
							getString(R.string.english_to_hindi_message1),
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(this,
							getString(R.string.hindi_to_english_message1),
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	public void doPopup(View v) {
		PopupMenu popup = new PopupMenu(this, v);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.main, popup.getMenu());
		// Menu items are matched by their title text, not by id, and both tests run on every
		// click; each opens the store page through the market scheme first and falls back to the
		// web address when no activity handles that scheme.
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				String appPackageName = "";
				if (item.getTitle().equals(
						getResources().getString(
								R.string.language_keyboard_1))) {
					appPackageName = getString(R.string.language_keyboard_playstoreurl_1);
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse("market://details?id="
										+ appPackageName)));
					} catch (ActivityNotFoundException anfe) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse("https://play.google.com/store/apps/details?id="
										+ appPackageName)));
					}
				}
				if (item.getTitle().equals(
						getResources().getString(
								R.string.language_keyboard_2))) {
					appPackageName = getString(R.string.language_keyboard_playstoreurl_2);
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse("market://details?id="
										+ appPackageName)));
					} catch (ActivityNotFoundException anfe) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse("https://play.google.com/store/apps/details?id="
										+ appPackageName)));
					}
				}
				// Returning true marks every click as handled, even one whose title matches
				// neither keyboard entry.
				return true;
			}
		});

		popup.show();
	}

	/**
	 * Makes a blocking network call, so it is only called from TranslateTask.doInBackground; any
	 * exception goes up to that caller, which turns it into result text.
	 */
	public String translate(String text) throws Exception {
		Translate.setClientId("YOUR_CLIENT_ID");
		Translate.setClientSecret("YOUR_CLIENT_SECRET");
		String translatedText = "";
		// The direction depends on the spinner's current position at the time of the call, not on
		// languagePosition; the two agree after onItemSelected has run.
		if (change_language.getSelectedItemPosition() == 0) {
			// Position 0 translates into language_code22 and position 1 into language_code11, the
			// reverse of the codes promptSpeechInput uses for the spoken source.
			translatedText = Translate.execute(text, Language.fromString(
					getResources().getString(R.string.language_code22)));
		} else {
			translatedText = Translate.execute(text, Language.fromString(
					getResources().getString(R.string.language_code11)));
		}
		return translatedText;
	}

	@SuppressLint("NewApi")
	public boolean copyToClipboard(Context context, String text) {
		// Old platform levels use the text-only clipboard and newer ones a plain-text ClipData;
		// any exception makes the method return false instead of throwing.
		boolean isCopied = true;
		try {
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
				android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context
						.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(text);
			} else {
				android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
						.getSystemService(Context.CLIPBOARD_SERVICE);
				android.content.ClipData clip = android.content.ClipData
						.newPlainText("abcd", text);
				clipboard.setPrimaryClip(clip);
			}
		} catch (Exception e) {
			isCopied = false;
		}
		return isCopied;
	}

	/**
	 * When no view has focus, a new unattached View is used, whose window token is null, so the
	 * call still runs without a null view.
	 */
	public static void hideKeyboard(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		View v = activity.getCurrentFocus();
		if (v == null)
			v = new View(activity);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	private void promptSpeechInput() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		// Speech is recognized in the source language: language_code11 at position 0 and
		// language_code22 at position 1.
		if (languagePosition == 0) {
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,
					getString(R.string.language_code11));
		} else {
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,
					getString(R.string.language_code22));
		}
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
				getString(R.string.speech_prompt));
		// Devices with no speech recognizer raise ActivityNotFoundException, which is turned into
		// a short toast.
		try {
			startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
		} catch (ActivityNotFoundException a) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.speech_not_supported), Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQ_CODE_SPEECH_INPUT: {
			// A cancelled or failed recognition, or one without data, leaves the input untouched;
			// on success the first result replaces the input and a translation starts at once.
			if (resultCode == RESULT_OK && null != data) {
				ArrayList<String> result = data
						.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				edt_input.setText(result.get(0));
				new TranslateTask().execute();
			}
			break;
		}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new interstitial is requested when none exists or the last one has not finished
		// loading; loadInterstitial itself may still skip the request because of its 30-minute
		// limit.
		isActivityLeft = false;
		if (interstitial == null) {
			loadInterstitial();
		} else {
			if (!interstitial.isLoaded()) {
				loadInterstitial();
			}
		}
	}

	public void onPause() {
		super.onPause();
		isActivityLeft = true;
	}

	protected void onStop() {
		super.onStop();
		isActivityLeft = true;
	}

	/**
	 * Both engines are stopped and shut down before super.onDestroy so that their speech service
	 * connections are released with the activity.
	 */
	protected void onDestroy() {
		isActivityLeft = true;
		if (textToSpeech1 != null) {
			textToSpeech1.stop();
			textToSpeech1.shutdown();
		}
		if (textToSpeech2 != null) {
			textToSpeech2.stop();
			textToSpeech2.shutdown();
		}
		super.onDestroy();
	}

	private void showTranslation() {
		System.out.println("===========" + translatedText);
		// The error test looks for the prefix that e.toString() gives for an exception whose class
		// is exactly java.lang.Exception; text from any other exception type is shown as it
		// stands.
		if (translatedText.contains("java.lang.Exception:")) {
			txt_output.setText("Error: Check Your Internet Connection.");
		} else {
			txt_output.setText(translatedText);
		}
	}

	private void loadInterstitial() {
		String gettime = sharedpreferences.getString(
				"last_interstial_timing", "0");
		// The default "0" means no ad has ever led the user out of the app and always passes the
		// check; otherwise 1000 * 60 * 30 = 1,800,000 ms must have passed, so a stamp ten minutes
		// old skips loading and interstitial keeps its earlier value.
		long cget = Long.valueOf(gettime);
		long time = System.currentTimeMillis();
		if (((time - cget) > (1000 * 60 * 30)) || cget == 0) {
			interstitial = new InterstitialAd(this);
			interstitial.setAdUnitId(getString(R.string.ad_mob_fullscreen));
			AdRequest adRequest = new AdRequest.Builder().addTestDevice(
					AdRequest.DEVICE_ID_EMULATOR).build();
			interstitial.loadAd(adRequest);
			// The listener is attached after loadAd is called, but it is still in place before the
			// ad can be shown or closed.
			interstitial.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
				}

				@Override
				public void onAdLeftApplication() {
					// The timestamp is only written when an ad takes the user out of the app, so
					// an ad that is only shown and closed does not start the 30-minute wait.
					long time = System.currentTimeMillis();
					String timeString = Long.toString(time);
					SharedPreferences.Editor editor = sharedpreferences.edit();
					editor.putString("last_interstial_timing", timeString);
					editor.commit();
				}

				@Override
				public void onAdClosed() {
					super.onAdClosed();
					// When onPostExecute chose to show the ad, this is where the pending
					// translation reaches the output view, after the ad is dismissed.
					showTranslation();
				}
			});
		}
	}

	/**
	 * The banner is built in code and the container is emptied first, so it holds only this one
	 * ad.
	 */
	private void doBanners() {
		LinearLayout adContainer = findViewById(R.id.adView_container);
		final AdView adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(getString(R.string.ad_mob_banner));
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		adContainer.removeAllViews();
		adContainer.addView(adView, adParams);
	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread;
	 * the two threads share only inputText and translatedText.
	 */
	class TranslateTask extends AsyncTask<Void, Void, Void> {
		String inputText;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			String strHint2;
			if (languagePosition == 0) {
				strHint2 = getResources().getString(
						R.string.english_to_hindi_hint3);
			} else {
				strHint2 = getResources().getString(
						R.string.hindi_to_english_hint3);
			}
			SpannableString span2 = new SpannableString(strHint2);
			span2.setSpan(new RelativeSizeSpan(1.5f), 0, strHint2.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// While the request runs, the output hint shows the hint3 text for the current
			// direction.
			txt_output.setHint(span2);
			// The input is read here on the UI thread, so the worker thread never touches the
			// view.
			inputText = edt_input.getText().toString();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				translatedText = translate(inputText);
			} catch (Exception e) {
				e.printStackTrace();
				// The error text takes the place of a result so that showTranslation can tell a
				// failure apart from a real translation.
				translatedText = e.toString();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The ad is shown only when it exists, has loaded and the screen is in front; every
			// other case writes the result at once.
			if (interstitial != null) {
				if (interstitial.isLoaded()) {
					if (!isActivityLeft) {
						// Show the interstitial on roughly one in three translations
						Random r = new Random();
						int low = 1;
						int high = 4;
						// nextInt(3) yields 1, 2 or 3, so roll is 1 on about one call in three;
						// widening high to 5 would make it one in four.
						int roll = r.nextInt(high - low) + low;
						if (roll == 1) {
							// Here showTranslation is not called directly; the ad's onAdClosed
							// callback calls it.
							interstitial.show();
						} else {
							// Every path that does not show the interstitial must call
							// showTranslation here, because otherwise the translation result is
							// never written to the output view.
							showTranslation();
						}
					} else {
						showTranslation();
					}
				} else {
					showTranslation();
				}
			} else {
				showTranslation();
			}
		}
	}
}
