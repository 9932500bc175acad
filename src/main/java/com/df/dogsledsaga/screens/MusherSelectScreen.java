/*
 * Shows a "Select a musher" header and two clickable musher figures, FUR_HOOD mirrored on the left
 * and ORIGINAL on the right. Each figure is one entity with Display, Position and Button
 * components, and its action opens a prompt overlay with that musher's license. Confirming the
 * prompt writes the musher type into the saved TeamData, saves it and dips to black to the screen
 * chosen by ScreenSelectionUtils. The header fades out whenever the ButtonsSystem layer is not 0.
 * The screen adds no systems of its own.
 */
package com.df.dogsledsaga.screens;

import com.artemis.Entity;
import com.artemis.EntityEdit;
import com.artemis.World;
import com.artemis.WorldConfigurationBuilder;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.components.Update;
import com.df.dfgdxshared.components.Update.Action;
import com.df.dfgdxshared.display.Text.HAlignment;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.GameRes;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.musher.Musher;
import com.df.dogsledsaga.c.musher.Musher.FullDisplayPart;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.c.team.TeamData.Type;
import com.df.dogsledsaga.c.ui.Button;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Sprite;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.display.displayables.buttons.WiggleButtonDisplay;
import com.df.dogsledsaga.enums.CommonColor;
import com.df.dogsledsaga.enums.Font;
import com.df.dogsledsaga.enums.MusherType;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.enums.SledType;
import com.df.dogsledsaga.enums.states.MusherLegState;
import com.df.dogsledsaga.factories.menu.MenuGeneralFactory;
import com.df.dogsledsaga.factories.menu.MusherLicenseFactory;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.managers.ScreenTransitionManager.ScreenTransition;
import com.df.dogsledsaga.screens.abstracts.AbstractMenuScreen;
import com.df.dogsledsaga.screens.utils.ScreenSelectionUtils;
import com.df.dogsledsaga.systems.ui.ButtonsSystem;
import com.df.dogsledsaga.uiactions.ButtonAction;

public class MusherSelectScreen extends AbstractMenuScreen {
	/**
	 * Lighten colour for a figure that is not hovered; hovering swaps it for black.
	 */
	private static final Color deselectColor = Color.valueOf("2d363e");
	
	@Override
	protected void addSystems(WorldConfigurationBuilder worldConfiguration) {
	}

	@Override
	protected void initialize() {
		super.initialize();
		
		createHeader(world);
		
		TeamData teamData = SaveDataManager.get().getTeamData();
		
		createMusherButton(world, teamData, MusherType.FUR_HOOD, false);
		createMusherButton(world, teamData, MusherType.ORIGINAL, true);
	}
	
	/**
	 * When right is false, every sprite gets an x scale of -2 instead of 2. With origin 0 it is
	 * then drawn leftwards from its anchor, so each one is shifted right by its scaled width. For
	 * example, a 20 px sprite at scale -2 spans -40..0, and the +40 offset puts it back at 0..40.
	 */
	private static Entity createMusherButton(World world, TeamData teamData, MusherType musherType, boolean right) {
		Entity entity = world.createEntity();
		EntityEdit e = entity.edit();
		
		NestedSprite ns = new NestedSprite(), faceNS = new NestedSprite();
		
		SledType sledType = SledType.ORIGINAL;
		// Only the fur-hood musher gets these scale values; every other type passes null.
		float[] furHoodScales = musherType == MusherType.FUR_HOOD ? new float[] {30.083565f,0.63f,0.57f} : null;
		Musher musher = new Musher(musherType, sledType, furHoodScales);
		MusherLegState.IDLE.start(musher, true);
		musher.fullDisplay.setSprite(FullDisplayPart.KNOT.ordinal(), null);
		// The sled width times the display scale of 2. It sets the figure's horizontal offset, its
		// screen x and the button width.
		float musherWidth = musher.sledNS.getWidth()*2;
		musher.fullDisplay.setOrigin(0, 0);
		musher.fullDisplay.setScale(right ? 2f : -2f, 2f);
		musher.fullDisplay.setLightenColor(deselectColor);

		Sprite outline = DogSledSaga.instance.atlasManager.createSprite(musherType == MusherType.FUR_HOOD ? "musherselect-f-outline" : "musherselect-m-outline");
		Color outlineColor = CommonColor.MENU_BG_ACCENT.get();
		outline.setColor(outlineColor);
		outline.setOrigin(0, 0);
		outline.setScale(right ? 2f : -2f, 2f);
		
		// Made from the same outline image as the face and tinted as a shadow. It sits 2 px to the
		// right of and 2 px below the face group, and it is drawn at 0.4 alpha.
		Sprite drop = DogSledSaga.instance.atlasManager.createSprite(musherType == MusherType.FUR_HOOD ? "musherselect-f-outline" : "musherselect-m-outline");
		drop.setColor(CommonColor.MENU_SHADOW_COLOR.get());
		drop.setOrigin(0, 0);
		drop.setScale(right ? 2f : -2f, 2f);
		
		faceNS.addSprite(outline, !right ? outline.getWidth()*2f : 0f, 0);
		faceNS.addSprite(musher.fullDisplay, (!right ? musherWidth : 0f) + 2f, 2f);
		
		ns.addSprite(drop, (!right ? drop.getWidth()*2f : 0f) + 2f, 0);
		// Index 0 is the drop, added just above; index 1 is faceNS, which setPivot moves.
		ns.setSpriteAlpha(0, 0.4f);
		ns.addSprite(faceNS, 0f, 2f);

		Display display = e.create(Display.class);
		display.displayable = ns;
		
		Position position = e.create(Position.class);
		// The right figure's right edge lands at 382: with musherWidth 100, x is 282. The left
		// figure always starts at 44.
		position.x = right ? 382f - musherWidth : 44f;
		position.y = 78f;
		ButtonAction action = new MusherConfirmButtonAction(world, teamData, musherType);
		
		WiggleButtonDisplay buttonDisplay = new WiggleButtonDisplay(outlineColor) {
			@Override
			protected void setFlash(Color color) {
				outline.setColor(color);
			}
			@Override
			protected void setPivot(int pivot) {
				// Moves the face group along the diagonal toward the drop. Pivot 0 places it at
				// (0,2). Pivot 2 places it at (2,0), which is the drop's own offset, so the face
				// covers its shadow.
				ns.setSpritePos(1, pivot, 2-pivot);
			}

			@Override
			public void setHover(boolean b) {
				super.setHover(b);
				musher.fullDisplay.setLightenColor(b ? Color.BLACK : deselectColor);
			}
		};
		
		action.setDisplay(buttonDisplay);

		Button button = e.create(Button.class);
		// The hit area is the figure's bounds grown by xPad and yPad on each side. Its height uses
		// the full display height times the scale of 2.
		button.rectangle.x = position.x - button.xPad;
		button.rectangle.y = position.y - button.yPad;
		button.rectangle.width = button.xPad*2 + musherWidth;
		button.rectangle.height = musher.fullDisplay.getHeight()*2f + button.yPad*2;
		button.action = action;
		
		return entity;
	}
	
