/*
 * Opens the help screen with a title and a layout id, which is found from the layout name the
 * configuration gives for top-up help, and checks its header and the text from that layout. Then
 * opens the web screen with a title and a percent-encoded address, and checks the screen title and
 * the address its web view loads. Robolectric's setup() takes each screen through create, start
 * and resume before the checks.
 */
package com.orange.myorange.util.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.orange.myorange.R;
import com.orange.myorange.util.ConfigManager;
import com.orange.myorange.util.PrefManager;
import com.orange.myorange.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The help and web pages, started with the extras their callers give. */
@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

	@Test
	public void helpShowsTheLayoutNamedInConfigAndTheWebScreenItsPage() {
		Application app = RuntimeEnvironment.getApplication();
		PrefManager.saveInPreferences(app, "language_key", "en");
		// as the top-up screen opens its help
		int layout = Utils.getLayoutResourceIdByName(app, ConfigManager.getInstance(app).getHelpTopupLayout());
		Intent help = new Intent(app, HelpActivity.class).putExtra(HelpActivity.TITLE, "Top-up").putExtra(HelpActivity.DESC_LAYOUT, layout);
		HelpActivity helpScreen = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
		ViewGroup root = (ViewGroup) helpScreen.findViewById(R.id.root);
		assertEquals("Top-up", ((TextView) helpScreen.findViewById(R.id.header)).getText().toString());
		// The layout's text is read from the root's second child, so the test expects one other
		// view to come before it there.
		assertEquals(app.getString(R.string.help_topup_text), ((TextView) root.getChildAt(1)).getText().toString());

		Intent web = new Intent(app, WebViewActivity.class).putExtra(WebViewActivity.TITLE_EXTRA, "News")
				.putExtra(WebViewActivity.WEB_URL_EXTRA, "http%3A%2F%2F127.0.0.1%3A18080%2Feden%2Fweb%2Fnews");
		WebViewActivity webScreen = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
		assertEquals("News", webScreen.getTitle().toString());
		assertEquals("http://127.0.0.1:18080/eden/web/news", shadowOf((WebView) webScreen.findViewById(R.id.web_view)).getLastLoadedUrl());
	}
}
