/*
 * Builds and runs the pre-race lineup screen, where the player orders the racing dogs, swaps in
 * off-duty dogs and starts the race. During initialize the race track is chosen, then five
 * line-position slots, one dog box per racing dog, the ready sign with a track details button, the
 * start button, the off-duty message and an optional regimen button are created as entities. Each
 * dog box's button action and drag-drop action change TeamData.dogsForTask, save the team and
 * rebuild every box through createLineupDogBoxes. The DogBoxOverseer from DogBoxSystem holds the
 * state they share: the swap array, the swap step, the grabbed box, the incapacitated count and
 * the button-input hover index.
 */
package com.df.dogsledsaga.screens;

import com.artemis.Entity;
import com.artemis.EntityEdit;
import com.artemis.World;
import com.artemis.WorldConfigurationBuilder;
import com.artemis.managers.GroupManager;
import com.artemis.managers.TagManager;
import com.artemis.utils.ImmutableBag;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.GridPoint2;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.display.Text.HAlignment;
import com.df.dfgdxshared.display.Text.TextConfig;
import com.df.dfgdxshared.display.Text.TextSegment;
import com.df.dfgdxshared.display.Text.VAlignment;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.GameRes;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.display.ParentPosition;
import com.df.dogsledsaga.c.dogs.DogBody;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.c.dogs.Harness;
import com.df.dogsledsaga.c.dogs.RaceDog;
import com.df.dogsledsaga.c.menu.prerace.DogBox;
import com.df.dogsledsaga.c.menu.prerace.DogBox.DogBoxOverseer;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.c.track.RaceTrack;
import com.df.dogsledsaga.c.ui.Button;
import com.df.dogsledsaga.c.ui.Cursor;
import com.df.dogsledsaga.controllers.ControlMode;
import com.df.dogsledsaga.controllers.InputType;
import com.df.dogsledsaga.controllers.abstracts.ButtonInputActionBindings;
import com.df.dogsledsaga.controllers.abstracts.ButtonInputActionBindings.ButtonInput;
import com.df.dogsledsaga.controllers.abstracts.InputActions;
import com.df.dogsledsaga.controllers.abstracts.PointerInputActionBindings;
import com.df.dogsledsaga.data.Notification;
import com.df.dogsledsaga.data.TeamDataUtils;
import com.df.dogsledsaga.display.displayables.IDisplayable;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Quad;
import com.df.dogsledsaga.display.displayables.Sprite;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.display.displayables.buttons.IButtonDisplay;
import com.df.dogsledsaga.display.displayables.buttons.LooseTextButtonDisplay;
import com.df.dogsledsaga.display.displayables.buttons.TextButtonDisplay;
import com.df.dogsledsaga.enums.CommonColor;
import com.df.dogsledsaga.enums.Font;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.enums.Song;
import com.df.dogsledsaga.enums.SoundEffect;
import com.df.dogsledsaga.enums.ZList;
import com.df.dogsledsaga.enums.dogfields.race.DogDuty;
import com.df.dogsledsaga.enums.states.DogBodyState;
import com.df.dogsledsaga.factories.DogFactory;
import com.df.dogsledsaga.factories.RaceTrackFactory;
import com.df.dogsledsaga.factories.menu.MenuGeneralFactory;
import com.df.dogsledsaga.factories.menu.RaceDetailsCardFactory;
import com.df.dogsledsaga.factories.ui.ButtonFactory;
import com.df.dogsledsaga.factories.ui.TextSegmentFactory;
import com.df.dogsledsaga.managers.GameStrings;
import com.df.dogsledsaga.managers.MusicManager;
import com.df.dogsledsaga.managers.RaceTrackManager;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.managers.ScreenManager;
import com.df.dogsledsaga.managers.ScreenTransitionManager;
import com.df.dogsledsaga.managers.ScreenTransitionManager.ScreenTransition;
import com.df.dogsledsaga.managers.SoundEffectManager;
import com.df.dogsledsaga.screenlayout.LayoutEditorScreen;
import com.df.dogsledsaga.screenlayout.supportpack.DogCardThreeSupportPack;
import com.df.dogsledsaga.screenlayout.supportpack.RegimenDogAssignmentSupportPack;
import com.df.dogsledsaga.screenlayout.supportpack.RegimenTeamAssignmentSupportPack;
import com.df.dogsledsaga.screens.abstracts.AbstractMenuScreen;
import com.df.dogsledsaga.systems.CrawlTextSystem;
import com.df.dogsledsaga.systems.DogDisplaySystem;
import com.df.dogsledsaga.systems.FadeOutSystem;
import com.df.dogsledsaga.systems.ParentPositionSystem;
import com.df.dogsledsaga.systems.menu.prerace.DisplacedDogBoxAnimSystem;
import com.df.dogsledsaga.systems.menu.prerace.DogBoxDetailBoxSystem;
import com.df.dogsledsaga.systems.menu.prerace.DogBoxDetailBoxSystem.DogBoxDetailBox;
import com.df.dogsledsaga.systems.menu.prerace.DogBoxSystem;
import com.df.dogsledsaga.systems.menu.prerace.DragDropDogsSystem;
import com.df.dogsledsaga.systems.menu.prerace.DragDropDogsSystem.DragDropDest;
import com.df.dogsledsaga.systems.menu.walkthroughs.PreRaceReorderTutorialSystem;
import com.df.dogsledsaga.systems.postrace.WavingSweaterSystem;
import com.df.dogsledsaga.systems.ui.ButtonsSystem;
import com.df.dogsledsaga.uiactions.ButtonAction;
import com.df.dogsledsaga.utils.ColorUtils;
import com.df.dogsledsaga.utils.DogDataUtils;
import com.df.dogsledsaga.utils.Objects;
import com.df.dogsledsaga.utils.ProgressionUtils;

public class PreRaceScreen extends AbstractMenuScreen {
	
	/**
	 * Track this screen was built for; show() compares it with the manager's current track to
	 * decide whether to rebuild.
	 */
	private RaceTrack raceTrack;
	
	public static Color WOOD_COLOR = CommonColor.WOOD_SIGN.get();
	public static Color TEXT_WOOD_COLOR = CommonColor.TEXT_ON_WOOD.get();
	/**
	 * DOG_TOP_BOX_Y plus DOG_TOP_BOX_H is 94 + 40 = 134, which equals DOG_BOX_H, so the top area
	 * where the name and standing dog sit reaches the box's top edge.
	 */
	public static final int DOG_TOP_BOX_Y = 94;
	public static final int DOG_TOP_BOX_H = 40;
	public static final int DOG_DETAILS_BOX_GAP = 3;
	public static final int LINE_POS_BOX_H = 11;
	public static final int DOG_BOX_W = 78;
	public static final int DOG_BOX_H = 134;
	/**
	 * Group name under which every lineup dog box is registered, so the boxes can be found,
	 * deleted on rebuild and read for cursor targets.
	 */
	public static final String DOG_BOX_GROUP = "LineupDogBoxes";

	@Override
	protected void prepare(WorldConfigurationBuilder worldConfigBuilder) {
		super.prepare(worldConfigBuilder);
		// The tutorial systems in addSystems are only added while this notification is held, so it
		// is added here for a team that has never raced.
		TeamData teamData =  SaveDataManager.get().getTeamData();
		if (teamData.raceCount == 0)
			Notification.PRE_RACE_REORDER_TUTORIAL.add(teamData);
	}

