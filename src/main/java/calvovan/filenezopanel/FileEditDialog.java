/*
 * Modal dialog that edits one file in a text editor panel laid over an anchor component's screen
 * area. showDialog loads the file, shows the dialog, blocks until it is hidden, and then reports
 * whether Ok saved the text. Ok writes the edited text back with converted line separators, while
 * Cancel or the close box hides the dialog without saving.
 */
package calvovan.filenezopanel;

import tellanex.Messages;
import tellanex.SwingUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import calvovan.szoveg.TextEditorPanel;

public final class FileEditDialog extends JDialog implements ActionListener {

    JPanel mainPanel = new JPanel();
    BorderLayout mainLayout = new BorderLayout();
    JPanel buttonPanel = new JPanel();
    JButton okButton = new JButton();
    JButton cancelButton = new JButton();
    
    private TextEditorPanel textArea;
    private File file;
    
    /**
     * Becomes true only after a successful save, and showDialog does not reset it.
     */
    private boolean confirmed = false;
    
    public FileEditDialog(Dialog owner, Component anchor, File file) {
        super(owner, Messages.format("FileViewEditDialog.Title",file.getPath()), true);
        
        this.file = file;
        
        // With a null anchor, as the no-argument constructor passes, the exception is printed and
        // the dialog keeps its default position and size.
        try {
            initLayout();
            this.setLocation(anchor.getLocationOnScreen());
            this.setSize(anchor.getSize());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public FileEditDialog() {
        this(null, null, new File(""));
    }
    
    private void initLayout() throws Exception {
        mainPanel.setLayout(mainLayout);
        textArea = new TextEditorPanel(null, file.getPath());
        textArea.setStatusVisible(false);
        textArea.setMarginLineShown(false);
        textArea.setFullMenu(false);
        
        Messages.localizeButton(okButton, "Ok");
        Messages.localizeButton(cancelButton, "Cancel");
        
        this.getContentPane().add(mainPanel);
        mainPanel.add(buttonPanel, BorderLayout.SOUTH);
        buttonPanel.add(okButton, null);
        buttonPanel.add(cancelButton, null);
        mainPanel.add(textArea, BorderLayout.CENTER);
        
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
    }
    
    /**
     * The file is reloaded on every show, so edits cancelled earlier are not kept. A file that
     * cannot be read is reported and not opened, so Ok never overwrites it with an empty text.
     */
    public final boolean showDialog() {
        if (!loadFile()) return false;
        this.setVisible(true);
        return confirmed;
    }
    
    private boolean loadFile() {
        try {
            BufferedInputStream fileIn = new BufferedInputStream(new FileInputStream(file));
            // The buffer is sized from available() and filled by one read call. The text is
            // normalised before it reaches the editor.
            byte[] data = new byte[fileIn.available()];
            fileIn.read(data, 0, data.length);
            fileIn.close();
            
            textArea.setText(SwingUtil.normalizeText(new String(data),false,false));
            textArea.setDirty(true);
            return true;
        } catch (IOException ie) {
            JOptionPane.showMessageDialog(getOwner(), Messages.get("TellaNex.OpenError", file.getPath()) + "\n" + ie, getTitle(), JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }
    
    private boolean saveFile() {
        try {
            // Line separators are converted, then the text is encoded with the platform default
            // charset, the same one new String(data) uses when loading.
            byte[] data = SwingUtil.convertLineSeparators(textArea.getText(), false).getBytes();
            OutputStream os = new BufferedOutputStream(new FileOutputStream(file));
            os.write(data);
            os.close();
            return true;
        } catch (IOException ie) {
            JOptionPane.showMessageDialog(this, file.getPath() + "\n" + ie, getTitle(), JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }
    
    public final void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == okButton) {
            // A failed save is reported and the dialog stays open with the edited text.
            if (!saveFile()) return;
            confirmed = true;
        } else if (source != cancelButton) {
            return;
        }
        this.setVisible(false);
    }
    
    /**
     * Replaces the default window handling, so registered window listeners are not notified. The
     * editor gets focus when the window opens, and the close box only hides the dialog, which
     * returns control to showDialog with confirmed unchanged.
     */
    protected final void processWindowEvent(WindowEvent e) {
        if (e.getID() == WindowEvent.WINDOW_OPENED) {
            textArea.requestFocus();
        } else if (e.getID() == WindowEvent.WINDOW_CLOSING)
            setVisible(false);
    }
}
