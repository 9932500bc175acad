/*
 * Static overlap and distance tests on plain floats for axis-aligned rectangles, ranges, points,
 * circles, line segments and polygons. Most bound checks use strict comparisons, so shapes that
 * only touch still count as colliding. The segment-circle test, and so the edge part of the
 * polygon test, is the exception.
 */
package com.df.dfgdxshared.utils;

import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

public class Collision {
    /**
     * Rectangles are given by center and full size, with each side half the size from the center.
     * Example: centers 0 and 10, both 10 wide, touch at x=5 and count as colliding on that axis.
     */
    public static boolean checkCenteredRectCollision(float x1, float y1, float w1, float h1, float x2, float y2, float w2, float h2) {
        if (x1 + w1 / 2 < x2 - w2 / 2) return false;
        if (x1 - w1 / 2 > x2 + w2 / 2) return false;
        if (y1 + h1 / 2 < y2 - h2 / 2) return false;
        if (y1 - h1 / 2 > y2 + h2 / 2) return false;

        return true;
    }

    /**
     * Same test, with x and y as the lower-left corner instead of the center.
     */
    public static boolean checkRectCollision(float x1, float y1, float w1, float h1, float x2, float y2, float w2, float h2) {
        if (x1 + w1 < x2) return false;
        if (x1 > x2 + w2) return false;
        if (y1 + h1 < y2) return false;
        if (y1 > y2 + h2) return false;

        return true;
    }

    public static boolean checkPointInRect(float pointX, float pointY, Rectangle rectangle) {
        return checkPointInRect(pointX, pointY, rectangle.x, rectangle.y, rectangle.width, rectangle.height);
    }

    /**
     * Edges are inclusive: a point exactly on a border counts as inside.
     */
    public static boolean checkPointInRect(float pointX, float pointY, float rectX, float rectY, float rectW, float rectH) {
        if (pointX < rectX) return false;
        if (pointX > rectX + rectW) return false;
        if (pointY < rectY) return false;
        if (pointY > rectY + rectH) return false;

        return true;
    }

    /**
     * Closed intervals, so [0,1] and [1,2] overlap.
     */
    public static boolean rangeCollision(float lo1, float hi1, float lo2, float hi2) {
        if (hi1 < lo2) return false;
        if (lo1 > hi2) return false;

        return true;
    }

    public static boolean checkPointInCircle(float pointX, float pointY, float circleX, float circleY, float circleRadius) {
        return (circleX - pointX) * (circleX - pointX) + (circleY - pointY) * (circleY - pointY) <=
                circleRadius * circleRadius;
    }

    /**
     * Projects the point onto the segment as a fraction dot of its length, clamped to the ends.
     * Example: segment (0,0)-(10,0) with point (5,3) gives dot 0.5, nearest point (5,0), result 9;
     * point (-2,0) gives dot -0.2, so the result is the distance to (0,0) squared, 4.
     */
    public static float getPointDistFromLineSquared(float pointX, float pointY, float lineX1, float lineY1, float lineX2, float lineY2) {
        float xLen = lineX1 - lineX2;
        float yLen = lineY1 - lineY2;

        float lenSq = xLen * xLen + yLen * yLen;
        float dist;

        // A zero-length segment is treated as a point, which also avoids dividing by zero.
        if (lenSq == 0) {
            dist = (lineX1 - pointX) * (lineX1 - pointX) + (lineY1 - pointY) * (lineY1 - pointY);
        }
        else {
            float dot = ((pointX - lineX1) * (lineX2 - lineX1) + (pointY - lineY1) * (lineY2 - lineY1)) / lenSq;

            if (dot < 0) {
                dist = (lineX1 - pointX) * (lineX1 - pointX) + (lineY1 - pointY) * (lineY1 - pointY);
            }
            else if (dot > 1) {
                dist = (lineX2 - pointX) * (lineX2 - pointX) + (lineY2 - pointY) * (lineY2 - pointY);
            }
            else {
                float x = lineX1 + dot * (lineX2 - lineX1);
                float y = lineY1 + dot * (lineY2 - lineY1);

                dist = (x - pointX) * (x - pointX) + (y - pointY) * (y - pointY);
            }

        }

        return dist;
    }

    public static float getPointDistFromLine(float pointX, float pointY, float lineX1, float lineY1, float lineX2, float lineY2) {
        return (float) Math.sqrt(getPointDistFromLineSquared(pointX, pointY, lineX1, lineY1, lineX2, lineY2));
    }

    /** Returns the squared distance from the point to the nearest point of the rectangle. */
    public static float getPointDist2FromRectangleEdge(float pX, float pY, float rX, float rY, float rW, float rH) {
        // Clamping moves the point to the nearest spot on or in the rectangle; a point inside
        // stays where it is, giving 0.
        float cX = Math.max(Math.min(pX, rX + rW), rX);
        float cY = Math.max(Math.min(pY, rY + rH), rY);
        return (pX - cX) * (pX - cX) + (pY - cY) * (pY - cY);
    }

    public static boolean checkLineInCircle(float circleRadius, float circleX, float circleY, float lineX1, float lineY1, float lineX2, float lineY2) {
        // Strict less-than, so a segment that is only tangent to the circle does not count.
        return getPointDistFromLineSquared(circleX, circleY, lineX1, lineY1, lineX2, lineY2) < circleRadius * circleRadius;
    }

    public static boolean circleInPolygon(float circleX, float circleY, float circleRadius, Polygon polygon) {
        // Catches a circle whose center is inside; the edge loop below then catches circles that
        // cross or reach near an edge.
        if (polygon.contains(circleX, circleY)) return true;

        int x1, y1, x2, y2;
        float[] verts = polygon.getTransformedVertices();
        int vertexCount = verts.length / 2;

        for (int i = 0; i < vertexCount; i++) {
            // Indices wrap modulo the array length, so the last edge closes back to the first
            // vertex: with 4 vertices (8 floats), i=3 pairs indices 6,7 with 0,1.
            x1 = i * 2 % verts.length;
            y1 = (i * 2 + 1) % verts.length;
            x2 = (i + 1) * 2 % verts.length;
            y2 = ((i + 1) * 2 + 1) % verts.length;

            if (checkLineInCircle(circleRadius, circleX, circleY, verts[x1], verts[y1], verts[x2], verts[y2])) return true;
        }

        return false;
    }

    public static boolean circleInCircle(float x1, float y1, float radius1, float x2, float y2, float radius2){
        // Compares squared values to avoid a square root; touching circles count.
        return Vector2.dst2(x1, y1, x2, y2) <= (radius1 + radius2) * (radius1 + radius2);
    }
}