	@Override
	public void show() {
		super.show();
		// A null raceTrack means initialize has not run yet, so nothing is rebuilt on the first
		// show.
		if (raceTrack != null && !raceTrack.equals(RaceTrackManager.getRaceTrack())) {
			//The race track has changed since this screen was built, so rebuild everything.
			ScreenManager.getInstance().disposeScreen(ScreenList.PRE_RACE);
			ScreenManager.getInstance().show(ScreenList.PRE_RACE);
		}
	}

	@Override
	protected void addSystems(WorldConfigurationBuilder worldConfiguration) {
		LayoutEditorScreen.addLayoutSyncSystems(worldConfiguration, false);
		DogCardThreeSupportPack.addSystems(worldConfiguration);
		worldConfiguration.with(new DogDisplaySystem());
		worldConfiguration.with(new DisplacedDogBoxAnimSystem());
		worldConfiguration.with(new DragDropDogsSystem());
		worldConfiguration.with(new DogBoxSystem());
		worldConfiguration.with(new DogBoxDetailBoxSystem.DogBoxDetailBoxParentSystem());
		worldConfiguration.with(new DogBoxDetailBoxSystem());
		worldConfiguration.with(new ParentPositionSystem());
		// The fade, crawl-text and tutorial systems only exist in the world while the reorder
		// tutorial notification is on the team.
		if (Notification.PRE_RACE_REORDER_TUTORIAL.has(SaveDataManager.get().getTeamData())) {
			worldConfiguration.with(new FadeOutSystem());
			worldConfiguration.with(new CrawlTextSystem());
			worldConfiguration.with(new PreRaceReorderTutorialSystem());
		}
		RegimenTeamAssignmentSupportPack.addSystems(worldConfiguration);
		RegimenDogAssignmentSupportPack.addSystems(worldConfiguration);
		worldConfiguration.with(new WavingSweaterSystem());
	}

	@Override
	protected void initialize() {
		super.initialize();
		TeamData teamData = SaveDataManager.get().getTeamData();

		//determine the race track
		if (RaceTrackManager.getRaceTrack() == null)
			RaceTrackManager.setRaceTrack(RaceTrackFactory.createRaceTrack(teamData.currentLeague));
		raceTrack = RaceTrackManager.getRaceTrack();
		
		DogBoxOverseer overseer = world.getSystem(DogBoxSystem.class).getOverseer();

		//Create the active line position slots, and the inactive slots to fill the rest.
		for (int i = 0, l = raceTrack.teamSize; i < l; i ++)
			createPositionSlot(world, i, raceTrack, true);
		for (int i = raceTrack.teamSize; i < 5; i ++)
			createPositionSlot(world, i, raceTrack, false);
		// The assignment map and the swap array must be ready before the dog boxes are built,
		// because createLineupDogBoxes fills a short lineup from the swap array.
		overseer.setupInitialDogAssignMap();
		
		//Put together the bag of swap dogs.
		overseer.setupSwapArray();
		
		//Create the drag-drop dog boxes.
		createLineupDogBoxes(world, teamData, raceTrack);
		
		//Build the track display.
		createReadySign(world, raceTrack);
		
		//Create button to begin.
		Entity startButtonEntity = createStartButton(world, overseer);

		// The message's wording and the off-duty count come from the number of dogs beyond the
		// track's team size.
		createOffDutyInstructionsMessage(world, teamData, raceTrack);
		
		// The regimen button only appears when the team has at least one employee.
		if (teamData.employees.size > 0) {
			//Create button to set regimen.
			createRegimenButton(world);
		}

		//Add in front of the existing input actions.
		inputActionsArray.insert(0, createDogArrangeInputActions(world));

		//Set the home button.
		ButtonsSystem buttonSystem = world.getSystem(ButtonsSystem.class);
		// The start button becomes the home button of the button system.
		buttonSystem.setHomeButton(startButtonEntity.getComponent(Button.class));
	}
	
	/**
	 * Creates a centred "Regimen" text button near the bottom of the screen that pushes the
	 * regimen team-assignment layout in pre-race mode on button layer 1, and returns the new
	 * entity id.
	 */
	private static int createRegimenButton(World world) {
		int id = world.create();
		EntityEdit e = world.edit(id);
		
		LooseTextButtonDisplay buttonDisplay = new LooseTextButtonDisplay();
		buttonDisplay.setString("Regimen");
		buttonDisplay.setFontType(Font.RONDA_BOLD);
		
		ButtonAction action = new ButtonAction() {
			// The anonymous support pack overrides goBack so that, after leaving the regimen
			// layout, the assignment map, swap array and dog boxes are rebuilt from the saved team
			// data.
			RegimenTeamAssignmentSupportPack teamAssignmentSupportPack = new RegimenTeamAssignmentSupportPack() {
				@Override
				public void goBack(World world) {
					super.goBack(world);

					DogBoxOverseer overseer = world.getSystem(DogBoxSystem.class).getOverseer();
					// The active dogs may have changed in the regimen screen, so rebuild the lineup.
					overseer.setupInitialDogAssignMap();
					overseer.setupSwapArray();
					PreRaceScreen.createLineupDogBoxes(world, SaveDataManager.get().getTeamData(), RaceTrackManager.getRaceTrack());
				}
			};
			
			@Override
			public void act() {
				teamAssignmentSupportPack.setPreRaceMode(true).setButtonLayer(1).push(world);
			}
		};
		
		Button button = e.create(Button.class);
		button.action = action;
		button.action.setDisplay(buttonDisplay);
		button.action.setButton(button);
		button.rectangle.setSize(buttonDisplay.getWidth(), buttonDisplay.getHeight());
		
		Display display = e.create(Display.class);
		display.displayable = buttonDisplay;
		
		Position position = e.create(Position.class);
		// Centres the button horizontally: half its width, truncated to an int, is taken off the
		// screen's middle x.
		position.x = GameRes.MIDDLE_X - (int)(buttonDisplay.getWidth() / 2F);
		position.y = 16F;
		
		return id;
	}

	/**
	 * Builds the right-aligned instruction text under the boxes, with an "N off-duty" line above
	 * it when the team has more dogs than the track races, and returns the new entity id.
	 */
	private static int createOffDutyInstructionsMessage(World world, TeamData teamData, RaceTrack raceTrack) {
		int id = world.create();
		EntityEdit e = world.edit(id);

		Display display = e.create(Display.class);
		Position position = e.create(Position.class);

		NestedSprite ns = new NestedSprite();
		
		// For example, 7 dogs on a 5-dog track give 2 off-duty dogs and the plural label; 5 dogs
		// give 0, so the no-swap instruction is shown and no count line is drawn.
		int offDutyDogCount = teamData.dogDatas.size - raceTrack.teamSize;
		boolean hasOffDuty = offDutyDogCount > 0;
		Text lowerText = new Text(
				hasOffDuty ? GameStrings.get("pre-race-screen.can-swap-instruction")
						: GameStrings.get("pre-race-screen.no-swap-instruction")
						, Font.TEMPESTA);
		lowerText.setColor(CommonColor.MENU_LIGHT_TEXT.get());
		
		if (hasOffDuty) {
			Color c = CommonColor.MENU_LIGHT_ENTITY.get();
			Text offDutyVal = new Text(String.valueOf(offDutyDogCount), Font.RONDA_BOLD);
			offDutyVal.setColor(c);
			Text offDutyLabel = new Text(offDutyDogCount > 1 ? GameStrings.get("pre-race-screen.off-duty-label-plural")
					: GameStrings.get("pre-race-screen.off-duty-label-single"), Font.TEMPESTA);
			offDutyLabel.setColor(c);
			ns.addSprite(offDutyVal, lowerText.getWidth() - offDutyLabel.getWidth() - 3 - offDutyVal.getWidth(), lowerText.getHeight() + 2);
			ns.addSprite(offDutyLabel, lowerText.getWidth() - offDutyLabel.getWidth(), lowerText.getHeight() + 2);
		}

		ns.addSprite(lowerText);
		
		display.displayable = ns;

		// Subtracting the sprite width from 405 puts the message's right edge at x 405 whatever
		// its length.
		position.x = 405 - ns.getWidth();
		// Without the count line the message is lower, at y 19 instead of 15.
		position.y = hasOffDuty ? 15F : 19F;
		
		return id;
	}
	
