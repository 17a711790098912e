package io.drareno;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.RequiresPermission;
import android.support.annotation.VisibleForTesting;

import io.drareno.aspects.DrarenoAspect;
import io.drareno.aspects.DrarenoAspectFactory;
import io.drareno.aspects.DrarenoAspectPool;
import io.drareno.collections.DrarenoArrayList;
import io.drareno.config.DrarenoHostConfig;
import io.drareno.constants.AndroidManifestConstants;
import io.drareno.constants.Debug;
import io.drareno.converters.JsonConverter;
import io.drareno.core.NativeListener;
import io.drareno.core.NativeStorePool;
import io.drareno.core.NativeTransaction;
import io.drareno.core.exceptions.DrarenoNativeException;
import io.drareno.exceptions.DrarenoInitializationException;
import io.drareno.exceptions.DrarenoSaveException;
import io.drareno.exceptions.DrarenoSyncException;
import io.drareno.exceptions.DrarenoTransactionException;
import io.drareno.exceptions.internaml.DrarenoSchemaNotFoundException;
import io.drareno.exceptions.internaml.DrarenoSerializerException;
import io.drareno.interfaces.IDrarenoSerializer;
import io.drareno.permissions.DrarenoPermissionAspect;
import io.drareno.permissions.DrarenoUser;
import io.drareno.query.DrarenoNativeQuery;
import io.drareno.schemas.StoreSchema;
import io.drareno.serializers.DrarenoSerializeToDrarenoObject;
import io.drareno.serializers.custom.BitmapSerializer;
import io.drareno.serializers.custom.CalendarSerializer;
import io.drareno.serializers.custom.ClassSerializer;
import io.drareno.serializers.custom.ColorSerializer;
import io.drareno.serializers.custom.DateSerializer;
import io.drareno.serializers.custom.LocaleSerializer;
import io.drareno.serializers.custom.TimeZoneSerializer;
import io.drareno.serializers.custom.TimestampSerializer;
import io.drareno.serializers.custom.URISerializer;
import io.drareno.serializers.custom.URLSerializer;
import io.drareno.serializers.custom.UUIDSerializer;
import io.drareno.serializers.custom.collections.ArraySerializer;
import io.drareno.serializers.custom.collections.ListSerializer;
import io.drareno.serializers.custom.collections.MapSerializer;
import io.drareno.serializers.custom.collections.QueueSerializer;
import io.drareno.serializers.custom.collections.SetSerializer;
import io.drareno.serializers.custom.numbers.BigDecimalSerializer;
import io.drareno.serializers.custom.numbers.BooleanSerializer;
import io.drareno.serializers.custom.numbers.ByteSerializer;
import io.drareno.serializers.custom.numbers.CharacterSerializer;
import io.drareno.serializers.custom.numbers.DoubleSerializer;
import io.drareno.serializers.custom.numbers.FloatSerializer;
import io.drareno.serializers.custom.numbers.IntegerSerializer;
import io.drareno.serializers.custom.numbers.LongSerializer;
import io.drareno.serializers.custom.numbers.NumberSerializer;
import io.drareno.serializers.custom.numbers.ShortSerializer;
import io.drareno.tasks.SchemasBuilder;
import io.drareno.utils.DrarenoProxyFactory;
import io.drareno.utils.PrintConfig;
import io.drareno.utils.PrintUtil;

import java.io.File;
import java.math.BigDecimal;
import java.net.URI;
import java.net.URL;
import java.sql.Timestamp;
import java.util.AbstractList;
import java.util.AbstractMap;
import java.util.AbstractQueue;
import java.util.AbstractSet;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.Vector;

public class Drareno {
    private static String path = null;
    private static String remoteUrl = null;
    protected static String apiKey;
    protected static Context context;
    private static DrarenoUser owner;
    private static boolean isInitialised = false;
    private static NativeTransaction nativeTransaction;
    private static DrarenoAuthentication authentication;
    private static boolean offline = false;

    // region Constructors
    private Drareno() { }

    /**
     * @param context    reference to an activity of the application
     * @param apiKey     api key
     * @param host drareno server url
     * @deprecated This constructor is deprecated instead use with Drareno.initialize(..)
     */
    @Deprecated
    @RequiresPermission(Manifest.permission.INTERNET)
    public Drareno(Context context, String apiKey, String host) {
        // Constructing only fills the static state shared by the whole class. The created instance
        // itself holds nothing.
        init(context, apiKey, host);
        NativeListener.registerListener("default");
    }

