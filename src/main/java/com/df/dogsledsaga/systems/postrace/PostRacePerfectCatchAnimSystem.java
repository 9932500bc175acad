/*
 * Plays the post-race animation that turns a dog's perfect catches into fatigue-capacity XP.
 * createAnim adds a PerfectCatchAnim entity. On its first process call an XPText entity is made at
 * the centre of the tagged destination zone and faded in. After that, one perfect icon per catch
 * is spawned at a fixed interval, each given a path from the unit icon zone to the text. When
 * another system deletes an icon entity, the dummy dog's fatigue XP rises by one and the text is
 * rewritten and bounced; once every icon is counted, the text fades and both entities are deleted.
 */
package com.df.dogsledsaga.systems.postrace;

import com.artemis.Aspect;
import com.artemis.Component;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.EntityEdit;
import com.artemis.PooledComponent;
import com.artemis.annotations.Wire;
import com.artemis.managers.GroupManager;
import com.artemis.managers.TagManager;
import com.artemis.systems.IteratingSystem;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.IntArray;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.data.PostRaceDataPayload;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.enums.Font;
import com.df.dogsledsaga.enums.SoundEffect;
import com.df.dogsledsaga.screenlayout.systems.sync.CustomDisplayLayoutSyncSystem;
import com.df.dogsledsaga.systems.race.PerfectPopupSystem;
import com.df.dogsledsaga.utils.DogDataUtils;

@Wire
public class PostRacePerfectCatchAnimSystem extends IteratingSystem {
	/**
	 * Seconds between icon spawns; it is added to iconSpawnDelay after each spawn except the last.
	 */
	private static final float SPAWN_INTERVAL = 0.2f;
	/**
	 * Seconds the XP text takes to fade in; it is also the divisor for the fade-out alpha.
	 */
	private static final float TEXT_SPAWN_DUR = 0.16666667f;

	ComponentMapper<PerfectCatchAnim> pcaMapper;
	ComponentMapper<Display> dMapper;
	ComponentMapper<Position> pMapper;
	ComponentMapper<XPText> xptMapper;
	TagManager tagManager;
	GroupManager groupManager;

	public PostRacePerfectCatchAnimSystem() {
		super(Aspect.all(PerfectCatchAnim.class));
	}

