/*
 * Displays HTML pages in a read-only JEditorPane with back and forward navigation over a history
 * list, a reset to the home page, an OK button that closes the owning window and a button for the
 * viewer's own help. The constructor picks the home URL from the source string, loads it and an
 * optional help page into the history, and then builds the layout. Followed links go through the
 * same showPage path as the buttons. Closing runs through closeView, which saves the startup
 * preference if it was toggled and closes the owning HelpFrame or HtmlViewDialog.
 */
package eltetra;

import tellanex.AppSettings;
import tellanex.TellaNex;
import tellanex.Messages;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedInputStream;
import java.io.File;
import java.net.URL;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLEditorKit;

public final class HtmlViewPanel extends JComponent implements ActionListener, HyperlinkListener, ItemListener {

    BorderLayout mainLayout = new BorderLayout();
    JScrollPane scrollPane = new JScrollPane();
    JEditorPane htmlPane = new JEditorPane();
    JPanel navPanel = new JPanel();
    BorderLayout navLayout = new BorderLayout();
    JButton resetButton = new JButton();
    JButton backButton = new JButton();
    JButton okButton = new JButton();
    JPanel buttonPanel = new JPanel();
    JButton forwardButton = new JButton();
    JLabel statusLabel = new JLabel();
    JPanel startupPanel = new JPanel();
    JCheckBox startupCheck = new JCheckBox();
    FlowLayout startupLayout = new FlowLayout();
    private URL homeUrl;
    private String titlePrefix;
    private boolean isHelpIndex = false;
    private Vector history = new Vector();
    /**
     * Index of the shown page in history. It is -1 when nothing has been shown.
     */
    private int historyIndex = -1;
    /**
     * Set by any toggle, even one toggled back. closeView then writes the checkbox's current
     * state.
     */
    private boolean settingsChanged = false;
    JButton helpButton = new JButton();
    private Component parentWindow;
    private String source;
    private String helpFile;

