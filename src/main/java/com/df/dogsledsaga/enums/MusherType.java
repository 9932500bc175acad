/*
 * Defines the two playable musher characters, each tied to a data name, a sex and per-character
 * sound effects and employee icon. The constructor loads each character's coordinate data from
 * JSON when the enum is first initialized, so the data is loaded once and shared. Pronoun lookups
 * are passed straight through to the stored Sex value.
 */
package com.df.dogsledsaga.enums;

import com.df.dfgdxshared.utils.FileUtils;
import com.df.dogsledsaga.c.musher.MusherCoordinates;
import com.df.dogsledsaga.display.atlas.TextureAtlasManager;
import com.df.dogsledsaga.display.displayables.Sprite;
import com.df.dogsledsaga.enums.dogfields.traits.Sex;

public enum MusherType
{
	ORIGINAL("original", Sex.Male)
	{
		@Override
		public SoundEffect[] getJumpSounds()
		{
			// Builds a new three-element array on every call, so callers may change it without
			// affecting later calls.
			return new SoundEffect[] { SoundEffect.ORIGINAL_JUMP1, SoundEffect.ORIGINAL_JUMP2, SoundEffect.ORIGINAL_JUMP3 };
		}
		
		@Override
		public SoundEffect getForwardSound()
		{
			return SoundEffect.ORIGINAL_FORWARD;
		}
		
		@Override
		public SoundEffect getBackSound()
		{
			return SoundEffect.ORIGINAL_BACK;
		}

		@Override
		public Sprite getEmployeeIcon()
		{
			// Takes the sprite from the "employee-icons" atlas region at the index this constant's
			// getEmployeeIconIndex returns.
			return TextureAtlasManager.get().createSprite("employee-icons", getEmployeeIconIndex());
		}
		
		@Override
		public int getEmployeeIconIndex()
		{
			return 9;
		}
	},
	FUR_HOOD("furhood", Sex.Female)
	{
		@Override
		public SoundEffect[] getJumpSounds()
		{
			return new SoundEffect[] { SoundEffect.FURHOOD_JUMP1, SoundEffect.FURHOOD_JUMP2, SoundEffect.FURHOOD_JUMP3 };
		}
		
		@Override
		public SoundEffect getForwardSound()
		{
			return SoundEffect.FURHOOD_FORWARD;
		}
		
		@Override
		public SoundEffect getBackSound()
		{
			return SoundEffect.FURHOOD_BACK;
		}

		@Override
		public Sprite getEmployeeIcon()
		{
			return TextureAtlasManager.get().createSprite("employee-icons", getEmployeeIconIndex());
		}
		
		@Override
		public int getEmployeeIconIndex()
		{
			return 8;
		}
	};

	final String dataName;
	final MusherCoordinates musherCoordinates;
	final Sex sex;

	/**
	 * Runs once per constant during enum class initialization; the JSON path is built from the
	 * data name, e.g. "musherCoords/furhood" for FUR_HOOD, and any exception thrown here surfaces
	 * as a failure to initialize MusherType.
	 */
	MusherType(String dataName, Sex sex)
	{
		this.dataName = dataName;
		musherCoordinates = FileUtils.loadJson(MusherCoordinates.class, "musherCoords/" + dataName, true);
		this.sex = sex;
	}

	public abstract int getEmployeeIconIndex();

	public MusherCoordinates getCoordinates()
	{
		return musherCoordinates;
	}

	public String getDataName()
	{
		return dataName;
	}

	/**
	 * All three pronoun getters return whatever the stored Sex gives, so both characters' wording
	 * follows the Sex passed to the constructor.
	 */
	public String getPossessivePronoun()
	{
		return sex.getPossessivePronoun();
	}

	public String getObjectPronoun()
	{
		return sex.getObjectPronoun();
	}

	public String getSubjectPronoun()
	{
		return sex.getSubjectPronoun();
	}

	public abstract SoundEffect[] getJumpSounds();

	public abstract SoundEffect getForwardSound();

	public abstract SoundEffect getBackSound();

	public abstract Sprite getEmployeeIcon();
}
