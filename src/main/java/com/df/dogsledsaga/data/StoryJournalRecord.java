/*
 * Records the day on which a story journal entry was triggered or falls due, and converts it to
 * and from a "day.NAME" string for saving. The static lookups scan the team's record list and stop
 * at the first record for the entry, so every record in the list must have a non-null entry.
 */
package com.df.dogsledsaga.data;

import com.df.dogsledsaga.c.team.TeamData;

public class StoryJournalRecord {
  public StoryJournalEntry entry;
  public int day;

  public StoryJournalRecord() {}

  public StoryJournalRecord(String serializeString) {
    setFromSerializeString(serializeString);
  }

  public StoryJournalRecord(StoryJournalEntry entry, TeamData teamData) {
    this.entry = entry;
    this.day = teamData.daysActive;
  }

  public StoryJournalRecord(StoryJournalEntry entry, int day) {
    this.entry = entry;
    this.day = day;
  }

  public String getSerializeString() {
    // Example: day 12 with AURORA_3 gives "12.AURORA_3".
    return String.valueOf(day) + '.' + entry.toString();
  }

  public StoryJournalRecord setFromSerializeString(String s) {
    // Splitting at the first dot works because the integer day contains none. A malformed day or
    // an unknown name throws from Integer.valueOf or StoryJournalEntry.valueOf.
    int splitIndex = s.indexOf('.');
    day = Integer.valueOf(s.substring(0, splitIndex));
    entry = StoryJournalEntry.valueOf(s.substring(splitIndex + 1, s.length()));
    return this;
  }

  public static StoryJournalRecord getForEntry(TeamData teamData, StoryJournalEntry storyJournalEntry) {
    for (StoryJournalRecord record : teamData.storyJournalRecords) {
      if(record.entry.equals(storyJournalEntry)) {
        return record;
      }
    }
    return null;
  }

  public static boolean hasRecordForEntry(StoryJournalEntry storyJournalEntry, TeamData teamData) {
    for (StoryJournalRecord record : teamData.storyJournalRecords) {
      if(record.entry.equals(storyJournalEntry)) {
        return true;
      }
    }
    return false;
  }
}
