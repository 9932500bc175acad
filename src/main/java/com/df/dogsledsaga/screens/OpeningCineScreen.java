/*
 * Plays a three-step opening cinematic, then hands off to the next screen. One overseer entity,
 * found by its tag, holds the current step, the time spent in it, the step's duration and the
 * entities the step spawned. Each frame the overseer system adds to that time. A click anywhere
 * sets shouldEnd, which fades out the step's entities and starts the next step, or leaves the
 * screen on the last step. The overseer's own update action shows a click-to-continue popup once
 * the step has run its duration, and removes it when the next step resets the time.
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
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Array;
import com.df.dfgdxshared.components.CrawlText;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.components.Update;
import com.df.dfgdxshared.utils.Interpolation;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.GameRes;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.display.FadeOut;
import com.df.dogsledsaga.c.ui.Button;
import com.df.dogsledsaga.data.Notification;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Quad;
import com.df.dogsledsaga.display.displayables.Sprite;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.enums.CommonColor;
import com.df.dogsledsaga.enums.Font;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.enums.ZList;
import com.df.dogsledsaga.managers.DemoManager;
import com.df.dogsledsaga.managers.ScreenTransitionManager.ScreenTransition;
import com.df.dogsledsaga.screens.abstracts.AbstractMenuScreen;
import com.df.dogsledsaga.screens.utils.ScreenSelectionUtils;
import com.df.dogsledsaga.systems.CrawlTextSystem;
import com.df.dogsledsaga.systems.DisposeActionSystem;
import com.df.dogsledsaga.systems.FadeOutSystem;
import com.df.dogsledsaga.uiactions.ButtonAction;

public class OpeningCineScreen extends AbstractMenuScreen
{
	/**
	 * The same key registers the overseer in createOverseer and looks it up in the system, so both
	 * must use this constant.
	 */
	public static final String OVERSEER_TAG = "OpeningCineScreenOverseer";
	
	@Override protected void prepare(WorldConfigurationBuilder worldConfigBuilder)
	{
		super.prepare(worldConfigBuilder);
	}
	
	
	@Override
	protected void addSystems(WorldConfigurationBuilder worldConfiguration)
	{
		// CrawlTextSystem reveals the text built by the steps. FadeOutSystem runs the FadeOut that
		// the overseer system adds to a step's entities when that step ends.
		worldConfiguration.with(new CrawlTextSystem());
		worldConfiguration.with(new FadeOutSystem());
		worldConfiguration.with(new OpeningCinematicOverseerSystem());
	}
	
	
	@Override
	protected void initialize()
	{
		super.initialize();
		
		// Only one overseer should exist per screen, because the tag lookup returns a single
		// entity.
		createOverseer(world);
		Notification.OPENING_CINE.clear();
	}
	
	
	
	
	/**
	 * Builds the entity that drives the cinematic: the Overseer state, a full-screen click button,
	 * a dimming backdrop and the popup logic. Without the tag registration at the end, the
	 * overseer system would find nothing and the cinematic would never start.
	 */
	public static Entity createOverseer(World world)
	{
		Entity entity = world.createEntity();
		EntityEdit e = entity.edit();
		
		// Overseer
		final Overseer overseer = new Overseer();
		e.add(overseer);
		
		// Button
		Button button = e.create(Button.class);
		// Any click counts, not only clicks inside the backdrop's bounds.
		button.clickAnywhere = true;
		button.action = new ButtonAction()
		{
			@Override public void act()
			{
				// This only requests the advance; the system consumes shouldEnd on its next frame
				// and clears it, so clicks while disabled do nothing.
				if(isEnabled())
				{
					overseer.shouldEnd = true;
				}
			}
		};
		
		// Display
		NestedSprite ns = new NestedSprite();
		// With Position left at its default, the offset makes the 852x480 quad span x -213 to 639
		// and y -120 to 360.
		ns.addSprite(new Quad(852, 480, CommonColor.MENU_TRANSP_ENTITY.get()), -213, -120);
		
		final Display display = e.create(Display.class);
		display.z = ZList.UI_B;
		display.displayable = ns;
		// Starts invisible. The update adds .1 per frame, a per-frame step rather than a
		// delta-based one, so it is opaque after about ten frames.
		display.alpha = 0;
		
		// Position
		e.create(Position.class);
		
		// Update
		Update update = e.create(Update.class);
		update.action = new Update.Action()
		{
			// Remembers the last state so the popup is created or deleted only when the state
			// changes, not every frame.
			boolean wasOn;
			@Override public void update(World world)
			{
				boolean on;
				
				// The continue popup is on once the current step has run its duration
				if(overseer.stepTime > overseer.endingDelay)
				{
					on = true;
				}
				else
				{
					on = false;
				}
				
				
				// Fade in at the start
				if(display.alpha < 1)
				{
					display.alpha = Range.clamp(display.alpha + .1f);
				}
				
				// Show or hide the "click to continue" popup
				if(on != wasOn)
				{
					wasOn = on;
					
					if(on)
					{
						// Show on-screen
						DemoManager.createClickToContinuePopup(world, null);
					}
					else
					{
						// Hide on-screen
						TagManager tagManager = world.getSystem(TagManager.class);
						// The popup may already be gone, so only a registered tag is deleted.
						if(tagManager.isRegistered("ContinueInputPopup"))
						{
							world.delete(tagManager.getEntityId("ContinueInputPopup"));
						}
					}
				}
			}
		};
		world.getSystem(TagManager.class).register(OVERSEER_TAG, entity);
		return entity;
	}
	
	
	
	
	/**
	 * Builds a text entity that CrawlText reveals after delay seconds. Delays are passed as frames
	 * over 60, for example 36f/60f is 0.6s. A wrapW of -1 leaves the text unwrapped.
	 */
	private static Entity createCrawlingText(World world, int x, int y, float wrapW, float delay, String string)
	{
		Entity entity = world.createEntity();
		EntityEdit e = entity.edit();
		
		Text text = new Text(string, Font.RONDA);
		text.setVAlignment(com.df.dfgdxshared.display.Text.VAlignment.CENTER);
		if(wrapW != -1)
		{
			text.setWrapW(wrapW);
		}
		
		// Display
		Display display = e.create(Display.class);
		display.displayable = text;
		
		// Crawl text
		CrawlText crawlText = new CrawlText(text, .02f);
		crawlText.delay = delay;
		e.add(crawlText);
		
		// Position
		Position position = e.create(Position.class);
		position.set(x, y);
		
		return entity;
	}
	
	
	private static Entity createMSSLogo(World world)
	{
		Entity entity = world.createEntity();
		EntityEdit e = entity.edit();
		
		// The texture is loaded outside the atlas, so the DisposeAction frees it when the entity
		// is disposed.
		final Texture texture = new Texture(Gdx.files.internal("data/img/opening-cine-1-mss.png"));
		e.create(DisposeActionSystem.DisposeAction.class).action = new Runnable()
		{
			@Override public void run()
			{
				texture.dispose();
			}
		};
		
		// Display
		Display display = e.create(Display.class);
		display.displayable = new Sprite(texture);
		
		// Position
		final Position position = e.create(Position.class);
		// y=18 is only the resting spot; the update moves it first.
		position.set(34, 18);
		
		// Update
		final Update update = e.create(Update.class);
		update.action = new Update.Action()
		{
			float t;
			final float dur = 32f/60f;
			@Override public void update(World world)
			{
				t += world.delta;
				// Limiting prog to 1 keeps the logo at y=18 once t passes 32/60s. It slides down
				// from y=480 with sineOut.
				float prog = Range.limit(t / dur, 0f, 1f);
				position.y = Interpolation.sineOut.apply(480, 18, prog);
			}
		};
		// Running the action once right away sets the start position, so the first rendered frame
		// does not show the logo already at rest.
		update.action.update(world);
		
		return entity;
	}
	
	
	
	
	/**
	 * Builds the mentor panel: a colored quad, a 2x portrait and an outlined name. It slides in
	 * from x=852 to 66 over .6s while the name crawls in after 40/60s.
	 */
	private static Entity createMentorBox(World world)
	{
		Entity entity = world.createEntity();
		EntityEdit e = entity.edit();
		
		// Display
		NestedSprite ns = new NestedSprite();
		
		// Background
		Quad quad = new Quad(294, 112, Color.valueOf("8fa5bb"));
		ns.addSprite(quad);
		
		// Portrait
		Sprite mentor = DogSledSaga.instance.atlasManager.createSprite("raleigh-portrait");
		// With the origin at 0,0 the 2x scale grows from the offset 178,0 instead of around the
		// sprite's center.
		mentor.setOrigin(0, 0);
		mentor.setScale(2f);
		ns.addSprite(mentor, 178, 0);
		
		// Name
		Text name = new Text("Raleigh", Font.WESTA, true);
		name.setOutlineColor(CommonColor.MENU_DARK_ENTITY.get());
		name.setScale(2f);
		ns.addSprite(name, 218, 8);
		
		// Name crawl text
		CrawlText crawlText = new CrawlText(name, 2f/60f);
		crawlText.delay = 40f/60f;
		e.add(crawlText);
		
		// Display
		Display display = e.create(Display.class);
		display.displayable = ns;
		
		// Position
		final Position position = e.create(Position.class);
		position.set(66, 64);
		
		// Update
		final Update update = e.create(Update.class);
		update.action = new Update.Action()
		{
			float t, dur = .6f;
			@Override public void update(World world)
			{
				t += world.delta;
				float p = Range.clamp(t / dur);
				position.x = Interpolation.sineOut.apply(852, 66, p);
			}
		};
		// Same reason as the logo: place the box off-screen before the first render.
		update.action.update(world);
		
		return entity;
	}
	
	
	
	
	/**
	 * Builds a postcard that drops to screen center, holds, then shrinks, tilts and slides left
	 * while a shadow fades in under it. The image is stored at 3x and drawn at a third of that.
	 */
	private static Entity createPostcard(World world)
	{
		Entity entity = world.createEntity();
		EntityEdit e = entity.edit();
		
		// Texture
		final Texture texture = new Texture(Gdx.files.internal("data/img/opening-cine-3-postcard-kennel-3x.png"));
		final Sprite sprite = new Sprite(texture);
		sprite.setScale(1f/3f);
		sprite.setOriginCenter();
		e.create(DisposeActionSystem.DisposeAction.class).action = new Runnable()
		{
			@Override public void run()
			{
				texture.dispose();
			}
		};
		final float w = sprite.getWidth(); final float h = sprite.getHeight();
		
		// Display
		final NestedSprite ns = new NestedSprite();
		// Starts fully transparent; the move phase later gives it the dark menu color and raises
		// its alpha.
		final Quad shadow = new Quad(w/3, h/3, true, Color.CLEAR);
		ns.addSprite(shadow, -9, -9);
		ns.addSprite(sprite, -w/2, -h/2);
		e.create(Display.class).displayable = ns;
		
		// Position
		final Position position = e.create(Position.class);
		position.set(GameRes.MIDDLE_X, GameRes.MIDDLE_Y);
		
		// Update
		final Update update = e.create(Update.class);
		update.action = new Update.Action()
		{
			float t;
			float showDur 	= 24f/60f;
			// Timeline in seconds: drop 0 to 0.4, hold until about 1.067, move until about 1.367.
			float moveStart	= showDur + 40f/60f;
			float moveDur 	= 18f/60f;
			Color color = new Color();
			@Override public void update(World world)
			{
				t += world.delta;
				float showProg = Range.clamp(t / showDur);
				// toScale maps t onto the move window. For example t=1.217, halfway through
				// moveDur, gives moveProg 0.5.
				float moveProg = Range.clamp(Range.toScale(t, moveStart, moveStart + moveDur));
				
				// y only changes during the drop; afterwards it keeps the last value written.
				if(Range.check(t, 0, showDur))
				{
					position.y = Interpolation.sineOut.apply(-sprite.getHeight()/2, GameRes.MIDDLE_Y, showProg);
				}
				
				if(t > moveStart)
				{
					position.x = Interpolation.pow2.apply(GameRes.MIDDLE_X, 130, moveProg);
					sprite.setRotation(Interpolation.sine.apply(0, 15, moveProg));
					shadow.setRotation(Interpolation.sine.apply(0, 15, moveProg));
					// Shrinks from 1/3 to about 2/9, which is two thirds of the starting scale.
					float s = Interpolation.pow2.apply(1f/3f, 0.22222224f, moveProg);
					sprite.setScale(s);
					shadow.setScale(w*s, h*s);
					// Index 0 is the shadow, added first, so its offset changes from -9,-9 to
					// -2,-3.
					ns.setSpritePos(0, Interpolation.pow2.apply(-9, -2, moveProg), Interpolation.pow2.apply(-9, -3, moveProg));
					// color is reused each frame so that no new Color is created; its alpha
					// follows pow2 to 1 at the end of the move.
					color.set(CommonColor.MENU_DARK_ENTITY.get()).a = Interpolation.pow2.apply(moveProg);
					shadow.setColor(color);
				}
			}
		};
		// Places the postcard at its drop start before the first render.
		update.action.update(world);
		
		return entity;
	}
	
	
	
	
	
	
	@Override protected boolean hasSweater()										{ return false; }
	@Override protected boolean hasPadding()										{ return false; }
	@Override public ScreenList getBackButtonDestination() 							{ return null; }
	
	
	@Override public Array<String> getRequiredAtlases()
	{
		Array<String> atlases = super.getRequiredAtlases();
		atlases.add("mentor-screen");
		return atlases;
	}
	
	@Override protected Array<ScreenTransition> getTransitionsOut()
	{
		Array<ScreenTransition> transitionsOut = super.getTransitionsOut();
		// This matches the transition the overseer system uses on the last step.
		transitionsOut.add(ScreenTransition.DIP_TO_BLACK);
		return transitionsOut;
	}
	
	
	
	
	/**
	 * Declaration order is playback order, because the system advances by ordinal. getDur is the
	 * number of seconds of world.delta before the continue popup appears.
	 */
	private static enum CineStep
	{
		WELCOME
		{
			@Override public Array<Entity> createEntities(World world, Overseer overseer)
			{
				return new Array<Entity>(new Entity[]{
						createMSSLogo(world),
						createCrawlingText(world, 267, 120, 136, 36f/60f, "Today I moved to\nMount St. Something\n\nA new start for me in the dogsledding capital of the world"),
				});
			}
			@Override public float getDur()											{ return 4f; }
		},
		MENTOR
		{
			@Override public Array<Entity> createEntities(World world, Overseer overseer)
			{
				return new Array<Entity>(new Entity[]{
						createMentorBox(world),
						createCrawlingText(world, 97, 120, 136, 52f/60f, "An old family friend invited me to be the new resident musher at the Firebowl Kennel"),
				});
			}
			@Override public float getDur()											{ return 4.5f; }
		},
		POSTCARD
		{
			@Override public Array<Entity> createEntities(World world, Overseer overseer)
			{
				return new Array<Entity>(new Entity[]{
						createPostcard(world),
						createCrawlingText(world, 224, 120, 136, 94f/60f, "I'm here alone tonight, but tomorrow I'll meet my team, and Raleigh will introduce me to the basics of dogsledding"),
				});
			}
			@Override public float getDur()											{ return 5.33f; }
		};
		
		public abstract Array<Entity> createEntities(World world, Overseer overseer);
		public abstract float getDur();
	}
	
	
	
	
	
	@Wire
	public static class OpeningCinematicOverseerSystem extends BaseSystem
	{
		/**
		 * values() creates a new array on each call, so the array is cached once.
		 */
		public static CineStep[] steps = CineStep.values();
		ComponentMapper<Overseer> oMapper;
		TagManager tagManager;
		
		@Override protected void processSystem()
		{
			// Nothing happens until createOverseer has registered the tag.
			if(tagManager.isRegistered(OVERSEER_TAG))
			{
				Entity overseerEntity = tagManager.getEntity(OVERSEER_TAG);
				Overseer overseer = oMapper.get(overseerEntity);
				
				// This runs before the step check; on a step change the time is set back to 0
				// below.
				overseer.stepTime += world.delta;
				
				CineStep prevStep = overseer.step;
				
				// On the first frame a null step starts WELCOME and falls through to entity
				// creation.
				if(overseer.step == null)
				{
					// Start!
					overseer.step = steps[0];
				}
				else if(overseer.shouldEnd)
				{
					// Ending!
					
					// Fade out
					for(Entity e : overseer.entities)
					{
						// Every entity from the ending step gets a FadeOut.
						e.edit().add(new FadeOut(0, .8f/3f, true));
					}
					
					// If last step, end screen.
					if(overseer.step.ordinal() == steps.length-1)
					{
						ScreenTransition.DIP_TO_BLACK.transitionTo(world, ScreenSelectionUtils.getNextScreen());
					}
					else
					{
						// Go to next step
						overseer.step = steps[overseer.step.ordinal()+1];
					}
					
					// Cleared so that one click advances exactly one step.
					overseer.shouldEnd = false;
				}
				

				
				
				
				// Comparing against prevStep makes a step's entities get created exactly once. The
				// old entities are removed from the list but left to their FadeOut.
				if(overseer.step != prevStep)
				{
					// Advance to next cine step.
					overseer.stepTime = 0;
					overseer.endingDelay = overseer.step.getDur();
					overseer.entities.clear();
					overseer.entities.addAll(overseer.step.createEntities(world, overseer));
				}
			}
		}
	}
	
	/**
	 * Shared state between the click action, the popup update and the system. It is reached
	 * through the tagged entity.
	 */
	public static class Overseer extends Component
	{
		public float endingDelay;
		public boolean shouldEnd;
		public CineStep step;
		public float stepTime;
		public Array<Entity> entities = new Array<>();
	}
}
