/*
 * Keeps one tagged entity holding the current DogData and hands that data to every entity with a
 * DogDataListener. setDogDataEntity swaps the data on the tagged entity, creating and tagging the
 * entity on first use; initialize seeds it with fresh data. Each frame, begin reads the tagged
 * entity's DogData into a field. process then compares that value with each listener's last-seen
 * value, and only when they differ does it call the listener's action and store the new value.
 */
package com.df.dogsledsaga.systems.menu.dogcard;

import com.artemis.Aspect;
import com.artemis.Component;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.EntityEdit;
import com.artemis.annotations.Wire;
import com.artemis.managers.TagManager;
import com.artemis.systems.IteratingSystem;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.factories.DogDataFactory;
import com.df.dogsledsaga.utils.Objects;

@Wire
public class DogDataListenerSystem extends IteratingSystem {
    /**
     * Snapshot taken in begin. After setDogDataEntity it keeps the old value until the next
     * frame's begin, and getDogData returns that snapshot.
     */
    DogData dogData;
    private static final String DOG_DATA_TAG = "DogDataLoadedEntity";


    ComponentMapper<DogData> ddMapper;
    ComponentMapper<DogDataListener> ddlMapper;

    TagManager tagManager;


    public DogDataListenerSystem() {
        super(Aspect.all(DogDataListener.class));
    }

    @Override
    protected void initialize() {
        super.initialize();
        setDogDataEntity(DogDataFactory.createFreshDogData());
    }

    public void setDogDataEntity(DogData newDogData) {
        EntityEdit e;
        // Reuses the tagged entity when it exists, removing its old DogData before the new one is
        // added. Otherwise it creates an entity and registers the tag, so later calls and begin
        // find that entity.
        if (tagManager.isRegistered(DOG_DATA_TAG)) {
            Entity dogDataEnt = tagManager.getEntity(DOG_DATA_TAG);
            e = dogDataEnt.edit();
            e.remove(DogData.class);
        }
        else {
            int id = world.create();
            e = world.edit(id);
            tagManager.register(DOG_DATA_TAG, id);
        }
        e.add(newDogData);
    }

    public DogData getDogData() {
        return dogData;
    }


    @Override
    protected void begin() {
        if (tagManager.isRegistered(DOG_DATA_TAG)) {
            Entity dogDataEnt = tagManager.getEntity(DOG_DATA_TAG);
            dogData = ddMapper.get(dogDataEnt);
        }
        else
            dogData = null;
    }

    @Override
    protected void process(int entityId) {
        DogDataListener dogDataListener = ddlMapper.get(entityId);
        // The stored copy makes this fire once per change: a listener already holding the current
        // data is skipped on later frames.
        if (!Objects.equals(dogDataListener.dogData, dogData)) {
            if (dogDataListener.setNewDogDataAction != null)
                dogDataListener.setNewDogDataAction.set(dogData);
            dogDataListener.dogData = dogData;
        }
    }




    public static class DogDataListener extends Component {
        public DogData dogData;
        public SetNewDogDataAction setNewDogDataAction;

        public static abstract class SetNewDogDataAction {
            public abstract void set(DogData dogData);
        }
    }

}
