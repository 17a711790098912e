/*
 * Empty base type extended by class and property attribute holders.
 */
package io.drareno.schemas.attributes;

public class GeneralAttributes {
}