	/**
	 * Swaps the next off-duty dog into the box's line position. Returns the new dog's id, or -1 if there is none to swap in.
	 */
	private static int swapInOffDutyDog(DogBox dogBox, DogBoxOverseer overseer, RaceTrack raceTrack, TeamData teamData) {
		int linePos, dogIndexToSwapIn, newDogID, prevDogID;
		
		int teamSize = raceTrack.teamSize;
		// The expected swap array size is every team dog not in a racing slot; a mismatch means
		// the array no longer matches the team, so it is rebuilt.
		int notRacingCount = teamData.dogDatas.size - teamSize;
		
		if (overseer.swapDogIdArray.size != notRacingCount) { // rebuild if out of sync
			overseer.setupSwapArray();
		}
		// From here the count is taken from the swap array itself, so the step wrap below uses the
		// size that was actually used.
		notRacingCount = overseer.swapDogIdArray.size;

		if (overseer.swapDogIdArray.size <= 0) // un-swappable
			return -1;

		// The swap step picks which off-duty dog comes in next; with 3 swap dogs and a step of 4,
		// index 1 is used.
		dogIndexToSwapIn = overseer.offDutySwapStep % overseer.swapDogIdArray.size;

		linePos = dogBox.linePos;
		prevDogID = dogBox.dogData.id;
		newDogID = overseer.swapDogIdArray.get(dogIndexToSwapIn);
		
		// The new dog takes the box's lineup slot, and the outgoing dog takes the new dog's place
		// in the swap array, so the array's size stays the same.
		teamData.dogsForTask.set(linePos, newDogID);
		overseer.swapDogIdArray.set(dogIndexToSwapIn, prevDogID);

		//Cross out the new dog on the employees' dogs for task.
		for (int i = 0; i < teamData.dogsForTaskPerEmployee.size; i ++) {
			IntArray intArray = teamData.dogsForTaskPerEmployee.get(i);
			while (intArray.contains(newDogID)) // while, to remove every instance
				intArray.removeValue(newDogID);
		}
		//Add outgoing dog to the employee that originally had it.
		int initialAssignIndex = overseer.initialDogAssignMap.get(prevDogID, -1);
		if (initialAssignIndex > 0) {
			teamData.dogsForTaskPerEmployee.get(initialAssignIndex - 1).add(prevDogID);
		}

		// The change is saved before the step advances, so the saved lineup matches what the
		// rebuilt boxes will show.
		SaveDataManager.get().saveTeamData();
		overseer.offDutySwapStep ++;
		// The step wraps by the swap count, so repeated taps move through each off-duty dog in
		// turn; with 3 swap dogs, a step of 2 goes to 0. The count is above zero here because an
		// empty array returned earlier.
		overseer.offDutySwapStep %= notRacingCount;
		
		return newDogID;
	}
	
	/**
	 * Rebuilds every lineup dog box from TeamData.dogsForTask. It first fills a short lineup from
	 * the swap array, and sends the player to the kennel if that is still not enough.
	 */
	public static void createLineupDogBoxes(World world, TeamData teamData, RaceTrack raceTrack) {
		TeamDataUtils.checkEmployeeExtras(teamData);
		
		DogBoxOverseer overseer = world.getSystem(DogBoxSystem.class).getOverseer();
		
		//swap in dogs if there are not enough in the lineup.
		if (teamData.dogsForTask.size < raceTrack.teamSize) {
			// Each pick takes the swap step's index when it is in range, otherwise index 0, and
			// removes that dog from the swap array, so no dog is picked twice.
			while (teamData.dogsForTask.size < raceTrack.teamSize && overseer.swapDogIdArray.size > 0) {
				int i = overseer.offDutySwapStep < overseer.swapDogIdArray.size ? overseer.offDutySwapStep : 0;
				teamData.dogsForTask.add(overseer.swapDogIdArray.removeIndex(i));
			}
			// The array shrank, so a step now past its end is reset to 0 to keep later picks and
			// swaps in range.
			if (overseer.offDutySwapStep >= overseer.swapDogIdArray.size)
				overseer.offDutySwapStep = 0;
			
			if (teamData.dogsForTask.size < raceTrack.teamSize) {
				//If you still can't, route the user to the kennel to plug unassigned dogs in.
				ScreenManager.getInstance().show(ScreenList.KENNEL);
				return;
			}
			//Remove duplicate entries
			TeamDataUtils.clearDogsForTaskDuplicates(teamData);
		}

		
		//remove the current dog boxes.
		ImmutableBag<Entity> lineupDogBoxEntities = world.getSystem(GroupManager.class).getEntities(DOG_BOX_GROUP);
		// All current dog boxes are deleted before the new ones are made, so each rebuild leaves
		// exactly teamSize boxes in the group.
		for (Entity e : lineupDogBoxEntities)
			e.deleteFromWorld();
		
		//create new dog boxes
		for (int i = 0, n = raceTrack.teamSize; i < n; i ++) {
			DogData dog = DogDataUtils.getDogDataByID(teamData, teamData.dogsForTask.get(i));
			
			// Order index and line position are both the lineup index; boxes sit at y 34, so with
			// height 134 their tops reach y 168, where the position slot labels begin.
			createDogBox(world, dog, i, i, getDogBoxX(i), 34, overseer, teamData, raceTrack);
		}
		
	}
	
	/**
	 * Left x of the box for a line position; for example, position 2 gives 2 * 78 + 18 = 174.
	 */
	public static int getDogBoxX(int linePos) {
		return linePos * DOG_BOX_W + 18;
	}
	
	/**
	 * Creates the wooden duty label strip for a line position, with the same x as getDogBoxX, and
	 * returns the new entity.
	 */
	private static Entity createPositionSlot(World world, int i, RaceTrack raceTrack, boolean activeSlot) {
		Entity e = world.createEntity();
		EntityEdit ea = e.edit();
		
		Display display = ea.create(Display.class);
		display.z = ZList.LAYER1_C;
		
		NestedSprite ns = new NestedSprite();
		display.displayable = ns;
		
		Color boxColor = activeSlot ? WOOD_COLOR : CommonColor.WOOD_SIGN_SHADOW.get();
		Quad linePosBoxBG = new Quad(DOG_BOX_W, LINE_POS_BOX_H, boxColor);
		ns.addSprite(linePosBoxBG);
		Quad shadow = new Quad(1, LINE_POS_BOX_H, new Color(0, 0, 0, 0.07F));
		// A 1-unit-wide faint dark strip on the right edge gives each slot a shadow line; the dog
		// boxes repeat it.
		ns.addSprite(shadow, DOG_BOX_W - 1, 0F);
		if (activeSlot) {
			// The duty name depends on both the position and the team size, so the same index can
			// get a different label on tracks of different sizes.
			DogDuty duty = DogDuty.getByLinePos(i, raceTrack.teamSize);
			
			String posString = duty.toString() + " Dog";
			Text linePosText = new Text(posString, Font.TEMPESTA, HAlignment.CENTER);
			linePosText.setColor(TEXT_WOOD_COLOR);
			ns.addSprite(linePosText, DOG_BOX_W / 2F, 3F);
		} else {
			Color c = CommonColor.MENU_DARK_TRANSP_ENTITY.create();
			c.a = 0.75F;
			Quad blankSlotQuad = new Quad(DOG_BOX_W, DOG_BOX_H, c);
			// The negative y offset draws the blank overlay under the label strip, over the column
			// where a dog box would be, since a slot at y 168 minus 134 reaches down to y 34.
			ns.addSprite(blankSlotQuad, 0, -DOG_BOX_H);
			shadow = new Quad(1, DOG_BOX_H, new Color(0, 0, 0, 0.07F));
			ns.addSprite(shadow, DOG_BOX_W - 1, -DOG_BOX_H);
		}
		
		Position position = ea.create(Position.class);
		position.set(i * DOG_BOX_W + 18, 168F);
		
		return e;
	}
	
