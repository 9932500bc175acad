/*
 * Pooled component that owns one foot-print sprite on light layer LAYER2, created once in the
 * constructor. reset() restores a black lighten color and a white tint. A reused instance
 * therefore keeps its sprite while dropping color changes from its last use.
 */
package com.df.dogsledsaga.c.dogs;

import com.artemis.PooledComponent;
import com.badlogic.gdx.graphics.Color;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.c.display.LightingScheme;
import com.df.dogsledsaga.display.displayables.Sprite;

public class FootPrint extends PooledComponent {
    public Sprite sprite;

    public FootPrint() {
        this.sprite = DogSledSaga.instance.atlasManager.createSprite("foot-print", LightingScheme.LightLayer.LAYER2);
    }

    @Override
    protected void reset() {
        sprite.setLightenColor(Color.BLACK);
        sprite.setColor(Color.WHITE);
    }
}
