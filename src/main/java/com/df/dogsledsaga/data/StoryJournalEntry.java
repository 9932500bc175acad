/*
 * Defines the story events that can be written into a team's journal, each with a GameStrings
 * label, an optional trigger and an optional delay. checkTriggers runs each entry's check against
 * the team. Entries with no delay are queued at once through add. Delayed entries get a
 * StoryJournalRecord dated in the future, which a later checkTriggers call turns into an add once
 * that day arrives. clear moves a queued entry into the team's records and journal and removes it
 * from the queue, and the JournalEntry methods expose the text for the journal screens.
 */
package com.df.dogsledsaga.data;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.df.dfgdxshared.display.Text;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.enums.League;
import com.df.dogsledsaga.journal.JournalEntry;
import com.df.dogsledsaga.journal.JournalUtils;
import com.df.dogsledsaga.managers.GameStrings;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.utils.DateUtils;
import com.df.dogsledsaga.utils.Objects;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;

public enum StoryJournalEntry implements JournalEntry {
  MET_RIVAL,
  BEAT_RIVAL_FIRST,
  BEAT_RIVAL_AGAIN,
  LOST_TO_RIVAL,
  RIVAL_LEAGUE_2 {
    @Override
    public boolean check(final TeamData teamData) {
      // Fires once the team is in league two or higher and has raced the rival at least once. The
      // one-day delay queues it from the following day.
      return teamData.currentLeague.ordinal() >= League.TWO.ordinal() && teamData.rivalRaces > 0;
    }

    @Override
    public int getAutoAddDayCount() {
      return 1;
    }
  },
  RIVAL_LEAGUE_3 {
    @Override
    public boolean check(final TeamData teamData) {
      return teamData.currentLeague.ordinal() >= League.THREE.ordinal() && teamData.rivalRaces > 0;
    }

    @Override
    public int getAutoAddDayCount() {
      return 1;
    }

    @Override
      public Array<Text.TextSegment> getSegments(TeamData teamData) {
      // Text variant depends on the number of wins over the rival
      final int rivalVictories = teamData.rivalVictories;
      // More than one win uses the base label, exactly one adds "-single", and zero or fewer adds
      // "-none". Each of these labels must exist in GameStrings.
      if(rivalVictories > 1) {
        return GameStrings.getManager().getTextSegments(getLabel(), teamData);
      } else if(rivalVictories == 1) {
        return GameStrings.getManager().getTextSegments(getLabel() + "-single", teamData);
      } else {
        return GameStrings.getManager().getTextSegments(getLabel() + "-none", teamData);
      }
    }
  },
  RIVAL_LEAGUE_4 {
    @Override
    public boolean check(final TeamData teamData) {
      return teamData.currentLeague.ordinal() >= League.FOUR.ordinal() && teamData.rivalRaces > 0;
    }

    @Override
    public int getAutoAddDayCount() {
      return 1;
    }
  },
  RIVAL_LEAGUE_5 {
    @Override
    public boolean check(final TeamData teamData) {
      return teamData.currentLeague.ordinal() >= League.FIVE.ordinal() && teamData.rivalRaces > 0;
    }

    @Override
    public int getAutoAddDayCount() {
      return 1;
    }
  },
  RIVAL_EMPLOYEE_BET {
    @Override
    public boolean check(final TeamData teamData) {
      // Needs league six or higher and more than six wins, so at least seven.
      return teamData.currentLeague.ordinal() >= League.SIX.ordinal()
       && teamData.rivalVictories > 6;
    }
    @Override
    public int getAutoAddDayCount() {
      return 1;
    }
  },
  RIVAL_EMPLOYEE_UNLOCK,
  FIRED_DOG {
    @Override
    public boolean check(final TeamData teamData) {
      // Fires as soon as the team has any past dog.
      return teamData.pastDogs.size > 0;
    }
  },
  ONE_YEAR {
    @Override
    public boolean check(final TeamData teamData) {
      // getEntryTitle shows days as day + 1, so this fires from daysActive 364, which is shown as
      // day 365.
      return teamData.daysActive + 1 >= 365;
    }
  },
  SEASONAL_HALLOWEEN {
    @Override
    public boolean check(final TeamData teamData) {
      return DateUtils.isHalloween(teamData);
    }
  },

