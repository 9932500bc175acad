/*
 * Moves each opponent team along the track's x axis every frame and swaps its dogs between running
 * and standing sprites. Speed drifts randomly and is pulled toward a per-stage average. When the
 * racer's progress passes the opponent's checkpoint, the stage advances and the average is
 * recomputed from the remaining distance and remaining frames. In the final stage the position
 * instead eases toward a target that moves at that average. The team and track components are
 * found by tag once, in begin(), and cached for process().
 */
package com.df.dogsledsaga.systems.race;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.annotations.Wire;
import com.artemis.managers.TagManager;
import com.df.dfgdxshared.utils.Rand;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.c.Opponent;
import com.df.dogsledsaga.c.team.Racer;
import com.df.dogsledsaga.c.team.Team;
import com.df.dogsledsaga.c.track.RaceTrack;
import com.df.dogsledsaga.c.worldpos.WorldPos;
import com.df.dogsledsaga.display.displayables.AnimatedSprite;
import com.df.dogsledsaga.screens.abstracts.IPausableScreen;
import com.df.dogsledsaga.systems.GamePausableProcessingSystem;

@Wire
public class OpponentSystem extends GamePausableProcessingSystem
{
	ComponentMapper<Opponent> oMapper;
	ComponentMapper<Racer> rMapper;
	ComponentMapper<WorldPos> tpMapper;
	
	TagManager tagManager;
	
	private RaceTrack raceTrack;
	private Team team;
		
	/**
	 * Cached so process() can step to the next stage by ordinal + 1.
	 */
	private Opponent.Prog[] progVals;
	
	public OpponentSystem(IPausableScreen raceScreen)
	{
		super(Aspect.all(Opponent.class), raceScreen);
		progVals = Opponent.Prog.values();
	}
	
	@Override
	protected void begin()
	{
		// Looked up lazily and kept, so the tagged "Team" and "Terrain" entities must exist by the
		// first processing pass.
		if(team == null)
			team = tagManager.getEntity("Team").getComponent(Team.class);
		if(raceTrack == null)
			raceTrack = tagManager.getEntity("Terrain").getComponent(RaceTrack.class);
	}

	@Override
	protected void process(int e) 
	{
		Opponent opponent = oMapper.get(e);
		WorldPos tPos = tpMapper.get(e);
		Racer racer = rMapper.get(e);
		
		float d = world.getDelta();
		// Turns per-frame rates into per-update amounts: at 60 fps the delta is about 1/60 and
		// step is about 1; at 30 fps step is about 2, so the opponent covers twice the distance
		// per update.
		final float step = d * 60;
		boolean homeStretch = opponent.prog == Opponent.Prog.SECOND_CHECKPOINT;
			
		if(!racer.finished)
		{
			opponent.speed += Rand.range(-0.1f, 0.1f);
			// Random walk plus a pull toward the average, stronger in the home stretch. With
			// avgSpeed 2 and speed 1, this adds 0.01 normally or 0.06 in the home stretch, and the
			// result is then floored at zero.
			opponent.speed += (homeStretch ? 0.06f : 0.01f) * (opponent.avgSpeed - opponent.speed);
			opponent.speed = Math.max(0, opponent.speed);
		}
		else
			opponent.speed = opponent.avgSpeed * opponent.currentSpeedRatio;
		
		// Soft band applied in both branches: below half the average, speed gains 0.05 per update,
		// and above 1.5 times the average it loses 0.05.
		if(opponent.speed < 0.5f * opponent.avgSpeed)
			opponent.speed += 0.05f;
		else if(opponent.speed > 1.5f * opponent.avgSpeed)
			opponent.speed -= 0.05f;
		
		float posDelta = opponent.speed * step;
		
		// && binds tighter than ||, so the stage only advances from START past firstCheckpoint or
		// from FIRST_CHECKPOINT past secondCheckpoint.
		if(opponent.prog == Opponent.Prog.START && racer.prog > opponent.firstCheckpoint 
				|| opponent.prog == Opponent.Prog.FIRST_CHECKPOINT && racer.prog > opponent.secondCheckpoint)
		{
			opponent.prog = progVals[opponent.prog.ordinal() + 1];
			// Average is paced to reach endPos with 21 frames to spare: endPos 1000, x 400 and 321
			// frames left give 600 / 300 = 2 per frame. The ±15% jitter applies only when entering
			// FIRST_CHECKPOINT, and the target restarts from the current x.
			opponent.avgSpeed = raceTrack.endPos - tPos.x;
			opponent.avgSpeed /= opponent.framesUntilFinish - 21;
			if(opponent.prog != Opponent.Prog.SECOND_CHECKPOINT)
				opponent.avgSpeed *= Rand.range(0.85f, 1.15f);
			opponent.destPosition = tPos.x;
		}
		
		float modifiedAvgSpeed = opponent.avgSpeed * opponent.currentSpeedRatio;
			
		// Before the race starts, the target and the frame countdown stay frozen.
		if(team.raceStarted)
		{
			opponent.destPosition += modifiedAvgSpeed * step;
			opponent.framesUntilFinish -= step;
		}
		
		// lerps to destPosition as it ramps up
		if(opponent.prog == Opponent.Prog.SECOND_CHECKPOINT)
		{
			// In the final stage the drifting speed is replaced by 5% of the gap to the target,
			// clamped to 0.5–1.5 times the scaled average. With dest 500, x 480, posDelta 2 and
			// scaled average 2, this gives (500 - 482) * 0.05 = 0.9, which is raised to 1.0.
			posDelta = (opponent.destPosition - (tPos.x + posDelta)) * 0.05f;
			posDelta = Range.limit(posDelta, modifiedAvgSpeed * 0.5f, modifiedAvgSpeed * 1.5f);
		}
		
		tPos.x += posDelta;
		
		// speed is adjusted relative to the average when a racer finishes
		if(racer.finished && opponent.currentSpeedRatio > 0)
		{
			// Decays per update, not per second, and faster for lower places: first place loses
			// 0.00265 and reaches zero after about 377 updates, while third place loses 0.00345.
			opponent.currentSpeedRatio -= 0.00265 + 0.0004 * (opponent.place - 1);
			opponent.currentSpeedRatio = Range.limit(opponent.currentSpeedRatio, 0f, 1f);
		}
		
		// Compared with last update's flag so sprites are swapped only on a start or stop. While
		// moving, the animation advances by distance covered relative to a team-size-based length,
		// times delta.
		boolean isMoving = posDelta > 0;
		if(isMoving)
		{
			if(!opponent.isMoving)
			{
				for(int i = 0; i < opponent.dogNSs.size; ++i)
					opponent.dogNSs.get(i).setSprite(0, opponent.dogASprites.get(i));
			}
			
			for(AnimatedSprite as : opponent.dogASprites)
			{
				as.advanceTime(posDelta / (raceTrack.teamSize * 2 * 0.67f) * d);
			}
		}
		else if(opponent.isMoving)
		{
			for(int i = 0; i < opponent.dogNSs.size; ++i)
				opponent.dogNSs.get(i).setSprite(0, opponent.dogStandingSprite);
		}
		opponent.isMoving = isMoving;
	}
}
