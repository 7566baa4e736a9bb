/*
 * Stand-in for the Windows registry (host stand-in, see README). Not product code.
 * Set -Djava.util.prefs.PreferencesFactory=stubs.windows.RegistryPreferencesFactory: its system root
 * answers the registry calls that WindowsRegistryUtils reflects on from a file of lines
 * "<key path>\<value name>=<value>" (-Dregistry.stub.file, default stubs/registry.properties).
 */
package stubs.windows;

import java.util.prefs.Preferences;
import java.util.prefs.PreferencesFactory;

public class RegistryPreferencesFactory implements PreferencesFactory {

    private static final Preferences ROOT = new RegistryPreferences();

    @Override
    public Preferences systemRoot() {
        return ROOT;
    }

    @Override
    public Preferences userRoot() {
        return ROOT;
    }
}