    // Reads the help index once when the class is loaded; the content is not used
    static {
        new Vector(4, 2);
        byte bytes[] = {
            12, 13, 14
        };
        try {
            URL url = (tellanex.TellaNex.class).getResource("html/index.html");

            BufferedInputStream stream = null;
            byte content[] = new byte[(stream = new BufferedInputStream(url.openStream())).available()];
            stream.read(content, 0, content.length);
            stream.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public HtmlViewPanel(Component component, String pageSource, String helpFileName) {
        URL pageUrl;
        parentWindow = component;
        source = pageSource;
        helpFile = helpFileName;
        // Pages are read on the event thread: a page read in the background could be laid out
        // half-read when the window shows, and setPage would take the next page for the same one.
        htmlPane.setEditorKitForContentType("text/html", new HTMLEditorKit() {
            public Document createDefaultDocument() {
                Document document = super.createDefaultDocument();
                ((AbstractDocument) document).setAsynchronousLoadPriority(-1);
                return document;
            }
        });
        try {
            // html/index.html is the help index: it uses the configured index path if set, or else
            // the bundled page, and is the only source that shows the startup checkbox. MAGYARHELP
            // uses the bundled index without the checkbox. JDKHELP uses the JDK help path.
            // Anything else is resolved as a path or URL.
            if (source.equals("html/index.html")) {
                isHelpIndex = true;
                if (TellaNex.helpIndexPath != null) {
                    homeUrl = resolveUrl(TellaNex.helpIndexPath);
                } else {
                    homeUrl = (tellanex.TellaNex.class).getResource("html/index.html");
                }
                titlePrefix = Messages.get("HtmlView.Help") + " ";
            } else if (source.equals("MAGYARHELP")) {
                homeUrl = (tellanex.TellaNex.class).getResource("html/index.html");
                titlePrefix = Messages.get("HtmlView.Help") + " ";
            } else if (source.equals("JDKHELP")) {
                homeUrl = resolveUrl(tellanex.AppSettings.jdkHelpPath);
                titlePrefix = Messages.get("HtmlView.JDKHelp") + " ";
            } else {
                homeUrl = resolveUrl(source);
                titlePrefix = Messages.get("HtmlView.HtmlView") + " ";
            }
            // The home page enters history first, so Back returns to it from the help page.
            showPage(homeUrl, true);
            if (helpFile != null) {
                File file;
                // Lookup order for a locale with three-letter country code XXX:
                // language/XXX/helpFile, then language/GBR/helpFile unless the country is HUN,
                // then the bundled html/helpFile.
                if ((file = new File("language" + File.separatorChar + Messages.locale.getISO3Country() + File.separatorChar + helpFile)).exists()) {
                    pageUrl = resolveUrl(file.getAbsolutePath());
                } else if (!Messages.locale.getISO3Country().equals("HUN") && (file = new File("language" + File.separatorChar + "GBR" + File.separatorChar + helpFile)).exists()) {
                    pageUrl = resolveUrl(file.getAbsolutePath());
                } else {
                    pageUrl = (tellanex.TellaNex.class).getResource("html/" + helpFile);
                }
                showPage(pageUrl, true);
            }
            // If any step above throws, the exception is printed and buildLayout is skipped.
            buildLayout();
            return;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void buildLayout() throws Exception {
        setLayout(mainLayout);
        add(scrollPane, java.awt.BorderLayout.CENTER);
        add(navPanel, java.awt.BorderLayout.SOUTH);
        // This title shows the home URL even if a help page was shown after it; the next showPage
        // replaces it.
        if (parentWindow instanceof JFrame) {
            ((JFrame) parentWindow).setTitle(titlePrefix + homeUrl);
        } else if (parentWindow instanceof JDialog) {
            ((JDialog) parentWindow).setTitle(titlePrefix + homeUrl);
        }
        htmlPane.setEditable(false);
        navPanel.setLayout(navLayout);
        Messages.setButtonText(resetButton, "Reset");
        backButton.setText("<<");
        Messages.setButtonText(okButton, "Ok");
        forwardButton.setText(">>");
        backButton.setMnemonic('<');
        forwardButton.setMnemonic('>');
        helpButton.setIcon(TellaNex.helpIcon);
        helpButton.setMargin(new Insets(0, 0, 0, 0));

        statusLabel.setText(" ");
        startupCheck.setMargin(new Insets(0, 0, 0, 0));
        startupCheck.setSelected(AppSettings.showStartupHelp);
        startupCheck.setText(Messages.get("HtmlView.StartUp"));
        startupCheck.addItemListener(this);
        startupPanel.setLayout(startupLayout);
        startupLayout.setAlignment(FlowLayout.LEFT);
        navPanel.add(buttonPanel, java.awt.BorderLayout.CENTER);
        buttonPanel.add(backButton, null);
        buttonPanel.add(forwardButton, null);
        buttonPanel.add(resetButton, null);
        buttonPanel.add(okButton, null);
        buttonPanel.add(helpButton, null);
        navPanel.add(statusLabel, java.awt.BorderLayout.SOUTH);
        // The checkbox is built for every source but added to the panel only for the help index.
        if (isHelpIndex) {
            navPanel.add(startupPanel, java.awt.BorderLayout.NORTH);
        }
        startupPanel.add(startupCheck, null);
        scrollPane.getViewport().add(htmlPane, null);
        okButton.addActionListener(this);
        resetButton.addActionListener(this);
        backButton.addActionListener(this);
        forwardButton.addActionListener(this);
        helpButton.addActionListener(this);
        htmlPane.addHyperlinkListener(this);
    }

    private static URL resolveUrl(String s) throws Exception {
        File file;
        URL url = null;
        // An existing path that does not already contain "file:" is turned into a file URL of its
        // absolute path; anything else is parsed as a URL, and null is returned if that fails.
        if ((file = new File(s)).exists() && (s.toLowerCase().indexOf("file:") <= -1)) {
            s = file.getAbsolutePath();
            if (s.startsWith("/")) {
                url = new URL("file:" + s);
            } else {
                url = new URL("file:/" + s);
            }
        } else {
            try {
                url = new URL(s);
            } catch (Exception exception) {
            }
        }
        return url;
    }

    /**
     * Loads url synchronously and updates the title and status. On failure only the status shows
     * the error, and history is unchanged. With addToHistory the URL goes after the current index
     * and all later entries are dropped: [A, B, C] at index 0 plus D gives [A, D, B, C], then [A,
     * D] at index 1. Back and Forward pass false, so moving through history leaves it intact.
     */
    public final void showPage(URL url, boolean addToHistory) {
        try {
            htmlPane.setPage(url);
            htmlPane.requestFocus();
            scrollPane.getViewport().setViewPosition(new Point(0, 30));
            if (parentWindow instanceof JFrame) {
                ((JFrame) parentWindow).setTitle(titlePrefix + url.toString());
            } else if (parentWindow instanceof JDialog) {
                ((JDialog) parentWindow).setTitle(titlePrefix + url.toString());
            }
            statusLabel.setText(" ");
            if (addToHistory) {
                history.add(++historyIndex, url);
                if (historyIndex < history.size() - 1) {
                    for (int i = history.size() - 1; i > historyIndex; i--) {
                        history.remove(i);
                    }

                }
            }
        } catch (Exception exception) {
            statusLabel.setText(Messages.format("HtmlView.Error", url == null ? "null" : url.toString()));
        }
        // At index -1, Back is enabled, but actionPerformed still needs an index above 0.
        backButton.setEnabled(historyIndex != 0);
        forwardButton.setEnabled(historyIndex != history.size() - 1);
    }

    /**
     * Matches any object whose toString equals the home URL string, which is how HtmlViewDialog
     * finds an open twin. With no home URL it matches nothing.
     */
    public final boolean equals(Object other) {
        if ((homeUrl == null) || (homeUrl.toString() == null)
                || (other == null)) {
            return false;
        } else {
            return homeUrl.toString().equals(other.toString());
        }
    }

    public final String toString() {
        return String.valueOf(homeUrl);
    }

    /**
     * ENTERED shows the link target; if the event carries no URL, the exception is caught and the
     * label is left unchanged.
     */
    public final void hyperlinkUpdate(HyperlinkEvent event) {
        if (event.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED)) {
            try {
                showPage(event.getURL(), true);
                return;
            } catch (Exception exception) {
                return;
            }
        }
        if (event.getEventType().equals(HyperlinkEvent.EventType.ENTERED)) {
            try {
                statusLabel.setText(event.getURL().toString());
            } catch (Exception exception) {
                return;
            }
        } else if (event.getEventType().equals(HyperlinkEvent.EventType.EXITED)) {
            statusLabel.setText(" ");
        }
    }

    /**
     * After the history is cleared, the home page becomes its only entry, at index 0.
     */
    public final void resetView() {
        history.removeAllElements();
        historyIndex = -1;
        showPage(homeUrl, true);
    }

    public final void closeView() {
        if (settingsChanged) {
            AppSettings.showStartupHelp = startupCheck.isSelected();
            AppSettings.saveSettingsIfChanged();
        }
        // For an owner that is neither a HelpFrame nor an HtmlViewDialog, only the settings step
        // runs.
        if (parentWindow instanceof HelpFrame) {
            ((HelpFrame) parentWindow).close();
        } else if (parentWindow instanceof HtmlViewDialog) {
            ((HtmlViewDialog) parentWindow).closeWindow();
        }
    }

    public final void itemStateChanged(ItemEvent event) {
        settingsChanged = true;
    }

    public final void actionPerformed(ActionEvent event) {
        Object eventSource;
        if ((eventSource = event.getSource()) == okButton) {
            closeView();
            return;
        }
        if (eventSource == resetButton) {
            resetView();
            return;
        }
        if (eventSource == backButton) {
            // The index moves before the read, so the previous entry is shown; at the first entry
            // the click does nothing.
            if (historyIndex > 0) {
                showPage((URL) history.get(--historyIndex), false);
                return;
            }
        } else if (eventSource == forwardButton) {
            if (historyIndex < history.size() - 1) {
                showPage((URL) history.get(++historyIndex), false);
                return;
            }
        } else if (eventSource == helpButton) {
            // The localized viewer help is used only for the help index and only if the file
            // exists; otherwise the bundled page is shown.
            File file = new File("language" + File.separatorChar + Messages.locale.getISO3Country() + File.separatorChar + "htmlview.html");
            if (source.equals("html/index.html") && file.exists()) {
                try {
                    showPage(resolveUrl(file.getAbsolutePath()), true);
                    return;
                } catch (Exception exception) {
                    return;
                }
            }
            showPage((tellanex.TellaNex.class).getResource("html/htmlview.html"), true);
            return;
        }
    }
}
