// Stand-in for the host app framework's utilities.
package io.dcloud.common.util;

public class PdrUtil {
    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
