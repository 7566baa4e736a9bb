/*
 * Drives the start, stop and restart commands and the service utilities over cmd and net programs
 * that keep their state in files under the WINDOWS_STUB_STATE directory. Each service has a file
 * holding its state, and a history file gets one line per change. Every test empties the directory
 * first, so every service starts out stopped.
 */
package com.mimenex.edge.command;

import static org.junit.Assert.assertEquals;

import com.mimenex.edge.util.WindowsServiceUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** The service commands over the cmd/net stand-ins of stubs/bin, which keep their state in WINDOWS_STUB_STATE. */
public class WindowsServiceCommandTest {

    /**
     * new File throws a NullPointerException when the environment variable is unset, so the test
     * instance cannot be built without it.
     */
    private File state = new File(System.getenv("WINDOWS_STUB_STATE"));

    @Before
    public void clearState() {
        state.mkdirs();
        for (File file : state.listFiles()) {
            file.delete();
        }
    }

    private String stateOf(String service) throws Exception {
        File file = new File(state, service);
        // A missing file reads as stopped, which is the state clearState leaves behind.
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim() : "stopped";
    }

    private List<String> history() throws Exception {
        File file = new File(state, "history");
        return file.exists() ? Files.readAllLines(file.toPath()) : new ArrayList<String>();
    }

    @Test
    public void startAndStopActOnlyWhenTheStateDiffers() throws Exception {
        IWindowsServiceBiz udp = new WindowsServiceBizImpl(new UDPService());
        new StartWindowsServiceCommand(udp).execute();
        new StartWindowsServiceCommand(udp).execute();
        // Repeating a command changes nothing, so the history ends up with one start and one stop.
        assertEquals("running", stateOf("CAARCAppSvc"));

        new StopWindowsServiceCommand(udp).execute();
        new StopWindowsServiceCommand(udp).execute();
        assertEquals("stopped", stateOf("CAARCAppSvc"));
        assertEquals(List.of("started CAARCAppSvc", "stopped CAARCAppSvc"), history());
    }

    @Test
    public void restartStopsThenStarts() throws Exception {
        new StartWindowsServiceCommand(new WindowsServiceBizImpl(new UDPISService())).execute();
        new RestartWindowsServiceCommand(new WindowsServiceBizImpl(new UDPISService())).execute();
        // restartUDPService records only a start of CAARCAppSvc, because that service was stopped.
        WindowsServiceUtils.restartUDPService();

        assertEquals("running", stateOf("MimenexUDPIS"));
        assertEquals("running", stateOf("CAARCAppSvc"));
        assertEquals(List.of("started MimenexUDPIS", "stopped MimenexUDPIS", "started MimenexUDPIS", "started CAARCAppSvc"),
                history());
    }

    @Test
    public void netStopsARunningServiceAndRefusesAStoppedOne() throws Exception {
        WindowsServiceUtils.startService("CMDUtil.exe", "MimenexUDPIS");
        // After a start the status is 4; after net stop returns 0 it is 1, and a second net stop
        // on the stopped service returns 2.
        assertEquals(4, WindowsServiceUtils.queryServiceStatus("CMDUtil.exe", "MimenexUDPIS"));

        assertEquals(0, WindowsServiceUtils.stopServiceByNet("MimenexUDPIS"));
        assertEquals(1, WindowsServiceUtils.queryServiceStatus("CMDUtil.exe", "MimenexUDPIS"));
        assertEquals(2, WindowsServiceUtils.stopServiceByNet("MimenexUDPIS"));
    }
}