	@Override
	protected void process(int entityId) {
		PerfectCatchAnim anim = pcaMapper.get(entityId);

		// The text is created lazily on the first frame, with -1 meaning "not yet created"; its
		// entity later serves as the icons' destination and the bounce target.
		if (anim.textID == -1) anim.textID = createXPText(anim);
		IntArray iconIDs = anim.iconIDs;
		// Taken before any spawn this frame, so a freshly added icon is not checked for completion
		// until the next frame.
		int existingIconCount = iconIDs.size;

		// Text
		final boolean textIsSpawning = anim.textSpawnTime < TEXT_SPAWN_DUR;
		final boolean iconsAreSpawning = !textIsSpawning;

		// Alpha is elapsed time over fade time, so with 1/60 s frames it reaches 1 after about ten
		// frames; icons wait until this phase ends.
		if (textIsSpawning) {
			anim.textSpawnTime = anim.textSpawnTime + world.getDelta();
			dMapper.get(anim.textID).alpha = Range.clamp(anim.textSpawnTime / TEXT_SPAWN_DUR);
		}

		// Icon
		final boolean shouldSpawnIcon = iconsAreSpawning && anim.iconSpawnDelay <= 0f && existingIconCount < anim.perfectCatchCount;
		// At most one icon per frame, and only after the fade, once the delay has run down and
		// while fewer icons exist than catches.
		if (shouldSpawnIcon) {
			Position startPos = pMapper.get(tagManager.getEntity("PostRaceUnitIconZone"));
			Position endPos = pMapper.get(anim.textID);
			float startX = startPos.x;
			float startY = startPos.y;
			// Start points are raised 3 units per icon still to spawn: with 3 catches the icons
			// start 9, 6 and 3 above the zone.
			startY = startY + ((anim.perfectCatchCount - existingIconCount)) * 3;
			float endX = endPos.x;
			float endY = endPos.y;
			int iconID = createPerfectIcon(startX, startY, endX, endY);

			// Update entity
			iconIDs.add(iconID);
			DogSledSaga.instance.soundEffectManager.playSound(SoundEffect.PERFECT);
			// No interval is added after the last icon, since nothing more will spawn.
			if (iconIDs.size < anim.perfectCatchCount) {
				anim.iconSpawnDelay = anim.iconSpawnDelay + SPAWN_INTERVAL;
			}
		}
		if (iconsAreSpawning) {
			// Counts down on every icon-phase frame, including spawn frames; adding the interval
			// to a possibly negative remainder keeps spawns about 0.2 s apart despite frame
			// overshoot.
			anim.iconSpawnDelay = anim.iconSpawnDelay - world.getDelta();
		}

		// Update icons
		int finishedIcons = 0;
		for (int i = 0; i < existingIconCount; i++) {
			int iconId = iconIDs.get(i);
			// A -1 slot is an icon already counted on an earlier frame.
			if (iconId == -1) {
				finishedIcons++;
				continue;
			}
			// An inactive entity means the icon was deleted elsewhere; setting its slot to -1
			// below ensures each icon adds XP exactly once.
			if (!world.getEntityManager().isActive(iconId)) {
				anim.dummyDogData.fatigueCapExp++;
				XPText xpText = xptMapper.get(anim.textID);
				xpText.ptsText.setString(getXPString(anim));

				// See if we need to make the text gold
				int initialFatigueCap = DogDataUtils.getFatigueCap(anim.initialFatigueXP);
				int currentFatigueCap = DogDataUtils.getFatigueCap(anim.dummyDogData.fatigueCapExp);
				if (currentFatigueCap > initialFatigueCap) xpText.ptsText.setOutlineColor(Color.GOLDENROD);

				DogSledSaga.instance.soundEffectManager.playSound(SoundEffect.BASH);
				PostRaceDeepFatigueToHappinessSystem sys = world.getSystem(PostRaceDeepFatigueToHappinessSystem.class);
				sys.createTextBouncer(anim.textID);
				iconIDs.set(i, -1);
				finishedIcons++;
			}
		}

		// Despawn logic
		boolean allIconsFinished = finishedIcons >= anim.perfectCatchCount;
		// The timer is reset to 0.333 s whenever the finished state flips. Because alpha divides
		// by TEXT_SPAWN_DUR and is clamped, the text stays fully visible for roughly the first
		// 0.167 s and then fades. With zero catches this fires on the first frame.
		if (allIconsFinished != anim.shouldDespawnText) { // State change
			anim.despawnTime = 0.33333334f;
		}
		anim.shouldDespawnText = allIconsFinished;
		if (anim.shouldDespawnText) {
			anim.despawnTime = anim.despawnTime - world.getDelta();

			Display destDisplay = dMapper.get(anim.textID);
			destDisplay.alpha = Range.clamp(anim.despawnTime / TEXT_SPAWN_DUR);

			if (anim.despawnTime <= 0f) {
				world.delete(anim.textID);
				// The text and the anim entity are deleted together, so textID never refers to a
				// deleted entity while the anim still runs.
				world.delete(entityId);
			}
		}
	}

	/**
	 * Progress is measured against the cap level of the starting XP: the numerator is current XP
	 * above that level's threshold, the denominator is the gap to the next threshold. With
	 * thresholds 10 and 20 and XP 13 it gives "3/10 xp". The level stays the starting one, so
	 * after a level-up the numerator can pass the denominator; level 8 shows "Maxed out!".
	 */
	private String getXPString(PerfectCatchAnim anim) {
		// Calculate how much XP is needed
		int fatigueXPNeeded = 0;
		int fatigueCap = DogDataUtils.getFatigueCap(anim.initialFatigueXP);
		int ptsForFatigueCap = DogDataUtils.getPtsForFatigueCap(fatigueCap);
		int extraFatigueXP = anim.dummyDogData.fatigueCapExp - ptsForFatigueCap;
		boolean fatigueCapIsMaxed = fatigueCap == 8;
		if (!fatigueCapIsMaxed) fatigueXPNeeded = DogDataUtils.getPtsForFatigueCap(fatigueCap + 1) - ptsForFatigueCap;

		return fatigueCapIsMaxed ? "Maxed out!" : extraFatigueXP + "/" + fatigueXPNeeded + " xp";
	}

	/**
	 * Records only the catch count and the dummy dog data, taking the XP start point from its
	 * current fatigueCapExp. process later increments fatigueCapExp on that same object; no text
	 * or icons are made here.
	 */
	public int createAnim(DogData dummyDogData, PostRaceDataPayload.PostRaceDogStatBundle statBundle) {
		int id = world.create();
		EntityEdit e = world.edit(id);
		PerfectCatchAnim anim = e.create(PerfectCatchAnim.class);
		anim.perfectCatchCount = statBundle.perfectCatches;

		// Set the dogs dummy data
		anim.dummyDogData = dummyDogData;
		anim.initialFatigueXP = dummyDogData.fatigueCapExp;

		// Group
		groupManager.add(world.getEntity(id), "PostRaceAnimGroup");

		return id;
	}

