/*
 * Runs each kennel dog entity every frame. It fades and slides the dog's popup sprite in or out,
 * and hands left/right gamepad input to a petting handler while the overseer's pettingDogIdx
 * equals the dog's index. It also plays the timed reaction while isReactingToPet is true. One
 * handler object is shared by all dogs: it goes to the front of the shared input list for the
 * targeted dog and is removed when petting moves away, or in end() when no dog is targeted. Each
 * alternating left/right press moves the cursor, plays a scratch and raises the overseer's
 * petCount, which makes the head wince.
 */
package com.df.dogsledsaga.systems.menu.kennel;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.World;
import com.artemis.annotations.Wire;
import com.artemis.managers.TagManager;
import com.artemis.systems.IteratingSystem;
import com.badlogic.gdx.utils.Array;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.components.Update;
import com.df.dfgdxshared.utils.Interpolation;
import com.df.dfgdxshared.utils.Rand;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.c.dogs.DogHead;
import com.df.dogsledsaga.c.dogs.RaceDog;
import com.df.dogsledsaga.c.menu.kennel.KennelDog;
import com.df.dogsledsaga.c.menu.kennel.KennelOverseer;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.controllers.abstracts.ButtonInputActionBindings;
import com.df.dogsledsaga.controllers.abstracts.InputActions;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.enums.SoundEffect;
import com.df.dogsledsaga.enums.dogfields.traits.FavoriteThingType;
import com.df.dogsledsaga.enums.states.DogHeadState;
import com.df.dogsledsaga.factories.ui.StatusEffectPopupFactory;
import com.df.dogsledsaga.journal.GeneralJournalEntry;
import com.df.dogsledsaga.journal.JournalPrompt;
import com.df.dogsledsaga.journal.JournalUtils;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.managers.SoundEffectManager;
import com.df.dogsledsaga.systems.DogDisplaySystem;

@Wire
public class KennelDogSystem extends IteratingSystem {

    @Wire
    Array<InputActions> inputActionsArray;

    ComponentMapper<Position> pMapper;
    ComponentMapper<RaceDog> rdMapper;
    ComponentMapper<KennelDog> kdMapper;
    ComponentMapper<DogHead> dhMapper;
    KennelHeartPopupSystem heartPopupSystem;
    TagManager tagManager;
    KennelOverseerSystem kennelOverseerSystem;

    /**
     * Popup durations in seconds: 0.1 s to animate in, about 1/15 s to animate out.
     */
    final float inAnimDur = 0.1f;
    final float outAnimDur = 0.06666667f;


    /**
     * Single handler reused for whichever dog is being petted; its targetDogEntityID is -1 when
     * none is targeted.
     */
    DogPetGamepadInputActions gamepadPetActions;


    @SuppressWarnings("unchecked")
    public KennelDogSystem(){
        super(Aspect.all(KennelDog.class));
    }

    @Override
    protected void initialize() {
        super.initialize();
        gamepadPetActions = new DogPetGamepadInputActions();
    }

