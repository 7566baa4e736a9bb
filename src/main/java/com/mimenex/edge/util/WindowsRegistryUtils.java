/*
 * Reads string values from the Windows registry by calling private native methods of the JDK's
 * Windows Preferences class through reflection. It wraps those calls in getters for product
 * settings that fall back to fixed defaults. The static initializer looks up the open, query and
 * close methods once. readString opens a key under a root handle, queries one value and then
 * closes the key. Each getter catches any failure, prints its stack trace and returns its default.
 */
package com.mimenex.edge.util;

import java.lang.reflect.Method;
import java.util.prefs.Preferences;

public class WindowsRegistryUtils {
    /**
     * Predefined root key handle of the Windows registry API for HKEY_LOCAL_MACHINE.
     */
    public static final int HKEY_LOCAL_MACHINE = 0x80000002;
    public static final String MANAGEMENT = "SOFTWARE\\Mimenex\\Unified Data Protection\\Management";
    public static final String IDENTITY_SERVER = "SOFTWARE\\Mimenex\\Unified Data Protection\\Management\\IdentityServer";
    public static final String UDP_SERVER = "SOFTWARE\\Mimenex\\Unified Data Protection\\Management\\WebServer";
    public static final String UDP_CONSOLE = "SOFTWARE\\Mimenex\\Unified Data Protection\\Management\\Console";
    public static final String WSO2_URL = "URL";
    public static final String UDP_URL = "URL";
    public static final int SUCCESS = 0;
    /**
     * Windows access mask KEY_READ, so keys are opened for reading only.
     */
    private static final int KEY_READ = 0x20019;
    private static Preferences systemRoot = Preferences.systemRoot();
    private static Class<? extends Preferences> systemClass = systemRoot.getClass();
    private static Method windowsRegOpenKey = null;
    private static Method windowsRegCloseKey = null;
    private static Method windowsRegQueryValueEx = null;

    static {
        // If a lookup fails, the error is printed and that field stays null; readString then
        // throws NullPointerException, which each getter catches.
        try {
            windowsRegOpenKey = systemClass.getDeclaredMethod("WindowsRegOpenKey", new Class[] { int.class,
                    byte[].class, int.class });
            windowsRegOpenKey.setAccessible(true);

            windowsRegCloseKey = systemClass.getDeclaredMethod("WindowsRegCloseKey", new Class[] { int.class });
            windowsRegCloseKey.setAccessible(true);

            windowsRegQueryValueEx = systemClass.getDeclaredMethod("WindowsRegQueryValueEx", new Class[] { int.class,
                    byte[].class });
            windowsRegQueryValueEx.setAccessible(true);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        }

    }

    /**
     * The open call returns an int array holding the key handle and an error code, and a nonzero
     * code gives null without a query. The value's bytes are decoded with the platform charset and
     * trimmed, which also drops a trailing zero terminator.
     */
    public static String readString(int hkey, String key, String value) throws Exception {
        int[] handles = (int[]) windowsRegOpenKey.invoke(systemRoot, new Integer(hkey), stringToByteArray(key),
                new Integer(KEY_READ));
        if (handles[1] != SUCCESS) {
            return null;
        }
        byte[] valueByteArray = (byte[]) windowsRegQueryValueEx.invoke(systemClass, new Integer(handles[0]),
                stringToByteArray(value));
        windowsRegCloseKey.invoke(systemClass, new Integer(handles[0]));
        return valueByteArray != null ? (new String(valueByteArray)).trim() : null;
    }

    /**
     * Keeps only the low byte of each char, so characters above U+00FF lose their high bits, then
     * appends a zero byte; "URL", for example, becomes four bytes, the last one 0.
     */
    private static byte[] stringToByteArray(String str) {
        byte[] result = new byte[str.length() + 1];
        for (int i = 0; i < str.length(); i++) {
            result[i] = (byte) str.charAt(i);
        }
        result[str.length()] = 0; // C-String
        return result;
    }

    /**
     * URL value under IDENTITY_SERVER, or the fixed local default when that value is missing,
     * empty or unreadable.
     */
    public static String getWSO2Url() {
        String returnUrl = "https://localhost:9443";
        try {
            String wso2Url = WindowsRegistryUtils.readString(WindowsRegistryUtils.HKEY_LOCAL_MACHINE,
                    WindowsRegistryUtils.IDENTITY_SERVER, WindowsRegistryUtils.WSO2_URL);
            if (wso2Url != null && !"".equals(wso2Url)) {
                returnUrl = wso2Url;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnUrl;
    }

    /**
     * URL value under UDP_SERVER, with the same fallback rule as getWSO2Url.
     */
    public static String getUDPUrl() {
        String returnUrl = "http://localhost:8015";
        try {
            String udpUrl = WindowsRegistryUtils.readString(WindowsRegistryUtils.HKEY_LOCAL_MACHINE,
                    WindowsRegistryUtils.UDP_SERVER, WindowsRegistryUtils.UDP_URL);
            if (udpUrl != null && !"".equals(udpUrl)) {
                returnUrl = udpUrl;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnUrl;
    }

    /**
     * Path value under MANAGEMENT; the default ends with a backslash, while a registry value is
     * returned as stored after trimming.
     */
    public static String getUDPInstallationPath() {
        String returnPath = "C:\\Program Files\\Mimenex\\Unified Data Protection\\Management\\";
        try {
            String path = WindowsRegistryUtils.readString(WindowsRegistryUtils.HKEY_LOCAL_MACHINE,
                    WindowsRegistryUtils.MANAGEMENT, "Path");
            if (path != null && !"".equals(path)) {
                returnPath = path;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnPath;
    }

    /**
     * Version value under UDP_CONSOLE, defaulting to "6.0".
     */
    public static String getUDPVersion() {
        String returnVersion = "6.0";
        try {
            String version = WindowsRegistryUtils.readString(WindowsRegistryUtils.HKEY_LOCAL_MACHINE,
                    WindowsRegistryUtils.UDP_CONSOLE, "Version");
            if (version != null && !"".equals(version)) {
                returnVersion = version;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnVersion;
    }

    /**
     * UpdateVersionNumber value under UDP_CONSOLE; the result is an empty string when it is not
     * set or cannot be read.
     */
    public static String getUDPPatchVersion() {
        String returnVersion = "";
        try {
            String version = WindowsRegistryUtils.readString(WindowsRegistryUtils.HKEY_LOCAL_MACHINE,
                    WindowsRegistryUtils.UDP_CONSOLE, "UpdateVersionNumber");
            if (version != null && !"".equals(version)) {
                returnVersion = version;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnVersion;
    }

    public static String getInstallationUsername() {
        // Empty when no admin user is recorded.
        String returnUsername = "";
        try {
            String username = WindowsRegistryUtils.readString(WindowsRegistryUtils.HKEY_LOCAL_MACHINE,
                    WindowsRegistryUtils.MANAGEMENT, "AdminUser");
            if (username != null && !"".equals(username)) {
                returnUsername = username;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnUsername;
    }

    /**
     * Prints five of the getters' results to standard output for a manual check on a host.
     */
    public static void main(String[] args) throws Exception {
        String wso2Url = WindowsRegistryUtils.getWSO2Url();
        System.out.println(wso2Url);

        String udpUrl = WindowsRegistryUtils.getUDPUrl();
        System.out.println(udpUrl);

        String path = WindowsRegistryUtils.getUDPInstallationPath();
        System.out.println(path);

        String version = WindowsRegistryUtils.getUDPVersion();
        System.out.println(version);

        String username = getInstallationUsername();
        System.out.println(username);
    }

}
