/*
 * Updates big token entities each frame. When a token's rotation has changed since the last frame,
 * it applies the new angle to every part flagged to rotate and to the grain face and inset
 * sprites. While the token's speed is positive, it moves the entity along its heading until it
 * reaches the target height.
 */
package com.df.dogsledsaga.systems.menu;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.annotations.Wire;
import com.artemis.systems.EntityProcessingSystem;
import com.badlogic.gdx.math.MathUtils;
import com.df.dfgdxshared.components.Position;
import com.df.dogsledsaga.display.displayables.Sprite;
import com.df.dogsledsaga.screens.TokenGetScreen.BigToken;

@Wire
public class TokenSystem extends EntityProcessingSystem {
    ComponentMapper<BigToken> btMapper;
    ComponentMapper<Position> pMapper;
    private static BigToken.Part[] parts = BigToken.Part.values();

    public TokenSystem() {
        super(Aspect.all(BigToken.class));
    }

    @Override
    protected void initialize() {
    }

    @Override
    protected void process(Entity e) {
        BigToken token = btMapper.get(e);

        if (token.rotation != token.prevRotation) {
            for (BigToken.Part part : parts) {
                if (!part.shouldRotate()) {
                    continue;
                }
                // The part's ordinal is used as the sprite index, so the nested sprite's children
                // must be in the enum's order.
                Sprite p = ((Sprite) token.tokenNS.getSprite(part.ordinal()));
                p.setRotation(token.rotation);
            }
            token.grainFace.setRotation(token.rotation);
            token.grainInset.setRotation(token.rotation);
        }

        if (token.v > 0) {
            Position position = pMapper.get(e);
            // MathUtils cos and sin take radians. The stop test below expects the token to
            // approach destY from above.
            position.x += MathUtils.cos(token.angle) * token.v;
            position.y += MathUtils.sin(token.angle) * token.v;
            if (position.y <= token.destY) token.v = 0;
        }

        // Recorded after the sprite update, so the rotation is applied again only on a later
        // change.
        token.prevRotation = token.rotation;

    }
}
