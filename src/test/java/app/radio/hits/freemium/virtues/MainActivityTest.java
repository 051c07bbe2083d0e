/*
 * Covers the player screen from launch: binding to the MyService that AndroidHost provides,
 * auto-play after 700 ms of clock time, the play/pause button, the no-network dialog, the exit
 * button, an incoming call and a station that cannot be reached. Most tests read the service state
 * through retornarEstado and the ongoing notification 1 to see whether the stream is playing.
 */
package app.radio.hits.freemium.virtues;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The player screen: start, auto-play, play/pause, no network, exit and incoming call. */
public class MainActivityTest extends AndroidHost {

	@Test
	public void launcherOpensMainActivityBoundToMyService() {
		assertEquals(MainActivity.class.getName(), app.getPackageManager()
				.getLaunchIntentForPackage(app.getPackageName()).getComponent().getClassName());
		MainActivity main = startMain();
		// After startMain idles the looper the connection has run, so vinculo is set and mService
		// is the very service AndroidHost created.
		assertTrue(main.vinculo);
		assertEquals(service, main.mService);
		for (int id : new int[] { R.id.contatogressBar, R.id.botao_stream, R.id.site, R.id.site2,
				R.id.bt_facebook, R.id.bt_twitter, R.id.bt_instagram, R.id.bt_radio, R.id.fechar, R.id.adView })
			assertNotNull(main.findViewById(id));
		// The network is up by default, so no connection dialog is expected.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void autoPlayStreamsAndPostsTheNotification() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
		ImageButton button = main.findViewById(R.id.botao_stream);
		ProgressBar bar = main.findViewById(R.id.contatogressBar);
		// Right after setup the bar is already visible while the service is still PARADO; playback
		// only starts once the clock moves 700 ms.
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(service.PARADO, service.retornarEstado());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		assertTrue(shows(button, R.drawable.bt_pause));
		waitFor(() -> notification(1) != null && bar.getVisibility() == View.INVISIBLE);
		assertEquals(service.REPRODUZINDO, service.retornarEstado());
		assertTrue(service.tocando());
		Notification playing = notification(1);
		assertEquals("Rádio Hits", playing.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Ouvindo", playing.extras.getString(Notification.EXTRA_TEXT));
		assertNotNull(playing.getLargeIcon());
		assertTrue((playing.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(MainActivity.class.getName(),
				shadowOf(playing.contentIntent).getSavedIntent().getComponent().getClassName());

		// The icon is forced to play, then pause and resume must restore pause from the service
		// state.
		button.setImageResource(R.drawable.bt_play);
		controller.pause().resume();
		assertTrue(shows(button, R.drawable.bt_pause));
	}

	@Test
	public void playPauseStopsAndStartsAgain() throws Exception {
		MainActivity main = startPlaying();
		ImageButton button = main.findViewById(R.id.botao_stream);
		View bar = main.findViewById(R.id.contatogressBar);

		button.performClick();
		assertEquals(service.PARADO, service.retornarEstado());
		assertTrue(shows(button, R.drawable.bt_play));
		assertNull(notification(1));

		button.performClick();
		assertTrue(shows(button, R.drawable.bt_pause));
		assertEquals(View.VISIBLE, bar.getVisibility());
		waitFor(() -> notification(1) != null);
		assertEquals(service.REPRODUZINDO, service.retornarEstado());

		// Stopping, closing the station and clicking play again makes the connection fail: the bar
		// shows at first, then hides, and no notification stays.
		button.performClick();
		station.close();
		button.performClick();
		assertEquals(View.VISIBLE, bar.getVisibility());
		waitFor(() -> bar.getVisibility() == View.INVISIBLE);
		assertEquals(service.PARADO, service.retornarEstado());
		assertNull(notification(1));
	}

	@Test
	public void withoutNetworkTheDialogShowsAndTheStartGoesOn() {
		// A null active network makes the screen show its connection dialog, yet the binding to
		// the service still goes on.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MainActivity main = startMain();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Conexão", shadowOf(dialog).getTitle());
		assertEquals("Ligue a internet para usar o aplicativo", shadowOf(dialog).getMessage());
		assertTrue(main.vinculo);
	}

	@Test
	public void exitStopsEmptiesTheCacheAndFinishes() throws Exception {
		MainActivity main = startPlaying();
		// A file in the cache directory shows that exit empties the cache besides stopping,
		// unbinding and finishing.
		File chunk = new File(main.getCacheDir(), "audio1.dat");
		assertTrue(chunk.createNewFile());

		main.findViewById(R.id.fechar).performClick();
		assertEquals(service.PARADO, service.retornarEstado());
		assertNull(notification(1));
		assertFalse(chunk.exists());
		assertTrue(main.isFinishing());
		assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
	}

	@Test
	public void ringingPhoneStopsPlayback() {
		startPlaying();
		// Setting the call state to ringing reaches the screen's phone listener, which must stop
		// playback once the looper runs.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(service.PARADO, service.retornarEstado());
	}

	@Test
	public void unreachableStationStopsAndHidesTheBar() throws Exception {
		// With the station closed before launch, auto-play fails: the bar hides and the service
		// returns to PARADO without a notification.
		station.close();
		MainActivity main = startMain();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		waitFor(() -> main.findViewById(R.id.contatogressBar).getVisibility() == View.INVISIBLE);
		assertEquals(service.PARADO, service.retornarEstado());
		assertNull(notification(1));
	}
}
