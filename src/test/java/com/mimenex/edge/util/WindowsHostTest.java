/*
 * Drives the edge util classes on a Unix-like host: it captures what the registry helper prints,
 * runs shell scripts in place of Windows programs, writes a server.xml for the Tomcat parser and
 * builds a directory tree for deletion. Everything lands under target/. System.out and System.err
 * are restored in finally blocks, but the catalina.base property stays set after its test.
 * Backslashes in file names are ordinary characters on such a host, so a path like
 * IdentityServer\bin\encrypt-password.bat names one file, not nested folders.
 */
package com.mimenex.edge.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mimenex.edge.command.CommandLineList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/** Registry reads, command lines, Tomcat's server.xml and paths, as on the host the code runs on. */
public class WindowsHostTest {

    @Test
    public void registryMainPrintsTheValuesAndTheDefaultsOfAbsentOnes() throws Exception {
        // Captures what main prints; the old stream goes back in finally so that a failing main
        // does not swallow later output.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            WindowsRegistryUtils.main(new String[0]);
        } finally {
            System.setOut(stdout);
        }
        // Splitting with limit -1 keeps trailing empty strings: output a\nb\nc\nd\n\n gives a, b,
        // c, d, "" and "", so the fifth entry is a line printed empty and the sixth is what
        // follows the final line break.
        assertEquals(Arrays.asList("https://localhost:19443", "http://localhost:18015", "target/udp-install/", "6.5", "", ""),
                Arrays.asList(out.toString().split("\\R", -1)));
        assertEquals("", WindowsRegistryUtils.getUDPPatchVersion());
    }

    @Test
    public void cipherToolRunsAtTheInstallPathAndGivesItsExitCode() throws Exception {
        // The backslashes stay in the file name, so getParentFile() is target/udp-install, the
        // same install path the registry test expects as a default.
        File tool = new File("target/udp-install/IdentityServer\\bin\\encrypt-password.bat");
        tool.getParentFile().mkdirs();
        // The script exits 3 only when its first argument is the install path joined with
        // IdentityServer, and exits 1 otherwise. The expected 3 therefore shows both the argument
        // the command passes and that execute returns the script's exit code.
        Files.write(tool.toPath(), "#!/bin/sh\n[ \"$1\" = target/udp-install/IdentityServer ] && exit 3\nexit 1\n"
                .getBytes(StandardCharsets.UTF_8));
        assertTrue(tool.setExecutable(true));

        assertEquals(3, CommandLineList.IDENTITY_SERVER_ENCRYPT_PASSWORD_WITH_CIPHER_TOOL.execute());
        // A program that cannot be started is expected to yield Integer.MAX_VALUE rather than an
        // exception.
        assertEquals(Integer.MAX_VALUE, ExecuteCommandLineUtils.executeCommandLine("target/no-such-program"));
    }

    /**
     * The timeout turns a hang into a failure. The script writes 100000 bytes to standard error
     * before its one line of output, more than a typical pipe buffer holds, so a caller that
     * drained only standard output would leave the child blocked.
     */
    @Test(timeout = 30000)
    public void aCommandFillingItsErrorStreamBeforeItsOutputEnds() throws Exception {
        File noisy = new File("target/noisy.sh");
        Files.write(noisy.toPath(), "#!/bin/sh\nhead -c 100000 /dev/zero | tr '\\0' x >&2\necho done\n".getBytes(StandardCharsets.UTF_8));
        assertTrue(noisy.setExecutable(true));
        PrintStream stderr = System.err;
        // Whatever the call writes to System.err goes to a throwaway buffer; the real stream is
        // restored in finally.
        System.setErr(new PrintStream(new ByteArrayOutputStream(), true));
        try {
            assertEquals(0, ExecuteCommandLineUtils.executeCommandLine(noisy.getPath()));
        } finally {
            System.setErr(stderr);
        }
    }

    @Test
    public void tomcatPortAndProtocolComeFromTheServiceConnector() throws Exception {
        // The backslashes make conf\server.xml one file name directly inside target/tomcat.
        File serverXml = new File("target/tomcat\\conf\\server.xml");
        serverXml.getParentFile().mkdirs();
        // catalina.base is given with a file: prefix and is left set after the test.
        System.setProperty("catalina.base", "file:" + new File("target/tomcat").getAbsolutePath());

        // The first Service is named Other and carries port 1. The expected 8443 shows that only
        // the ARCAppService connector counts, and its SSLEnabled='true' is expected to give https.
        Files.write(serverXml.toPath(), ("<Server><Service name='Other'><Connector port='1'/></Service>"
                + "<Service name='ARCAppService'><Connector port='8443' SSLEnabled='true'/></Service></Server>")
                .getBytes(StandardCharsets.UTF_8));
        ParseTomcatServerFileUtil.parseTomcatServ();
        assertEquals(8443, ParseTomcatServerFileUtil.edgeWebServicePort);
        assertEquals("https", ParseTomcatServerFileUtil.edgeWebServiceProtocol);

        // A connector without a port attribute is expected to make parsing throw with the Fail to
        // get Tomcat's Port message.
        Files.write(serverXml.toPath(), "<Server><Service name='ARCAppService'><Connector/></Service></Server>"
                .getBytes(StandardCharsets.UTF_8));
        try {
            ParseTomcatServerFileUtil.parseTomcatServ();
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage().startsWith("Fail to get Tomcat's Port"));
        }
    }

    @Test
    public void pathsAreCombinedTheWindowsWayAndDeletionKeepsTheExceptions() throws Exception {
        // Both calls expect a single backslash between the parts, whether or not the base already
        // ends with one.
        assertEquals("C:\\a\\b", FileSystemUtils.combinePath("C:\\a", "b"));
        assertEquals("C:\\a\\b", FileSystemUtils.combinePath("C:\\a\\", "b"));

        // The root is made absolute and the kept entry is derived from it, so both arguments name
        // files the same way.
        File root = new File("target/delete-me").getAbsoluteFile();
        File kept = new File(root, "logs/kept.log");
        File gone = new File(root, "data/gone.bin");
        kept.getParentFile().mkdirs();
        gone.getParentFile().mkdirs();
        kept.createNewFile();
        gone.createNewFile();

        // The kept file survives, which needs its logs folder and the root to survive too. The
        // data folder, which holds only the other file, is expected to be removed whole.
        FileSystemUtils.deleteDirectory(root.getPath(), Arrays.asList(kept.getPath()));
        assertTrue(kept.exists());
        assertFalse(gone.getParentFile().exists());
    }
}
