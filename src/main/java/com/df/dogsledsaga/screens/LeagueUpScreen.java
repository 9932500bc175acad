/*
 * Plays a timed celebration when the team moves up a league. A musher license fades and spins in,
 * shakes on impact, and flips over to its back, where a new league stamp lands. Header and side
 * captions then type out before a continue prompt appears. The create methods build tagged
 * entities with their parts hidden or scaled down, and AnimSystem looks them up by tag on each
 * frame. AnimSystem advances one shared clock and walks the AnimStep windows: it runs one-time
 * setup when a window opens, interpolates on each frame while it is open, and snaps to final
 * values when it closes.
 */
package com.df.dogsledsaga.screens;

import com.artemis.BaseSystem;
import com.artemis.Component;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.EntityEdit;
import com.artemis.World;
import com.artemis.WorldConfigurationBuilder;
import com.artemis.annotations.Wire;
import com.artemis.managers.TagManager;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.display.Text;
import com.df.dfgdxshared.utils.Interpolation;
import com.df.dfgdxshared.utils.Rand;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.GameRes;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.display.InputTypeConditional;
import com.df.dogsledsaga.controllers.ControlMode;
import com.df.dogsledsaga.controllers.InputType;
import com.df.dogsledsaga.controllers.abstracts.ButtonInputActionBindings;
import com.df.dogsledsaga.data.Notification;
import com.df.dogsledsaga.display.displayables.GamepadButtonIcon;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Sprite;
import com.df.dogsledsaga.enums.CommonColor;
import com.df.dogsledsaga.enums.Font;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.enums.SoundEffect;
import com.df.dogsledsaga.factories.menu.MusherLicenseFactory;
import com.df.dogsledsaga.factories.ui.ButtonFactory;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.managers.ScreenManager;
import com.df.dogsledsaga.managers.SoundEffectManager;
import com.df.dogsledsaga.screens.abstracts.AbstractMenuScreen;
import com.df.dogsledsaga.screens.utils.ScreenSelectionUtils;
import com.df.dogsledsaga.uiactions.ButtonAction;

public class LeagueUpScreen extends AbstractMenuScreen {

	@Override
	protected void addSystems(WorldConfigurationBuilder worldConfiguration) {
		worldConfiguration.with(new AnimSystem());
	}
	
	@Override
	protected void initialize() {
		super.initialize();
		
		// Each create method registers its entity under a tag (License, Header, SideText,
		// Continue). AnimSystem reads each one back by the same string, so renaming only one side
		// breaks the lookup.
		createLicense(world);
		createHeaderText(world);
		createSideText(world);
		createContinueText(world);
	}

	@Override
	public ScreenList getBackButtonDestination() {
		// Returning null gives this screen no back destination.
		return null;
	}
	
	@Override
	public Array<String> getRequiredAtlases () {
		Array<String> atlases = super.getRequiredAtlases();
		// License builds its back from the musher-license-back-base and musher-license-back-stamp
		// sprites, so these atlases have to be loaded before it is constructed.
		atlases.add("musher-license");
		atlases.add("musher-license-back");
		return atlases;
	}
	
