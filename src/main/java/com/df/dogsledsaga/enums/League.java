/*
 * Defines the seven race leagues in order, each with fixed money figures (dues, base winnings,
 * challenge cost, per-dog fee) and a team-size range, plus four weighted tables of track settings
 * (team size, snow quality, restock density, obstacle density). Each constant supplies its tables
 * through the abstract create methods, and the matching get methods build each table on first use
 * and keep it in a per-constant field. The static pickers then choose one entry from a table: at
 * random, the first entry whose challenge is zero, or the first entry. Leagues advance by ordinal,
 * so declaration order is the league order.
 */
package com.df.dogsledsaga.enums;

import com.df.dfgdxshared.utils.Rand;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.data.Upgrade;
import com.df.dogsledsaga.enums.racetrackfields.ObstacleDensity;
import com.df.dogsledsaga.enums.racetrackfields.RestockDensity;
import com.df.dogsledsaga.enums.racetrackfields.SnowQuality;
import com.df.dogsledsaga.enums.racetrackfields.TeamSize;
import com.df.dogsledsaga.utils.ExpenseUtils;

public enum League
{
	/**
	 * Arguments map to the constructor in order: dues 200, base winnings 400, challenge cost 25,
	 * per-dog fee 100, team size from 3 to 3.
	 */
	ONE(200, 400, 25, 100, 3, 3)
		{
			@Override
			protected Option[] createTeamSizeOptions()
			{
				return new Option[] {
						new Option(TeamSize.THREE, 0)
				};
			}
			
			@Override
			protected Option[] createSnowQualityOptions()
			{
				// Repeating an entry gives it more of the slots that getOption indexes into; here
				// FLAWLESS fills four of five slots and PRISTINE one.
				return new Option[]
						{
							new Option(SnowQuality.FLAWLESS, 0),
							new Option(SnowQuality.FLAWLESS, 0),
							new Option(SnowQuality.FLAWLESS, 0),
							new Option(SnowQuality.FLAWLESS, 0),
							new Option(SnowQuality.PRISTINE, 1)
						};
			}
			
			@Override
			protected Option[] createRestockDensityOptions()
			{
				return new Option[] {
						new Option(RestockDensity.EXCESSIVE, 0)};
			}
			
			@Override
			protected Option[] createObstacleDensityOptions()
			{
				return new Option[] {
						new Option(ObstacleDensity.FEW, 0)};
			}
		},
	/**
	 * From this league on, tables hold negative challenge values as well, so the zero entry sits
	 * in the middle of the scale rather than at the bottom.
	 */
	TWO(500, 800, 50, 300, 3, 3)
	{
	
			@Override
			protected Option[] createTeamSizeOptions()
			{
				return new Option[] {
						new Option(TeamSize.THREE, 0)
						};
			}
	
			@Override
			protected Option[] createSnowQualityOptions()
			{
				return new Option[] {
						new Option(SnowQuality.FLAWLESS, -1),
						new Option(SnowQuality.PRISTINE, 0),
						new Option(SnowQuality.PRISTINE, 0)
				};
			}
	
			@Override
			protected Option[] createRestockDensityOptions()
			{
				// Entries are listed in ascending challenge order, which getEasyOption relies on
				// to return the lowest one.
				return new Option[] {
						new Option(RestockDensity.EXCESSIVE, -1),
						new Option(RestockDensity.ABUNDANT, 0),
						new Option(RestockDensity.ABUNDANT, 0),
						new Option(RestockDensity.PLENTY, 1),
						new Option(RestockDensity.SUFFICIENT, 2)
				};
			}
	
			@Override
			protected Option[] createObstacleDensityOptions()
			{
				return new Option[] {
						new Option(ObstacleDensity.FEW, -1),
						new Option(ObstacleDensity.SOME, 0) };
			}
	
	},
	/**
	 * The team-size range widens to 3 to 4 here, and the FOUR entry carries challenge 3, so the
	 * table agrees with hiTeamSize.
	 */
	THREE(1000, 1600, 100, 600, 3, 4)
	{
		@Override
		protected Option[] createTeamSizeOptions()
		{
			return new Option[] { new Option(TeamSize.THREE, 0), 
					new Option(TeamSize.FOUR, 3) 
			};
		}

		@Override
		protected Option[] createSnowQualityOptions()
		{
			return new Option[] {
					new Option(SnowQuality.FLAWLESS, -1),
					new Option(SnowQuality.PRISTINE, 0),
					new Option(SnowQuality.PRISTINE, 0),
					new Option(SnowQuality.PRISTINE, 0),
					new Option(SnowQuality.GOOD, 1),
					new Option(SnowQuality.GOOD, 1) };
		}

		@Override
		protected Option[] createRestockDensityOptions()
		{
			return new Option[] { new Option(RestockDensity.EXCESSIVE, -1),
					new Option(RestockDensity.ABUNDANT, 0),
					new Option(RestockDensity.PLENTY, 1),
					new Option(RestockDensity.PLENTY, 1),
					new Option(RestockDensity.SUFFICIENT, 2) };
		}

		@Override
		protected Option[] createObstacleDensityOptions()
		{
			return new Option[] { new Option(ObstacleDensity.FEW, -1),
					new Option(ObstacleDensity.SOME, 0),
					new Option(ObstacleDensity.SOME, 0),
					new Option(ObstacleDensity.MEDIUM, 1)};
		}

	},
	FOUR(2000, 2700, 150, 1000, 3, 4)
	{
		@Override
		protected Option[] createTeamSizeOptions()
		{
			return new Option[] { new Option(TeamSize.THREE, 0), 
						new Option(TeamSize.FOUR, 2) };
		}
	
		@Override
		protected Option[] createSnowQualityOptions()
		{
			return new Option[] {
					new Option(SnowQuality.FLAWLESS, -2),
					new Option(SnowQuality.PRISTINE, -1),
					new Option(SnowQuality.PRISTINE, -1),
					new Option(SnowQuality.GOOD, 0),
					new Option(SnowQuality.GOOD, 0),
					new Option(SnowQuality.DECENT, 1)
			};
		}
	
		@Override
		protected Option[] createRestockDensityOptions()
		{
			return new Option[] {
								new Option(RestockDensity.EXCESSIVE, -2),
								new Option(RestockDensity.ABUNDANT, -1),
								new Option(RestockDensity.ABUNDANT, -1),
								new Option(RestockDensity.PLENTY, 0),
								new Option(RestockDensity.PLENTY, 0),
								new Option(RestockDensity.SUFFICIENT, 1),
								new Option(RestockDensity.SUFFICIENT, 1),
								new Option(RestockDensity.OCCASIONAL, 2)
			};
		}
	
		@Override
		protected Option[] createObstacleDensityOptions()
		{
			return new Option[] {
					new Option(ObstacleDensity.FEW, -2),
					new Option(ObstacleDensity.SOME, -1),
					new Option(ObstacleDensity.MEDIUM, 0),
					new Option(ObstacleDensity.MANY, 1)
			};
		}
	}, 
	/**
	 * Dues and base winnings are both 4000 in this league.
	 */
	FIVE(4000, 4000, 200, 1500, 3, 4) 
	{
		@Override
		protected Option[] createTeamSizeOptions()
		{
			return new Option[] {
					new Option(TeamSize.THREE, -3),
					new Option(TeamSize.FOUR, 0),
					new Option(TeamSize.FOUR, 0)
			};
		}

		@Override
		protected Option[] createSnowQualityOptions()
		{
			return new Option[] {
				new Option(SnowQuality.PRISTINE, -2),
				new Option(SnowQuality.GOOD, -1),
				new Option(SnowQuality.DECENT, 0),
				new Option(SnowQuality.DECENT, 0),
				new Option(SnowQuality.USABLE, 1),
				new Option(SnowQuality.POOR, 2)
			};
		}

		@Override
		protected Option[] createRestockDensityOptions()
		{
			return new Option[] {
					new Option(RestockDensity.ABUNDANT, -2),
					new Option(RestockDensity.PLENTY, -1),
					new Option(RestockDensity.PLENTY, -1),
					new Option(RestockDensity.SUFFICIENT, 0),
					new Option(RestockDensity.SUFFICIENT, 0),
					new Option(RestockDensity.OCCASIONAL, 1)
		};
		}

		@Override
		protected Option[] createObstacleDensityOptions()
		{
			return new Option[] {
					new Option(ObstacleDensity.FEW, -2),
					new Option(ObstacleDensity.SOME, -1),
					new Option(ObstacleDensity.MEDIUM, 0),
					new Option(ObstacleDensity.MEDIUM, 0),
					new Option(ObstacleDensity.MANY, 1),
					new Option(ObstacleDensity.MANY, 1)
			};
		}
	}, 
	SIX(6000, 6000, 300, 2100, 3, 5)
	{

		@Override
		protected Option[] createTeamSizeOptions()
		{
			return new Option[] {
					new Option(TeamSize.THREE, -3),
					new Option(TeamSize.FOUR, 0),
					new Option(TeamSize.FIVE, 3)
			};
		}

		@Override
		protected Option[] createSnowQualityOptions()
		{
			return new Option[] {
				new Option(SnowQuality.GOOD, -2),
				new Option(SnowQuality.DECENT, -1),
				new Option(SnowQuality.USABLE, 0),
				new Option(SnowQuality.USABLE, 0),
				new Option(SnowQuality.POOR, 1),
				new Option(SnowQuality.TREACHEROUS, 2)
			};
		}

		@Override
		protected Option[] createRestockDensityOptions()
		{
			return new Option[] {
					new Option(RestockDensity.ABUNDANT, -3),
					new Option(RestockDensity.PLENTY, -2),
					new Option(RestockDensity.SUFFICIENT, -1),
					new Option(RestockDensity.SUFFICIENT, -1),
					new Option(RestockDensity.OCCASIONAL, 0),
					new Option(RestockDensity.OCCASIONAL, 0),
					new Option(RestockDensity.SCARCE, 1)
		};
		}

		@Override
		protected Option[] createObstacleDensityOptions()
		{
			return new Option[] {
					new Option(ObstacleDensity.SOME, -2),
					new Option(ObstacleDensity.MEDIUM, -1),
					new Option(ObstacleDensity.MANY, 0),
					new Option(ObstacleDensity.HIGH, 1)
			};
		}
	}, 
	/**
	 * Dues of 9000 are higher than base winnings of 8600 in this league.
	 */
	SEVEN(9000, 8600, 400, 2800, 3, 5)
	{
		
		@Override
		protected Option[] createTeamSizeOptions()
		{
			return new Option[] {
					new Option(TeamSize.THREE, -3),
					new Option(TeamSize.FOUR, 0),
					new Option(TeamSize.FOUR, 0),
					new Option(TeamSize.FIVE, 2),
					new Option(TeamSize.FIVE, 2),
			};
		}
		
		@Override
		protected Option[] createSnowQualityOptions()
		{
			return new Option[] {
				new Option(SnowQuality.GOOD, -3),
				new Option(SnowQuality.DECENT, -2),
				new Option(SnowQuality.USABLE, -1),
				new Option(SnowQuality.USABLE, -1),
				new Option(SnowQuality.POOR, 0),
				new Option(SnowQuality.POOR, 0),
				new Option(SnowQuality.TREACHEROUS, 1),
				new Option(SnowQuality.DISASTROUS, 2)
			};
		}
		
		@Override
		protected Option[] createRestockDensityOptions()
		{
			return new Option[] {
					new Option(RestockDensity.PLENTY, -2),
					new Option(RestockDensity.SUFFICIENT, -1),
					new Option(RestockDensity.OCCASIONAL, 0),
					new Option(RestockDensity.OCCASIONAL, 0),
					new Option(RestockDensity.SCARCE, 1),
					new Option(RestockDensity.SCARCE, 1)
		};
		}
		
		@Override
		protected Option[] createObstacleDensityOptions()
		{
			return new Option[] {
					new Option(ObstacleDensity.SOME, -2),
					new Option(ObstacleDensity.MEDIUM, -1),
					new Option(ObstacleDensity.MANY, 0),
					new Option(ObstacleDensity.MANY, 0),
					new Option(ObstacleDensity.HIGH, 1),
					new Option(ObstacleDensity.HIGH, 1)
			};
		}
	};
	