  AURORA_1 {
    @Override
    public boolean check(final TeamData teamData) {
      // Starts the aurora chain; each later AURORA entry waits on the record of the one declared
      // before it.
      return teamData.daysActive > 7;
    }
  },
  AURORA_2 {
    @Override
    public boolean check(final TeamData teamData) {
      // Example: if AURORA_1's record has day 10, this fires once daysActive exceeds 16, that is
      // from day 17.
      return checkAuroraEntry(this, teamData, 6);
    }
  },
  AURORA_3 {
    @Override
    public boolean check(final TeamData teamData) {
      return checkAuroraEntry(this, teamData, 8);
    }
  },
  AURORA_4 {
    @Override
    public boolean check(final TeamData teamData) {
      return checkAuroraEntry(this, teamData, 14);
    }
  },
  AURORA_5 {
    @Override
    public boolean check(final TeamData teamData) {
      return checkAuroraEntry(this, teamData, 10);
    }
  },
  AURORA_6 {
    @Override
    public boolean check(final TeamData teamData) {
      return checkAuroraEntry(this, teamData, 7);
    }
  },
  AURORA_7 {
    @Override
    public boolean check(final TeamData teamData) {
      return checkAuroraEntry(this, teamData, 14);
    }
  },
  AURORA_8 {
    @Override
    public boolean check(final TeamData teamData) {
      return checkAuroraEntry(this, teamData, 10);
    }
  },
  AURORA_9 {
    @Override
    public boolean check(final TeamData teamData) {
      return checkAuroraEntry(this, teamData, 11);
    }
  },
  AURORA_10 {
    @Override
    public boolean check(final TeamData teamData) {
      return checkAuroraEntry(this, teamData, 13);
    }
  },
  AURORA_11 {
    @Override
    public boolean check(final TeamData teamData) {
      return checkAuroraEntry(this, teamData, 16);
    }
  },
  AURORA_12 {
    @Override
    public boolean check(final TeamData teamData) {
      return checkAuroraEntry(this, teamData, 12);
    }
  },
  AURORA_13 {
    @Override
    public boolean check(final TeamData teamData) {
      return checkAuroraEntry(this, teamData, 14);
    }
  },
  AURORA_14 {
    @Override
    public boolean check(final TeamData teamData) {
      return checkAuroraEntry(this, teamData, 15);
    }
  },
  AURORA_15 {
    @Override
    public boolean check(final TeamData teamData) {
      return checkAuroraEntry(this, teamData, 10);
    }
  },
  ;

  /**
   * Cached once so checkTriggers and checkAuroraEntry do not copy the array from values() on every
   * call.
   */
  static StoryJournalEntry[] values = values();

  final String label;

  StoryJournalEntry() {
    // For example, AURORA_10 gets the label story-journal-entry.aurora-10, and Locale.US keeps the
    // lower-casing the same on any device locale. Because this runs for every constant when the
    // enum initialises, one missing string makes the whole enum fail to load.
    label = "story-journal-entry." + toString().toLowerCase(Locale.US).replace('_', '-');
    if(!GameStrings.getManager().hasLabel(label)) {
      throw new GdxRuntimeException("StoryJournalEntry." + this.toString() + " gameStrings missing!");
    }
  }

  public Array<Text.TextSegment> getSegments() {
    // Uses the team held by SaveDataManager rather than a passed-in one.
    return getSegments(SaveDataManager.get().getTeamData());
  }

  public Array<Text.TextSegment> getSegments(TeamData teamData) {
      return GameStrings.getManager().getTextSegments(getLabel(), teamData);
  }

  @NotNull
  public String getLabel() {
      return label;
  }

  public boolean check(TeamData teamData) {
    return false;
  }

  public int getAutoAddDayCount() {
    return 0;
  }

  public void add(TeamData teamData) {
    // Queues each entry only once, and only when IS_1_0_ALLOWED is set or the team is a demo team.
    // A newly queued entry is saved right away.
    if(!teamData.storyJournalQueue.contains(this, false)
    && (DogSledSaga.IS_1_0_ALLOWED || teamData.type == TeamData.Type.DEMO)
    ) {
      teamData.storyJournalQueue.add(this);
      SaveDataManager.get().saveTeamData();
    }
  }

  public void clear() {
    clear(SaveDataManager.get().getTeamData());
  }

  public void clear(TeamData teamData) {
    clear(teamData,true);
  }

