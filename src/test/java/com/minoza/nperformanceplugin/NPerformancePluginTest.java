package com.minoza.nperformanceplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NPerformancePluginTest {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream stdout;

    @Before
    public void setUp() {
        stdout = System.out;
        System.setOut(new PrintStream(out, true));
    }

    @After
    public void tearDown() {
        System.setOut(stdout);
        NPerformancePlugin.EnableTrace(true);
        NPerformancePlugin.StopTrace("kept");
    }

    /** The trace events the Firebase Performance stand-in reported, in order. */
    private String traces() {
        StringBuilder sb = new StringBuilder();
        Matcher m = Pattern.compile("FirebasePerformance trace (\\S+) (started|stopped)").matcher(out.toString());
        while (m.find()) sb.append(m.group(1)).append(' ').append(m.group(2)).append(';');
        out.reset();
        return sb.toString();
    }

    @Test
    public void tracesStartAndStopByKey() {
        NPerformancePlugin.EnableTrace(true);
        assertTrue(NPerformancePlugin.IsEnableTrace());
        NPerformancePlugin.AddTrace("load");
        NPerformancePlugin.AddTrace("battle");
        NPerformancePlugin.AddTrace("load");
        NPerformancePlugin.StopTrace("load");
        NPerformancePlugin.StopTrace("battle");
        NPerformancePlugin.StopTrace("battle");
        assertEquals("load started;battle started;load stopped;battle stopped;", traces());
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
        NPerformancePlugin.AddTrace("other");
        NPerformancePlugin.StopTrace("kept");
        assertEquals("kept started;", traces());
        NPerformancePlugin.EnableTrace(true);
        NPerformancePlugin.StopTrace("kept");
        assertEquals("kept stopped;", traces());
    }
}
