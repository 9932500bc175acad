/*
 * Watches the selected element each frame while edit mode is on and turns differences from a
 * stored snapshot into reports to UndoLayoutHistorySystem. The snapshot is an ElementStateBundle
 * tied to the element's uuid and holds a reflective clone of each component. New component types
 * are reported as additions, changed field values as alterations carrying the old clone, and
 * missing types as removals. Nothing is reported while the history system says it just acted, so
 * changes made by undo and redo are absorbed into the snapshot instead. The reflection helpers
 * also serve the history system for cloning and restoring components.
 */
package com.df.dogsledsaga.screenlayout.systems.editing;

import com.artemis.BaseSystem;
import com.artemis.Component;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.annotations.Wire;
import com.artemis.managers.TagManager;
import com.artemis.utils.Bag;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.Field;
import com.badlogic.gdx.utils.reflect.ReflectionException;
import com.df.dogsledsaga.screenlayout.LayoutDataComponentType;
import com.df.dogsledsaga.screenlayout.datacomponents.ElementData;
import com.df.dogsledsaga.utils.Objects;

import java.util.Iterator;

@Wire
public class UndoableEventReporterSystem extends BaseSystem {
	
	private final static String TAG 						= UndoableEventReporterSystem.class.getSimpleName();
	
	private final static boolean LOG 						= true;
	
	TagManager tagManager;
	ComponentMapper<ElementData> edMapper;
	UndoLayoutHistorySystem undoLayoutHistorySystem;
	ElementStateBundle elementStateBundle;
	LayoutEditModeToggleSystem editModeToggleSystem;
	
	/**
	 * Field lists are cached per component class, so the field lookup runs once per type.
	 */
	ObjectMap<Class<? extends Component>, Field[]> fieldsByComponentType 	= new ObjectMap<Class<? extends Component>, Field[]>();
	Bag<Component> tmpComponentsBag 										= new Bag<Component>();
	Bag<Class<? extends Component>> tmpComponentTypesBag 					= new Bag<Class<? extends Component>>();
	
	/**
	 * Seconds summed from world.delta; all the timing below compares against this value.
	 */
	float currentTime;
	
	@Override
	protected void processSystem() {
		currentTime += world.delta;
		// tmpComponentTypesBag collects the types present this frame, and is used after the loop
		// to find removals.
		tmpComponentsBag.clear();
		tmpComponentTypesBag.clear();
		if (editModeToggleSystem.isEditModeActive() && tagManager.isRegistered("SelectedElement")) {
			Entity selectedEntity 							= tagManager.getEntity("SelectedElement");
			selectedEntity.getComponents(tmpComponentsBag);
			String uuid 									= edMapper.get(selectedEntity).uuid;
			// Selecting a different element starts a fresh snapshot, while staying on the same
			// element keeps the existing one.
			if (elementStateBundle == null || !uuid.equals(elementStateBundle.uuid)) {
				elementStateBundle 							= new ElementStateBundle();
				elementStateBundle.uuid 					= uuid;
				elementStateBundle.creationTime = currentTime;
			}
			// Components seen shortly after selecting an element are its initial state, not additions
			boolean newBundle 								= currentTime - elementStateBundle.creationTime < 0.5f;
			for (Component component : tmpComponentsBag) {
				Class<? extends Component> componentType 		= component.getClass();
				tmpComponentTypesBag.add(componentType);
				if (!elementStateBundle.componentsByType.containsKey(componentType)) {
					// An addition is reported only for toggleable component types, outside the
					// snapshot's first half second, and not while justActed is set; the snapshot
					// takes the component in every case.
					if (!newBundle && !undoLayoutHistorySystem.justActed() && LayoutDataComponentType.getByComponentType(componentType).isToggleable()) {
						if (LOG) { Gdx.app.log(TAG, "Component added " 		+ componentType.getSimpleName() ); }
						undoLayoutHistorySystem.reportAddComponent(selectedEntity.getId(), componentType);
					}
					ComponentStateBundle componentStateBundle 	= new ComponentStateBundle();
					componentStateBundle.component 				= cloneComponent(component);
					componentStateBundle.lastEditTime			= currentTime;
					elementStateBundle.componentsByType.put(componentType, componentStateBundle);
				} else {
					ComponentStateBundle componentStateBundle 	= elementStateBundle.componentsByType.get(componentType);
					if (!componentsFieldValuesMatch(component, componentStateBundle.component)) {
						// Edits less than half a second apart are merged into one undo step
						if (currentTime - componentStateBundle.lastEditTime > 0.5f && !undoLayoutHistorySystem.justActed()) {
							if (LOG) { Gdx.app.log(TAG, "Component altered " + componentType.getSimpleName() ); }
							// The stored clone still holds the values from before this burst of
							// edits, so that is what undo restores. For example, changes at 10.0,
							// 10.2 and 10.4 s after a quiet spell give one report at 10.0 carrying
							// the values from before 10.0.
							undoLayoutHistorySystem.reportAlterComponent(selectedEntity.getId(), componentStateBundle.component);
						}
						// Updated on every change, reported or not, so a continuous drag keeps
						// merging into its first report.
						componentStateBundle.lastEditTime 			= currentTime;
						copyComponentFields(component, componentStateBundle.component);
					}
				}
			}
			// After the loop every current type is in the map, so a larger map means at least one
			// type was removed.
			if (elementStateBundle.componentsByType.size > tmpComponentsBag.size()) {
				Iterator<Class<? extends Component>> iterator 	= elementStateBundle.componentsByType.keys().iterator();
				while (iterator.hasNext()) {
					Class<? extends Component> componentType 	= iterator.next();
					if (!tmpComponentTypesBag.contains(componentType)) {
						if (LOG) { Gdx.app.log(TAG, "Component removed " 	+ componentType.getSimpleName() ); }
						ComponentStateBundle componentStateBundle = elementStateBundle.componentsByType.remove(componentType);
						if (!undoLayoutHistorySystem.justActed() && LayoutDataComponentType.getByComponentType(componentType).isToggleable()) {
							undoLayoutHistorySystem.reportRemoveComponent(selectedEntity.getId(), componentStateBundle.component);
						}
					}
				}
			}
		} else {
			// Leaving edit mode or clearing the selection drops the snapshot, so the next
			// selection starts over with a new half-second initial window.
			elementStateBundle 			= null;
		}
	}

