/*
 * Modal dialog that lists the tabs of a JTabbedPane holding TabView components as check boxes and
 * saves or closes the checked ones through the owning TellaNex window. showDialog fills the list
 * and blocks until a handler hides the dialog. The buttons go through actionPerformed to
 * confirmSelection. In mode 1 that saves the checked tabs. In mode 2 it first shows a second page
 * asking which of the chosen tabs whose isClosable() is true to save, then closes everything
 * checked. The mode field moves from 2 to 3 for that second page, and confirmed records whether
 * the user finished with OK.
 */
package eltetra;

import tellanex.TellaNex;
import tellanex.Messages;
import calvovan.tabpanel.TabView;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * Kérdést tesz fel, hogy mely fájlokat kell menteni vagy bezárni
 */

public final class FileSaveDialog extends JDialog implements ActionListener
{

    JPanel contentPanel = new JPanel();
    BorderLayout borderLayout = new BorderLayout();
    JPanel buttonPanel = new JPanel();
    JButton selectAllButton = new JButton();
    JButton selectNoneButton = new JButton();
    JButton okButton = new JButton();
    JButton cancelButton = new JButton();
    JScrollPane scrollPane = new JScrollPane();
    JPanel checkPanel = new JPanel();
    /**
     * Second page, used once mode becomes 3: one pre-checked box per tab chosen in mode 2 whose
     * isClosable() is true. It replaces checkPanel inside the scroll pane.
     */
    JPanel selectedPanel = new JPanel();  // query #2 or #3
    GridLayout checkLayout = new GridLayout();
    GridLayout selectedLayout = new GridLayout();
    private TellaNex owner;
    private JTabbedPane tabbedPane;
    /**
     * Set only on the OK paths of confirmSelection; Cancel, Escape or closing the window leave it
     * false, and showDialog then returns that.
     */
    private boolean confirmed = false;
    /**
     * Changes from 2 to 3 inside confirmSelection after the first OK. setAllChecked, saveSelection
     * and the help button all read the current value.
     */
    private int mode;
    // 1=mentés, 2=bezárás, 3=a bezárandó fájlok mentésének kérdése
    JButton helpButton = new JButton();

    /**
     * Konstruktor
     *
     * @param parent     a szülő ablak
     * @param tabbedPane a TabPane, ahol a TabView-ok vannak
     * @param mode       modja (1-mentés, 2-bezárás)
     */
    public FileSaveDialog(Frame parent, JTabbedPane tabbedPane, int mode)
    {
        // Modal dialog, so setVisible(true) in showDialog blocks until one of the handlers hides
        // it.
        super(parent, "", true);
        if (parent != null)
            parent.repaint();
        // The parent must be a TellaNex; any other Frame makes this cast throw ClassCastException.
        this.owner = (TellaNex) parent;
        this.tabbedPane = tabbedPane;
        this.mode = mode;
        try
        {
            // A failure while building the components is only printed; the dialog object still
            // exists.
            initGui();
        } catch (Exception err)
        {
            err.printStackTrace();
        }
    }

    /**
     * Konstruktor
     */
    public FileSaveDialog()
    {
        this(null, null, 1);
    }

