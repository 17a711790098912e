package io.drareno.stubs;

import io.drareno.core.exceptions.DrarenoConflictException;
import io.drareno.core.exceptions.DrarenoNativeException;
import io.drareno.core.exceptions.DrarenoNativeIOException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * The calls of the native core's stand-in (NativeCore) to the Drareno server (its stand-in)
 * over HTTP, all POST with a JSON body, at the store's remote_url (with or without http://).
 */
class ServerClient {

    /**
     * @return the answer's body, or null when the server answers 401 (wrong user or password)
     * @throws DrarenoConflictException when the server answers 409 (name taken)
     * @throws DrarenoNativeException when the server can't be reached or answers another error
     */
    static String post(String remoteUrl, String path, String body) throws DrarenoNativeException {
        String url = (remoteUrl.contains("://") ? remoteUrl : "http://" + remoteUrl).replaceAll("/+$", "") + path;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection(Proxy.NO_PROXY);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            if (status == HttpURLConnection.HTTP_CONFLICT) {
                throw new DrarenoConflictException(url);
            } else if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
                return null;
            } else if (status != HttpURLConnection.HTTP_OK) {
                throw new DrarenoNativeException("Drareno server answered " + status + " to " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new DrarenoNativeIOException("Drareno server not reachable at " + url + ": " + e);
        }
    }

    static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
