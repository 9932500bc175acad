/*
 * Renders the scene into an offscreen framebuffer at a low fixed resolution, then draws that
 * texture scaled and centred on the screen. resize() must run before begin() has any effect and
 * before resume(), end(), getW() or getH(). It creates the FBO, fills the screen quad and reloads
 * the scale shader with its projection. Between begin() or resume() and end(), drawing goes into
 * the FBO. end() unbinds it, clears the screen to dark grey and draws the texture through the
 * quad. The manager also tracks the active scissor rectangle, skipping GL calls when it is
 * unchanged and counting real changes.
 */
package com.df.dogsledsaga.display.managers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.df.dfgdxshared.utils.GLStateUtils;
import com.df.dogsledsaga.GameRes;
import com.df.dogsledsaga.utils.Objects;

public class FramebufferManager {

    private FrameBuffer fbo;
    private float fboScale;
    private Mesh fullScreenMesh;
    private Matrix4 fullScreenMatrix;
    private ShaderProgram fboScaleShader;
    private Rectangle scissor;

    /**
     * Number of real scissor state changes since the last getAndResetScissorSwapCount().
     */
    int scissorSwapCount;

    public FramebufferManager() {
        GLStateUtils.get().glDisable(GL20.GL_STENCIL_TEST);
        fullScreenMatrix = new Matrix4();
        createMesh();

        // This first shader has no projection matrix until resize() sets one.
        fboScaleShader = RendererManager.loadShader("fboScaleShader");
    }

    private void createMesh() {
        // Static four-vertex mesh with no indices, holding a 2D position and a texture coordinate.
        // Its vertices are written in resize() and drawn as a triangle strip.
        fullScreenMesh = new Mesh(Mesh.VertexDataType.VertexBufferObject, true, 4, 0,
                new VertexAttribute(Usage.Position, 2, "a_position"),
                new VertexAttribute(Usage.TextureCoordinates, 2, "a_texCoord0"));
    }

