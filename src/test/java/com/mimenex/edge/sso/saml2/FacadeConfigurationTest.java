/*
 * Checks that FacadeConfiguration loads defaults when its file is missing, saves and reloads
 * settings, derives the host and login URL from the consumer URL, and prints a sample through
 * main. The test deletes the file and then writes it again, so it leaves a saved configuration
 * behind for the next reader of that file.
 */
package com.mimenex.edge.sso.saml2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Test;

public class FacadeConfigurationTest {

    @Test
    public void savedSettingsAreLoadedFromTheConfigurationFolderAndMainPrintsTheSample() throws Exception {
        File file = new File(FacadeConfiguration.getFacadeConfigurationFilePath());
        // The path is formed by concatenation and keeps the Windows backslash before the file
        // name.
        assertEquals("target/udp-install/Configuration\\SecurityServiceConfiguration.xml", file.getPath());
        file.getParentFile().mkdirs();
        file.delete();

        FacadeConfiguration defaults = FacadeConfiguration.load();
        assertNull(defaults.getConsumerUrl());
        assertFalse(defaults.isEnableSSOLogin());

        defaults.setConsumerUrl("https://console.example:8015/sso/login/callback");
        defaults.setEnableSSOLogin(true);
        defaults.save();
        FacadeConfiguration loaded = FacadeConfiguration.load();
        assertTrue(loaded.isEnableSSOLogin());
        assertEquals("console.example", loaded.getHostname());
        assertEquals("https://console.example:8015", loaded.getUDPLoginUrl());

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // System.out is replaced for the call and restored in finally, even if main throws.
        System.setOut(new PrintStream(out, true));
        try {
            FacadeConfiguration.main(new String[0]);
        } finally {
            System.setOut(stdout);
        }
        String printed = out.toString();
        assertTrue(printed.contains("<SecurityServiceConfiguration>"));
        assertTrue(printed.contains("<issureId>com.mimenex.edge</issureId>"));
        // The printout ends with the saved consumer URL and the derived login URL, one per line.
        assertTrue(printed.endsWith("https://console.example:8015/sso/login/callback\nhttps://console.example:8015\n"));
    }
}