	/**
	 * Creates one interactive dog box with its name button, standing dog, detail boxes, drag
	 * cursor and drop target, adds it to DOG_BOX_GROUP and returns it. Its button action handles
	 * taps, grabs and releases.
	 */
	public static Entity createDogBox(World world, DogData dogData, int orderIndex, int linePos, final int x, final int y
			, final DogBoxOverseer overseer, final TeamData teamData, final RaceTrack raceTrack) {
		
		// Seven ids are made up front: one for the box and six for the name button, standing dog,
		// detail parent and three detail boxes, which take the remaining ids in ascending order.
		final IntArray entityIDs = new IntArray(7);
		for (int i = 0; i < 7; i ++)
			entityIDs.add(world.create());
		entityIDs.sort();
		
		// After sorting, the box entity has the lowest id of the seven.
		int id = entityIDs.removeIndex(0);
		Entity dogBoxEntity = world.getEntity(id);
		EntityEdit e = dogBoxEntity.edit();
		
		// A dog is incapacitated only when its deep fatigue equals its fatigue cap exactly.
		boolean incapacitated = dogData.deepFatigue == dogData.fatigueCap;
		
		//get display info
		if (incapacitated)
			overseer.incapCount++;
		
		//REFERENCE COMPONENTS
		DogBox dogBox = e.create(DogBox.class);
		dogBox.dogData = dogData;
		dogBox.linePos = linePos;
		dogBox.orderIndex = orderIndex;
		dogBox.incapacitated = incapacitated;

		//COLORS
		Color bgColor = incapacitated ? Color.GRAY : ColorUtils.HSVtoRGB(dogData.harnessHSV[0], 0.1f, 0.85f);
		Color bgOutlineColor = incapacitated ? Color.LIGHT_GRAY : ColorUtils.HSVtoRGB(dogData.harnessHSV[0], 0.05F, 0.98f);
		
		//DRAG SPRITE
		TextConfig nameTextConfig = new TextConfig(Font.WESTA);
		nameTextConfig.wrapW = 72;
		nameTextConfig.alignment = HAlignment.CENTER;
		nameTextConfig.vAlignment = VAlignment.CENTER;
		Text nameText = new Text(nameTextConfig, TextSegmentFactory.getDogNameDarkSegment(dogData));
		final NestedSprite dragCursorNS = new NestedSprite();
		Color shadowColor = new Color(Color.BLACK);
		shadowColor.a = 0.4F;
		// The drag card is at least 58 by 36 and grows to the name plus 6 on each side; a name 40
		// wide gives 58, a name 60 wide gives 72.
		int dragQuadW = (int)Math.max(DOG_BOX_W - 20, 6 + nameText.getWidth() + 6);
		int dragQuadH = (int)Math.max(DOG_TOP_BOX_H - 4, nameText.getHeight() + 12);
		// The shadow quad is offset by (-1, -1) under the card, so it shows 1 unit past its left
		// and bottom edges.
		dragCursorNS.addSprite(new Quad(dragQuadW, dragQuadH, shadowColor), -1, -1);
		dragCursorNS.addSprite(new Quad(dragQuadW, dragQuadH, bgColor));
		dragCursorNS.addSprite(nameText, (int)(dragQuadW / 2F) - 1, (int)(dragQuadH / 2F) - 1);
		// Cursor state shown while this box is being dragged; it pivots on the card's centre,
		// rounded down to whole units.
		dogBox.cursorState = new Cursor.ICursorState() {
			@Override
			public IDisplayable getDisplay(Cursor cursor) {
				return dragCursorNS;
			}

			@Override
			public float getPivotX(Cursor cursor) {
				return (int)(dragCursorNS.getWidth() / 2F);
			}

			@Override
			public float getPivotY(Cursor cursor) {
				return (int)(dragCursorNS.getHeight() / 2F);
			}
			
		};
		
		Position position = e.create(Position.class);
		position.set(x, y);
		
		Display display = e.create(Display.class);
		display.z = ZList.LAYER1_C;
		
		NestedSprite ns = new NestedSprite();
		display.displayable = ns;
		
		// Outline box. This is what changes color as the primary indicator of selection.
		int outline = 2;
		Quad bgOutlineQuad = new Quad(DOG_BOX_W, DOG_BOX_H, bgColor);
		ns.addSprite(bgOutlineQuad);
		
		//Main background.
		Quad bgQuad = new Quad(DOG_BOX_W - 2 * outline - 1, DOG_BOX_H - 2 * outline, bgColor);
		ns.addSprite(bgQuad, outline, outline);
		
		// Name text button
		LooseTextButtonDisplay nameTextButtonDisplay = new LooseTextButtonDisplay();
		TextSegment dogNameSegment = TextSegmentFactory.getDogNameDarkSegment(dogData);
		
		nameTextButtonDisplay.setFontType(Font.WESTA);
		nameTextButtonDisplay.setString(dogNameSegment.string);
		nameTextButtonDisplay.setOutlineColor(dogNameSegment.outlineColor);
		nameTextButtonDisplay.setColor(dogNameSegment.color);
		nameTextButtonDisplay.setWrapWidth(75);
		nameTextButtonDisplay.setLineHeight(9);
		
		Color dropColor = nameTextButtonDisplay.getDropColor();
		dropColor.a = 2F / 3F;
		nameTextButtonDisplay.setDropColor(dropColor);
		
		ButtonAction nameTextAction = new ButtonAction() {
			@Override
			public void act() {
				world.getSystem(DogBoxSystem.class).showDogCardsLayout(dogData);
			}
		};
		int nameX, nameY;
		// The name is centred across the box and vertically inside the top area from y 94 to 134;
		// a name 20 high gets y 94 + 10 = 104.
		nameX = (int)((DOG_BOX_W - nameTextButtonDisplay.getWidth()) / 2F);
		nameY = (int)(DOG_TOP_BOX_Y + (DOG_TOP_BOX_H - nameTextButtonDisplay.getHeight()) / 2F);
		// The name button is a separate entity positioned from this box's Position, so tapping the
		// name opens the dog cards instead of acting on the box.
		dogBox.attachedEntitiesIDs.add(createNameTextButton(entityIDs.removeIndex(0), world, nameTextButtonDisplay,
				nameTextAction, position, nameX, nameY));

		//use appearance factory to create icon
		Entity standingDogEntity = DogFactory.createDog(entityIDs.removeIndex(0), world, dogData);
		// Only the dog's sprite and body are used; removing Display and Position keeps the dog
		// entity from being drawn or placed on its own, and it is drawn only inside this box's
		// nested sprite.
		standingDogEntity.edit().remove(Display.class).remove(Position.class);
		NestedSprite dogNS = standingDogEntity.getComponent(RaceDog.class).nestedSprite;
		DogBody dogBody = standingDogEntity.getComponent(DogBody.class);
		DogDisplaySystem.setBodyState(DogBodyState.STANDING, dogBody, standingDogEntity.getComponent(Harness.class));

		ns.addSprite(dogNS, (int)((DOG_BOX_W - dogNS.getWidth()) / 2F), 97F);
		dogBox.attachedEntitiesIDs.add(standingDogEntity.getId());

		Color overlayColor = bgColor.cpy();
		overlayColor.a = 0.6F;
		
		// The last child is the dog sprite just added, so the overlay shares its x and y.
		float yInBox = ns.getSpriteY(ns.getChildCount() - 1);
		Quad dogOverlay = new Quad(
				dogBody.currentAnimatedSprite.getWidth(),
				Math.min(dogBody.currentAnimatedSprite.getHeight(), DOG_BOX_H - yInBox - outline),
				overlayColor);
		ns.addSprite(dogOverlay, ns.getSpriteX(ns.getChildCount() - 1), yInBox);
		
		// The name is added after the overlay, so it is drawn on top of the tinted dog.
		ns.addSprite(nameTextButtonDisplay, nameX, nameY);

		// Info boxes
		int detailsBoxCount = 0;
		float detailStackTopY = 93F;

		// The detail boxes hang from a parent placed at the top-area y, so they move with the
		// box's Position.
		Entity detailsBoxParentEntity = DogBoxDetailBoxSystem.createParent(entityIDs.removeIndex(0), world, position, DOG_BOX_W, DOG_TOP_BOX_Y);
		dogBox.attachedEntitiesIDs.add(detailsBoxParentEntity.getId());

		Entity exhaustionRateBoxEntity = DogBoxDetailBoxSystem.createDetailBox(entityIDs.removeIndex(0), world, detailsBoxParentEntity, position, detailsBoxCount, (int)detailStackTopY
			, DogBoxDetailBoxSystem.DogBoxDetailBox.GRAY_COLOR, "Exhaustion Rate", DogBoxDetailBoxSystem.createExhaustionRateNS(dogData, teamData, raceTrack)
			, DogBoxDetailBoxSystem.createExhaustionRatePopupNS(dogData, teamData, raceTrack));
		dogBox.attachedEntitiesIDs.add(exhaustionRateBoxEntity.getId());

		// Each detail box sits below the previous one: the next top y is the previous top y minus
		// that box's height minus the 3-unit gap, so a 20-unit box at 93 puts the next one at 70.
		detailStackTopY -= exhaustionRateBoxEntity.getComponent(DogBoxDetailBox.class).ns.getHeight() + DOG_DETAILS_BOX_GAP;
		detailsBoxCount ++;
				
		Entity positionBoxEntity = DogBoxDetailBoxSystem.createDetailBox(entityIDs.removeIndex(0), world, detailsBoxParentEntity, position, detailsBoxCount, (int)detailStackTopY
				, DogBoxDetailBoxSystem.DogBoxDetailBox.GRAY_COLOR, "Position", DogBoxDetailBoxSystem.createPositionNS(dogData, teamData, raceTrack)
				, DogBoxDetailBoxSystem.createPositionPopupNS(dogData, teamData, raceTrack));
		dogBox.attachedEntitiesIDs.add(positionBoxEntity.getId());

		detailStackTopY -= positionBoxEntity.getComponent(DogBoxDetailBox.class).ns.getHeight() + DOG_DETAILS_BOX_GAP;
		detailsBoxCount ++;
				
		Entity traitsBoxEntity = DogBoxDetailBoxSystem.createDetailBox(entityIDs.removeIndex(0), world, detailsBoxParentEntity, position, detailsBoxCount, (int)detailStackTopY
				, DogBoxDetailBoxSystem.DogBoxDetailBox.GRAY_COLOR, "Traits", DogBoxDetailBoxSystem.createTraitsNS(dogData, teamData, raceTrack)
				, DogBoxDetailBoxSystem.createTraitsPopupNS(dogData, teamData, raceTrack));
		dogBox.attachedEntitiesIDs.add(traitsBoxEntity.getId());

		Quad dogBoxRightShadow = new Quad(1, DOG_BOX_H, new Color(0, 0, 0, 0.07F));
		ns.addSprite(dogBoxRightShadow, DOG_BOX_W - 1, 0F);
		
		// Make the dog-box dragable
		DragDropDest dragDropDest = e.create(DragDropDest.class);
		dragDropDest.centerOffsetX = (int)(DOG_BOX_W / 2F);
		dragDropDest.centerOffsetY = (int)(DOG_BOX_H / 2F);

		ButtonAction outlineButtonAction = new ButtonAction() {
			// Per-box input state: down and hovered mirror the button, downTime and dragX measure
			// the press toward a grab, and outlineOn records the last outline choice.
			boolean down, hovered, outlineOn;
			float downTime, dragX;

			@Override
			public void act() {
			}
			
			@Override
			public void setDown(boolean b) {
				super.setDown(b);

				//Only react when the down state changes
				if (b != down) {
					dragX = 0;
					downTime = 0;
					
					// With button input a press grabs at once; with pointer input a grab needs a
					// long press or a drag (see update and drag).
					if (b && DogSledSaga.inputListener.getLatestInputType() == InputType.BUTTON) {
						startGrab();
					} if (!b) {
						if (dogBox.grabbed) {
							// The drop is only flagged when this box is still the overseer's
							// grabbed box, so a stale release does not drop a different box.
							if (Objects.equals(overseer.grabbedDogBox, dogBox))
								overseer.dropDogBox = true;
							dogBox.grabbed = false;
							
							if (DogSledSaga.inputListener.getLatestInputType() == InputType.BUTTON)
								setHovered(true);
						} else {
							//A release without a grab swaps in an off-duty dog.
							int newDogId = swapInOffDutyDog(dogBox, overseer, raceTrack, teamData);
							if (newDogId != -1) {
								//Need to get linepos before reconstructing dog boxes, but can't create the animation until after the new dog boxes have been made.
								int linePos = dogBox.linePos;
								//Reconstruct all the dog boxes.
								createLineupDogBoxes(world, teamData, raceTrack);
								//Start animation at the new dog's location.
								DisplacedDogBoxAnimSystem animSystem = world.getSystem(DisplacedDogBoxAnimSystem.class);
								// The animation is keyed to the incoming dog's id and the line
								// position read before the rebuild.
								animSystem.create(newDogId, linePos);
								SoundEffectManager.get().playSound(SoundEffect.BUTTON_UP);
							}
						}
					}
				}
				
				down = b;
				applyState();
			}
			
			@Override
			public void setHovered(boolean b) {
				super.setHovered(b);
				dogBox.hovered = b;
				hovered = b;
				applyState();
			}
			
			@Override
			public void drag(float dX, float dY) {
				super.drag(dX, dY);
				// The sideways drag is summed over the whole press, so several small moves past 16
				// units in total still start a grab.
				dragX += dX;
				if (!dogBox.grabbed && Math.abs(dragX) > 16) {
					startGrab();
				}
			}
			
			@Override
			public void update(float delta) {
				super.update(delta);
				
				if (down) {
					downTime += delta;
					// Holding a pointer press for more than 0.2 seconds starts a grab without any
					// movement.
					if (!dogBox.grabbed && downTime > 0.2F) {
						startGrab();
					}
				}
				
				// Keep the outline in sync while using button input
				if (DogSledSaga.inputListener.getLatestInputType() == InputType.BUTTON)
					applyState();
			}

			// Marks this box as grabbed in the box and the overseer; with button input it also
			// sets the hover index to this line position and moves and shows the cursor at the box
			// centre, which the arrow-key bindings later move from.
			private void startGrab() {
				dogBox.grabbed = true;
				overseer.grabbedDogBox = dogBox;
				
				if (DogSledSaga.inputListener.getLatestInputType() == InputType.BUTTON) {
					overseer.buttonInputHoveredDogIndex = dogBox.linePos;
					Entity cursorEntity = world.getSystem(TagManager.class).getEntity("Cursor");
					Position cursorPos = cursorEntity.getComponent(Position.class);
					cursorPos.set(position.x + dragDropDest.centerOffsetX, position.y + dragDropDest.centerOffsetY);
					cursorEntity.getComponent(Display.class).visible = true; 
				}
			}
			
			private void applyState() {
				// The outline lights while hovered but not pressed, and also while pressed when
				// the predicted control mode is touch.
				boolean outlineOn = (hovered && !down)
						|| (down && DogSledSaga.inputListener.getPredictedControlMode() == ControlMode.TOUCH);
				bgOutlineQuad.setColor(outlineOn ? bgOutlineColor : bgColor);
				this.outlineOn = outlineOn;
			}
		};
		ButtonFactory.attachButtonFunctionality(dogBoxEntity, DOG_BOX_W, DOG_BOX_H, position, outlineButtonAction);
		
		Button dogBoxButton = e.getEntity().getComponent(Button.class);
		
		float nameTop = nameY + nameTextButtonDisplay.getHeight() + 3;
		// Sets the navigation rectangle, in box-local units, from 3 units above the name's top
		// edge up to the box's top edge.
		dogBoxButton.buttonNavRectangle = new Rectangle(0, nameTop, DOG_BOX_W, DOG_BOX_H - nameTop);
		dogBoxButton.buttonNavInVertList = true;
		// Sound, enter and exit, and touch gravity are turned off for the box button; taps that
		// swap a dog play their own sound.
		dogBoxButton.playSound = false;
		dogBoxButton.blockEnterExit = true;
		dogBoxButton.blockTouchGravity = true;
		
		//DRAG DROP ACTION
		dragDropDest.action = new DragDropDogsSystem.DragDropDest.Action() {
			@Override
			public void act(World world, DogBox draggedDogBox, DogData draggedDogData) {
				// Dropping a box on its own dog does nothing, and so does a drop where either dog
				// is missing from the lineup.
				if (draggedDogData.id != dogData.id) {
					IntArray lineup = teamData.dogsForTask;
					int displacedIndex = lineup.indexOf(dogData.id);
					if (displacedIndex != -1) {
						int draggedDogIndex = lineup.indexOf(draggedDogData.id);
						if (draggedDogIndex != -1) {
							// Swapping the two lineup entries exchanges the dogs' line positions;
							// the save happens before the boxes are rebuilt from the saved team
							// data.
							lineup.swap(draggedDogIndex, displacedIndex);
							SaveDataManager.get().saveTeamData();
							
							DisplacedDogBoxAnimSystem animSystem = world.getSystem(DisplacedDogBoxAnimSystem.class);
							animSystem.create(dogData.id, displacedIndex);
							animSystem.create(draggedDogData.id, displacedIndex);
							
							//Recreate the boxes to reflect indeces and so on.
							PreRaceScreen.createLineupDogBoxes(world, SaveDataManager.get().getTeamData(), raceTrack);
							
							//Keep selection
							if (DogSledSaga.inputListener.getLatestInputType() == InputType.BUTTON)
								world.getSystem(DogBoxSystem.class).setDraggedDogCardButtonSelected(draggedDogData.id);
						}
					}
				}
			}

			@Override
			public void hover(boolean b) {
				// Drag hover goes through the box button's action, so hovering a dragged dog over
				// this box lights its outline.
				dogBoxButton.action.setHovered(b);
			}
		};

		world.getSystem(GroupManager.class).add(dogBoxEntity, DOG_BOX_GROUP);
		
		return dogBoxEntity;
	}

