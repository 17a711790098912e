/*
 * Holds one shared registry of aspects and runs their hooks on a DrarenoObject around save and
 * load. Global aspects apply to every object, while local aspects are kept per exact class. Each
 * run method first calls every global aspect in registration order, then the local aspects
 * registered for the object's runtime class.
 */
package io.drareno.aspects;

import io.drareno.DrarenoObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DrarenoAspectPool {

   /**
    * Created eagerly when the class initializes, so getInstance always returns this same object.
    */
   private static DrarenoAspectPool instance = new DrarenoAspectPool();

   private DrarenoAspectPool() {
   }

   public static DrarenoAspectPool getInstance() {
      return instance;
   }

   private List<DrarenoAspect> globalAspects = new ArrayList<DrarenoAspect>();

   private Map<Class<? extends DrarenoObject>, List<DrarenoAspect>> localAspects = new HashMap<Class<? extends DrarenoObject>, List<DrarenoAspect>>();


   public void registerGlobalAspect(DrarenoAspect aspect) {
      // Skips an aspect already present by equals, so a global aspect runs only once per hook
      // call.
      if (!globalAspects.contains(aspect)) {
         globalAspects.add(aspect);
      }
   }

   /**
    * Unlike the global list, there is no duplicate check here, so registering the same aspect
    * twice for a class makes it run twice; passing zero classes registers nothing.
    */
   @SafeVarargs
   public final void registerLocalAspect(DrarenoAspect aspect, Class<? extends DrarenoObject> ... clazzes) {
      for (final Class<? extends DrarenoObject> clazz : clazzes) {
         if (!localAspects.containsKey(clazz)) {
            List<DrarenoAspect> aspects = new ArrayList<>();
            aspects.add(aspect);
            localAspects.put(clazz, aspects);
         } else {
            List<DrarenoAspect> aspects = localAspects.get(clazz);
            aspects.add(aspect);
         }
      }
   }

   /**
    * Returns the live list itself, so a caller's changes alter which global aspects run.
    */
   public List<DrarenoAspect> getGlobalAspects() {
      return globalAspects;
   }

   public void runPreSaveAspects(DrarenoObject object) {
      for (DrarenoAspect aspect : this.globalAspects) {
         aspect.preSave(object);
      }

      // Lookup uses the exact runtime class as the key, so aspects registered for a superclass are
      // not applied to subclass instances.
      Class<? extends DrarenoObject> clazz = object.getClass();
      if (localAspects.containsKey(clazz)) {
         for (DrarenoAspect aspect : localAspects.get(clazz)) {
            aspect.preSave(object);
         }
      }
   }

   public void runPostSaveAspects(DrarenoObject object) {
      for (DrarenoAspect aspect : this.globalAspects) {
         aspect.postSave(object);
      }

      Class<? extends DrarenoObject> clazz = object.getClass();
      if (localAspects.containsKey(clazz)) {
         for (DrarenoAspect aspect : localAspects.get(clazz)) {
            aspect.postSave(object);
         }
      }
   }

   public void runPreLoadAspects(DrarenoObject object) {
      for (DrarenoAspect aspect : this.globalAspects) {
         aspect.preLoad(object);
      }

      Class<? extends DrarenoObject> clazz = object.getClass();
      if (localAspects.containsKey(clazz)) {
         for (DrarenoAspect aspect : localAspects.get(clazz)) {
            aspect.preLoad(object);
         }
      }
   }

   /**
    * Follows the same order as the other runners: globals first, then the locals for the object's
    * class.
    */
   public void runPostLoadAspects(DrarenoObject object) {
      for (DrarenoAspect aspect : this.globalAspects) {
         aspect.postLoad(object);
      }

      Class<? extends DrarenoObject> clazz = object.getClass();
      if (localAspects.containsKey(clazz)) {
         for (DrarenoAspect aspect : localAspects.get(clazz)) {
            aspect.postLoad(object);
         }
      }
   }
}
