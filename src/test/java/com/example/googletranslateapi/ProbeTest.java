package com.example.googletranslateapi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import ch.japanese.korean.translatorlasdc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ProbeTest {
	@Test
	public void translates() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		((TextView) home.findViewById(R.id.edt_input)).setText("こんにちは 猫");
		home.findViewById(R.id.btn_translate).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("안녕하세요 고양이", ((TextView) home.findViewById(R.id.txt_output)).getText().toString());
	}
}
