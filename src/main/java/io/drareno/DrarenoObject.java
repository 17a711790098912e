package io.drareno;

import io.drareno.annotations.DrarenoClass;
import io.drareno.annotations.Ignore;
import io.drareno.exceptions.DrarenoClassesSchemaNotFoundException;
import io.drareno.exceptions.DrarenoDeleteException;
import io.drareno.exceptions.DrarenoLoadException;
import io.drareno.exceptions.DrarenoPrimaryKeyException;
import io.drareno.exceptions.DrarenoRequiredException;
import io.drareno.exceptions.DrarenoSaveException;
import io.drareno.exceptions.DrarenoUpdateException;
import io.drareno.exceptions.DrarenoValidatorException;
import io.drareno.permissions.DrarenoPermission;
import io.drareno.utils.ClassUtil;
import io.drareno.utils.DrarenoProxyFactory;
import io.drareno.utils.TimeUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Drareno Object
 * <p>
 * This is the basic drareno object. It will be the representation of the database entry.
 * You need to derive from this class for local or remote use.
 */

@DrarenoClass
public class DrarenoObject implements Serializable {

    private String objectId;

    private long timestamp;

    private String owner;

    private int permission;

    @Ignore
    private static HashMap<String, String> store = new HashMap<>();

    @Ignore
    private String instanceStore = null;

    private String metaData;

    /**
     * Creates a new drareno object.
     */
    public DrarenoObject() {
        //Instantiate the id of the new (local) object
        this.objectId = UUID.randomUUID().toString();

        DrarenoCache.add(this);
    }

    /**
     * Sets the store name for the given class.
     * Default store is used for all instances
     * without explicitly set store (by own constructor or in or after initialisation)
     *
     * @param className the name of the class
     * @param storeName the name of the store which should be used for loading (/ saving)
     */
    public static void setStore(String className, String storeName) {
        store.put(className, storeName);
    }

    /**
     * Sets the store name for the given classes.
     * Default store is used for all instances
     * without explicitly set store (by own constructor or in or after initialisation)
     *
     * @param clazz     the class for which the store should be used
     * @param storeName the name of the store which should be used for loading (/ saving)
     */
    public static void setStore(Class<? extends DrarenoObject> clazz, String storeName) {
        store.put(ClassUtil.getSimpleName(clazz), storeName);
    }

    /**
     * Removing object from cache before garbage collection.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            DrarenoCache.remove(this);
        } catch (Exception ignore) {
        } finally {
            super.finalize();
        }
    }

    public void setUser(String ownerId) {
        this.timestamp = TimeUtil.currentTimestamp();
        this.owner = ownerId;
        this.permission = DrarenoPermission.getDefaultObjectPermissions();
    }

    public void setUser(String userId, int permission) {
        this.timestamp = TimeUtil.currentTimestamp();
        this.owner = userId;

        this.permission = permission;

    }

    public void addPermission(String ownerId, int permission) {

    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getDrarenoUser() {
        return owner;
    }

    public String getOwner() {

        if (owner == null) {
            load();

            if (owner == null) {
                DrarenoLogger.d("No owner set. Use default.");

                owner = Drareno.getOwner().getUserId();
                permission = DrarenoPermission.getDefaultObjectPermissions();
            }
        }

        return owner;
    }

    public int getPermission() {
        return permission;
    }


    /**
     * By implementing a change listener you can ensure that you will update your data on every change.
     * <p>
     * Make sure that you set a (good working) logic if your implementation will override already implemented code.
     * This could end up in a bad user experience because of unwanted behaviour.
     *
     * @param onChangeListener The listener.
     */
    public void addOnChangeListener(DrarenoOnChangeListener onChangeListener) {
        DrarenoListenersPool.add(this.objectId, onChangeListener);
    }

    public void removeOnChangeListener(DrarenoOnChangeListener drarenoOnChangeListener) {
        DrarenoListenersPool.remove(this.objectId, drarenoOnChangeListener);
    }

    public void removeOnChangeListeners() {
        DrarenoListenersPool.remove(this.objectId);
    }

