package app.radio.hits.freemium.virtues;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import station.RadioStation;

/**
 * Does for the tests what Android does for the app: creates MyService and hands its binder to
 * whoever binds it, with AppRadio.Streaming pointed at a station stand-in on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AndroidHost {
	protected Application app;
	protected RadioStation station;
	protected MyService service;

	@Before
	public void startHost() throws Exception {
		app = RuntimeEnvironment.getApplication();
		startStation("audio".repeat(2000).getBytes());
	}

	/** Serves the audio from a new station, and hands a new MyService that streams it to binders. */
	protected void startStation(byte[] audio) throws Exception {
		station = new RadioStation(audio);
		AppRadio.Streaming = station.url();
		service = Robolectric.buildService(MyService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, MyService.class), service.onBind(null));
	}

	@After
	public void stopHost() throws Exception {
		service.parar();
		station.close();
	}

	/** Starts the launcher activity as Android does and lets it bind MyService. */
	protected MainActivity startMain() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** Starts MainActivity and waits until auto-play has the stream playing. */
	protected MainActivity startPlaying() {
		MainActivity main = startMain();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		waitFor(() -> notification(1) != null);
		return main;
	}

	protected Notification notification(int id) {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	protected boolean shows(ImageView view, int drawable) {
		return view.getDrawable().getConstantState() == app.getDrawable(drawable).getConstantState();
	}

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	protected static void waitFor(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				fail("interrupted");
			}
		}
		fail("condition not met within 10 s");
	}
}
