/*
 * Saves each rendered frame as a PNG while capture is on. toggleCapture flips a static flag and,
 * when turning it on, resets the frame counter and start time; each processSystem call then copies
 * the whole window's framebuffer into a new pixmap and passes it to AsyncManager, which writes the
 * file into the capture folder and disposes the pixmap.
 */
package com.df.dogsledsaga.systems.renderers;

import com.artemis.BaseSystem;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.StringBuilder;
import com.badlogic.gdx.utils.TimeUtils;
import com.df.dfgdxshared.utils.AsyncManager;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.GameRes;

public class FramebufferCaptureSystem extends BaseSystem implements IRenderSystem {
	static final FileHandle path = DogSledSaga.instance.getSaveLocation().child("capture");

	static long start = TimeUtils.nanoTime();
	static int frameCount = 0;

	static boolean shouldCapture = false;

	StringBuilder sb = new StringBuilder();

	@Override
	protected void processSystem () {
		if (shouldCapture) {
			int w = (int)GameRes.windowPixelWidth;
			int h = (int)GameRes.windowPixelHeight;
			final Pixmap pixmap = new Pixmap(w, h, Pixmap.Format.RGBA8888);

			// copy frame buffer data to pixmap pixels
			byte[] bytes = ScreenUtils.getFrameBufferPixels(0, 0, w, h, true);
			BufferUtils.copy(bytes, 0, pixmap.getPixels(), bytes.length);
			sb.setLength(0);
			// Names follow start_n.png: a session whose start is 500 writes 500_0.png, 500_1.png,
			// and so on.
			final FileHandle dest = path.child(sb.append(start).append('_').append(frameCount++).append(".png").toString());
			// The task now owns the pixmap and frees it only after writing, so it must not be
			// disposed on this thread.
			AsyncManager.get().submit(new Runnable() {
				@Override
				public void run () {
					PixmapIO.writePNG(dest, pixmap);
					pixmap.dispose();
				}
			});
		}
	}

	public void toggleCapture () {
		if (!shouldCapture) {
			frameCount = 0;
			start = TimeUtils.nanoTime();
		}
		shouldCapture = !shouldCapture;
	}

	@Override
	public void init () {
	}
	@Override
	public void cameraUpdated (OrthographicCamera cam) {
	}
}
