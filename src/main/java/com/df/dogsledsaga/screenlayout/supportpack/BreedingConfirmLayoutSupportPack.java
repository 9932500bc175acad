/*
 * Supplies the bindings for the breeding-confirm layout, which shows two selected dogs side by
 * side before breeding. createHardcodeBindings gives each layout element an action. Left-side dog
 * elements are tagged with the LeftBreedingDog marker. Each dog element attaches a
 * BreedingMainStateListener that reads the selected dog for its side from BreedingMainStateSystem
 * and redraws only when that dog's id changes. Potential elements compare one attribute across
 * both dogs and colour their label, and the confirm button hands both selected dogs to the next
 * breeding layout.
 */
package com.df.dogsledsaga.screenlayout.supportpack;

import com.artemis.Component;
import com.artemis.Entity;
import com.artemis.World;
import com.badlogic.gdx.graphics.Color;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.components.Update;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.dogs.DogBody;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.c.dogs.Harness;
import com.df.dogsledsaga.c.dogs.RaceDog;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.enums.dogfields.traits.FaultType;
import com.df.dogsledsaga.enums.dogfields.traits.FavoriteThingType;
import com.df.dogsledsaga.enums.dogfields.traits.SkillType;
import com.df.dogsledsaga.enums.dogfields.traits.Specialty;
import com.df.dogsledsaga.enums.states.DogBodyState;
import com.df.dogsledsaga.factories.DogFactory;
import com.df.dogsledsaga.factories.ui.TextSegmentFactory;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.screenlayout.LayoutHardcodeBindings;
import com.df.dogsledsaga.screenlayout.supportpack.abstracts.LayoutSupportPack;
import com.df.dogsledsaga.screenlayout.systems.sync.TextDisplayLayoutSyncSystem;
import com.df.dogsledsaga.systems.DogDisplaySystem;

public class BreedingConfirmLayoutSupportPack extends LayoutSupportPack {
    /**
     * Colour of a potential label when the attribute is known on both dogs but differs between
     * them; parsed from a six-digit RGB hex string.
     */
    static Color HIGH_POTENTIAL_COLOR = Color.valueOf("81abde");//Blue
    /**
     * Colour of a potential label when the attribute is known on both dogs and the two are equal.
     */
    static Color SUPER_POTENTIAL_COLOR = Color.valueOf("FFD000");//Gold

    /**
     * Labels for the layout's elements, all returned by getElementLabels. Most dog fields come as
     * an _l/_r pair, one per dog, plus a single shared _label element; each side also has its own
     * _potential element.
     */
    private enum Element implements LayoutHardcodeBindings.IElementLabel {
        bg,

        back_button,
        confirm_button,
        cost_message_1, cost_message_2,
        breeder_message_1, breeder_message_2,

        field_fav_r_potential, field_fav_l_potential,
        field_fav_r_val, field_fav_l_val,
        field_fav_label,

        field_fault_r_potential, field_fault_l_potential,
        field_fault_r_val, field_fault_l_val,
        field_fault_label,

        field_skill_r_potential, field_skill_l_potential,
        field_skill_r_val, field_skill_l_val,
        field_skill_label,

        field_aptitude_r_potential, field_aptitude_l_potential,
        field_aptitude_r_val, field_aptitude_l_val,
        field_aptitude_label,

        dog_name_r, dog_display_r,
        dog_name_l, dog_display_l;
    }


    @Override
    public LayoutHardcodeBindings.IElementLabel[] getElementLabels() {
        return Element.values();
    }

    @Override
    public String getLayoutFileName() {
        return "breeding-confirm";
    }

