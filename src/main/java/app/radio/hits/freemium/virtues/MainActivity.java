/*
 * Main radio screen. It binds to MyService through the application context and mirrors the service
 * state (PARADO, BUFERIZANDO, REPRODUZINDO) on the play button and the progress bar. When the
 * binding connects to a stopped service, autoPlay starts the stream. Play clicks and autoPlay both
 * start a background thread that polls the state once per second and sends message code 1 to a
 * main-thread Handler to hide the bar, posting ongoing notification 1 when playback runs. The
 * stream URL and type are copied from AppRadio's static fields on a worker thread; the other
 * buttons open SiteActivity, the about screen, or exit.
 */
package app.radio.hits.freemium.virtues;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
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

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.spoledge.aacdecoder.IcyURLStreamHandler;

import java.io.File;
import java.net.URL;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

public class MainActivity extends Activity
{
	/**
	 * Copied from AppRadio.Streaming by the worker thread in inicializarComponentes; while it is
	 * null, a play click does nothing beyond the stop branch.
	 */
	private String urlStreaming;
	/**
	 * Falls back to "mpeg" when AppRadio.StreamingTipo is null.
	 */
	private String tipostreaming;
	private ImageButton buttonStream;
	private ImageView  buttonFacebook, buttonInstagram, buttonTwitter, buttonYoutube, buttonSair, buttonSobre, buttonSite, buttonSite2;
	/**
	 * Assigned only in onServiceConnected, so it is null until the binding completes.
	 */
	MyService mService;
	/**
	 * True from onServiceConnected until onServiceDisconnected or onDestroy; onDestroy unbinds
	 * only while it is set.
	 */
	boolean vinculo = false;
	public static final String PREFERENCIAS = "preferencias";
	private ProgressBar mProgress;

	/**
	 * Static so notificacao can use the decoded icon as the large icon; each onCreate decodes it
	 * again.
	 */
	public static Bitmap largeIcon;

