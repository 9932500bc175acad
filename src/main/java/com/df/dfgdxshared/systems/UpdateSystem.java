package com.df.dfgdxshared.systems;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.annotations.Wire;
import com.artemis.systems.IteratingSystem;
import com.df.dfgdxshared.components.Update;

/**
 * For entities with an {@link Update} component, calls the update of its action with the world
 */
@Wire
public class UpdateSystem extends IteratingSystem {
    ComponentMapper<Update> uMapper;

    public UpdateSystem() {
        super(Aspect.all(Update.class));
    }

    /**
     * Runs once per fixed world step, so the action gets the fixed delta through world.
     */
    @Override
    protected void process(int e) {
        Update update = uMapper.get(e);
        // Entities whose Update has no action are skipped.
        if (update != null && update.action != null)
            update.action.update(world);
    }
}
