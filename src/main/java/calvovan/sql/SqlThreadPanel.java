/*
 * A Swing tab panel that puts an editable combo of connection strings, with a connection button
 * and a browse button, above a text editor, and reports title, task and running state from its
 * SqlThread. The combo's items are shared through AppSettings.sqlPaths: they are loaded when the
 * panel is shown and written back when it is hidden or saveHistory is called. The typed value is
 * kept in savedValue across a hide and show. The handleEvents flag mutes itemStateChanged while
 * the panel changes the combo itself, so setComboValue never re-enters through its own item
 * events.
 */
package calvovan.sql;

import tellanex.AppSettings;
import tellanex.Messages;
import tellanex.SwingUtil;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import caltetro.ProcessRunner;
import calvovan.szoveg.TextEditorPanel;
import calvovan.tabpanel.TabContent;

public final class SqlThreadPanel extends JPanel implements TabContent, ItemListener, ActionListener, MouseListener
{

    /**
     * All child components are created here, before buildUi, which only configures and wires them.
     * handleEvents starts false, so item events are ignored until the first COMPONENT_SHOWN sets
     * it true. An exception from buildUi is printed and the panel is still constructed.
     */
    public SqlThreadPanel(SqlThread sqlthread, JTabbedPane jtabbedpane, Frame frame)
    {
        mainLayout = new BorderLayout();
        topPanel = new JPanel();
        databaseLabel = new JLabel();
        topLayout = new BorderLayout();
        buttonPanel = new JPanel();
        connectionButton = new JButton();
        comboPanel = new JPanel();
        browseButton = new JButton();
        handleEvents = false;
        databaseCombo = new JComboBox();
        comboLayout = new GridBagLayout();
        editor = new TextEditorPanel(null, "sql.sql");
        thread = sqlthread;
        owner = frame;
        try
        {
            buildUi();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        // The component event mask lets processComponentEvent get show and hide events.
        enableEvents(AWTEvent.COMPONENT_EVENT_MASK);
    }

    private void buildUi()
        throws Exception
    {
        setLayout(mainLayout);
        databaseLabel.setText(" " + Messages.getString("SqlThreadPanel.Database") + " ");
        topPanel.setLayout(topLayout);
        connectionButton.setText(Messages.getString("SqlThreadPanel.Connection"));
        browseButton.setText("...");
        comboPanel.setLayout(comboLayout);
        databaseCombo.setEditable(true);
        databaseCombo.setMaximumRowCount(5);
        editor.setStatusIcon(false);
        editor.setFullMenu(false);
        editor.setMarginLineShown(false);
        editor.setStatusVisible(false);
        add(topPanel, "North");
        topPanel.add(databaseLabel, "West");
        topPanel.add(buttonPanel, "East");
        buttonPanel.add(connectionButton, null);
        buttonPanel.add(browseButton, null);
        topPanel.add(comboPanel, "Center");
        // A weightx of 1.0 with HORIZONTAL fill lets the combo stretch across the centre of the
        // top bar, while the label and the buttons keep their preferred widths.
        comboPanel.add(databaseCombo, new GridBagConstraints(0, 0, 1, 1, 1.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        add(editor, "Center");
        // Listeners are added last, after every component is in place.
        connectionButton.addActionListener(this);
        browseButton.addActionListener(this);
        databaseCombo.addItemListener(this);
    }

    protected final void processComponentEvent(ComponentEvent componentevent)
    {
        super.processComponentEvent(componentevent);
        // COMPONENT_SHOWN reloads the combo from the shared history and restores the last typed
        // value. handleEvents is cleared to mute itemStateChanged while the items change.
        if(componentevent.getID() == ComponentEvent.COMPONENT_SHOWN)
        {
            handleEvents = false;
            databaseCombo.removeAllItems();
            SwingUtil.setComboItems(databaseCombo, AppSettings.sqlPaths);
            // savedValue is null until the first hide, so on the first show only the shared list
            // is loaded.
            if(savedValue != null)
                setComboValue(savedValue);
            handleEvents = true;
        } else
        if(componentevent.getID() == ComponentEvent.COMPONENT_HIDDEN)
            saveHistory();
    }

    /**
     * Reads the combo's editor text rather than its selected item, so text that was typed but
     * never added as an item is still kept. The item list is then copied into the shared
     * AppSettings.sqlPaths for the next COMPONENT_SHOWN. handleEvents ends true whatever its value
     * was before the call.
     */
    public final void saveHistory()
    {
        handleEvents = false;
        savedValue = databaseCombo.getEditor().getItem().toString();
        AppSettings.sqlPaths = SwingUtil.getComboItems(databaseCombo);
        handleEvents = true;
    }

    public final void refresh()
    {
    }

    /**
     * getTitle and isRunning use thread directly, so both need a thread to be set; waitForThread
     * checks for null instead.
     */
    public final String getTitle()
    {
        return thread.getLabel();
    }

    // Short pause while a thread is attached; any failure is ignored.
    public final void waitForThread()
    {
        try
        {
            if(thread == null)
                return;
            Thread.sleep(100L);
        }
        catch(Throwable throwable)
        {
        }
    }

    /**
     * Truncates the editor's existing text buffer to length zero in place instead of replacing it,
     * then marks the editor dirty.
     */
    public final void clear()
    {
        editor.getTextBuffer().setLength(0);
        editor.setDirty(true);
    }

    public final ProcessRunner getTask()
    {
        return thread;
    }

    /**
     * Returns the connection string in the combo's edit field, typed or selected, not the content
     * of the SQL editor.
     */
    public final String getEditorText()
    {
        return databaseCombo.getEditor().getItem().toString();
    }

    /**
     * Goes through setComboValue, so adding the URL fires no handled item events.
     */
    public final void setConnectionUrl(String s)
    {
        setComboValue(s);
    }

    public final TextEditorPanel getEditor()
    {
        return editor;
    }

    /**
     * The new thread is what getTitle, getTask, isRunning and waitForThread use from then on.
     */
    public final void setThread(SqlThread sqlthread)
    {
        thread = sqlthread;
    }

    public final boolean isRunning()
    {
        return thread.isRunning();
    }

    public final void requestFocus()
    {
    }

    /**
     * Listeners are muted while the item is added, since adding can fire itemStateChanged and
     * would otherwise call back into this method. Not synchronized on the panel: the SQL thread
     * adds the panel under the AWT tree lock and needs the panel's lock there, while the combo
     * change here needs the tree lock.
     */
    private void setComboValue(Object obj)
    {
        handleEvents = false;
        SwingUtil.addComboItem(databaseCombo, obj);
        handleEvents = true;
    }

    public final void mouseEntered(MouseEvent mouseevent)
    {
    }

    public final void mouseExited(MouseEvent mouseevent)
    {
    }

    public final void mousePressed(MouseEvent mouseevent)
    {
    }

    public final void mouseReleased(MouseEvent mouseevent)
    {
    }

    public final void mouseClicked(MouseEvent mouseevent)
    {
    }

    /**
     * The connection button adds the currently typed text as a combo item. The browse button opens
     * a modal SqlUrlDialog seeded with the current text. promptForUrl blocks until the dialog is
     * hidden, and a null result, meaning the dialog was not confirmed, leaves the combo unchanged.
     */
    public final void actionPerformed(ActionEvent actionevent)
    {
        Object obj = actionevent.getSource();
        if(obj == connectionButton)
            setComboValue(databaseCombo.getEditor().getItem());
        else
        if(obj == browseButton)
        {
            String s = (new SqlUrlDialog(owner, getEditorText())).promptForUrl();
            if(s == null)
                return;
            setComboValue(s);
        }
    }

    public final void itemStateChanged(ItemEvent itemevent)
    {
        // Item events only count while handleEvents is true, which marks the non-programmatic
        // state.
        if(!handleEvents)
            return;
        Object obj = itemevent.getSource();
        // A user selection is routed through setComboValue, which clears handleEvents, so the
        // events its own add fires return at the guard above.
        if(obj == databaseCombo)
            setComboValue(databaseCombo.getSelectedItem());
    }

    BorderLayout mainLayout;
    JPanel topPanel;
    JLabel databaseLabel;
    BorderLayout topLayout;
    JPanel buttonPanel;
    JButton connectionButton;
    JPanel comboPanel;
    JButton browseButton;
    /**
     * False while the panel itself is changing the combo's items.
     */
    private boolean handleEvents;
    JComboBox databaseCombo;
    GridBagLayout comboLayout;
    TextEditorPanel editor;
    SqlThread thread;
    /**
     * Combo edit text captured at the last hide; null until then.
     */
    private String savedValue;
    /**
     * Parent frame for the modal URL dialog.
     */
    private Frame owner;
}
