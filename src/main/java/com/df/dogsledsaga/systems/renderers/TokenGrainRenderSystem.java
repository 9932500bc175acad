/*
 * Renders each BigToken entity into an offscreen frame buffer in two passes, then draws that
 * buffer through the shared sprite batch as one quad the size of the frame buffer. Each frame,
 * begin resizes and clears the buffer and starts TokenGrainBatch. Process then queues each token's
 * part sprites and grain sprites, and end flushes the batch and draws the result. The batch first
 * draws every part quad as a mask that writes depth. It then draws the grain quads with an
 * equal-depth test, and both passes share one index pattern while taking turns with two meshes.
 */
package com.df.dogsledsaga.systems.renderers;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.annotations.Wire;
import com.artemis.systems.EntityProcessingSystem;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.utils.GLStateUtils;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.GameRes;
import com.df.dogsledsaga.display.displayables.Sprite;
import com.df.dogsledsaga.display.managers.RendererManager;
import com.df.dogsledsaga.display.spritebatch.DSSBatch;
import com.df.dogsledsaga.enums.ZList;
import com.df.dogsledsaga.screens.TokenGetScreen.BigToken;
import com.df.dogsledsaga.utils.DepthUtils;

import java.nio.Buffer;

@Wire
public class TokenGrainRenderSystem extends EntityProcessingSystem implements IRenderSystem {
   ComponentMapper<BigToken> btMapper;
   ComponentMapper<Position> pMapper;
   private TokenGrainBatch batch;
   private FrameBuffer frameBuffer;
   /**
    * Four vertices of five floats each (x, y, packed color, u, v) covering the frame buffer's area
    * from the screen origin, built in createFrameBuffer.
    */
   private float[] fboVerts;

   public TokenGrainRenderSystem() {
      super(Aspect.all(BigToken.class));
   }

   @Override
   public void init() {
      this.batch = new TokenGrainBatch();
      this.createFrameBuffer();
   }