	private static Entity createLicense(World world) {
		Entity e = world.createEntity();
		EntityEdit eEdit = e.edit();
		
		License l = new License();
		eEdit.add(l);
		
		// Starts at half scale, the same scale FADE_IN resets on entry, so that FRONT_SPIN_IN
		// grows it from 0.5 to 3.
		l.front.setScale(0.5f);
		
		Display d = eEdit.create(Display.class);
		d.displayable = l.ns;
		
		// The License children are offset by minus half their size, so this position is the centre
		// of the card.
		eEdit.create(Position.class).set(GameRes.MIDDLE_X, GameRes.MIDDLE_Y);
		
		world.getSystem(TagManager.class).register("License", e);
		return e;
	}
	private static Entity createHeaderText (World world) {
		Entity e = world.createEntity();
		EntityEdit eEdit = e.edit();
		
		TextElement te = new TextElement();
		eEdit.add(te);
		Text.TextConfig headerConfig = new Text.TextConfig(Font.SUPERSCRIPT);
		headerConfig.scale = 3;
		com.df.dogsledsaga.display.displayables.Text headerText = new com.df.dogsledsaga.display.displayables.Text(headerConfig, "Congratulations!");
		headerText.setOutline(true);
		te.texts.add(headerText);
		
		Display d = eEdit.create(Display.class);
		d.displayable = te.texts.first();
		// Stays hidden until HEADER_TEXT opens, which shows it and reveals it glyph by glyph.
		d.visible = false;
		
		Position p = eEdit.create(Position.class);
		// Centres the text horizontally: x is the screen middle minus half the text width, which
		// is already known because the Text was built above.
		p.set(GameRes.MIDDLE_X - (int)(d.displayable.getWidth() / 2f), 190);
		
		world.getSystem(TagManager.class).register("Header", e);
		return e;
	}
	private static Entity createSideText (World world) {
		Entity e = world.createEntity();
		EntityEdit eEdit = e.edit();
		
		TextElement te = new TextElement();
		eEdit.add(te);
		NestedSprite ns = new NestedSprite();
		
		Text.TextConfig sideConfig = new Text.TextConfig(Font.RONDA, Text.HAlignment.CENTER);
		sideConfig.scale = 2;
		com.df.dogsledsaga.display.displayables.Text st = new com.df.dogsledsaga.display.displayables.Text(sideConfig, "You reached");
		te.texts.add(st);
		// "You reached" sits 22 units above the league line at offset 0. Children 0 and 1 are the
		// ones SIDE_TEXT_1 and SIDE_TEXT_2 make visible.
		ns.addSprite(st, 0, 22);
		ns.setSpriteVisible(0, false);
		
		Text.TextConfig sideConfig2 = new Text.TextConfig(Font.RONDA_BOLD, Text.HAlignment.CENTER);
		sideConfig2.scale = 2;
		// Shows whatever currentLeague holds when the screen is initialized, so the save must
		// already hold the new league.
		com.df.dogsledsaga.display.displayables.Text st2 = new com.df.dogsledsaga.display.displayables.Text(sideConfig2, "League " + SaveDataManager.get().getTeamData().currentLeague.getNumber());
		st2.setOutline(true);
		te.texts.add(st2);
		ns.addSprite(st2, 0, 0);
		ns.setSpriteVisible(1, false);
		
		// Stored so that AnimSystem can reach the nested sprite and toggle each line's visibility.
		te.ns = ns;

		Display d = eEdit.create(Display.class);
		d.displayable = ns;
		
		eEdit.create(Position.class).set(286, 119);
		
		world.getSystem(TagManager.class).register("SideText", e);
		return e;
	}
	
	private static Entity createContinueText (World world) {
		Entity e = world.createEntity();
		EntityEdit eEdit = e.edit();
		
		NestedSprite ns = new NestedSprite();
		Display d = eEdit.create(Display.class);
		// Stays hidden until CONTINUE_TEXT opens.
		d.visible = false;
		d.displayable = ns;
		
		Text.TextConfig ctConfig = new Text.TextConfig(Font.RONDA, Text.HAlignment.RIGHT);
		ctConfig.fontColor.set(CommonColor.MENU_LIGHT_ENTITY.get());
		com.df.dogsledsaga.display.displayables.Text pressText = new com.df.dogsledsaga.display.displayables.Text(ctConfig, "");
		com.df.dogsledsaga.display.displayables.Text continueText = new com.df.dogsledsaga.display.displayables.Text(ctConfig, "Click to continue");
		Sprite aSprite = GamepadButtonIcon.create(ButtonInputActionBindings.ButtonInput.FIRST);
		
		// Child order fixes the indices: 0 is the main text, 1 is the gamepad icon and 2 is the
		// "Press" text, and act toggles 1 and 2 by index.
		ns.addSprite(continueText);
		ns.addSprite(aSprite);
		ns.addSprite(pressText);
		
		InputTypeConditional itc = eEdit.create(InputTypeConditional.class);
		// Rewrites the prompt for the active control mode. Only the gamepad layout uses all three
		// children, reading as Press, icon, then "to continue".
		itc.action = new InputTypeConditional.Action () {
			@Override
			public void act(ControlMode mode, InputType type) {
				switch (mode) {
				case GAMEPAD:
					pressText.setString("Press");
					continueText.setString("to continue");
					break;
				case KEYBOARD:
					continueText.setString("Press any key to continue");
					break;
				case MOUSE:
				case MOUSE_AND_KEYBOARD:
					continueText.setString("Click to continue");
					break;
				case TOUCH:
					continueText.setString("Touch to continue");
					break;
				default:
					break;
				
				}
				
				if (mode == ControlMode.GAMEPAD) {
					ns.setSpriteVisible(1, true);
					ns.setSpriteVisible(2, true);
					
					// With right-aligned text anchored at x 400, the icon goes left of the text
					// with a 3-unit gap, and "Press" goes 3 units left of the icon. For example, a
					// 60-wide text and a 10-wide icon put the icon at -73 and "Press" at -76.
					ns.setSpriteX(1, -continueText.getWidth() - 3 - aSprite.getWidth());
					ns.setSpriteX(2, ns.getSpriteX(1) - 3);
				}
				else {
					ns.setSpriteVisible(1, false);
					ns.setSpriteVisible(2, false);
				}
			}
		};
		
		eEdit.create(Position.class).set(400, 24);
		
		world.getSystem(TagManager.class).register("Continue", e);
		return e;
	}
	/**
	 * Called only from CONTINUE_TEXT's entry block, so the click-anywhere button exists only once
	 * the animation reaches its last step.
	 */
	private static Entity createContinueButton (World world) {
		Entity e = world.createEntity();
		
		ButtonFactory.attachClickAnywhereButtonFunctionality(e, new ButtonAction () {
			@Override
			public void act() {
				// Clears the league-up notification from the team data first, then shows whichever
				// screen ScreenSelectionUtils picks next.
				Notification.LEAGUE_UP.clear(SaveDataManager.get().getTeamData());
				ScreenManager.getInstance().show(ScreenSelectionUtils.getNextScreen());
			}
		});
		
		return e;
	}
	