	/**
	 * Pairs one setting value from any of the setting enums with a signed challenge offset; zero
	 * marks the entry getAvgOption returns, and every table declared above has at least one such
	 * entry.
	 */
	public static class Option
	{
		/**
		 * Held as a raw Enum so one Option type serves all four setting tables, so callers must
		 * cast it to the enum type of the table they read.
		 */
		private Enum option;
		private int challenge;

		public Option(Enum option, int challenge)
		{
			this.option = option;
			this.challenge = challenge;
		}
		
		public Enum getOption()
		{
			return option;
		}
		
		public int getChallenge()
		{
			return challenge;
		}
	}

	/**
	 * Money and size figures set once per constant by the constructor; loTeamSize and hiTeamSize
	 * are inclusive bounds, e.g. 3 and 5 for SIX.
	 */
	final int dues;
	final int baseWinnings;
	final int challengeCost;
	final int perDogFee;
	final int loTeamSize;
	final int hiTeamSize;
	/**
	 * Cached copy of values(), so getNextLeague and isMaxLeague do not allocate a new array on
	 * every call.
	 */
	static final League[] values = values();

	/**
	 * Null until the matching getter first runs; after that each field holds the one array that
	 * getter keeps returning.
	 */
	Option[] teamSizeOptions;
	Option[] snowQualityOptions;
	Option[] restockDensityOptions;
	Option[] obstacleDensityOptions;