  public void clear(TeamData teamData, boolean save) {
    if(teamData.storyJournalQueue.contains(this, false)) {
      // The record is dated with the team's current day unless a record already exists, such as a
      // delayed one, which is then kept as is.
      if(!StoryJournalRecord.hasRecordForEntry(this, teamData)) {
        teamData.storyJournalRecords.add(new StoryJournalRecord(this, teamData));
      }
      if(!JournalUtils.isJournalEntryKnown(this, teamData)) {
        teamData.journalEntries.add(this);
      }
    };
    // The loop removes every copy, since removeValue drops one match per call.
    while(teamData.storyJournalQueue.contains(this, false)) {
      teamData.storyJournalQueue.removeValue(this, false);
    }

    if (save) {
      SaveDataManager.get().saveTeamData();
    };
  }

  public StoryJournalRecord getRecord(TeamData teamData) {
    for (StoryJournalRecord record : teamData.storyJournalRecords) {
      if (Objects.equals(record.entry, this)) {
        return record;
      }
    }
    return null;
  }

  private static boolean checkAuroraEntry(StoryJournalEntry entry, TeamData teamData, int dayGap) {
    // This relies on declaration order, because the constant one ordinal earlier is the one waited
    // on. Reordering or inserting constants among the AURORA entries changes the chain.
    StoryJournalEntry prev = values[entry.ordinal() - 1];
    StoryJournalRecord record = prev.getRecord(teamData);
    // The comparison is strictly greater, so the entry fires on the day after record.day + dayGap.
    return record != null && teamData.daysActive > record.day + dayGap;
  }

  /** For JournalEntry usage */
  @Override
  public String getEntryTitle() {
    StoryJournalRecord record = StoryJournalRecord.getForEntry(SaveDataManager.get().getTeamData(), this);

    // Shown as record.day + 1, or as 0 when the entry has no record.
    return GameStrings.get("common-ui.day-count", String.valueOf(record == null ? 0 : record.day + 1));
  }

  @Override
  public Text.TextSegment[] getEntryText() {
      return getSegments().toArray(Text.TextSegment.class);
  }

  @Override
  public String getPromptTitle() {
    return "";
  }
  @Override
  public String getPromptTitle(DogData dogData) {
    return "";
  }

  @Override
  public String getPopupString() {
    return "";
  }
  @Override
  public String getPopupString(DogData dogData) {
    return "";
  }

  @Override
  public Text.TextSegment[] getPromptQuery() {
    return new Text.TextSegment[]{};
  }
  @Override
  public Text.TextSegment[] getPromptQuery(DogData dogData) {
    return getPromptQuery();
  }

  @Override
  public Text.TextSegment[] getPromptResponse() {
    // Both prompt responses reuse the journal entry text, and the dog argument is ignored.
    return getEntryText();
  }
  @Override
  public Text.TextSegment[] getPromptResponse(DogData dogData) {
    return getEntryText();
  }

  @Override
  public JournalEntry.Category getJournalEntryCategory() {
    return JournalEntry.Category.STORY;
  }

  @Override
  public String getEntryKey() {
    // The constant name serves as the key, separate from the GameStrings label.
    return this.name();
  }
  @Override
  public boolean unlocksJournalCategory() {
    return false;
  }

  @Override
  public boolean isInJournal(TeamData teamData) {
    return teamData.journalEntries.contains(this, false);
  }

  public static void checkTriggers(TeamData teamData) {
    for (StoryJournalEntry entry : values) {
      // Entries already in the journal or with a record are skipped, and add ignores entries
      // already queued. This way a triggered entry is not recorded or queued a second time.
      if(!entry.isInJournal(teamData)
       && !StoryJournalRecord.hasRecordForEntry(entry, teamData)
       && entry.check(teamData)
      ) {
        if (entry.getAutoAddDayCount() == 0) {
          entry.add(teamData);
        } else {
          teamData.storyJournalRecords.add(new StoryJournalRecord(entry, teamData.daysActive + entry.getAutoAddDayCount()));
        }
      }
    }
    // Turns due records into queued entries. A delayed record fires once daysActive reaches its
    // day, and entries already known to the journal are left alone.
    for(StoryJournalRecord autoRecord : teamData.storyJournalRecords) {
      if (!JournalUtils.isJournalEntryKnown(autoRecord.entry, teamData) && teamData.daysActive >= autoRecord.day) {
        autoRecord.entry.add(teamData);
      }
    }
  }
}
