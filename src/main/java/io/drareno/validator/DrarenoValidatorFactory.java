/*
 * Caches one validator instance per validator class, building it on first request through its
 * no-argument constructor and returning that same instance on later requests.
 */
package io.drareno.validator;

import java.util.HashMap;
import java.util.Map;

public class DrarenoValidatorFactory {

    private static Map<Class<? extends DrarenoValidator>, DrarenoValidator> validators = new HashMap<>();

    /**
     * Synchronized so that concurrent first requests for one class create and store a single
     * instance.
     */
    public synchronized static DrarenoValidator getValidator(Class<? extends DrarenoValidator> validator) {
        try {
            DrarenoValidator v = validators.get(validator);
            if (v != null) {
                return v;
            }
            v = validator.newInstance();
            validators.put(validator, v);
            return v;
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

}
