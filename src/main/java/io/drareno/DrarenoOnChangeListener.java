/*
 * Callback with no arguments, invoked to signal that something has changed.
 */
package io.drareno;

public interface DrarenoOnChangeListener {

    void onChange();

}
