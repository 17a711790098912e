/*
 * Converts a Character wrapper to a primitive char and back, refusing null on the way out since a
 * char has no empty value.
 */
package io.drareno.serializers.custom.numbers;

import io.drareno.exceptions.DrarenoRequiredException;
import io.drareno.serializers.DrarenoSerializeToChar;

import java.util.Map;

public class CharacterSerializer extends DrarenoSerializeToChar<Character> {

    @Override
    public char serialize(Character src, Map<String, Object> metaData) {
        // Guards the implicit unboxing below, which would fail on null.
        if (src == null) {
            throw new DrarenoRequiredException("The value of a primitive wrapper object can not be null.");
        }

        return src;
    }

    @Override
    public Character deserialize(char src, Map<String, Object> metaData) {
        return src;
    }
}
