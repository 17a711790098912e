package io.drareno.model;

import io.drareno.DrarenoObject;
import io.drareno.annotations.DrarenoClass;

/**
 * A lazy loading model class: its lists hold proxies that load a property when its getter is called.
 */
@DrarenoClass(lazyLoading = true)
public class LazyNote extends DrarenoObject {

    private String title;

    private int priority;

    public LazyNote() {
        super();
    }

    public LazyNote(String title, int priority) {
        super();
        this.title = title;
        this.priority = priority;
    }

    /**
     * Proxies in lazy lists load a property only through its getter, so read title here, not from
     * the field.
     */
    public String getTitle() {
        return title;
    }

    public int getPriority() {
        return priority;
    }
}
