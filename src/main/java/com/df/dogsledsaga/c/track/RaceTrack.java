/*
 * Component describing one race track's settings, lighting and obstacle positions, with its own
 * JSON handling. When a seed other than -1 and a league are both set, write emits only a compact
 * RaceTrackBySeed record of seed, one-based league, qualifying and rival; otherwise it writes
 * every field. read mirrors this. A record carrying seed and league is rebuilt through
 * RaceTrackFactory.createRaceTrack, and the result's field values are copied onto this instance by
 * reflection. Any other data is read field by field. Static helpers classify the weather from
 * snowFall and the lighting scheme name.
 */
package com.df.dogsledsaga.c.track;

import com.artemis.Component;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.Field;
import com.badlogic.gdx.utils.reflect.ReflectionException;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.c.display.LightingScheme;
import com.df.dogsledsaga.enums.League;
import com.df.dogsledsaga.enums.racetrackfields.ObstacleDensity;
import com.df.dogsledsaga.enums.racetrackfields.RestockDensity;
import com.df.dogsledsaga.enums.racetrackfields.Scene;
import com.df.dogsledsaga.enums.racetrackfields.SnowQuality;
import com.df.dogsledsaga.factories.RaceTrackFactory;

public class RaceTrack extends Component implements Json.Serializable {
    public LightingScheme lightingScheme = new LightingScheme();

    /**
     * -1 marks a track without a seed, which makes write fall back to full serialization.
     */
    public long seed = -1;
    public float challenge;
    public League league;
    public boolean qualifying;
    public boolean rival;

    public int winnings;
    public float startPos, endPos;

    public FloatArray treePositions, restockPositions, jumpPositions, windPositions;

    public ObstacleDensity obstacleDensity;
    public RestockDensity restockDensity;
    public Scene startScene, endScene;
    public float lengthRoll;
    public float rivalRoll;
    public SnowQuality snowQuality;
    public float screenLengths;
    public int teamSize = 3;
    public boolean night, snowFall, xmas;

    public boolean tutorial;

    public boolean blankAll;

    @Override
    public void write(Json json) {
        if (seed != -1 && league != null) {
            Gdx.app.debug(RaceTrack.class.getSimpleName(), "serialize (small)");
            RaceTrackBySeed track = new RaceTrackBySeed();
            track.seed = seed;
            // Stored as ordinal plus one; read shifts it back down before indexing
            // League.values().
            track.league = league.ordinal() + 1;
            track.qualifying = qualifying;
            track.rival = rival;
            json.writeFields(track);
        } else {
            Gdx.app.debug(RaceTrack.class.getSimpleName(), "serialize (big)");
            json.writeFields(this);
        }
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        JsonValue seedVal = jsonData.get("seed");
        JsonValue leagueVal = jsonData.get("league");
        JsonValue qualfVal = jsonData.get("qualifying");
        JsonValue rivalVal = jsonData.get("rival");
        if (seedVal != null && leagueVal != null) {
            // The shifted value is passed to Range.limit with bounds 0 and the last ordinal, e.g.
            // a stored 3 gives ordinal 2.
            League league = League.values()[Range.limit(leagueVal.asInt() - 1, 0, League.values().length-1)];
            long seed = seedVal.asLong();
            RaceTrack track = RaceTrackFactory.createRaceTrack(league, seed);
            // A missing qualifying entry sets false, while a missing rival entry leaves whatever
            // value the factory produced.
            track.qualifying = qualfVal != null ? qualfVal.asBoolean() : false;
            if (rivalVal != null) {
                track.rival = rivalVal.asBoolean();
            }
            try {
                // Assigns each public field of the factory-built track to this instance, so
                // objects such as lightingScheme and the position arrays become shared references
                // rather than copies.
                clone(track);
            } catch (ReflectionException e) {
                // On failure the stack trace is printed and this instance keeps whatever fields
                // were already assigned.
                e.printStackTrace();
            }
        } else {
            json.readFields(this, jsonData);
        }
        Gdx.app.debug(RaceTrack.class.getSimpleName(), "deserialize");
    }

    private void clone(RaceTrack track) throws ReflectionException {
        for (Field f : ClassReflection.getFields(RaceTrack.class)) {
            f.set(this, f.get(track));
        }
    }

    public static boolean isSnowy(RaceTrack track) {
        return track.snowFall;
    }
    public static boolean isFoggy(RaceTrack track) {
        // Matches "fog" anywhere in the scheme name, ignoring case; isNight below does the same
        // with "night".
        return track.lightingScheme.name.toLowerCase().contains("fog");
    }
    public static boolean isNight(RaceTrack track) {
        return track.lightingScheme.name.toLowerCase().contains("night");
    }
    public static boolean isClear(RaceTrack track) {
        // Night does not count here: a track is clear whenever it is neither foggy nor snowy.
        return !isFoggy(track) && !isSnowy(track);
    }

    /**
     * Compact seed-based form of a track; its read only logs, because RaceTrack.read decodes these
     * four fields itself.
     */
    public static class RaceTrackBySeed implements Json.Serializable {
        public long seed;
        public int league;
        public boolean qualifying;
        public boolean rival;

        public RaceTrackBySeed() {
        }
        @Override
        public void write(Json json) {
            // The fields are written inside an object opened with RaceTrack as both the actual and
            // the known type.
            json.writeObjectStart(RaceTrack.class, RaceTrack.class);
            json.writeFields(this);
            json.writeObjectEnd();
        }

        @Override
        public void read(Json json, JsonValue jsonData) {
            Gdx.app.debug(RaceTrackBySeed.class.getSimpleName(), "deserialize");
        }
    }

}