   private void createFrameBuffer() {
      // Buffer size follows the shared frame buffer manager, so begin can detect a resize by
      // comparing against it.
      int fboW = RendererManager.getFBManager(false).getW();
      int fboH = RendererManager.getFBManager(false).getH();
      // The depth attachment (last argument true) is needed because the grain pass tests against
      // depth written by the mask pass.
      this.frameBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, fboW, fboH, true);
      this.frameBuffer.getColorBufferTexture().setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
      float x1 = GameRes.screenOriginX;
      float y1 = GameRes.screenOriginY;
      float x2 = x1 + fboW;
      float y2 = y1 + fboH;
      float c = Color.GRAY.toFloatBits();
      // Corners go bottom-left, top-left, top-right, bottom-right with UVs 0 to 1; for example, a
      // 320x180 buffer at origin (0,0) spans (0,0) to (320,180).
      this.fboVerts = new float[]{x1, y1, c, 0f, 0f, x1, y2, c, 0f, 1f, x2, y2, c, 1f, 1f, x2, y1,
         c, 1f, 0f};
   }

   @Override
   protected void begin() {
      // Recreating on any size mismatch keeps this buffer's size equal to the shared frame buffer
      // manager's; the old one is disposed first to free its GL objects.
      if (this.frameBuffer.getWidth() != RendererManager.getFBManager(false).getW() ||
          this.frameBuffer.getHeight() != RendererManager.getFBManager(false).getH()) {
         this.frameBuffer.dispose();
         this.createFrameBuffer();
      }
      this.frameBuffer.begin();
      GLStateUtils gl = GLStateUtils.get();
      // A transparent clear leaves areas with no token see-through when the texture is drawn in
      // end.
      gl.glClearColor(0f, 0f, 0f, 0f);
      gl.glDepthMask(true);
      gl.glClearDepthf(100f);
      gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
      // The batch must begin after the frame buffer is bound so its flushes draw into it.
      this.batch.begin();
   }

   @Override
   protected void process(Entity e) {
      BigToken token = this.btMapper.get(e);
      Position position = this.pMapper.get(e);
      this.batch.drawToken(token, position);
   }

   @Override
   protected void end() {
      // Ending the batch flushes queued tokens while the frame buffer is still bound; reversing
      // these two calls would send the last flush elsewhere.
      this.batch.end();
      this.frameBuffer.end();
      // Ending the offscreen buffer rebinds the default target, so the shared buffer is resumed
      // before drawing onto it.
      RendererManager.getFBManager(false).resume();
      DSSBatch dssBatch = RendererManager.getSpriteBatch(false);
      dssBatch.begin();
      dssBatch.setCurrentDepth(DepthUtils.calculateDepthOfZ(ZList.UI_C));
      // The offscreen color texture is drawn with the precomputed corner vertices as a single
      // quad.
      dssBatch.drawRect(this.frameBuffer.getColorBufferTexture(), this.fboVerts, 0,
         this.fboVerts.length, 0, true);
      dssBatch.end();
   }

   @Override
   public void cameraUpdated(OrthographicCamera camera) {
      // Forwarded to the batch, which flushes pending geometry first if it is mid-draw.
      this.batch.setProjectionMatrix(camera.combined);
   }

   @Override
   public void dispose() {
      this.batch.dispose();
      this.frameBuffer.dispose();
   }

   /**
    * Queues token geometry into two vertex arrays and draws them in a mask pass, then a grain
    * pass, with the same texture and projection. Calls must run as begin, drawToken as often as
    * needed, then end; calling begin twice or end without begin throws.
    */
   public static class TokenGrainBatch {
      /**
       * Floats per vertex, matching the mesh layout of three position components plus two texture
       * coordinates.
       */
      private static final int VERT_SIZE = 5;
      private static BigToken.Part[] parts = BigToken.Part.values();
      protected final Matrix4 transformMatrix = new Matrix4();
      protected final Matrix4 projectionMatrix = new Matrix4();
      protected final Matrix4 combinedMatrix = new Matrix4();
      /**
       * Two meshes are cycled by swapMeshBuffer so successive uploads can go to different GPU
       * buffers.
       */
      private Mesh[] buffers = new Mesh[2];
      private int bufferIndex;
      private Mesh mesh;
      private int maskVertexIndex;
      private final float[] maskVertices;
      private int grainVertexIndex;
      private final float[] grainVertices;
      private Texture currentTexture;
      private ShaderProgram maskShader;
      private ShaderProgram grainShader;
      private int tokenCount;
      private boolean drawing;

      public TokenGrainBatch() {
         // One quad per token part for MAX_TOKENS tokens, the most drawToken queues before forcing
         // a flush.
         int size = BigToken.Part.values().length * BigToken.MAX_TOKENS;
         int len = size * 6;
         short[] indices = new short[len];
         short j = 0;

         int i;
         // Each quad uses 4 vertices and 6 indices forming two triangles; for the second quad j is
         // 4, giving 4,5,6,6,7,4.
         for (i = 0; i < len; i += 6, j += 4) {
            indices[i] = j;
            indices[i + 1] = (short) (j + 1);
            indices[i + 2] = (short) (j + 2);
            indices[i + 3] = (short) (j + 2);
            indices[i + 4] = (short) (j + 3);
            indices[i + 5] = j;
         }
         for (i = 0; i < this.buffers.length; i++) {
            // Vertex capacity is four per quad and index capacity six per quad, the same counts
            // the index array was sized for.
            this.buffers[i] = new Mesh(false, size * 4, size * 6,
               new VertexAttribute(VertexAttributes.Usage.Position, 3, "a_position"),
               new VertexAttribute(VertexAttributes.Usage.TextureCoordinates, 2, "a_texCoord0"));
            this.buffers[i].setIndices(indices);
         }
         this.mesh = this.buffers[0];
         // Mask capacity is every part quad of MAX_TOKENS tokens; grain holds two quads (face and
         // inset) per token.
         this.maskVertices = new float[size * 4 * 5];
         this.grainVertices = new float[BigToken.MAX_TOKENS * 2 * 4 * 5];
         this.maskShader = RendererManager.loadShader("tokenMaskShader");
         this.maskShader.begin();
         // Three depth values and three colors (edge, face, inset) are set once at construction;
         // the grain shader gets two colors, for face and inset grain.
         this.maskShader.setUniform1fv("u_depth", new float[]{-100f, -99f, -98f}, 0, 3);
         this.maskShader.setUniform4fv("u_colors", new float[]{
            BigToken.edgeColor.r, BigToken.edgeColor.g, BigToken.edgeColor.b, BigToken.edgeColor.a,
            BigToken.faceColor.r, BigToken.faceColor.g, BigToken.faceColor.b, BigToken.faceColor.a,
            BigToken.insetColor.r, BigToken.insetColor.g, BigToken.insetColor.b,
            BigToken.insetColor.a,}, 0, 12);
         this.maskShader.end();
         this.grainShader = RendererManager.loadShader("tokenGrainShader");
         this.grainShader.begin();
         this.grainShader.setUniform1fv("u_depth", new float[]{-100f, -99f, -98f}, 0, 3);
         this.grainShader.setUniform4fv("u_colors", new float[]{
            BigToken.faceGrainColor.r, BigToken.faceGrainColor.g, BigToken.faceGrainColor.b,
            BigToken.faceGrainColor.a, BigToken.insetGrainColor.r, BigToken.insetGrainColor.g,
            BigToken.insetGrainColor.b, BigToken.insetGrainColor.a,}, 0, 8);
         this.grainShader.end();
      }

      public void begin() {
         if (this.drawing) {
            throw new IllegalStateException("you have to call SpriteBatch.end() first");
         }
         // Uploads the current projection to both shaders so the first flush uses it.
         this.setupMatrices();
         this.maskVertexIndex = 0;
         this.grainVertexIndex = 0;
         this.drawing = true;
         this.tokenCount = 0;
      }

      public void drawToken(BigToken token, Position position) {
         // Only the texture recorded here is bound at flush, so every queued quad in that flush is
         // drawn with the latest token's grain texture.
         if (token.grainFace.getTexture() != this.currentTexture) {
            this.currentTexture = token.grainFace.getTexture();
         }
         // Flushing before counting the new token keeps both vertex arrays within their MAX_TOKENS
         // capacity.
         if (this.tokenCount >= BigToken.MAX_TOKENS) {
            this.flush();
         }
         this.tokenCount++;
         // Parts are placed relative to the token's position using the offsets stored for each
         // part index.
         token.tokenNS.setPosition(position.x, position.y);
         for (BigToken.Part part : parts) {
            int o = part.ordinal();
            Sprite sprite = (Sprite) token.tokenNS.getSprite(o);
            sprite.setPosition(position.x + token.tokenNS.getSpriteX(o),
               position.y + token.tokenNS.getSpriteY(o));
            float[] spriteVerts = sprite.getVertices();
            for (int i = 0; i < spriteVerts.length; i++) {
               // Sprite vertices are x, y, packed color, u, v; the color slot at index 2 is
               // replaced by the part's mask layer, which the mesh reads as the z position
               // component.
               if (i % 5 != 2) {
                  this.maskVertices[this.maskVertexIndex++] = spriteVerts[i];
               } else {
                  this.maskVertices[this.maskVertexIndex++] = part.getMaskLayer();
               }
            }
         }

         // Centers the grain within a 48-unit square; a 40-wide grain sprite gives an offset of 4.
         float offsetX = (48f - token.grainFace.getWidth()) / 2f;
         float offsetY = (48f - token.grainFace.getHeight()) / 2f;
         token.grainFace.setPosition(position.x + offsetX, position.y + offsetY);
         // The inset grain is shifted one unit right and one unit down from the face grain.
         token.grainInset.setPosition(position.x + 1f + offsetX, position.y + -1f + offsetY);
         for (int i = 0; i < 2; i++) {
            Sprite sprite;
            if (i == 0) {
               sprite = token.grainFace;
            } else {
               sprite = token.grainInset;
            }
            // Face grain gets layer 1 and inset grain layer 2, written into the z slot like the
            // mask layers.
            int layer = i == 0 ? 1 : 2;
            float[] spriteVerts = sprite.getVertices();
            for (int j = 0; j < spriteVerts.length; j++) {
               if (j % 5 != 2) {
                  this.grainVertices[this.grainVertexIndex++] = spriteVerts[j];
               } else {
                  this.grainVertices[this.grainVertexIndex++] = layer;
               }
            }
         }
      }

      public void end() {
         if (!this.drawing) {
            throw new IllegalStateException("SpriteBatch.begin must be called before end.");
         }
         // Skips the GL work when nothing was queued since begin or the last flush.
         if (this.maskVertexIndex > 0 || this.grainVertexIndex > 0) {
            this.flush();
         }
         this.drawing = false;
      }

      public void flush() {
         // The texture stays null until a token has been drawn, and in that case nothing is
         // rendered.
         if (this.currentTexture != null) {
            this.currentTexture.bind();
            // Mask must render before grain because the grain pass's depth test relies on the
            // depth the mask just wrote.
            this.flushMask();
            this.flushGrain();
            this.tokenCount = 0;
         }
      }

      private void flushMask() {
         // Each quad is 20 floats; two queued tokens of grain, for example, give 80 floats, 4
         // quads and 24 indices.
         int quadCount = this.maskVertexIndex / (VERT_SIZE * 4);
         int indicesCount = quadCount * 6;
         this.maskShader.begin();

         // Mask pass always writes the per-layer depth so the grain pass can match against it
         GLStateUtils gl = GLStateUtils.get();
         gl.glDisable(GL20.GL_BLEND);
         gl.glEnable(GL20.GL_DEPTH_TEST);
         gl.glDepthFunc(GL20.GL_ALWAYS);
         gl.glDepthMask(true);
         gl.glColorMask(true, true, true, true);

         this.mesh.setVertices(this.maskVertices, 0, this.maskVertexIndex);
         ((Buffer) this.mesh.getIndicesBuffer()).position(0);
         ((Buffer) this.mesh.getIndicesBuffer()).limit(indicesCount);
         this.mesh.render(this.maskShader, GL20.GL_TRIANGLES, 0, indicesCount);
         this.maskShader.end();
         this.swapMeshBuffer();
         this.maskVertexIndex = 0;
      }

      private void flushGrain() {
         int quadCount = this.grainVertexIndex / (VERT_SIZE * 4);
         int indicesCount = quadCount * 6;
         this.grainShader.begin();

         // Grain is only drawn where its layer depth equals the mask's depth
         GLStateUtils gl = GLStateUtils.get();
         gl.glEnable(GL20.GL_BLEND);
         gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
         gl.glEnable(GL20.GL_DEPTH_TEST);
         gl.glDepthFunc(GL20.GL_EQUAL);
         // Depth writes are off, so grain cannot change the mask's depth and later grain quads
         // still compare against it.
         gl.glDepthMask(false);
         gl.glColorMask(true, true, true, true);

         this.mesh.setVertices(this.grainVertices, 0, this.grainVertexIndex);
         ((Buffer) this.mesh.getIndicesBuffer()).position(0);
         ((Buffer) this.mesh.getIndicesBuffer()).limit(indicesCount);
         this.mesh.render(this.grainShader, GL20.GL_TRIANGLES, 0, indicesCount);
         this.grainShader.end();
         this.swapMeshBuffer();
         this.grainVertexIndex = 0;
      }

      private void swapMeshBuffer() {
         if (this.buffers.length > 1) {
            // The next mesh is chosen by the running counter modulo the buffer count.
            this.mesh = this.buffers[Range.mod(this.bufferIndex++, this.buffers.length)];
         }
      }

      public boolean isDrawing() {
         return this.drawing;
      }

      public void setProjectionMatrix(Matrix4 projection) {
         if (this.isDrawing()) {
            // Queued geometry is drawn with the old matrix before it is replaced.
            this.flush();
         }
         this.projectionMatrix.set(projection);
         if (this.isDrawing()) {
            this.setupMatrices();
         }
      }

      protected void setupMatrices() {
         // transformMatrix is never changed in this class, so it stays identity and the combined
         // matrix equals the projection.
         this.combinedMatrix.set(this.projectionMatrix).mul(this.transformMatrix);
         this.maskShader.begin();
         this.maskShader.setUniformMatrix("u_projTrans", this.combinedMatrix);
         // Both shaders sample texture unit 0; flush binds the current texture with the
         // no-argument bind, which targets the active unit.
         this.maskShader.setUniformi("u_texture", 0);
         this.maskShader.end();
         this.grainShader.begin();
         this.grainShader.setUniformMatrix("u_projTrans", this.combinedMatrix);
         this.grainShader.setUniformi("u_texture", 0);
         this.grainShader.end();
      }

      public void dispose() {
         for (Mesh buffer : this.buffers) {
            buffer.dispose();
         }
         this.maskShader.dispose();
         this.grainShader.dispose();
      }
   }
}
