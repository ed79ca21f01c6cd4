package com.CYNEREN.SABAH.stub;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Stands in for the SHOUTCAST stream server that the app's live-stream tracks play from: a small
 * HTTP server on 127.0.0.1 (a plain ServerSocket thread, as com.sun.net.httpserver is not on
 * Android). GET /7.html gives the status page that MetadataFetchTask reads, whose body is
 * "current listeners,stream status,peak listeners,max listeners,unique listeners,bitrate,song
 * title"; GET /feed.xml gives a podcast feed of two episodes on this server; any other path
 * gives a short audio stream (two seconds of a 440 Hz tone as 8 kHz 8-bit mono WAV, 64 kbit/s).
 * The app finds it through the setting StreamServerSetting reads.
 */
public final class StreamServer implements Runnable {
	public static final String SONG_TITLE = "Stub Artist - Stub Tone";
	public static final int CURRENT_LISTENERS = 3;
	public static final int STREAM_STATUS = 1;
	public static final int PEAK_LISTENERS = 7;
	public static final int MAX_LISTENERS = 32;
	public static final int UNIQUE_LISTENERS = 2;
	public static final int BITRATE = 64;

	private static final int RATE = 8000;

	private final ServerSocket serverSocket;

	private StreamServer(ServerSocket serverSocket) {
		this.serverSocket = serverSocket;
	}

	/** Starts a server on 127.0.0.1 at port (0: a free port). */
	public static StreamServer start(int port) throws IOException {
		StreamServer server = new StreamServer(new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1")));
		Thread thread = new Thread(server, "StreamServer");
		thread.setDaemon(true);
		thread.start();
		return server;
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	/** The address for the stream server setting, e.g. "http://127.0.0.1:8000". */
	public String getAddress() {
		return "http://127.0.0.1:" + getPort();
	}

	public void stop() throws IOException {
		serverSocket.close();
	}

	@Override
	public void run() {
		while (!serverSocket.isClosed()) {
			try {
				final Socket client = serverSocket.accept();
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						serve(client);
					}
				}, "StreamServer-client");
				thread.setDaemon(true);
				thread.start();
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	private static void serve(Socket client) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "ISO-8859-1"));
			String request = in.readLine();
			String line;
			while ((line = in.readLine()) != null && line.length() > 0) {
				// headers are not needed
			}
			String[] parts = request == null ? new String[0] : request.split(" ");
			String path = parts.length > 1 ? parts[1] : "";
			byte[] body;
			String type;
			if (path.startsWith("/7.html")) {
				type = "text/html";
				body = ("<HTML><meta http-equiv=\"Pragma\" content=\"no-cache\"></head><body>" + CURRENT_LISTENERS + ","
						+ STREAM_STATUS + "," + PEAK_LISTENERS + "," + MAX_LISTENERS + "," + UNIQUE_LISTENERS + ","
						+ BITRATE + "," + SONG_TITLE + "</body></html>").getBytes("UTF-8");
			} else if (path.startsWith("/feed.xml")) {
				// A podcast feed (for PODCAST tracks) with two episodes served here as tones.
				String base = "http://127.0.0.1:" + client.getLocalPort();
				type = "application/rss+xml";
				body = ("<rss><channel><title>Stub Podcast</title><item><title>Stub Episode 1</title>"
						+ "<enclosure url=\"" + base + "/episode1.wav\"/></item><item><title>Stub Episode 2</title>"
						+ "<enclosure url=\"" + base + "/episode2.wav\"/></item></channel></rss>").getBytes("UTF-8");
			} else {
				type = "audio/x-wav";
				body = tone();
			}
			OutputStream out = client.getOutputStream();
			out.write(("HTTP/1.0 200 OK\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
					+ "\r\nicy-name: " + SONG_TITLE + "\r\nicy-br: " + BITRATE + "\r\nConnection: close\r\n\r\n")
					.getBytes("ISO-8859-1"));
			out.write(body);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				client.close();
			} catch (IOException e) {
				// nothing left to do
			}
		}
	}

	/** Two seconds of a 440 Hz sine as a WAV file (8 kHz, 8-bit unsigned, mono). */
	private static byte[] tone() {
		int samples = RATE * 2;
		byte[] wav = new byte[44 + samples];
		putAscii(wav, 0, "RIFF");
		putInt(wav, 4, 36 + samples);
		putAscii(wav, 8, "WAVEfmt ");
		putInt(wav, 16, 16);
		wav[20] = 1; // PCM
		wav[22] = 1; // mono
		putInt(wav, 24, RATE);
		putInt(wav, 28, RATE); // bytes per second
		wav[32] = 1; // block align
		wav[34] = 8; // bits per sample
		putAscii(wav, 36, "data");
		putInt(wav, 40, samples);
		for (int i = 0; i < samples; i++) {
			wav[44 + i] = (byte) (128 + 100 * Math.sin(2 * Math.PI * 440 * i / RATE));
		}
		return wav;
	}

	private static void putAscii(byte[] b, int at, String s) {
		for (int i = 0; i < s.length(); i++) {
			b[at + i] = (byte) s.charAt(i);
		}
	}

	private static void putInt(byte[] b, int at, int v) {
		for (int i = 0; i < 4; i++) {
			b[at + i] = (byte) (v >> (8 * i));
		}
	}
}
