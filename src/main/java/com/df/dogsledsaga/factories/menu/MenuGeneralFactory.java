/*
 * Builds full-screen modal overlays as Artemis entities: a dimmed backdrop with content on top,
 * closed by a click anywhere. Every createModalOverlay overload ends in the float-and-offset
 * version, which keeps the content box inside the current screen and puts its click handling one
 * layer above the ButtonsSystem's current layer. createPromptOverlay builds a fading backdrop
 * entity holding left-side contents and a prompt, plus a yes button and an optional no button. It
 * returns all of them in one array, tags each with the "PromptOverlay" group, and the no button
 * deletes them together.
 */
package com.df.dogsledsaga.factories.menu;

import com.artemis.Entity;
import com.artemis.EntityEdit;
import com.artemis.World;
import com.artemis.managers.GroupManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.components.Update;
import com.df.dfgdxshared.utils.Interpolation;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.GameRes;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.ui.Button;
import com.df.dogsledsaga.display.displayables.IDisplayable;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Quad;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.display.displayables.buttons.TextButtonDisplay;
import com.df.dogsledsaga.enums.CommonColor;
import com.df.dogsledsaga.enums.Font;
import com.df.dogsledsaga.enums.ZList;
import com.df.dogsledsaga.factories.ui.ButtonFactory;
import com.df.dogsledsaga.systems.ui.ButtonsSystem;
import com.df.dogsledsaga.uiactions.ButtonAction;

public class MenuGeneralFactory {

	public static Entity createModalOverlay(World world, IDisplayable contents, boolean makeContainer, Position spawnerPosition){
		// Offsets default to zero.
		return createModalOverlay(world, contents, makeContainer, spawnerPosition, 0, 0);
	}
	
	public static Entity createModalOverlay(World world, IDisplayable contents, boolean makeContainer, float spawnerX, float spawnerY){
		return createModalOverlay(world, contents, makeContainer, spawnerX, spawnerY, 0, 0);
	}
	
	public static Entity createModalOverlay(World world, IDisplayable contents, boolean makeContainer, Position spawnerPosition, int offsetX, int offsetY){
		// Unpacks the Position into plain coordinates.
		return createModalOverlay(world, contents, makeContainer, spawnerPosition.x, spawnerPosition.y, offsetX, offsetY);
	}
	
