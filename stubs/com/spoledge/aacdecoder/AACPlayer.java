/*
 * Stand-in for the AAC decoder library's player (a native decoder with audio output, which no
 * registry serves and which is not rebuilt here). It does the network part for real: playAsync
 * opens the stream on its own thread and reads it, reporting playerStarted when the first bytes
 * arrive, playerStopped at stop() or the end of the stream, playerException on a failure. The
 * bytes are not decoded nor played.
 */
package com.spoledge.aacdecoder;

import java.io.InputStream;
import java.net.URL;

public class AACPlayer {
    private final PlayerCallback callback;
    private volatile boolean stopped;
    private volatile InputStream stream;

    public AACPlayer(PlayerCallback callback) {
        this.callback = callback;
    }

    public void playAsync(final String url) {
        new Thread(new Runnable() {
            public void run() {
                play(url);
            }
        }, "AACPlayer").start();
    }

    public void stop() {
        stopped = true;
        try {
            if (stream != null) stream.close();
        } catch (Exception e) {
            // the reading thread ends on its own
        }
    }

    private void play(String url) {
        long total = 0;
        try {
            stream = new URL(url).openStream();
            byte[] buffer = new byte[4096];
            int n;
            while (!stopped && (n = stream.read(buffer)) > 0) {
                if (total == 0) callback.playerStarted();
                total += n;
            }
            stream.close();
        } catch (Exception e) {
            if (!stopped) {
                callback.playerException(e);
                return;
            }
        }
        callback.playerStopped((int) (total / 1000));
    }
}