    /**
     * Komponensek összerakása
     */
    private void initGui() throws Exception
    {
        contentPanel.setLayout(borderLayout);
        borderLayout.setHgap(4);
        borderLayout.setVgap(4);
        helpButton.setIcon(TellaNex.helpIcon);
        helpButton.setMargin(new Insets(0, 0, 0, 0));
        helpButton.addActionListener(this);
        Messages.setButtonText(okButton, "Ok");
        Messages.setButtonText(selectAllButton, "FileSaveDialog.All");
        Messages.setButtonText(selectNoneButton, "FileSaveDialog.None");
        Messages.setButtonText(cancelButton, "Cancel");
        // The labels are set first so that cancel's preferred size reflects its localized text.
        // All, None and OK then copy that size and come out equal; the help button keeps its own.
        Dimension d = cancelButton.getPreferredSize();
        selectAllButton.setPreferredSize(d);
        selectNoneButton.setPreferredSize(d);
        okButton.setPreferredSize(d);
        scrollPane.getViewport().add(checkPanel, null);
        checkPanel.setLayout(checkLayout);
        selectedPanel.setLayout(selectedLayout);
        getContentPane().add(contentPanel);
        contentPanel.add(buttonPanel, java.awt.BorderLayout.SOUTH);
        buttonPanel.add(selectAllButton, null);
        buttonPanel.add(selectNoneButton, null);
        buttonPanel.add(okButton, null);
        buttonPanel.add(cancelButton, null);
        buttonPanel.add(helpButton, null);
        contentPanel.add(scrollPane, java.awt.BorderLayout.CENTER);
        selectAllButton.addActionListener(this);
        selectNoneButton.addActionListener(this);
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
    }

    /**
     * @return      true, ha az OK-t nyomták, vagy nincs mit felkínálni
     */
    public final boolean showDialog()
    {
        // The title depends only on whether the mode is 1, and confirmSelection replaces it again
        // when mode 2 turns into 3.
        if (mode == 1)
            setTitle(Messages.getString("FileSaveDialog.Title"));
        else
            setTitle(Messages.getString("FileSaveDialog.CloseTitle"));
        int cnt = 0;
        for (int i = 0; i < tabbedPane.getTabCount(); i++)
        {
            TabView tab = (TabView) tabbedPane.getComponentAt(i);
            boolean sel = false;
            // In mode 1 only tabs whose isClosable() is true are listed, already checked. In mode
            // 2 every tab is listed unchecked, so check box i then matches tab i, which
            // confirmSelection relies on.
            if (tab.isClosable() && mode == 1)
                sel = true;
            if (tab.isClosable() || mode != 1)
            {
                checkPanel.add(new JCheckBox(tab.getTitle(), sel));
                cnt++;
            }
        }
        // Nothing to offer: success is reported at once without showing the dialog.
        if (cnt == 0)
            return true;
        // One column with one row per check box gives a vertical list.
        checkLayout.setColumns(1);
        checkLayout.setRows(cnt);
        pack();
        // pack() can make the dialog larger than the screen, so each dimension is clamped
        // separately. For example, a packed width of 2000 on a 1920-pixel-wide screen becomes 1920
        // while the height is kept.
        int maxSize = getToolkit().getScreenSize().width;
        if (getWidth() > maxSize) setSize(maxSize, getHeight());
        maxSize = getToolkit().getScreenSize().height;
        if (getHeight() > maxSize) setSize(getWidth(), maxSize);
        setLocationRelativeTo(owner);
        setResizable(false);
        // Blocks here until a handler hides the dialog; confirmed then holds the outcome.
        setVisible(true);
        return confirmed;
    }

    /**
     * Jelöljön be mindent vagy semmit
     *
     * @param state  true, ha be kell jelölni
     */
    private void setAllChecked(boolean state)
    {
        // In mode 3 the All and None buttons act on the second page only, leaving the first page's
        // choices intact for the final close.
        if (mode == 3)
        {
            for (int i = 0; i < selectedPanel.getComponentCount(); i++)
            {
                JCheckBox b = (JCheckBox) selectedPanel.getComponent(i);
                b.getModel().setSelected(state);
            }
        }
        else
        {
            for (int i = 0; i < checkPanel.getComponentCount(); i++)
            {
                JCheckBox b = (JCheckBox) checkPanel.getComponent(i);
                b.getModel().setSelected(state);
            }
        }
    }

