/*
 * Plays the post-race animation for a dog's changed rapport with teammates, one teammate at a
 * time. createAnim lists the teammate IDs whose rapport level differs from the previous data, and
 * process walks that list using completedRapportCount as a cursor. For each entry it shows the old
 * rapport in the destination zone, fades it in, and sends a "+" or "-" icon toward it. When
 * another system deletes the icon, the display is rebuilt with the new value and bounced, then
 * faded out and deleted before the next entry starts. The anim entity deletes itself once the list
 * is done.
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
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.IntArray;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Sprite;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.enums.CommonColor;
import com.df.dogsledsaga.enums.Font;
import com.df.dogsledsaga.enums.SoundEffect;
import com.df.dogsledsaga.factories.DogDataFactory;
import com.df.dogsledsaga.factories.menu.DogPortraitFactory;
import com.df.dogsledsaga.factories.ui.TextSegmentFactory;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.managers.SoundEffectManager;
import com.df.dogsledsaga.screenlayout.systems.sync.CustomDisplayLayoutSyncSystem;
import com.df.dogsledsaga.utils.DogDataUtils;

@Wire
public class PostRaceRapportAnimSystem extends IteratingSystem {
	ComponentMapper<RapportAnim> raMapper;
	ComponentMapper<Position> pMapper;
	ComponentMapper<Display> dMapper;
	TagManager tagManager;
	GroupManager groupManager;

	/**
	 * Fade-in time of the rapport display.
	 */
	public static final float DEST_SPAWN_DUR = 0.1f;
	/**
	 * Pause after the icon is gone before the fade-out starts; with DEST_DESPAWN_DUR the display
	 * is removed about 0.5 s after the icon.
	 */
	public static final float DEST_DESPAWN_DELAY = 0.16666667f;
	public static final float DEST_DESPAWN_DUR = 0.33333334f;

	public PostRaceRapportAnimSystem() {
		super(Aspect.all(RapportAnim.class));
	}

	@Override
	protected void process(int entityId) {
		RapportAnim anim = raMapper.get(entityId);

		// Every flag reflects the state at the start of the frame. An entry spawned this frame is
		// not faded until the next frame, and after a display is deleted the next entry spawns
		// only on the following frame.
		boolean hasMoreRapports = anim.completedRapportCount < anim.changedRapportIDs.size;
		boolean rapportIsActive = anim.currentDestID != -1 && world.getEntityManager().isActive(anim.currentDestID);

		// Spawn fsm
		boolean shouldSpawnRapport = hasMoreRapports && !rapportIsActive;
		boolean iconIsActive = anim.currentIconID != -1 && world.getEntityManager().isActive(anim.currentIconID);
		// The icon counts as landed when its stored ID refers to an inactive entity; the ID is
		// cleared below, so this fires once per icon.
		boolean iconJustDeleted = !iconIsActive && anim.currentIconID != -1;

		// Despawn fsm
		boolean shouldDespawnRapport = rapportIsActive && !iconIsActive;

		// True only when no display is up and no entries remain; with an empty list the entity is
		// deleted on its first frame.
		boolean completedAllAnims = !rapportIsActive && !hasMoreRapports;

		// Spawns rapport on deck
		if (shouldSpawnRapport) {
			int index = anim.completedRapportCount;
			int dogID = anim.changedRapportIDs.get(index);
			DogData.Rapport rapport = DogDataUtils.getRapportByID(anim.dogData, dogID);
			DogData.Rapport prevRapport = DogDataUtils.getRapportByID(anim.prevDogData, dogID);
			// A teammate missing from the previous data gets a new Rapport for its ID, so the
			// display can still show a starting value.
			if (prevRapport == null) prevRapport = new DogData.Rapport(dogID);

			assert rapport != null;
			// The icon's sign compares raw values, while the list was built from level changes.
			boolean increasing = rapport.value > prevRapport.value;

			// The display first shows the previous value; it is rebuilt with the new value when
			// the icon lands.
			anim.currentDestID = createRapportText(prevRapport);
			anim.currentIconID = createIcon(increasing);

			// Reset
			anim.currentDespawnTime = 0f;
			anim.currentAnimTime = 0f;
		}

		// Update displays
		if (rapportIsActive) {
			// Fade in the rapport text
			if (anim.currentAnimTime <= DEST_SPAWN_DUR) {
				// Alpha includes this frame's delta, so with 1/60 s frames it is 1/6 on the first
				// visible frame and reaches 1 after about six frames.
				float time = anim.currentAnimTime + world.getDelta();
				dMapper.get(anim.currentDestID).alpha = Range.clamp(time / DEST_SPAWN_DUR);
			}

			// Keep track of anim time
			anim.currentAnimTime = anim.currentAnimTime + world.getDelta();
		}

		// Things that happen when the icon gets clanked
		if (iconJustDeleted) {
			// Clearing the ID stops iconJustDeleted from firing again, while iconIsActive stays
			// false so the despawn keeps running.
			anim.currentIconID = -1;
			SoundEffectManager.get().playSound(SoundEffect.BASH);
			PostRaceDeepFatigueToHappinessSystem sys = world.getSystem(PostRaceDeepFatigueToHappinessSystem.class);
			sys.createTextBouncer(anim.currentDestID);

			// The cursor advances only when the display is deleted, so it still points at this
			// entry.
			int index = anim.completedRapportCount;
			int dogID = anim.changedRapportIDs.get(index);
			DogData.Rapport rapport = DogDataUtils.getRapportByID(anim.dogData, dogID);
			assert rapport != null;
			RapportDest dest = world.getEntity(anim.currentDestID).getComponent(RapportDest.class);
			Position position = pMapper.get(anim.currentDestID);
			// Rebuilding with the current value swaps in the new level text and colour, then
			// recentres the display for its new height.
			setupRapportDestDisplay(dest, position, rapport.value);
		}

		// Despawns rapport off deck
		if (shouldDespawnRapport) {
			// The window is checked before the timer advances. Alpha is 1 minus the clamped
			// fraction of the fade done, counting this frame's delta.
			if (Range.check(anim.currentDespawnTime, DEST_DESPAWN_DELAY, DEST_DESPAWN_DELAY + DEST_DESPAWN_DUR)) {
				float dur = anim.currentDespawnTime + world.getDelta() - DEST_DESPAWN_DELAY;
				dMapper.get(anim.currentDestID).alpha = 1f - Range.clamp(dur / DEST_DESPAWN_DUR);
			}

			// Update despawn time
			anim.currentDespawnTime = anim.currentDespawnTime + world.getDelta();

			// Once delay plus fade (about 0.5 s) has passed, the display is deleted and the cursor
			// moves to the next entry.
			if (anim.currentDespawnTime > DEST_DESPAWN_DELAY + DEST_DESPAWN_DUR) {
				world.delete(anim.currentDestID);
				anim.currentDestID = -1;
				anim.completedRapportCount++;
			}
		}

		if (completedAllAnims) world.delete(entityId);
	}

	public static boolean hasRapportLvlChanged(DogData.Rapport rapport, DogData prevDogData) {
		return getRapportLvlDelta(rapport, prevDogData) != 0;
	}

	/**
	 * Compares rapport levels, not raw values, so a value change within one level gives 0; a
	 * teammate missing from prevDogData counts as value 0.
	 */
	public static int getRapportLvlDelta(DogData.Rapport rapport, DogData prevDogData) {
		DogData.Rapport prevRapport = DogDataUtils.getRapportByID(prevDogData, rapport.dogID);
		int prevValue = prevRapport == null ? 0 : prevRapport.value;
		return DogDataUtils.getRapportLevel(rapport.value) - DogDataUtils.getRapportLevel(prevValue);
	}

	/**
	 * Rebuilds the sprite from scratch. A negative level puts the red-outlined text left of the
	 * dog icon; otherwise the icon comes first, outlined green above zero and blue at zero. The
	 * row is centred on x 0 with a 3-unit gap: text 20 wide and icon 16 give rowW 39 and offsetX
	 * -19. The text is vertically centred on the icon, and the label is placed at the row height
	 * plus 2.
	 */
	public void setupRapportDestDisplay(RapportDest dest, Position position, int rapportValue) {
		NestedSprite ns = dest.ns;
		Text text = dest.valueText;
		Sprite dogIcon = dest.dogIcon;
		ns.clearChildren();

		// Setup text, icon, position
		int rapportLvl = DogDataUtils.getRapportLevel(rapportValue);
		text.setString(DogDataUtils.getRapportString(rapportLvl));

		if (rapportLvl < 0) {
			text.setOutlineColor(CommonColor.DARK_RED_VAL.get());
			int rowW = (int) (text.getWidth() + 3 + dogIcon.getWidth());
			int offsetX = (int) -(rowW / 2f);
			ns.addSprite(text, offsetX, (int) ((dogIcon.getHeight() - text.getHeight()) / 2f));
			ns.addSprite(dogIcon, text.getWidth() + 3 + offsetX, 0f);
		} else {
			text.setOutlineColor(rapportLvl > 0 ? CommonColor.DARK_GREEN_VAL.get() : CommonColor.DARK_BLUE_VAL.get());
			int rowW = (int) (text.getWidth() + 3 + dogIcon.getWidth());
			int offsetX = (int) -(rowW / 2f);
			ns.addSprite(dogIcon, offsetX, 0f);
			ns.addSprite(text, offsetX + dogIcon.getWidth() + 3, (int) ((dogIcon.getHeight() - text.getHeight()) / 2f));
		}

		ns.addSprite(dest.labelText, 0, ns.getHeight() + 2);

		// Grab location and set it
		if (position != null) {
			Entity destZone = tagManager.getEntity("PostRaceDestZone");
			Position destPos = pMapper.get(destZone);

			CustomDisplayLayoutSyncSystem.CustomDisplayLayoutSync destDisplay = destZone.getComponent(CustomDisplayLayoutSyncSystem.CustomDisplayLayoutSync.class);
			float destW = destDisplay.bgQuad.getWidth();
			float destH = destDisplay.bgQuad.getHeight();

			int x = (int) (destPos.x + destW / 2f);
			int y = (int) (destPos.y + destH / 2f - ns.getHeight() * ns.getScaleY() / 2f);
			position.set(x, y);
		}
	}

	/**
	 * Entries are queued in dogData.rapports order and only when the level changed, so a teammate
	 * with an unchanged level never animates.
	 */
	public int createAnim(DogData dogData, DogData yesterdayDogData) {
		int id = world.create();
		EntityEdit e = world.edit(id);
		RapportAnim anim = e.create(RapportAnim.class);

		// Create rapportIDs
		anim.dogData = dogData;
		anim.prevDogData = yesterdayDogData;
		for (DogData.Rapport rapport : dogData.rapports) {
			if (PostRaceRapportAnimSystem.hasRapportLvlChanged(rapport, yesterdayDogData)) {
				anim.changedRapportIDs.add(rapport.dogID);
			}
		}

		// Group
		groupManager.add(world.getEntity(id), "PostRaceAnimGroup");

		return id;
	}

	private int createRapportText(DogData.Rapport rapport) {
		int id = world.create();
		EntityEdit e = world.edit(id);

		RapportDest dest = e.create(RapportDest.class);
		Position position = e.create(Position.class);
		Display display = e.create(Display.class);
		display.alpha = 0f;

		// init must run first, because setup lays out dest.dogIcon and dest.labelText, which init
		// fills.
		initRapportDestDisplay(rapport, dest);
		setupRapportDestDisplay(dest, position, rapport.value);

		// Set the display
		display.displayable = dest.ns;

		// Group
		groupManager.add(world.getEntity(id), "PostRaceAnimGroup");

		return id;
	}

	public void initRapportDestDisplay(DogData.Rapport rapport, RapportDest dest) {
		// The teammate's own data supplies the portrait and name; if the dog is not on the saved
		// team, freshly created dog data is used so both can still be built.
		DogData dogData = DogDataUtils.getDogDataByID(SaveDataManager.get().getTeamData(), rapport.dogID);
		if (dogData == null) {
			Gdx.app.debug("PostRaceRapportAnimSystem", "making fake dog data...");
			dogData = DogDataFactory.createFreshDogData();
		}

		dest.dogIcon = DogPortraitFactory.createDogIcon(dogData);
		com.df.dfgdxshared.display.Text.TextSegment dogNameSegment = TextSegmentFactory.getDogNameLightSegment(dogData);
		// Names longer than 15 characters are cut to 12 plus "...", keeping the result at 15
		// characters.
		if (dogNameSegment.string.length() > 15) dogNameSegment.string = dogNameSegment.string.substring(0, 12) + "...";
		dest.labelText.setSegments(new com.df.dfgdxshared.display.Text.TextSegment("Rapport w/\n"), dogNameSegment);
		dest.labelText.setAlignment(com.df.dfgdxshared.display.Text.HAlignment.CENTER);
		dest.labelText.setLineHeight(7);
	}

	/**
	 * Makes a green "+" or red "-" marker that starts at the unit icon zone. Its destination is
	 * the zone centre minus half the text's scaled size, so the text itself, not its corner, lands
	 * on the centre.
	 */
	private int createIcon(boolean increasing) {
		// Grab location
		Entity destZone = tagManager.getEntity("PostRaceDestZone");
		Position destPos = pMapper.get(destZone);

		CustomDisplayLayoutSyncSystem.CustomDisplayLayoutSync destDisplay = destZone.getComponent(CustomDisplayLayoutSyncSystem.CustomDisplayLayoutSync.class);
		float destW = destDisplay.bgQuad.getWidth();
		float destH = destDisplay.bgQuad.getHeight();

		Position startPos = pMapper.get(tagManager.getEntity("PostRaceUnitIconZone"));

		int id = world.create();
		EntityEdit e = world.edit(id);
		Position position = e.create(Position.class);
		Display display = e.create(Display.class);
		PostRaceUnitIconAnimSystem.PostRaceUnitIconAnim anim = e.create(PostRaceUnitIconAnimSystem.PostRaceUnitIconAnim.class);

		// Make the string for the icon
		Text text = new Text(increasing ? "+" : "-", Font.RONDA_BOLD, true);
		text.setOutlineColor(increasing ? CommonColor.DARK_GREEN_VAL.get() : CommonColor.DARK_RED_VAL.get());
		display.displayable = text;

		// Position
		anim.startX = (int) startPos.x;
		anim.startY = (int) startPos.y;
		// Set destination as center of the text
		anim.destX = (int) (destPos.x + destW / 2f - text.getWidth() * text.getScaleX() / 2f);
		anim.destY = (int) (destPos.y + destH / 2f - text.getHeight() * text.getScaleY() / 2f);
		position.set(anim.startX, anim.startY);

		// Group
		groupManager.add(world.getEntity(id), "PostRaceAnimGroup");

		return id;
	}

	/**
	 * changedRapportIDs holds teammate IDs and completedRapportCount indexes into it;
	 * currentDestID and currentIconID use -1 for none.
	 */
	public static class RapportAnim extends Component {
		public DogData dogData;
		public DogData prevDogData;

		public IntArray changedRapportIDs = new IntArray(5);

		public int completedRapportCount;
		public int currentDestID = -1;
		public int currentIconID = -1;
		public float currentAnimTime;

		public float currentDespawnTime;
	}

	/**
	 * reset drops the children and the icon; valueText and labelText are kept and get new content
	 * from init and setup.
	 */
	public static class RapportDest extends PooledComponent {
		public NestedSprite ns = new NestedSprite();
		public Text valueText = new Text("", Font.RONDA_BOLD, true);
		public Text labelText = new Text("", Font.TEMPESTA, true);

		public Sprite dogIcon;

		@Override
		protected void reset() {
			ns.clearChildren();
			dogIcon = null;
		}
	}
}