	/**
	 * Creates the name button entity on an existing id; ParentPosition keeps it at (nameX, nameY)
	 * from the dog box, and its position is also set now so it is right before the parent system
	 * first runs.
	 */
	private static int createNameTextButton(int id, World world, LooseTextButtonDisplay buttonDisplay, ButtonAction nameTextAction, Position posOfParent, int nameX, int nameY) {
		EntityEdit e = world.edit(id);
		Button button = e.create(Button.class);

		Position position = e.create(Position.class);
		
		ParentPosition parentPosition = e.create(ParentPosition.class);
		parentPosition.position = posOfParent;
		parentPosition.xOffset = nameX;
		parentPosition.yOffset = nameY;
		
		position.set(posOfParent.x + nameX
				, posOfParent.y + nameY);

		button.action = nameTextAction;
		button.blockTouchGravity = true;
		nameTextAction.setDisplay(buttonDisplay);
		nameTextAction.setButton(button);
		button.rectangle.setSize(buttonDisplay.getWidth(), buttonDisplay.getHeight());
		button.buttonNavInVertList = true;
		
		return id;
	}
	
	/**
	 * Places the "Ready?" sign at (20, 179). The details button uses the same offset (138, 9) and
	 * size 92 by 33 as the sign's destination board, so the route text sits on that board.
	 */
	private static Entity createReadySign(World world, RaceTrack raceTrack) {
		Entity e = world.createEntity();
		
		Display display = e.edit().create(Display.class);
		display.z = ZList.LAYER1_C;
		display.displayable = createRaceSignNS("Ready?", 138, 9, 92, 33);
		
		Position position = e.edit().create(Position.class);
		position.set(20, 179);
		
		if (raceTrack != null)
			createRaceTrackDetailsButton(world, raceTrack, position, 138, 9, 92, 33);
		
		return e;
	}
	
