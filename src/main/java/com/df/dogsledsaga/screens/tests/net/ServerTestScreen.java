/*
 * The network work runs on one daemon thread started at the first show, so accept, connect and
 * read never block rendering. That thread appends progress lines to the volatile status string,
 * and render copies the string into the on-screen Text whenever they differ. Each side sends its
 * line before reading, so neither waits on the other to speak first. The socket is disposed after
 * the single exchange, and dispose closes the listening socket.
 */
package com.df.dogsledsaga.screens.tests.net;

import com.artemis.WorldConfigurationBuilder;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.ServerSocket;
import com.badlogic.gdx.net.ServerSocketHints;
import com.badlogic.gdx.net.Socket;
import com.badlogic.gdx.net.SocketHints;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.factories.ui.TextFactory;
import com.df.dogsledsaga.screens.abstracts.AbstractMenuScreen;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;

/**
 * Debug test of a TCP line exchange on this machine. As server it listens on PORT, answers the
 * first client's line and shows both; as client it connects to localhost and does the same.
 */
public class ServerTestScreen extends AbstractMenuScreen {
	public static final int PORT = 47810;
	private final boolean isServer;
	private ServerSocket serverSocket;
	private Thread thread;
	private Text text;
	/**
	 * Written by the network thread and read by render. Being volatile makes each newly assigned
	 * string visible to render.
	 */
	private volatile String status = "";

	public ServerTestScreen(boolean isServer) {
		this.isServer = isServer;
	}

	@Override
	protected void addSystems(WorldConfigurationBuilder worldConfiguration) {
	}

	@Override
	protected void initialize() {
		super.initialize();
		text = (Text) TextFactory.createText(world, "", 20, 200).getComponent(Display.class).displayable;
	}

	@Override
	public void show() {
		super.show();
		// Started here, not in initialize: the super constructor runs initialize before isServer is set.
		if (thread != null) return;
		thread = new Thread(isServer ? this::serve : this::connect, isServer ? "ServerTest" : "ClientTest");
		// A daemon, so a thread still blocked on the network does not keep the app running at
		// exit.
		thread.setDaemon(true);
		thread.start();
	}

	private void serve() {
		try {
			ServerSocketHints hints = new ServerSocketHints();
			// Waits for a client for as long as the screen is open.
			hints.acceptTimeout = 0;
			// Kept in a field so that dispose can close it.
			serverSocket = Gdx.net.newServerSocket(Net.Protocol.TCP, PORT, hints);
			show("server listening on port " + PORT);
			// Only one client is served; the thread ends after this exchange.
			exchange(serverSocket.accept(null), "hello from server");
		} catch (RuntimeException e) {
			// libGDX reports bind and accept failures as runtime exceptions.
			show("server error: " + e.getMessage());
		}
	}

	private void connect() {
		try {
			show("client connecting to localhost:" + PORT);
			exchange(Gdx.net.newClientSocket(Net.Protocol.TCP, "localhost", PORT, new SocketHints()), "hello from client");
		} catch (RuntimeException e) {
			show("client error: " + e.getMessage());
		}
	}

	private void exchange(Socket socket, String line) {
		try {
			// Auto-flush on println, so the line goes out before this side blocks in readLine.
			PrintWriter writer = new PrintWriter(socket.getOutputStream(), true);
			BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			writer.println(line);
			show("sent: " + line);
			// readLine blocks until the peer's line or the end of the stream arrives. At end of
			// stream it returns null, shown as "received: null".
			show("received: " + reader.readLine());
		} catch (Exception e) {
			show("error: " + e.getMessage());
		} finally {
			// The socket is disposed whether the exchange finished or failed.
			socket.dispose();
		}
	}

	private void show(String line) {
		Gdx.app.log("ServerTestScreen", line);
		// Each line ends with a newline, so the Text shows one message per row.
		status += line + "\n";
	}

	public String getStatus() {
		return status;
	}

	@Override
	public void render(float delta) {
		// Comparing first means setString runs only after the network thread has added lines.
		if (text != null && !status.equals(text.getString())) text.setString(status);
		super.render(delta);
	}

	@Override
	public void dispose() {
		// Null on the client side, or when the server never opened its socket.
		if (serverSocket != null) serverSocket.dispose();
		super.dispose();
	}

	@Override
	public ScreenList getBackButtonDestination() {
		return ScreenList.DEBUG_MENU;
	}
}
