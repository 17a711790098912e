/*
 * Model class kept in the "contacts" store at version 2. Its fields each carry a different field
 * annotation, and the nested NotesSerializer lets @Serializer store the StringBuilder field as
 * plain text.
 */
package io.drareno.model;

import io.drareno.DrarenoObject;
import io.drareno.annotations.DrarenoClass;
import io.drareno.annotations.Encrypt;
import io.drareno.annotations.Ignore;
import io.drareno.annotations.Indexed;
import io.drareno.annotations.PrimaryKey;
import io.drareno.annotations.Required;
import io.drareno.annotations.Serializer;
import io.drareno.serializers.DrarenoSerializeToString;

import java.util.Map;

/**
 * A model class with each field annotation, kept in its own store.
 */
@DrarenoClass(store = "contacts", version = 2)
public class Contact extends DrarenoObject {

    public static int count;

    @PrimaryKey
    public String email;

    @Required
    public String name;

    @Indexed
    public int age;

    @Encrypt
    public String phone;

    // no serializer is registered for StringBuilder: only @Serializer stores it
    @Serializer(NotesSerializer.class)
    public StringBuilder notes;

    @Ignore
    public String draft;

    public transient String cache;

    public static class NotesSerializer extends DrarenoSerializeToString<StringBuilder> {

        @Override
        public String serialize(StringBuilder src, Map<String, Object> metaData) {
            return src.toString();
        }

        @Override
        public StringBuilder deserialize(String src, Map<String, Object> metaData) {
            // Builds a fresh StringBuilder from the stored text, so a loaded notes is never the
            // instance that was saved.
            return new StringBuilder(src);
        }
    }
}
