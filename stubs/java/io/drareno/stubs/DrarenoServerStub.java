package io.drareno.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.drareno.query.DrarenoNativeQuery;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A stand-in for the Drareno server: an HTTP server on 127.0.0.1 that keeps users and each store's
 * objects in SQLite (one {@link SqlStore} per store under its data folder) and tells clients what
 * changed since a change number. The native core's stand-in calls it; all requests are POST with JSON.
 */
public class DrarenoServerStub {
    private static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    private static final Type ROW = new TypeToken<Map<String, Object>>() { }.getType();

    private final File dataFolder;
    private final HttpServer server;
    private final Map<String, SqlStore> stores = new HashMap<>();
    private SqlStore users;

    public DrarenoServerStub(int port, File dataFolder) throws IOException {
        this.dataFolder = dataFolder;
        dataFolder.mkdirs();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        DrarenoServerStub server = new DrarenoServerStub(Integer.parseInt(args[0]), new File(args[1]));
        server.start();
        System.out.println("Drareno server stand-in on 127.0.0.1:" + server.getPort());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * Writes a row of a class into a store, as a client's save does, and logs the change.
     */
    public synchronized void save(String store, String className, Map<String, Object> row, boolean update) throws SQLException {
        SqlStore sqlStore = store(store);

        if (update)
            sqlStore.update(className, row);
        else
            sqlStore.upsert(className, row);

        try (PreparedStatement insert = sqlStore.connection().prepareStatement("INSERT INTO drareno_changes (class, objectId) VALUES (?, ?)")) {
            insert.setString(1, className);
            insert.setString(2, String.valueOf(row.get("objectId")));
            insert.executeUpdate();
        }
    }

    private synchronized SqlStore store(String name) throws SQLException {
        SqlStore store = stores.get(name);

        if (store == null) {
            store = new SqlStore(new File(dataFolder, name + ".db").getPath());
            try (Statement statement = store.connection().createStatement()) {
                statement.execute("CREATE TABLE IF NOT EXISTS drareno_changes (seq INTEGER PRIMARY KEY AUTOINCREMENT, class TEXT, objectId TEXT)");
            }
            stores.put(name, store);
        }
        return store;
    }

    private synchronized Map<String, Object> changesSince(String store, long since) throws SQLException {
        SqlStore sqlStore = store(store);
        Set<List<String>> changed = new LinkedHashSet<>();
        long seq = since;

        try (PreparedStatement select = sqlStore.connection().prepareStatement("SELECT seq, class, objectId FROM drareno_changes WHERE seq > ? ORDER BY seq")) {
            select.setLong(1, since);
            try (ResultSet changes = select.executeQuery()) {
                while (changes.next()) {
                    seq = changes.getLong(1);
                    List<String> object = List.of(changes.getString(2), changes.getString(3));
                    changed.remove(object);
                    changed.add(object);
                }
            }
        }

        List<Map<String, Object>> objects = new ArrayList<>();
        for (List<String> change : changed) {
            DrarenoNativeQuery query = new DrarenoNativeQuery(change.get(0), store);
            query.setWhereObjectId(change.get(1));

            for (Map<String, Object> row : sqlStore.query(query.asJson())) {
                Map<String, Object> object = new HashMap<>();
                object.put("class", change.get(0));
                object.put("row", row);
                objects.add(object);
            }
        }

        Map<String, Object> answer = new HashMap<>();
        answer.put("seq", seq);
        answer.put("objects", objects);
        return answer;
    }

    private synchronized SqlStore users() throws SQLException {
        if (users == null) {
            users = new SqlStore(new File(dataFolder, "users.db").getPath());
            try (Statement statement = users.connection().createStatement()) {
                statement.execute("CREATE TABLE IF NOT EXISTS users (name TEXT PRIMARY KEY, password TEXT)");
            }
        }
        return users;
    }

    private synchronized String password(String name) throws SQLException {
        try (PreparedStatement select = users().connection().prepareStatement("SELECT password FROM users WHERE name = ?")) {
            select.setString(1, name);
            try (ResultSet user = select.executeQuery()) {
                return user.next() ? user.getString(1) : null;
            }
        }
    }

    private synchronized int register(Map<String, Object> user) throws SQLException {
        String name = (String) user.get("name");

        if (password(name) != null)
            return HttpURLConnection.HTTP_CONFLICT;

        try (PreparedStatement insert = users().connection().prepareStatement("INSERT INTO users (name, password) VALUES (?, ?)")) {
            insert.setString(1, name);
            insert.setString(2, (String) user.get("password"));
            insert.executeUpdate();
        }
        return HttpURLConnection.HTTP_OK;
    }

    private synchronized int login(Map<String, Object> user) throws SQLException {
        String password = password((String) user.get("name"));

        if (password == null || !password.equals(user.get("password")))
            return HttpURLConnection.HTTP_UNAUTHORIZED;

        return HttpURLConnection.HTTP_OK;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> params = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();

        if (rawQuery != null) {
            for (String param : rawQuery.split("&")) {
                String[] pair = param.split("=", 2);
                params.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8), pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "");
            }
        }

        String store = params.get("store");
        int code = HttpURLConnection.HTTP_OK;
        Object answer = Collections.emptyMap();

        try {
            switch (exchange.getRequestURI().getPath()) {
                case "/schema":
                    store(store).applySchema(body);
                    break;
                case "/save":
                    save(store, params.get("class"), GSON.fromJson(body, ROW), Boolean.parseBoolean(params.get("update")));
                    break;
                case "/query":
                    answer = store(store).query(body);
                    break;
                case "/delete":
                    store(store).delete(body);
                    break;
                case "/register":
                    code = register(GSON.fromJson(body, ROW));
                    break;
                case "/login":
                    code = login(GSON.fromJson(body, ROW));
                    break;
                case "/logout":
                    break;
                case "/sync":
                    answer = changesSince(store, Long.parseLong(params.get("since")));
                    break;
                default:
                    code = HttpURLConnection.HTTP_NOT_FOUND;
            }
        } catch (SQLException | RuntimeException e) {
            code = HttpURLConnection.HTTP_BAD_REQUEST;
            answer = Collections.singletonMap("error", String.valueOf(e.getMessage()));
        }

        byte[] bytes = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
