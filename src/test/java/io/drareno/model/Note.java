package io.drareno.model;

import io.drareno.DrarenoObject;
import io.drareno.annotations.DrarenoClass;

/**
 * A model class kept in a store of its own.
 */
@DrarenoClass(store = "notes")
public class Note extends DrarenoObject {

    /**
     * Kept in the "notes" store, not the default one.
     */
    public String text;

    public Note() {
        super();
    }

    public Note(String text) {
        super();
        this.text = text;
    }
}
