/*
 * Starts the server stub in its own JVM on a free port, then routes the app's plain HTTP requests
 * to it through the http.proxyHost and http.proxyPort system properties. Each test launches
 * SplashScreen and then runs one of NovoKorar's AsyncTasks through run, which waits for the
 * background work and then drains the main looper so that the UI update lands before the
 * assertions. The class-level start and stop bracket all tests, so one server process serves them
 * all.
 */
package com.example.raul.povitrpustok;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.widget.Spinner;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** Runs NovoKorar's HTTP tasks against the server's stand-in, stubs/NovokorarServer.java. */
@RunWith(RobolectricTestRunner.class)
public class ServerTasksTest {

    private static Process server;
    private static int port;
    private NovoKorar fragment;

    /**
     * Binding port 0 lets the OS choose a free port. The socket closes before returning, so the
     * port is free for the server or, in the last test, stays unused.
     */
    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        port = freePort();
        // Runs the stub's source file directly with the test JVM's own java binary. The relative
        // path means the tests must run from the project folder.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        server = new ProcessBuilder(java, "stubs/NovokorarServer.java", String.valueOf(port)).inheritIO().start();
        // Polls every 100 ms until a connection succeeds. With tries 0 to 300, that is 301
        // attempts and about 30 seconds before the last failure is rethrown.
        for (int tries = 0; ; tries++) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                break;
            } catch (Exception notYet) {
                if (tries == 300) {
                    throw notYet;
                }
                Thread.sleep(100);
            }
        }
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
        // Clearing the proxy properties keeps later test classes in the same JVM from sending HTTP
        // requests to the stopped server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Before
    public void startApp() {
        // The proxy is set before launch, so any request the reader makes while starting also
        // reaches the stub.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        SplashScreen activity = Robolectric.setupActivity(SplashScreen.class);
        shadowOf(Looper.getMainLooper()).idle();
        fragment = (NovoKorar) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private void run(AsyncTask<?, ?, ?> task) throws Exception {
        // Blocks until doInBackground finishes, or throws TimeoutException after 20 seconds. The
        // idle that follows runs onPostExecute, which is posted to the main looper.
        task.get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backTaskAddsServerNames() throws Exception {
        run(fragment.new BackTask().execute());
        Spinner names = fragment.rootView.findViewById(R.id.spinner);
        // The server's names follow the ones loadNames read from the database.
        assertEquals(Arrays.asList("Matthew", "John", "Matthew", "John"), NovoKorarTest.items(names));
    }

    @Test
    public void backTask1FillsVersesOfSelectedName() throws Exception {
        // Set directly instead of through the spinner, so the request names "John" without firing
        // the selection callbacks.
        fragment.selectedName = "John";
        run(fragment.new BackTask1().execute());
        assertEquals(Arrays.asList("1", "3"), NovoKorarTest.items((Spinner) fragment.rootView.findViewById(R.id.spinner2)));
    }

    @Test
    public void backgroundtaskAppendsLinesOfVerse() throws Exception {
        fragment.reading.setText("");
        run(fragment.new backgroundtask(fragment.getContext()).execute("log", "John", "3"));
        // Lines from the server come out as number, two spaces, phrase and newline, unlike the
        // single space in the database-backed text that NovoKorarTest checks.
        assertEquals("16  For God so loved the world, that he gave his only begotten Son, that whosoever believeth in him should not perish, but have everlasting life.\n"
                + "17  For God sent not his Son into the world to condemn the world; but that the world through him might be saved.\n",
                fragment.reading.getText().toString());
    }

    @Test
    public void backgroundtaskWithNoServerToastsNoInternet() throws Exception {
        // Points the proxy at a fresh free port where nothing listens, so the connection fails and
        // the task shows its toast.
        System.setProperty("http.proxyPort", String.valueOf(freePort()));
        run(fragment.new backgroundtask(fragment.getContext()).execute("log", "John", "3"));
        assertEquals("No Internet Connection...", ShadowToast.getTextOfLatestToast());
    }
}
