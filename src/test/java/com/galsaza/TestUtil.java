/*
 * Test helpers that start an IotAccountServer and point IOTAccountService at it. They also pump
 * the main looper, so answers from OkHttp's threads are delivered while a test waits.
 */
package com.galsaza;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galsaza.action.iotaccountcontrol.IOTAccountService;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import standin.IotAccountServer;

public class TestUtil {

    /**
     * Starts the stand-in account server and points the app's setting at it.
     */
    public static IotAccountServer startAccountServer() throws IOException {
        IotAccountServer server = new IotAccountServer();
        server.start();
        // Requests sent before this line go to the address from the app's resources.
        IOTAccountService.getInstance().setServerUrl(server.url());
        return server;
    }

    /**
     * Runs the main looper, where the app's HTTP answers arrive, until the condition holds.
     */
    public static void waitFor(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        // For example, 5000 ms sets the deadline 5,000,000,000 ns after now.
        long end = System.nanoTime() + timeoutMs * 1_000_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            // Sleeping gives OkHttp's threads time to answer, and idle then runs the callbacks
            // they posted to the main looper.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Lets a request to the stand-in on this machine be answered, when nothing visible tells it was.
     */
    public static void settle() throws InterruptedException {
        long end = System.nanoTime() + 1_000_000_000L;
        // The condition becomes true after one second, well inside the 5000 ms limit, so this
        // never times out.
        waitFor(() -> System.nanoTime() > end, 5000);
    }
}
