/*
 * Creates an instance of a class named at construction through reflection, then invokes that
 * instance's no-argument methods by name. Reflection failures are wrapped in
 * DrarenoGeneratedClassesException. A failure while constructing is only printed, so object stays
 * null and every later runMethod call throws instead. Subclasses reach this through the protected
 * constructor, passing a fully qualified class name.
 */
package io.drareno.loaders;

import io.drareno.exceptions.internaml.DrarenoGeneratedClassesException;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DrarenoLoader {
    private Object object;

    /**
     * getClass() is the runtime subclass, so the message names the loader subclass, not the class
     * being loaded.
     */
    private final String exceptionText = getClass().getName()
            + " class could not be found, Annotation processor may not run.";

    private DrarenoLoader(){}

    protected DrarenoLoader ( String className ) {
        try {
            if ( object == null )
                object = loadGeneratedClass(className);
        } catch ( DrarenoGeneratedClassesException e ) {
            e.printStackTrace();
        }
    }

    protected Object runMethod ( String methodName ) throws DrarenoGeneratedClassesException {
        try {
            if ( object == null )
                throw new DrarenoGeneratedClassesException(exceptionText);
            // getDeclaredMethod finds only parameterless methods declared on the loaded class
            // itself; an inherited method leads to NoSuchMethodException.
            Method method = object.getClass().getDeclaredMethod(methodName);
            return method.invoke(object);
        } catch ( NoSuchMethodException e ) {
            throw new DrarenoGeneratedClassesException(exceptionText, e);
        } catch ( InvocationTargetException e ) {
            throw new DrarenoGeneratedClassesException(exceptionText, e);
        } catch ( IllegalAccessException e ) {
            throw new DrarenoGeneratedClassesException(exceptionText, e);
        }
    }

    private Object loadGeneratedClass ( String className ) throws DrarenoGeneratedClassesException {
        try {
            Class<?> clazz = Class.forName( className );
            // Takes whichever constructor reflection lists first, and newInstance() passes no
            // arguments, so this works only when that constructor takes none.
            Constructor<?> constructor = clazz.getDeclaredConstructors()[0];
            // Lets a private constructor be invoked.
            constructor.setAccessible(true);
            return constructor.newInstance();

        } catch ( ClassNotFoundException e ) {
            throw new DrarenoGeneratedClassesException(exceptionText, e);
        } catch ( InvocationTargetException e ) {
            throw new DrarenoGeneratedClassesException(exceptionText, e);
        } catch ( InstantiationException e ) {
            throw new DrarenoGeneratedClassesException(exceptionText, e);
        } catch ( IllegalAccessException e ) {
            throw new DrarenoGeneratedClassesException(exceptionText, e);
        }
    }

}
