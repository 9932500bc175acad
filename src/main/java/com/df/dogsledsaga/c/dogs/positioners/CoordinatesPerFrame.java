/*
 * Stores one x,y point per animation frame and converts it to and from a text format with one
 * "x,y" line per frame. readCoords and getCoordsString are inverses, so a saved string reads back
 * to the same points.
 */
package com.df.dogsledsaga.c.dogs.positioners;

import com.badlogic.gdx.utils.StringBuilder;

public class CoordinatesPerFrame {
    public Frame[] frames;

    public CoordinatesPerFrame() {
        // Defaults to 8 frames, each starting at coordinates 0,0.
        this(8);
    }

    public CoordinatesPerFrame(int frameCount) {
        frames = new Frame[frameCount];

        for (int i = 0; i < frames.length; i++) {
            frames[i] = new Frame();
            frames[i].frameNumber = i;
            frames[i].position = new CoordinatesPerHeadStateFrame.Coords();
        }
    }

    /**
     * frame must be between 0 and the frame count minus one.
     */
    public CoordinatesPerHeadStateFrame.Coords getCoordinate(int frame) {
        return frames[frame].position;
    }

    /**
     * The number of lines sets the frame count, replacing the default 8. For example, "3,4\n5,6"
     * gives two frames. The numbers must not have spaces around them, and every line needs a
     * comma. Otherwise parsing throws.
     */
    public static CoordinatesPerFrame readCoords(String coordsString) {
        CoordinatesPerFrame coords = new CoordinatesPerFrame();
        coordsString = coordsString.trim();
        // Line endings are normalised to \n first, so files saved with \r\n or bare \r split the
        // same way.
        String[] frameCoordsStrings = coordsString.replaceAll("\\r?\\n|\\r", "\n").split("\n"); // Works with both \r\n and \n
        Frame[] frames = new Frame[frameCoordsStrings.length];
        String[] xy;
        int x, y;

        for (int i = 0; i < frames.length; i++) {
            xy = frameCoordsStrings[i].split(",");

            x = Integer.valueOf(xy[0]);
            y = Integer.valueOf(xy[1]);

            frames[i] = new Frame(i, new CoordinatesPerHeadStateFrame.Coords(x, y));
        }
        coords.frames = frames;
        return coords;
    }

    /**
     * Ends each line with a newline, and the final trim drops the last one. For example, two
     * frames give "3,4\n5,6".
     */
    public static String getCoordsString(CoordinatesPerFrame coords) {
        StringBuilder sb = new StringBuilder();
        for (Frame value : coords.frames) {
            sb.append(value.position.x).append(",");
            sb.append(value.position.y).append('\n');
        }

        return sb.toString().trim();
    }

    public static class Frame {
        public int frameNumber = -1;
        public CoordinatesPerHeadStateFrame.Coords position;

        public Frame() {
        }

        public Frame(int i, CoordinatesPerHeadStateFrame.Coords coords) {
            frameNumber = i;
            position = coords;
        }
    }
}
