/*
 * Common contract for drawable display objects: drawing into a DSSBatch, setters for position,
 * rotation, scale, color and alpha, and queries for rotation, scale and size.
 */
package com.df.dogsledsaga.display.displayables;

import com.badlogic.gdx.graphics.Color;
import com.df.dogsledsaga.display.spritebatch.DSSBatch;

public interface IDisplayable {
    void draw(DSSBatch batch, float parentAlpha);

    void setLightenColor(Color modColor);
    void setPosition(float x, float y);
    void setRotation(float rotation);
    void setScale(float scaleX, float scaleY);
    void setColor(Color color);
    void setColor(float r, float g, float b, float a);
    void setColor(float color);
    void setAlpha(float a);
    float getRotation();
    void rotate(float amount);
    float getScaleX();
    float getScaleY();
    float getWidth();
    float getHeight();
}