    @Override
    public LayoutHardcodeBindings createHardcodeBindings() {
        LayoutHardcodeBindings bindings = new LayoutHardcodeBindings();
        bindings.addAction(Element.back_button, new LayoutHardcodeBindings.BackButtonHardcodeBinding(this));

        //Mark the left dog's elements so the bindings know which side they belong to
        LayoutHardcodeBindings.ElementHardcodeBinding addLeftComponentBinding = new LayoutHardcodeBindings.ElementHardcodeBinding(){
            @Override
            public boolean act (World world, int dataID, int elementID) {
                // Adding the component is the whole marking. DogDataBinding treats any element
                // that lacks it as the right side, so an untagged left element would show the
                // right dog.
                world.edit(elementID).create(LeftBreedingDog.class);
                return true;
            }
        };
        // Only the elements driven by DogDataBinding are tagged; the potential elements compare
        // both dogs and have no side.
        Element[] leftDogElements = {Element.dog_name_l, Element.dog_display_l,
                Element.field_aptitude_l_val, Element.field_skill_l_val, Element.field_fault_l_val, Element.field_fav_l_val};
        for (Element leftDogElement : leftDogElements){
            bindings.addAction(leftDogElement, addLeftComponentBinding);
        }
        DogDataBinding dogNameBinding = new DogDataBinding(){
            @Override
            void onDogChange (World world, int dataID, int elementID, DogData dogData, boolean right) {
                Text text = getComponent(world, TextDisplayLayoutSyncSystem.TextDisplayLayoutSync.class, elementID).text;
                // Reuses the layout's first text segment, so the name element must define at least
                // one. The segment gets the dog's name and the styling from TextSegmentFactory,
                // and setSegments leaves it as the only segment.
                com.df.dfgdxshared.display.Text.TextSegment textSegment = text.getSegments().get(0);
                textSegment.string = dogData.name;
                TextSegmentFactory.getDogNameLightSegment(dogData, textSegment);
                text.setSegments(textSegment);
            }
        };
        // One binding instance serves both sides; the side is decided on each callback from the
        // marker component.
        bindings.addAction(Element.dog_name_l, dogNameBinding);
        bindings.addAction(Element.dog_name_r, dogNameBinding);

        DogDataBinding dogDisplayBinding = new DogDataBinding(){
            @Override
            void onDogChange (final World world, int dataID, final int elementID, final DogData dogData, final boolean right) {
                Display display = getComponent(world, Display.class, elementID);

                //Render dog
                Entity dogEntity = DogFactory.createDog(world, dogData);
                // Display and Position are stripped so the dog entity is not drawn on its own; its
                // nested sprite is shown only through this element's Display.
                dogEntity.edit().remove(Display.class).remove(Position.class);
                NestedSprite dogNS = dogEntity.getComponent(RaceDog.class).nestedSprite;
                display.displayable = dogNS;
                // The right-hand dog is mirrored horizontally; the left one keeps the sprite's
                // default facing.
                if(right) dogNS.setScaleX(-1);
                DogBody dogBody = getComponent(world, DogBody.class, dogEntity.getId());
                Harness harness = getComponent(world, Harness.class, dogEntity.getId());
                // Body and harness are set to the standing pose together.
                DogDisplaySystem.setBodyState(DogBodyState.STANDING, dogBody, harness);

                //Make sure dog is displayed only when the dog data is active.
                Update update = dogEntity.edit().create(Update.class);
                // Runs on every update. The dog entity deletes itself once the element is no
                // longer active, or once the selected dog on its side has a different id,
                // including no selection (-1). onDogChange creates a new dog entity on every
                // change, so without this the earlier dogs would stay in the world.
                update.action = new Update.Action() {
                    @Override
                    public void update (World world) {
                        BreedingMainLayoutSupportPack.BreedingMainStateSystem stateSystem = world.getSystem(BreedingMainLayoutSupportPack.BreedingMainStateSystem.class);
                        DogData selectedDogData = stateSystem.getSelectedDogData(right);
                        int selectedID = selectedDogData == null ? -1 : selectedDogData.id;
                        if(!world.getEntityManager().isActive(elementID) || (dogData.id != selectedID)){
                            world.delete(dogEntity.getId());
                        }
                    }
                };
            }
        };
        bindings.addAction(Element.dog_display_l, dogDisplayBinding);
        bindings.addAction(Element.dog_display_r, dogDisplayBinding);

        DogDataBinding aptitudeValBinding = new DogDataBinding(){
            @Override
            void onDogChange (World world, int dataID, int elementID, DogData dogData, boolean right) {
                // Aptitude is revealed only when the dog has a specialty other than NONE at a
                // level above zero. For example, a dog with specialty NONE shows ??? whatever its
                // natural position.
                boolean aptitudesKnown = dogData.specialty != Specialty.NONE && dogData.specialtyLvl > 0;
                String label = aptitudesKnown ? dogData.naturalPos.getName() : "???";
                Text text = getComponent(world, TextDisplayLayoutSyncSystem.TextDisplayLayoutSync.class, elementID).text;
                text.setString(label);
            }
        };
        bindings.addAction(Element.field_aptitude_l_val, aptitudeValBinding);
        bindings.addAction(Element.field_aptitude_r_val, aptitudeValBinding);

        DogDataBinding skillValBinding = new DogDataBinding(){
            @Override
            void onDogChange (World world, int dataID, int elementID, DogData dogData, boolean right) {
                SkillType skillType = dogData.skillType;
                // The skill name is shown only if the skill type is in the team's journal in save
                // data, otherwise ???. It is checked once per dog change, so the label is not
                // redrawn while the same dog stays selected.
                boolean known = skillType.isInJournal(SaveDataManager.get().getTeamData());
                String label = known ? skillType.getPresentableName() : "???";
                Text text = getComponent(world, TextDisplayLayoutSyncSystem.TextDisplayLayoutSync.class, elementID).text;
                text.setString(label);
            }
        };
        bindings.addAction(Element.field_skill_l_val, skillValBinding);
        bindings.addAction(Element.field_skill_r_val, skillValBinding);

        DogDataBinding faultValBinding = new DogDataBinding(){
            @Override
            void onDogChange (World world, int dataID, int elementID, DogData dogData, boolean right) {
                FaultType faultType = dogData.faultType;
                // Same journal rule as the skill field, applied to the fault type.
                boolean known = faultType.isInJournal(SaveDataManager.get().getTeamData());
                String label = known ? faultType.getPresentableName() : "???";
                Text text = getComponent(world, TextDisplayLayoutSyncSystem.TextDisplayLayoutSync.class, elementID).text;
                text.setString(label);
            }
        };
        bindings.addAction(Element.field_fault_l_val, faultValBinding);
        bindings.addAction(Element.field_fault_r_val, faultValBinding);

        DogDataBinding favValBinding = new DogDataBinding(){
            @Override
            void onDogChange (World world, int dataID, int elementID, DogData dogData, boolean right) {
                FavoriteThingType favThing = dogData.favThing;
                // Same journal rule as the skill field, applied to the favourite thing.
                boolean known = favThing.isInJournal(SaveDataManager.get().getTeamData());
                String label = known ? favThing.getPresentableName() : "???";
                Text text = getComponent(world, TextDisplayLayoutSyncSystem.TextDisplayLayoutSync.class, elementID).text;
                text.setString(label);
            }
        };
        bindings.addAction(Element.field_fav_l_val, favValBinding);
        bindings.addAction(Element.field_fav_r_val, favValBinding);

        // Aptitude is compared by natural position. It counts as known only when both dogs pass
        // the same specialty check used by the aptitude value elements.
        PotenialBinding aptitudePotentialBinding = new PotenialBinding(){
            @Override
            protected boolean doAttributesMatch (DogData dogDataL, DogData dogDataR) {
                return dogDataL.naturalPos.equals(dogDataR.naturalPos);
            }
            @Override
            protected boolean areAttributesKnown (DogData dogDataL, DogData dogDataR) {
                boolean aptitudesKnownL = dogDataL.specialty != Specialty.NONE && dogDataL.specialtyLvl > 0;
                boolean aptitudesKnownR = dogDataR.specialty != Specialty.NONE && dogDataR.specialtyLvl > 0;
                return aptitudesKnownL && aptitudesKnownR;
            }
        };
        // Both sides share one instance. PotenialBinding reads both dogs itself, so these elements
        // are not tagged as left and show identical text.
        bindings.addAction(Element.field_aptitude_l_potential, aptitudePotentialBinding);
        bindings.addAction(Element.field_aptitude_r_potential, aptitudePotentialBinding);

        PotenialBinding skillPotentialBinding = new PotenialBinding(){
            @Override
            protected boolean doAttributesMatch (DogData dogDataL, DogData dogDataR) {
                // Equal skill types give Super Potential, but only once both dogs' skills are in
                // the journal.
                return dogDataL.skillType.equals(dogDataR.skillType);
            }
            @Override
            protected boolean areAttributesKnown (DogData dogDataL, DogData dogDataR) {
                boolean knownL = dogDataL.skillType.isInJournal(SaveDataManager.get().getTeamData());
                boolean knownR = dogDataR.skillType.isInJournal(SaveDataManager.get().getTeamData());
                return knownL && knownR;
            }
        };
        bindings.addAction(Element.field_skill_l_potential, skillPotentialBinding);
        bindings.addAction(Element.field_skill_r_potential, skillPotentialBinding);

        PotenialBinding faultPotentialBinding = new PotenialBinding(){
            @Override
            protected boolean doAttributesMatch (DogData dogDataL, DogData dogDataR) {
                // Fault potential compares fault types; knowledge again comes from the journal for
                // each dog.
                return dogDataL.faultType.equals(dogDataR.faultType);
            }
            @Override
            protected boolean areAttributesKnown (DogData dogDataL, DogData dogDataR) {
                boolean knownL = dogDataL.faultType.isInJournal(SaveDataManager.get().getTeamData());
                boolean knownR = dogDataR.faultType.isInJournal(SaveDataManager.get().getTeamData());
                return knownL && knownR;
            }
        };
        bindings.addAction(Element.field_fault_l_potential, faultPotentialBinding);
        bindings.addAction(Element.field_fault_r_potential, faultPotentialBinding);

        PotenialBinding favPotentialBinding = new PotenialBinding(){
            @Override
            protected boolean doAttributesMatch (DogData dogDataL, DogData dogDataR) {
                // Favourite-thing potential compares the two favThing values.
                return dogDataL.favThing.equals(dogDataR.favThing);
            }
            @Override
            protected boolean areAttributesKnown (DogData dogDataL, DogData dogDataR) {
                boolean knownL = dogDataL.favThing.isInJournal(SaveDataManager.get().getTeamData());
                boolean knownR = dogDataR.favThing.isInJournal(SaveDataManager.get().getTeamData());
                return knownL && knownR;
            }
        };
        bindings.addAction(Element.field_fav_l_potential, favPotentialBinding);
        bindings.addAction(Element.field_fav_r_potential, favPotentialBinding);

        //Navigation
        bindings.addAction(Element.confirm_button, new LayoutHardcodeBindings.SetButtonActionHardcodeBinding(){
            @Override
            protected void doButtonAction (World world, int dataID, int elementID) {
                // Both selections are read when the button is pressed, not cached, so the next
                // layout gets what BreedingMainStateSystem holds at that moment; false means the
                // left dog and true the right.
                BreedingMainLayoutSupportPack.BreedingMainStateSystem system = world.getSystem(BreedingMainLayoutSupportPack.BreedingMainStateSystem.class);
                DogData dogDataL = system.getSelectedDogData(false);
                DogData dogDataR = system.getSelectedDogData(true);
                // The follow-up layout gets the left dog (false) and the right dog (true), is set
                // to button layer 1, and is pushed onto the world.
                new BreedingConfirmAfterLayoutSupportPack()
                    .setDogData(dogDataL, false)
                    .setDogData(dogDataR, true)
                    .setButtonLayer(1)
                    .push(world);
            }
        });

        return bindings;
    }

