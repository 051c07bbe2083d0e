/*
 * Stand-in for the radio station (a streaming server), for the start and the tests: a live stream
 * on 127.0.0.1 that sends the given audio bytes over and over to each listener until the listener
 * leaves or the station closes. Point AppRadio.Streaming at url().
 */
package station;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class RadioStation implements Closeable {
    private final ServerSocket server;
    private final byte[] audio;

    public RadioStation(byte[] audio) throws IOException {
        this.audio = audio;
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accepting = new Thread(this::accept, "RadioStation");
        accepting.setDaemon(true);
        accepting.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getLocalPort() + "/live";
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket listener = server.accept();
                Thread serving = new Thread(() -> serve(listener), "RadioStation listener");
                serving.setDaemon(true);
                serving.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket listener) {
        try (Socket socket = listener; OutputStream out = socket.getOutputStream()) {
            BufferedReader request = new BufferedReader(
                    new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
            String line;
            do {
                line = request.readLine();
            } while (line != null && !line.isEmpty());
            out.write("HTTP/1.0 200 OK\r\nContent-Type: audio/aacp\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            while (!server.isClosed()) {
                out.write(audio);
                out.flush();
                Thread.sleep(100);
            }
        } catch (IOException | InterruptedException e) {
            // the listener left
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
