package io.drareno.stubs;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import io.drareno.core.exceptions.DrarenoConflictException;
import io.drareno.core.exceptions.DrarenoNativeException;
import io.drareno.tasks.SyncTask;

import java.io.File;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the native core libdrareno_sdk: stubs/native/drareno_sdk.c hands each native method of
 * io.drareno.core on to the static method of the same name here. Each store is a SQLite file
 * {@code <local_path>/<store>.db} (SqlStore); rows and arrays of rows are handles (long) to Java objects.
 * With an api key, a store with a remote_url also reaches the Drareno server (ServerClient): writes go to both,
 * reads that are not Local come from the server. Without one, everything is local.
 */
public class NativeCore {
    private static final String TAG = "DrarenoCore";
    private static final Gson GSON = new GsonBuilder().serializeNulls()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    private static final java.lang.reflect.Type ROW = new TypeToken<Map<String, Object>>() { }.getType();
    private static final java.lang.reflect.Type ROWS = new TypeToken<List<Map<String, Object>>>() { }.getType();

    private static final Map<String, Store> stores = new ConcurrentHashMap<>();
    private static final Map<Long, Object> handles = new ConcurrentHashMap<>();
    private static final Queue<Object[]> freedArrays = new ConcurrentLinkedQueue<>();
    private static final Map<String, Set<Long>> listeners = new ConcurrentHashMap<>();
    private static final AtomicLong counter = new AtomicLong();
    private static volatile boolean online = false;
    private static volatile boolean debug = false;

    private static class Store {
        private String file;
        private SqlStore sql;
        private String remote;
        private long syncedUntil = 0;
    }

    private static class Row {
        private final String table;
        private final Map<String, Object> values;

        private Row(String table, Map<String, Object> values) {
            this.table = table;
            this.values = values;
        }
    }

    // region NativeStorePool

    public static void setApiKey(String apiKey) {
        online = apiKey != null;
    }

    public static boolean existStore(String name) {
        return stores.containsKey(name);
    }

    public static boolean addStore(String name) {
        stores.putIfAbsent(name, new Store());
        return true;
    }

    public static boolean updateSchema(String name, String schema) throws DrarenoNativeException {
        JsonObject json = JsonParser.parseString(schema).getAsJsonObject();
        Store store = stores.computeIfAbsent(name, n -> new Store());
        String file = new File(string(json, "local_path"), name + ".db").getPath();
        String remote = string(json, "remote_url");
        if (!file.equals(store.file) || !Objects.equals(remote, store.remote)) {
            // another local file or another server: the next sync starts from the server's first change
            store.syncedUntil = 0;
        }
        try {
            synchronized (store) {
                if (!file.equals(store.file)) {
                    new File(file).getAbsoluteFile().getParentFile().mkdirs();
                    if (store.sql != null) {
                        store.sql.connection().close();
                    }
                    store.sql = new SqlStore(file);
                    store.file = file;
                }
            }
            store.sql.applySchema(schema);
        } catch (SQLException e) {
            throw fail(e);
        }
        store.remote = remote;
        log(name + ": schema at " + file + (remote(store) ? ", remote " + store.remote : ""));
        if (remote(store)) {
            ServerClient.post(store.remote, "/schema?store=" + ServerClient.encode(name), schema);
        }
        return true;
    }

    public static boolean debug(String name, boolean enable) {
        debug = enable;
        return true;
    }

    public static boolean login(String instance, String name, String password) {
        try {
            Store store = store(instance);
            if (remote(store)) {
                if (ServerClient.post(store.remote, "/login", user(name, password)) == null) {
                    return false;
                }
            } else if (!password.equals(localUser(store, name).get("secret"))) {
                return false;
            }
            saveUser(store, name, password);
            return true;
        } catch (DrarenoNativeException | SQLException e) {
            Log.e(TAG, "login: " + e.getMessage());
            return false;
        }
    }

    public static boolean register(String instance, String name, String password) throws DrarenoConflictException {
        try {
            Store store = store(instance);
            if (remote(store)) {
                ServerClient.post(store.remote, "/register", user(name, password));
            } else if (!localUser(store, name).isEmpty()) {
                throw new DrarenoConflictException("user " + name);
            }
            saveUser(store, name, password);
            return true;
        } catch (DrarenoConflictException e) {
            throw e;
        } catch (DrarenoNativeException | SQLException e) {
            Log.e(TAG, "register: " + e.getMessage());
            return false;
        }
    }

