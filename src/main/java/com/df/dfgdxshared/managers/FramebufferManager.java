/*
 * Renders a frame into an offscreen framebuffer of fixed size and then draws that framebuffer's
 * colour texture onto the screen as a single scaled, centred quad. resize() must run before the
 * first begin(), resume(), end() or getW()/getH(), because it is the only place the framebuffer is
 * created, and begin() silently does nothing until then. Each frame calls begin() with a
 * background colour, draws the scene, and then calls end() to blit the result. The quad's position
 * comes from resize(), and its projection comes from setZoom(). The shader used for the blit is
 * loaded through RendererManager and is owned and disposed here.
 */
package com.df.dfgdxshared.managers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Scaling;
import com.df.dfgdxshared.utils.GLStateUtils;

public class FramebufferManager {
    /**
     * Created lazily in resize() and recreated only when the requested framebuffer size changes.
     */
    private FrameBuffer fbo;
    /**
     * Screen pixels per framebuffer pixel, used to size the on-screen quad.
     */
    private float fboScale;
    /**
     * Four vertices of (x, y, u, v) drawn as a triangle strip.
     */
    private Mesh fullScreenMesh;
    private float zoom = 1;
    private Matrix4 fullScreenMatrix;
    private ShaderProgram fboScaleShader;

    public FramebufferManager() {
        // Stencil testing is turned off once here, although begin() and end() still clear the
        // stencil bit.
        GLStateUtils.get().glDisable(GL20.GL_STENCIL_TEST);
        fullScreenMatrix = new Matrix4();
        this.createMesh();
        // This shader has no projection uniform yet; resize() replaces it and sets one through
        // setZoom().
        fboScaleShader = RendererManager.loadShader( "fboScaleShader");
    }

    private void createMesh() {
        // The mesh is static, with four vertices and no indices; its vertex data is filled in
        // later by resize().
        fullScreenMesh = new Mesh(true, 4, 0,
                new VertexAttribute(VertexAttributes.Usage.Position, 2, "a_position"),
                new VertexAttribute(VertexAttributes.Usage.TextureCoordinates, 2, "a_texCoord0"));
    }