    /**
     * @param context Reference to an activity of the application
     * @deprecated This constructor is deprecated for initialisation instead use Drareno.initialize(Context context)
     */
    @Deprecated
    @RequiresPermission(Manifest.permission.INTERNET)
    public Drareno(Context context) {
        init(context, null, null);
        NativeListener.registerListener("default");
    }

    /**
     * @param context  reference to an activity of the application
     * @param apiKey api key
     * @param owner not used
     * @deprecated This constructor is deprecated for initialisation instead use Drareno.initialize(Context context, String apiKey)
     */
    @Deprecated
    @RequiresPermission(Manifest.permission.INTERNET)
    public Drareno(Context context, String apiKey, DrarenoUser owner) {
        // The owner argument is ignored. The host is resolved from the manifest or the built-in
        // default.
        init(context, apiKey, null);
        NativeListener.registerListener("default");
    }

    /**
     * @param context reference to an activity of the application
     * @param apiKey api key
     * @deprecated This constructor is deprecated for initialisation instead use Drareno.initialize(Context context, String apiKey)
     */
    @Deprecated
    public Drareno(Context context, String apiKey) {
        init(context, apiKey, null);
        NativeListener.registerListener("default");
    }

    /**
     * @param activity reference to an activity of the application
     * @param apiKey   api key
     * @deprecated This constructor is deprecated for initialisation instead use call Drareno.initialize(Activity activity, String apiKey)
     */
    @Deprecated
    public Drareno(Activity activity, String apiKey) {
        initWithService(activity, apiKey, null);
    }

    /**
     * @param activity reference to an activity of the application
     * @param apiKey   api key
     * @param host drareno server url
     * @deprecated This constructor is deprecated for initialisation instead use Drareno.initialize(Activity activity, String apiKey)
     */
    @Deprecated
    @RequiresPermission(Manifest.permission.INTERNET)
    public Drareno(Activity activity, String apiKey, String host) {
        initWithService(activity, apiKey, host);
    }

    /**
     * @param context  reference to an activity of the application
     * @param apiKey   api key
     * @param debug  enable debugging
     * @deprecated This constructor is deprecated for initialisation instead use Drareno.initialize(Context context, String apiKey, boolean debug)
     */
    @Deprecated
    public Drareno(Context context, String apiKey, boolean debug) {
        debugger(debug);
        init(context, apiKey, null);
        NativeListener.registerListener("default");
    }

    /**
     * @param context  reference to an activity of the application
     * @param apiKey   api key
     * @param owner not used
     * @param debug  enable debugging
     * @deprecated This constructor is deprecated for initialisation instead use Drareno.initialize(Context context, String apiKey, DrarenoUser owner, boolean debug)
     */
    @Deprecated
    @RequiresPermission(Manifest.permission.INTERNET)
    public Drareno(Context context, String apiKey, DrarenoUser owner, boolean debug) {
        debugger(debug);
        init(context, apiKey, null);
        NativeListener.registerListener("default");
    }

    /**
     * @param context  reference to an activity of the application
     * @param apiKey   api key
     * @param host drareno server url
     * @param debug  enable debugging
     * @deprecated This constructor is deprecated for initialisation instead use Drareno.initialize(Context context, String apiKey, String host, boolean debug)
     */
    @Deprecated
    @RequiresPermission(Manifest.permission.INTERNET)
    public Drareno(Context context, String apiKey, String host, boolean debug) {
        debugger(debug);
        init(context, apiKey, host);
        NativeListener.registerListener("default");
    }

    /**
     * @param activity reference to an activity of the application
     * @param apiKey   api key
     * @param debug  enable debugging
     * @deprecated This constructor is deprecated for initialisation instead use Drareno.initialize(Activity activity, String apiKey, boolean debug)
     */
    @Deprecated
    public Drareno(Activity activity, String apiKey, boolean debug) {
        debugger(debug);
        initWithService(activity, apiKey, null);
    }

