/*
 * Panel that lists the files with one extension in a folder under the configuration directory and
 * previews the selected file in a text editor panel. List index 0 is a placeholder entry;
 * selecting it shows empty text and disables edit and delete. A selection change loads the file
 * into content and the editor. New, edit and delete create, edit in a FileEditDialog, or remove
 * files, and refresh the list afterwards. A double click or Enter notifies the one registered
 * ActionListener.
 */
package calvovan.filenezopanel;

import eltetra.NewFileDialog;

import tellanex.AppSettings;
import tellanex.TellaNex;
import tellanex.Messages;
import tellanex.SwingUtil;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import calvovan.szoveg.TextEditorPanel;

public final class FileViewPanel extends JPanel implements MouseListener, KeyListener, ListSelectionListener, ActionListener {

    BorderLayout borderLayout = new BorderLayout();
    JLabel pathLabel = new JLabel();
    String folderName;
    /**
     * Text of the selected file as loaded, before any placeholder replacement. replaceText always
     * starts again from this value.
     */
    String content = "";
    TextEditorPanel textArea = new TextEditorPanel(null, "");
    //az állomány-listában
    DefaultListModel listModel = new DefaultListModel();
    
    /**
     * The only listener fireAction notifies. Setting another replaces it, and null means no
     * notification.
     */
    ActionListener actionListener = null;
    
    JPanel listPanel = new JPanel();
    BorderLayout listLayout = new BorderLayout();
    JList fileList = new JList();
    JScrollPane scrollPane = new JScrollPane();
    JPanel buttonPanel = new JPanel();
    JButton newButton = new JButton();
    JButton editButton = new JButton();
    JButton deleteButton = new JButton();
    FlowLayout buttonLayout = new FlowLayout();
    
    private String extension;
    
    private Dialog owner;
    
    public FileViewPanel() {
        this(null, null, null);
    }
    
    public FileViewPanel(Dialog owner, String configDirectory, String extension) {
        this.owner = owner;
        folderName = configDirectory;
        this.extension = extension;
        this.setPreferredSize(new Dimension(500, 250));
        // The list is filled before initLayout adds the selection listener, so this first fill
        // loads no file.
        reloadFiles();
        try {
            initLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void initLayout() throws Exception {
        pathLabel.setText(new File(AppSettings.getConfigDirectory(),folderName).getAbsolutePath() + Messages.get("FileViewPanel.Empty"));
        this.setLayout(borderLayout);
        textArea.setStatusIcon(false);
        textArea.setStatusVisible(false);
        textArea.setMarginLineShown(false);
        textArea.setFullMenu(false);
        fileList.setModel(listModel);
        fileList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        listPanel.setLayout(listLayout);
        newButton.setIcon(TellaNex.newIcon);
        editButton.setIcon(TellaNex.editIcon);
        deleteButton.setIcon(TellaNex.deleteIcon);
        Insets zeroInsets = new Insets(0, 0, 0, 0);
        newButton.setMargin(zeroInsets);
        editButton.setMargin(zeroInsets);
        deleteButton.setMargin(zeroInsets);
        newButton.setRequestFocusEnabled(false);
        editButton.setRequestFocusEnabled(false);
        deleteButton.setRequestFocusEnabled(false);
        newButton.setToolTipText(Messages.get("FileViewPanel.New"));
        editButton.setToolTipText(Messages.get("FileViewPanel.Edit"));
        deleteButton.setToolTipText(Messages.get("FileViewPanel.Delete"));
        buttonPanel.setLayout(buttonLayout);
        buttonLayout.setAlignment(FlowLayout.LEFT);
        buttonLayout.setHgap(1);
        buttonLayout.setVgap(1);
        this.add(pathLabel, BorderLayout.NORTH);
        this.add(textArea, BorderLayout.CENTER);
        this.add(listPanel, BorderLayout.WEST);
        listPanel.add(buttonPanel, BorderLayout.NORTH);
        scrollPane.getViewport().add(fileList, null);
        listPanel.add(scrollPane, BorderLayout.CENTER);
        buttonPanel.add(newButton, null);
        buttonPanel.add(editButton, null);
        buttonPanel.add(deleteButton, null);
        setButtonsEnabled(false);
        
        fileList.addMouseListener(this);
        fileList.addKeyListener(this);
        fileList.addListSelectionListener(this);
        newButton.addActionListener(this);
        editButton.addActionListener(this);
        deleteButton.addActionListener(this);
    }

    private void reloadFiles() {
        // The placeholder always sits at index 0 and file names start at index 1, which the
        // selection and button logic relies on.
        listModel.removeAllElements();
        listModel.addElement(Messages.get("FileViewPanel.Empty"));
        File userDirectory = new File(AppSettings.getConfigDirectory() + folderName);
        // A missing folder is created first. If it still does not exist or is not a directory, the
        // list keeps only the placeholder.
        if (!userDirectory.exists()) userDirectory.mkdir();
        if (userDirectory.exists() && userDirectory.isDirectory()) {
            // listFiles returns null on an I/O error; the list then shows no templates.
            File[] files = userDirectory.listFiles(new ExtensionFileFilter(extension));
            if (files == null) files = new File[0];
            // Files sort by abstract path, which within one folder puts the names in path order.
            Arrays.sort(files);
            for (int i = 0; i < files.length; i++) {
                listModel.addElement(files[i].getName());
            }
        }
    }

    public final void focusList() {
        // Selecting index 0 shows the empty placeholder preview through valueChanged when the
        // selection changes, then the list takes focus.
        fileList.setSelectedIndex(0);
        fileList.requestFocus();
    }
    
    public final void setActionListener(ActionListener al) {
        actionListener = al;
    }
    
    private void fireAction() {
        if (actionListener != null) {
            actionListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, ""));
        }
    }
    
