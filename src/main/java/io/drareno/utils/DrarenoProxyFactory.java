/*
 * Converts between DrarenoObject classes and their proxy counterparts, whose names are the
 * original name plus Constants.PROXY_CLASS_ENDING, and creates proxy instances. Every lookup goes
 * through ClassUtil, so only classes known to its maps resolve. proxyClass and proxyInstance print
 * failures and return null, while getClassWithoutDrarenoProxy throws DrarenoProxyException.
 */
package io.drareno.utils;

import io.drareno.DrarenoObject;
import io.drareno.constants.Constants;
import io.drareno.exceptions.internaml.DrarenoProxyException;

import org.objenesis.Objenesis;
import org.objenesis.ObjenesisStd;

public class DrarenoProxyFactory {
    private final static String exceptionText = "Could not load proxy class.";

    public static Class proxyClass(Class<? extends DrarenoObject> clazz) {
        try {
            return ClassUtil.getClassForName(getProxyClassName(clazz));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getSimpleNameWithoutDrarenoProxy(Class<? extends DrarenoObject> clazz) {
        String simpleName = ClassUtil.getSimpleName(clazz);
        // A class missing from ClassUtil's map falls back to Class.getSimpleName, which is
        // returned without the suffix being stripped.
        if (simpleName == null) return clazz.getSimpleName();
        if (simpleName.endsWith(Constants.PROXY_CLASS_ENDING)) {
            simpleName = simpleName.substring(0, simpleName.length() - Constants.PROXY_CLASS_ENDING.length());
        }
        return simpleName;
    }

    public static <E extends DrarenoObject> Class<E> getClassWithoutDrarenoProxy(Class<E> clazz) throws DrarenoProxyException {
        if (clazz == null) return clazz;
        String simpleName = ClassUtil.getSimpleName(clazz);
        if (simpleName.endsWith(Constants.PROXY_CLASS_ENDING)) {
            String canonicalName = ClassUtil.getCanonicalName(clazz);
            // strip the 'DrarenoProxy' suffix to get the name of the original class
            canonicalName = canonicalName.substring(0, canonicalName.length() - Constants.PROXY_CLASS_ENDING.length());
            try {
                clazz = ClassUtil.getClassForName(canonicalName);
            } catch (ClassNotFoundException e) {
                // The assignment above did not complete, so clazz is still the proxy class and the
                // message names it.
                throw new DrarenoProxyException("ProxyClass for class: " + clazz.getName() + " not found!");
            }
        }
        return clazz;
    }

    private static String getProxyClassName(Class<? extends DrarenoObject> clazz) {
        String className = ClassUtil.getCanonicalName(clazz);
        // An already-proxied name passes through unchanged, so proxyClass on a proxy class returns
        // that same class instead of looking up a doubled suffix.
        if (className.endsWith(Constants.PROXY_CLASS_ENDING)) {
            return className;
        } else {
            return className + Constants.PROXY_CLASS_ENDING;
        }
    }

    public static <E extends DrarenoObject> E proxyInstance(Class<E> clazz) {
        try {
            // The cast is unchecked and erased, so a mismatched type only surfaces where the
            // caller uses the result.
            return (E) loadProxyObjectInstance(getProxyClassName(clazz));
        } catch (DrarenoProxyException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static Object loadDrarenoProxyClass(String canonicalName) throws DrarenoProxyException {
        try {
            Class<?> clazz = ClassUtil.getClassForName(canonicalName);
            // Objenesis builds the instance without running any constructor, so the proxy's fields
            // start at their default values.
            Objenesis objenesis = new ObjenesisStd();
            return objenesis.newInstance(clazz);
        } catch (ClassNotFoundException e) {
            throw new DrarenoProxyException(exceptionText, e);
        }
    }

    private static Object loadProxyObjectInstance(String canonicalName) throws DrarenoProxyException {
        return loadDrarenoProxyClass(canonicalName);
    }

}
