/*
 * One private text field with no setter. The constructor or a load sets it, and getText reads it.
 */
package io.drareno.model;

import io.drareno.DrarenoObject;
import io.drareno.annotations.DrarenoClass;

/**
 * A model class of the online tests.
 */
@DrarenoClass
public class Memo extends DrarenoObject {

    private String text;

    public Memo() {
        super();
    }

    public Memo(String text) {
        super();
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