    /**
     * Empty marker component. Its presence on an element entity means that element shows the left
     * dog; its absence means the right.
     */
    public static class LeftBreedingDog extends Component {

    }

    /**
     * Base for elements that show a single dog. act only attaches a listener to the element entity
     * and returns true. The drawing happens in onDogChange each time that listener sees a new dog
     * id on the element's side.
     */
    abstract static class DogDataBinding extends LayoutHardcodeBindings.ElementHardcodeBinding{
        @Override
        public boolean act (final World world, final int dataID, final int elementID) {
            //Refresh the element whenever the selected dog on its side changes.
            BreedingMainLayoutSupportPack.BreedingMainStateListener listener = world.edit(elementID).create(BreedingMainLayoutSupportPack.BreedingMainStateListener.class);
            listener.action = new BreedingMainLayoutSupportPack.BreedingMainStateListener.Action() {
                // Starts at -1 so the first callback draws, provided the selected dog's id is not
                // -1. Each element has its own listener and therefore its own remembered id.
                int prevDogID = -1;
                @Override
                public void act (BreedingMainLayoutSupportPack.BreedingMainStateSystem system) {
                    // The side is resolved on every callback rather than in act, so the left
                    // marker only has to be present by the time the listener fires.
                    boolean right = getComponent(world, LeftBreedingDog.class, elementID) == null;
                    DogData dogData = getDogData(system, right);
                    // An unchanged dog is skipped, so the display binding does not rebuild the
                    // sprite or create another dog entity on every callback.
                    if(dogData.id == prevDogID) return;
                    onDogChange(world, dataID, elementID, dogData, right);
                    prevDogID = dogData.id;
                }
            };

            return true;
        }

