/*
 * Model class of the example app, with a required title, an int priority the example sorts by and
 * a done flag it filters on.
 */
package io.drareno.example;

import io.drareno.DrarenoObject;
import io.drareno.annotations.DrarenoClass;
import io.drareno.annotations.Required;

/**
 * The example app's model class.
 */
@DrarenoClass
public class Task extends DrarenoObject {

    @Required
    public String title;

    public int priority;

    public boolean done;

    public Task() {
        super();
    }

    public Task(String title, int priority) {
        super();
        this.title = title;
        this.priority = priority;
    }

    @Override
    public String toString() {
        // new Task("call the bank", 3) with done set prints "call the bank (priority 3, done)".
        return title + " (priority " + priority + (done ? ", done)" : ")");
    }
}
