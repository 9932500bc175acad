/*
 * Registers itself as a listener on the subscription of entities that have the given component
 * type, and passes each inserted or removed entity id, one at a time, to the abstract insert and
 * removed hooks. process walks the current subscribers and calls check only under the
 * CHECK_SOURCE_AND_TARGETS policy. It also keeps the world's active-entity bit vector for
 * subclasses to read.
 */
package com.artemis.link;

import com.artemis.Aspect;
import com.artemis.AspectSubscriptionManager;
import com.artemis.Component;
import com.artemis.ComponentMapper;
import com.artemis.ComponentType;
import com.artemis.EntitySubscription;
import com.artemis.World;
import com.artemis.annotations.LinkPolicy;
import com.artemis.utils.BitVector;
import com.artemis.utils.IntBag;
import com.artemis.utils.reflect.Field;

/**
 * Tracks the entities owning a component with a link field and forwards
 * their insertion, removal and checking to subclasses.
 */
abstract class LinkSite implements EntitySubscription.SubscriptionListener {
	protected LinkListener listener;
	protected final ComponentType type;
	protected final Field field;
	protected final LinkPolicy.Policy policy;
	protected final ComponentMapper<? extends Component> mapper;
	protected final BitVector activeEntityIds;
	protected final EntitySubscription subscription;

	protected LinkSite(World world, ComponentType type, Field field, LinkPolicy.Policy defaultPolicy) {
		this.type = type;
		this.field = field;

		// A policy that LinkFactory finds on the field overrides the default passed in; a null
		// result means none was found.
		LinkPolicy.Policy foundPolicy = LinkFactory.getPolicy(field);
        policy = foundPolicy != null ? foundPolicy : defaultPolicy;
        mapper = world.getMapper(type.getType());
        final AspectSubscriptionManager esm = world.getAspectSubscriptionManager();
        // Bits of the ids in the all-entities subscription, kept so subclasses can look up which
        // entity ids are currently active.
        activeEntityIds = esm.get(Aspect.all()).getActiveEntityIds();

	    subscription = esm.get(Aspect.all(type.getType()));
	    // Registration comes after every final field is set, so insert and removed never see a
	    // half-built site.
	    subscription.addSubscriptionListener(this);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		LinkSite that = (LinkSite) o;
		// Two sites are equal only when they share a concrete class, component type and field,
		// which matches hashCode XORing those same two hashes.
		return type.equals(that.type) && field.equals(that.field);
	}

	@Override
	public int hashCode() {
		return type.hashCode() ^ field.hashCode();
	}

    @Override
    public void inserted(IntBag entities) {
        int[] ids = entities.getData();
        int s = entities.size();
        // Only the first size() slots of the backing array are valid, so the loop stops there
        // rather than at the array length.
        for (int i = 0; s > i; i++) {
            insert(ids[i]);
        }
    }

    @Override
    public void removed(IntBag entities) {
        int[] ids = entities.getData();
        int s = entities.size();
        for (int i = 0; s > i; i++) {
            removed(ids[i]);
        }
    }

	protected void process() {
		// Under any other policy, process does nothing and check is never called from here.
		if(LinkPolicy.Policy.CHECK_SOURCE_AND_TARGETS == policy) {
			IntBag entities = subscription.getEntities();
			int[] ids = entities.getData();
			int s = entities.size();
			for (int i = 0; s > i; i++) {
				check(ids[i]);
			}
		}
	}

	protected abstract void check(int entityId);

	protected abstract void insert(int entityId);

	protected abstract void removed(int entityId);
}
