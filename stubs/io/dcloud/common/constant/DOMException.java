// Stand-in for the host app framework's error messages.
package io.dcloud.common.constant;

public class DOMException {
    public static final String MSG_USER_CANCEL = "User cancelled";
    public static final String MSG_BUSINESS_PARAMETER_HAS_NOT = "Business parameter missing";
}
