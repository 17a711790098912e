/*
 * Model class whose four fields each carry one field rule (primary key, required, a minimum of 17,
 * encryption). The second constructor sets all four at once, as the rule checks need.
 */
package io.drareno.model;

import io.drareno.DrarenoObject;
import io.drareno.annotations.DrarenoClass;
import io.drareno.annotations.Encrypt;
import io.drareno.annotations.PrimaryKey;
import io.drareno.annotations.Required;
import io.drareno.validator.custom.Min;

/**
 * A model class of the field rules tests.
 */
@DrarenoClass
public class Customer extends DrarenoObject {

    @PrimaryKey
    public String email;

    @Required
    public String name;

    @Min(17)
    public int age;

    @Encrypt
    public String pin;

    public Customer() {
        super();
    }

    public Customer(String email, String name, int age, String pin) {
        super();
        this.email = email;
        this.name = name;
        this.age = age;
        this.pin = pin;
    }
}