	/**
	 * Builds the wooden race sign with its text and destination board.
	 */
	public static NestedSprite createRaceSignNS(String string, int destSignX, int destSignY, int destSignW, int destSignH) {
		NestedSprite ns = new NestedSprite();

		Sprite signL = DogSledSaga.instance.atlasManager.createSprite("woodsign1-left");
		signL.setOrigin(0, 0);
		signL.setScale(3);
		
		Sprite signC = DogSledSaga.instance.atlasManager.createSprite("woodsign1-mid");
		signC.setOrigin(0, 0);
		signC.setScale(183, 3); // stretched horizontally
		
		Sprite signR = DogSledSaga.instance.atlasManager.createSprite("woodsign1-right");
		signR.setOrigin(0, 0);
		signR.setScale(3);
		
		ns.addSprite(signL);
		ns.addSprite(signC, signL.getWidth() * 3, 0);
		ns.addSprite(signR, signL.getWidth() * 3 + 183, 0);
		
		Text mainText = new Text(string, Font.SUPERSCRIPT, true);
		mainText.setScale(3);
		ns.addSprite(mainText, 9, 20);
		
		Quad destSignShadow = new Quad(2, 25, CommonColor.WOOD_SIGN_SHADOW.get());
		// Two small shadow quads near the board's right and bottom edges give the destination
		// board a cast shadow.
		ns.addSprite(destSignShadow, 230, 15);
		Quad destSignShadow2 = new Quad(6, 2, CommonColor.WOOD_SIGN_SHADOW.get());
		ns.addSprite(destSignShadow2, 213, 7);
		
		Quad destBG = new Quad(destSignW, destSignH, WOOD_COLOR);
		ns.addSprite(destBG, destSignX, destSignY);
		
		return ns;
	}
	
