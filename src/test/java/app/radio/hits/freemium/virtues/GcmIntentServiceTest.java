/*
 * Pushes a RECEIVE broadcast through the app and runs the service it starts, checking that the
 * message extra becomes notification 2 with the radio name as title and MainActivity as target,
 * while notification 1 stays free. A push without that extra must post nothing.
 */
package app.radio.hits.freemium.virtues;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPowerManager;

/** Push messages: the RECEIVE broadcast reaches GcmIntentService, which shows the message. */
public class GcmIntentServiceTest extends AndroidHost {

	/** Sends the push as the GCM server's host part would, and runs the service it starts. */
	private void push(Intent message) {
		// Only recorded, the started service is checked by class name, then built and given one
		// start command; waiting for the wake lock to drop shows the service released it after
		// handling the intent.
		app.sendBroadcast(message.setAction("com.google.android.c2dm.intent.RECEIVE"));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(AppRadio.PACOTE_BROADCAST, started.getComponent().getClassName());
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		Robolectric.buildService(GcmIntentService.class, started).create().startCommand(0, 1);
		waitFor(() -> !lock.isHeld());
	}

	@Test
	public void pushMessageBecomesANotification() {
		push(new Intent().putExtra("message", "Promoção no ar"));
		Notification shown = notification(GcmIntentService.NOTIFICATION_ID);
		assertEquals(AppRadio.NOME_DA_RADIO, shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Promoção no ar", shown.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(MainActivity.class.getName(),
				shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
		assertNull(notification(1));
	}

	@Test
	public void pushWithoutMessagePostsNothing() {
		push(new Intent());
		assertNull(notification(GcmIntentService.NOTIFICATION_ID));
	}
}
