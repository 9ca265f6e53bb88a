package com.selrofen.yugo.service;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

/**
 * The push connection of a registered user: one socket to the host and port of its registration
 * data, opened with "HELLO token". The server sends one message a line; the client's "PING" keeps it
 * alive and is answered with "PONG".
 */
public class TaxiPushClient {

	public interface TaxiPushListener {
		void handlePushConnectionEvent(boolean connected);

		void handlePushMessage(String action);
	}

	private final TaxiButtonResponse.AndroidPushRegistrationData data;
	private final TaxiPushListener listener;
	private Socket socket;
	private PrintWriter out;

	public TaxiPushClient(TaxiButtonResponse.AndroidPushRegistrationData data, TaxiPushListener listener) {
		this.data = data;
		this.listener = listener;
	}

	/**
	 * Connects and reads messages until the connection ends; blocks the calling thread. The
	 * listener hears the connection made and lost.
	 */
	public void connectAndRead() {
		try {
			Socket s = new Socket(data.host, data.port);
			synchronized (this) {
				socket = s;
				out = new PrintWriter(s.getOutputStream(), true);
				out.println("HELLO " + data.token);
			}
			listener.handlePushConnectionEvent(true);
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
			String line;
			while ((line = in.readLine()) != null) {
				if (!line.equals("PONG") && line.length() > 0) listener.handlePushMessage(line);
			}
		} catch (IOException e) {
			// the connection is lost
		}
		disconnect();
		listener.handlePushConnectionEvent(false);
	}

	/**
	 * False when there is no connection or the line can't be written.
	 */
	public boolean sendKeepAlive() {
		return send("PING");
	}

	private synchronized boolean send(String line) {
		if (out == null) return false;
		out.println(line);
		return !out.checkError();
	}

	public synchronized void disconnect() {
		try {
			if (socket != null) socket.close();
		} catch (IOException e) {
		}
		socket = null;
		out = null;
	}
}
