package app.radio.hits.freemium.virtues;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.spoledge.aacdecoder.IcyURLStreamHandler;

import java.net.URL;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

/**
 * Tela "sobre" do aplicativo, com links para os sites e o botão de
 * play/pause do streaming.
 */
public class AtividadeSobre extends Activity {

	private AppRadio appradio;
	MyService mService;

	private ProgressBar mProgress;
	boolean vinculo = false;
	private MediaPlayer mp;

	private ImageView buttonSite;
	private ImageView buttonSite2;
	private ImageButton buttonStream;

	private String urlStreaming = AppRadio.Streaming;
	private String tipostreaming = AppRadio.StreamingTipo;
	private String regid = "";

	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.atividade_sobre);

		appradio = new AppRadio(this);
		appradio.checkPlayServices(this);

		// inicializa o objetoconectivityManager que ja é instanciado na
		// activity
		ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		connectivityManager.getActiveNetworkInfo();

		// bind para o serviço de radiostream
		try {
			Intent servico = new Intent(this, MyService.class);
			// Binding goes through the application context, so it is owned by the app rather than
			// this activity, and onDestroy unbinds it; BIND_AUTO_CREATE starts the service if needed.
			getApplicationContext().bindService(servico, mConnection,
					Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			overridePendingTransition(R.anim.dir_esq, R.anim.esq_dir);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// The JVM accepts this factory only once; a second call, for example when the activity is
		// created again, throws an Error, which is why Throwable is caught.
		try {
			URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {

				public URLStreamHandler createURLStreamHandler(String protocol) {

					// Returning null for other protocols leaves http and the rest on their default
					// handlers.
					return "icy".equals(protocol) ? new IcyURLStreamHandler()
							: null;
				}
			});
		} catch (Throwable t) {
			Log.w("***", "Cannot set the ICY URLStreamHandler - maybe already set ? - "
					+ t);
		}

		// animação quando carrega e encerra a activity
		overridePendingTransition(R.anim.dir_esq, R.anim.esq_dir);

		inicializarComponentes();
	}

	private void inicializarComponentes() {

		// inicamos a resposta do servidor
		mProgress = (ProgressBar) findViewById(R.id.progressBar1);

		// Handler para poder controlar a resposta do servidor
		final Handler manipulador = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The only message sent is what == 1, from the polling thread once the service is
				// no longer buffering.
				if (msg.what == 1) {
					mProgress.setVisibility(ProgressBar.INVISIBLE);
				}
			}
		};

		buttonSite = (ImageView) findViewById(R.id.site);
		buttonSite.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(AtividadeSobre.this,
						SiteActivity.class).putExtra("urlSite",
						"http://www.site-one.example"));
				Toast.makeText(getBaseContext(), "Carregando",
						Toast.LENGTH_LONG).show();
			}
		});

		buttonSite2 = (ImageView) findViewById(R.id.site2);
		buttonSite2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(AtividadeSobre.this,
						SiteActivity.class).putExtra("urlSite",
						"http://www.site-two.example"));
				Toast.makeText(getBaseContext(), "Carregando",
						Toast.LENGTH_LONG).show();
			}
		});

		// botão play/pause
		buttonStream = (ImageButton) findViewById(R.id.botao_stream);
		buttonStream.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					// Playing means stop and remove notification id 1 posted by notificacao();
					// otherwise streaming starts only from the stopped state, and while preparing
					// only the icon and progress bar change.
					if (mService.retornarEstado() == mService.REPRODUZINDO) {
						mService.parar();
						buttonStream.setImageResource(R.drawable.bt_play);
						NotificationManager notificationManager = (NotificationManager) getSystemService(
								Context.NOTIFICATION_SERVICE);
						notificationManager.cancel(1);

					} else if (urlStreaming != null) {

						buttonStream.setImageResource(R.drawable.bt_pause);

						if (mService.retornarEstado() == mService.PARADO)
							mService.startStreamingAudio();
						mProgress.setVisibility(ProgressBar.VISIBLE);

						// Views may only be touched on the main thread, so this worker polls the
						// service each second and hides the progress bar through the handler once
						// it is no longer buffering.
						new Thread(new Runnable() {
							public void run() {

								Message ok = new Message();

								do {

									try {

										Thread.sleep(1000);

										if (mService.retornarEstado() != mService.BUFERIZANDO) {

											ok.what = 1;// Só precisamos isso
														// para a resposta ser
														// recebida, não
														// precisamos enviar
														// variaveis.
											manipulador.sendMessage(ok);
											if (mService.retornarEstado() == mService.REPRODUZINDO)
												notificacao();

										}

									} catch (InterruptedException e) {
										e.printStackTrace();
									}

								} while (mService.retornarEstado() == mService.BUFERIZANDO);
							}
						}).start();

					}
				} catch (Exception ex) {
					Log.e("click erro", "");
				}
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (vinculo)
			getApplicationContext().unbindService(mConnection);
	}

	@Override
	public void onBackPressed() {
		// animação ao voltar
		super.onBackPressed();
		overridePendingTransition(R.anim.dir_esq, R.anim.esq_dir);
	}

	// conexão com o serviço
	private ServiceConnection mConnection = new ServiceConnection() {

		// Metodo chamado ao conectar com o serviço
		public void onServiceConnected(ComponentName className, IBinder servico) {
			// Obtemos a conexão para o serviço em um objeto para interagir com
			// o serviço
			MyService.LocalBinder binder = (MyService.LocalBinder) servico;
			mService = binder.getService();
			vinculo = true;

			try {
				// Keeps the button in step with the service whenever the binding connects, so a
				// stream already playing or preparing shows the pause icon.
				if (mService.retornarEstado() == mService.REPRODUZINDO) {
					buttonStream.setImageResource(R.drawable.bt_pause);
				} else if (mService.retornarEstado() == mService.PARADO) {
					buttonStream.setImageResource(R.drawable.bt_play);
				} else if (mService.retornarEstado() == mService.BUFERIZANDO) {
					mProgress.setVisibility(ProgressBar.VISIBLE);
					buttonStream.setImageResource(R.drawable.bt_pause);
				}
			} catch (Exception ex) {
				// Any failure while reading the state falls back to the play icon.
				buttonStream.setImageResource(R.drawable.bt_play);
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			vinculo = false;
		}
	};

	private void notificacao() {

		NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder mBuilder;

		// Creates an Intent for the Activity
		Intent notifyIntent = new Intent(this, MainActivity.class);
		// Request code 0 and flags 0, so every call maps to the same PendingIntent for
		// MainActivity.
		PendingIntent pIntent = PendingIntent.getActivity(this, 0, notifyIntent, 0);
		// KITKAT and older use R.drawable.icon, newer versions icon2; both post id 1 so the stop
		// button can cancel the same notification.
		if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.KITKAT) {
			mBuilder = new NotificationCompat.Builder(this)
					.setContentTitle("Rádio Hits").setContentText("Ouvindo")
					.setSmallIcon(R.drawable.icon)
					.setLargeIcon(MainActivity.largeIcon)
					.setOngoing(true).setContentIntent(pIntent)
					.setGroupSummary(true).setLocalOnly(true)
					.setOnlyAlertOnce(true).setVisibility(NotificationCompat.VISIBILITY_PRIVATE).setPriority(Notification.PRIORITY_HIGH)
					.setShowWhen(true);
			mNotifyMgr.notify(1, mBuilder.build());
		} else {

			mBuilder = new NotificationCompat.Builder(this)
					.setContentTitle("Rádio Hits").setContentText("Ouvindo")
					.setSmallIcon(R.drawable.icon2)
					.setLargeIcon(MainActivity.largeIcon)
					.setOngoing(true).setContentIntent(pIntent)
					.setGroupSummary(true).setLocalOnly(true)
					.setOnlyAlertOnce(true).setVisibility(NotificationCompat.VISIBILITY_PRIVATE).setPriority(Notification.PRIORITY_HIGH)
					.setShowWhen(true);
			mNotifyMgr.notify(1, mBuilder.build());
		}
	}
}