    /**
     * @param activity reference to an activity of the application
     * @param apiKey   api key
     * @param host drareno server url
     * @param debug  enable debugging
     * @deprecated This constructor is deprecated for initialisation instead use Drareno.initialize(Activity activity, String apiKey, String host, boolean debug)
     */
    @Deprecated
    @RequiresPermission(Manifest.permission.INTERNET)
    public Drareno(Activity activity, String apiKey, String host, boolean debug) {
        debugger(debug);
        initWithService(activity, apiKey, host);
    }
    //endregion

    // region InializationMethod

    /**
     * @param context You need to get the context of the Application through the onCreate method of
     * the Activity
     * @param apiKey  api key
     * @param host drareno server url
     */
    @RequiresPermission(Manifest.permission.INTERNET)
    public static void initialize(Context context, String apiKey, String host) {
        init(context, apiKey, host);
        // This "default" listener is registered on every call and is not removed anywhere in this
        // class, unlike the per-activity listeners from initWithService.
        NativeListener.registerListener("default");
    }

    /**
     * @param context You need to get the context of the Application through the onCreate method of
     * the Activity
     */
    @RequiresPermission(Manifest.permission.INTERNET)
    public static void initialize(Context context) {
        init(context, null, null);
        NativeListener.registerListener("default");
    }

    /**
     * @param context You need to get the context of the Application through the onCreate method of
     * the Activity
     * @param apiKey  api key
     * @param owner not used
     */
    @RequiresPermission(Manifest.permission.INTERNET)
    public static void initialize(Context context, String apiKey, DrarenoUser owner) {
        // The owner argument is ignored here as well.
        init(context, apiKey, null);
        NativeListener.registerListener("default");
    }

    /**
     * @param context You need to get the context of the Application through the onCreate method of
     * the Activity
     * @param apiKey  api key
     */
    @RequiresPermission(Manifest.permission.INTERNET)
    public static void initialize(Context context, String apiKey) {
        init(context, apiKey, null);
        NativeListener.registerListener("default");
    }

    /**
     * @param activity reference to an activity of the application
     * @param apiKey   api key
     */
    @RequiresPermission(Manifest.permission.INTERNET)
    public static void initialize(Activity activity, String apiKey) {
        initWithService(activity, apiKey, null);
    }

    /**
     * @param activity reference to an activity of the application
     * @param apiKey   api key
     * @param host drareno server url
     */
    @RequiresPermission(Manifest.permission.INTERNET)
    public static void initialize(Activity activity, String apiKey, String host) {
        initWithService(activity, apiKey, host);
    }

    /**
     * @param context You need to get the context of the Application through the onCreate method of
     * the Activity
     * @param apiKey  api key
     * @param debug  enable debugging
     */
    @RequiresPermission(Manifest.permission.INTERNET)
    public static void initialize(Context context, String apiKey, boolean debug) {
        // Debug flags are set before init, so init and schema building already run with the
        // requested logging.
        debugger(debug);
        init(context, apiKey, null);
        NativeListener.registerListener("default");
    }

    /**
     * @param context You need to get the context of the Application through the onCreate method of
     * the Activity
     * @param apiKey  api key
     * @param owner not used
     * @param debug  enable debugging
     */
    @RequiresPermission(Manifest.permission.INTERNET)
    public static void initialize(Context context, String apiKey, DrarenoUser owner, boolean debug) {
        debugger(debug);
        init(context, apiKey, null);
        NativeListener.registerListener("default");
    }

    /**
     * @param context You need to get the context of the Application through the onCreate method of
     * the Activity
     * @param apiKey  api key
     * @param host drareno server url
     * @param debug  enable debugging
     */
    @RequiresPermission(Manifest.permission.INTERNET)
    public static void initialize(Context context, String apiKey, String host, boolean debug) {
        debugger(debug);
        init(context, apiKey, host);
        NativeListener.registerListener("default");
    }

    /**
     * @param activity reference to an activity of the application
     * @param apiKey   api key
     * @param debug  enable debugging
     */
    @RequiresPermission(Manifest.permission.INTERNET)
    public static void initialize(Activity activity, String apiKey, boolean debug) {
        debugger(debug);
        initWithService(activity, apiKey, null);
    }

    /**
     * @param activity reference to an activity of the application
     * @param apiKey   api key
     * @param host drareno server url
     * @param debug  enable debugging
     */
    @RequiresPermission(Manifest.permission.INTERNET)
    public static void initialize(Activity activity, String apiKey, String host, boolean debug) {
        debugger(debug);
        initWithService(activity, apiKey, host);
    }
    // endregion