    public void begin(Color bgColor) {
        if (fbo != null) {
            // Subsequent drawing goes to the offscreen buffer until end().
            fbo.begin();
            GLStateUtils gl = GLStateUtils.get();
            gl.glClearColor(bgColor.r, bgColor.g, bgColor.b, 1);
            // The depth mask must be on for the clear to reset the depth buffer, because end()
            // leaves it off.
            gl.glDepthMask(true);
            gl.glClearDepthf(100f);
            gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT | GL20.GL_STENCIL_BUFFER_BIT);
        }
    }

    public void resume() {
        fbo.begin();
    }

    public void end() {
        // Unbinds the offscreen buffer, so the clear and the draw below target the screen.
        fbo.end();
        GLStateUtils gl = GLStateUtils.get();
        // The dark grey clear colour becomes the letterbox border around the quad wherever the
        // scaled framebuffer does not cover the screen.
        gl.glClearColor(0.10f, 0.10f, 0.10f, 1);
        gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT | GL20.GL_STENCIL_BUFFER_BIT);
        // With blending and depth off, the quad overwrites the screen pixels regardless of the
        // depth left from the scene.
        gl.glDisable(GL20.GL_BLEND);
        gl.glDisable(GL20.GL_DEPTH_TEST);
        gl.glDepthMask(false);
        // Binds to the currently active texture unit, which the blit shader samples.
        fbo.getColorBufferTexture().bind();
        fboScaleShader.begin();
        fullScreenMesh.render(fboScaleShader, GL20.GL_TRIANGLE_STRIP, 0, 4);
        fboScaleShader.end();
    }

    public void resize(int screenWidth, int screenHeight, int fbWidth0, int fbHeight0, float scale, boolean stretchFB) {
        if (fullScreenMesh == null) {
            this.createMesh();
        }
        // In stretch mode, the scale is the largest factor that fits the whole framebuffer on
        // screen. For example, a 320x180 buffer on a 1280x800 screen fits to 1280x720, so the
        // scale is min(4, 4) = 4.
        if (stretchFB) {
            Vector2 dims = Scaling.fit.apply(fbWidth0, fbHeight0, screenWidth, screenHeight);
            fboScale = Math.min(dims.x / fbWidth0, dims.y / fbHeight0);
        } else {
            fboScale = scale;
        }
        // A change of scale alone keeps the existing framebuffer; only a change in its width or
        // height forces a new one.
        if (fbo != null && (fbo.getWidth() != fbWidth0 || fbo.getHeight() != fbHeight0)) {
            fbo.dispose();
            fbo = null;
        }
        if (fbo == null) {
            // The final true requests a depth attachment, which the depth clear in begin() relies
            // on.
            fbo = new FrameBuffer(Pixmap.Format.RGB888, fbWidth0, fbHeight0, true);
            // Nearest filtering keeps framebuffer pixels as hard-edged blocks when scaled up.
            fbo.getColorBufferTexture().setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        }
        float wid = fbWidth0 * fboScale;
        float hgt = fbHeight0 * fboScale;
        // Centres the quad. Continuing the example, wid=1280 and hgt=720 give x=0 and y=40,
        // leaving 40-pixel bars at the top and bottom.
        float x = (screenWidth - wid) / 2;
        float y = (screenHeight - hgt) / 2;
        // The vertices run bottom-left, top-left, bottom-right, top-right, which is the order a
        // triangle strip needs to form two triangles; v=0 sits on the bottom edge.
        float[] bufferVertices = new float[]{
                x, y, 0, 0,
                x, y + hgt, 0, 1,
                x + wid, y, 1, 0,
                x + wid, y + hgt, 1, 1
        };
        fullScreenMesh.setVertices(bufferVertices);
        if (fboScaleShader != null) {
            // The previous program is replaced on every resize, so it is disposed here rather than
            // leaked.
            fboScaleShader.dispose();
        }
        if (stretchFB) {
            fboScaleShader = RendererManager.loadShader( "fboStretchScaleShader");
            fboScaleShader.begin();
            // The stretch shader receives the source resolution and scale as uniforms; the plain
            // shader takes neither.
            fboScaleShader.setUniformf("sourceRes", fbWidth0, fbHeight0);
            fboScaleShader.setUniformf("scale", fboScale);
            fboScaleShader.end();
        } else {
            fboScaleShader = RendererManager.loadShader("fboScaleShader");
        }
        // Reapplies the current zoom because the shader just loaded has no projection matrix set.
        this.setZoom(this.zoom);
    }

    public void dispose() {
        fullScreenMesh.dispose();
        fullScreenMesh = null;
        fboScaleShader.dispose();
        fboScaleShader = null;
        if (fbo != null) {
            fbo.dispose();
            fbo = null;
        }
    }

    public void setZoom(float zoom) {
        float scrWid = Gdx.graphics.getWidth(), scrHgt = Gdx.graphics.getHeight();
        // A zoom above 1 shrinks the visible region around the screen centre. For example, zoom 2
        // on an 800x600 screen shows the 400x300 area starting at (200, 150), so the quad appears
        // twice as large.
        float wid = scrWid / zoom, hgt = scrHgt / zoom;
        fullScreenMatrix.setToOrtho2D((scrWid - wid) / 2, (scrHgt - hgt) / 2, wid, hgt);
        fboScaleShader.begin();
        fboScaleShader.setUniformMatrix("u_projTrans", fullScreenMatrix);
        fboScaleShader.end();
        this.zoom = zoom;
    }

    public float getZoom() {
        return zoom;
    }

    public int getW() {
        return fbo.getWidth();
    }

    public int getH() {
        return fbo.getHeight();
    }

    public float getScale() {
        return fboScale;
    }
}
