/*
 * Runs a command line as a child process, copies its standard output and standard error line by
 * line to this JVM's System.out and System.err, and returns the exit code. Failures are logged
 * rather than thrown.
 */
package com.mimenex.edge.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;

import org.apache.log4j.Logger;

public class ExecuteCommandLineUtils {
    private static Logger logger = Logger.getLogger(ExecuteCommandLineUtils.class);

    public static int executeCommandLine(String commandLine) {
        logger.info("Begin to execute cmd command: " + commandLine);
        Process process = null;
        // Integer.MAX_VALUE is what gets returned when exec throws or the wait is interrupted.
        int exitCode = Integer.MAX_VALUE;
        try {
            process = Runtime.getRuntime().exec(commandLine);
            // Output is drained before waitFor: stdout here, stderr on a thread of its own.
            readProcessOutput(process);
            exitCode = process.waitFor();
        } catch (IOException ioe) {
            logger.error("exec command got an IOException", ioe);
        } catch (InterruptedException interruptedException) {
            logger.error("exec command got an InterruptedException", interruptedException);
            // Catching InterruptedException clears the thread's interrupt flag, so it is set again
            // here for code further up the stack.
            Thread.currentThread().interrupt();
        } finally {
            try {
                // Runs on every path, including an interrupted wait, so the child is ended; any
                // exception here is only logged.
                process.destroy();
                logger.info("process destroyed successful");
            } catch (Exception e) {
                logger.error("process destroy failed", e);
            }
        }
        logger.info("Finished execute command with exit code" + exitCode);
        return exitCode;
    }

    /**
     * Returns only when both streams reach end of stream, which normally happens when the child
     * closes them on exit.
     */
    private static void readProcessOutput(final Process p) throws InterruptedException {
        // Read at the same time, so that a command filling one pipe does not wait on the other.
        Thread errorReader = new Thread(new Runnable() {
            public void run() {
                read(p.getErrorStream(), System.err);
            }
        });
        errorReader.start();
        read(p.getInputStream(), System.out);
        // Joining makes sure stderr is fully copied before the caller moves on to waitFor.
        errorReader.join();
    }

    /**
     * Copies is to ps one line at a time until end of stream, decoding with the platform default
     * charset; a read error stops the copy and is logged, and is is closed either way.
     */
    private static void read(final InputStream is, final PrintStream ps) {
        try {
            BufferedReader input = new BufferedReader(new InputStreamReader(is));
            String line = null;
            while ((line = input.readLine()) != null) {
                ps.println(line);
            }
        } catch (IOException ioe) {
            logger.error(ioe.getMessage(), ioe);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                logger.error(e.getMessage(), e);
            }
        }
    }
}