    /**
     * Sets the store name for all instances of this given class (this instance is of this class, too).
     * Default store itself is used for all instances that perform in or after initialisation without
     * explicitly set store (by own constructor)
     *
     * @param name the name of the store which should be used for loading (/ saving)
     */
    public void setStore(String name) {
        this.store.put(DrarenoProxyFactory.getSimpleNameWithoutDrarenoProxy(this.getClass()), name);
    }

    /**
     * Sets the store name for this instance.
     * This method may be called in or after the constructor of the subclass!
     *
     * @param name the name of the store which should be used for loading (/ saving)
     */
    public void setInstanceStore(String name) {
        this.instanceStore = name;
    }

    /**
     * Returns the name of the store which will be used for loading and saving the drareno objects of this instance.
     *
     * @return the name of the store
     */
    public String getStoreName() {

        String storeName = "default";

        try {
            // look at the class schema first
            storeName = DrarenoStorePool.getClassSchemaByName(DrarenoProxyFactory.getSimpleNameWithoutDrarenoProxy(getClass())).getMetaData("store");
        } catch (DrarenoClassesSchemaNotFoundException e) {
            e.printStackTrace();
        }

        if (storeName != null) {
            // a store set for this instance takes precedence
            if (instanceStore != null) {
                storeName = instanceStore;
            } else {
                // store set for all instances of this class
                String tmp = store.get(DrarenoProxyFactory.getSimpleNameWithoutDrarenoProxy(this.getClass()));

                if (tmp != null) {
                    storeName = tmp;
                }
            }
        }

        if (!DrarenoStorePool.existsStoreSchema(storeName)) {
            DrarenoStorePool.addStoreSchema(storeName);
        }

        return storeName;
    }


    /**************************************************************/
    /***************************** ID *****************************/
    /**************************************************************/

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    @Override
    public String toString() {
        return objectId;
    }

    /*************************************************************/
    /*************************** META ****************************/
    /*************************************************************/

    /**
     * Returns the current DrarenoMetaData of this object.
     * If there is no available DrarenoMetaData, this function will return null.
     *
     * @return DrarenoMetaData or null
     */
    public String getMetaData() {
        return metaData;
    }

    /**
     * Sets the DrarenoMetaData for this object.
     * This will overwrite already saved data.
     *
     * @param metaData metadata which will be stored to this object
     */
    public void setMetaData(String metaData) {
        this.metaData = metaData;
    }


    /**************************************************************/
    /**************************** SAVE ****************************/
    /**************************************************************/

    public boolean isAutoSave() {
        return DrarenoStorePool.isAutoSave(this.getClass());
    }

    public boolean isLazyLoading() {
        return DrarenoStorePool.isLazyLoading(this.getClass());
    }

    /**
     * Allows to deliver a lazy loading string.
     *
     * @return custom lazy loading stub.
     */
    public String toStringLazy() {
        return toString();
    }

    /**
     * Returns a list of the public properties
     *
     * @return public properties, null by default
     */
    public List<String> getPublicPropertiesList() {
        return null;
    }


    /**
     * Saves drareno object into default store as local (only instance) and remote object.
     *
     * @throws DrarenoSaveException if saving fails
     */
    public void save()
            throws DrarenoSaveException, DrarenoRequiredException, DrarenoPrimaryKeyException, DrarenoValidatorException {

        if (Drareno.isOfflineOnly()) {
            DrarenoStorePool.saveLocal(this);
        } else {
            DrarenoStorePool.save(this);
        }

    }

    /**
     * Saves drareno object into local store as instance object only
     *
     * @throws DrarenoSaveException if saving fails
     */
    public void saveLocal()
            throws DrarenoSaveException, DrarenoRequiredException, DrarenoPrimaryKeyException, DrarenoValidatorException {

        DrarenoStorePool.saveLocal(this);
    }

    /**
     * Saves single or multiple values in this object
     *
     * @throws DrarenoSaveException if saving fails
     */
    public void save(String... properties)
            throws DrarenoSaveException, DrarenoRequiredException, DrarenoPrimaryKeyException, DrarenoValidatorException {

        DrarenoStorePool.update(this, properties);
    }