	/**
	 * The text anchor is centred on the destination zone's background quad, with coordinates
	 * truncated to whole units.
	 */
	private int createXPText(PerfectCatchAnim anim) {
		// Grab location
		Entity destZone = tagManager.getEntity("PostRaceDestZone");
		Position destPos = pMapper.get(destZone);

		CustomDisplayLayoutSyncSystem.CustomDisplayLayoutSync destDisplay = destZone.getComponent(CustomDisplayLayoutSyncSystem.CustomDisplayLayoutSync.class);
		float destW = destDisplay.bgQuad.getWidth();
		float destH = destDisplay.bgQuad.getHeight();

		int id = world.create();
		EntityEdit e = world.edit(id);
		Display display = e.create(Display.class);
		Position position = e.create(Position.class);
		XPText xpText = e.create(XPText.class);

		// Set display
		display.displayable = xpText.ns;

		// Set text
		String fatigueCapString = getXPString(anim);
		xpText.ptsText.setString(fatigueCapString);

		// Set position
		int x = (int) (destPos.x + destW / 2f);
		int y = (int) (destPos.y + destH / 2f);
		position.set(x, y);

		// Group
		groupManager.add(world.getEntity(id), "PostRaceAnimGroup");

		return id;
	}

	/**
	 * The icon reuses a PerfectPopup text with its delay and fade-out skipped and starts hidden.
	 * Its path is stored in PostRaceUnitIconAnim, truncated to int, and the entity is placed at
	 * the start point.
	 */
	private int createPerfectIcon(float spawnerX, float spawnerY, float destX, float destY) {
		int id = world.create();
		EntityEdit e = world.edit(id);

		Position position = e.create(Position.class);
		Display display = e.create(Display.class);
		PostRaceUnitIconAnimSystem.PostRaceUnitIconAnim anim = e.create(PostRaceUnitIconAnimSystem.PostRaceUnitIconAnim.class);
		PerfectPopupSystem.PerfectPopup perfectPopup = e.create(PerfectPopupSystem.PerfectPopup.class);

		// Set displayable
		perfectPopup.skipDelay = true;
		perfectPopup.skipFadeOut = true;
		display.displayable = perfectPopup.text;
		display.visible = false;

		// Set path
		anim.startX = (int) spawnerX;
		anim.startY = (int) spawnerY;
		anim.destX = (int) destX;
		anim.destY = (int) destY;
		position.set(anim.startX, anim.startY);

		// Group
		groupManager.add(world.getEntity(id), "PostRaceAnimGroup");

		return id;
	}

	/**
	 * Both lines live in one NestedSprite that serves as the displayable: the top-aligned points
	 * text sits at y offset -1 and the label at +2.
	 */
	public static class XPText extends PooledComponent {
		public Text labelText;
		public Text ptsText;
		public NestedSprite ns = new NestedSprite();

		public XPText() {
			labelText = new Text("Fatigue Capacity", Font.TEMPESTA, com.df.dfgdxshared.display.Text.HAlignment.CENTER);
			labelText.setOutline(true);
			labelText.setOutlineColor(Color.DARK_GRAY);

			ptsText = new Text("", Font.RONDA_BOLD, com.df.dfgdxshared.display.Text.HAlignment.CENTER);
			ptsText.setOutline(true);
			ptsText.setOutlineColor(Color.DARK_GRAY);
			ptsText.setVAlignment(com.df.dfgdxshared.display.Text.VAlignment.TOP);

			ns.addSprite(ptsText, 0f, -1f);
			ns.addSprite(labelText, 0f, 2f);
		}

		@Override
		protected void reset() {
			labelText.setOutlineColor(Color.DARK_GRAY);
			ptsText.setOutlineColor(Color.DARK_GRAY);
			labelText.setString("Fatigue Capacity");
		}
	}

	/**
	 * In iconIDs, -1 marks an icon already counted; textID uses -1 for "no text yet".
	 * textSpawnTime counts up during the fade-in, while iconSpawnDelay and despawnTime count down.
	 */
	public static class PerfectCatchAnim extends Component {
		public int perfectCatchCount;
		public DogData dummyDogData;
		public int initialFatigueXP;

		public int textID = -1;
		public float textSpawnTime;

		public IntArray iconIDs = new IntArray();
		public float iconSpawnDelay;

		public float despawnTime;
		public boolean shouldDespawnText;
	}
}
