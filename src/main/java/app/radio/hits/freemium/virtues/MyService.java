package app.radio.hits.freemium.virtues;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.spoledge.aacdecoder.AACPlayer;
import com.spoledge.aacdecoder.MultiPlayer;
import com.spoledge.aacdecoder.PlayerCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * Bound service that plays the stream with one of three players. Its state is PARADO, BUFERIZANDO
 * or REPRODUZINDO, and MainActivity polls it through retornarEstado.
 */
public class MyService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener{

	private final IBinder mBinder = new LocalBinder();

	private File downloadingMediaFile;
	private boolean isInterrupted;
	private int totalKbRead = 0;
	private String urlStreaming;
	private static String URL = null;
	private String tipostreaming;
	private MediaPlayer mediaPlayer;
	private AACPlayer aacPlayer;
	private String tipo_de_streaming;
	private Thread prepararPlayer;
	private MultiPlayer multiPlayer;
	private AppRadio appradio;
	private int arquivo = 1;
	private InputStream fluxo;
	private ArrayList<MediaPlayer> players;
	private PhoneStateListener phoneStateListener;

	public final int PARADO = 1;
	public final int BUFERIZANDO = 2;
	public final int REPRODUZINDO = 3;
	private int estado = PARADO;
	private boolean aguardando = false;

	@Override
	public void onCreate()
	{
		super.onCreate();
		players = new ArrayList<MediaPlayer>();
		phoneStateListener = new PhoneStateListener()
		{
			@Override
			public void onCallStateChanged(final int state, final String incomingNumber)
			{
				// Playback stops when the phone rings; other call states are ignored.
				if (state == TelephonyManager.CALL_STATE_RINGING)
					parar();
				super.onCallStateChanged(state, incomingNumber);
			}
		};
		final TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (mgr != null)
			mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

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
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		final TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (mgr != null)
			mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return mBinder;
	}

	/**
	 * Takes no arguments, so it does not override Service.onUnbind(Intent). It runs only when
	 * called directly.
	 */
	public void onUnbind()
	{
		stopSelf();
	}

	public class LocalBinder extends Binder
	{
		MyService getService()
		{
			return MyService.this;
		}
	}

	/**
	 * Player choice: AAC over a non-rtsp URL uses AACPlayer. Froyo or older without rtsp downloads
	 * chunks to the cache. Everything else uses MultiPlayer. A null URL, or one shorter than four
	 * characters, throws here and is only logged. The service is also started, so that it outlives
	 * the screens that bind it while it plays; parar stops it again.
	 */
	public void startStreamingAudio()
	{
		try
		{
			startService(new Intent(this, MyService.class));
			isInterrupted = false;
			mediaPlayer = new MediaPlayer();
			URL = urlStreaming;
			tipo_de_streaming = tipostreaming;
			String protocolo = URL.substring(0, 4);

			// Set before any player starts. AACPlayer and MultiPlayer switch the state to
			// REPRODUZINDO through playerStarted, or back to PARADO through playerException.
			mudarEstado(BUFERIZANDO);
			PlayerCallback plc = new PlayerCallback() {
				public void playerStarted() {					
					mudarEstado(REPRODUZINDO);
				}
				public void playerStopped(int perf) {
				}
				public void playerException(Throwable t) {
					mudarEstado(PARADO);
				}
				public void playerMetadata(String key, String value) {}
				public void playerAudioTrackCreated(AudioTrack at) {}
				public void playerPCMFeedBuffer(boolean isPlaying, int bufSizeMs, int bufCapacityMs) {
				}
			};
			if(tipostreaming.equalsIgnoreCase("aac") && protocolo.equals("rtsp") == false) {
				aacPlayer = new AACPlayer(plc);
				aacPlayer.playAsync(URL);
			}
			else
				if(Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.FROYO && protocolo.equals("rtsp") == false) {
					Thread t = new Thread(new Runnable()
					{
						public void run()
						{
							try
							{
								downloadAudioIncrement (URL);
							}
							catch (IOException e) {
								e.printStackTrace();
								mudarEstado(PARADO);
							}
						}
					});
					t.start();
				}
				else
				{
					multiPlayer = new MultiPlayer(plc);
					multiPlayer.playAsync(URL);
				}

			Log.i(getClass().getName(), "Iniciando streaming: " + urlStreaming);
		}
		catch (Exception e)
		{
			Log.e(getClass().getName(), "Erro ao iniciar o streaming: " + urlStreaming, e);
		}
	}

	/**
	 * Stops every player present, resets the state to PARADO through interrupt, then stops the
	 * service.
	 */
	public void parar()
	{
		if (mediaPlayer != null)
		    mediaPlayer.pause();
		if (aacPlayer != null)
			aacPlayer.stop();
		if (multiPlayer != null)
			multiPlayer.stop();
		interrupt();
		stopSelf();
	}
	/**
	 * The MediaPlayer is asked only when there is neither an AACPlayer nor a MultiPlayer, whose
	 * existence counts as playing.
	 */
	public boolean tocando()
	{
		boolean playing = false;
		if (mediaPlayer != null && aacPlayer == null && multiPlayer == null) {
			try 
			{
				playing = mediaPlayer.isPlaying();
			}
			catch (Exception e) {
			}
		} else
			if (aacPlayer != null)
				playing = true;
			else
				if (multiPlayer != null)
					playing = true;

		return playing;
	}
	public int duracao()
	{
		int ms = 0;
		if (mediaPlayer != null) {
			try 
			{
				ms = mediaPlayer.getCurrentPosition();
			}
			catch (Exception e) {
			}
		}
		return ms;
	}