	/**
	 * Instantiate a short description of a track in a button, which on activation shows the race details card in a modal overlay.
	 */
	public static Entity createRaceTrackDetailsButton(World world, final RaceTrack raceTrack, final Position posOfParent, int offsetX, int offsetY, final int boxW, final int boxH) {
		Entity entity = world.createEntity();
		EntityEdit e = entity.edit();
		
		NestedSprite ns = new NestedSprite();
		
		String startSceneName = raceTrack.startScene.getPresentableName();
		final LooseTextButtonDisplay startText = new LooseTextButtonDisplay();
		startText.setFontType(Font.WESTA);
		startText.setString(startSceneName);
		startText.setOutline(false);
		startText.setColor(Color.WHITE);
		startText.setFlashColor(Color.LIGHT_GRAY);
		startText.setDropColor(CommonColor.WOOD_SIGN_SHADOW.get());
		// Each pass drops two characters and appends an ellipsis until the text fits 10 units
		// narrower than the box; with a 92-wide box, the limit is 82. Math.max keeps the substring
		// length from going negative.
		if (startText.getWidth() > boxW - 10) {
			// This sure is brute-force.
			while (startText.getWidth() > boxW - 10) {
				startSceneName = startSceneName.substring(0, Math.max(0, startSceneName.length() - 2));
				startText.setString(startSceneName + "…");
			}
		}
		ns.addSprite(startText, 5, 21);
		
		final LooseTextButtonDisplay toText = new LooseTextButtonDisplay();
		toText.setFontType(Font.TEMPESTA);
		toText.setString("To");
		toText.setOutline(false);
		toText.setColor(Color.WHITE);
		toText.setFlashColor(Color.LIGHT_GRAY);
		toText.setDropColor(CommonColor.WOOD_SIGN_SHADOW.get());
		ns.addSprite(toText, 5, 12);
		
		String endSceneName = raceTrack.endScene.getPresentableName();
		final LooseTextButtonDisplay endText = new LooseTextButtonDisplay();
		endText.setFontType(Font.WESTA);
		endText.setString(endSceneName);
		endText.setOutline(false);
		endText.setColor(Color.WHITE);
		endText.setFlashColor(Color.LIGHT_GRAY);
		endText.setDropColor(CommonColor.WOOD_SIGN_SHADOW.get());
		if (endText.getWidth() > boxW - 10) {
			// This sure is brute-force.
			while (endText.getWidth() > boxW - 10) {
				endSceneName = endSceneName.substring(0, endSceneName.length() - 2);
				endText.setString(endSceneName + "…");
			}
		}
		ns.addSprite(endText, 5, 2);
		
		Display display = e.create(Display.class);
		display.displayable = ns;
		display.z = ZList.LAYER1_C;
		
		Position position = e.create(Position.class);
		// ParentPosition keeps the button at its offset from the sign; setting Position now places
		// it correctly from the start.
		position.set(posOfParent.x + offsetX, posOfParent.y + offsetY);
		
		ParentPosition parentPosition = e.create(ParentPosition.class);
		parentPosition.position = posOfParent;
		parentPosition.xOffset = offsetX;
		parentPosition.yOffset = offsetY;
		
		Button button = e.create(Button.class);
		button.rectangle.width = boxW;
		button.rectangle.height = boxH;
		
		//The modal will appear above it. Make that look nicer by bringing it up nearer the position of the button. 
		final Position centerSpawnerPos = new Position(GameRes.MIDDLE_X, GameRes.MIDDLE_Y);
		
		button.action = new ButtonAction() {
			@Override
			public void act() {
				NestedSprite raceDetailsNS = RaceDetailsCardFactory.createRaceDetailsCard(raceTrack);
				MenuGeneralFactory.createModalOverlay(world, raceDetailsNS, false, centerSpawnerPos);
			}
		};
		
		button.action.setDisplay(new IButtonDisplay() {
			@Override
			public void setDown(boolean b) {
				startText.setDown(b);
				toText.setDown(b);
				endText.setDown(b);
			}
			
			@Override
			public void setHover(boolean b) {
				startText.setHover(b);
				toText.setHover(b);
				endText.setHover(b);
			}
			
			@Override
			public void setEnabled(boolean b) {
				startText.setEnabled(b);
				toText.setEnabled(b);
				endText.setEnabled(b);
			}
			
			@Override
			public void update(float delta) {
				startText.update(delta);
				toText.update(delta);
				endText.update(delta);
			}
		});
		
		//Extend the nav rectangle leftwards to the screen edge.
		int leftOffset = (int)(offsetX + posOfParent.x);
		// leftOffset is the button's screen x; with the sign at x 20 and offset 138 it is 158, so
		// the nav rectangle starts 158 units to the left at screen x 0 and is 250 wide.
		button.buttonNavRectangle = new Rectangle(
				-leftOffset, 0
				, boxW + leftOffset, boxH);
		
		return entity;
	}

	/**
	 * Creates the "Start" button at (380 minus its width, 190), plus a red "Can't race" text with
	 * its right edge also at x 380. Each frame the button's update shows one and hides the other.
	 */
	private static Entity createStartButton(World world, final DogBoxOverseer overseer) {
		Text buttonText = new Text("Start", Font.TEMPESTA);
		buttonText.setScale(2);
		buttonText.setColor(Color.DARK_GRAY);
		
		final TextButtonDisplay buttonDisplay = new TextButtonDisplay(buttonText, 87, 34);


		Entity entity = ButtonFactory.createCustomButton(world, buttonDisplay, null
				, 380F - buttonDisplay.getWidth(), 190F);
		final Display displayC = entity.getComponent(Display.class);
		displayC.z = ZList.LAYER1_C;
		
		// Instead of a button in incapacitated mode, there is a red warning. The button's enabled state is updated every frame.
		
		Entity incapEntity = world.createEntity();
		EntityEdit e = incapEntity.edit();
		Display incapDisplay = e.create(Display.class);
		Text text = new Text("Can't race...", Font.RONDA_BOLD, true);
		text.setColor(CommonColor.RED_VAL.get());
		text.setOutlineColor(CommonColor.MENU_DARK_ENTITY.get());
		text.setVAlignment(VAlignment.CENTER);
		incapDisplay.displayable = text;
		incapDisplay.z = ZList.LAYER1_C;
		Position position = e.create(Position.class);
		// The warning is vertically centred on the 34-unit button height, at y 190 + 17.
		position.set(380F - text.getWidth(), 190F + (34 / 2F));
		
		Button button = entity.getComponent(Button.class);
		button.action = new ButtonAction(buttonDisplay) {
			@Override
			public void act() {
				// Pre-race processing runs on the saved team and current track before the
				// transition to the race screen.
				ProgressionUtils.preRaceProcessing(SaveDataManager.get().getTeamData(), RaceTrackManager.getRaceTrack());
				ScreenTransitionManager.ScreenTransition.DITHER_STRIPE.transitionTo(world, ScreenList.RACE
						, new Runnable() {
							@Override
							public void run() {
								// Dispose all screens so the race can't go back to a menu.
								ScreenManager.getInstance().disposeAllScreens();
							}
						});
			}
			
			@Override
			public void update(float delta) {
				super.update(delta);

				// While any box counts as incapacitated, the button is disabled and hidden and the
				// warning is shown.
				boolean incapMode = overseer.incapCount > 0;
				this.button.enabled = !incapMode;
				displayC.visible = !incapMode;
				incapDisplay.visible = incapMode;
			}
		};
		
		return entity;
	}
	
