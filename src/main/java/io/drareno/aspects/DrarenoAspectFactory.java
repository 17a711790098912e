/*
 * Keeps one shared instance per aspect class, built by reflection on first request and reused
 * after.
 */
package io.drareno.aspects;

import io.drareno.exceptions.DrarenoException;

import java.util.HashMap;
import java.util.Map;

public class DrarenoAspectFactory {

   private static Map<Class<? extends DrarenoAspect>, DrarenoAspect> aspects = new HashMap<Class<? extends DrarenoAspect>, DrarenoAspect>();

   /**
    * Synchronized on the class, so concurrent first calls for one aspect class create a single
    * instance.
    */
   public synchronized static DrarenoAspect getAspect(Class<? extends DrarenoAspect> aspectClass) {
      try {
         DrarenoAspect aspect = aspects.get(aspectClass);
         if (aspect != null) {
            return aspect;
         }

         // newInstance needs an accessible no-argument constructor.
         aspect = aspectClass.newInstance();
         aspects.put(aspectClass, aspect);
         return aspect;
      } catch (InstantiationException e) {
         e.printStackTrace();
      } catch (IllegalAccessException e) {
         e.printStackTrace();
      }
      // Reached only after an instantiation failure was caught and printed.
      throw new DrarenoException("Aspect " + aspectClass.getName() + " could not be created.");
   }
}
