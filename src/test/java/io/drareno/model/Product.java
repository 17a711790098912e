package io.drareno.model;

import io.drareno.DrarenoObject;
import io.drareno.annotations.DrarenoClass;

/**
 * A model class of the local store tests; public fields for the aggregations.
 */
@DrarenoClass
public class Product extends DrarenoObject {

    public String name;

    public int stock;

    public double price;

    public boolean sold;

    public short packs;

    public byte rating;

    public Product() {
        super();
    }

    /**
     * sold, packs and rating stay at false and 0.
     */
    public Product(String name, int stock, double price) {
        super();
        this.name = name;
        this.stock = stock;
        this.price = price;
    }
}