        /**
         * Default source of the dog: the current selection for the given side. It is protected and
         * non-final, so a subclass can choose the dog another way.
         */
        protected DogData getDogData (BreedingMainLayoutSupportPack.BreedingMainStateSystem system, boolean right) {
            return system.getSelectedDogData(right);
        }

        abstract void onDogChange (World world, int dataID, int elementID, DogData dogData, boolean right);
    }

    /**
     * Base for the per-attribute potential labels. It reads both selected dogs on every callback
     * and ignores the element's side. Subclasses supply only the match test and the knowledge
     * test.
     */
    abstract static class PotenialBinding extends LayoutHardcodeBindings.ElementHardcodeBinding {
        @Override
        public boolean act (final World world, final int dataID, final int elementID) {
            BreedingMainLayoutSupportPack.BreedingMainStateListener listener = world.edit(elementID).create(BreedingMainLayoutSupportPack.BreedingMainStateListener.class);
            listener.action = new BreedingMainLayoutSupportPack.BreedingMainStateListener.Action() {
                // Both ids start at -1 so the first callback draws; a change on either side alone
                // triggers a redraw.
                int prevDogIDL = -1;
                int prevDogIDR = -1;
                @Override
                public void act (BreedingMainLayoutSupportPack.BreedingMainStateSystem system) {
                    DogData dogDataL = system.getSelectedDogData(false);
                    DogData dogDataR = system.getSelectedDogData(true);
                    if(dogDataL.id == prevDogIDL && dogDataR.id == prevDogIDR) return;
                    Text text = getComponent(world, TextDisplayLayoutSyncSystem.TextDisplayLayoutSync.class, elementID).text;
                    boolean attributesKnown = areAttributesKnown(dogDataL, dogDataR);
                    boolean attributesMatch = doAttributesMatch(dogDataL, dogDataR);
                    String label;
                    Color color;
                    // Knowledge is checked before match, so a pair that matches but is unknown on
                    // either dog still reads ??? Potential. For example: both dogs share a skill
                    // the journal lacks, giving ??? in light gray; both known and different,
                    // giving High in blue; both known and equal, giving Super in gold.
                    if(!attributesKnown){
                        label = "??? Potential";
                        color = Color.LIGHT_GRAY;
                    }
                    else if (!attributesMatch){
                        label = "High Potential";
                        color = HIGH_POTENTIAL_COLOR;
                    }
                    else {
                        label = "Super Potential";
                        color = SUPER_POTENTIAL_COLOR;
                    }
                    text.setString(label);
                    text.setColor(color);
                    // Both ids are stored only after the text and colour are set, so a later
                    // callback with the same pair does nothing.
                    prevDogIDL = dogDataL.id;
                    prevDogIDR = dogDataR.id;
                }
            };
            return true;
        }

        /** The data has to match for super potential. */
        protected abstract boolean doAttributesMatch (DogData dogDataL, DogData dogDataR);

        /** The attribute has to be known for BOTH dogs, disregarding match. */
        protected abstract boolean areAttributesKnown (DogData dogDataL, DogData dogDataR);
    }
}
