/*
 * Returns the Map of classes to integer versions produced by the class named in
 * DrarenoVersionsConstants, through its own DrarenoLoader. A failure is rethrown as
 * DrarenoMediatorException, the same checked type the mediator loader uses.
 */
package io.drareno.loaders;

import io.drareno.constants.DrarenoVersionsConstants;
import io.drareno.exceptions.internaml.DrarenoGeneratedClassesException;
import io.drareno.exceptions.internaml.DrarenoMediatorException;

import java.util.Map;

public class DrarenoVersionsLoader {

    private static DrarenoLoader loader = new DrarenoLoader(DrarenoVersionsConstants.CANONICAL_NAME);

    @SuppressWarnings("unchecked")
    public static Map<Class, Integer> getVersions() throws DrarenoMediatorException{
        try {
            return (Map<Class, Integer>) loader.runMethod(DrarenoVersionsConstants.GET_VERSIONS_METHOD);
        } catch (DrarenoGeneratedClassesException e) {
            throw new DrarenoMediatorException(e);
        }
    }
}
