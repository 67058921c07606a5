/*
 * Shows the text fetched from a URL in a scrollable text area inside a fixed-layout window. The
 * constructor builds the widgets, shows the frame and loads the default address once. After that,
 * pressing Enter in the field or clicking the button queues fetchCode with the field's current
 * text on a single-thread executor. Any failure, such as a malformed address or unreachable host,
 * is printed to standard output and leaves whatever text was appended so far.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;

public class URLView extends JFrame {

    private JTextField urlField;
    private JTextArea viewText;
    private JScrollPane textScroller;
    private JButton getURL;
    private JPanel contentPane;
    /**
     * One worker thread, so queued fetches run one after another in request order.
     */
    private final ExecutorService fetcher = Executors.newSingleThreadExecutor();

    public URLView() {
        initializeComponent();
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setVisible(true);
        // This first load runs on the calling thread, not the executor, so the constructor returns
        // only after the default page is read or fails.
        fetchCode(urlField.getText());
    }

    private void initializeComponent() {
        urlField = new JTextField();
        viewText = new JTextArea();
        textScroller = new JScrollPane();
        getURL = new JButton();
        contentPane = (JPanel) getContentPane();

        // urlField
        // -----------------------------------------------------------------------
        urlField.setText("http://www.svd.se");
        urlField.setToolTipText("Write your URL here");
        urlField.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                urlFieldAction(event);
            }
        });

        // textScroller
        // --------------------------------------------------------------------
        textScroller.setViewportView(viewText);

        // getURL
        // ---------------------------------------------------------------------------
        getURL.setBackground(new Color(227, 224, 217));
        getURL.setText("Retrieve");
        getURL.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                getURLAction(event);
            }
        });

        // contentPane
        // -------------------------------------------------------------------
        contentPane.setLayout(null);

        // Bounds are x, y, width, height in pixels: field and button share the top row, and the
        // text area fills 490 pixels below, inside the 728 by 580 frame.
        addComponent(contentPane, urlField, 107, 12, 611, 22);
        addComponent(contentPane, textScroller, 106, 45, 612, 490);
        addComponent(contentPane, getURL, 16, 11, 83, 25);

        // frame
        // ------------------------------------------------------------------------
        setTitle("Url visare");
        setLocation(new Point(0, 0));
        setSize(new Dimension(728, 580));
    }

    private void addComponent(Container container, Component component,
                              int x, int y, int width, int height) {
        component.setBounds(x, y, width, height);
        container.add(component);
    }

    private void urlFieldAction(ActionEvent event) {
        String url = urlField.getText();
        // The text is captured now, so later edits to the field do not change this queued fetch.
        fetcher.execute(() -> fetchCode(url));
    }

    private void getURLAction(ActionEvent event) {
        String url = urlField.getText();
        fetcher.execute(() -> fetchCode(url));
    }

    private void fetchCode(String url) {
        viewText.setText("");
        try {
            URL siteURL = new URL(url);
            URLConnection urlConnection = siteURL.openConnection();
            urlConnection.setDoInput(true);
            InputStream inputStream = urlConnection.getInputStream();
            BufferedReader inBuff = new BufferedReader(new InputStreamReader(inputStream));
            String line = "";
            // readLine strips line terminators, so a newline is added back to every line,
            // including the last.
            while ((line = inBuff.readLine()) != null) {
                viewText.append(line + '\n');
            }
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    public static void main(String args[]) {
        JFrame.setDefaultLookAndFeelDecorated(true);
        JDialog.setDefaultLookAndFeelDecorated(true);
        try {
            // If this class cannot be loaded, the catch prints the error and the default look and
            // feel stays in use.
            UIManager.setLookAndFeel(
                    "com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
        } catch (Exception e) {
            System.out.println("Failed loading L&F: ");
            System.out.println(e);
        }
        new URLView();
    }
}
