/*
 * Drives the shared animation state for buttons that wiggle and flash, leaving drawing to
 * subclasses through setFlash and setPivot. Input setters for hover, down and enabled start or
 * reset animations. update(delta) is called every frame: it turns those flags and the timers into
 * a pivot offset and a flash colour, and it calls the abstract hooks only when a value changes.
 * The normal, flash and scratch colours are owned here and reused to avoid allocating each frame.
 */
package com.df.dogsledsaga.display.displayables.buttons;

import com.badlogic.gdx.graphics.Color;
import com.df.dfgdxshared.utils.Rand;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.systems.ui.ButtonsSystem;

public abstract class WiggleButtonDisplay implements IButtonDisplay {
	protected boolean hovered, down;

	Color normalColor = new Color();
	protected Color flashColor = new Color(Color.WHITE),
			tmpColor = new Color();

	float flashAnimTimer;
	protected float flashA;
	/**
	 * Random whole number of sixtieths of a second, so that buttons enabled together start moving
	 * at slightly different times.
	 */
	float enableDelay = Rand.intRange(0,8)/60f;
	float wiggleAnimTimer = ButtonDisplay.WIGGLE_ANIM_DUR;
	protected boolean enabled = true;

	int pivot = 0;

	public WiggleButtonDisplay() {}

	public WiggleButtonDisplay(Color normalColor) {
		setNormalColor(normalColor);
	}

	public void setNormalColor(Color normalColor) {
		this.normalColor.set(normalColor);
	}

	public void setFlashColor(Color flashColor) {
		this.flashColor.set(flashColor);
	}

	/**
	 * Only a release, from down to not down, starts a wiggle.
	 */
	public void setDown(boolean down) {
		if(this.down && !down) {
			startWiggle();
		}
		this.down = down;
	}

	/**
	 * Leaving hover pushes the normal colour at once instead of waiting for the next update.
	 */
	public void setHover(boolean hover) {
		if(this.hovered != hover) {
			if(hover) {
				startWiggle();
			} else {
				setFlash(tmpColor.set(normalColor));
			}
		}
		this.hovered = hover;
	}

	public void setEnabled(boolean enabled) {
		if(this.enabled != enabled) {
			// startWiggle zeroes the delay, so the random delay is drawn afterwards to keep the
			// staggered start.
			if(enabled) {
				startWiggle();
				enableDelay = Rand.intRange(0,8)/60f;
			} else {
				setFlash(tmpColor.set(normalColor));
			}
		}
		this.enabled = enabled;
	}

	protected void startWiggle() {
		this.enableDelay = 0;
		this.wiggleAnimTimer = ButtonDisplay.WIGGLE_ANIM_DUR;
	}

	/**
	 * A button that is disabled, pressed or still waiting out its delay sits at pivot 2. Otherwise
	 * it takes the wiggle for the remaining timer, and 0 once the timer runs out. The wiggle timer
	 * only counts down after the delay has reached zero.
	 */
	public void update(float delta) {
		int pivot = 0;
		boolean unmoved = enabled && !down && !(enableDelay > 0);

		if(!unmoved) {
			pivot = 2;
		} else {
			int wiggle = 0;
			if(wiggleAnimTimer > 0) {
				wiggle = ButtonsSystem.getWiggle(wiggleAnimTimer);
			}

			pivot += wiggle;
		}

		if (pivot != this.pivot) {
			setPivot(pivot);
		}

		this.pivot = pivot;

		if(enableDelay > 0) {
			enableDelay -= delta;
		} else {
			if(wiggleAnimTimer > 0) {
				wiggleAnimTimer -= delta;
			}
		}

		if(shouldFlash()) {
			float flashTime = ButtonDisplay.FLASH_CYCLE_TIME;

			// Triangle wave over two cycle times: t rises from 0 to 1, then falls back. With a
			// cycle time of 0.5, a timer of 0.6 is in the fading half, giving t = 1 - 0.1/0.5 =
			// 0.8.
			flashAnimTimer = Range.mod(flashAnimTimer + delta, 2*flashTime);
			boolean fadeIn = flashAnimTimer < flashTime;
			float t = (Range.mod(flashAnimTimer, flashTime))/flashTime;
			if(!fadeIn) {
				t = 1-t;
			}

			if(flashA != t) {
				tmpColor.set(normalColor).lerp(flashColor, t);
				flashA = t;
				setFlash(tmpColor);
			}
		} else {
			flashAnimTimer = 0;
			if(flashA != 0) {
				flashA = 0;
				setFlash(normalColor);
			}
		}
	}

	protected boolean shouldFlash() {
		return enabled && hovered && !down;
	}

	/**
	 * Applies the pivot as equal and opposite x and y pivots on a Display, for subclasses that
	 * draw through one.
	 */
	protected static void applyPivotToDisplay(int pivot, Display display) {
		display.pivotX = -pivot;
		display.pivotY = pivot;
	}

	protected abstract void setFlash(Color flashColor);

	protected abstract void setPivot(int pivot);
}