	/**
	 * Binding callback. On connect it maps the service state onto the button: playing shows pause,
	 * stopped shows play and calls autoPlay, and buffering shows pause plus the progress bar. Any
	 * exception falls back to the play image.
	 */
	private ServiceConnection mConnection = new ServiceConnection(){
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			MyService.LocalBinder binder = (MyService.LocalBinder) service;
			mService = binder.getService();
			vinculo = true;
			try{
				if(mService.retornarEstado() == mService.REPRODUZINDO)
					buttonStream.setImageResource(R.drawable.bt_pause);
				else
					if(mService.retornarEstado() == mService.PARADO)
					{
						buttonStream.setImageResource(R.drawable.bt_play);
						// A freshly created service starts in PARADO, so the first connection
						// starts playback without a click.
						autoPlay();
					}
					else
						if(mService.retornarEstado() == mService.BUFERIZANDO)
						{
							mProgress.setVisibility(View.VISIBLE);
							buttonStream.setImageResource(R.drawable.bt_pause);
						}
			}
			catch (final Exception e)
			{
				buttonStream.setImageResource(R.drawable.bt_play);
			}
		}
		public void onServiceDisconnected(ComponentName arg0)
		{
			vinculo = false;
		}
	};


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);

		// With no active network, a non-cancelable dialog asks the user to connect, but the rest
		// of onCreate still runs behind it.
		ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Conexão");
			builder.setMessage("Ligue a internet para usar o aplicativo");
			builder.setCancelable(false);
			builder.setNeutralButton(
					android.R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});

			AlertDialog alerta = builder.create();
			alerta.show();
		}

		largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon);

		inicializarComponentes();

		try
		{
			Intent intent = new Intent (this, MyService.class);
			// Bound through the application context, so the binding is not tied to this activity
			// instance; onDestroy unbinds it. BIND_AUTO_CREATE creates the service if it is not running.
			getApplicationContext().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		try
		{
			// Maps the icy scheme to IcyURLStreamHandler, so new URL can open such streams;
			// returning null for other protocols leaves them to the default handlers. A JVM
			// accepts only one factory, so a later onCreate throws an Error, which is caught as
			// Throwable and only logged.
			URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory(){
				public URLStreamHandler createURLStreamHandler (String protocol)
				{
					return ("icy".equals(protocol) ? new IcyURLStreamHandler() : null);
				}
			});
		}
		catch (Throwable t)
		{
			Log.w("***", "Cannot set the ICY URLStreamHandler - maybe already set ? - " + t);
		}
	}

	/**
	 * Re-syncs the button with the service state in the same way as onServiceConnected, but
	 * without autoPlay. Before the binding completes, mService is null and the exception is
	 * swallowed.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		try{
			if(mService.retornarEstado() == mService.REPRODUZINDO)
				buttonStream.setImageResource(R.drawable.bt_pause);
			else
				if(mService.retornarEstado() == mService.PARADO)
					buttonStream.setImageResource(R.drawable.bt_play);
				else
					if(mService.retornarEstado() == mService.BUFERIZANDO)
					{
						mProgress.setVisibility(View.VISIBLE);
						buttonStream.setImageResource(R.drawable.bt_pause);
					}
		}
		catch (final Exception e)
		{}
	}

	/**
	 * Looks up the views and wires the click listeners. manipulador is created on the main thread,
	 * so messages that the polling thread sends to it run there and can touch mProgress.
	 */
	private void inicializarComponentes()
	{
		mProgress = (ProgressBar) findViewById(R.id.contatogressBar);
		final Handler manipulador = new Handler()
		{
			@Override
			public void handleMessage(final Message msg)
			{
				mProgress.setVisibility(View.INVISIBLE);
			}
		};

		// Reads AppRadio's static stream settings off the main thread; the play button checks
		// urlStreaming for null before it starts anything.
		Thread t = new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					urlStreaming = AppRadio.Streaming;
					tipostreaming = AppRadio.StreamingTipo != null ? AppRadio.StreamingTipo : "mpeg";
				}
				catch (final Exception e)
				{
					e.printStackTrace();
				}
			}
		});
		t.start();

		buttonSite = (ImageView) findViewById(R.id.site);
		buttonSite.setOnClickListener(new View.OnClickListener()
		{
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// Each link button opens SiteActivity with its page in the urlSite extra and shows
				// a long "Carregando" toast.
				startActivity(new Intent(MainActivity.this, SiteActivity.class).putExtra("urlSite","http://www.maker-site.example"));
				Toast.makeText(getBaseContext(), "Carregando", Toast.LENGTH_LONG).show();
			}
		});

		buttonSite2 = (ImageView) findViewById(R.id.site2);
		buttonSite2.setOnClickListener(new View.OnClickListener()
		{
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, SiteActivity.class).putExtra("urlSite","http://www.agency-site.example"));
				Toast.makeText(getBaseContext(), "Carregando", Toast.LENGTH_LONG).show();
			}
		});

		buttonFacebook = (ImageView) findViewById(R.id.bt_facebook);
		buttonFacebook.setOnClickListener(new View.OnClickListener()
		{
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(MainActivity.this, SiteActivity.class).putExtra("urlSite","https://www.facebook.com/sampleagency"));
				Toast.makeText(getBaseContext(), "Carregando", Toast.LENGTH_LONG).show();
			}
		});

		buttonTwitter = (ImageView) findViewById(R.id.bt_twitter);
		buttonTwitter.setOnClickListener(new View.OnClickListener()
		{
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(MainActivity.this, SiteActivity.class).putExtra("urlSite","https://twitter.com/sampleagency"));
				Toast.makeText(getBaseContext(), "Carregando", Toast.LENGTH_LONG).show();
			}
		});

		buttonInstagram = (ImageView) findViewById(R.id.bt_instagram);
		buttonInstagram.setOnClickListener(new View.OnClickListener()
		{
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(MainActivity.this, SiteActivity.class).putExtra("urlSite","https://instagram.com/sampleagency/"));
				Toast.makeText(getBaseContext(), "Carregando", Toast.LENGTH_LONG).show();
			}
		});


		buttonStream = (ImageButton) findViewById(R.id.botao_stream);
		// Toggle. While playing, a click stops the service, shows play and cancels notification 1.
		// Otherwise, with a known URL, it shows pause and calls startStreamingAudio only from
		// PARADO, so a click during buffering just shows the bar again; it then starts a polling
		// thread.
		buttonStream.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				try
				{
					if(mService.retornarEstado() == mService.REPRODUZINDO)
					{
						mService.parar();
						buttonStream.setImageResource(R.drawable.bt_play);
						NotificationManager notificacao = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
						notificacao.cancel(1);
					}
					else
					{
						if (urlStreaming != null)
						{
							buttonStream.setImageResource(R.drawable.bt_pause);

							if(mService.retornarEstado() == mService.PARADO)
								mService.startStreamingAudio();	

							mProgress.setVisibility(View.VISIBLE);
							// Poll once per second until the service is no longer buffering
							Thread t = new Thread(new Runnable()
							{
								public void run()
								{
									Message ok = new Message();
									do
									{
										try
										{
											Thread.sleep(1000);
											// Any state other than BUFERIZANDO ends the loop: code
											// 1 hides the bar, and REPRODUZINDO also posts the
											// notification. Example: buffering that lasts 2.5 s
											// gives three sleeps, and the bar is hidden after the
											// third one, at about 3 s.
											if(mService.retornarEstado() != mService.BUFERIZANDO)
											{
												ok.what = 1;
												manipulador.sendMessage(ok);
												if(mService.retornarEstado() == mService.REPRODUZINDO)
													notificacao();
											}
										}
										catch (InterruptedException e)
										{
											e.printStackTrace();
										}
									}
									while(mService.retornarEstado() == mService.BUFERIZANDO);
								}
							});
							t.start();
						}
					}
				}
				catch (final Exception e)
				{
					Log.e("click erro", "");
				}
			}
		});

		// Opens the about screen.
		buttonSobre = (ImageView) findViewById(R.id.bt_radio);
		buttonSobre.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(MainActivity.this, AtividadeSobre.class));
			}
		});

		buttonSair = (ImageView) findViewById(R.id.fechar);
		buttonSair.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				sair();
			}
		});
	}

	/**
	 * Deletes the app cache directory recursively, including the audioN.dat chunks that MyService
	 * writes there; any exception is ignored.
	 */
	public static void trimCache(Context context) {
		try {
			File dir = context.getCacheDir();
			if (dir != null && dir.isDirectory()) {
				deleteDir(dir);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Depth-first delete: children are removed first, and the first failure stops the walk and
	 * returns false, leaving the remaining entries in place. For a plain file the loop is skipped
	 * and dir.delete() removes it.
	 */
	public static boolean deleteDir(File dir) {
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}

		// The directory is now empty so delete it
		return dir.delete();
	}
	/**
	 * Clears the cache, unbinds if bound, and resets vinculo so that a second call does not unbind
	 * again.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		try {
			trimCache(this);
			if (vinculo)
				getApplicationContext().unbindService(mConnection);
			vinculo = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		finish();
	}

	/**
	 * Exit button: stops playback if the service is bound, removes notification 1 and runs the
	 * same teardown as onDestroy, which ends with finish.
	 */
	private void sair()
	{
		if(mService != null)
			mService.parar();
		NotificationManager notificacao = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificacao.cancel(1);
		onDestroy();
	}

	/**
	 * Starts streaming 700 ms later on the main thread. The progress bar shows at once; a polling
	 * thread hides it once the service is no longer buffering, and posts the notification if it
	 * plays.
	 */
	public void autoPlay()
	{
		final Handler manipulador = new Handler()
		{
			@Override
			public void handleMessage(final Message msg)
			{
				// Only message code 1, sent when the service stops buffering, hides the bar.
				if (msg.what == 1)
					mProgress.setVisibility(View.INVISIBLE);
			}
		};
		Handler handler = new Handler();
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run() {
				buttonStream.setImageResource(R.drawable.bt_pause);
				mService.startStreamingAudio();	
			}
		}, 700);

		// The bar appears before the delayed start runs, so it also covers the 700 ms wait.
		mProgress.setVisibility(View.VISIBLE);
		// Poll once per second until the service is no longer buffering
		Thread t = new Thread(new Runnable()
		{
			public void run()
			{
				Message ok = new Message();
				do
				{
					try
					{
						Thread.sleep(1000);
						if(mService.retornarEstado() != mService.BUFERIZANDO)
						{
							ok.what = 1;
							manipulador.sendMessage(ok);
							if(mService.retornarEstado() == mService.REPRODUZINDO)
								notificacao();
						}
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
				while(mService.retornarEstado() == mService.BUFERIZANDO);
			}
		});
		t.start();	
	}

	/**
	 * Posts ongoing notification 1, which reopens this activity. KITKAT and older use
	 * R.drawable.icon and newer ones use icon2; all other settings are the same.
	 */
	private void notificacao()
	{
		NotificationManager notificacao = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intencao = new Intent(this, MainActivity.class);//Classe que quer inicializar
		// Tapping the notification starts MainActivity, using request code 0 and no flags.
		PendingIntent pIntent = PendingIntent.getActivity(this, 0, intencao, 0);

		// Build notification
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
		{
			final NotificationCompat.Builder mBuilder =
					new NotificationCompat.Builder(this)
			.setContentTitle("Rádio Hits")
			.setContentText("Ouvindo")
			.setSmallIcon(R.drawable.icon)
			.setLargeIcon(largeIcon) 
			.setOngoing(true)//FAZ A NOTIFICAÇÂO PERMANECER ATE QUE ELA SEJA FECHADA MANUALMENTE
			.setContentIntent(pIntent)//INTENÇÂO PARA INICIAR UMA NOVA ACTIVITY
			.setGroupSummary(true)
			.setLocalOnly(true)
			.setOnlyAlertOnce(true)
			.setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
			.setPriority(NotificationCompat.PRIORITY_HIGH)
			.setShowWhen(true);	
			// Id 1 is the same id that the stop click and sair cancel.
			notificacao.notify(1, mBuilder.build());
		}
		else
		{
			final NotificationCompat.Builder mBuilder =
					new NotificationCompat.Builder(this)
			.setContentTitle("Rádio Hits")
			.setContentText("Ouvindo")
			.setSmallIcon(R.drawable.icon2)
			.setLargeIcon(largeIcon) 
			.setOngoing(true)//FAZ A NOTIFICAÇÂO PERMANECER ATE QUE ELA SEJA FECHADA MANUALMENTE
			.setContentIntent(pIntent)//INTENÇÂO PARA INICIAR UMA NOVA ACTIVITY
			.setGroupSummary(true)
			.setLocalOnly(true)
			.setOnlyAlertOnce(true)
			.setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
			.setPriority(NotificationCompat.PRIORITY_HIGH)
			.setShowWhen(true);	
			notificacao.notify(1, mBuilder.build());
		}
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// Plays the dir_esq and esq_dir animation pair on the way back.
		overridePendingTransition(R.anim.dir_esq, R.anim.esq_dir);
	}

	private void carregarPagina(final String url)
	{
		// Hands the URL to whichever activity handles ACTION_VIEW for it.
		final Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);
	}
}
