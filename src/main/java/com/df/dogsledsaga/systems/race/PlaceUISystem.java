/*
 * Animates the on-screen race place label from the team's Racer place through a small state
 * machine. Before the start it holds ANIM_IN at its full time. When the place changes it plays
 * ANIM_OUT, then swaps the text and color and plays ANIM_IN, then settles in IDLE. Once the race
 * is ending it switches once to RACE_END, centers the label and moves it toward the middle. The
 * team's Racer and Team are cached from the "Team" tag in begin().
 */
package com.df.dogsledsaga.systems.race;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.managers.TagManager;
import com.df.dfgdxshared.display.Text;
import com.df.dfgdxshared.utils.Interpolation;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.GameRes;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.team.Racer;
import com.df.dogsledsaga.c.team.Team;
import com.df.dogsledsaga.c.ui.EdgePinUI;
import com.df.dogsledsaga.c.ui.PlaceUI;
import com.df.dogsledsaga.screens.abstracts.IPausableScreen;
import com.df.dogsledsaga.systems.GamePausableProcessingSystem;

public class PlaceUISystem extends GamePausableProcessingSystem
{
	ComponentMapper<PlaceUI> puMapper;
	ComponentMapper<Display> dMapper;
	ComponentMapper<EdgePinUI> epMapper;
	
	private Racer teamRacer;
	private Team team;
	
	public PlaceUISystem(IPausableScreen raceScreen)
	{
		super(Aspect.all(PlaceUI.class), raceScreen);
	}
	
	@Override
	protected void begin()
	{
		if(teamRacer == null)
		{
			Entity teamEntity = world.getSystem(TagManager.class).getEntity("Team");
			teamRacer = teamEntity.getComponent(Racer.class);
			team = teamEntity.getComponent(Team.class);
		}
	}
	
	@Override
	protected void process(int e)
	{
		PlaceUI placeUI = puMapper.get(e);

		// The timer is held at ANIM_TIME, and it is only counted down once the race has started,
		// so the slide-in waits at progress 0.
		if(!team.raceStarted)
		{
			placeUI.place = teamRacer.place;
			placeUI.state = PlaceUI.State.ANIM_IN;
			placeUI.animTime = PlaceUI.ANIM_TIME;
		}
		else if(team.raceEnding)
		{
			if(placeUI.state != PlaceUI.State.RACE_END)
			{
				placeUI.state = PlaceUI.State.RACE_END;
				placeUI.animTime = PlaceUI.END_ANIM_TIME;
				// Assumes a place of 1 or more: STRINGS is indexed by the place itself, COLORS by
				// place - 1.
				String str = PlaceUI.STRINGS[teamRacer.place];
				placeUI.shadow.setString(str);
				placeUI.text.setString(str);
				placeUI.text.setColor(PlaceUI.COLORS[teamRacer.place - 1]);
				placeUI.text.setAlignment(Text.HAlignment.CENTER);
				placeUI.shadow.setAlignment(Text.HAlignment.CENTER);
				EdgePinUI edgePinUI = epMapper.get(e);
				edgePinUI.hLocation = EdgePinUI.HAlign.CENTER;
				edgePinUI.xOffset = 0;
				edgePinUI.dirty = true;
			}
		}
		else if(placeUI.place != teamRacer.place && placeUI.state != PlaceUI.State.ANIM_OUT)
		{
			placeUI.state = PlaceUI.State.ANIM_OUT;
			placeUI.animTime = PlaceUI.ANIM_TIME;
		}
		
		// Captured after the entry transitions above, so RACE_END keeps END_ANIM_TIME. An ANIM_OUT
		// to ANIM_IN or ANIM_IN to IDLE switch below gets its timer reset to ANIM_TIME at the end.
		PlaceUI.State prevState = placeUI.state;
		
		if(placeUI.animTime > 0 && team.raceStarted)
			placeUI.animTime -= world.delta;
		
		// Progress runs from 0 to 1 as animTime counts down to zero.
		float prog = 1 - placeUI.animTime / PlaceUI.ANIM_TIME;
		prog = Range.limit(prog, 0, 1);
		
		if(placeUI.state == PlaceUI.State.ANIM_IN)
		{
			if(placeUI.animTime <= 0)
			{
				placeUI.animTime = 0;
				placeUI.state = PlaceUI.State.IDLE;
			}
			
			Display d = dMapper.get(e);
			// Slides in from -X_MOTION_RANGE to 0 with an overshoot.
			d.pivotX = (int)Interpolation.backOut.apply(-PlaceUI.X_MOTION_RANGE, 0, prog, 2);
			d.pivotY = 0;
		}
		else if(placeUI.state == PlaceUI.State.ANIM_OUT)
		{			
			if(placeUI.animTime <= 0)
			{
				placeUI.animTime = 0;
				
				String str = PlaceUI.STRINGS[teamRacer.place];
				placeUI.shadow.setString(str);
				placeUI.text.setString(str);
				placeUI.text.setColor(PlaceUI.COLORS[teamRacer.place - 1]);
				placeUI.place = teamRacer.place;
				placeUI.state = PlaceUI.State.ANIM_IN;
			}
			
			Display d = dMapper.get(e);
			d.pivotX = 0;
			// Drops from 0 to -Y_MOTION_RANGE, pulling back before it moves.
			d.pivotY = (int)Interpolation.backIn.apply(0, -PlaceUI.Y_MOTION_RANGE, prog, 2);
		}
		else if(placeUI.state == PlaceUI.State.RACE_END)
		{
			prog = 1 - placeUI.animTime / PlaceUI.END_ANIM_TIME;
			prog = Range.limit(prog, 0, 1);
			Display d = dMapper.get(e);
			// c is the offset from the screen middle to a point 12 px from the right edge, less
			// half the label width. pivotX eases from -c to 0 while pivotY rises to 17.
			float c = GameRes.currentWidth - 12f - d.displayable.getWidth() / 2f - GameRes.MIDDLE_X;
			d.pivotX = (int)Interpolation.pow2.apply(-c, 0, prog);
			d.pivotY = (int)Interpolation.exp10Out.apply(0, 17f, prog);
		}
		
		if(placeUI.state != prevState)
			placeUI.animTime = PlaceUI.ANIM_TIME;
	}

}