    /**
     * The editor's current text, which can differ from getContent after placeholder replacement or
     * user edits.
     */
    public final String getText() {
        return textArea.getText();
    }
    
    public final String getContent() {
        return content;
    }
    
    private void showFile(String path, String text) {
        content = text;
        pathLabel.setText(path);
        textArea.setTitle(path);
        
        // When the owning dialog is a NewFileDialog with a non-empty file name, the name
        // placeholder is replaced by its base name. replaceText reads the content that was just
        // set above.
        if (owner instanceof NewFileDialog && !(((NewFileDialog)owner).getFileName().equals(""))) {
            replaceText(NewFileDialog.namePlaceholder, ((NewFileDialog)owner).getBaseName());
        } else {
            textArea.setText(text);
            textArea.setDirty(true);
        }
        
        textArea.setCaretPosition(0);
    }
    
    /**
     * Rebuilds the editor text from content, replacing each non-overlapping occurrence of fOld
     * from left to right. For example, "A NAME B NAME" with fOld "NAME" and fNew "x" gives "A x B
     * x". An empty fNew shows content unchanged.
     */
    public final void replaceText(String fOld, String fNew) {
        if (fNew.equals("")) {
            textArea.setText(content);
            textArea.setDirty(true);
            return;
        }
        
        StringBuffer sb = new StringBuffer();
        int startPos = 0;
        int endPos = 0;
        while ((endPos = content.indexOf(fOld, startPos)) != -1) {
            sb.append(content.substring(startPos, endPos));
            sb.append(fNew);
            startPos = endPos + fOld.length();
            endPos = startPos;
        }
        sb.append(content.substring(startPos));
        
        textArea.setText(sb.toString());
        textArea.setDirty(true);
    }

    private String getSelectedFilePath() {
        // Plain string concatenation of configuration directory, folder name, separator and the
        // selected list entry. With the placeholder selected, the last part is the placeholder
        // text.
        return new StringBuffer(AppSettings.getConfigDirectory()).append(folderName).append(File.separatorChar).append(fileList.getSelectedValue()).toString();
    }

    private void loadSelectedFile() {
        File file = new File(getSelectedFilePath());
        
        // The placeholder shows empty text under the folder path. A file that cannot be read is
        // shown the same way under its own path, with no error dialog.
        if (fileList.getSelectedIndex() == 0) {
            showFile(new File(AppSettings.getConfigDirectory(),folderName).getAbsolutePath() + Messages.get("FileViewPanel.Empty"), "");
        } else {
            try {
                BufferedInputStream fileIn = new BufferedInputStream(new FileInputStream(file));
                byte[] data = new byte[fileIn.available()];
                fileIn.read(data, 0, data.length);
                fileIn.close();
                
                showFile(file.getAbsolutePath(), SwingUtil.normalizeText(new String(data),false,false));
            } catch (IOException ie) {
                showFile(file.getAbsolutePath() + Messages.get("FileViewPanel.Empty"), "");
            }
        }
    }
    
