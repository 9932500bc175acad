/*
 * Builds and scrolls a vertical stack of post-race pages, one per team dog. The stack is held by a
 * single entity tagged ARRAY_TAG. createArray makes the pages, stacks them downward, and starts
 * the view on the last page. The first scroll then glides to page 0 after a short delay while the
 * pages and four tagged buttons fade in. scroll and setScrollOffset look up the tagged entity,
 * change selectedDogIndex, and restart the timer. process then moves the array's Position y from
 * scrollStartY to that page's offset. Removing the array deletes its pages.
 */
package com.df.dogsledsaga.systems.postrace;

import com.artemis.Aspect;
import com.artemis.Component;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.EntityEdit;
import com.artemis.annotations.Wire;
import com.artemis.managers.TagManager;
import com.artemis.systems.IteratingSystem;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.IntArray;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.display.ParentPosition;
import com.df.dogsledsaga.c.ui.Button;
import com.df.dogsledsaga.data.PostRaceDataPayload;
import com.df.dogsledsaga.enums.SoundEffect;
import com.df.dogsledsaga.managers.SoundEffectManager;
import com.df.dogsledsaga.systems.ui.ButtonsSystem;

@Wire public class PostRaceArraySystem extends IteratingSystem {
	public static final String ARRAY_TAG = "PostRaceArray";
	private static final float FADE_IN_DUR = 1f / 6f;
	private static final float FIRST_SCROLL_DELAY = 4f / 30f;
	private static final float FIRST_SCROLL_DUR = 0.6f;
	private static final float SCROLL_ANIM_DUR = 0.25f;

	PostRaceArrayPageSystem arrayPageSystem;
	ComponentMapper<Display> dMapper;
	ComponentMapper<Position> pMapper;
	ComponentMapper<ParentPosition> ppMapper;
	ComponentMapper<PostRaceArray> praMapper;
	ComponentMapper<PostRaceArrayPageSystem.PostRaceArrayPage> prapMapper;
	TagManager tagManager;

	public PostRaceArraySystem() {
		super(Aspect.all(PostRaceArray.class));
	}

	@Override protected void process(int id) {
		PostRaceArray array = praMapper.get(id);

		// The first scroll lasts 4/30 + 0.6, about 0.733 s. Later scrolls last 0.25 s.
		final float scrollAnimDur;
		if (array.firstScrollActive) {
			scrollAnimDur = FIRST_SCROLL_DELAY + FIRST_SCROLL_DUR;
		} else {
			scrollAnimDur = SCROLL_ANIM_DUR;
		}



		// The test is made before the time is added, so the frame that passes the duration still
		// draws prog 1 and lands exactly on destY.
		final boolean scrolling = array.scrollTime < scrollAnimDur;
		final boolean fadingIn = array.firstScrollActive && array.scrollTime < FADE_IN_DUR;

		if (scrolling) {
			array.scrollTime += world.delta;

			// Scroll up/down.
			final float t = array.scrollTime - (array.firstScrollActive ? FIRST_SCROLL_DELAY : 0f);
			final float d = array.firstScrollActive ? FIRST_SCROLL_DUR : SCROLL_ANIM_DUR;
			final float prog = Range.clamp(t / d);
			final float destY = array.scrollOffsetPerPage.get(array.selectedDogIndex);
			final float startY = array.scrollStartY;
			final Interpolation interpolation = array.firstScrollActive ? Interpolation.pow2 : Interpolation.pow3Out;
			pMapper.get(id).y = interpolation.apply(startY, destY, prog);

			// Fade in.
			if (fadingIn) {
				// Alpha climbs over 1/6 s. For example, scrollTime 1/12 gives alpha 0.5.
				float a = Range.clamp(array.scrollTime / FADE_IN_DUR);
				for (int i = 0; i < array.pageIDs.size; i++) {
					Display display = dMapper.get(array.pageIDs.get(i));
					if (display != null) {
						display.alpha = a;
					}
				}
				// These four tagged button entities must be registered while the first scroll
				// fades in.
				dMapper.get(tagManager.getEntity("PostRaceArrayOkayButton")).alpha = a;
				dMapper.get(tagManager.getEntity("PostRaceArrayReplayButton")).alpha = a;
				dMapper.get(tagManager.getEntity("PostRaceArrayScrollUp")).alpha = a;
				dMapper.get(tagManager.getEntity("PostRaceArrayScrollDn")).alpha = a;
			}
		} else {
			// Clearing the flag once the animation is done makes every later scroll use the short
			// duration and pow3Out.
			array.firstScrollActive = false;
		}
	}

	@Override
	protected void removed(int id) {
		// The array owns its pages, so they are deleted along with it.
		super.removed(id);

		PostRaceArray array = praMapper.get(id);
		for (int i = 0; i < array.pageIDs.size; i++) {
			world.delete(array.pageIDs.get(i));
		}
	}

	/**
	 * amount is relative, for example -1 or +1. The target is clamped in setScrollOffset.
	 */
	public void scroll(int amount) {
		if (tagManager.isRegistered(ARRAY_TAG)) {
			Entity e = tagManager.getEntity(ARRAY_TAG);
			PostRaceArray array = praMapper.get(e);
			setScrollOffset(array.selectedDogIndex + amount);
		}
	}

