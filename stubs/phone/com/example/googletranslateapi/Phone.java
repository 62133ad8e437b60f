// Stand-in for the phone that Home runs on, for stubs/start (not a test): Robolectric plays Android,
// and this class does the device's part that Robolectric leaves out: the text-to-speech service
// answers both engines' init with SUCCESS, and the speech recognizer answers with what the person
// says. It reads the README's actions, one a line, from standard input until it ends, and after
// each prints the screen and what the device was asked since the last action.
package com.example.googletranslateapi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Objects;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Phone {
	Home home;
	int toastsSeen;
	String clipboardSeen;

	public static void main(String[] args) {
		Result result = new JUnitCore().run(Phone.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		// Robolectric leaves threads running
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		// A translation runs to its end before the next action is read
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		home = Robolectric.buildActivity(Home.class).setup().get();
		shadowOf(home.textToSpeech1).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		shadowOf(home.textToSpeech2).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		print();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			String[] action = line.trim().split(" ", 2);
			String argument = action.length > 1 ? action[1] : "";
			if (action[0].equals("type")) {
				home.edt_input.setText(argument);
			} else if (action[0].equals("tap")) {
				tap(argument);
			} else if (action[0].equals("select")) {
				home.change_language.setSelection(Integer.parseInt(argument));
			} else if (action[0].equals("say")) {
				say(argument);
			} else {
				System.out.println("actions: type TEXT | tap NAME | select N | say TEXT");
				continue;
			}
			shadowOf(Looper.getMainLooper()).idle();
			print();
		}
	}

	void tap(String name) {
		PopupMenu popup = openPopup();
		if (popup != null) {
			Menu menu = popup.getMenu();
			for (int i = 0; i < menu.size(); i++) {
				if (menu.getItem(i).getTitle().toString().equals(name)) {
					// A real PopupMenu closes itself when an item is clicked; calling the listener
					// directly does not close it, so the menu is dismissed here first.
					popup.dismiss();
					shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.getItem(i));
					return;
				}
			}
		}
		View view = view(name);
		if (view == null || !view.isShown()) {
			System.out.println("nothing to tap named " + name);
		} else {
			view.performClick();
		}
	}

	void say(String text) {
		IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
		if (request == null || !RecognizerIntent.ACTION_RECOGNIZE_SPEECH.equals(request.intent.getAction())) {
			System.out.println("the speech recognizer was not asked");
			return;
		}
		Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
				new ArrayList<String>(Arrays.asList(text)));
		shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, result);
	}

	void print() {
		StringBuilder screen = new StringBuilder("----\n[" + home.change_language.getSelectedItem() + "]");
		screen.append("\ninput:  ").append(shown(home.edt_input));
		screen.append("\noutput: ").append(shown(home.txt_output));
		screen.append("\nshown:");
		for (String name : new String[] { "btn_clear", "speakar_1", "speakar_2", "speakar_3" }) {
			if (view(name).isShown()) {
				screen.append(' ').append(name);
			}
		}
		PopupMenu popup = openPopup();
		if (popup != null) {
			screen.append("\nmenu:");
			for (int i = 0; i < popup.getMenu().size(); i++) {
				screen.append(" [").append(popup.getMenu().getItem(i).getTitle()).append(']');
			}
		}
		if (ShadowToast.shownToastCount() > toastsSeen) {
			toastsSeen = ShadowToast.shownToastCount();
			screen.append("\ntoast: ").append(ShadowToast.getTextOfLatestToast());
		}
		for (Intent intent = shadowOf(home).getNextStartedActivity(); intent != null; intent = shadowOf(home)
				.getNextStartedActivity()) {
			screen.append("\nstarted: ").append(described(intent));
		}
		for (TextToSpeech engine : new TextToSpeech[] { home.textToSpeech1, home.textToSpeech2 }) {
			ShadowTextToSpeech speech = shadowOf(engine);
			if (speech.getLastSpokenText() != null) {
				screen.append("\nspoke (").append(speech.getCurrentLanguage()).append("): ")
						.append(speech.getLastSpokenText());
				speech.clearLastSpokenText();
			}
		}
		ClipData clip = ((ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
		String clipboard = clip == null ? null : String.valueOf(clip.getItemAt(0).getText());
		if (!Objects.equals(clipboard, clipboardSeen)) {
			clipboardSeen = clipboard;
			screen.append("\nclipboard: ").append(clipboard);
		}
		System.out.println(screen);
	}

	static PopupMenu openPopup() {
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		return popup != null && shadowOf(popup).isShowing() ? popup : null;
	}

	View view(String name) {
		int id = home.getResources().getIdentifier(name, "id", home.getPackageName());
		return id == 0 ? null : home.findViewById(id);
	}

	static String shown(TextView view) {
		return view.length() > 0 ? view.getText().toString() : "(hint) " + view.getHint();
	}

	static String described(Intent intent) {
		String description = intent.getAction();
		if (intent.getData() != null) {
			description += " " + intent.getData();
		}
		for (String key : intent.getExtras() == null ? Collections.<String>emptySet() : intent.getExtras().keySet()) {
			if (intent.getExtras().get(key) instanceof String) {
				description += " " + key + "=" + intent.getExtras().get(key);
			}
		}
		Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
		return inner == null ? description : description + " [" + described(inner) + "]";
	}
}
