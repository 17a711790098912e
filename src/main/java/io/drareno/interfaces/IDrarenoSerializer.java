/*
 * Marker interface with no members; implementers gain no methods from it.
 */
package io.drareno.interfaces;

public interface IDrarenoSerializer {

}
