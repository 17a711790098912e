package io.drareno.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.sqlite.JDBC;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * The SQLite store (sqlite-jdbc) of the stand-ins for the native core (NativeCore) and for the
 * Drareno server. A table per class (its simple name), a column per property, objectId the key; queries come
 * as DrarenoNativeQuery JSON.
 */
public class SqlStore {
    private final Connection connection;

    public SqlStore(String dbFile) throws SQLException {
        // the driver itself, not DriverManager: it may sit in another class loader (Robolectric's sandbox)
        connection = new JDBC().connect(JDBC.PREFIX + dbFile, new Properties());
    }

    /**
     * Creates a table per class of the StoreSchema JSON, or adds the columns it misses, and the indexes.
     */
    public synchronized void applySchema(String storeSchemaJson) throws SQLException {
        JsonObject classes = JsonParser.parseString(storeSchemaJson).getAsJsonObject().getAsJsonObject("classes");
        if (classes == null) {
            return;
        }
        try (Statement statement = connection.createStatement()) {
            for (Map.Entry<String, JsonElement> clazz : classes.entrySet()) {
                String table = clazz.getKey();
                Set<String> columns = columns(table);
                if (columns.isEmpty()) {
                    statement.executeUpdate("CREATE TABLE " + name(table) + " (objectId TEXT PRIMARY KEY)");
                    columns.add("objectId");
                }
                JsonObject properties = clazz.getValue().getAsJsonObject().getAsJsonObject("properties");
                for (Map.Entry<String, JsonElement> property : properties.entrySet()) {
                    String column = property.getKey();
                    JsonObject schema = property.getValue().getAsJsonObject();
                    if (!columns.contains(column)) {
                        statement.executeUpdate("ALTER TABLE " + name(table) + " ADD COLUMN " + name(column) + sqlType(schema));
                    }
                    JsonObject attributes = schema.getAsJsonObject("attributes");
                    if (attributes != null && attributes.has("indexed") && attributes.get("indexed").getAsBoolean()) {
                        statement.executeUpdate("CREATE INDEX IF NOT EXISTS " + name(table + "_" + column)
                                + " ON " + name(table) + " (" + name(column) + ")");
                    }
                }
            }
        }
    }

    /**
     * Inserts the row, or replaces the row with its objectId.
     */
    public synchronized void upsert(String table, Map<String, Object> row) throws SQLException {
        List<String> columns = new ArrayList<>();
        List<String> marks = new ArrayList<>();
        for (String column : row.keySet()) {
            columns.add(name(column));
            marks.add("?");
        }
        execute("INSERT OR REPLACE INTO " + name(table) + " (" + String.join(", ", columns) + ") VALUES ("
                + String.join(", ", marks) + ")", new ArrayList<>(row.values()));
    }

    /**
     * Changes only the given columns of the row with the row's objectId.
     */
    public synchronized void update(String table, Map<String, Object> row) throws SQLException {
        List<String> columns = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        for (Map.Entry<String, Object> entry : row.entrySet()) {
            if (!entry.getKey().equals("objectId")) {
                columns.add(name(entry.getKey()) + " = ?");
                values.add(entry.getValue());
            }
        }
        if (!columns.isEmpty()) {
            values.add(row.get("objectId"));
            execute("UPDATE " + name(table) + " SET " + String.join(", ", columns) + " WHERE objectId = ?", values);
        }
    }

    /**
     * Runs a DrarenoNativeQuery: from, columns (all when none), where and-ed with sql (a raw where clause), order_by.
     */
    public synchronized List<Map<String, Object>> query(String nativeQueryJson) throws SQLException {
        JsonObject query = JsonParser.parseString(nativeQueryJson).getAsJsonObject();
        List<String> columns = new ArrayList<>();
        for (String column : strings(query, "columns")) {
            columns.add(name(column));
        }
        String order = String.join(", ", strings(query, "order_by"));
        String sql = "SELECT " + (columns.isEmpty() ? "*" : String.join(", ", columns)) + " FROM "
                + name(query.get("from").getAsString()) + where(query) + (order.isEmpty() ? "" : " ORDER BY " + order);
        List<Map<String, Object>> rows = new ArrayList<>();
        try (Statement statement = connection.createStatement(); ResultSet result = statement.executeQuery(sql)) {
            ResultSetMetaData meta = result.getMetaData();
            while (result.next()) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    row.put(meta.getColumnLabel(i), result.getObject(i));
                }
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * Deletes the rows that a DrarenoNativeQuery (from, where, sql) matches.
     */
    public synchronized void delete(String nativeQueryJson) throws SQLException {
        JsonObject query = JsonParser.parseString(nativeQueryJson).getAsJsonObject();
        try (Statement statement = connection.createStatement()) {
            statement.executeUpdate("DELETE FROM " + name(query.get("from").getAsString()) + where(query));
        }
    }

    public Connection connection() {
        return connection;
    }

    private Set<String> columns(String table) throws SQLException {
        Set<String> columns = new HashSet<>();
        try (Statement statement = connection.createStatement();
             ResultSet result = statement.executeQuery("PRAGMA table_info(" + name(table) + ")")) {
            while (result.next()) {
                columns.add(result.getString("name"));
            }
        }
        return columns;
    }

    private void execute(String sql, List<Object> values) throws SQLException {
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < values.size(); i++) {
                Object value = values.get(i);
                if (value == null) {
                    statement.setNull(i + 1, Types.NULL);
                } else if (value instanceof Boolean) {
                    statement.setInt(i + 1, (Boolean) value ? 1 : 0);
                } else {
                    statement.setObject(i + 1, value);
                }
            }
            statement.executeUpdate();
        }
    }

    /** The column type from the property's primitive_type (constants.Type), else from its JSON type. */
    private static String sqlType(JsonObject property) {
        JsonObject metadata = property.getAsJsonObject("metadata");
        if (metadata != null && metadata.has("primitive_type")) {
            switch (metadata.get("primitive_type").getAsInt()) {
                case 0: case 1: case 2: case 3: case 4: case 12:
                    return " INTEGER";
                case 6: case 7:
                    return " REAL";
                case 11:
                    return " TEXT";
                default:
                    return "";
            }
        }
        return property.has("type") && property.get("type").getAsString().equals("Number") ? " NUMERIC" : " TEXT";
    }

    private static String where(JsonObject query) {
        List<String> clauses = new ArrayList<>();
        for (String key : new String[] {"where", "sql"}) {
            if (query.has(key) && !query.get(key).isJsonNull() && !query.get(key).getAsString().trim().isEmpty()) {
                clauses.add("(" + query.get(key).getAsString() + ")");
            }
        }
        return clauses.isEmpty() ? "" : " WHERE " + String.join(" AND ", clauses);
    }

    private static List<String> strings(JsonObject query, String key) {
        List<String> values = new ArrayList<>();
        if (query.has(key) && query.get(key).isJsonArray()) {
            for (JsonElement value : (JsonArray) query.get(key)) {
                values.add(value.getAsString());
            }
        }
        return values;
    }

    /** An identifier in brackets: SQLite never reads it as a string literal. */
    private static String name(String identifier) {
        return "[" + identifier + "]";
    }
}