    public void begin(int[] viewport, Color bgColor) {

        if (fbo != null) {
            fbo.begin();
            GLStateUtils gl = GLStateUtils.get();
            // The viewport array is ordered x, y, width, height.
            gl.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
            // Alpha is forced to 1; the FBO is RGB888 and has no alpha channel.
            gl.glClearColor(bgColor.r, bgColor.g, bgColor.b, 1f);
            gl.glDepthMask(true);
            // GL clamps the clear depth into [0, 1], so the depth buffer is cleared to the far
            // value.
            gl.glClearDepthf(100);
            gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT | GL20.GL_STENCIL_BUFFER_BIT);
        }
    }

    /**
     * Rebinds the FBO without clearing, so drawing continues over what is already there.
     */
    public void resume() {
        fbo.begin();
    }

    public void end() {
        fbo.end();

        GLStateUtils gl = GLStateUtils.get();
        gl.glClearColor(0.1f, 0.1f, 0.1f, 1f);
        gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT | GL20.GL_STENCIL_BUFFER_BIT);
        // With blending off the quad overwrites the screen, and with depth off it cannot be
        // rejected.
        gl.glDisable(GL20.GL_BLEND);
        gl.glDisable(GL20.GL_DEPTH_TEST);
        gl.glDepthMask(false);

        fbo.getColorBufferTexture().bind();
        fboScaleShader.begin();
        // The strip order is bottom-left, top-left, bottom-right, top-right, which makes two
        // triangles covering the quad.
        fullScreenMesh.render(fboScaleShader, GL20.GL_TRIANGLE_STRIP, 0, 4);
        fboScaleShader.end();
    }

    public void resize(int width, int height, float scaleResX, float scaleResY, float scale, boolean stretchFramebuffer) {
        // A zero dimension, such as a minimised window, skips everything and keeps the old FBO and
        // quad.
        if (width == 0 || height == 0) {
            return;
        }

        // Sizes are truncated and kept at 1 or more, so 320.7 becomes 320.
        int fboW = (int) Math.max(scaleResX, 1);
        int fboH = (int) Math.max(scaleResY, 1);
        // With stretching, the scale fills the width, for example 1920 / 320 = 6; otherwise the
        // caller's scale is used.
        this.fboScale = stretchFramebuffer ? (width / scaleResX) : scale;

        if (fullScreenMesh == null) {
            createMesh();
        }

        // The FBO is rebuilt only when its pixel size changes.
        if (fbo != null && (fbo.getWidth() != fboW || fbo.getHeight() != fboH)) {
            // was created, but bigger or smaller now
            fbo.dispose();
            fbo = null;
        }

        if (fbo == null) {
            Gdx.app.debug("fbManager", "created FBO " + fboW + "x" + fboH);
            fbo = new FrameBuffer(Pixmap.Format.RGB888, fboW, fboH, true);
            // Nearest filtering keeps the pixels sharp when the texture is scaled up.
            fbo.getColorBufferTexture().setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        }

        fullScreenMatrix = new Matrix4();
        fullScreenMatrix.setToOrtho2D(0, 0, width, height);

        // scaled framebuffer quad, centered on screen
        float w = scaleResX * fboScale;
        float h = scaleResY * fboScale;
        float x = (width - w) / 2;
        float y = (height - h) / 2;
        float[] bufferVertices = new float[]{
                x,     y,        0, 0,
                x,     y + h,    0, 1,
                x + w, y,        1, 0,
                x + w, y + h,    1, 1,
        };

        fullScreenMesh.setVertices(bufferVertices);
        // The shader is replaced on every resize because the stretch flag may select a different
        // program.
        if (fboScaleShader != null) {
            fboScaleShader.dispose();
        }

        if (stretchFramebuffer) {
            fboScaleShader = RendererManager.loadShader("fboStretchScaleShader");
            fboScaleShader.begin();
            fboScaleShader.setUniformf("sourceRes", fboW, fboH);
            fboScaleShader.setUniformf("scale", fboScale);
            fboScaleShader.end();
        } else {
            fboScaleShader = RendererManager.loadShader("fboScaleShader");
        }

        // Both shader variants need the screen projection set here.
        fboScaleShader.begin();
        fboScaleShader.setUniformMatrix("u_projTrans", fullScreenMatrix);
        fboScaleShader.end();
    }

    public void dispose() {
        // A later resize() rebuilds the mesh, shader and FBO, since each is checked for null or
        // replaced there.
        fullScreenMesh.dispose();
        fullScreenMesh = null;
        fboScaleShader.dispose();
        fboScaleShader = null;

        if (fbo != null) {
            fbo.dispose();
            fbo = null;
        }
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

    /**
     * Shared instance, which RendererManager creates on first use.
     */
    public static FramebufferManager get() {
        return RendererManager.getFBManager(false);
    }

    /**
     * Rounds and normalises the caller's rectangle in place before comparing. A null rectangle
     * means the scissor test is off.
     */
    public boolean isScissorEquivalent(Rectangle scissor) {
        if (scissor != null) {
            fixScissorRectangle(scissor);
        }
        return Objects.equals(scissor, this.scissor);
    }
    
    public void setScissor(Rectangle scissor) {
        // Unchanged state makes no GL calls and adds nothing to the swap count.
        if (!Objects.equals(scissor, this.scissor)) {
            GLStateUtils gl = GLStateUtils.get();
            if (scissor != null) {
                fixScissorRectangle(scissor);
                gl.glEnable(GL20.GL_SCISSOR_TEST);
                // A global offset is added, then the values are truncated to ints for GL.
                gl.glScissor((int)(scissor.x + GameRes.scissorOffsetX), (int)(scissor.y + GameRes.scissorOffsetY), (int)scissor.width, (int)scissor.height);
            } 
            else {
                gl.glDisable(GL20.GL_SCISSOR_TEST);
            }
            // Keeps the caller's rectangle object itself.
            this.scissor = scissor;
            scissorSwapCount++;
        }
    }

    /**
     * Returns the changes counted so far and starts a new count from zero.
     */
    public int getAndResetScissorSwapCount() {
        int scissorSwapCount = this.scissorSwapCount;
        this.scissorSwapCount = 0;
        return scissorSwapCount;
    }

    /**
     * Rounds each field, then turns negative extents positive while covering the same span. For
     * example, x = 10 and width = -4 become x = 6 and width = 4.
     */
    public void fixScissorRectangle(Rectangle scissor) {
        scissor.x = Math.round(scissor.x);
        scissor.y = Math.round(scissor.y);
        scissor.width = Math.round(scissor.width);
        scissor.height = Math.round(scissor.height);

        if (scissor.width < 0) {
            scissor.width = -scissor.width;
            scissor.x -= scissor.width;
        }

        if (scissor.height < 0) {
            scissor.height = -scissor.height;
            scissor.y -= scissor.height;
        }
    }
}
