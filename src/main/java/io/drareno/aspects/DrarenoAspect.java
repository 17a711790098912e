/*
 * Base hook class with empty save and load callbacks, so subclasses override only the stages they
 * need.
 */
package io.drareno.aspects;

import io.drareno.DrarenoObject;

public class DrarenoAspect {
   public void preSave(DrarenoObject drarenoObject) {

   }

   public void postSave(DrarenoObject drarenoObject) {

   }

   public void preLoad(DrarenoObject drarenoObject) {

   }

   public void postLoad(DrarenoObject drarenoObject) {

   }
}
