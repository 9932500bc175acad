/*
 * Prepares the "post-race-dog-page-anim" layout so other code can find its pieces by tag. The dog
 * and dog-name elements are hidden and registered under DOG_TAG and NAME_TAG. The icon and
 * destination zones get tag bindings, and addSystems adds the DogDisplaySystem this layout relies
 * on to a world configuration.
 */
package com.df.dogsledsaga.screenlayout.supportpack;

import com.artemis.World;
import com.artemis.WorldConfigurationBuilder;
import com.artemis.managers.TagManager;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.screenlayout.LayoutHardcodeBindings;
import com.df.dogsledsaga.screenlayout.supportpack.abstracts.LayoutSupportPack;
import com.df.dogsledsaga.systems.DogDisplaySystem;

public class PostRaceAnimSupportPack extends LayoutSupportPack {
    /**
     * These strings are the lookup keys other code uses, so changing one breaks any reader using
     * the old value.
     */
    public static final String ARRAY_TAG = "PostRaceDestZone";
    public static final String DOG_TAG = "PostRaceDogZone";
    public static final String ICON_TAG = "PostRaceUnitIconZone";
    public static final String NAME_TAG = "PostRaceNameZone";

    /**
     * This takes a WorldConfigurationBuilder, so it has to be called while the world is being
     * configured, before the World is built.
     */
    public static void addSystems(WorldConfigurationBuilder worldConfiguration) {
        worldConfiguration.with(
                new DogDisplaySystem()
        );
    }

    @Override
    public LayoutHardcodeBindings.IElementLabel[] getElementLabels() {
        return Element.values();
    }

    @Override
    public String getLayoutFileName() {
        return "post-race-dog-page-anim";
    }

    @Override
    public LayoutHardcodeBindings createHardcodeBindings() {
        LayoutHardcodeBindings bindings = new LayoutHardcodeBindings();


        bindings.addAction(PostRaceAnimSupportPack.Element.dog, new LayoutHardcodeBindings.ElementHardcodeBinding() {
            @Override
            public boolean act(World world, int dataID, int elementID) {
                // The element starts hidden and must carry a Display component, since the result
                // is used directly.
                getComponent(world, Display.class, elementID).visible = false;
                // Artemis TagManager keeps one entity per tag, so registering again under DOG_TAG
                // points the tag at the newer element.
                world.getSystem(TagManager.class).register(PostRaceAnimSupportPack.DOG_TAG, elementID);
                return true;
            }
        });

        bindings.addAction(Element.dog_name, new LayoutHardcodeBindings.ElementHardcodeBinding() {
            @Override
            public boolean act(World world, int dataID, int elementID) {
                getComponent(world, Display.class, elementID).visible = false;
                world.getSystem(TagManager.class).register(PostRaceAnimSupportPack.NAME_TAG, elementID);
                return true;
            }
        });

        bindings.addAction(Element.icon_zone,
                new LayoutHardcodeBindings.SetTagHardcodeBinding(PostRaceAnimSupportPack.ICON_TAG));

        bindings.addAction(Element.dest_zone,
                new LayoutHardcodeBindings.SetTagHardcodeBinding(PostRaceAnimSupportPack.ARRAY_TAG));

        return bindings;
    }

    private enum Element implements LayoutHardcodeBindings.IElementLabel {dog, dest_zone, dog_name, icon_zone}
}