	private static Entity createHeader(World world) {
		Entity entity = world.createEntity();
		EntityEdit e = entity.edit();
		
		Display display = e.create(Display.class);
		Text text = new Text("Select a musher", Font.SUPERSCRIPT, HAlignment.CENTER);
		text.setOutline(true);
		text.setScale(3);
		display.displayable = text;
		
		Position position = e.create(Position.class);
		position.set(GameRes.MIDDLE_X, 43f);
		
		// Looked up once here and captured by the update closure rather than fetched every frame.
		ButtonsSystem buttonsSystem = world.getSystem(ButtonsSystem.class);
		
		Update update = e.create(Update.class);
		update.action = new Action() {
			@Override
			public void update(World world) {
				boolean shouldShow = buttonsSystem.getCurrentLayer() == 0;
				// Eases alpha toward 1 on layer 0 and toward 0 otherwise, closing 20% of the gap
				// on each update. Fading out from 1 goes 0.8, then 0.64, then 0.512.
				display.alpha += (((shouldShow ? 1 : 0)-display.alpha))*0.2;
			}
		};
		
		return entity;
	}

	@Override
	public ScreenList getBackButtonDestination() {
		TeamData teamData = SaveDataManager.get().getTeamData();
		// Back leads to the main menu only when saved team data exists and is of CAREER type;
		// otherwise the result is null.
		return teamData == null || teamData.type != Type.CAREER ? null : ScreenList.MAIN_MENU;
	}
	
	@Override
	protected Array<ScreenTransition> getTransitionsOut() {
		Array<ScreenTransition> transitionsOut = super.getTransitionsOut();
		// DIP_TO_BLACK is appended after whatever transitions the base screen returns.
		transitionsOut.addAll(new ScreenTransition[] {
				ScreenTransition.DIP_TO_BLACK
		});
		return transitionsOut;
	}
	
	@Override
	public Array<String> getRequiredAtlases() {
		Array<String> atlases = super.getRequiredAtlases();
		atlases.add("musher-select");
		atlases.add("musher-standard");
		atlases.add("musher-head-standard");
		atlases.add("musher-furhood");
		atlases.add("musher-license");
		atlases.add("race-basics");
		
		return atlases;
	}
	
	private static final class MusherConfirmButtonAction extends ButtonAction {

		private World world;
		private TeamData teamData;
		private MusherType type;

		private MusherConfirmButtonAction(World world, TeamData teamData, MusherType type) {
			this.world = world;
			this.teamData = teamData;
			this.type = type;
		}
		
		@Override
		public void act() {
			// Builds this musher's license at double scale and passes it to a prompt overlay. The
			// overlay's "Select" choice is wired to MusherSelectButtonAction.
			NestedSprite ns = MusherLicenseFactory.createMusherLicense(type);
			ns.setScale(2f);
			
			MenuGeneralFactory.createPromptOverlay(
					world, ns, 92, 73, "Select this\nmusher?", "Select", "Cancel", 
					272, new MusherSelectButtonAction(teamData, type, world), 1);
		}
		
	}
	
	private static final class MusherSelectButtonAction extends ButtonAction {
		private TeamData teamData;
		private MusherType type;
		private final World world;

		private MusherSelectButtonAction(TeamData teamData, MusherType type, World world) {
			this.teamData = teamData;
			this.type = type;
			this.world = world;
		}
		
		@Override
		public void act() {
			// The type is stored and the team data saved before the transition starts, so the
			// choice is persisted whichever screen comes next.
			teamData.musherType = type;
			SaveDataManager.get().saveTeamData();
			ScreenList dest = ScreenSelectionUtils.getNextScreen();
			ScreenTransition.DIP_TO_BLACK.transitionTo(world, dest);
		}
	}
}