    public static String getRemoteUrl() {
        return remoteUrl;
    }

    /**
     * @param username The username
     * @param password The password
     */
    public static boolean login(String username, String password) {
        return login(username, password, false);
    }

    /**
     * @param username     the username
     * @param password     the password
     * @param rememberUser define whether the user should be saved on the device for auto login
     */
    public static boolean login(String username, String password, boolean rememberUser) {
        checkIfInitialized();
        // This requires init to have created authentication, which checkIfInitialized guarantees.
        return authentication.login(username, password, rememberUser);
    }

    /**
     * @return a boolean if it was possible to login the last remembered user
     */
    public static boolean loginWithRememberedUser() {
        checkIfInitialized();
        // This uses the user saved by an earlier login or register with rememberUser set to true.
        return authentication.login();
    }

    /**
     * @param username The username
     * @param password The password
     */
    public static boolean register(String username, String password) {
        return register(username, password, false);
    }

    /**
     * @param username     The username
     * @param password     The password
     * @param rememberUser define whether the user should be saved on the device for auto login
     */
    public static boolean register(String username, String password, boolean rememberUser) {
        checkIfInitialized();
        return authentication.register(username, password, rememberUser);
    }

    public static void logout() {
        checkIfInitialized();
        authentication.logout();
    }

    /**
     * The owner is loaded lazily. If the SDK is not initialised, loadOwner swallows the exception
     * and this returns null.
     */
    public static synchronized DrarenoUser getOwner() {
        if (owner != null) {
            return owner;
        }
        loadOwner();
        return owner;
    }

    /**
     * Register a global aspect which is applied to all {@link DrarenoObject}.
     *
     * @param aspectClass Aspect to be registered
     */
    public static void registerAspect(Class<? extends DrarenoAspect> aspectClass) {
        DrarenoAspectPool.getInstance().registerGlobalAspect(DrarenoAspectFactory.getAspect(aspectClass));
    }

    /**
     * Register a local aspect which is applied to the given classes.
     *
     * @param aspectClass   Aspect to be registered
     * @param affectedClass Array of classes on which the aspect is applied.
     */
    @SafeVarargs
    public static void registerAspect(Class<? extends DrarenoAspect> aspectClass, Class<? extends DrarenoObject>... affectedClass) {
        DrarenoAspectPool.getInstance().registerLocalAspect(DrarenoAspectFactory.getAspect(aspectClass), affectedClass);
    }

    public static String getPath() {
        // The default path is not cached, so it is rebuilt and its directory checked on every call
        // until setPath is used.
        if (path == null)
            return getDefaultPath();
        return path;
    }

    public static void setPath(String pathName) {
        path = pathName;
    }

    /**
     * Set the remote server address for all stores (databases) on which synchronization is performed.
     *
     * @param url Server address on which synchronization is performed. (i.e: http://172.16.129.18:8080)
     */
    public static void setRemoteURL(String url) {
        // This applies only to stores known to the pool at this moment. Stores added later keep
        // their own remote URL.
        for (Map.Entry<String, StoreSchema> entry : DrarenoStorePool.getStoreSchemas().entrySet())
            setRemoteURL(entry.getKey(), url);
    }

    /**
     * Configure storeName as remote storeName by passing the remote url on which this storeName will be synchronized.
     *
     * @param storeName Name of the storeName which will be connected to the remote url.
     * @param url       Server address on which the storeName will be synchronized.
     */
    public static void setRemoteURL(String storeName, String url) {
        try {
            // The in-memory schema is updated before it is serialized, so the JSON sent to the
            // native pool carries the new URL. Lookup or native failures surface as
            // DrarenoSyncException.
            DrarenoStorePool.getStoreSchemaByName(storeName).setRemote_url(url);
            NativeStorePool.updateSchema(storeName, JsonConverter.toJson(DrarenoStorePool.getStoreSchemaByName(storeName)));
        } catch (DrarenoSchemaNotFoundException | DrarenoNativeException e) {
            e.printStackTrace();
            throw new DrarenoSyncException(e.getMessage(), e);
        }
    }

