/*
 * A modal dialog that edits four connection parts (driver, URL, user and password), each a label
 * and a text field in a four-row grid, with an OK button below. The incoming string is split on
 * '#' into the fields before the dialog is packed. promptForUrl shows the dialog, blocks until it
 * is hidden, and joins the four fields back with '#' when confirmed, or returns null otherwise. OK
 * and Enter set confirmed; Escape and closing the window hide the dialog without setting it.
 */
package calvovan.sql;

import tellanex.Messages;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public final class SqlUrlDialog extends JDialog implements ActionListener
{

    /**
     * The two constructors build the same components and differ only in whether the modal owner is
     * a Dialog or a Frame; the true argument makes the dialog modal.
     */
    public SqlUrlDialog(Dialog dialog, String s)
    {
        super(dialog, Messages.getString("SqlThreadURLDialog.Title"), true);
        fieldsPanel = new JPanel();
        fieldsLayout = new GridLayout();
        driverPanel = new JPanel();
        driverLabel = new JLabel();
        driverField = new JTextField();
        driverLayout = new BorderLayout();
        passwordPanel = new JPanel();
        passwordField = new JTextField();
        passwordLabel = new JLabel();
        passwordLayout = new BorderLayout();
        userPanel = new JPanel();
        userField = new JTextField();
        userLabel = new JLabel();
        userLayout = new BorderLayout();
        urlPanel = new JPanel();
        urlField = new JTextField();
        urlLabel = new JLabel();
        urlLayout = new BorderLayout();
        buttonPanel = new JPanel();
        okButton = new JButton();
        confirmed = false;
        initDialog(dialog, s);
    }

    public SqlUrlDialog(Frame frame, String s)
    {
        super(frame, Messages.getString("SqlThreadURLDialog.Title"), true);
        fieldsPanel = new JPanel();
        fieldsLayout = new GridLayout();
        driverPanel = new JPanel();
        driverLabel = new JLabel();
        driverField = new JTextField();
        driverLayout = new BorderLayout();
        passwordPanel = new JPanel();
        passwordField = new JTextField();
        passwordLabel = new JLabel();
        passwordLayout = new BorderLayout();
        userPanel = new JPanel();
        userField = new JTextField();
        userLabel = new JLabel();
        userLayout = new BorderLayout();
        urlPanel = new JPanel();
        urlField = new JTextField();
        urlLabel = new JLabel();
        urlLayout = new BorderLayout();
        buttonPanel = new JPanel();
        okButton = new JButton();
        confirmed = false;
        initDialog(frame, s);
    }

    /**
     * Fields are filled before pack, so the text fields' preferred widths take in their content.
     * The packed width is then widened by 100 pixels, and the dialog is centred over its parent.
     */
    private void initDialog(Component component, String s)
    {
        try
        {
            buildLayout();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        fillFields(s);
        pack();
        setSize(getWidth() + 100, getHeight());
        setLocationRelativeTo(component);
    }

    private void buildLayout()
        throws Exception
    {
        driverLabel.setText(Messages.getString("SqlThreadURLDialog.Driver") + " ");
        urlLabel.setText(Messages.getString("SqlThreadURLDialog.URL") + " ");
        userLabel.setText(Messages.getString("SqlThreadURLDialog.User") + " ");
        passwordLabel.setText(Messages.getString("SqlThreadURLDialog.Password") + " ");
        Messages.localize(okButton, "Ok");
        fieldsPanel.setLayout(fieldsLayout);
        // One row per field panel, in the order they are added: driver, URL, user, password.
        fieldsLayout.setRows(4);
        fieldsLayout.setColumns(1);
        driverPanel.setLayout(driverLayout);
        passwordPanel.setLayout(passwordLayout);
        userPanel.setLayout(userLayout);
        urlPanel.setLayout(urlLayout);
        getContentPane().add(fieldsPanel, "Center");
        fieldsPanel.add(driverPanel, null);
        driverPanel.add(driverLabel, "West");
        driverPanel.add(driverField, "Center");
        fieldsPanel.add(urlPanel, null);
        urlPanel.add(urlLabel, "West");
        urlPanel.add(urlField, "Center");
        fieldsPanel.add(userPanel, null);
        userPanel.add(userLabel, "West");
        userPanel.add(userField, "Center");
        fieldsPanel.add(passwordPanel, null);
        passwordPanel.add(passwordLabel, "West");
        passwordPanel.add(passwordField, "Center");
        getContentPane().add(buttonPanel, "South");
        buttonPanel.add(okButton, null);
        okButton.addActionListener(this);
    }

    /**
     * The modal setVisible(true) returns only once the dialog is hidden. Fields are joined as they
     * stand, with no escaping of '#'. Example: driver "d", URL "u", user "n" and password "p" give
     * "d#u#n#p", and four empty fields give "###".
     */
    public final String promptForUrl()
    {
        setVisible(true);
        if(confirmed)
            return driverField.getText() + '#' + urlField.getText() + '#' + userField.getText() + '#' + passwordField.getText();
        else
            return null;
    }

    private void fillFields(String s)
    {
        // s must not be null. i holds the position of the current '#', k the start of the part
        // being cut and j its end. The first three '#' end driver, URL and user; the password is
        // everything after the third '#', including any further '#'. Parsing stops at the first
        // missing separator, so later fields stay empty. Example "a#b#c#d": '#' at 1 gives driver
        // "a", '#' at 3 gives URL "b", '#' at 5 gives user "c", and k=6, j=7 give password "d".
        // "a#b" fills only driver, and a string with no '#' fills nothing.
        int i = 0;
        char ac[] = s.toCharArray();
        int j = 0;
        int k = 0;
        if((i = s.indexOf('#', i)) == -1)
        {
            return;
        } else
        {
            driverField.setText(new String(ac, k, i - k));
            j = ++i;
            i = s.indexOf('#', i);
            k = j;
            j = i;
            if(i == -1)
            {
                return;
            } else
            {
                urlField.setText(new String(ac, k, j - k));
                j = ++i;
                i = s.indexOf('#', i);
                k = j;
                j = i;
                if(i == -1)
                {
                    return;
                } else
                {
                    userField.setText(new String(ac, k, j - k));
                    j = ++i;
                    i = s.length();
                    k = j;
                    j = i;
                    // A string ending right after the third '#' leaves the password field unset.
                    if(k == j)
                    {
                        return;
                    } else
                    {
                        passwordField.setText(new String(ac, k, j - k));
                        return;
                    }
                }
            }
        }
    }

    /**
     * okButton is the only component this listener is registered on.
     */
    public final void actionPerformed(ActionEvent actionevent)
    {
        Object obj = actionevent.getSource();
        if(obj == okButton)
        {
            confirmed = true;
            setVisible(false);
        }
    }

    /**
     * Enter falls through to the Escape case, so both hide the dialog, but only Enter marks it
     * confirmed.
     */
    protected final void processKeyEvent(KeyEvent keyevent)
    {
        switch(keyevent.getKeyCode())
        {
        case KeyEvent.VK_ENTER:
            confirmed = true;
            // fall through

        case KeyEvent.VK_ESCAPE:
            setVisible(false);
            break;
        }
    }

    /**
     * Opening focuses the URL field. Closing only hides the dialog with confirmed unchanged, so
     * promptForUrl returns null unless OK or Enter came first.
     */
    protected final void processWindowEvent(WindowEvent windowevent)
    {
        switch(windowevent.getID())
        {
        case WindowEvent.WINDOW_OPENED:
            urlField.requestFocus();
            break;

        case WindowEvent.WINDOW_CLOSING:
            setVisible(false);
            break;
        }
    }

    JPanel fieldsPanel;
    GridLayout fieldsLayout;
    JPanel driverPanel;
    JLabel driverLabel;
    JTextField driverField;
    BorderLayout driverLayout;
    JPanel passwordPanel;
    JTextField passwordField;
    JLabel passwordLabel;
    BorderLayout passwordLayout;
    JPanel userPanel;
    JTextField userField;
    JLabel userLabel;
    BorderLayout userLayout;
    JPanel urlPanel;
    JTextField urlField;
    JLabel urlLabel;
    BorderLayout urlLayout;
    JPanel buttonPanel;
    JButton okButton;
    /**
     * Starts false; set by OK or Enter and read by promptForUrl.
     */
    private boolean confirmed;
}
