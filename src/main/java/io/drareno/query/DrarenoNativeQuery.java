/*
 * Holds the parts of a native query: source name, where clause, columns, ordering, target store
 * and raw SQL. The object serializes itself to JSON through JsonConverter. The getters for from,
 * where, columns and order_by return empty values in place of null. The objectId helpers build
 * where text with single-quoted literals that escape embedded quotes by doubling them. store is
 * "default" unless a constructor or setter replaces it.
 */
package io.drareno.query;

import io.drareno.DrarenoObject;
import io.drareno.converters.JsonConverter;
import io.drareno.utils.DrarenoProxyFactory;

import java.util.ArrayList;
import java.util.List;

public class DrarenoNativeQuery {
    private String                  from     = null;
    private String                  where    = null;
    private List<String>            columns  = null;
    private List<String>            order_by = null;
    private String                  store    = "default";
    private String                  sql      = null;

    public DrarenoNativeQuery () {}

    public DrarenoNativeQuery (String from, String store) {
        this.from = from;
        this.store = store;
    }

    public DrarenoNativeQuery (Class<? extends DrarenoObject> from, String store) {
        // Stores the class's simple name with any proxy marker stripped by DrarenoProxyFactory.
        this.from = DrarenoProxyFactory.getSimpleNameWithoutDrarenoProxy(from);
        this.store = store;
    }

    public DrarenoNativeQuery (String from, String where, String store) {
        this.from = from;
        this.where = where;
        this.store = store;
    }

    public DrarenoNativeQuery (String from, String where, List<String> columns, String store) {
        this.from = from;
        this.where = where;
        this.columns = columns;
        this.store = store;
    }

    public List<String> getColumns() {
        // The empty list is new and not stored, so adding to it does not change columns; use
        // addColumn instead.
        if ( columns == null )
            return new ArrayList<>();
        return columns;
    }

    public void setColumns( List<String> columns ) {
        this.columns = columns;
    }

    public String getSql() {
        return sql;
    }

    public void setSql( String sql ) {
        this.sql = sql;
    }

    public void addColumn( String column ) {
        if (columns == null)
            columns = new ArrayList<>();

        // Duplicate columns are ignored.
        if ( ! columns.contains( column ) )
            columns.add( column );
    }

    public void removeColumn( String column ) {
        if (columns == null)
            columns = new ArrayList<>();

        // Removes the first equal entry; a missing column changes nothing.
        if ( columns.contains( column ) )
            columns.remove( column );
    }

    public String getFrom() {
        if (from == null)
            return "";
        return from;
    }

    public void setFrom( String from ) {
        this.from = from;
    }

    public String getWhere() {
        if (where == null)
            return "";
        return where;
    }

    public void setWhere( String where ) {
        this.where = where;
    }

    public void setWhereObjectId( String objectId ) {
        // For example, O'Brien becomes objectId = 'O''Brien'.
        this.where = "objectId = " + quoteLiteral(objectId);
    }

    public List<String> getOrder_by() {
        // As with columns, the empty list returned here is not stored.
        if ( order_by == null )
            return new ArrayList<>();

        return order_by;
    }

    public void setOrder_by( List<String> order_by ) {
        this.order_by = order_by;
    }

    public void addOrderBy ( String orderBy ) {
        if ( order_by == null )
            order_by = new ArrayList<>();

        // Unlike addColumn, duplicates are appended.
        order_by.add( orderBy );
    }

    public void setWhereObjectIds( String... objectIds) {
        // For ids a and b the result is objectId IN ('a', 'b'); with no ids it is objectId IN ().
        String where = "objectId IN (";

        for (int i = 0; i < objectIds.length; i++) {
            where = where.concat(quoteLiteral(objectIds[i]));
            // A separator goes only between elements, never after the last.
            if ( i < objectIds.length - 1)
                where = where.concat(", ");
        }

        this.where = where.concat(")");
    }

    private static String quoteLiteral( String value ) {
        // String.valueOf turns null into "null", so a null id becomes the literal 'null'.
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    public String asJson() {
        return JsonConverter.toJson(this);
    }

    @Override
    public String toString () {
        // Gives the same JSON as asJson().
        return JsonConverter.toJson(this);
    }

    public String getStore() {
        return store;
    }

    public void setStore( String store ) {
        this.store = store;
    }
}