    private void createNewFile() {
        String fileName = JOptionPane.showInputDialog(this, Messages.get("FileViewPanel.NewText"), Messages.get("FileViewPanel.NewTitle"), JOptionPane.QUESTION_MESSAGE);
        if (fileName != null && !fileName.equals("")) {
            // The extension is appended unless the name already ends with it, ignoring case. With
            // ".txt", "notes" becomes "notes.txt" and "NOTES.TXT" stays as it is.
            if (!fileName.toLowerCase().endsWith(extension)) fileName += extension;
            
            File file = new File(AppSettings.getConfigDirectory() + this.folderName, fileName);
            
            // An existing name is reported, and nothing is created or selected.
            if (file.exists()) {
                JOptionPane.showConfirmDialog(this, Messages.format("FileViewPanel.WarningNewText", fileName, file.getPath()), Messages.get("FileViewPanel.WarningNewTitle"), JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
                return;
            }
            
            boolean success = false;
            try {
                // createNewFile returns false if the file appeared in the meantime. Both that and
                // an I/O error lead to the error message below.
                success = file.createNewFile();
            } catch (IOException ie) {
                success = false;
            }
            
            if (success) {
                reloadFiles();
                // Selecting the new name after the reload loads it through valueChanged.
                fileList.setSelectedValue(fileName, true);
            } else {
                JOptionPane.showConfirmDialog(this, Messages.get("FileViewPanel.ErrorNewText"), Messages.get("FileViewPanel.ErrorNewTitle"), JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
            }
        }
    }
    
    private void editSelectedFile() {
        // The edit dialog is laid over this panel's text area. After a confirmed save the selected
        // file is loaded again, so the preview and content show the saved text.
        FileEditDialog editDlg = new FileEditDialog(owner, this.textArea, new File(getSelectedFilePath()));
        if (editDlg.showDialog()) {
            loadSelectedFile();
        }
    }
    
    private void deleteSelectedFile() {
        File file = new File(getSelectedFilePath());
        
        String[] options = {Messages.get("Yes"),Messages.get("Cancel")};
        int result = JOptionPane.showOptionDialog(this, Messages.format("FileViewPanel.WarningDeleteText", file.getPath()), Messages.format("FileViewPanel.WarningDeleteTitle", fileList.getSelectedValue()), JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
        // Only the Yes option, at index 0, equals YES_OPTION. Cancel or closing the dialog leaves
        // the file alone.
        if (result == JOptionPane.YES_OPTION) {
            try {
                // The list is reloaded whatever delete returns, so it shows what remains on disk.
                file.delete();
            } catch (Exception e) {
            }
            
            int index = fileList.getSelectedIndex();
            reloadFiles();
            // Keeps the same position, stepping back to the new last entry when needed. Deleting
            // index 3 of 4 entries selects index 2. The placeholder keeps the size at least 1.
            if (index >= listModel.getSize()) index = listModel.getSize() - 1;
            fileList.setSelectedIndex(index);
        }
    }
    
    private void setButtonsEnabled(boolean b) {
        editButton.setEnabled(b);
        deleteButton.setEnabled(b);
    }
    
    public final void mouseEntered(MouseEvent e) {
    }
    
    public final void mouseExited(MouseEvent e) {
    }
    
    public final void mousePressed(MouseEvent e) {
    }
    
    public final void mouseReleased(MouseEvent e) {
        int mod = e.getModifiers();
        // Only a double click with the plain left button and no modifier keys fires the action.
        if (mod == MouseEvent.BUTTON1_MASK && e.getClickCount() >= 2) {
            fireAction();
        }
    }
    
    public final void mouseClicked(MouseEvent e) {
    }
    
    public final void keyReleased(KeyEvent e) {
    }
    
    public final void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            fireAction();
        }
    }
    
    public final void keyTyped(KeyEvent e) {
    }
    
    public final void valueChanged(ListSelectionEvent e) {
        if (e.getSource() == fileList) {
            loadSelectedFile();
            // Edit and delete stay disabled while the placeholder is selected.
            setButtonsEnabled(fileList.getSelectedIndex() != 0);
        }
    }
    
    public final void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == newButton)
            createNewFile();
        else if (source == editButton)
            editSelectedFile();
        else if (source == deleteButton)
            deleteSelectedFile();
    }
}