	public void onPrepared(MediaPlayer arg0) {}

	/**
	 * Copies the stream into cache files named audioN.dat. A chunk is closed and handed to
	 * prepararAudio once it exceeds 300 units of 1000 bytes. With full 16,000-byte reads that
	 * happens after 19 reads, at 304,000 bytes. The connection is opened once and kept in fluxo.
	 * The loop ends on end of stream or on interruption, and closes the open chunk file.
	 */
	public void downloadAudioIncrement(String mediaUrl) throws IOException
	{
		if(fluxo == null)
		{
			URL url = new URL(URL);
			URLConnection cn = url.openConnection();
			cn.connect();
			fluxo = cn.getInputStream();
		}
		mudarEstado(BUFERIZANDO);
		int kbPorArquivo = 300;

		downloadingMediaFile = new File( getCacheDir(),"audio" + arquivo +".dat");
		if(downloadingMediaFile.exists())
			downloadingMediaFile.delete();

		FileOutputStream out = new FileOutputStream(downloadingMediaFile);     
		// Read through its own reference, since parar drops fluxo from another thread.
		InputStream entrada = fluxo;

		byte buf[] = new byte[16000];
		int totalBytesRead = 0;

		do {
			if(out == null)
			{
				arquivo++;
				downloadingMediaFile = new File( getCacheDir(),"audio" + arquivo +".dat");
				downloadingMediaFile.deleteOnExit();
				out = new FileOutputStream(downloadingMediaFile);
			}
			int numread = entrada.read(buf);
			if (numread <= 0)
				break;
			out.write(buf, 0, numread);
			totalBytesRead += numread;
			totalKbRead = totalBytesRead / 1000;

			if(totalKbRead > kbPorArquivo)
			{
				totalBytesRead = 0;
				out.flush();     
				out.close();
				out = null;
				prepararAudio(downloadingMediaFile);
			}
		} while (validateNotInterrupted());
		if (out != null)
			out.close();
	}
	public void interrupt()
	{
		try
		{
			isInterrupted = true;
			validateNotInterrupted();
		}
		catch (Exception e)
		{
			Log.e(getClass().getName(), "Erro ao interromper", e);
		}
	}
	/**
	 * Doubles as the download loop condition. When interrupted, it releases the MediaPlayer and the
	 * queued chunk players, drops the other players and the stream, and sets PARADO.
	 */
	private boolean validateNotInterrupted()
	{
		if (isInterrupted)
		{
			if (mediaPlayer != null)
			{
				mediaPlayer.release();
				mediaPlayer = null;
			}
			synchronized (players)
			{
				for (MediaPlayer queued : players)
					queued.release();
				players.clear();
			}
			if (aacPlayer != null)
				aacPlayer = null;
			if (multiPlayer != null)
				multiPlayer = null;
			fluxo = null;
			mudarEstado(PARADO);
			return false;
		}
		else
			return true;
	}
	public MediaPlayer retornarMediaPlayer()
	{
		return mediaPlayer;
	}

	public String retornarTipoDeStreaming()
	{
		return tipo_de_streaming;
	}	


	/**
	 * Prepares each chunk on its own thread: synchronously while buffering, asynchronously
	 * otherwise. Errors are swallowed.
	 */
	private void prepararAudio(final File arquivo)
	{
		Runnable r = new Runnable() {
			@Override
			public void run()
			{	
				MediaPlayer mp = new MediaPlayer();
				try {
					// When a chunk finishes, the player at index 1 starts and the finished one is
					// released and removed, so the next chunk moves to index 0. With no next chunk
					// yet, it waits: the state goes back to BUFERIZANDO until two chunks are queued.
					final MediaPlayer.OnCompletionListener listener = new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							aguardando = false;
							synchronized (players)
							{
								if (!isInterrupted)
								{
									aguardando = players.size() < 2;
									if (aguardando)
									{
										mediaPlayer = null;
										mudarEstado(BUFERIZANDO);
									}
									else
									{
										mediaPlayer = players.get(1);
										mediaPlayer.start();
									}
									mp.release();
									players.remove(mp);
								}
							}
						}
					};	
					FileInputStream ins = new FileInputStream(arquivo);
					mp.setDataSource(ins.getFD());

					mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
					mp.setOnCompletionListener(listener);
					if(retornarEstado() == BUFERIZANDO)
						mp.prepare();
					else
						mp.prepareAsync();
					synchronized (players)
					{
						players.add(mp);
						ins.close();
						// Playback begins only once two chunks are queued, so a next player is ready
						// when the first one completes.
						if (players.size() > 1) {
							mediaPlayer = players.get(0);
							mediaPlayer.start();
							mudarEstado(REPRODUZINDO);
						}
					}
				} catch (IllegalStateException | IOException e) {
				}	
			}
		};

		prepararPlayer = new Thread(r);
		prepararPlayer.start();
	}

	public int retornarEstado()
	{
		return estado;
	}

	private void mudarEstado(int estado)
	{
		this.estado = estado;
	}

	@Override
	public void onCompletion(MediaPlayer arg0) {
	}
}