    @Override
    protected void process(int id) {
        KennelDog kennelDog = kdMapper.get(id);

        // Animate popup
        boolean shouldShowPopup = kennelDog.shouldShowPopup;
        // Sprite 1 of the nested sprite is the popup. It stays visible while shown, or while
        // popupAnimTime is still under outAnimDur so the out animation can finish.
        kennelDog.fullNS.setSpriteVisible(1, shouldShowPopup || kennelDog.popupAnimTime < outAnimDur);
        if (shouldShowPopup){
            // Animate in
            float animDur = inAnimDur;
            if (kennelDog.popupAnimTime < animDur){
                // Progress uses the time after this frame's delta, so the first frame already
                // moves: from 0 with delta 0.05, prog is 0.5. The clamp keeps it within 0..1.
                float prog = Range.clamp((kennelDog.popupAnimTime + world.getDelta()) / animDur);
                kennelDog.fullNS.setSpriteAlpha(1, prog);
                // Slides from 8 px below popupY up to popupY with a cubic ease-out as it fades in.
                kennelDog.fullNS.setSpriteY(1, kennelDog.popupY + Interpolation.pow3Out.apply(-8, 0, prog));
                kennelDog.popupAnimTime += world.getDelta();
            }
        }
        else {
            // Animate out
            float animDur = outAnimDur;
            if (kennelDog.popupAnimTime < animDur){
                float prog = Range.clamp((kennelDog.popupAnimTime + world.getDelta()) / animDur);
                kennelDog.fullNS.setSpriteAlpha(1, 1.0f - prog);
                // Rises from popupY to 8 px above it while fading out.
                kennelDog.fullNS.setSpriteY(1, kennelDog.popupY + Interpolation.pow3Out.apply(0, 8, prog));
                kennelDog.popupAnimTime += world.getDelta();
            }
        }

        boolean isPotentiallyPetting = kennelOverseerSystem.getKennelOverseer().pettingDogIdx == kennelDog.index;
        if (isPotentiallyPetting) {
            // The identity check keeps the shared handler from being inserted twice; it is placed
            // at index 0 of the shared list.
            if (!inputActionsArray.contains(gamepadPetActions, false)) {
                this.gamepadPetActions.setTargetKennelDog(id);
                inputActionsArray.insert(0, gamepadPetActions);
            }
        }
        else {
            // Only the dog the handler currently targets detaches it, so other dogs processed in
            // the same frame leave it alone. Every copy is removed from the list.
            if (this.gamepadPetActions.targetDogEntityID == id) {
                this.gamepadPetActions.setTargetKennelDog(-1);
                while (inputActionsArray.contains(gamepadPetActions, false)) inputActionsArray.removeValue(gamepadPetActions, false);
            }
        }
        
        // Petting reactions
        boolean hasStartedPetting = isPotentiallyPetting && kennelOverseerSystem.getKennelOverseer().petCount > 0;
        // While pets are being counted on this dog, any running reaction is cancelled and the head
        // winces. Once petting stops, a leftover wince is set back to idle.
        if (hasStartedPetting) {
            kennelDog.isReactingToPet = false;
            if (kennelOverseerSystem.getKennelOverseer().petCount > 0) {
                DogDisplaySystem.setHeadState(DogHeadState.WINCE, dhMapper.get(id));
            }
        }
        else {
            if (dhMapper.get(id).state == DogHeadState.WINCE) {
                DogDisplaySystem.setHeadState(DogHeadState.IDLE, dhMapper.get(id), true);
            }
        }

        if (kennelDog.isReactingToPet) {
            // time is the value after this frame, and reactingToPetTime still holds the previous
            // one, so each threshold below fires once. With prev 0.18 and delta 0.03, time is 0.21
            // and the hearts at 0.2 fire.
            float time = kennelDog.reactingToPetTime + world.getDelta();

            // Hearts
            if (crossedTimeThresh(time, kennelDog.reactingToPetTime, 0.2f)) {
                NestedSprite dogNS = rdMapper.get(id).nestedSprite;
                // Heart x sits a quarter width off centre toward the facing side: width 40 with
                // positive scale gives 20 + 10 = 30; with negative scale it gives 10.
                int x = (int) (dogNS.getWidth() / 2f + dogNS.getWidth() * 0.25f * Math.signum(dogNS.getScaleX()));
                heartPopupSystem.createHeartPopup(pMapper.get(id), x, 24);
                SoundEffect.PETTING_HEART.play();
            }

            // Bark
            if (crossedTimeThresh(time, kennelDog.reactingToPetTime, 0.6f)) {
                DogDisplaySystem.setHeadState(DogHeadState.BARK, dhMapper.get(id));
                kennelDog.dogData.breed.getBarkSound().play();
            }

            // At 1 s the reaction ends. A dog whose favorite is PETTING gets the favorite popup,
            // has daysSinceFav reset and may queue journal prompts.
            if (crossedTimeThresh(time, kennelDog.reactingToPetTime, 1)) {
                kennelDog.isReactingToPet = false;
                if (kennelDog.dogData.favThing == FavoriteThingType.PETTING) {
                    StatusEffectPopupFactory.createFavPopup(world, pMapper.get(id), false);
                    kennelDog.dogData.daysSinceFav = 0;
                    // check for journal prompts
                    TeamData tData = SaveDataManager.get().getTeamData();
                    // Adds the general favorite-thing prompt and the petting-specific one, each
                    // only when checkPrompt allows it.
                    if (JournalUtils.checkPrompt(tData, GeneralJournalEntry.FAVORITE_THING))
                        tData.journalPrompts.add(new JournalPrompt(GeneralJournalEntry.FAVORITE_THING, kennelDog.dogData));
                    if (JournalUtils.checkPrompt(tData, FavoriteThingType.PETTING, GeneralJournalEntry.FAVORITE_THING))
                        tData.journalPrompts.add(new JournalPrompt(FavoriteThingType.PETTING, kennelDog.dogData));
                }
            }

            // Stored after the threshold checks so they compare against the previous frame's time.
            kennelDog.reactingToPetTime = time;
        }

    }

    @Override
    protected void end() {
        super.end();
        // Runs after every dog is processed. If no dog is the petting target at all, the handler
        // is cleared and detached.
        if(kennelOverseerSystem.getKennelOverseer().pettingDogIdx == -1){
            this.gamepadPetActions.setTargetKennelDog(-1);
            while (inputActionsArray.contains(gamepadPetActions, false)) inputActionsArray.removeValue(this.gamepadPetActions, false);

        }
    }