    public static void logout(String instance) {
        Store store = stores.get(instance);
        if (store != null && remote(store)) {
            JsonObject body = new JsonObject();
            body.addProperty("instance", instance);
            try {
                ServerClient.post(store.remote, "/logout", body.toString());
            } catch (DrarenoNativeException e) {
                Log.e(TAG, "logout: " + e.getMessage());
            }
        }
    }

    // endregion
    // region NativeSave

    public static long createDrarenoObject(String table, String objectId) {
        Map<String, Object> values = new LinkedHashMap<>();
        values.put("objectId", objectId);
        return handle(new Row(table, values));
    }

    public static void addInt(long row, String name, int value) throws DrarenoNativeException {
        row(row).values.put(name, value);
    }

    public static void addDouble(long row, String name, double value) throws DrarenoNativeException {
        row(row).values.put(name, value);
    }

    public static void addString(long row, String name, String value) throws DrarenoNativeException {
        row(row).values.put(name, value);
    }

    public static void addFloat(long row, String name, float value) throws DrarenoNativeException {
        row(row).values.put(name, (double) value);
    }

    public static void addLong(long row, String name, long value) throws DrarenoNativeException {
        row(row).values.put(name, value);
    }

    public static void addShort(long row, String name, short value) throws DrarenoNativeException {
        row(row).values.put(name, (int) value);
    }

    public static void addBoolean(long row, String name, boolean value) throws DrarenoNativeException {
        row(row).values.put(name, value ? 1 : 0);
    }

    public static void addChar(long row, String name, char value) throws DrarenoNativeException {
        row(row).values.put(name, (int) value);
    }

    public static void addByte(long row, String name, byte value) throws DrarenoNativeException {
        row(row).values.put(name, (int) value);
    }

    public static void addNull(long row, String name) throws DrarenoNativeException {
        row(row).values.put(name, null);
    }

    public static boolean insertOrReplaceDrarenoObject(long row, String store, boolean saveLocal) throws DrarenoNativeException {
        return write(row, store, saveLocal, false);
    }

    public static boolean updateDrarenoObject(long row, String store, boolean saveLocal) throws DrarenoNativeException {
        return write(row, store, saveLocal, true);
    }

    public static String checkSaveStateOptimized(String store, String query) throws DrarenoNativeException {
        return firstObjectId(rows(store, query, false));
    }

    public static String checkSaveStateOptimizedLocal(String store, String query) throws DrarenoNativeException {
        return firstObjectId(rows(store, query, true));
    }

    // endregion
    // region NativeLoad

    public static int getInt(long row, String name) throws DrarenoNativeException {
        return number(row, name).intValue();
    }

    public static float getFloat(long row, String name) throws DrarenoNativeException {
        return number(row, name).floatValue();
    }

    public static double getDouble(long row, String name) throws DrarenoNativeException {
        return number(row, name).doubleValue();
    }

    public static long getLong(long row, String name) throws DrarenoNativeException {
        return number(row, name).longValue();
    }

    public static short getShort(long row, String name) throws DrarenoNativeException {
        return number(row, name).shortValue();
    }

    public static byte getByte(long row, String name) throws DrarenoNativeException {
        return number(row, name).byteValue();
    }

    public static char getChar(long row, String name) throws DrarenoNativeException {
        Object value = row(row).values.get(name);
        if (value instanceof String && ((String) value).length() == 1) {
            return ((String) value).charAt(0);
        }
        return (char) number(row, name).intValue();
    }

    public static boolean getBoolean(long row, String name) throws DrarenoNativeException {
        return number(row, name).doubleValue() != 0;
    }

    public static String getString(long row, String name) throws DrarenoNativeException {
        Object value = row(row).values.get(name);
        return value == null ? null : value.toString();
    }

    // endregion
    // region DrarenoObjectArray

    public static long loadDrarenoObjectsArray(String store, String query) throws DrarenoNativeException {
        return array(query, rows(store, query, false));
    }

    public static long loadLocalDrarenoObjectsArray(String store, String query) throws DrarenoNativeException {
        return array(query, rows(store, query, true));
    }

    public static int size(long array) throws DrarenoNativeException {
        return array(array).length;
    }

    public static long getDrarenoObject(long array, int position) throws DrarenoNativeException {
        long[] rows = array(array);
        if (position < 0 || position >= rows.length) {
            throw new DrarenoNativeException("No row " + position + " in an array of " + rows.length);
        }
        return rows[position];
    }

