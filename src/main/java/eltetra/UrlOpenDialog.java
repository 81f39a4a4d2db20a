/*
 * Modal dialog that asks for a URL in an editable combo box prefilled with earlier URLs, then
 * opens it in a HelpFrame or hands it to the owner's openFile. Enter or Open parses the trimmed
 * text. A malformed URL shows an error and keeps the dialog open. A valid one adds the text to the
 * combo, saves the URL list and checkbox to the settings, opens the URL and disposes the dialog.
 * Escape, Cancel or closing the window dispose it without saving.
 */
package eltetra;

import tellanex.AppSettings;
import tellanex.TellaNex;
import tellanex.Messages;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class UrlOpenDialog extends JDialog implements ActionListener, KeyListener, ItemListener {

    JPanel urlPanel = new JPanel();
    JComboBox urlCombo = new JComboBox();
    JPanel bottomPanel = new JPanel();
    JLabel urlLabel = new JLabel();
    JLabel errorLabel = new JLabel();
    JPanel statusPanel = new JPanel();
    BorderLayout topLayout = new BorderLayout();
    TellaNex owner;
    /**
     * Cleared while selectUrl adds an item, so item events fired by that change do not call
     * selectUrl again.
     */
    private boolean itemEventsEnabled = true;
    JPanel browserPanel = new JPanel();
    JCheckBox openInBrowserCheck = new JCheckBox();
    JPanel buttonPanel = new JPanel();
    JButton cancelButton = new JButton();
    JButton openButton = new JButton();
    BorderLayout bottomLayout = new BorderLayout();

    /**
     * setVisible on a modal dialog blocks until the dialog is hidden. owner must therefore be set
     * before it, because openUrl runs during that call and uses owner. Errors from initComponents
     * are swallowed.
     */
    public UrlOpenDialog(TellaNex owner) {
        super(owner, Messages.get("FileURLOpen.Title"), true);
        try {
            initComponents();
            pack();
        } catch (Exception ex) {
        }
        this.owner = owner;
        setLocationRelativeTo(owner);
        setVisible(true);
    }

    public UrlOpenDialog() {
        this(null);
    }

    private void initComponents() throws Exception {
        urlCombo.setEditable(true);
        urlCombo.setMaximumRowCount(10);
        // The combo's editor holds focus while typing, so Enter and Escape are caught there as
        // well as in processKeyEvent.
        urlCombo.getEditor().getEditorComponent().addKeyListener(this);
        loadSettings();
        Messages.setButtonText(openButton, "Open");
        Messages.setButtonText(cancelButton, "Cancel");
        urlLabel.setText(" URL : ");
        errorLabel.setForeground(Color.red);
        errorLabel.setText(" ");

        urlPanel.setLayout(topLayout);
        openInBrowserCheck.setText(Messages.get("FileURLOpen.Browser"));
        cancelButton.addActionListener(this);
        openButton.addActionListener(this);
        bottomPanel.setLayout(bottomLayout);

        getContentPane().add(urlPanel, java.awt.BorderLayout.NORTH);
        urlPanel.add(urlLabel, java.awt.BorderLayout.WEST);
        urlPanel.add(urlCombo, java.awt.BorderLayout.CENTER);
        getContentPane().add(bottomPanel, java.awt.BorderLayout.SOUTH);
        bottomPanel.add(browserPanel, java.awt.BorderLayout.WEST);
        browserPanel.add(openInBrowserCheck, null);
        bottomPanel.add(buttonPanel, java.awt.BorderLayout.CENTER);
        buttonPanel.add(openButton, null);
        buttonPanel.add(cancelButton, null);
        getContentPane().add(statusPanel, java.awt.BorderLayout.CENTER);
        statusPanel.add(errorLabel, null);
        urlCombo.addItemListener(this);
    }

    private void loadSettings() {
        tellanex.SwingUtil.setComboItems(urlCombo, AppSettings.openUrls);
        openInBrowserCheck.setSelected(AppSettings.openUrlsInBackground);
    }

    private void saveSettings() {
        // The typed text joins the combo first so that it is part of the list saved below.
        selectUrl(urlCombo.getEditor().getItem());
        AppSettings.openUrls = tellanex.SwingUtil.getComboItems(urlCombo);
        AppSettings.openUrlsInBackground = openInBrowserCheck.isSelected();
        AppSettings.saveSettingsIfChanged();
    }

    private void openUrl() {
        URL url = null;
        try {
            url = new URL(urlCombo.getEditor().getItem().toString().trim());
        } catch (Exception e) {
            errorLabel.setText(Messages.get("FileURLOpen.Error"));
        }
        if (url != null) {
            saveSettings();
            // A checked box opens the URL in a new HelpFrame; otherwise the owner opens it as a
            // file.
            if (openInBrowserCheck.isSelected()) {
                new HelpFrame(owner, url.toString());
            } else {
                owner.openFile(url.toString(), -1);
            }
            setVisible(false);
            dispose();
        }
    }

    private synchronized void selectUrl(Object item) {
        itemEventsEnabled = false;
        tellanex.SwingUtil.addComboItem(urlCombo, item);
        itemEventsEnabled = true;
    }

    public final void actionPerformed(ActionEvent event) {
        Object source;
        if ((source = event.getSource()) == openButton) {
            openUrl();
            return;
        }
        if (source == cancelButton) {
            setVisible(false);
            dispose();
            return;
        }
    }

    public final void itemStateChanged(ItemEvent event) {
        if (!itemEventsEnabled) {
            return;
        }
        Object source;
        if ((source = event.getSource()) == urlCombo) {
            // Choosing a list entry passes it to selectUrl; events caused by selectUrl itself were
            // already skipped by the flag check.
            selectUrl(urlCombo.getSelectedItem());
        }
    }

    private void handleKeyEvent(KeyEvent event) {
        if (event.getID() == KeyEvent.KEY_PRESSED) {
            if (event.getKeyCode() == KeyEvent.VK_ENTER) {
                openUrl();
            } else if (event.getKeyCode() == KeyEvent.VK_ESCAPE) {
                setVisible(false);
                dispose();
            }
        }
    }

    public final void keyTyped(KeyEvent event) {
    }

    public final void keyPressed(KeyEvent event) {
        handleKeyEvent(event);
    }

    public final void keyReleased(KeyEvent event) {
    }

    /**
     * Keys that reach the dialog itself get the same Enter and Escape handling as keys typed in
     * the combo editor.
     */
    protected final void processKeyEvent(KeyEvent event) {
        super.processKeyEvent(event);
        handleKeyEvent(event);
    }

    /**
     * super is not called, so the default close operation never runs. Opening focuses the URL
     * field, and closing disposes the dialog without saving.
     */
    protected final void processWindowEvent(WindowEvent event) {
        if (event.getID() == WindowEvent.WINDOW_OPENED) {
            urlCombo.requestFocus();
        } else if (event.getID() == WindowEvent.WINDOW_CLOSING) {
            setVisible(false);
            dispose();
        }
    }
}
