/*
 * Returns current epoch time in seconds, truncating milliseconds by integer division.
 */
package io.drareno.utils;

import java.util.Date;

public class TimeUtil {
    public static long currentTimestamp() {
        return (new Date().getTime() / 1000);
    }

}