    private boolean crossedTimeThresh(float t, float prevT, float thresh) {
        // True only on the frame t reaches thresh from below: prevT 0.58, t 0.61, thresh 0.6 gives
        // true; on the next frame prevT 0.61 gives false.
        return t >= thresh && !(prevT >= thresh);
    }

    /**
     * Gamepad handler for petting. Alternating left and right presses pet the targeted dog, and up
     * and down are swallowed once petting has begun.
     */
    private class DogPetGamepadInputActions extends InputActions {


        int targetDogEntityID;
        int prevDir;

        @Override
        protected ButtonInputActionBindings createButtonBindings() {
            ButtonInputActionBindings bindings = new ButtonInputActionBindings();

            bindings.bind(ButtonInputActionBindings.ButtonInput.LEFT, new ButtonInputActionBindings.Binding() {
                @Override
                public boolean press() {
                    return processDirection(-1);
                }

                @Override
                public boolean lift() {
                    // Releasing passes 0, which is never counted, and prevDir is kept, so the next
                    // press must be in the other direction to count.
                    return processDirection(0);
                }
            });

            bindings.bind(ButtonInputActionBindings.ButtonInput.RIGHT, new ButtonInputActionBindings.Binding() {
                @Override
                public boolean press() {
                    return processDirection(1);
                }

                @Override
                public boolean lift() {
                    return processDirection(0);
                }
            });

            // consume up/down input while petting
            ButtonInputActionBindings.Binding blockIfPetting = new ButtonInputActionBindings.Binding() {
                @Override
                public boolean press() {
                    // Consumes up/down only after the first pet, so before that the cursor can
                    // still leave the dog.
                    return kennelOverseerSystem.getKennelOverseer().petCount > 0;
                }

                @Override
                public boolean lift() {
                    return kennelOverseerSystem.getKennelOverseer().petCount > 0;
                }
            };

            bindings.bind(ButtonInputActionBindings.ButtonInput.UP, blockIfPetting);
            bindings.bind(ButtonInputActionBindings.ButtonInput.DOWN, blockIfPetting);

            return bindings;
        }

        /**
         * Returns true, consuming the input, whenever a dog is targeted, even if the press is
         * ignored. Returns false with no target so the input falls through.
         */
        private boolean processDirection(int pressDir) {
            if (targetDogEntityID != -1){
                // Only a change of direction counts: left, right, left is three pets; left, left
                // is one.
                if (pressDir != 0 && pressDir != prevDir){
                    KennelOverseer overseer = kennelOverseerSystem.getKennelOverseer();
                    SoundEffectManager.get().playSound(SoundEffect.PETTING_SCRATCH, Rand.range(0.67f, 0.75f), Rand.range(0.85f, 1.15f), false);

                    int cursorEntityID = tagManager.getEntityId("Cursor");
                    Position cursorPos = pMapper.get(cursorEntityID);
                    Position dogPos = pMapper.get(targetDogEntityID);

                    NestedSprite dogNS = rdMapper.get(targetDogEntityID).nestedSprite;
                    // The cursor anchor sits 15% of the width off centre toward the side the dog
                    // faces.
                    int xOffset = (int) (dogNS.getWidth() / 2f + dogNS.getWidth() * 0.15f * Math.signum(dogNS.getScaleX()));

                    final float startX = cursorPos.x;
                    // Shifted 8 px toward the pressed side: dog x 100, offset 26, pressing right
                    // gives 134.
                    final float destX = dogPos.x + xOffset + (pressDir * 8);
                    cursorPos.y = dogPos.y + 24;

                    // The first pet snaps the cursor into place. Later pets tween it over 0.1 s
                    // with sine ease-out, and the Update component then removes itself.
                    if ((overseer.petCount == 0)){
                        cursorPos.x = destX;
                    }
                    else {
                        world.edit(cursorEntityID).create(Update.class).action = new Update.Action() {
                            float t;
                            final float dur = 0.1f;
                            @Override
                            public void update(World world) {
                                float prog = Range.clamp((t + world.getDelta()) / dur);
                                cursorPos.x = Interpolation.sineOut.apply(startX, destX, prog);
                                if (prog >= 1) {
                                    world.edit(cursorEntityID).remove(Update.class);
                                }
                                t += world.getDelta();
                            }
                        };
                    }

                    // The raised count is what process() reads to make the head wince and to block
                    // up/down.
                    overseer.petCount++;

                    prevDir = pressDir;
                }
                return true;
            }
            return false;
        }

        public void setTargetKennelDog(int dogEntityID) {
            targetDogEntityID = dogEntityID;
            // Clearing prevDir lets the first press in either direction count for a new target.
            prevDir = 0;
        }
    }
}
