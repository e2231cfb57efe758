// Stand-in for the framework's CommonUtils: small string checks.
package com.ai.bss.infrastructure.util;

public class CommonUtils {

    public static boolean isInteger(String str) {
        if (str == null || !str.matches("-?[0-9]+")) {
            return false;
        }
        try {
            Long.parseLong(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isLetterOrDigit(String str) {
        return str != null && str.matches("[A-Za-z0-9]+");
    }
}