    /**
     * A kijelölt fájlokat menti vagy bezárja.
     */
    private void saveSelection()
    {
        // The check box text is passed to the owner as the tab title. This also runs in mode 3,
        // where the mode is no longer 1, so the first page's checked tabs are closed with false as
        // second argument.
        for (int i = 0; i < checkPanel.getComponentCount(); i++)
        {
            JCheckBox b = (JCheckBox) checkPanel.getComponent(i);
            if (b.getModel().isSelected())
            {
                if (mode == 1)
                    owner.saveFile(b.getText());
                else
                    owner.closeFile(b.getText(), false);
            }
        }
    }

    /**
     * A kijelöléseket ellenårizze
     */
    private void confirmSelection()
    {
        // mode=2-re kérdést ad
        // mode=1-re menti a TabView-t
        // mode=3-ra menthetünk vagy zárjunk a megadott TabView-t
        if (mode == 1)
        {
            // Mode 1 is a single step: save and finish.
            saveSelection();
            confirmed = true;
            setVisible(false);
            return;
        }
        if (mode == 2)
        {  // tabok jelzése, ha kell
            // Pairing check box i with tab i holds because in mode 2 checkPanel has one box per
            // tab, in tab order.
            int cnt = 0;
            for (int i = 0; i < checkPanel.getComponentCount(); i++)
            {
                TabView tab = (TabView) tabbedPane.getComponentAt(i);
                if (((JCheckBox) checkPanel.getComponent(i)).getModel().isSelected() && tab.isClosable())
                {
                    selectedPanel.add(new JCheckBox(tab.getTitle(), true));
                    cnt++;
                }
            }
            // None of the chosen tabs has isClosable() true, so there is nothing to ask and the
            // chosen tabs are closed directly.
            if (cnt == 0)
            {
                saveSelection();
                confirmed = true;
                setVisible(false);
                return;
            }
            // The same dialog switches to its second page instead of opening a new one. It stays
            // visible, and the next OK lands in the mode 3 branch.
            setTitle(Messages.getString("FileSaveDialog.CloseSaveTitle"));
            scrollPane.getViewport().remove(checkPanel);
            scrollPane.getViewport().add(selectedPanel, null);
            selectedLayout.setColumns(1);
            selectedLayout.setRows(cnt);
            pack();
            setLocationRelativeTo(owner);
            // Set after the page is built, so the next OK, All and None act on selectedPanel.
            mode = 3;
            return;
        }
        if (mode == 3)
        { // mentjen azokat, amelyek be lettek jelölve
            // First saves the tabs still checked on the second page, then saveSelection closes
            // every tab checked on the first page, saved or not. Example: A and B checked on page
            // one, only A kept on page two: A is saved, then both A and B are closed.
            for (int i = 0; i < selectedPanel.getComponentCount(); i++)
            {
                JCheckBox b = (JCheckBox) selectedPanel.getComponent(i);
                if (b.getModel().isSelected())
                {
                    owner.saveFile(b.getText());
                }
            }
            saveSelection();
            confirmed = true;
            setVisible(false);
        }
    }

    /**
     * Kezeli a gombnyomásokat
     *
     * @param event  az esemény
     */
    public final void actionPerformed(ActionEvent event)
    {
        Object src = event.getSource();
        if (src == selectAllButton)
            setAllChecked(true);
        else if (src == selectNoneButton)
            setAllChecked(false);
        else if (src == okButton)
            confirmSelection();
        else if (src == cancelButton)
            setVisible(false);
        else if (src == helpButton)
        {
            // Mode 1 opens the exit help page; modes 2 and 3 share the close and save page.
            if (mode == 1)
                new HtmlViewDialog(this, "html/index.html", "exit.html");
            else
                new HtmlViewDialog(this, "html/index.html", "filesclose_save.html");
        }
    }

    protected final void processKeyEvent(KeyEvent event)
    {
        super.processKeyEvent(event);
        // Escape works like Cancel: it hides the dialog without setting confirmed.
        if (event.getID() == KeyEvent.KEY_PRESSED &&
                event.getKeyCode() == KeyEvent.VK_ESCAPE)
        {
            setVisible(false);
        }
    }
}
