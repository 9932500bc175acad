/*
 * Simulates a camera flash. triggerFlash plays a sound, marks exempt entities, freezes the terrain
 * camera briefly, and starts a 0.6 s flash whose power decays quadratically. Each frame, begin
 * blends the background colour toward white by that power, and process lightens every non-UI,
 * non-exempt Display entity. Extra flashes are queued and released at most one per frame in end
 * once the 0.14 s delay has passed. On a flash's last frame, an exempt dog can raise a one-time
 * FAME journal popup during an active race, and exemptions on processed entities are cleared.
 */
package com.df.dogsledsaga.systems.race;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.annotations.Wire;
import com.artemis.managers.TagManager;
import com.artemis.utils.Bag;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.c.camera.TerrainCamera;
import com.df.dogsledsaga.c.display.CameraFlashTarget;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.dogs.DogBody;
import com.df.dogsledsaga.c.team.Team;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.enums.SoundEffect;
import com.df.dogsledsaga.enums.ZList;
import com.df.dogsledsaga.journal.GeneralJournalEntry;
import com.df.dogsledsaga.journal.JournalPrompt;
import com.df.dogsledsaga.journal.JournalUtils;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.screens.abstracts.IPausableScreen;
import com.df.dogsledsaga.systems.GamePausableProcessingSystem;
import com.df.dogsledsaga.systems.renderers.SpriteRenderSystem;
import com.df.dogsledsaga.systems.ui.JournalQuestionPopupSystem;

@Wire
public class CameraFlashSystem extends GamePausableProcessingSystem {
	static final float STARTING_FLASH_DELAY = 0.14f;
	static final float TOTAL_FLASH_LIFESPAN = 0.6f;
	
	ComponentMapper<Display> dMapper;
    ComponentMapper<DogBody> dbMapper;
	ComponentMapper<CameraFlashTarget> cftMapper;

	SpriteRenderSystem spriteRenderSystem;
	TerrainCamera terrainCam;
	TagManager tagManager;

	/**
	 * flashPower runs 0..1; flashLifespan and flashDelay are seconds remaining. While
	 * checkProcessing is false, Artemis skips begin and end, so both only advance during a flash.
	 */
	float flashPower;
	float flashLifespan;
	float flashDelay = 0;
	
	/**
	 * Shared scratch colour for the sky blend and the per-entity lighten colour.
	 */
	Color tmpColor = new Color();

	boolean flashActive;
    /**
     * Cleared after the first FAME popup so it appears at most once per system lifetime.
     */
    boolean fameJournalQueue;
	
	/**
	 * Each element holds the exempt entities for one pending flash.
	 */
	Array<Entity[]> queuedFlashes = new Array<>();
	
	public CameraFlashSystem(IPausableScreen raceScreen) {
		super(Aspect.all(Display.class), raceScreen);
	}

    @Override
    protected void initialize() {
        super.initialize();

        TeamData teamData = SaveDataManager.get().getTeamData();
        fameJournalQueue = JournalUtils.checkPrompt(teamData, GeneralJournalEntry.FAME);
    }

    @Override
    protected void begin() {
        if (spriteRenderSystem == null) {
            spriteRenderSystem = world.getSystem(SpriteRenderSystem.class);
        }

        // checkProcessing keeps the system running until this lookup succeeds.
        if (terrainCam == null) {
            TagManager tm = world.getSystem(TagManager.class);
            Entity terrain = tm.getEntity("Terrain");
            terrainCam = terrain.getComponent(TerrainCamera.class);
        }

        //Set time-based values
        if (flashActive) {
            flashLifespan = Math.max(flashLifespan - world.delta, 0);
            float relativeLife = flashLifespan / TOTAL_FLASH_LIFESPAN;
            // relativeLife 1 gives 1.5, clamped to 1, so the flash stays full for about 0.11 s; at
            // half life the power is 0.375, and it falls to 0 at the end.
            flashPower = Range.limit(1.5f * relativeLife * relativeLife, 0, 1);

            tmpColor.set(DogSledSaga.instance.atlasManager.getLightingScheme().sky);
            // Interpolates from the sky colour to white; with power 0.375 and red 0.2, red becomes
            // 0.2 + 0.375 × 0.8 = 0.5.
            tmpColor.r = Range.toRange(flashPower, tmpColor.r, 1);
            tmpColor.g = Range.toRange(flashPower, tmpColor.g, 1);
            tmpColor.b = Range.toRange(flashPower, tmpColor.b, 1);

            spriteRenderSystem.setBgColor(tmpColor);
        }

        flashDelay -= world.delta;
    }

