/*
 * Turns objects into JSON text and reads them back through one lazily built libGDX Json instance
 * that uses a custom IntArray format. Saving builds the text on the calling thread, then hands
 * directory creation and the file write to the game's AsyncManager, so the file may not exist yet
 * when saveJson returns. Loading and existence checks read from the internal data/gameData/ folder
 * or from external storage under Game.instance.saveDir.
 */
package com.df.dfgdxshared.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.df.dfgdxshared.Game;

public class FileUtils {
    /**
     * Built on first use by getJsonInstance and shared by every method here.
     */
    private static Json json;

    public static Json getJsonInstance() {
        if (json == null) {
            json = new Json(JsonWriter.OutputType.json);
            // With prototypes off, fields equal to their defaults are still written; unknown
            // fields in the input are skipped instead of failing.
            json.setUsePrototypes(false);
            json.setIgnoreUnknownFields(true);
            json.setSerializer(IntArray.class, new Json.Serializer<IntArray>() {
                public void write(Json json, IntArray intArray, Class knownType) {
                    // Writes the first size ints as a bare JSON array, for example [3,7].
                    json.writeArrayStart();
                    for (int i = 0; i < intArray.size; i++) {
                        json.writeValue(intArray.get(i), int.class, null);
                    }
                    json.writeArrayEnd();
                }

                public IntArray read(Json json, JsonValue jsonData, Class type) {

                    IntArray intArray;

                    JsonValue.ValueType valueType = jsonData.type();

                    // An object form is also accepted: with items, size entries are read from
                    // items; without items, the result is an empty array.
                    if (valueType == JsonValue.ValueType.object) {

                        if (!jsonData.has("items")) {
                            intArray = new IntArray();
                        }
                        else {
                            JsonValue items = jsonData.get("items");
                            // size decides how many entries are read, so items must hold at least
                            // that many.
                            int size = jsonData.get("size").asInt();

                            intArray = new IntArray(size);

                            for (int i = 0; i < size; i++) {
                                intArray.add(items.get(i).asInt());
                            }
                        }
                    }
                    else {
                        // A plain array is read element by element, in order.
                        int size = jsonData.size;
                        intArray = new IntArray(size);

                        for (int i = 0; i < size; i++) {
                            intArray.add(jsonData.get(i).asInt());
                        }
                    }

                    return intArray;
                }
            });
        }

        return json;
    }

    public static String getJsonString(Object object) {
        Json json = getJsonInstance();
        return json.prettyPrint(object);
    }

    public static <T> T deserializeJsonString(Class<T> type, String jsonString) {
        Json json = getJsonInstance();
        return json.fromJson(type, jsonString);
    }

    public static String saveJson(Object object, String fileName) {
        return saveJson(object, Game.instance.getSaveLocation(), fileName);
    }

    public static String saveJson(Object object, FileHandle dest, String fileName) {
        String jsonString = FileUtils.getJsonString(object);
        // .json is appended to fileName here.
        final FileHandle saveFile = dest.child(fileName + ".json");

        // The text is already built, so changes made to object after this call do not reach the
        // file.
        Game.instance.async.submit(new Runnable() {
            @Override
            public void run() {
                saveFile.parent().mkdirs();
                // append is false, so any existing file is overwritten; parent folders are created
                // first.
                saveFile.writeString(jsonString, false, StringUtils.UTF_8);
                System.out.println("FileUtils: file " + saveFile.name() + " saved to " + saveFile.parent().file().getAbsolutePath());
            }
        });

        return jsonString;
    }

    public static <T> T loadJson(Class<T> type, String fileName) {
        return loadJson(type, fileName, false);
    }

    public static <T> T loadJson(Class<T> type, String fileName, boolean internal) {
        FileHandle file;

        // saveDir is prefixed as given, with no separator added between it and fileName.
        if (internal) file = Gdx.files.internal("data/gameData/" + fileName + ".json");
        else file = Gdx.files.external(Game.instance.saveDir + fileName + ".json");

        return getJsonInstance().fromJson(type, file.readString(StringUtils.UTF_8));
    }

    public static <T> T loadJson(Class<T> type, FileHandle file) {
        return getJsonInstance().fromJson(type, file.readString(StringUtils.UTF_8));
    }

    public static boolean fileExists(String fileName) {
        return fileExists(fileName, false);
    }

    public static boolean fileExists(String fileName, boolean internal) {
        // Unlike loadJson, no .json is appended here, so fileName must include any extension.
        return internal ? Gdx.files.internal("data/gameData/" + fileName).exists() : Gdx.files.external(Game.instance.saveDir + fileName).exists();
    }

    public static String readString(String filename) {
        // Always reads from the internal gameData folder, using the name as given.
        return Gdx.files.internal("data/gameData/" + filename).readString(StringUtils.UTF_8);
    }
}
