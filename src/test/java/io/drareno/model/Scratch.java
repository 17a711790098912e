package io.drareno.model;

import io.drareno.DrarenoObject;
import io.drareno.annotations.DrarenoClass;

/**
 * A class that @DrarenoClass(ignore = true) leaves out of the SDK's classes.
 */
@DrarenoClass(ignore = true)
public class Scratch extends DrarenoObject {

    public String text;
}