	private League(int dues, int baseWinnings, int challengeCost, int perDogFee, int loTeamSize, int hiTeamSize)
	{
		this.dues = dues;
		this.baseWinnings = baseWinnings;
		this.challengeCost = challengeCost;
		this.perDogFee = perDogFee;
		this.loTeamSize = loTeamSize;
		this.hiTeamSize = hiTeamSize;
	}

	public int getNumber()
	{
		return ordinal() + 1;
	}

	public int getDues()
	{
		return dues;
	}

	/**
	 * Takes a quarter of the operating cost for this league, the team's dog count, a multiplier of
	 * 1 minus the MONEY upgrade value, and its employees, then truncates toward zero; an operating
	 * cost of 1003 gives 250.75, which becomes 250.
	 */
	public int getQualifyFee(TeamData teamData)
	{
		// Get 25% of operating costs.
		return (int) (ExpenseUtils.getOperatingCost(this, teamData.dogDatas.size, (1f - Upgrade.UpgradeType.MONEY.getVal(teamData)), teamData.employees) * .25f);
	}

	public int getChallengeCost()
	{
		return challengeCost;
	}

	public int getBaseWinnings()
	{
		return baseWinnings;
	}

	public int getHiTeamSize()
	{
		return hiTeamSize;
	}

	public int getPerDogFee()
	{
		return perDogFee;
	}
	