    public static void deleteObject(long array) {
        Object rows = handles.remove(array);
        if (rows instanceof long[]) {
            freedArrays.add(new Object[] {System.nanoTime(), rows});
        }
        // The rows outlive their array by a minute: the SDK lets an array be finalized while it reads its rows.
        Object[] freed;
        while ((freed = freedArrays.peek()) != null && System.nanoTime() - (long) freed[0] > 60_000_000_000L
                && freedArrays.remove(freed)) {
            for (long row : (long[]) freed[1]) {
                handles.remove(row);
            }
        }
    }

    // endregion
    // region NativeDelete

    public static boolean deleteRow(String store, String query) throws DrarenoNativeException {
        return delete(store, query, false);
    }

    public static boolean deleteRowLocal(String store, String query) throws DrarenoNativeException {
        return delete(store, query, true);
    }

    // endregion
    // region NativeTransaction

    public static boolean begin(String store) throws DrarenoNativeException {
        try {
            store(store).sql.connection().setAutoCommit(false);
            return true;
        } catch (SQLException e) {
            throw fail(e);
        }
    }

    public static boolean commit(String store) throws DrarenoNativeException {
        try {
            Connection connection = store(store).sql.connection();
            connection.commit();
            connection.setAutoCommit(true);
            return true;
        } catch (SQLException e) {
            throw fail(e);
        }
    }

    public static boolean rollback(String store) throws DrarenoNativeException {
        try {
            Connection connection = store(store).sql.connection();
            connection.rollback();
            connection.setAutoCommit(true);
            return true;
        } catch (SQLException e) {
            throw fail(e);
        }
    }

    // endregion
    // region NativeListener

    public static long registerListener(String store) {
        long listener = counter.incrementAndGet();
        listeners.computeIfAbsent(store, s -> ConcurrentHashMap.newKeySet()).add(listener);
        return listener;
    }

    public static void removeListener(String store, long listener) {
        Set<Long> registered = listeners.get(store);
        if (registered != null) {
            registered.remove(listener);
        }
    }

    /**
     * Brings the objects changed on the server since the last sync into the local store and, while a listener
     * is registered for the store, tells SyncTask of each object that is new or changed here.
     */
    public static void sync(String name) {
        Store store = stores.get(name);
        if (store == null || !remote(store)) {
            return;
        }
        try {
            JsonObject changes = JsonParser.parseString(ServerClient.post(store.remote, "/sync?store="
                    + ServerClient.encode(name) + "&since=" + store.syncedUntil, "{}")).getAsJsonObject();
            for (JsonElement element : changes.getAsJsonArray("objects")) {
                String table = element.getAsJsonObject().get("class").getAsString();
                Map<String, Object> row = GSON.fromJson(element.getAsJsonObject().get("row"), ROW);
                String objectId = String.valueOf(row.get("objectId"));
                List<Map<String, Object>> local = store.sql.query(select(table, "objectId = " + literal(objectId)));
                if (!local.isEmpty() && sameValues(local.get(0), row)) {
                    continue;
                }
                store.sql.upsert(table, row);
                log(name + ": synced " + table + " " + objectId);
                if (!listeners.getOrDefault(name, Set.of()).isEmpty()) {
                    SyncTask.syncEvent(table, objectId);
                }
            }
            store.syncedUntil = changes.get("seq").getAsLong();
        } catch (DrarenoNativeException | SQLException e) {
            Log.e(TAG, "sync of " + name + ": " + e.getMessage());
        }
    }

    // endregion

    private static boolean write(long handle, String name, boolean local, boolean update) throws DrarenoNativeException {
        Row row = row(handle);
        handles.remove(handle);
        Store store = store(name);
        try {
            if (update) {
                store.sql.update(row.table, row.values);
            } else {
                store.sql.upsert(row.table, row.values);
            }
        } catch (SQLException e) {
            throw fail(e);
        }
        log(name + ": " + (update ? "updated " : "saved ") + row.table + " " + row.values.get("objectId"));
        if (!local && remote(store)) {
            ServerClient.post(store.remote, "/save?store=" + ServerClient.encode(name) + "&class="
                    + ServerClient.encode(row.table) + "&update=" + update, GSON.toJson(row.values));
        }
        return true;
    }