	/**
	 * Builds arrow-key bindings that move the cursor between grabbed-box drop targets: left and
	 * right step through the dog box centres, and up and down toggle to an off-duty target tagged
	 * "OffDutyTarget" when one exists. Each binding handles input only while a box is grabbed.
	 */
	public static InputActions createDogArrangeInputActions(World world) {
		final TagManager tagManager = world.getSystem(TagManager.class);
		final DogBoxOverseer overseer = world.getSystem(DogBoxSystem.class).getOverseer();
		final Position cursorPos = tagManager.getEntity("Cursor").getComponent(Position.class);
		
		// Set up the dog-boxes
		ImmutableBag<Entity> dogBoxEntities = world.getSystem(GroupManager.class).getEntities(DOG_BOX_GROUP);
		// Centres are gathered in the group's iteration order, and the hover index counts along
		// this order.
		final Array<GridPoint2> dogBoxPoints = new Array<>(dogBoxEntities.size());
		for (Entity e : dogBoxEntities) {
			DragDropDest dest = e.getComponent(DragDropDest.class);
			Position position = e.getComponent(Position.class);
			dogBoxPoints.add(new GridPoint2((int)position.x + dest.centerOffsetX, (int)position.y + dest.centerOffsetY));
		}
		
		// Set up the drop target for an off-duty dog, if there is one.
		final boolean hasOffDuty = tagManager.isRegistered("OffDutyTarget");
		final Entity offDutyEntity = hasOffDuty ? tagManager.getEntity("OffDutyTarget") : null;
		final DragDropDest offDutyDest = hasOffDuty ? offDutyEntity.getComponent(DragDropDest.class) : null;
		final Position offDutyBoxPosition = hasOffDuty ? offDutyEntity.getComponent(Position.class) : null;
		final GridPoint2 offDutyPoint = hasOffDuty ? new GridPoint2((int)offDutyBoxPosition.x + offDutyDest.centerOffsetX, (int)offDutyBoxPosition.y + offDutyDest.centerOffsetY) : null;
		
		return new InputActions() {
			// True while the cursor rests on the off-duty target; left and right are consumed but
			// ignored then.
			boolean onOffDuty;
			
			@Override
			protected ButtonInputActionBindings createButtonBindings() {
				ButtonInputActionBindings bindings = new ButtonInputActionBindings();
				bindings.bind(ButtonInput.LEFT, new ButtonInputActionBindings.Binding() {
					@Override
					public boolean press() {
						boolean handled;
						
						// With no grabbed box the press is unhandled, so input actions behind this
						// one in the array can use it.
						if (overseer.grabbedDogBox == null) {
							handled = false;
						} else {
							if (!onOffDuty)
								deltaDogIdx(-1);
							handled = true;
						}
						
						return handled;
					}
					
					@Override
					public boolean lift() {
						// The lift is claimed only while a box is grabbed, matching the press.
						return overseer.grabbedDogBox != null;
					}
				});
				bindings.bind(ButtonInput.RIGHT, new ButtonInputActionBindings.Binding() {
					@Override
					public boolean press() {
						boolean handled = true;
						
						if (overseer.grabbedDogBox == null)
							handled = false;
						else if (!onOffDuty)
							deltaDogIdx(1);
						
						return handled;
					}
					
					@Override
					public boolean lift() {
						return overseer.grabbedDogBox != null;
					}
				});
				bindings.bind(ButtonInput.UP, new ButtonInputActionBindings.Binding() {
					@Override
					public boolean press() {
						boolean handled;
						
						if (overseer.grabbedDogBox == null) {
							handled = false;
						} else {
							if (offDutyPoint != null)
								toggleOffDutySelect();
							handled = true;
						}
						
						return handled;
					}
					
					@Override
					public boolean lift() {
						return overseer.grabbedDogBox != null;
					}
				});
				bindings.bind(ButtonInput.DOWN, new ButtonInputActionBindings.Binding() {
					@Override
					public boolean press() {
						boolean handled;
						
						if (overseer.grabbedDogBox == null) {
							handled = false;
						} else {
							if (offDutyPoint != null)
								toggleOffDutySelect();
							handled = true;
						}
						
						return handled;
					}
					
					@Override
					public boolean lift() {
						return overseer.grabbedDogBox != null;
					}
				});
				
				return bindings;
			}
			
			private void toggleOffDutySelect() {
				onOffDuty = !onOffDuty;
				if (onOffDuty) {
					assert offDutyPoint != null;
					cursorPos.set(offDutyPoint.x, offDutyPoint.y);
				} else {
					// Leaving the off-duty target with a zero step puts the cursor back on the box
					// at the current hover index.
					deltaDogIdx(0);
				}
			}
			
			private void deltaDogIdx(int dir) {
				// The hover index moves by dir and wraps by the number of box centres through
				// Range.mod, and the cursor jumps to that centre.
				overseer.buttonInputHoveredDogIndex = Range.mod(
						overseer.buttonInputHoveredDogIndex + dir
						, dogBoxPoints.size);
				GridPoint2 pos = dogBoxPoints.get(overseer.buttonInputHoveredDogIndex);
				cursorPos.set(pos.x, pos.y);
			}
			
			@Override
			protected PointerInputActionBindings createPointerBindings() {
				// Pointer input gets an empty binding set; pointer dragging goes through each
				// box's button action.
				return new PointerInputActionBindings();
			}
		};
	}
	
	@Override
	public boolean hasBackButton() {
		TeamData teamData = SaveDataManager.get().getTeamData();
		// Demo teams get no back button, and goBack ignores them too.
		return teamData.type != TeamData.Type.DEMO;
	}
	
	@Override
	public void goBack() {
		if (SaveDataManager.get().getTeamData().type == TeamData.Type.DEMO)
			return;
		
		RaceTrack raceTrack = RaceTrackManager.getRaceTrack();
		// Clearing a qualifying track makes initialize generate a new track for the league the
		// next time the screen is built.
		if (raceTrack != null && raceTrack.qualifying) {
			//A qualifying track is not kept when leaving, so clear it.
			RaceTrackManager.setRaceTrack(null);
		}
		super.goBack();
	}

	@Override
	public ScreenList getBackButtonDestination() {
		return ScreenList.KENNEL;
	}
	
	@Override
	protected Array<ScreenTransition> getTransitionsOut() {
		// Adds the dither-stripe and dip-to-white transitions to those from the parent class.
		Array<ScreenTransition> transitionsOut = super.getTransitionsOut();
		transitionsOut.add(ScreenTransition.DITHER_STRIPE);
		transitionsOut.add(ScreenTransition.DIP_TO_WHITE);
		return transitionsOut;
	}

	@Override
	public Array<String> getRequiredAtlases() {
		Array<String> atlases = super.getRequiredAtlases();
		TeamData teamData = SaveDataManager.get().getTeamData();
		
		atlases.add("race-details");
		atlases.add("wood-board");
		atlases.add("dog-icons");
		atlases.add("dog-portraits");
		
		final RaceTrack raceTrack = RaceTrackManager.getRaceTrack();
		// Only lineup dogs in racing slots load their breed atlases; the min bound stops the loop
		// at the end of a short lineup.
		for (int i = 0, l = Math.min(teamData.dogsForTask.size, raceTrack.teamSize); i < l; i++) {
			DogData dogData = DogDataUtils.getDogDataByID(teamData, teamData.dogsForTask.get(i));
			assert dogData != null;
			dogData.breed.addRequiredAtlases(atlases);
		}
		
		return atlases;
	}
	
	@Override
	protected boolean hasPadding() {
		// The screen turns off the padding the menu base class would otherwise apply.
		return false;
	}

	@Override
	protected void startMusic() {
		MusicManager.get().playNewMusic(Song.Tag.STANDARD_RACE);
	}

}
