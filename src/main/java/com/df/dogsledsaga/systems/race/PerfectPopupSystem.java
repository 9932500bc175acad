/*
 * Plays a short "Perfect" text popup. Entities come from createPerfectPopup hidden, then process()
 * drives four overlapping timed phases from one timer: horizontal unfold, rise, fade in and fade
 * out. The entity is deleted once fade-out ends. skipDelay shifts the timeline past the opening
 * delay. skipFadeOut suppresses the fade and keeps the entity alive. Phase times are frame counts
 * divided by 60, so they are seconds at 60 fps.
 */
package com.df.dogsledsaga.systems.race;

import com.artemis.Aspect;
import com.artemis.Component;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.EntityEdit;
import com.artemis.World;
import com.artemis.annotations.Wire;
import com.badlogic.gdx.graphics.Color;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.display.Text;
import com.df.dfgdxshared.utils.Interpolation;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.worldpos.FollowsTeam;
import com.df.dogsledsaga.c.worldpos.WorldPos;
import com.df.dogsledsaga.enums.Font;
import com.df.dogsledsaga.enums.TerrainLayerList;
import com.df.dogsledsaga.enums.ZList;
import com.df.dogsledsaga.screens.abstracts.IPausableScreen;
import com.df.dogsledsaga.systems.GamePausableProcessingSystem;

@Wire
public class PerfectPopupSystem extends GamePausableProcessingSystem
{
	ComponentMapper<PerfectPopup> ppMapper;
	ComponentMapper<Display> dMapper;

	private PerfectPopup.AnimState[] animStates;
	
	public PerfectPopupSystem(IPausableScreen screen)
	{
		super(Aspect.all(PerfectPopup.class), screen);
		animStates = PerfectPopup.AnimState.values();
	}
	
	public PerfectPopupSystem()
	{
		this(null);
	}

	@Override
	protected void process(int e) 
	{
		PerfectPopup p = ppMapper.get(e);
		Display d = dMapper.get(e);

		float animTimer = p.animTimer;
		// A local copy, so the stored timer stays unshifted. Adding UNFOLD.start (13/60 s) makes
		// the delayed phases begin at once.
		if(p.skipDelay)
			animTimer += PerfectPopup.AnimState.UNFOLD.start;

		for(PerfectPopup.AnimState state : animStates)
		{
			// Every active phase is applied each update because they overlap. FADE_OUT is left out
			// entirely when skipFadeOut is set.
			if(state.isActive(animTimer) && (state != PerfectPopup.AnimState.FADE_OUT || !p.skipFadeOut))
			{
				d.visible = true;
				// Progress is taken one delta ahead, so the frame shows the state at the end of
				// this step.
				float prog = state.getProg(animTimer + world.delta);
				switch (state)
				{
					case FADE_IN:
						d.alpha = Interpolation.fade.apply(prog);
						break;
					case FADE_OUT:
						d.alpha = Interpolation.fade.apply(1f, 0f, prog);
						break;
					case RISE:
						// Lifts the text from 0 to 12 pixels, easing out and truncated to whole
						// pixels.
						d.pivotY = -(int)Interpolation.pow2Out.apply(0,
							12f, prog);
						break;
					case UNFOLD:
						// Horizontal scale grows from 0 to 1 while the vertical scale stays 1.
						float scaleX = Interpolation.pow3.apply(prog);
						p.text.setScale(scaleX, 1f);
						break;
				}
			}
		}

		p.animTimer += world.delta;

		// With a fade-out, the entity is removed once the timeline reaches 55/60 s (45 + 10
		// frames).
		if(!p.skipFadeOut && PerfectPopup.AnimState.FADE_OUT.isEnded(animTimer + world.delta))
			world.delete(e);
	}  
	
	public static Entity createPerfectPopup(World world, Position spawnPos, WorldPos spawnWPos)
	{
		Entity entity = world.createEntity();
		EntityEdit e = entity.edit();
		
		PerfectPopup p = e.create(PerfectPopup.class);
		Display d = e.create(Display.class);
		// Starts hidden so nothing shows before the first phase becomes active. The screen
		// position is truncated to ints, and the popup is placed on layer L2 following the team.
		d.z = ZList.FOOD;
		d.displayable = p.text;
		d.visible = false;
		Position pos = e.create(Position.class);
		pos.set((int)spawnPos.x, (int)spawnPos.y);
		WorldPos wpos = e.create(WorldPos.class);
		wpos.set(spawnWPos.x, spawnWPos.y, TerrainLayerList.L2);
		e.create(FollowsTeam.class);
		
		return entity;
	}
	
	public static class PerfectPopup extends Component
	{
		/**
		 * Delay and rise length in frames at 60 fps.
		 */
		public static final int delayFrames = 13, riseFrames = 24; 

		/**
		 * Shared by every popup and built once in the static block. Each component builds its own
		 * Text from them.
		 */
		static private com.df.dfgdxshared.display.Text.TextConfig config;
		static private Text.TextSegment segment;

		public boolean skipDelay, skipFadeOut;
		public com.df.dogsledsaga.display.displayables.Text text;
		public float animTimer;

		static
		{
			config = new Text.TextConfig(Font.TEMPESTA);
			config.outlineColor = Color.DARK_GRAY;
			config.fontColor = Color.WHITE;
			config.alignment = Text.HAlignment.CENTER;
			config.vAlignment = Text.VAlignment.CENTER;
            segment = new Text.TextSegment("Perfect", true);
		}

		public PerfectPopup()
		{
			text = new com.df.dogsledsaga.display.displayables.Text(config, segment);
		}

		public enum AnimState
		{
			/**
			 * Each pair is (start, duration) in seconds. Unfold, rise and fade-in all start after
			 * the 13-frame delay, and fade-out runs from 45/60 to 55/60 s.
			 */
			UNFOLD(delayFrames / 60f, 20f / 60f),
			RISE(delayFrames / 60f, riseFrames / 60f),
			FADE_IN(delayFrames / 60f, 4f / 60f),
			FADE_OUT(45f / 60f, 10f / 60f);

			private float start, dur;
			AnimState(float start, float dur)
			{
				this.start = start;
				this.dur = dur;
			}

			public float getProg(float animTime)
			{
				// Maps the time into 0..1 across the phase and clamps it: FADE_OUT at 50/60 s
				// gives 0.5.
				return Range.limit(Range.toScale(animTime, start, start + dur), 0, 1);
			}

			public boolean isActive(float animTime)
			{
				return Range.check(animTime, start, start + dur, false, true); 
			}

			public boolean isEnded(float animTime)
			{
				// True once the time is at or past the phase's end.
				return !(animTime < start + dur);
			}
		}
	}
}