	/**
	 * Each step is a window with a start and a duration on the shared clock, in units of
	 * world.delta. Windows overlap, and several start exactly where another ends: FADE_IN ends at
	 * 1/6, where FRONT_SPIN_IN starts, and FRONT_SPIN_IN ends at 17/30, where FRONT_IMPACT starts.
	 * Declaration order is also the order steps are processed within a frame.
	 */
	private enum AnimStep {
		/**
		 * FLIP_FRONT covers the first half of FLIP_ROTATE (32/30 to 37/30) and FLIP_BACK the
		 * second half (37/30 to 42/30), matching the face swap at FLIP_ROTATE's halfway point.
		 * SIDE_TEXT_2 opens at the same time as STAMP.
		 */
		FADE_IN(0, 1f/6f), FRONT_SPIN_IN(1f/6f, 2f/5f), FRONT_IMPACT(17f/30f, 1f/2f), FLIP_ROTATE(1 + 2f/30f, 1f/3f), FLIP_FRONT(1 + 2f/30f, 1f/6f), FLIP_BACK(1 + 7f/30f, 1f/6f), STAMP(2 + 13f/30f, 1f/2f), HEADER_TEXT(1 + 7f/30f, 4f/15f),
		SIDE_TEXT_1(1 + 27f/30f, 2f/15f), SIDE_TEXT_2(2 + 13f/30f, 1f/60f), CONTINUE_TEXT(2 + 29f/30f, 1f/60f);
		
		private float start, dur;
		private AnimStep (float start, float duration) {
			this.start = start;
			this.dur = duration;
		}
		
		public float getProg (float animT) {
			// Maps the time linearly onto the window and clamps the result to 0..1. For
			// FRONT_SPIN_IN (start 5/30, duration 12/30) at time 11/30, the progress is (6/30) /
			// (12/30) = 0.5.
			return Range.limit(Range.toScale(animT, start, start + dur), 0, 1);
		}
		
		public boolean isActive (float animT) {
			// True while animT lies in the window, with Range.check's flags deciding whether each
			// endpoint counts. processSystem compares this at the previous and the current time to
			// find the frame on which a step opens or closes.
			return Range.check(animT, start, start + dur, false, true);
		}
	}
	
	@Wire
	private static class AnimSystem extends BaseSystem {
		/**
		 * Where the license settles after the flip: FLIP_ROTATE slides it here from the screen
		 * centre, and STAMP eases it back here after shaking.
		 */
		private static final float LICENSE_RESTING_X = 159,
								   LICENSE_RESTING_Y = 99;
		private AnimStep[] animSteps;
		private AnimOverseer overseer;
		
		ComponentMapper<Display> dMapper;
		ComponentMapper<License> lMapper;
		ComponentMapper<Position> pMapper;
		ComponentMapper<TextElement> teMapper;
		
		TagManager tagManager;
		
		public AnimSystem () {
			super();
			// values() returns a new array on each call, so it is cached once instead of being
			// rebuilt every frame.
			animSteps = AnimStep.values();
		}
		
