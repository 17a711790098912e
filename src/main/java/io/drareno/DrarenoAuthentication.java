/*
 * Signs a user in, registers or signs out against the "default" native store, and on success hands
 * the name and password to Drareno.loadOwner. When keepSignedIn is set, a successful login or
 * registration saves the credentials in private shared preferences so the no-argument login can
 * replay them later. Logout overwrites them with empty strings, which that replay treats as signed
 * out. Registration and the replaying login first probe the remote host and throw a not-reachable
 * exception if it does not answer in time.
 */
package io.drareno;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.StrictMode;

import io.drareno.core.NativeStorePool;
import io.drareno.core.exceptions.DrarenoConflictException;
import io.drareno.exceptions.DrarenoServerNotReachableException;
import io.drareno.exceptions.DrarenoUserAlreadyExistsException;

import java.io.IOException;
import java.net.InetAddress;

class DrarenoAuthentication {

    private static final String SHARED_PREFERENCES_OWNER = "drareno_owner";
    private static final String SHARED_PREFERENCES_USER_NAME = "owner_name";
    private static final String SHARED_PREFERENCES_USER_PASSWORD = "owner_password";

    private Context context;

    DrarenoAuthentication(Context context) {
        this.context = context;

        // allows network calls on the calling thread
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            // permitAll lifts every StrictMode thread check, not only the network one, and the
            // policy stays set on whichever thread constructs this object.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
    }

    boolean login(String name, String password, boolean keepSignedIn) {
        // Credentials are checked by the native store before anything else, so a failed login
        // neither loads an owner nor overwrites saved credentials.
        boolean result = NativeStorePool.login("default", name, password);
        if(result) {
            Drareno.loadOwner(name, password);
        }

        if (result && keepSignedIn) {
            saveUserCredentialsToSharedPreferences(name, password);
        }

        return result;
    }

    boolean login() {
        // The host probe runs before the stored credentials are read, so an unreachable server
        // throws even when nothing is saved.
        checkIfServerAvailable();

        String name = getUsernameFromSharedPreferences();
        String password = getPasswordFromSharedPreferences();

        // Empty means signed out: logout stores empty strings and a missing key reads back as
        // empty, so either case returns false without calling the store.
        if (name == null || name.equals("")) {
            return false;
        }

        if (password == null || password.equals("")) {
            return false;
        }

        boolean result = NativeStorePool.login("default", name, password);
        if (result) {
            Drareno.loadOwner(name, password);
        }
        return result;
    }

    boolean register(String name, String password, boolean keepSignedIn) {
        checkIfServerAvailable();

        try {
            boolean result = NativeStorePool.register("default", name, password);

            if(result) {
                Drareno.loadOwner(name, password);
            }

            if(result && keepSignedIn) {
                saveUserCredentialsToSharedPreferences(name, password);
            }

            return result;
        } catch (DrarenoConflictException e) {
            throw new DrarenoUserAlreadyExistsException("User " + name + " already exists.");
        }
    }

    void logout() {
        NativeStorePool.logout("default");
        Drareno.resetOwner();
        removeUserCredentialsFromSharedPreferences();
    }

    private void saveUserCredentialsToSharedPreferences(String username, String password) {
        SharedPreferences pref = context.getSharedPreferences(SHARED_PREFERENCES_OWNER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putString(SHARED_PREFERENCES_USER_NAME, username);
        editor.putString(SHARED_PREFERENCES_USER_PASSWORD, password);

        // apply writes to disk in the background, but the in-memory preferences already hold the
        // new values, so a following read sees them.
        editor.apply();
    }

    private String getUsernameFromSharedPreferences() {
        return loadStringFromSharedPreferences(SHARED_PREFERENCES_USER_NAME);
    }

    private String getPasswordFromSharedPreferences() {
        return loadStringFromSharedPreferences(SHARED_PREFERENCES_USER_PASSWORD);
    }

    private String loadStringFromSharedPreferences(String key) {
        SharedPreferences pref = context.getSharedPreferences(SHARED_PREFERENCES_OWNER, Context.MODE_PRIVATE);
        return pref.getString(key, "");
    }

    private void removeUserCredentialsFromSharedPreferences() {
        // Keys are overwritten with empty strings rather than removed; login() relies on the empty
        // check to treat this as no saved user.
        saveUserCredentialsToSharedPreferences("", "");
    }

    private void checkIfServerAvailable() {
        try {
            // the host alone: the remote url may carry a scheme, a port and a path
            String host = Drareno.getRemoteUrl().replaceFirst("^\\w+://", "").split("[:/]")[0];
            if (!InetAddress.getByName(host).isReachable(100)) {
                throw new DrarenoServerNotReachableException();
            }
        } catch (IOException e) {
            throw new DrarenoServerNotReachableException(e);
        }
    }
}
