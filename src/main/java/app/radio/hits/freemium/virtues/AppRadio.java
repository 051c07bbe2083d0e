package app.radio.hits.freemium.virtues;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Classe criada para inicializar variaveis e fornecer informação basica do
 * aplicativo
 */
public class AppRadio {

	// Variavel responsavel pelo acesso as preferencias
	private SharedPreferences preferencia;
	// variavel responsavel pela edição das preferencias
	private SharedPreferences.Editor editor;

	public static final String NOME_DA_RADIO = "Rádio Hits";
	public static final String PREFERENCIAS = "preferencias";
	public static final String PACOTE_ID_APLICATIVO = "app.radio.hits.freemium.virtues";
    /**
     * Must equal the full class name of the service that handles push messages, since
     * GcmBroadcastReceiver uses it as the explicit component.
     */
    public static final String PACOTE_BROADCAST = "app.radio.hits.freemium.virtues.GcmIntentService";

    public static int ABILITAR = 1;
	public static int DESABILITAR = 0;

	public static String Streaming = "http://stream.example:8000/live";
	public static String StreamingTipo = "aacp";

	private final String SENDER_ID = "YOUR_SENDER_ID";
	
	// Variavel utilizada para armazenar uri para o googlePlay
	private Uri uriGooglePlay;
	// Variavel que guarda o número do chip do apartelho
	private String numero_do_telefone;

	private Context contexto = null;

	public AppRadio(Context contexto) {
		this.contexto = contexto;
		// Every instance reads and writes the same "preferencias" file.
		preferencia = contexto.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
		editor = preferencia.edit();
		// Built from the running package name, not PACOTE_ID_APLICATIVO, so the link follows
		// whatever package is installed.
		uriGooglePlay = Uri.parse("market://details?id="
				+ contexto.getPackageName());
		TelephonyManager mTelephonyMgr;
		mTelephonyMgr = (TelephonyManager) contexto
				.getSystemService(Context.TELEPHONY_SERVICE);
		// May be null or empty when the SIM does not store its number.
		numero_do_telefone = mTelephonyMgr.getLine1Number();
	}

	/**
	 * Request code handed to the error dialog; its result comes back to the activity's
	 * onActivityResult with this code.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	/**
	 * Check the device to make sure it has the Google Play Services APK. If
	 * it doesn't, display a dialog that allows users to download the APK from
	 * the Google Play Store or enable it in the device's system settings.
	 */
	public boolean checkPlayServices(Activity activity) {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(contexto);
		// Returns false both when the user can fix it (dialog shown) and when the device is
		// unsupported (only logged), so false means only "not usable now".
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, activity,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {

				Log.i("Teste play service","Não Suportado");
			}
			return false;
		}
		return true;
	}

}