	public void setScrollOffset(int i) {
		if (tagManager.isRegistered(ARRAY_TAG)) {
			Entity e = tagManager.getEntity(ARRAY_TAG);
			PostRaceArray array = praMapper.get(e);

			// Out-of-range requests are pinned to the ends. With 3 pages, 5 becomes 2 and -1
			// becomes 0. A request that lands on the current page does nothing, so it neither
			// restarts the scroll nor plays the sound.
			int index = Range.limit(i, 0, array.pageIDs.size - 1);

			if (index != array.selectedDogIndex) {
				array.scrollTime = 0f;
				// Starting from the current y lets a scroll that interrupts another carry on
				// smoothly from wherever it is.
				array.scrollStartY = pMapper.get(e).y;
				array.selectedDogIndex = index;
				// If the user scrolls during the opening glide, the fade-in would stop partway, so
				// every alpha is forced to 1 here.
				if (array.firstScrollActive) {
					// The fade-in ends with the first scroll, so show everything fully now.
					for (int p = 0; p < array.pageIDs.size; p++) {
						Display display = dMapper.get(array.pageIDs.get(p));
						if (display != null) {
							display.alpha = 1f;
						}
					}
					dMapper.get(tagManager.getEntity("PostRaceArrayOkayButton")).alpha = 1f;
					dMapper.get(tagManager.getEntity("PostRaceArrayReplayButton")).alpha = 1f;
					dMapper.get(tagManager.getEntity("PostRaceArrayScrollUp")).alpha = 1f;
					dMapper.get(tagManager.getEntity("PostRaceArrayScrollDn")).alpha = 1f;
				}
				array.firstScrollActive = false;
				SoundEffectManager.get().playSound(SoundEffect.THROW, 1f / 3f);
			}
		}
	}

	public int getScrollIndex() {
		// Returns -1 when no array is registered.
		return !tagManager.isRegistered(ARRAY_TAG) ? -1 : praMapper.get(tagManager.getEntityId(ARRAY_TAG)).selectedDogIndex;
	}

	public int getPageCount() {
		return !tagManager.isRegistered(ARRAY_TAG) ? -1 : praMapper.get(tagManager.getEntityId(ARRAY_TAG)).pageIDs.size;
	}

	/**
	 * Pages are stacked downward. Each page's yOffset is minus the height stacked above it, and
	 * that height is also stored as the page's scroll offset. For example, heights 100, 120 and 80
	 * give offsets 0, 140 and 300, and totalArrayH 380 (100+40+120+40+80). The view starts at the
	 * last offset while selectedDogIndex stays 0, so the first scroll runs from the last page to
	 * the first.
	 */
	public int createArray(PostRaceDataPayload payload) {
		int id = world.create();
		EntityEdit e = world.edit(id);
		Position position = e.create(Position.class);
		PostRaceArray array = e.create(PostRaceArray.class);
		array.payload = payload;

		int teamSize = payload.raceTrack.teamSize;
		float arrayH = 0f;
		for (int i = 0; i < teamSize; i++) {
			int pageID = arrayPageSystem.createPage(payload.teamData.dogsForTask.get(i), payload);
			PostRaceArrayPageSystem.PostRaceArrayPage page = prapMapper.get(pageID);
			ParentPosition parentPos = ppMapper.get(pageID);
			// Pages start invisible and are faded in by process during the first scroll.
			dMapper.get(pageID).alpha = 0f;

			boolean last = i == teamSize - 1;

			parentPos.position = position;
			parentPos.yOffset = -arrayH;

			array.pageIDs.add(pageID);
			array.scrollOffsetPerPage.add(arrayH);

			// A 40-unit gap separates pages. No gap is added after the last one.
			int pad = last ? 0 : 40;
			arrayH += page.height + pad;
		}

		array.totalArrayH = arrayH;
		position.y = array.scrollOffsetPerPage.peek();
		array.scrollStartY = array.scrollOffsetPerPage.peek();
		array.firstScrollActive = true;

		ButtonsSystem buttonSystem = world.getSystem(ButtonsSystem.class);
		Button startButton = tagManager.getEntity("PostRaceArrayOkayButton").getComponent(Button.class);
		buttonSystem.setHomeButton(startButton);

		// Registering the tag is what lets scroll, setScrollOffset and the getters find this
		// array.
		tagManager.register(ARRAY_TAG, id);

		return id;
	}

	/**
	 * Per-array state. pageIDs and scrollOffsetPerPage run in parallel, one entry per page, in
	 * stacking order.
	 */
	public static class PostRaceArray extends Component {
		public boolean firstScrollActive;
		public PostRaceDataPayload payload;
		public float scrollStartY;
		public float scrollTime;
		public float totalArrayH;
		public int selectedDogIndex;
		public IntArray pageIDs = new IntArray();
		public FloatArray scrollOffsetPerPage = new FloatArray();
	}
}
