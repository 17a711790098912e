package io.drareno.permissions;

import io.drareno.DrarenoCache;
import io.drareno.DrarenoObject;

/**
 * A user of the app. The user id is the objectId, the secret is checked at login.
 */
public class DrarenoUser extends DrarenoObject {

    private String secret;

    public DrarenoUser() {
        super();
    }

    public DrarenoUser(String userId) {
        super();
        setObjectId(userId);
        DrarenoCache.add(this);
    }

    public String getUserId() {
        return getObjectId();
    }
}
