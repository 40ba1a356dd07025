/*
 * Checks that a crash on a worker thread is logged to a file and also reaches the handler that was
 * default before CrashHandler took over.
 */
package com.talrevex.dandy.shengxiandistribution;

import android.app.Application;

import com.talrevex.dandy.shengxiandistribution.utils.CrashHandler;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Job 14: a crash on any thread is written to files/crash/ and handed on to the previous handler. */
public class CrashHandlerTest extends AppTestBase {

    @Test
    public void crashIsWrittenAndHandedOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // App startup has already made CrashHandler the default handler.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        List<Throwable> handedOn = new ArrayList<Throwable>();
        try {
            // A recorder is swapped in and onCreate runs again, so CrashHandler takes the recorder
            // as its previous handler.
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
            app.onCreate();
            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("boom");
            }, "worker");
            crashing.start();
            // join returns after the thread's uncaught handler has run, so the checks below see
            // its effects.
            crashing.join();
        } finally {
            // Clearing the default and running onCreate again leaves CrashHandler with no previous
            // handler, so the recorder does not outlive this test.
            Thread.setDefaultUncaughtExceptionHandler(null);
            app.onCreate();
        }
        assertEquals(1, handedOn.size());
        assertEquals("boom", handedOn.get(0).getMessage());
        File[] reports = new File(app.getFilesDir(), "crash").listFiles();
        assertNotNull(reports);
        assertEquals(1, reports.length);
        String report = new String(Files.readAllBytes(reports[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(report.contains("java.lang.IllegalStateException: boom"));
        // The trace includes the lambda's frame, which belongs to this class.
        assertTrue(report.contains("CrashHandlerTest"));
    }
}
