/*
 * Holds one animation's settings as data: optional region indices in play order, optional per-step
 * duration multipliers, a frame rate and a loop flag, all read and written through libGDX Json.
 */
package com.df.dogsledsaga.display.data;

import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

public class AnimationDescriptor implements Json.Serializable {

    public IntArray sequence;
    public FloatArray durationRatios;

    public float fps;
    public boolean loop;

    @Override
    public void write(Json json) {
        json.writeValue("sequence", this.sequence != null ? this.sequence.toArray() : null);
        json.writeValue("durationRatios", this.durationRatios != null ? this.durationRatios.toArray() : null);
        // fps and loop are written as strings; read parses them back through getFloat and
        // getBoolean.
        json.writeValue("fps", ""+this.fps);
        json.writeValue("loop", ""+this.loop);
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        // A missing or explicit null entry leaves the field as it was, so it stays null on a fresh
        // object.
        if (jsonData.has("sequence") && jsonData.get("sequence").type() != JsonValue.ValueType.nullValue) {
            this.sequence = new IntArray(json.readValue(int[].class, jsonData.get("sequence")));
        }
        if (jsonData.has("durationRatios") && jsonData.get("durationRatios").type() != JsonValue.ValueType.nullValue) {
            this.durationRatios = new FloatArray(json.readValue(float[].class, jsonData.get("durationRatios")));
        }
        // Absent keys fall back to 12 fps and looping.
        this.fps = jsonData.getFloat("fps", 12);
        this.loop = jsonData.getBoolean("loop", true);
    }

}
