/*
 * Holds output tabs at the bottom of the window; tabs are cast to TabContent on add, close, clear
 * and selection. Adding the first tab shows the host's output panel and removing the last hides
 * it, while an empty pane paints a hint or logo instead. A right-click menu with close, clear and
 * close-all items acts on the selected tab, and each selection change passes that tab's title into
 * the close item's label and tooltip. Closing a tab whose task still runs asks first and
 * terminates the task on Yes.
 */
package calvovan.tabpanel;

import tellanex.TellaNex;
import tellanex.Messages;
import tellanex.SwingUtil;
import caltetro.FocusableTab;
import caltetro.ProcessRunner;
import calvovan.ScreenPopupMenu;
import calvovan.sql.SqlThreadPanel;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class OutputTabbedPane extends JTabbedPane implements ActionListener, ChangeListener {
    public OutputTabbedPane(TellaNex host) {
        contextMenu = null;
        closeItem = new JMenuItem();
        clearItem = new JMenuItem();
        closeAllItem = new JMenuItem();
        showLogo = false;
        this.host = host;
        // Enabling mouse events makes processMouseEvent receive clicks even when no mouse listener
        // is registered.
        enableEvents(AWTEvent.MOUSE_EVENT_MASK);
        setTabPlacement(BOTTOM);
        setMinimumSize(new Dimension(0, 0));
        addChangeListener(this);
        closeItem.addActionListener(this);
        clearItem.addActionListener(this);
        closeAllItem.addActionListener(this);
        refreshTexts();
    }

    public final void refreshTexts() {
        closeItem.setText(Messages.getString("OutputsTabbedPane.Close"));
        clearItem.setText(Messages.getString("OutputsTabbedPane.Clear"));
        closeAllItem.setText(Messages.getString("OutputsTabbedPane.CloseAll"));
        for(int i = 0; i < getComponentCount(); i++) {
            if(getComponentAt(i) instanceof TabContent) {
                ((TabContent)getComponentAt(i)).refresh();
            }
        }

        // Replays the selection handler so the freshly reset close label gets the selected tab's
        // title again; the new event carries a dummy source.
        stateChanged(new ChangeEvent(new Object()));
    }

    public final void processMouseEvent(MouseEvent e) {
        super.processMouseEvent(e);
        // A left click in the 5x5 corner of an empty pane toggles the logo; a right click opens the
        // menu.
        if(e.getID() == MouseEvent.MOUSE_CLICKED) {
            // The modifiers are compared for equality, so a click with a modifier key held does
            // not match.
            if(e.getModifiers() == InputEvent.BUTTON1_MASK) {
                if(getTabCount() == 0 && e.getX() < 5 && e.getY() < 5) {
                    showLogo = !showLogo;
                    repaint();
                }
            } else
            if(e.getModifiers() == InputEvent.BUTTON3_MASK && getComponentCount() > 0) {
                // The popup is rebuilt for each click, and every SQL tab is waited on before it is
                // shown.
                createMenu();
                waitForSqlTabs();
                contextMenu.show(e.getComponent(), e.getX(), e.getY());
            }
        }
    }

    public final boolean isRequestFocusEnabled() {
        return true;
    }

    protected final void paintComponent(Graphics g) {
        super.paintComponent(g);
        if(getTabCount() == 0) {
            g.setColor(Color.white);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(new Color(200, 200, 255));
            // This 4x4 square marks the spot that toggles showLogo in processMouseEvent.
            g.fillRect(0, 0, 4, 4);
            if(showLogo) {
                g.drawImage(TellaNex.logoIcon.getImage(), getWidth() / 2 - 84, getHeight() - 150, Color.white, this);
                Font logoFont;
                g.setFont(logoFont = new Font(getFont().getName(), Font.BOLD, 46));
                String text = "Peter Sample program";
                int stringWidth = getFontMetrics(logoFont).stringWidth(text);
                g.drawString(text, getWidth() / 2 - stringWidth / 2, getHeight() - getFontMetrics(logoFont).getDescent());
            } else {
                g.setColor(Color.black);
                g.setFont(getFont());
                String hint = Messages.getString("OutputsTabbedPane.NoMessages");
                int hintWidth = getFontMetrics(getFont()).stringWidth(hint);
                // Example: width 400 and a hint 120 pixels wide give x = 200 - 60 = 140; the
                // baseline sits half a font size below the middle.
                g.drawString(hint, getWidth() / 2 - hintWidth / 2, getHeight() / 2 + getFont().getSize() / 2);
            }
        }
    }

    public final Component add(String title, Component component) {
        super.add(title, component);
        // The tooltip comes from TabContent.getTitle, which can differ from the title argument; a
        // component that is not a TabContent throws ClassCastException here after being added.
        setToolTipTextAt(indexOfComponent(component), ((TabContent)component).getTitle());
        if(getTabCount() > 0 && !host.isOutputPanelVisible()) {
            host.setOutputPanelVisible(true);
        }
        return component;
    }

    public final void remove(Component component) {
        super.remove(component);
        if(getTabCount() == 0) {
            host.setOutputPanelVisible(false);
        }
    }

    public final boolean isOutputPanelVisible() {
        return host.isOutputPanelVisible();
    }

    public final void setOutputPanelVisible(boolean b) {
        host.setOutputPanelVisible(b);
    }

    private void createMenu() {
        contextMenu = new ScreenPopupMenu();
        contextMenu.add(closeItem);
        contextMenu.add(clearItem);
        contextMenu.add(closeAllItem);
        SwingUtilities.updateComponentTreeUI(contextMenu);
        contextMenu.pack();
    }

    private void updateCloseItem(String title, TabContent tabContent) {
        closeItem.setText(SwingUtil.insertInsideQuotes(closeItem.getText(), title));
        closeItem.setToolTipText(tabContent.getTitle());
    }

    private boolean confirmClose(ProcessRunner task, Component c) {
        String option[] = { Messages.getString("Yes"), Messages.getString("No") };
        JPanel pane = new JPanel();
        pane.setPreferredSize(Toolkit.getDefaultToolkit().getScreenSize());
        int n = JOptionPane.showOptionDialog(pane, Messages.format("OutputsTabbedPane.WarningCloseText", task.getLabel()), Messages.getString("OutputsTabbedPane.WarningCloseTitle"), JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, option, option[0]);
        // showOptionDialog returns the chosen option's index, 1 for No, or -1 when the dialog is
        // closed, so only Yes stops the task and removes the tab.
        if(n != 1 && n != -1) {
            task.terminate();
            remove(c);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Needs a selected tab. Returns false only when the user declines to stop a running task; a
     * tab without a task or with a finished one is removed at once.
     */
    public final boolean closeCurrentTab() {
        boolean closed;
        TabContent tabContent = (TabContent)getSelectedComponent();
        Component c = getSelectedComponent();
        if(tabContent.getTask() != null) {
            if(tabContent.getTask().isRunning()) {
                closed = confirmClose(tabContent.getTask(), c);
            } else {
                closed = true;
                remove(c);
            }
        } else {
            closed = true;
            remove(c);
        }
        return closed;
    }

    public final void closeAllTabs() {
        // Walking from the last index down keeps the lower indices valid as tabs are removed; each
        // tab is selected first because closeCurrentTab acts on the selection, and declined tabs
        // stay.
        for(int i = getTabCount() - 1; i >= 0; i--) {
            setSelectedIndex(i);
            closeCurrentTab();
        }

    }

    private void waitForSqlTabs() {
        Component components[] = getComponents();
        for(int i = 0; i < components.length; i++) {
            if(components[i] != null && (components[i] instanceof SqlThreadPanel)) {
                ((SqlThreadPanel)components[i]).waitForThread();
            }
        }

    }

    public final void actionPerformed(ActionEvent e) {
        Object source;
        if((source = e.getSource()) == closeItem) {
            closeCurrentTab();
        } else
        if(source == clearItem) {
            ((TabContent)getSelectedComponent()).clear();
        } else
        if(source == closeAllItem) {
            closeAllTabs();
        }
    }

    public final void stateChanged(ChangeEvent e) {
        int i;
        // No selection, as in an empty pane, leaves the menu label unchanged.
        if((i = getSelectedIndex()) == -1) {
            return;
        }
        TabContent tabContent = (TabContent)getComponentAt(i);
        String title = getTitleAt(i);
        updateCloseItem(title, tabContent);
        Component selected;
        // Focus moves to the newly selected tab only while its thread runs.
        if((selected = getSelectedComponent()) instanceof FocusableTab) {
            if(((FocusableTab)selected).isThreadRunning()) {
                ((FocusableTab)selected).requestFocus();
            }
        }
    }

    /**
     * Package-private fields set up in the constructor; contextMenu stays null until the first
     * right-click builds it.
     */
    TellaNex host;
    JPopupMenu contextMenu;
    JMenuItem closeItem;
    JMenuItem clearItem;
    JMenuItem closeAllItem;
    boolean showLogo;
}