	/**
	 * The instance is created through ClassReflection; if that fails, the stack trace is printed
	 * and null is returned.
	 */
	public Component cloneComponent(Component component) {
		Class<? extends Component> componentType 	= component.getClass();
		Component destComponent = null;
		try {
			destComponent 				= ClassReflection.newInstance(componentType);
			copyComponentFields(component, destComponent);
		} catch (ReflectionException e) {
			e.printStackTrace();
		}
		return destComponent;
	}

	/**
	 * Each field is copied by plain assignment, so object-valued fields end up shared between src
	 * and dest rather than duplicated; the exact classes must match, or a GdxRuntimeException is
	 * thrown.
	 */
	public void copyComponentFields(Component src, Component dest) {
		Class<? extends Component> componentType 	= src.getClass();
		if (componentType != dest.getClass()) {
			throw new GdxRuntimeException("Non matching component types!");
		}
		Field[] fields = getComponentFields(componentType);
		try {
			for (Field field : fields) {
				field.set(dest, field.get(src));
			}
		} catch (ReflectionException e) {
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * Stops at the first field whose values differ under Objects.equals; the same exact-class rule
	 * applies as in copyComponentFields.
	 */
	public boolean componentsFieldValuesMatch(Component c1, Component c2) {
		Class<? extends Component> componentType 	= c1.getClass();
		if (componentType != c2.getClass()) {
			throw new GdxRuntimeException("Non matching component types!");
		}
		Field[] fields = getComponentFields(componentType);
		try {
			for (Field field : fields) {
				if (!Objects.equals(field.get(c1), field.get(c2))) {
					return false;
				}
			}
		} catch (ReflectionException e) {
			e.printStackTrace();
		}
		return true;
	}
	
	/**
	 * Covers the fields that ClassReflection.getFields reports for the class.
	 */
	private Field[] getComponentFields(Class<? extends Component> componentType) {
		Field[] fields;
		if (!fieldsByComponentType.containsKey(componentType)) {
			fields = ClassReflection.getFields(componentType);
			fieldsByComponentType.put(componentType, fields);
		} else {
			fields = fieldsByComponentType.get(componentType);
		}
		return fields;
	}
	
	/**
	 * creationTime starts the half-second window in which components found on the element count as
	 * its initial state.
	 */
	private static class ElementStateBundle {
		public float creationTime;
		String uuid;
		ObjectMap<Class<? extends Component>, ComponentStateBundle> componentsByType;
		private ElementStateBundle() {
			componentsByType = new ObjectMap<Class<? extends Component>, ComponentStateBundle>();
		}
	}
	
	/**
	 * lastEditTime is the time of the last detected change, or of the first capture.
	 */
	private static class ComponentStateBundle {
		float lastEditTime;
		Component component;
	}

}
