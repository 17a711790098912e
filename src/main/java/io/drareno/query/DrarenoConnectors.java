/*
 * A step in a fluent query builder that appends connector text to the accumulated where clause. It
 * then returns a fresh DrarenoQuery, itself, or the target DrarenoList.
 */
package io.drareno.query;

import io.drareno.DrarenoList;
import io.drareno.DrarenoObject;

public class DrarenoConnectors<E extends DrarenoObject> {
    private String where;
    private DrarenoList<E> referenceToList;

    public DrarenoConnectors ( String where, DrarenoList<E> referenceToList ) {
        this.where = where;
        this.referenceToList = referenceToList;
    }

    /**
     * and() and or() also change this object's own where, so reusing this instance keeps the
     * appended connector.
     */
    public DrarenoQuery<E> and ( ) {
        where = where.concat(" AND ");
        return new DrarenoQuery<>(where, referenceToList);
    }

    public DrarenoQuery<E> or ( ) {
        where = where.concat(" OR ");
        return new DrarenoQuery<>(where, referenceToList);
    }

    public DrarenoConnectors<E> endGroup ( ) {
        where = where.concat(" ) ");
        return this;
    }

    public DrarenoList<E> all ( ) {
        // Stores the where text on the shared list and returns that same list; first() does the
        // same and returns its first element.
        referenceToList.setWhereQuery(where);
       return referenceToList;
    }

    public E first ( ) {
        referenceToList.setWhereQuery(where);
        return referenceToList.first();
    }
}
