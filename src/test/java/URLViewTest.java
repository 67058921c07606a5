/*
 * Tests a Swing URL viewer against a local HTTP server that answers every path with a
 * two-paragraph page echoing that path. The viewer's private URL field, button, text area and
 * fetch executor are read by reflection. Each test opens a window, triggers a fetch, waits for the
 * executor, then compares the area's text. The server starts once before all tests and stops after
 * them, and a semaphore holds back the /slow answer until a test releases it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

// Runs under Xvfb; pom.xml points www.svd.se at 127.0.0.1 with stubs/hosts.
public class URLViewTest {

    private static HttpServer server;
    /**
     * Starts with no permits, so a /slow request blocks a server handler thread until release is
     * called.
     */
    private static final Semaphore slow = new Semaphore(0);

    @BeforeClass
    public static void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if ("/slow".equals(path)) {
                slow.acquireUninterruptibly();
            }
            byte[] body = page(path).getBytes();
            // Sending the exact body length lets the client know where the page ends.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    private static String page(String path) {
        return "<p>" + path + "</p>\r\n<p>end</p>";
    }

    /**
     * The text expected in the view for page(path), with \n line ends and a trailing newline. For
     * example, "/first" gives "<p>/first</p>\n<p>end</p>\n".
     */
    private static String shown(String path) {
        return "<p>" + path + "</p>\n<p>end</p>\n";
    }

    /**
     * The cast is unchecked, so a wrong type argument fails later at the caller's use of the
     * result.
     */
    @SuppressWarnings("unchecked")
    private static <T> T field(URLView view, String name) throws Exception {
        Field field = URLView.class.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(view);
    }

    private static String text(URLView view) throws Exception {
        return URLViewTest.<JTextArea>field(view, "viewText").getText();
    }

    // Waits until the fetches started so far are done.
    private static void settle(URLView view) throws Exception {
        URLViewTest.<ExecutorService>field(view, "fetcher").submit(() -> {}).get();
    }

    private interface Action {
        void run() throws Exception;
    }

    private static String stdout(Action action) throws Exception {
        PrintStream original = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // Restoring the stream in finally keeps later output on the console even when the action
        // throws.
        System.setOut(new PrintStream(captured, true));
        try {
            action.run();
        } finally {
            System.setOut(original);
        }
        return captured.toString();
    }

    @Test
    public void startOpensWindowWithDefaultPage() throws Exception {
        String out = stdout(() -> URLView.main(new String[0]));
        assertTrue(out, out.startsWith("Failed loading L&F: "));
        URLView view = null;
        // main returns no reference, so the window is found by its title. If none matches, view
        // stays null and the next assertion throws.
        for (Frame frame : Frame.getFrames()) {
            if (frame.isDisplayable() && "Url visare".equals(frame.getTitle())) {
                view = (URLView) frame;
            }
        }
        try {
            assertTrue(view.isVisible());
            assertEquals(shown("/"), text(view));
        } finally {
            view.dispose();
        }
    }

    @Test
    public void retrieveAndEnterShowTypedUrl() throws Exception {
        URLView view = new URLView();
        try {
            JTextField urlField = field(view, "urlField");
            urlField.setText("http://127.0.0.1/first");
            JButton getURL = field(view, "getURL");
            getURL.doClick();
            settle(view);
            assertEquals(shown("/first"), text(view));
            urlField.setText("http://www.svd.se/second");
            // postActionEvent fires the field's action listeners as pressing Enter would.
            urlField.postActionEvent();
            settle(view);
            assertEquals(shown("/second"), text(view));

            // A page that has not answered yet leaves the window free to repaint.
            urlField.setText("http://127.0.0.1/slow");
            // The click is queued on the event thread with the repaint queued behind it. The
            // repaint finishes within five seconds only if the click handler returns without
            // waiting for the blocked page; otherwise get throws TimeoutException.
            SwingUtilities.invokeLater(getURL::doClick);
            FutureTask<Void> repaint = new FutureTask<>(view::repaint, null);
            SwingUtilities.invokeLater(repaint);
            repaint.get(5, TimeUnit.SECONDS);
        } finally {
            // Releasing here frees the blocked handler thread, even if the test fails.
            slow.release();
            view.dispose();
        }
    }

    @Test
    public void unreadableUrlLeavesAreaEmptyAndPrintsError() throws Exception {
        URLView view = new URLView();
        try {
            // The area must start non-empty so that the later empty check shows it was cleared.
            assertFalse(text(view).isEmpty());
            URLViewTest.<JTextField>field(view, "urlField").setText("");
            JButton getURL = field(view, "getURL");
            // Both the click and the wait run inside the capture, so an error printed by the fetch
            // thread is still caught.
            String out = stdout(() -> {
                getURL.doClick();
                settle(view);
            });
            assertEquals("", text(view));
            assertTrue(out, out.contains("MalformedURLException"));
        } finally {
            view.dispose();
        }
    }
}