    /**
     * Saves drareno object into default store as local (only instance) and remote object (in background thread).
     *
     * @throws DrarenoSaveException if saving fails
     */
    public void saveInBackground() throws DrarenoSaveException, DrarenoRequiredException, DrarenoPrimaryKeyException {

        final DrarenoObject thisInstance = this;
        final String storeName = getStoreName();

        Thread loader = new Thread(new Runnable() {

            @Override
            public void run() {
                DrarenoStorePool.save(storeName, thisInstance);
            }
        });

        loader.start();
    }

    /**
     * Saves the given properties of the drareno object (in background thread).
     *
     * @throws DrarenoSaveException if saving fails
     */
    public void saveInBackground(final String... properties) throws DrarenoSaveException, DrarenoRequiredException, DrarenoPrimaryKeyException {

        final DrarenoObject thisInstance = this;

        Thread loader = new Thread(new Runnable() {

            @Override
            public void run() {
                DrarenoStorePool.update(thisInstance, properties);
            }
        });

        loader.start();
    }

    /**
     * This method will update all local and remote instances with the data of the
     * given entry in a given store.
     *
     * @throws DrarenoUpdateException if update fails
     */
    public void update() throws DrarenoUpdateException, DrarenoRequiredException, DrarenoPrimaryKeyException {
        DrarenoStorePool.update(this);
    }

    /**
     * This method will update all local and remote instances with the data of the
     * given properties
     *
     * @param propertyNames properties which should be updated for the object
     * @throws DrarenoUpdateException if update fails
     */
    public void update(String... propertyNames) throws DrarenoUpdateException, DrarenoRequiredException, DrarenoPrimaryKeyException {
        DrarenoStorePool.update(this, propertyNames);
    }

    /**
     * This method will update all local and remote instances with the data of the
     * given properties if auto save is active.
     *
     * @param propertyNames properties which should be updated for the object
     * @throws DrarenoUpdateException if update fails
     */
    public void autoUpdate(String... propertyNames) throws DrarenoUpdateException, DrarenoRequiredException, DrarenoPrimaryKeyException {
        if (isAutoSave()) {
            DrarenoStorePool.update(this, propertyNames);
        }
    }

    /**
     * This method will override all local properties with
     * the values from the remote instance of this object.
     */
    public void load() throws DrarenoLoadException {
        DrarenoStorePool.load(this);
    }

    /**
     * This method will override all local given properties with
     * the values from the remote instance of this object.
     */
    public void load(String... propertyNames) throws DrarenoLoadException {
        DrarenoStorePool.load(this, propertyNames);
    }

    /**
     * This method will override all local properties with
     * the values from the local instance of this object.
     */
    public void loadLocal() throws DrarenoLoadException {
        DrarenoStorePool.loadLocal(this);
    }

    /**************************************************************/
    /************************** DELETE ****************************/
    /**************************************************************/

    /**
     * Deletes this object from server and local database.
     *
     * @return true if deleted, false if not
     */
    public synchronized boolean delete() throws DrarenoDeleteException {
        return DrarenoStorePool.delete(this);
    }

    /**
     * Deletes the local instance of this object
     *
     * @return true if deleted on local store, false if not
     */
    public synchronized boolean deleteLocal() throws DrarenoDeleteException {
        return DrarenoStorePool.deleteLocal(this);
    }

    /**
     * Overwrites the equals function by just checking the id
     *
     * @param o object to compare with
     * @return true if the object has the same object id as this object
     */
    @Override
    public boolean equals(Object o) {

        if (this == o) {
            return true;
        }

        if (!(o instanceof DrarenoObject)) {
            return false;
        }

        DrarenoObject that = (DrarenoObject) o;

        return objectId.equals(that.objectId);
    }

    /**
     * Generates a hash code only from the object id
     *
     * @return integer hash code of this object
     */
    @Override
    public int hashCode() {
        return objectId.hashCode();
    }
}
