/*
 * Checks that NPerformancePlugin starts and stops Firebase Performance traces by key, and ignores
 * trace calls while tracing is disabled. setUp opens an Answers.Printed capture, and traces()
 * turns the captured lines into a compact "key started;key stopped;" string. tearDown re-enables
 * tracing and stops "kept", so neither a disabled switch nor an open trace reaches the next test.
 */
package com.minoza.nperformanceplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galvano.platform.Answers;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NPerformancePluginTest {
    private Answers.Printed printed;

    @Before
    public void setUp() {
        printed = new Answers.Printed();
    }

    @After
    public void tearDown() {
        printed.close();
        // Tracing has to be on before the StopTrace call, because StopTrace does nothing while
        // tracing is disabled.
        NPerformancePlugin.EnableTrace(true);
        NPerformancePlugin.StopTrace("kept");
    }

    /** The trace events the Firebase Performance stand-in reported, in order. */
    private String traces() {
        StringBuilder sb = new StringBuilder();
        for (String line : printed.lines) {
            // Only lines that name a trace key and "started" or "stopped" count; all other printed
            // output is skipped.
            Matcher m = Pattern.compile("FirebasePerformance trace (\\S+) (started|stopped)").matcher(line);
            if (m.find()) sb.append(m.group(1)).append(' ').append(m.group(2)).append(';');
        }
        // Clearing the lines makes each traces() call report only the events since the previous
        // call.
        printed.lines.clear();
        return sb.toString();
    }

    @Test
    public void tracesStartAndStopByKey() {
        NPerformancePlugin.EnableTrace(true);
        assertTrue(NPerformancePlugin.IsEnableTrace());
        NPerformancePlugin.AddTrace("load");
        NPerformancePlugin.AddTrace("battle");
        // Starting a running key again, or stopping a stopped key again, prints nothing, so each
        // key shows one start and one stop.
        NPerformancePlugin.AddTrace("load");
        NPerformancePlugin.StopTrace("load");
        NPerformancePlugin.StopTrace("battle");
        NPerformancePlugin.StopTrace("battle");
        assertEquals("load started;battle started;load stopped;battle stopped;", traces());
        // Once stopped, a key can start again.
        NPerformancePlugin.AddTrace("load");
        assertEquals("load started;", traces());
        NPerformancePlugin.StopTrace("load");
    }

    @Test
    public void nothingStartsOrStopsWhileDisabled() {
        NPerformancePlugin.EnableTrace(true);
        NPerformancePlugin.AddTrace("kept");
        NPerformancePlugin.EnableTrace(false);
        assertFalse(NPerformancePlugin.IsEnableTrace());
        // While disabled, "other" never starts and "kept" keeps running. Only after re-enabling
        // does StopTrace stop it.
        NPerformancePlugin.AddTrace("other");
        NPerformancePlugin.StopTrace("kept");
        assertEquals("kept started;", traces());
        NPerformancePlugin.EnableTrace(true);
        NPerformancePlugin.StopTrace("kept");
        assertEquals("kept stopped;", traces());
    }
}
