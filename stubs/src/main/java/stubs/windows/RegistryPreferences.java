/*
 * Stand-in for the Windows registry (host stand-in, see README). Not product code.
 * Holds the private static registry calls of the JDK's Windows preferences, answered from the
 * registry file named in RegistryPreferencesFactory; the preferences themselves keep nothing.
 */
package stubs.windows;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.prefs.AbstractPreferences;

class RegistryPreferences extends AbstractPreferences {

    private static final int ERROR_SUCCESS = 0;
    private static final int ERROR_FILE_NOT_FOUND = 2;

    private static final AtomicInteger nextHandle = new AtomicInteger(1);
    private static final Map<Integer, String> openKeys = new ConcurrentHashMap<Integer, String>();

    RegistryPreferences() {
        super(null, "");
    }

    private static Map<String, String> values() {
        Map<String, String> values = new HashMap<String, String>();
        Path file = Paths.get(System.getProperty("registry.stub.file", "stubs/registry.properties"));
        if (!Files.isRegularFile(file)) {
            return values;
        }
        try {
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                int separator = line.indexOf('=');
                if (separator > 0 && !line.startsWith("#")) {
                    values.put(line.substring(0, separator).trim().toLowerCase(), line.substring(separator + 1).trim());
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the registry file " + file, e);
        }
        return values;
    }

    private static String toString(byte[] cString) {
        int length = 0;
        while (length < cString.length && cString[length] != 0) {
            length++;
        }
        return new String(cString, 0, length, StandardCharsets.ISO_8859_1);
    }

    private static int[] WindowsRegOpenKey(int hKey, byte[] subKey, int securityMask) {
        String key = toString(subKey).toLowerCase() + "\\";
        for (String name : values().keySet()) {
            if (name.startsWith(key)) {
                int handle = nextHandle.getAndIncrement();
                openKeys.put(handle, key);
                return new int[] { handle, ERROR_SUCCESS };
            }
        }
        return new int[] { 0, ERROR_FILE_NOT_FOUND };
    }

    private static byte[] WindowsRegQueryValueEx(int hKey, byte[] valueName) {
        String key = openKeys.get(hKey);
        String value = key == null ? null : values().get(key + toString(valueName).toLowerCase());
        return value == null ? null : (value + "\0").getBytes(StandardCharsets.UTF_8);
    }

    private static int WindowsRegCloseKey(int hKey) {
        return openKeys.remove(hKey) == null ? ERROR_FILE_NOT_FOUND : ERROR_SUCCESS;
    }

    @Override
    protected void putSpi(String key, String value) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected String getSpi(String key) {
        return null;
    }

    @Override
    protected void removeSpi(String key) {
    }

    @Override
    protected void removeNodeSpi() {
    }

    @Override
    protected String[] keysSpi() {
        return new String[0];
    }

    @Override
    protected String[] childrenNamesSpi() {
        return new String[0];
    }

    @Override
    protected AbstractPreferences childSpi(String name) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected void syncSpi() {
    }

    @Override
    protected void flushSpi() {
    }
}
