/*
 * Systems that RenderableScreen drives outside the world: camera first, then process.
 */
package com.df.dfgdxshared.systems;

import com.badlogic.gdx.graphics.OrthographicCamera;

public interface IRenderSystem {
    void process();
    void cameraUpdated(OrthographicCamera camera);
}
