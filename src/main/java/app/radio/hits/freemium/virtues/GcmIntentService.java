package app.radio.hits.freemium.virtues;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

/**
 * Handles the push message that GcmBroadcastReceiver hands on: shows its "message" as a
 * notification that opens MainActivity, then releases the receiver's wake lock.
 */
public class GcmIntentService extends IntentService {

	// Its own id, so the playing notification 1 is neither replaced nor removed with it.
	public static final int NOTIFICATION_ID = 2;

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String mensagem = intent.getStringExtra("message");
		if (mensagem != null)
			notificacao(mensagem);
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	private void notificacao(String mensagem) {
		NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		PendingIntent pIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
				.setContentTitle(AppRadio.NOME_DA_RADIO).setContentText(mensagem)
				.setSmallIcon(android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.KITKAT
						? R.drawable.icon : R.drawable.icon2)
				.setAutoCancel(true).setContentIntent(pIntent);
		mNotifyMgr.notify(NOTIFICATION_ID, mBuilder.build());
	}
}
