/*
 * Drives the about screen, AtividadeSobre, reached from MainActivity's bt_radio button, and the
 * link buttons of both screens, each of which must open SiteActivity on a page of its own. The
 * about screen's stream button is checked against the MyService that AndroidHost hands to binders:
 * while the stream plays, after a stop, against a closed station and against a station that sends
 * no bytes. The last two tests differ only in whether the Play services package is installed,
 * which decides if the about screen shows its error dialog.
 */
package app.radio.hits.freemium.virtues;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Link buttons, the about screen and its Play services check. */
public class AtividadeSobreTest extends AndroidHost {

	/**
	 * The intent that bt_radio starts is only recorded, so the about screen is built from that
	 * same intent; idling the main looper then runs the work posted during its setup, such as the
	 * service connection, before the screen is returned.
	 */
	private AtividadeSobre openAbout(MainActivity main) {
		main.findViewById(R.id.bt_radio).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(AtividadeSobre.class.getName(), next.getComponent().getClassName());
		AtividadeSobre sobre = Robolectric.buildActivity(AtividadeSobre.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return sobre;
	}

	/**
	 * The set is shared across calls: add returns false for a URL already seen, so two buttons
	 * opening the same page fail. Launching the recorded intent as SiteActivity checks that its
	 * WebView loads exactly the urlSite extra.
	 */
	private void opensItsSite(Activity screen, int button, Set<String> urls) {
		screen.findViewById(button).performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(SiteActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Carregando", ShadowToast.getTextOfLatestToast());
		String url = next.getStringExtra("urlSite");
		assertTrue(urls.add(url));
		SiteActivity site = Robolectric.buildActivity(SiteActivity.class, next).setup().get();
		assertEquals(url, shadowOf((WebView) site.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void linkButtonsOpenTheirPages() {
		// Five buttons on the main screen and two on the about screen, so seven distinct URLs must
		// be seen.
		MainActivity main = startMain();
		Set<String> urls = new HashSet<String>();
		for (int button : new int[] { R.id.site, R.id.site2, R.id.bt_facebook, R.id.bt_twitter, R.id.bt_instagram })
			opensItsSite(main, button, urls);
		AtividadeSobre sobre = openAbout(main);
		opensItsSite(sobre, R.id.site, urls);
		opensItsSite(sobre, R.id.site2, urls);
	}

	@Test
	public void aboutScreenMirrorsAndTogglesTheService() throws Exception {
		AtividadeSobre sobre = openAbout(startMain());
		assertEquals(R.anim.dir_esq, shadowOf(sobre).getPendingTransitionEnterAnimationResourceId());
		ImageButton button = sobre.findViewById(R.id.botao_stream);
		View bar = sobre.findViewById(R.id.progressBar1);
		// startMain does not advance the clock as startPlaying does, so nothing is playing yet and
		// the button shows play.
		assertTrue(shows(button, R.drawable.bt_play));

		// Pause and the visible bar appear at the click, before any byte arrives; the wait lasts
		// until the first bytes post notification 1 and hide the bar.
		button.performClick();
		assertTrue(shows(button, R.drawable.bt_pause));
		assertEquals(View.VISIBLE, bar.getVisibility());
		waitFor(() -> notification(1) != null && bar.getVisibility() == View.INVISIBLE);
		assertEquals(service.REPRODUZINDO, service.retornarEstado());
		// A second main and about screen bound to the same service show pause, so the icon follows
		// the service state and not the clicks made on one screen.
		AtividadeSobre again = openAbout(startMain());
		assertTrue(shows((ImageButton) again.findViewById(R.id.botao_stream), R.drawable.bt_pause));

		button.performClick();
		assertEquals(service.PARADO, service.retornarEstado());
		assertTrue(shows(button, R.drawable.bt_play));
		assertNull(notification(1));

		// With the station closed the click still tries to play; the failed connection hides the
		// bar and leaves the service PARADO.
		station.close();
		button.performClick();
		waitFor(() -> bar.getVisibility() == View.INVISIBLE);
		assertEquals(service.PARADO, service.retornarEstado());

		// A station that answers but sends no audio keeps the service buffering.
		startStation(new byte[0]);
		// startStation replaced the service field and the binder, so these asserts check the new
		// MyService, not the one the first screen used.
		openAbout(startMain()).findViewById(R.id.botao_stream).performClick();
		assertEquals(service.BUFERIZANDO, service.retornarEstado());
		again = openAbout(startMain());
		assertTrue(shows((ImageButton) again.findViewById(R.id.botao_stream), R.drawable.bt_pause));
		assertEquals(View.VISIBLE, again.findViewById(R.id.progressBar1).getVisibility());

		// Leaving uses esq_dir as the exit transition, matching dir_esq on entry.
		sobre.onBackPressed();
		assertTrue(sobre.isFinishing());
		assertEquals(R.anim.esq_dir, shadowOf(sobre).getPendingTransitionExitAnimationResourceId());

		// Built without an intent; destroying it must release exactly one of the bound
		// connections.
		ActivityController<AtividadeSobre> reopened = Robolectric.buildActivity(AtividadeSobre.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		int bound = shadowOf(app).getBoundServiceConnections().size();
		reopened.destroy();
		assertEquals(bound - 1, shadowOf(app).getBoundServiceConnections().size());
	}

	@Test
	public void withoutPlayServicesTheErrorDialogShows() {
		// No Play services package is installed by default, so the check returns SERVICE_MISSING,
		// a recoverable error, and its dialog shows.
		openAbout(startMain());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Google Play services", shadowOf(dialog).getTitle());
	}

	@Test
	public void withPlayServicesNoDialogShows() {
		PackageInfo playServices = new PackageInfo();
		playServices.packageName = "com.google.android.gms";
		shadowOf(app.getPackageManager()).installPackage(playServices);
		openAbout(startMain());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