	/**
	 * Steps to the next constant by ordinal; on the last league it returns itself, so
	 * SEVEN.getNextLeague() is SEVEN and callers cannot run past the end.
	 */
	public League getNextLeague()
	{
		return !isMaxLeague() ? values[ordinal() + 1] : this; 
	}

	/**
	 * True only for the last declared constant, ordinal 6 of the seven.
	 */
	public boolean isMaxLeague()
	{
		return values.length - 1 == ordinal();
	}

	/**
	 * Lazy cache: the table is built on the first call and the same array is returned afterwards,
	 * so changing an element changes it for every later caller of this league.
	 */
	public Option[] getTeamSizeOptions()
	{
		if (teamSizeOptions == null)
			teamSizeOptions = createTeamSizeOptions();
		return teamSizeOptions;
	}

	/**
	 * Each constant must return a non-empty table in ascending challenge order, because the
	 * pickers below index into it without checking length.
	 */
	protected abstract Option[] createTeamSizeOptions();

	public Option[] getSnowQualityOptions()
	{
		if (snowQualityOptions == null)
			snowQualityOptions = createSnowQualityOptions();
		return snowQualityOptions;
	}

	protected abstract Option[] createSnowQualityOptions();

	public Option[] getRestockDensityOptions()
	{
		if (restockDensityOptions == null)
			restockDensityOptions = createRestockDensityOptions();
		return restockDensityOptions;
	}

	protected abstract Option[] createRestockDensityOptions();

	public Option[] getObstacleDensityOptions()
	{
		if (obstacleDensityOptions == null)
			obstacleDensityOptions = createObstacleDensityOptions();
		return obstacleDensityOptions;
	}

	protected abstract Option[] createObstacleDensityOptions();

	/**
	 * Indexes the table with the value Rand.intRange gives for length minus one; duplicated
	 * entries take up more indexes, so they come up more often.
	 */
	public static Option getOption(Option[] options)
	{
		return options[Rand.intRange(options.length - 1)];
	}
	
	/**
	 * Returns the first entry with challenge 0, checking in array order, and falls back to the
	 * first entry if none has it; with TWO's snow table this is the first PRISTINE. An empty array
	 * throws at the fallback.
	 */
	public static Option getAvgOption(Option[] options)
	{
		for (Option option : options)
		{
			if (option.getChallenge() == 0)
				return option;
		}
		return options[0];
	}
	
	/**
	 * Returns index 0, which in every table here is the entry with the lowest challenge, e.g.
	 * FLAWLESS at -2 in FOUR's snow table.
	 */
	public static Option getEasyOption(Option[] options)
	{
		return options[0];
	}
	
	/**
	 * Built from getNumber, so ONE shows as "League 1".
	 */
	public String getDisplayName()
	{
		return "League " + getNumber();
	}
}
