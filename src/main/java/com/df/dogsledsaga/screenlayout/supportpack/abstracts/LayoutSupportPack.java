/*
 * Represents one screen layout that a stack manager pushes and pops and that the save/load system
 * fills with loaded layout data. Subclasses supply the layout file name, element labels and
 * hardcode bindings, and chained setters set the button layer, z and offsets. Those settings are
 * copied onto the layout data when it arrives. load marks a load as queued before asking the
 * save/load system; clear resets that flag, removes the loaded layout and drops the data, so
 * isLoaded reports whether data is currently held. Static helpers resolve an element label to its
 * data or element entity and fetch a component from it.
 */
package com.df.dogsledsaga.screenlayout.supportpack.abstracts;

import com.artemis.Component;
import com.artemis.World;
import com.df.dogsledsaga.enums.ZList;
import com.df.dogsledsaga.screenlayout.LayoutHardcodeBindings;
import com.df.dogsledsaga.screenlayout.LayoutUtils;
import com.df.dogsledsaga.screenlayout.systems.LayoutStackManagerSystem;
import com.df.dogsledsaga.screenlayout.systems.editing.SaveLoadLayoutSystem;
import com.df.dogsledsaga.screenlayout.systems.sync.DataToElementLayoutSystem;
import com.df.dogsledsaga.screenlayout.systems.sync.LayoutDataSyncSystem;

import org.jetbrains.annotations.NonNls;

public abstract class LayoutSupportPack {

	//config
	@NonNls public abstract String getLayoutFileName();
	public abstract LayoutHardcodeBindings.IElementLabel[] getElementLabels();
	public abstract LayoutHardcodeBindings createHardcodeBindings();
	protected int buttonLayer;
	/**
	 * Each setter returns this so configuration chains before pushing, e.g.
	 * pack.setButtonLayer(2).setXOffset(10).push(world).
	 */
	public LayoutSupportPack setButtonLayer(int layer) { this.buttonLayer = layer; return this; }
	/**
	 * Left null, z does not override the z already present on loaded data.
	 */
	protected ZList z;
	public LayoutSupportPack setZ(ZList z) { this.z = z; return this; }
	protected int xOffset;
	public LayoutSupportPack setXOffset(int val) { xOffset = val; return this; }
	protected int yOffset;
	public LayoutSupportPack setYOffset(int val) { yOffset = val; return this; }
	public String getLayoutJsonString() {
		return LayoutUtils.getJsonString(getLayoutFileName());
	}


	// data storage
	protected LayoutDataSyncSystem.LayoutData layoutDataLoaded;
	private boolean loadQueued;


	//flow
	public LayoutSupportPack push(World world) { return push(world, true); }
	/**
	 * With doClearAndLoad false the pack is only added to the stack; nothing is cleared or loaded.
	 */
	public LayoutSupportPack push(World world, boolean doClearAndLoad) {
		world.getSystem(LayoutStackManagerSystem.class).push(this, doClearAndLoad);
		return this;
	}
	public LayoutSupportPack load(World world) {
		// The queued flag is set before the request, so it is already true while the save/load
		// system handles it.
		setLoadQueued(true);
		world.getSystem(SaveLoadLayoutSystem.class).loadLayout(this);
		return this;
	}

	/**
	 * The pack's settings overwrite the matching values on the incoming data. A null argument
	 * throws at the first field write.
	 */
	public void setLayoutDataLoaded(LayoutDataSyncSystem.LayoutData layoutDataLoaded) {
		this.layoutDataLoaded = layoutDataLoaded;
		layoutDataLoaded.buttonLayer = buttonLayer;
		layoutDataLoaded.xOffset = xOffset;
		layoutDataLoaded.yOffset = yOffset;
		if (z != null) layoutDataLoaded.z = z;
	}

	/**
	 * Pops whichever pack is on top of the stack, not necessarily this one.
	 */
	public void goBack(World world) {
		world.getSystem(LayoutStackManagerSystem.class).pop();
	}
	public void goBack(World world, int additionalSteps) {
		world.getSystem(LayoutStackManagerSystem.class).pop(additionalSteps);
	}

	public void show(World world) {
	}

	public void clear(World world) {
		setLoadQueued(false);
		// Clearing only reaches the save/load system when data is held, so a second clear just
		// resets the flag again.
		if (layoutDataLoaded != null) world.getSystem(SaveLoadLayoutSystem.class).clearLayout(layoutDataLoaded);
		layoutDataLoaded = null;
	}
	public boolean isLoaded() {
		return layoutDataLoaded != null;
	}
	public void setLoadQueued(boolean loadQueued) {
		this.loadQueued = loadQueued;
	}
	public boolean isLoadQueued() {
		return loadQueued;
	}

	public static <T extends Component> T getComponent(World world, Class<T> componentClass, int entityID) {
		// Any negative ID, such as -1, yields null without touching the mapper.
		return entityID < 0 ? null : world.getMapper(componentClass).get(entityID);
	}
	/**
	 * True resolves the label's data entity; false resolves the element entity linked to that data
	 * entity.
	 */
	public static <T extends Component> T getComponent(World world, Class<T> componentClass, LayoutHardcodeBindings.IElementLabel elementLabel, boolean isDataIDnotElementID) {
		return getComponent(world, componentClass,
			isDataIDnotElementID ?
				getDataIDForElement(world, elementLabel)
				: getElementIDForElement(world, elementLabel));
	}
	public static int getDataIDForElement(World world, String elementLabel) {
		return world.getSystem(DataToElementLayoutSystem.class).findDataIDByElementLabel(elementLabel);
	}
	public static int getDataIDForElement(World world, LayoutHardcodeBindings.IElementLabel elementLabel) {
		return world.getSystem(DataToElementLayoutSystem.class).findDataIDByElementLabel(elementLabel);
	}
	public static int getElementIDForElement(World world, String elementLabel) {
		DataToElementLayoutSystem dataToElementLayoutSystem = world.getSystem(DataToElementLayoutSystem.class);
		// Two lookups: label to data entity ID, then data entity ID to element entity ID.
		return dataToElementLayoutSystem.getElementIDByDataEntityID(dataToElementLayoutSystem.findDataIDByElementLabel(elementLabel));
	}
	public static int getElementIDForElement(World world, LayoutHardcodeBindings.IElementLabel elementLabel) {
		DataToElementLayoutSystem dataToElementLayoutSystem = world.getSystem(DataToElementLayoutSystem.class);
		return dataToElementLayoutSystem.getElementIDByDataEntityID(dataToElementLayoutSystem.findDataIDByElementLabel(elementLabel));
	}


	public int getButtonLayer() {
		return buttonLayer;
	}
}