    @Override
    protected void process(int entityId) {
        if (flashActive) {
            CameraFlashTarget cft = cftMapper.get(entityId);
            Display d = dMapper.get(entityId);

            boolean ui = d.z == ZList.UI_F || d.z == ZList.UI_C || d.z == ZList.UI_B || d.z == ZList.CURSOR;
            if (!ui && (cft == null || !cft.exempt)) {
                // On the last frame power is 0, so this sets a black lighten colour and undoes the
                // flash on every affected entity.
                tmpColor.set(flashPower, flashPower, flashPower, 1);
                d.displayable.setLightenColor(tmpColor);
            }

            // Runs on the single frame where the lifespan has reached zero, because end
            // deactivates the flash right afterwards.
            if (flashLifespan <= 0 && cft != null) {
                if (fameJournalQueue && cft.exempt && dbMapper.has(entityId)) {
                    boolean isRaceActive = tagManager.getEntity("Team").getComponent(Team.class).raceActive;

                    if (isRaceActive) {
                        TeamData teamData = SaveDataManager.get().getTeamData();
                        teamData.journalPrompts.add(new JournalPrompt(GeneralJournalEntry.FAME));

                        Position p = world.getEntity(entityId).getComponent(Position.class);
                        // Places the popup above the horizontal centre of the dog's current
                        // sprite.
                        float x = p.x + dbMapper.get(entityId).currentAnimatedSprite.getWidth() / 2f;
                        float y = p.y + 32;

                        JournalQuestionPopupSystem.createJournalQuestionPopup(world, x, y, null, GeneralJournalEntry.FAME);
                        fameJournalQueue = false;
                    }
                }

                // Clears the exemption so this entity is lit by later flashes.
                cft.exempt = false;
            }
        }
    }

    @Override
    protected boolean checkProcessing() {
        return flashActive || terrainCam == null;
    }

    @Override
	protected void end() {
		// A queued flash triggered here with count 1 queues nothing further, so the queue drains
		// one entry per elapsed delay.
		if (queuedFlashes.size > 0 && flashDelay <= 0) {
			triggerFlash(1, queuedFlashes.removeIndex(0));
		}
				
		if (flashActive && flashLifespan <= 0) {
			flashActive = false;
		}
	}

	/**
	 * numFlashes is capped at 5; if no delay is pending, one flash fires now and the rest are
	 * queued, otherwise all of them are queued. triggerFlash(3) while idle fires once and queues
	 * two, released at least 0.14 s apart. A count of zero or less queues nothing. Exemptions for
	 * queued flashes are applied only when each flash fires.
	 */
	public void triggerFlash(int numFlashes, Entity... exemptEntities) {
		int i = Math.min(numFlashes, 5);
		if (flashDelay <= 0) {
            DogSledSaga.instance.soundEffectManager.playSound(SoundEffect.CAMERA);
			for (Entity e : exemptEntities) {
				if (cftMapper.has(e)) cftMapper.get(e).exempt = true;
			}
			flashLifespan = TOTAL_FLASH_LIFESPAN;
			flashActive = true;
			i -= 1;
			flashDelay = STARTING_FLASH_DELAY;
			terrainCam.freezeTime = 2f/24f;
		}
		for (int j = 0; j < i; j++) {
			// The same exempt array object is queued once per pending flash.
			queuedFlashes.add(exemptEntities);
		}
	}

    /**
     * Copies the Bag into an array and delegates to the varargs overload.
     */
    public void triggerFlash(int numFlashes, Bag<Entity> exemptEntitiesBag) {
        Entity[] exemptEntities = new Entity[exemptEntitiesBag.size()];
        for (int i = 0; i < exemptEntitiesBag.size(); i++) {
            exemptEntities[i] = exemptEntitiesBag.get(i);
        }
        triggerFlash(numFlashes, exemptEntities);
    }

    public void triggerFlash(int numFlashes, Array<Entity> exemptEntities) {
        Entity[] exemptEntitiesArray = new Entity[exemptEntities.size];
        for (int i = 0; i < exemptEntities.size; i++) {
            exemptEntitiesArray[i] = exemptEntities.get(i);
        }
        triggerFlash(numFlashes, exemptEntitiesArray);
    }
}
