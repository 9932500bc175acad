/*
 * Creates short, non-looping hit animations as entities. The animation plays at 15 fps, and the
 * Animation component is flagged to delete the entity when the sprite finishes.
 * createParentedHitEffect builds on createHitEffect: it first places the effect at the parent's
 * current position plus the offset, then adds a ParentPosition with the same offset so it keeps
 * tracking the parent.
 */
package com.df.dogsledsaga.factories;

import com.artemis.Entity;
import com.artemis.World;
import com.df.dfgdxshared.components.Position;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.c.display.Animation;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.display.LightingScheme;
import com.df.dogsledsaga.c.display.ParentPosition;
import com.df.dogsledsaga.display.displayables.AnimatedSprite;
import com.df.dogsledsaga.enums.ZList;

public class HitEffectFactory {


    /**
     * x and y are used as screen coordinates directly, with no world-position conversion.
     */
    public static Entity createHitEffect(World world, float x, float y, ZList z) {
        Entity e = world.createEntity();

        AnimatedSprite aSprite = DogSledSaga.instance.atlasManager.createAnimatedSprite("hit-effect", LightingScheme.LightLayer.LAYER2);
        aSprite.setFps(15f);
        aSprite.setLoop(false);

        Display display = e.edit().create(Display.class);
        display.displayable = aSprite;
        display.z = z;

        Position position = e.edit().create(Position.class);
        position.set(x, y);

        Animation animation = e.edit().create(Animation.class);
        animation.animatedSprite = aSprite;
        animation.deleteWhenDone = true;

        return e;
    }
    public static Entity createParentedHitEffect(World world, float xOffset, float yOffset, ZList z, Position posOfParent) {
        // The start position is set from the parent at once, so the effect shows in the right
        // place before any parent-tracking update has run.
        Entity entity = createHitEffect(world, posOfParent.x + xOffset, posOfParent.y + yOffset, z);

        ParentPosition parentPosition = entity.edit().create(ParentPosition.class);
        parentPosition.position = posOfParent;
        parentPosition.xOffset = xOffset;
        parentPosition.yOffset = yOffset;

        return entity;
    }


}
