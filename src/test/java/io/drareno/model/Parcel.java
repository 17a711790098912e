/*
 * Public reference-type fields of many kinds, all nullable, so the serializer tests can set, save,
 * null and reload them. content refers to another model object.
 */
package io.drareno.model;

import io.drareno.DrarenoObject;
import io.drareno.annotations.DrarenoClass;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A model class with a field for each kind of serializer.
 */
@DrarenoClass
public class Parcel extends DrarenoObject {

    public Date sent;

    public List<String> tags;

    public Map<String, Integer> sizes;

    public Set<String> marks;

    public int[] codes;

    public String[] labels;

    public Product content;

    public BigDecimal value;

    public Point origin;

    public Parcel() {
        super();
    }
}