    /**
     * Tell the engine to synchronize all stores (databases) that have a remote url.
     */
    public static void sync() {
        // Stores are synced one after another in the calling thread. A store without a remote URL
        // is still passed to NativeListener.sync.
        for (String store : DrarenoStorePool.getStoreNames())
            sync(store);
    }

    /**
     * Tell the engine to synchronize all stores (databases) that have a remote url in a background thread
     */
    public static void syncInBackground() {
        // A new thread is started per call and is not joined. Errors in it do not reach the
        // caller.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Drareno.sync();
            }
        }).start();
    }

    /**
     * Tell the engine to synchronize the given storeName that have a remote url.
     *
     * @param storeName Name of the storeName which should be synchronized.
     */
    public static void sync(String storeName) {
        NativeListener.sync(storeName);
    }

    /**
     * Tell the engine to synchronize the given storeName that have a remote url in a background thread.
     *
     * @param storeName Name of the storeName which should be synchronized.
     */
    public static void syncInBackground(final String storeName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Drareno.sync(storeName);
            }
        }).start();
    }

    /**
     * This builds the app-private databases directory from the package name. A failed mkdirs is
     * only logged and the path is still returned. Any exception, such as a null context before
     * init, becomes DrarenoInitializationException.
     */
    private static String getDefaultPath() throws DrarenoInitializationException {
        String path;

        try {
            path = "/data/data/" + context.getPackageName() + "/databases/";
            File projectDir = new File(path);

            if (!projectDir.exists()) {
                if (!projectDir.mkdirs())
                    DrarenoLogger.e("Error creating folder in " + path);
            }
        } catch (Exception e) {
            throw new DrarenoInitializationException();
        }

        return path;
    }

    /**
     * @param object store object locally
     */
    public static void save(DrarenoObject object) {
        try {
            // The failure is logged and then rethrown unchanged, so callers still see
            // DrarenoSaveException.
            DrarenoStorePool.save("default", object);
        } catch (DrarenoSaveException e) {
            DrarenoLogger.e(e.getMessage());
            throw e;
        }
    }

    /**
     * @param object store object locally
     */
    public static void save(DrarenoObject object, String storeName) {
        try {
            // Non-default store names are registered before saving, and "default" is skipped. A
            // null storeName fails here with a NullPointerException.
            if (!storeName.equals("default"))
                DrarenoStorePool.addStoreSchema(storeName);

            DrarenoStorePool.save(storeName, object);
        } catch (DrarenoSaveException e) {
            DrarenoLogger.e(e.getMessage());
            throw e;
        }
    }

    /**
     * Checks that a call to drareno has been made first to initialize a drareno
     */
    public static void checkIfInitialized() throws DrarenoInitializationException {
        // Every guarded entry point calls this, so using the SDK before init fails fast with a
        // clear message instead of failing on null statics.
        if (!isInitialised)
            throw new DrarenoInitializationException("The Drareno object needs to be initialized first. (new Drareno(this, \"api-key\"))");
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    static boolean isInitialised() {
        return isInitialised;
    }

    public static <E extends DrarenoObject> DrarenoList<E> all(Class<E> classs) {
        checkIfInitialized();
        // The offline flag comes from init. When no API key was found, this behaves like allLocal.
        return new DrarenoArrayList<>(classs, offline);
    }

    public static <E extends DrarenoObject> DrarenoList<E> allLocal(Class<E> classs) {
        checkIfInitialized();
        return new DrarenoArrayList<>(classs, true);
    }

    @Deprecated
    public static <E extends DrarenoObject> E createObject(Class<E> clazz) {
        checkIfInitialized();
        return DrarenoProxyFactory.proxyInstance(clazz);
    }

    /**
     * Check if a transaction is open
     *
     * @return true if a transition is open. Otherwise false.
     */
    public static synchronized boolean insideTransaction() {
        // All transaction methods synchronize on the Drareno class, so checks and updates of
        // nativeTransaction do not interleave across threads.
        return nativeTransaction != null;
    }

    public static synchronized boolean insideTransaction(String storeName) {
        // This is true only when the single open transaction belongs to this store name.
        return nativeTransaction != null && nativeTransaction.getStoreName().equals(storeName);
    }

    public static synchronized void beginTransaction() throws DrarenoTransactionException {
        beginTransaction("default");
    }

    /**
     * Only one transaction is tracked, across all stores. The field is assigned only after begin()
     * succeeds, so a failed begin leaves the previous value untouched.
     */
    public static synchronized void beginTransaction(String storeName) throws DrarenoTransactionException {
        checkIfInitialized();

        try {
            NativeTransaction transaction = new NativeTransaction(storeName);

            if (!transaction.begin())
                throw new DrarenoTransactionException("Begin transaction exception");
            nativeTransaction = transaction;
        } catch (DrarenoNativeException e) {
            throw new DrarenoTransactionException("Begin transaction exception. " + e.getMessage());
        }
    }

    private static synchronized NativeTransaction getCurrentTransaction() throws DrarenoTransactionException {
        if (nativeTransaction != null)
            return nativeTransaction;

        throw new DrarenoTransactionException("Missing begin transaction (Drareno.beginTransaction()).");
    }

    public static synchronized void commitTransaction() throws DrarenoTransactionException {
        checkIfInitialized();

        try {
            // This throws before any native call when no transaction is open.
            nativeTransaction = getCurrentTransaction();
            boolean commit = nativeTransaction.commit();
            // The field is cleared before the result is checked, so a failed commit still ends the
            // transaction and a new begin is needed. If commit throws DrarenoNativeException, this
            // line is not reached and the field still holds the transaction.
            nativeTransaction = null;

            if (!commit)
                throw new DrarenoTransactionException("Commit transaction exception");
        } catch (DrarenoNativeException e) {
            throw new DrarenoTransactionException("Commit transaction exception. " + e.getMessage());
        }
    }

    public static synchronized void cancelTransaction() throws DrarenoTransactionException {
        checkIfInitialized();

        try {
            nativeTransaction = getCurrentTransaction();
            boolean rollback = nativeTransaction.rollback();
            // Same rule as commit: a false rollback clears the transaction, but an exception from
            // rollback leaves it set.
            nativeTransaction = null;

            if (!rollback)
                throw new DrarenoTransactionException("Cancel transaction exception.");
        } catch (DrarenoNativeException e) {
            throw new DrarenoTransactionException("Cancel transaction exception. " + e.getMessage());
        }
    }

    /**
     * Prints a table from the default store to the default output
     */
    public static <E extends DrarenoObject> void printTable(Class<E> classs) {
        printTable("default", classs, new PrintConfig());
    }

    /**
     * Prints a table from the default store to the default output
     */
    public static <E extends DrarenoObject> void printTable(Class<E> classs, PrintConfig printConfig) {
        printTable("default", classs, printConfig);
    }

    /**
     * Prints a table to the default output
     */
    public static <E extends DrarenoObject> void printTable(String store, Class<E> classs) {
        // This does not check for init, so it relies on the store and schema already existing.
        DrarenoNativeQuery nativeQuery = new DrarenoNativeQuery(classs, store);
        PrintUtil.printTable(store, classs, nativeQuery, new PrintConfig());
    }

    /**
     * Prints a table to the default output
     */
    public static <E extends DrarenoObject> void printTable(String store, Class<E> classs, PrintConfig printConfig) {
        DrarenoNativeQuery nativeQuery = new DrarenoNativeQuery(classs, store);
        PrintUtil.printTable(store, classs, nativeQuery, printConfig);
    }

    public static void loadOwner() {
        try {
            // When the local store has no user, the first() result is null, which the branch below
            // handles.
            owner = Drareno.allLocal(DrarenoUser.class).first();

            // it could happen, that we don't have any user
            //  in this case create new user with random id
            //  we don't need to care if this user has correct informations
            //  i.e. specific store, full name, ...
            if (owner == null) {
                DrarenoLogger.i("No user found, new user with random id is created");
                // The guest gets a random UUID identifier and is saved to the "default" store, so
                // later calls find it instead of creating another one.
                DrarenoUser guestUser = new DrarenoUser(UUID.randomUUID().toString());
                guestUser.setStore("default");
                guestUser.save();
                owner = guestUser;
            }
        } catch (DrarenoInitializationException e) {
            // may initialize the SDK, first !
        }
    }

    public static void loadOwner(String identifier, String hash) {
        // The cached owner is replaced by whatever first() returns, including null when no user
        // matches both the identifier and the secret.
        owner = Drareno.allLocal(DrarenoUser.class).where().equalsTo("objectId", identifier).and().equalsTo("secret", hash).first();
    }

    /**
     * Clears the cached owner so it is loaded again on the next access.
     */
    protected static void resetOwner() {
        owner = null;
    }

    /**
     * Loading api key and drareno url from AndroidManifest
     * @param string_name leading url or apikey property
     * @return for existing property the correspondent string value will be return, otherwise null
     */
    private static String loadStringFromAndroidManifest(String string_name) {
        // The caller must set context first. A manifest without any meta-data gives a null
        // metaData bundle, and the resulting NullPointerException is turned into null, the same as
        // a missing package or key.
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String value = applicationInfo.metaData.getString(string_name);
            DrarenoLogger.i("Successfully load data from AndroidManifest.");
            return value;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        } catch (NullPointerException e){
            return null;
        }
    }

    /**
     * Order matters here. The static context is set first because loadStringFromAndroidManifest
     * reads it. isInitialised is set only at the end, so if any step throws, checkIfInitialized
     * keeps rejecting calls.
     */
    private static void init(Context context_ref, String key, String url) {
        context = context_ref;

        if(key == null)
            apiKey = loadStringFromAndroidManifest(AndroidManifestConstants.API_KEY);
        else
            apiKey = key;

        // The host is resolved in this order: the explicit argument, then the manifest entry, then
        // DrarenoHostConfig.URL. remoteUrl is therefore never null after init.
        if (url == null) {
            remoteUrl = loadStringFromAndroidManifest(AndroidManifestConstants.HOST);
            if(remoteUrl == null) {
                remoteUrl = DrarenoHostConfig.URL;
            }
        }else {
            remoteUrl = url;
        }

        // Without a key from the caller or the manifest, the SDK runs offline-only, and all() then
        // returns local lists. offline is only ever set to true, so a later init with a key leaves
        // it true.
        if(apiKey != null) {
            NativeStorePool.setApiKey(apiKey);
        }
        else{
            offline = true;
        }

        initAspects();
        initSerializers();
        SchemasBuilder.build();
        authentication = new DrarenoAuthentication(context_ref);
        // Set last so that authentication and the serializers exist before any guarded call can
        // pass.
        isInitialised = true;
    }

    /**
     * Each supported type is registered under its own class object. int[], char[], DrarenoObject[]
     * and the other arrays are distinct classes, so every array kind needs its own entry even
     * though they share ArraySerializer.
     */
    private static void initSerializers() {
        //empty serializer, reference model
        registerSerializer(DrarenoObject.class, DrarenoSerializeToDrarenoObject.class);

        //collection serializer
        registerSerializer(List.class,                      ListSerializer.class);
        registerSerializer(AbstractList.class,              ListSerializer.class);
        registerSerializer(Vector.class,                    ListSerializer.class);
        registerSerializer(Map.class,                       MapSerializer.class);
        registerSerializer(AbstractMap.class,               MapSerializer.class);
        registerSerializer(Set.class,                       SetSerializer.class);
        registerSerializer(AbstractSet.class,               SetSerializer.class);
        registerSerializer(PriorityQueue.class,             QueueSerializer.class);
        registerSerializer(AbstractQueue.class,             QueueSerializer.class);
        registerSerializer(DrarenoObject[].class,             ArraySerializer.class);
        registerSerializer(int[].class,           ArraySerializer.class);
        registerSerializer(float[].class,         ArraySerializer.class);
        registerSerializer(double[].class,        ArraySerializer.class);
        registerSerializer(long[].class,          ArraySerializer.class);
        registerSerializer(short[].class,         ArraySerializer.class);
        registerSerializer(boolean[].class,       ArraySerializer.class);
        registerSerializer(char[].class,          ArraySerializer.class);
        registerSerializer(byte[].class,          ArraySerializer.class);

        //android data type
        registerSerializer(Date.class,                      DateSerializer.class);
        registerSerializer(UUID.class,                      UUIDSerializer.class);
        registerSerializer(Bitmap.class,                    BitmapSerializer.class);
        registerSerializer(URL.class,                       URLSerializer.class);
        registerSerializer(URI.class,                       URISerializer.class);
        registerSerializer(Class.class,                     ClassSerializer.class);
        registerSerializer(Color.class,                     ColorSerializer.class);
        registerSerializer(Timestamp.class,                 TimestampSerializer.class);
        registerSerializer(Calendar.class,                  CalendarSerializer.class);
        registerSerializer(Locale.class,                    LocaleSerializer.class);
        registerSerializer(TimeZone.class,                  TimeZoneSerializer.class);

        //number types
        registerSerializer(Number.class,           NumberSerializer.class);
        registerSerializer(BigDecimal.class,       BigDecimalSerializer.class);
        registerSerializer(Integer.class,          IntegerSerializer.class);
        registerSerializer(Float.class,            FloatSerializer.class);
        registerSerializer(Double.class,           DoubleSerializer.class);
        registerSerializer(Short.class,            ShortSerializer.class);
        registerSerializer(Boolean.class,          BooleanSerializer.class);
        registerSerializer(Byte.class,             ByteSerializer.class);
        registerSerializer(Long.class,             LongSerializer.class);
        registerSerializer(Character.class,        CharacterSerializer.class);
    }

    private static void initAspects() {
        // This runs on every init, adding DrarenoPermissionAspect as a global aspect applied to
        // all DrarenoObject instances.
        registerAspect(DrarenoPermissionAspect.class);
    }

    public static void registerSerializer(Class dataType, Class<? extends IDrarenoSerializer> serializer) {
        DrarenoSerializerPool.addSerializer(dataType, serializer);
    }

    /**
     * A missing serializer is reported as DrarenoSerializerException, never as a null result.
     */
    public static Class getSerializer(Class dataType) throws DrarenoSerializerException {
        Class tmp = DrarenoSerializerPool.getSerializer(dataType);

        if(tmp != null) {
            return tmp;
        }

        throw new DrarenoSerializerException("Serializer not found.");
    }

    public static void debugger(boolean enable) {
        Debug.SDK      = enable;
        Debug.ANNOTATION_PROCESSOR  = enable;
        Debug.TIMING_LOGGER         = enable;
        Debug.CORE                  = enable;

        // Native debug is applied only to stores registered at this moment. The initialize
        // overloads call this before init, so stores created afterwards are not switched here.
        for (String storeName : DrarenoStorePool.getStoreNames()) {
            NativeStorePool.debug(storeName, Debug.CORE);
        }
    }

    /**
     * The application context is passed to init so the SDK does not hold the activity. Lifecycle
     * listeners are only wired when a host is given. With a null host, no "default" listener is
     * registered at all, unlike the Context-based entry points.
     */
    private static void initWithService(Activity activity, String apiKey, String host) {
        init(activity.getApplicationContext(), apiKey, host);
        if(host != null){
            Application application = activity.getApplication();
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                // one listener for each resumed activity, removed once with the first of its pause, stop or destroy
                Map<Activity, Long> listenerPointers = new HashMap<>();

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

                @Override
                public void onActivityStarted(Activity activity) {}

                @Override
                public void onActivityResumed(Activity activity) {
                    // The handle returned by registerListener is kept per activity because
                    // removeListener needs it to detach that exact listener.
                    listenerPointers.put(activity, NativeListener.registerListener("default"));
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    // Pause, stop and destroy usually all arrive for one activity. Only the first
                    // finds the entry, since remove takes it out, so each handle is removed once.
                    if (listenerPointers.containsKey(activity))
                        NativeListener.removeListener("default", listenerPointers.remove(activity));
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    if (listenerPointers.containsKey(activity))
                        NativeListener.removeListener("default", listenerPointers.remove(activity));
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

                @Override
                public void onActivityDestroyed(Activity activity) {
                    if (listenerPointers.containsKey(activity))
                        NativeListener.removeListener("default", listenerPointers.remove(activity));
                }
            });
        }
    }

    public static boolean isOfflineOnly()
    {
        return offline;
    }

    public void debugger(String storeName, boolean enable) {
        Debug.SDK      = enable;
        Debug.ANNOTATION_PROCESSOR  = enable;
        Debug.TIMING_LOGGER         = enable;
        Debug.CORE                  = enable;
        // Unlike the static overload, this affects the native debug flag of one named store only.
        // The SDK-wide flags are still set globally.
        NativeStorePool.debug(storeName, Debug.CORE);
    }

    public static DrarenoList emptyList() {
      return DrarenoArrayList.emptyList();
    }
}
