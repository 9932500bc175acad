/*
 * Reports crashes by posting the stack trace, version and build, platform and a compressed save to
 * a web form. It then holds the crashing thread until the response arrives or about 10 seconds
 * pass. The volatile flag is set before sending and cleared by whichever listener callback runs,
 * so the waiting thread sees the change.
 */
package com.df.dogsledsaga;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.HttpRequestBuilder;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.utils.StringUtils;

import java.util.HashMap;

public class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
	volatile boolean httpResponsePending;

	@Override
	public void uncaughtException (Thread t, Throwable ex) {
		sendExceptionReport(ex);
		// Wait for a potentially slow network request so the report is sent.
		int waitCount = 0;
		// Polls every 500 ms until one of the listener callbacks clears the flag, for at most 10 s.
		while (httpResponsePending && waitCount < 20) {
			waitCount++;
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		System.err.println("---------------------");
	}

	public void sendExceptionReport (Throwable ex) {
		// Get stack trace report.
		ex.printStackTrace(System.err);
		com.badlogic.gdx.utils.StringBuilder stringBuilder = new com.badlogic.gdx.utils.StringBuilder();
		stringBuilder.append(ex.toString());
		for (StackTraceElement element : ex.getStackTrace()) {
			stringBuilder.append("\nat ").append(element);
		}
		String message = stringBuilder.toString();
		onMessage(message);

		String buildFieldID = "entry.942309061";
		String errFieldID = "entry.1193721593";
		String platformID = "entry.714667613";
		String saveFieldID = "entry.1438522163";

		// Populate form fields.
		HashMap<String, String> content = new HashMap<>();
		content.put(buildFieldID, DogSledSaga.VERSION_NUMBER + " (" + DogSledSaga.BUILD_NUMBER + ")");
		content.put(errFieldID, message);
		content.put(platformID, DogSledSaga.OS);

		String saveString = "save error";
		// Prefers the in-memory save. If that throws, it falls back to the save file on disk and
		// compresses it only when it looks like raw JSON starting with '{'. If both fail, the
		// field keeps the text "save error".
		try {
			saveString = SaveDataManager.get().getCompressedSaveString();
		} catch (Exception ignore) {
			try {
				if (SaveDataManager.get().saveFileExists()) {
					saveString = SaveDataManager.get().getSaveFileHandle().readString(StringUtils.UTF_8);
					// An empty file makes charAt throw, and the outer catch absorbs that.
					if (saveString.charAt(0) == '{') {
						saveString = SaveDataManager.get().getCompressedSaveString(saveString);
					}
				}
			} catch (Exception ignore2) {
			}
		}

		content.put(saveFieldID, saveString);

		// Prepare post request.
		Net.HttpRequest request = new HttpRequestBuilder().newRequest()
			.url("https://docs.google.com/forms/d/FORM_ID/formResponse").method("POST")
			.formEncodedContent(content).build();

		// Set before sending so that a fast callback's clear is not overwritten, which would leave
		// the wait loop running the full 10 seconds.
		httpResponsePending = true;
		// Send http request with a listener that will be invoked when a http response is received
		Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {
			public void handleHttpResponse (Net.HttpResponse httpResponse) {
				System.err.println("error report httpResponse: " + httpResponse.getStatus().getStatusCode());
				httpResponsePending = false;
			}

			public void failed (Throwable t) {
				System.err.println("error report http request failed");
				httpResponsePending = false;
			}

			public void cancelled () {
				System.err.println("error report http request cancelled");
				httpResponsePending = false;
			}
		});
	}

	/**
	 * Empty hook that receives the full report text; subclasses can override it to show or log the
	 * message.
	 */
	protected void onMessage (String message) {
	}
}
