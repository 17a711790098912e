/*
 * Immutable pair of ints that PointSerializer writes as "x;y" text and reads back.
 */
package io.drareno.model;

import io.drareno.serializers.DrarenoSerializeToString;

import java.util.Map;

/**
 * A type that only a custom serializer, registered with Drareno.registerSerializer, can store.
 */
public class Point {

    public final int x;

    public final int y;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public static class PointSerializer extends DrarenoSerializeToString<Point> {

        @Override
        public String serialize(Point src, Map<String, Object> metaData) {
            // new Point(1, 2) becomes "1;2"; deserialize splits that on ";" and parses each part
            // into Point(1, 2) again.
            return src.x + ";" + src.y;
        }

        @Override
        public Point deserialize(String src, Map<String, Object> metaData) {
            String[] parts = src.split(";");
            // Text without ";" throws ArrayIndexOutOfBoundsException, and a part that is not an
            // integer throws NumberFormatException.
            return new Point(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
        }
    }
}
