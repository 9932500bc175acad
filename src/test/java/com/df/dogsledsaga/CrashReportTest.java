/*
 * Calls the game's uncaught-exception handler directly while capturing stderr, then checks the
 * request the harness recorded: a POST whose form-encoded body carries the build, the platform,
 * the stack trace and the compressed current save.
 */
package com.df.dogsledsaga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Net;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.managers.SaveDataManager;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/** Without the debug file, an uncaught exception posts a report; the post fails here and the handler returns. */
public class CrashReportTest {
	@Test public void uncaughtExceptionPostsReportWithBuildPlatformTraceAndSave() throws Exception {
		GameHarness h = new GameHarness();
		// The game has to install its handler as the JVM default when it is created, so a real
		// crash on any thread reaches it.
		assertSame(h.game.exceptionHandler, Thread.getDefaultUncaughtExceptionHandler());
		TeamData team = SaveDataManager.get().getTeamData();
		// The field is static, so it is cleared first; the request checked below must be the one
		// this handler sent.
		GameHarness.lastHttpRequest = null;
		PrintStream err = System.err;
		ByteArrayOutputStream errText = new ByteArrayOutputStream();
		// stderr is swapped only around the call and restored in finally, even if the handler
		// throws.
		System.setErr(new PrintStream(errText, true));
		try {
			h.game.exceptionHandler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
		} finally {
			System.setErr(err);
		}
		// The harness's Net proxy fails every request, so this message shows the handler reached
		// the send and then returned.
		assertTrue(errText.toString().contains("error report http request failed"));

		Net.HttpRequest request = GameHarness.lastHttpRequest;
		assertEquals("POST", request.getMethod());
		Map<String, String> fields = new HashMap<>();
		// Pairs split on the first '=' only, so an '=' inside a value survives; keys and values
		// are then URL-decoded as UTF-8.
		for (String pair : request.getContent().split("&")) {
			String[] kv = pair.split("=", 2);
			fields.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
		}
		assertEquals("1.0.9 (" + DogSledSaga.BUILD_NUMBER + ")", fields.get("entry.942309061"));
		assertEquals(DogSledSaga.OS, fields.get("entry.714667613"));
		String trace = fields.get("entry.1193721593");
		assertTrue(trace, trace.startsWith("java.lang.IllegalStateException: boom\nat com.df.dogsledsaga.CrashReportTest"));
		// The save field round-trips: decompressed and parsed, it yields the live team's uniqueID.
		String save = SaveDataManager.getDecompressedSaveString(fields.get("entry.1438522163"));
		assertEquals(team.uniqueID, SaveDataManager.loadTeamDataFromString(save).uniqueID);
		h.dispose();
	}
}
