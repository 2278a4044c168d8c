/*
 * Captures System.out to check which ecLogUtil lines print in and out of debug mode.
 */
package com.lanmerix;

import static org.junit.Assert.assertEquals;

import com.lanmerix.lib.ecLogUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class LogUtilTest {

    @Test
    public void linesPrintOnlyInDebugModeButThrowableLinesAlways() {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream console = System.out;
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            ecLogUtil.SetDebugMode(false);
            ecLogUtil.ecLogInfo("T", "info");
            ecLogUtil.ecLogError("T", "error");
            ecLogUtil.ecLogDebug("T", "debug");
            // With debug off, the message lines print nothing, yet this call still prints its
            // Throwable line under the Error level.
            ecLogUtil.ecLogError("T", "error", new Exception("boom"));
            ecLogUtil.SetDebugMode(true);
            ecLogUtil.ecLogInfo("T", "shown");
            ecLogUtil.ecLogDebug("T", "traced", new Exception("bang"));
        } finally {
            System.setOut(console);
            // Restoring the console and debug mode in finally keeps a failing assertion from
            // leaving them changed for other tests.
            ecLogUtil.SetDebugMode(false);
        }
        // Each printed line is level, tag and text separated by " | "; the final empty string
        // makes the expected text end with a line separator.
        assertEquals(String.join(System.lineSeparator(), "Error | T | Throwable: boom", "Info | T | shown",
                "Debug | T | traced", "Debug | T | Throwable: bang", ""), printed.toString(StandardCharsets.UTF_8));
    }
}
