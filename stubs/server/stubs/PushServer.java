// Part of the stub server: stands in for the push server that registration names (host
// push.yugo.example, port 5222). A client opens a socket with "HELLO <token>" and gets one message
// a line; "PING" is answered with "PONG".
package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushServer {
	/** The connection of each push token. */
	private static final Map<String, Socket> connections = new HashMap<String, Socket>();
	/** Lines for tokens that aren't connected, sent when they connect. */
	private static final Map<String, List<String>> queued = new HashMap<String, List<String>>();
	private static ServerSocket server;

	/** Starts the server once per JVM; later calls do nothing. */
	static synchronized void start(int port) throws IOException {
		if (server != null) return;
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		daemon(() -> {
			while (true) {
				Socket s = server.accept();
				daemon(() -> serve(s));
			}
		});
	}

	interface Work {
		void run() throws IOException;
	}

	private static void daemon(Work job) {
		Thread t = new Thread(() -> {
			try {
				job.run();
			} catch (IOException e) {
				// the socket is closed
			}
		});
		t.setDaemon(true);
		t.start();
	}

	private static void serve(Socket s) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
		String hello = in.readLine();
		if (hello == null || !hello.startsWith("HELLO ")) {
			s.close();
			return;
		}
		String token = hello.substring(6).trim();
		synchronized (PushServer.class) {
			Socket old = connections.put(token, s);
			if (old != null) old.close();
			List<String> lines = queued.remove(token);
			if (lines != null) for (String line : lines) send(token, line);
		}
		try {
			String line;
			while ((line = in.readLine()) != null) {
				if (line.equals("PING")) write(s, "PONG");
			}
		} finally {
			synchronized (PushServer.class) {
				connections.remove(token, s);
			}
			s.close();
		}
	}

	private static synchronized boolean write(Socket s, String line) {
		try {
			PrintWriter out = new PrintWriter(s.getOutputStream(), true, StandardCharsets.UTF_8);
			out.println(line);
			return !out.checkError();
		} catch (IOException e) {
			return false;
		}
	}

	/** Sends a line to the user with this push token, or keeps it until he connects. */
	public static synchronized void send(String pushToken, String line) {
		Socket s = connections.get(pushToken);
		if (s == null || !write(s, line)) queued.computeIfAbsent(pushToken, t -> new ArrayList<String>()).add(line);
	}

	/** Closes every connection, as a network that drops them. */
	public static synchronized void dropConnections() {
		for (Socket s : connections.values()) {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
		connections.clear();
	}
}