	/** The box we create is centered on the spawner position. Layer will be one above whatever the top button layer is. */
	public static Entity createModalOverlay(World world, IDisplayable contents, boolean makeContainer, float spawnerX, float spawnerY, int offsetX, int offsetY){
		Entity entity = world.createEntity();
		EntityEdit e = entity.edit();
		Display display = e.create(Display.class);
		NestedSprite ns = new NestedSprite();
		// The backdrop sits at the nested sprite's origin, and the entity is placed at (-MIDDLE_X,
		// -MIDDLE_Y) below. Every other sprite adds MIDDLE_X/MIDDLE_Y back, so destX and destY are
		// in the spawner's coordinate space.
		ns.addSprite(new Quad(852f, 480f, CommonColor.MENU_DARK_TRANSP_ENTITY.get()));
		// The box is the contents plus 12 px padding left and right and 10 px top and bottom,
		// matching the 12/10 offset used when the contents are added.
		int w = (int)(contents.getWidth() + 24f);
		int h = (int)(contents.getHeight() + 20f);
		// Centres the box on the spawner: spawnerX 100 with contents 76 wide gives w 100 and destX
		// 50, before offsetX.
		int destX = (int)(spawnerX - w / 2f) + offsetX;
		int destY = (int)(spawnerY - h / 2f) + offsetY;
		// Move it as necessary, leaving a little bit of padding. We don't pad one axis if the screen isn't big enough.
		int edgePadX = (GameRes.currentWidth - 48f < w) ? 0 : 24;
		int edgePadY = (GameRes.currentHeight - 48f < h) ? 0 : 24;
		// Max is applied before min, so a box wider than the screen ends up right-aligned. With
		// origin 0, width 400, w 100 and pad 24, destX is kept within 24..276.
		destX = (int)Math.min((int)Math.max(destX, GameRes.screenOriginX + edgePadX), GameRes.screenOriginX + GameRes.currentWidth - edgePadX - w);
		destY = (int)Math.min((int)Math.max(destY, GameRes.screenOriginY + edgePadY), GameRes.screenOriginY + GameRes.currentHeight - edgePadY - h);
		if(makeContainer){
			// The shadow is the outline's size, shifted 2 px right and 2 px down (destX, destY - 4
			// against destX - 2, destY - 2), and it is added before the outline.
			Quad boxShadow = new Quad(w + 4, h + 4, new Color(0, 0, 0, 0.25f));
			ns.addSprite(boxShadow, destX -2 + 2 + GameRes.MIDDLE_X, destY - 2 - 2 + GameRes.MIDDLE_Y);
			Quad boxOutline = new Quad(w + 4, h + 4, CommonColor.MENU_LIGHT_ENTITY.get());
			ns.addSprite(boxOutline, destX - 2 + GameRes.MIDDLE_X, destY - 2 + GameRes.MIDDLE_Y);
			// The inner background is 2 px smaller than the outline on every side, leaving a 2 px
			// border.
			Quad boxBG = new Quad(w, h, CommonColor.MENU_ENTITY.get());
			ns.addSprite(boxBG, destX + GameRes.MIDDLE_X, destY + GameRes.MIDDLE_Y);
		}
		ns.addSprite(contents, destX + 12 + GameRes.MIDDLE_X, destY + 10 + GameRes.MIDDLE_Y);
		display.displayable = ns;
		display.z = ZList.UI_F;
		Position position = e.create(Position.class);
		position.set(-GameRes.MIDDLE_X, -GameRes.MIDDLE_Y);
		// The click deletes only this entity. The contents are a sprite inside it, so they
		// disappear with it.
		ButtonFactory.attachClickAnywhereButtonFunctionality(entity, new ButtonAction() {
			@Override public void act() {
				entity.deleteFromWorld();
			}
		});
		// Reads the current layer once, at creation, and relies on the attach call having added a
		// Button component.
		entity.getComponent(Button.class).layer = world.getSystem(ButtonsSystem.class).getCurrentLayer() + 1; //put on top of any buttons
		return entity;
	}
	
	
	/**
	 * Returns the backdrop first, then the yes button, then the no button if cancelString is not
	 * null. Pressing yes runs yesAction as given; only the no button and the backdrop click delete
	 * these entities here.
	 */
	public static Array<Entity> createPromptOverlay(World world, IDisplayable leftContents, int leftContentsX, int leftContentsY, String promptString, String actString, String cancelString, int rightContentsLeftEdge, ButtonAction yesAction, int buttonLayer){
		Entity entity = world.createEntity();
		EntityEdit e = entity.edit();
		Array<Entity> entities = new Array<>();
		entities.add(entity);
		
		NestedSprite ns = new NestedSprite();
		ns.addSprite(new Quad(852f, 480f, CommonColor.MENU_DARK_ENTITY.get()), -GameRes.MIDDLE_X, -GameRes.MIDDLE_Y);
		// Sprite 0 is the backdrop. This alpha is replaced on the first update by 0.85 times the
		// fade value.
		ns.setSpriteAlpha(0, 0.9f);
		Display display = e.create(Display.class);
		display.displayable = ns;
		display.z = ZList.UI_C;	
		e.create(Position.class);
		
		
		ns.addSprite(leftContents, leftContentsX, leftContentsY);
		// Sprite 1 is leftContents, which starts fully transparent.
		ns.setSpriteAlpha(1, 0);
		e.create(Update.class).action = new Update.Action() {		
			// The fade lasts 1/6 s. At a delta of 1/60, frame one gives a = 0.1, backdrop alpha
			// 0.085, and leftContents 8 units below leftContentsY easing toward it. About ten
			// frames reach a = 1.
			final float dur = 0.1f / 0.6f;
			float t;
			@Override public void update(World world) {
				// Adds the current delta before computing, so the first frame already shows
				// progress.
				float a = Range.clamp((t + world.delta) / dur);
				ns.setSpriteAlpha(0, 0.85f * a);
				ns.setSpriteAlpha(1, a);
				ns.setSpriteY(1, leftContentsY - Interpolation.pow2Out.apply(8, 0, a));
				t += world.delta;
				// a is clamped to 1, so the final frame puts the contents exactly at leftContentsY
				// before the Update component is removed.
				if(a >=1){
					entity.edit().remove(Update.class);
				}
			}
		};
		
		
		Text promptText = new Text(promptString, Font.SUPERSCRIPT, true);
		promptText.setScale(2);
		promptText.setVAlignment(com.df.dfgdxshared.display.Text.VAlignment.BOTTOM);
		// The prompt text is bottom-aligned at y 147. The yes button sits 50 below it and the no
		// button a further 46 below.
		ns.addSprite(promptText, rightContentsLeftEdge, 147);
		
		// Without a cancel string there is no no button, and clicking the backdrop does nothing.
		boolean shouldAddNoButton = cancelString != null;

		//Add the displays, making sure they are big enough for the text, with the same width and height
		TextButtonDisplay yesButtonDisplay = TextButtonDisplay.createBigButton(actString, false, true);
		// The no display is built and sized whether or not its button is created, so it always
		// takes part in the size match.
		TextButtonDisplay noButtonDisplay = TextButtonDisplay.createBigButton(cancelString, true, false);
		// Both buttons get the larger size: widths 60 and 84 make both 84.
		int biggerW = (int) Math.max(yesButtonDisplay.getWidth(), noButtonDisplay.getWidth());
		yesButtonDisplay.setWidth(biggerW);
		noButtonDisplay.setWidth(biggerW);
		int biggerH = (int) Math.max(yesButtonDisplay.getHeight(), noButtonDisplay.getHeight());
		yesButtonDisplay.setHeight(biggerH);
		noButtonDisplay.setHeight(biggerH);
		
		yesAction.setDisplay(yesButtonDisplay);

		// Iterates the shared list when clicked, so it also deletes the entities added after this
		// point.
		ButtonAction noButtonAction = new ButtonAction(noButtonDisplay){
			@Override
			public void act() {
				for(Entity e : entities){
					e.deleteFromWorld();
				}
			}
		};

		Entity yesButtonEntity = ButtonFactory.createCustomButton(world, yesButtonDisplay, yesAction, rightContentsLeftEdge, 147 - 50);
		Button enterButton = yesButtonEntity.getComponent(Button.class);
		enterButton.layer = buttonLayer;
		Display enterEntityDisplay = yesButtonEntity.getComponent(Display.class);
		enterEntityDisplay.z = ZList.UI_F;
		
		entities.add(yesButtonEntity);
		
		if(shouldAddNoButton){
			Entity noButtonEntity = ButtonFactory.createCustomButton(world, noButtonDisplay, noButtonAction, rightContentsLeftEdge, 147 - 50 - 46);
			Button noButton = noButtonEntity.getComponent(Button.class);
			noButton.layer = buttonLayer;
			Display noEntityDisplay = noButtonEntity.getComponent(Display.class);
			noEntityDisplay.z = ZList.UI_F;
			entities.add(noButtonEntity);
		}
				
		// The backdrop dismisses only when a cancel option exists; otherwise the prompt can be
		// left only through the yes action.
		ButtonFactory.attachClickAnywhereButtonFunctionality(entity, new ButtonAction() {
			@Override public void act() {
				if(shouldAddNoButton){
					for(Entity e : entities){
						e.deleteFromWorld();
					}
				}
			}
		});
		// The backdrop and both buttons share buttonLayer.
		entity.getComponent(Button.class).layer = buttonLayer; 
		// Requires a GroupManager registered in the world.
		for(Entity createdEntity : entities) world.getSystem(GroupManager.class).add(createdEntity, "PromptOverlay");
		return entities;
	}

	
	
	
}
