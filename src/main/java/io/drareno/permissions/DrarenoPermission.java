/*
 * Permission bit flags combined with bitwise OR and checked against the mask from
 * DrarenoObject.getPermission().
 */
package io.drareno.permissions;

import io.drareno.DrarenoObject;

public class DrarenoPermission {

    public static final int PUBLIC            = 0b0_0_1;      //Public read access
    public static final int READ              = 0b0_1_0;      //Read access
    public static final int WRITE             = 0b0_1_0_0;    //Write access
    public static final int WRITE_ACL         = 0b0_1_0_0_0;  //Write ACL access
    public static final int WRITE_OWNER       = 0b0_1_0_0_0_0;//Write owner access

    public static int getDefaultObjectPermissions () {
        // Evaluates to 0b11110 = 30: every flag except PUBLIC.
        return READ | WRITE | WRITE_ACL | WRITE_OWNER;
    }

    public static boolean hasPermission (DrarenoObject object, int permission) {

        // Requires every bit of permission to be set; with mask 30 and READ|WRITE (6), 30 & 6 = 6
        // gives true, and permission 0 always passes.
        return (object.getPermission() & permission) == permission;
    }

    public static boolean hasOneOfPermission (DrarenoObject object, int... permissions) {

        // With no permissions passed, the loop is skipped and the result is false.
        for ( int permission : permissions ) {
            if ( hasPermission(object, permission) ) {
                return true;
            }
        }

        return false;
    }
}