		@Override
		protected void initialize() {
			super.initialize();
			
			overseer = new AnimOverseer();
		}
		
		@Override
		protected void processSystem() {
			Entity licenseEntity = tagManager.getEntity("License");
			License license = lMapper.get(licenseEntity);
			Position licensePosition = pMapper.get(licenseEntity);
			Display licenseDisplay = dMapper.get(licenseEntity);
			
			// prevTime is kept so that each step can compare its state on the last frame with its
			// state now.
			float prevTime = overseer.time;
			overseer.time += world.delta;
			
			// Steps run in declaration order, so FLIP_ROTATE sets the card's uniform scale before
			// FLIP_FRONT and FLIP_BACK multiply one axis of it in the same frame.
			for (AnimStep step : animSteps) {
				if (step.isActive(overseer.time)) {
					// Entry block: runs once, on the first frame whose time falls inside the
					// step's window.
					if (!step.isActive(prevTime)) {						
						switch (step) {
						case FADE_IN:
							licenseDisplay.alpha = 0;
							license.front.setScale(0.5f);
							break;
						case FLIP_BACK:
							license.ns.setSpriteVisible(0, false);
							license.ns.setSpriteVisible(1, true);
							// The back starts flat in Y so that FLIP_BACK can unfold it.
							license.back.setScaleY(0);
							break;
						case FLIP_ROTATE:
							// The sound id is kept so that FLIP_ROTATE can fade this sound's
							// volume while the step is active.
							overseer.flipSoundID = DogSledSaga.instance.soundEffectManager.playSound(SoundEffect.SPEED_DOWNSTART);
							break;
						case STAMP:
							DogSledSaga.instance.soundEffectManager.playSound(SoundEffect.BASH);
							// Stamp children start at index 1, so ordinal + 1 reveals the stamp
							// for the current league. The constructor already showed the stamps
							// for lower ordinals: with ordinal 2, stamps 1 and 2 start visible and
							// this line shows stamp 3.
							license.back.setSpriteVisible(SaveDataManager.get().getTeamData().currentLeague.ordinal() + 1, true);
							break;
						case FRONT_SPIN_IN:
							DogSledSaga.instance.soundEffectManager.playSound(SoundEffect.THROW);
							break;
						case FRONT_IMPACT:
							DogSledSaga.instance.soundEffectManager.playSound(SoundEffect.BASH);
							break;
						case HEADER_TEXT:
							Entity headerEntity = tagManager.getEntity("Header");
							TextElement headerTextElement = teMapper.get(headerEntity);
							Display headerDisplay = dMapper.get(headerEntity);
							
							headerDisplay.visible = true;
							// Setting the truncate index to 0 starts the typing reveal from the
							// first glyph.
							headerTextElement.texts.first().setTruncateIndex(0);
							break;
						case SIDE_TEXT_1:
							TextElement sideTextElement = teMapper.get(tagManager.getEntity("SideText"));
							sideTextElement.ns.setSpriteVisible(0, true);
							sideTextElement.texts.first().setTruncateIndex(0);
							break;
						case SIDE_TEXT_2:
							TextElement sideTextElement2 = teMapper.get(tagManager.getEntity("SideText"));
							sideTextElement2.ns.setSpriteVisible(1, true);
							break;
						case CONTINUE_TEXT:
							createContinueButton(world);
							Display continueDisplay = dMapper.get(tagManager.getEntity("Continue"));
							continueDisplay.visible = true;
							break;
						default:
							break;
						
						}
					}
					// Active block: runs on every frame inside the window, using the clamped
					// progress.
					float prog = step.getProg(overseer.time);
					
					switch (step) {
					case FADE_IN:
						licenseDisplay.alpha = prog;
						break;
					case FLIP_BACK:
						// Multiplies the scale that FLIP_ROTATE set this frame, squashing only Y.
						// At prog 0.5, pow2Out gives 0.75, so the height is three quarters of the
						// uniform scale.
						license.back.setScaleY(license.back.getScaleY() * Interpolation.pow2Out.apply(0, 1, prog));
						break;
					case FLIP_FRONT:
						// Does the same for the front in X, shrinking it to zero width. pow2In
						// from 1 to 0 gives 0.75 at prog 0.5 and 0 at the end, which is when
						// FLIP_BACK takes over.
						license.front.setScaleX(license.front.getScaleX() * Interpolation.pow2In.apply(1, 0, prog));
						break;
					case FLIP_ROTATE:
						// The first half of the window turns the front and the second half turns
						// the back. The sine curve is at -45 at the halfway point, so adding 90
						// makes the back start at 45 and end at 0.
						boolean f = prog < 0.5f;
						
						Sprite face = f ? license.front : license.back;
						
						face.setRotation(Interpolation.sine.apply(0, -90, prog));
						if (!f) face.rotate(90);
						// The scale shrinks from 3 to 2 while the card slides from the centre to
						// its resting spot.
						face.setScale(Interpolation.sine.apply(3, 2, prog));
						
						licensePosition.x = Interpolation.sine.apply(GameRes.MIDDLE_X, LICENSE_RESTING_X, prog);
						licensePosition.y = Interpolation.sine.apply(GameRes.MIDDLE_Y, LICENSE_RESTING_Y, prog);
						
						SoundEffectManager sem = SoundEffectManager.get();
						// The volume follows pow3Out of 1 - prog, going from 1 at the start to 0
						// at the end. This is skipped when sound is off.
						if (sem.isSoundOn()) sem.getSoundInstance(SoundEffect.SPEED_DOWNSTART).setVolume(overseer.flipSoundID, Interpolation.pow3Out.apply(1 - prog));
						break;
					case FRONT_IMPACT:
						// Shakes only in the first third of the window, in a random direction. The
						// amplitude falls linearly from 8 to 0, so at prog 1/6 it is 8 * 0.5 = 4.
						if (Range.clamp(prog * 3) < 1) {
							float shakeAmp = 8 * (1 - Range.clamp(prog * 3));
							float shakeDir = Rand.range(360);
							
							licensePosition.x += MathUtils.cosDeg(shakeDir) * shakeAmp;
							licensePosition.y += MathUtils.sinDeg(shakeDir) * shakeAmp;
						}
						// On every frame the card is also pulled 6% of the way back to the centre,
						// so the shake offsets die out. The exit block then snaps it exactly
						// there.
						licensePosition.x += (GameRes.MIDDLE_X - licensePosition.x) * 0.06;
						licensePosition.y += (GameRes.MIDDLE_Y - licensePosition.y) * 0.06;
						break;
					case FRONT_SPIN_IN:
						license.front.setScale(Interpolation.sineIn.apply(0.5f, 3, prog));
						license.front.setRotation(Interpolation.pow2In.apply(0, 360, prog));
						break;
					case HEADER_TEXT:
						com.df.dogsledsaga.display.displayables.Text headerText = teMapper.get(tagManager.getEntity("Header")).texts.first();
						
						// Reveals glyphs linearly over the window, reaching glyphCount - 1 at the
						// end. The exit block then sets the full count.
						headerText.setTruncateIndex((int)Interpolation.linear.apply(0, headerText.getGlyphCount() - 1, prog));
						break;
					case SIDE_TEXT_1:
						com.df.dogsledsaga.display.displayables.Text sideText = teMapper.get(tagManager.getEntity("SideText")).texts.first();
						
						sideText.setTruncateIndex((int)Interpolation.linear.apply(0, sideText.getGlyphCount() - 1, prog));
						break;
					case SIDE_TEXT_2:
						break;
					case STAMP:
						// Half the impact shake: the amplitude goes from 4 down to 0 over the
						// first third, while the card eases 8% per frame toward the resting spot.
						if (Range.clamp(prog * 3) < 1) {
							float shakeAmp = 4 * (1 - Range.clamp(prog * 3));
							float shakeDir = Rand.range(360);
							
							licensePosition.x += MathUtils.cosDeg(shakeDir) * shakeAmp;
							licensePosition.y += MathUtils.sinDeg(shakeDir) * shakeAmp;
						}
						
						licensePosition.x += (LICENSE_RESTING_X - licensePosition.x) * 0.08;
						licensePosition.y += (LICENSE_RESTING_Y - licensePosition.y) * 0.08;
						break;
					default:
						break;
					
					}
					
					
				}
				else {
					// Exit block: runs once, on the first frame after the window closes. It sets
					// each value to its end state so the frame timing cannot leave it part-way.
					if (step.isActive(prevTime)) {
						
						switch (step) {
						case FADE_IN:
							licenseDisplay.alpha = 1;
							break;
						case FLIP_BACK:
							license.back.setScaleY(2);
							break;
						case FLIP_FRONT:
							break;
						case FLIP_ROTATE:
							// Clears the rotation and scale left by the last active frame, parks
							// the card at its resting spot, and then stops the flip sound.
							license.back.setRotation(0);
							license.back.setScale(2);
							
							licensePosition.set(LICENSE_RESTING_X, LICENSE_RESTING_Y);
							
							SoundEffectManager sem = SoundEffectManager.get();
							if (sem.isSoundOn()) sem.getSoundInstance(SoundEffect.SPEED_DOWNSTART).stop();
							break;
						case FRONT_IMPACT:
							licensePosition.set(GameRes.MIDDLE_X, GameRes.MIDDLE_Y);
							break;
						case FRONT_SPIN_IN:
							license.front.setScale(3);
							license.front.setRotation(0);
							break;
						case HEADER_TEXT:
							com.df.dogsledsaga.display.displayables.Text headerText = teMapper.get(tagManager.getEntity("Header")).texts.first();
							headerText.setTruncateIndex(headerText.getGlyphCount());
							break;
						case SIDE_TEXT_1:
							com.df.dogsledsaga.display.displayables.Text sideText = teMapper.get(tagManager.getEntity("SideText")).texts.first();
							sideText.setTruncateIndex(sideText.getGlyphCount());
							break;
						case SIDE_TEXT_2:
							break;
						case STAMP:
							break;
						default:
							break;
						
						}
					}
				}
			}
			
		}
		
		
	}
	
	
	
