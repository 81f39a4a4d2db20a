/*
 * Shows an HtmlViewPanel in a non-modal dialog owned by another dialog, and keeps at most one open
 * dialog per home URL in the static openWindows list. Identity in that list comes from equals,
 * which compares home URL strings through the panel. Closing the owner, pressing Escape or closing
 * this window all go through the panel's closeView. That calls back closeWindow, which hides the
 * dialog, removes it from the list and stores its bounds.
 */
package eltetra;

import tellanex.AppSettings;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.URL;
import java.util.Vector;

import javax.swing.JDialog;

public final class HtmlViewDialog extends JDialog implements WindowListener {

    BorderLayout layout = new BorderLayout();
    HtmlViewPanel viewPanel;
    private static Vector openWindows = new Vector(2, 2);
    JDialog parentDialog;

    /**
     * component must be a JDialog, or the cast fails. The panel, and so its pages, is built before
     * the duplicate check below.
     */
    public HtmlViewDialog(Component component, String pageSource, String helpFileName) {
        super((JDialog) component, false);
        parentDialog = (JDialog) component;
        parentDialog.addWindowListener(this);
        viewPanel = new HtmlViewPanel(this, pageSource, helpFileName);
        if (pageSource.equals("html/index.html")) {
            // Integer.MIN_VALUE marks a stored bound as unset; all four values must
            // be set before they are used.
            if ((AppSettings.helpDialogX != Integer.MIN_VALUE) && (AppSettings.helpDialogY != Integer.MIN_VALUE) && (AppSettings.helpDialogWidth != Integer.MIN_VALUE) && (AppSettings.helpDialogHeight != Integer.MIN_VALUE)) {
                setLocation(AppSettings.helpDialogX, AppSettings.helpDialogY);
                setSize(AppSettings.helpDialogWidth, AppSettings.helpDialogHeight);
            } else {
                // Without stored bounds the dialog takes two thirds of the screen each way, 30
                // pixels from the bottom right: on 1920x1080 it is 1280x720 at (610, 330).
                Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
                screenSize.height = (int) (screenSize.height / 1.5);
                screenSize.width = (int) (screenSize.width / 1.5);
                setSize(screenSize);
                Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
                setLocation((screen.width - getWidth()) - 30, (screen.height - getHeight()) - 30);
            }
        } else {
            // Pages other than the help index open exactly over the owner.
            setLocation(component.getLocationOnScreen());
            setSize(component.getSize());
        }
        int index;
        // Vector.indexOf calls this.equals on each entry, so an open dialog with the same home URL
        // matches. In that case this new dialog is never shown: the existing one is reset, moved
        // to the help page if one was given, and shown again.
        if ((index = openWindows.indexOf(this)) != -1) {
            // The listener added above is dropped so the unused dialog ignores the owner's
            // closing.
            parentDialog.removeWindowListener(this);
            ((HtmlViewDialog) openWindows.get(index)).resetView();
            if (helpFileName != null) {
                ((HtmlViewDialog) openWindows.get(index)).showPage((tellanex.TellaNex.class).getResource("html/" + helpFileName), true);
            }
            ((JDialog) openWindows.get(index)).setVisible(true);
        } else {
            openWindows.add(this);
            try {
                initLayout();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            setVisible(true);
        }
    }

    private void initLayout() throws Exception {
        getContentPane().setLayout(layout);
        getContentPane().add(viewPanel, java.awt.BorderLayout.CENTER);
    }

    private void showPage(URL url, boolean addToHistory) {
        viewPanel.showPage(url, addToHistory);
    }

    public final boolean equals(Object other) {
        return viewPanel.equals(other);
    }

    public final String toString() {
        return viewPanel.toString();
    }

    private void resetView() {
        viewPanel.resetView();
    }

    public final void closeWindow() {
        setVisible(false);
        openWindows.remove(this);
        parentDialog.removeWindowListener(this);
        // Bounds are stored for every dialog, but the constructor restores them only for the help
        // index.
        AppSettings.helpDialogX = getX();
        AppSettings.helpDialogY = getY();
        AppSettings.helpDialogWidth = getWidth();
        AppSettings.helpDialogHeight = getHeight();
        AppSettings.saveSettingsIfChanged();
    }

    protected final void processKeyEvent(KeyEvent event) {
        super.processKeyEvent(event);
        if (event.getID() != KeyEvent.KEY_PRESSED) {
            return;
        } else {
            if (event.getKeyCode() == KeyEvent.VK_ESCAPE) {
                viewPanel.closeView();
            }
        }
    }

    /**
     * When the owner dialog closes, this dialog closes with it.
     */
    public final void windowClosing(WindowEvent event) {
        viewPanel.closeView();
    }

    public final void windowOpened(WindowEvent event) {
    }

    public final void windowIconified(WindowEvent event) {
    }

    public final void windowDeiconified(WindowEvent event) {
    }

    public final void windowClosed(WindowEvent event) {
    }

    public final void windowActivated(WindowEvent event) {
    }

    public final void windowDeactivated(WindowEvent event) {
    }

    /**
     * super is not called, so JDialog's default close operation never runs and closing goes only
     * through closeView.
     */
    protected final void processWindowEvent(WindowEvent event) {
        if (event.getID() == WindowEvent.WINDOW_CLOSING) {
            viewPanel.closeView();
        }
    }
}