    private static List<Map<String, Object>> rows(String name, String query, boolean local) throws DrarenoNativeException {
        Store store = store(name);
        log(name + (local || !remote(store) ? ": query " : ": remote query ") + query);
        if (!local && remote(store)) {
            return GSON.fromJson(ServerClient.post(store.remote, "/query?store=" + ServerClient.encode(name), query), ROWS);
        }
        try {
            return store.sql.query(query);
        } catch (SQLException e) {
            throw fail(e);
        }
    }

    private static boolean delete(String name, String query, boolean local) throws DrarenoNativeException {
        Store store = store(name);
        log(name + ": delete " + query);
        if (!local && remote(store)) {
            ServerClient.post(store.remote, "/delete?store=" + ServerClient.encode(name), query);
        }
        try {
            store.sql.delete(query);
            return true;
        } catch (SQLException e) {
            throw fail(e);
        }
    }

    private static long array(String query, List<Map<String, Object>> rows) {
        String table = JsonParser.parseString(query).getAsJsonObject().get("from").getAsString();
        long[] array = new long[rows.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = handle(new Row(table, rows.get(i)));
        }
        return handle(array);
    }

    private static long[] array(long handle) throws DrarenoNativeException {
        Object array = handles.get(handle);
        if (!(array instanceof long[])) {
            throw new DrarenoNativeException("Unknown array handle " + handle);
        }
        return (long[]) array;
    }

    private static Row row(long handle) throws DrarenoNativeException {
        Object row = handles.get(handle);
        if (!(row instanceof Row)) {
            throw new DrarenoNativeException("Unknown row handle " + handle);
        }
        return (Row) row;
    }

    private static long handle(Object object) {
        long handle = counter.incrementAndGet();
        handles.put(handle, object);
        return handle;
    }

    /** A column's value as a number: NULL (or a column the query left out) gives 0. */
    private static Number number(long row, String name) throws DrarenoNativeException {
        Object value = row(row).values.get(name);
        if (value == null) {
            return 0;
        } else if (value instanceof Number) {
            return (Number) value;
        } else if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        try {
            return new BigDecimal(value.toString().trim());
        } catch (NumberFormatException e) {
            throw new DrarenoNativeException("Column " + name + " is not a number: " + value);
        }
    }

    private static String firstObjectId(List<Map<String, Object>> rows) {
        return rows.isEmpty() ? null : String.valueOf(rows.get(0).get("objectId"));
    }

    private static Store store(String name) throws DrarenoNativeException {
        Store store = stores.get(name);
        if (store == null || store.sql == null) {
            throw new DrarenoNativeException("Unknown store " + name);
        }
        return store;
    }

    private static boolean remote(Store store) {
        return online && store.remote != null && !store.remote.isEmpty();
    }

    private static Map<String, Object> localUser(Store store, String name) throws SQLException {
        List<Map<String, Object>> users = store.sql.query(select("DrarenoUser", "objectId = " + literal(name)));
        return users.isEmpty() ? Map.of() : users.get(0);
    }

    /** Writes the local DrarenoUser row of a registered or logged-in user: objectId = name, secret = password. */
    private static void saveUser(Store store, String name, String password) throws SQLException {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("objectId", name);
        row.put("secret", password);
        if (localUser(store, name).isEmpty()) {
            store.sql.upsert("DrarenoUser", row);
        } else {
            store.sql.update("DrarenoUser", row);
        }
    }

    private static String user(String name, String password) {
        JsonObject body = new JsonObject();
        body.addProperty("name", name);
        body.addProperty("password", password);
        return body.toString();
    }

    private static String select(String table, String where) {
        JsonObject query = new JsonObject();
        query.addProperty("from", table);
        query.addProperty("where", where);
        return query.toString();
    }

    private static String literal(String value) {
        return "'" + value.replace("'", "''") + "'";
    }

    private static boolean sameValues(Map<String, Object> local, Map<String, Object> remote) {
        for (Map.Entry<String, Object> entry : remote.entrySet()) {
            if (!Objects.equals(String.valueOf(local.get(entry.getKey())), String.valueOf(entry.getValue()))) {
                return false;
            }
        }
        return true;
    }

    private static String string(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : null;
    }

    private static DrarenoNativeException fail(SQLException e) {
        return new DrarenoNativeException(String.valueOf(e.getMessage()));
    }

    private static void log(String message) {
        if (debug) {
            Log.d(TAG, message);
        }
    }
}