	/**
	 * Shared animation state: time is the sum of world.delta since the system was initialized, and
	 * flipSoundID is the id returned when the flip sound was played.
	 */
	private static class AnimOverseer {
		public float time;
		public long flipSoundID;
	}
	
	/**
	 * Holds the Text objects of one caption and, for the side caption, the nested sprite that
	 * groups its two lines.
	 */
	public static class TextElement extends Component {
		public NestedSprite ns;
		public Array<com.df.dogsledsaga.display.displayables.Text> texts;
		
		public TextElement () {
			texts = new Array<com.df.dogsledsaga.display.displayables.Text>();
		}
		
	}
	
	/**
	 * A card built as a nested sprite: child 0 is the front and child 1 is the back, each offset
	 * by minus half its size so that the entity position is the card's centre.
	 */
	public static class License extends Component {
		public NestedSprite ns,
							front,
							back;
		
		public License () {
			super();
			ns = new NestedSprite();
			front = MusherLicenseFactory.createMusherLicense();
			back = new NestedSprite();
			
			ns.addSprite(front, -(int)(front.getWidth() / 2f), -(int)(front.getHeight() / 2f));
			front.setOriginPercent(false);
			// A centre origin makes the front spin and scale about its middle.
			front.setOrigin((int)(front.getWidth() / 2f), (int)(front.getHeight() / 2f));
			
			Sprite backBase = DogSledSaga.instance.atlasManager.createSprite("musher-license-back-base");
			backBase.setOrigin(0, 0);
			Sprite stamp = DogSledSaga.instance.atlasManager.createSprite("musher-license-back-stamp");
			stamp.setOrigin(0, 0);
			back.addSprite(backBase);
			// Seven stamp slots at fixed offsets, which become children 1 to 7 after the base at
			// 0.
			back.addSprite(stamp, 7, 41);
			back.addSprite(stamp, 25, 42);
			back.addSprite(stamp, 12, 27);
			back.addSprite(stamp, 33, 29);
			back.addSprite(stamp, 9, 16);
			back.addSprite(stamp, 32, 16);
			back.addSprite(stamp, 18, 3);
			
			int leagueIdx = SaveDataManager.get().getTeamData().currentLeague.ordinal();
			// Shows the slots for leagues below the current one. With leagueIdx 0, i < leagueIdx
			// is never true, so no stamps show.
			for (int i = 0; i < 7; i++) {
				back.setSpriteVisible(i + 1, i < leagueIdx);
			}			
			
			back.setIntOrigin(true);
			back.setOriginPercent(false);
			back.setOrigin((int)(backBase.getWidth() / 2f), (int)(backBase.getHeight() / 2f));
			back.setRotation(90);
			
			ns.addSprite(back, -(int)(back.getWidth() / 2f), -(int)(back.getHeight() / 2f));
			// The back stays hidden until FLIP_BACK opens.
			ns.setSpriteVisible(1, false);
			
			ns.setIntOrigin(true);
			ns.setOrigin(0, 0);
		}
	}
}
