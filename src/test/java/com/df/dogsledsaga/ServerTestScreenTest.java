/*
 * Runs the SERVER_TEST and CLIENT_TEST screens over real sockets on this machine. Before each test
 * a throwaway harness is booted and disposed, the Net it installed is kept, and Gdx.net is
 * replaced with a HeadlessNet; after each test the kept Net is put back. waitForStatus steps
 * frames until a screen's status holds a given text, and both tests read the status through it.
 */
package com.df.dogsledsaga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.HeadlessNet;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.managers.ScreenManager;
import com.df.dogsledsaga.screens.tests.net.ServerTestScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ServerTestScreenTest {
	/**
	 * The harness's Net, saved before the swap and put back after each test.
	 */
	private Net harnessNet;

	/** The harness answers no network calls; these tests use real sockets, on this machine only. */
	@Before public void realSockets() {
		new GameHarness(true).dispose();
		harnessNet = Gdx.net;
		Gdx.net = new HeadlessNet(new HeadlessApplicationConfiguration());
	}

	@After public void restoreNet() {
		Gdx.net = harnessNet;
	}

	static String waitForStatus(GameHarness h, ServerTestScreen screen, String part) {
		// Up to 500 frames with a 5 ms sleep after each give the socket threads time to work; the
		// last status is returned even when the text never appeared, so the caller's contains
		// check fails on it.
		for (int i = 0; i < 500 && !screen.getStatus().contains(part); i++) {
			h.frames(1);
			try {
				Thread.sleep(5);
			} catch (InterruptedException ignored) {
			}
		}
		return screen.getStatus();
	}

	/** SERVER_TEST listens on localhost; a client screen connects and each shows the other's line. */
	@Test public void serverAndClientExchangeALine() {
		GameHarness h = new GameHarness(true);
		// The server screen is shown through ScreenManager, so Escape later returns to the debug
		// menu; the client is made directly and must be shown and disposed by hand.
		ScreenManager.getInstance().show(ScreenList.SERVER_TEST);
		assertEquals(ScreenList.SERVER_TEST, h.waitFor(ScreenList.SERVER_TEST, 100));
		ServerTestScreen server = (ServerTestScreen) ScreenManager.getInstance().getCurrentScreenInstance();
		// The client is only created once the server reports listening, so it does not connect
		// before the port is open.
		waitForStatus(h, server, "listening");
		ServerTestScreen client = new ServerTestScreen(false);
		client.show();
		assertTrue(waitForStatus(h, client, "received:").contains("received: hello from server"));
		assertTrue(waitForStatus(h, server, "received:").contains("received: hello from client"));
		h.key(Input.Keys.ESCAPE);
		assertEquals(ScreenList.DEBUG_MENU, h.waitFor(ScreenList.DEBUG_MENU, 100));
		client.dispose();
		h.dispose();
	}

	/** With no server listening, the client shows the connection error. */
	@Test public void clientWithoutServerShowsError() {
		GameHarness h = new GameHarness(true);
		ScreenManager.getInstance().show(ScreenList.CLIENT_TEST);
		ServerTestScreen client = (ServerTestScreen) ScreenManager.getInstance().getScreenInstance(ScreenList.CLIENT_TEST);
		// With nothing listening, the client's status ends up holding "client error".
		assertTrue(waitForStatus(h, client, "error").contains("client error"));
		h.dispose();
	}
}
