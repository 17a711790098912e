/*
 * Save hooks for DrarenoObject; both preSave and postSave have empty bodies.
 */
package io.drareno.permissions;

import io.drareno.DrarenoObject;
import io.drareno.aspects.DrarenoAspect;

public class DrarenoPermissionAspect extends DrarenoAspect {

    @Override
    public void preSave(DrarenoObject object) {

    }

    @Override
    public void postSave(DrarenoObject object) {

    }

}
