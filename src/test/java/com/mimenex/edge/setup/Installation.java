/*
 * Builds the test installation under target/udp-install by copying resource XML files, the
 * encrypt-password script and native.properties, and empties the service state folder so each test
 * starts fresh. startIdentityServer writes the server's state file, launches IdentityServer on a
 * free port and writes a copy of the registry file with its URL and admin user added. It then sets
 * registry.stub.file and WSO2_URL to match, and stop puts the property back. text and xpath read
 * results back for the assertions.
 */
package com.mimenex.edge.setup;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.NodeList;

import stubs.wso2.IdentityServer;

/**
 * The installation the tests work on (target/udp-install/, from the test registry), its files made
 * from src/test/resources/install, the native layer and identity server stand-ins.
 */
public class Installation {

    public static final String ROOT = "target/udp-install/";
    /**
     * WINDOWS_STUB_STATE must be set in the environment: new File(null) throws, so without it the
     * class fails to initialise.
     */
    public static final File STATE = new File(System.getenv("WINDOWS_STUB_STATE"));
    public static final File IDENTITY_STATE = new File("target/identity-server.xml");
    /**
     * Read once at class load, before startIdentityServer replaces the property, so that stop can
     * restore the original registry file.
     */
    private static final String REGISTRY = System.getProperty("registry.stub.file");

    public static File file(String windowsPath) {
        // Plain concatenation: the backslashes in windowsPath stay as written.
        return new File(ROOT + windowsPath);
    }

    /** Lays out the files, the cipher tool and the native layer's file, and clears the service states. */
    public static void layOut() throws Exception {
        // Also creates ROOT, which the copies below need as their parent.
        new File(ROOT + "Configuration\\").mkdirs();
        copy("SecurityServiceConfiguration.xml", file("Configuration\\SecurityServiceConfiguration.xml"));
        copy("db_configuration.xml", file("Configuration\\db_configuration.xml"));
        copy("carbon.xml", file("IdentityServer\\repository\\conf\\carbon.xml"));
        copy("master-datasources.xml", file("IdentityServer\\repository\\conf\\datasources\\master-datasources.xml"));
        copy("user-mgt.xml", file("IdentityServer\\repository\\conf\\user-mgt.xml"));
        // REPLACE_EXISTING lets layOut run before every test over the files of the previous one.
        Files.copy(Paths.get("stubs/bin/encrypt-password.bat"), file("IdentityServer\\bin\\encrypt-password.bat").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        // The script must be executable for the cipher tool run that the update records in
        // history.
        file("IdentityServer\\bin\\encrypt-password.bat").setExecutable(true);
        Files.copy(Paths.get("stubs/native.properties"), Paths.get("target/native.properties"), StandardCopyOption.REPLACE_EXISTING);
        // Points the native layer at the fresh copy, which individual tests may overwrite.
        System.setProperty("native.stub.file", "target/native.properties");
        STATE.mkdirs();
        // Clears the service states and the history, so each test sees only its own run; listFiles
        // cannot return null here because mkdirs ran just before.
        for (File state : STATE.listFiles()) {
            state.delete();
        }
    }

    private static void copy(String resource, File to) throws Exception {
        Files.copy(Paths.get("src/test/resources/install", resource), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Starts the identity server stand-in on a free port with the given state, and points the
     * registry (identity server URL, admin user) and the setup at it.
     */
    public static IdentityServer startIdentityServer(String state) throws Exception {
        // The server keeps its state in this file, and tests query the same file with xpath.
        Files.write(IDENTITY_STATE.toPath(), state.getBytes(StandardCharsets.UTF_8));
        // Port 0 lets the server take a free port, read back through getPort for the URL.
        IdentityServer server = new IdentityServer(0, IDENTITY_STATE);
        String url = "http://localhost:" + server.getPort();
        Path registry = Paths.get("target/registry-identity.properties");
        // Copies the original registry lines and appends the identity server keys, leaving the
        // original file unchanged for stop to restore.
        List<String> lines = new ArrayList<String>(Files.readAllLines(Paths.get(REGISTRY)));
        lines.add("SOFTWARE\\Mimenex\\Unified Data Protection\\Management\\IdentityServer\\URL=" + url);
        lines.add("SOFTWARE\\Mimenex\\Unified Data Protection\\Management\\AdminUser=corp\\admin");
        Files.write(registry, lines);
        System.setProperty("registry.stub.file", registry.toString());
        // Points the configuration updaters at the same server.
        AbstractUpdateWSO2.WSO2_URL = url;
        return server;
    }

    public static void stop(IdentityServer server) {
        server.stop();
        System.setProperty("registry.stub.file", REGISTRY);
    }

    public static String text(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** The texts an XPath expression selects in an XML file. */
    public static List<String> xpath(File file, String expression) throws Exception {
        NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath().evaluate(expression,
                DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file), XPathConstants.NODESET);
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < nodes.getLength(); i++) {
            // Text content is trimmed, so whitespace around values does not matter; selected
            // attributes yield their values.
            texts.add(nodes.item(i).getTextContent().trim());
        }
        return texts;
    }
}
