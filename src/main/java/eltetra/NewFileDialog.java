/*
 * A modal dialog that writes a new Java, HTML or SQL file, or a copy of a chosen external file,
 * into a chosen directory and then asks the owner frame to open it. Each generator tab rebuilds
 * its read-only preview from the option controls whenever a listened control changes. The dialog
 * itself is the listener for every control and dispatches on the event source. On create, the text
 * of the selected tab has every placeholder replaced by the base name before it is written.
 * showModal blocks until the dialog is hidden and reports a name only when the fileCreated flag
 * was set by a successful write.
 */
package eltetra;

import tellanex.AppSettings;
import tellanex.TellaNex;
import tellanex.Messages;
import tellanex.SwingUtil;
import filter.HtmlFilter;
import filter.JavaFilter;
import filter.SqlFilter;
import calvovan.filenezopanel.FileViewPanel;
import calvovan.sql.SqlUrlDialog;
import calvovan.szoveg.SourceEditor;
import calvovan.szoveg.TextEditorPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * One instance serves as action, change, item, document and key listener for all of its own
 * controls, so each handler compares the event source against specific fields to decide which
 * preview to rebuild.
 */
public final class NewFileDialog extends JDialog implements ActionListener, ChangeListener, ItemListener, DocumentListener, KeyListener {
    JPanel mainPanel = new JPanel();
    BorderLayout mainLayout = new BorderLayout();
    JPanel northPanel = new JPanel();
    JPanel southPanel = new JPanel();
    GridLayout northLayout = new GridLayout();
    JPanel dirRowPanel = new JPanel();
    JPanel nameRowPanel = new JPanel();
    JLabel nameLabel = new JLabel();
    JLabel dirLabel = new JLabel();

    GridLayout southLayout = new GridLayout();
    JLabel fileSampleLabel = new JLabel();
    JPanel centerSouthPanel = new JPanel();
    JPanel buttonPanel = new JPanel();
    JButton createButton = new JButton();
    JButton cancelButton = new JButton();
    BorderLayout dirRowLayout = new BorderLayout();
    JPanel dirFieldPanel = new JPanel();

    JTextField dirField = new JTextField();
    GridBagLayout dirFieldLayout = new GridBagLayout();
    BorderLayout nameRowLayout = new BorderLayout();
    JPanel nameFieldPanel = new JPanel();
    JTextField nameField = new JTextField();
    GridBagLayout nameFieldLayout = new GridBagLayout();
    BorderLayout centerSouthLayout = new BorderLayout();
    JPanel outerFilePanel = new JPanel();
    JTextField outerFileField = new JTextField();
    GridBagLayout outerFileLayout = new GridBagLayout();
    JPanel outerButtonPanel = new JPanel();
    JButton outerBrowseButton = new JButton();
    GridBagLayout outerButtonLayout = new GridBagLayout();
    JTabbedPane mainTabs = new JTabbedPane();
    JTabbedPane javaTabs = new JTabbedPane();
    /**
     * Assigned in buildUi, so it is null until the constructor has run buildUi; the same holds for
     * the HTML and SQL sample panels.
     */
    FileViewPanel javaSamplePanel;
    JPanel javaGeneratePanel = new JPanel();
    BorderLayout javaGenerateLayout = new BorderLayout();
    JPanel javaLeftPanel = new JPanel();
    BorderLayout javaLeftLayout = new BorderLayout();
    JPanel javaOptionsPanel = new JPanel();
    GridLayout javaOptionsLayout = new GridLayout();
    JCheckBox publicBox = new JCheckBox();
    JCheckBox finalBox = new JCheckBox();
    JCheckBox abstractBox = new JCheckBox();
    JCheckBox interfaceBox = new JCheckBox();
    JCheckBox mainMethodBox = new JCheckBox();
    JCheckBox constructorBox = new JCheckBox();
    JComboBox accessCombo = new JComboBox();
    JTabbedPane htmlTabs = new JTabbedPane();
    FileViewPanel htmlSamplePanel;
    JPanel htmlGeneratePanel = new JPanel();
    BorderLayout htmlGenerateLayout = new BorderLayout();
    JPanel htmlLeftPanel = new JPanel();
    BorderLayout htmlLeftLayout = new BorderLayout();
    JPanel appletOptionsPanel = new JPanel();
    GridLayout appletOptionsLayout = new GridLayout();
    JCheckBox titleBox = new JCheckBox();
    JTextField titleField = new JTextField();
    JCheckBox appletBox = new JCheckBox();
    JLabel appletCodeLabel = new JLabel();
    JTextField appletCodeField = new JTextField();
    JLabel appletWidthLabel = new JLabel();
    JTextField appletWidthField = new JTextField();
    JLabel appletHeightLabel = new JLabel();
    JTextField appletHeightField = new JTextField();
    JPanel outerFileTabPanel = new JPanel();
    BorderLayout outerFileTabLayout = new BorderLayout();

    /**
     * Used in createFile to open the written file and passed as owner to the class chooser dialog.
     */
    private TellaNex ownerFrame;

    /**
     * Marker replaced by the base name in the external file text, in the written template, and
     * handed to each sample panel; the name field tooltip also shows it.
     */
    public static String namePlaceholder = "##name##";

    /**
     * Each generated preview is made read-only after every rebuild, so its text always comes from
     * the option controls.
     */
    private TextEditorPanel javaCodeEditor = new TextEditorPanel(null, "");
    private TextEditorPanel htmlCodeEditor = new TextEditorPanel(null, "");
    private TextEditorPanel sqlCodeEditor = new TextEditorPanel(null, "");

    /**
     * Displays the loaded external file, with placeholders replaced once a base name exists.
     */
    private TextEditorPanel outerCodeEditor = new TextEditorPanel(null, "");

    /**
     * Stays null until an external file has been read; updateOuterSource returns early while it is
     * null.
     */
    private String outerFileText = null;
    /**
     * Spaces, one per editor tab stop, used to indent generated Java members.
     */
    private String indent;
    /**
     * Set only after the file has been written; showModal reads it to decide between the file name
     * and an empty string.
     */
    private boolean fileCreated = false;
    /**
     * Starting directory, and the target of the file-browser directory button.
     */
    private String baseDir;

    JPanel dirButtonsPanel = new JPanel();
    JPanel dirBrowseWrapPanel = new JPanel();
    JButton dirBrowseButton = new JButton();
    GridBagLayout dirBrowseWrapLayout = new GridBagLayout();
    BorderLayout dirButtonsLayout = new BorderLayout();
    JButton workDirButton = new JButton();
    JButton fileBrowserDirButton = new JButton();
    JPanel extendsPanel = new JPanel();
    JLabel extendsLabel = new JLabel();
    BorderLayout extendsLayout = new BorderLayout();
    JTextField extendsField = new JTextField();
    JButton extendsBrowseButton = new JButton();
    JButton templateButton = new JButton();
    JLabel packageLabel = new JLabel();
    JComboBox packageCombo = new JComboBox();
    /**
     * Captured in buildUi before any recolouring, so updatePackageColor can restore the label's
     * original colour.
     */
    Color defaultLabelColor;
    JTabbedPane sqlTabs = new JTabbedPane();
    JTextField tableNameField = new JTextField();
    JPanel sqlLeftPanel = new JPanel();
    JPanel sqlGeneratePanel = new JPanel();
    FileViewPanel sqlSamplePanel;
    GridLayout sqlOptionsLayout = new GridLayout();
    BorderLayout sqlLeftLayout = new BorderLayout();
    BorderLayout sqlGenerateLayout = new BorderLayout();
    JCheckBox showTablesBox = new JCheckBox();
    JPanel sqlOptionsPanel = new JPanel();
    JComboBox databaseCombo = new JComboBox();
    JCheckBox dropTableBox = new JCheckBox();
    JCheckBox createTableBox = new JCheckBox();
    JCheckBox insertIntoBox = new JCheckBox();
    JCheckBox updateBox = new JCheckBox();
    JCheckBox selectBox = new JCheckBox();
    JPanel databasePanel = new JPanel();
    JCheckBox databaseBox = new JCheckBox();
    JButton databaseBrowseButton = new JButton();
    BorderLayout databaseLayout = new BorderLayout();

    /**
     * Order matters: history is loaded into the combos before buildUi adds their item listeners,
     * so filling them fires no regeneration, and indent must exist before buildUi runs the first
     * updateJavaSource, which appends it.
     */
    public NewFileDialog(Frame frame, String baseDir) {
        super(frame, Messages.getString("NewFileDialog.Title"), true);

        // The owner must be a TellaNex instance or null, because any other Frame fails this cast.
        // It is used later to open the created file.
        ownerFrame = (TellaNex) frame;
        this.baseDir = baseDir;

        // The package and database combos receive their remembered entries here, before any
        // listener is attached.
        loadHistory();

        // A tab size of 4, for example, yields an indent of four spaces.
        char[] indentChars = new char[SourceEditor.getTabSize()];

        Arrays.fill(indentChars, ' ');

        indent = new String(indentChars);

        // A failure while building the layout is only printed, and the dialog is still returned.
        try {
            buildUi();
            pack();
            setLocationRelativeTo(frame);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Has a null owner and an empty base directory.
     */
    public NewFileDialog() {
        this(null, "");

    }

    /**
     * Builds every panel, sets defaults, renders the three initial previews and only then attaches
     * most listeners, so the setup steps do not trigger rebuilds.
     */
    private void buildUi() throws Exception {
        // The sample panels must exist before they are added as tabs further down.
        javaSamplePanel = new FileViewPanel(this, "newjava", ".java");
        htmlSamplePanel = new FileViewPanel(this, "newhtml", ".html");
        sqlSamplePanel = new FileViewPanel(this, "newsql", ".sql");
        mainPanel.setLayout(mainLayout);
        northPanel.setLayout(northLayout);
        // Two rows hold the directory row and the name row.
        northLayout.setRows(2);
        dirRowPanel.setLayout(dirRowLayout);
        nameRowPanel.setLayout(nameRowLayout);
        nameLabel.setHorizontalAlignment(SwingConstants.LEFT);
        southPanel.setLayout(southLayout);
        // Three rows: the sample label, the external-file row and the button row.
        southLayout.setRows(3);
        centerSouthPanel.setLayout(centerSouthLayout);
        templateButton.setIcon(TellaNex.helpIcon);
        templateButton.setMargin(new Insets(0, 0, 0, 0));
        templateButton.addActionListener(this);
        nameLabel.setText(Messages.getString("NewFileDialog.Name"));
        dirLabel.setText(Messages.getString("NewFileDialog.Dir"));
        fileSampleLabel.setText(Messages.getString("NewFileDialog.FileSample"));
        Messages.setButtonText(createButton, "NewFileDialog.Create");
        Messages.setButtonText(cancelButton, "Cancel");
        dirField.setPreferredSize(new Dimension(84, 21));
        dirField.setEditable(false);
        dirFieldPanel.setLayout(dirFieldLayout);
        nameField.setPreferredSize(new Dimension(150, 21));
        nameFieldPanel.setLayout(nameFieldLayout);
        outerFileField.setEditable(false);
        outerFilePanel.setLayout(outerFileLayout);
        outerBrowseButton.setText("...");
        outerBrowseButton.setMargin(new Insets(0, 0, 0, 0));
        outerBrowseButton.addActionListener(this);
        outerButtonPanel.setLayout(outerButtonLayout);
        javaGeneratePanel.setLayout(javaGenerateLayout);
        javaLeftPanel.setLayout(javaLeftLayout);
        javaOptionsPanel.setLayout(javaOptionsLayout);
        htmlGeneratePanel.setLayout(htmlGenerateLayout);
        htmlLeftPanel.setLayout(htmlLeftLayout);
        appletOptionsPanel.setLayout(appletOptionsLayout);
        outerFileTabPanel.setLayout(outerFileTabLayout);
        // Eleven rows match the eleven components added to the Java options panel below, one per
        // row.
        javaOptionsLayout.setRows(11);
        javaOptionsLayout.setColumns(1);
        accessCombo.setMaximumRowCount(4);
        publicBox.setText("public");
        finalBox.setText("final");
        abstractBox.setText("abstract");
        interfaceBox.setText("interface");
        constructorBox.setText("constructor");
        mainMethodBox.setText("main");
        // The "package" entry is turned into no modifier at all when the constructor is generated.
        accessCombo.addItem("public");
        accessCombo.addItem("private");
        accessCombo.addItem("protected");
        accessCombo.addItem("package");
        // With public and constructor preselected, the first Java preview is a public class with a
        // constructor.
        publicBox.setSelected(true);
        constructorBox.setSelected(true);
        // Nine rows match the title, applet and six applet field components added below.
        appletOptionsLayout.setRows(9);
        appletOptionsLayout.setColumns(1);
        // Stays disabled until the title box is ticked, through itemStateChanged.
        titleField.setEnabled(false);
        titleField.setPreferredSize(titleField.getPreferredSize());
        titleBox.setText("Title");
        appletBox.setText("Applet");
        appletCodeLabel.setText("Applet code");
        appletWidthLabel.setText("Applet width");
        appletHeightLabel.setText("Applet height");
        appletCodeField.setText(".class");
        appletCodeField.setPreferredSize(appletCodeField.getPreferredSize());
        appletWidthField.setText("400");
        appletWidthField.setPreferredSize(appletWidthField.getPreferredSize());
        appletHeightField.setText("200");
        // Preselected, so the applet fields start enabled and the first HTML preview contains the
        // applet tag.
        appletBox.setSelected(true);
        appletHeightField.setPreferredSize(appletHeightField
                .getPreferredSize());
        dirBrowseWrapPanel.setLayout(dirBrowseWrapLayout);
        dirBrowseButton.setMargin(new Insets(0, 0, 0, 0));
        dirBrowseButton.setText("...");
        dirBrowseButton.addActionListener(this);
        dirButtonsPanel.setLayout(dirButtonsLayout);
        workDirButton.setIcon(TellaNex.workDirIcon);
        workDirButton.setMargin(new Insets(0, 0, 0, 0));
        fileBrowserDirButton.setIcon(TellaNex.fileBrowserIcon);
        fileBrowserDirButton.setMargin(new Insets(0, 0, 0, 0));
        workDirButton.addActionListener(this);
        fileBrowserDirButton.addActionListener(this);
        packageLabel.setText("package:");
        packageLabel.setHorizontalAlignment(SwingConstants.CENTER);
        // Read before anything recolours the label, so it holds the look-and-feel default.
        defaultLabelColor = packageLabel.getForeground();
        packageCombo.setEditable(true);
        // A zero preferred size stops long remembered package entries from widening the
        // single-column grid, whose cells take the largest preferred size.
        packageCombo.setPreferredSize(new Dimension(0, 0));
        String emptyText = "";
        // An empty editor item means updateJavaSource emits no package line at first.
        packageCombo.getEditor().setItem(emptyText);
        packageCombo.setSelectedItem(emptyText);
        // The item listener fires only when a combo value is committed.
        packageCombo.addItemListener(this);
        // Typing into the editable combo fires no item event, so key events on its editor
        // component keep the preview and label colour current while typing.
        packageCombo.getEditor().getEditorComponent().addKeyListener(this);
        extendsLabel.setHorizontalAlignment(SwingConstants.CENTER);
        extendsLabel.setText("extends:");
        extendsPanel.setLayout(extendsLayout);
        extendsBrowseButton.setText("...");
        extendsBrowseButton.setMargin(new Insets(0, 0, 0, 0));
        extendsBrowseButton.addActionListener(this);
        extendsField.setPreferredSize(extendsField.getPreferredSize());
        extendsField.getDocument().addDocumentListener(this);
        sqlTabs.addChangeListener(this);
        tableNameField.setText("tableName");
        tableNameField.setPreferredSize(tableNameField.getPreferredSize());
        sqlLeftPanel.setLayout(sqlLeftLayout);
        sqlGeneratePanel.setLayout(sqlGenerateLayout);
        sqlCodeEditor.setCaretPosition(0);
        // Nine rows match the database panel, database combo, table field and six statement boxes
        // added below.
        sqlOptionsLayout.setRows(9);
        sqlOptionsLayout.setColumns(1);
        showTablesBox.setText("Show Tables");
        sqlOptionsPanel.setLayout(sqlOptionsLayout);
        databaseCombo.setEditable(true);
        dropTableBox.setText("Drop Table");
        createTableBox.setText("Create Table");
        insertIntoBox.setText("Insert Into");
        updateBox.setText("Update");
        selectBox.setText("Select");
        databaseBox.setMargin(new Insets(0, 0, 0, 0));
        databaseBox.setAlignmentY(0.0F);
        databaseBox.setText("Database");
        databaseBox.setHorizontalTextPosition(SwingConstants.RIGHT);
        databaseBox.addItemListener(this);
        databaseBox.addItemListener(this);
        databaseBrowseButton.setAlignmentY(0.0F);
        databaseBrowseButton.setMargin(new Insets(0, 0, 0, 0));
        databaseBrowseButton.setText("...");
        databasePanel.setAlignmentX(0.0F);
        databasePanel.setAlignmentY(0.0F);
        databasePanel.setLayout(databaseLayout);
        getContentPane().add(mainPanel);

        mainPanel.add(northPanel, BorderLayout.NORTH);
        northPanel.add(dirRowPanel, null);
        dirRowPanel.add(dirLabel, BorderLayout.WEST);
        dirRowPanel.add(dirFieldPanel, BorderLayout.CENTER);

        dirFieldPanel.add(dirField, new GridBagConstraints(0, 0, 1, 1, 1.0,
                0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(0, 5, 0, 0), 0, 0));
        dirRowPanel.add(dirButtonsPanel, BorderLayout.EAST);
        dirButtonsPanel.add(dirBrowseWrapPanel, BorderLayout.WEST);

        dirBrowseWrapPanel.add(dirBrowseButton, new GridBagConstraints(0, 0, 1, 1,
                0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));

        dirButtonsPanel.add(workDirButton, BorderLayout.CENTER);
        dirButtonsPanel.add(fileBrowserDirButton, BorderLayout.EAST);

        northPanel.add(nameRowPanel, null);
        nameRowPanel.add(nameLabel, BorderLayout.WEST);
        nameRowPanel.add(nameFieldPanel, BorderLayout.CENTER);
        nameFieldPanel.add(nameField, new GridBagConstraints(0, 0, 1, 1, 1.0,
                0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(0, 5, 0, 5), 0, 0));
        mainPanel.add(southPanel, BorderLayout.SOUTH);
        southPanel.add(fileSampleLabel, null);
        southPanel.add(centerSouthPanel, null);
        centerSouthPanel.add(outerFilePanel, BorderLayout.CENTER);

        outerFilePanel.add(outerFileField, new GridBagConstraints(0, 0, 1, 1,
                1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(0, 0, 0, 0), 0, 0));
        centerSouthPanel.add(outerButtonPanel, BorderLayout.EAST);

        outerButtonPanel.add(outerBrowseButton, new GridBagConstraints(0, 0, 1,
                1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0,
                0));
        southPanel.add(buttonPanel, null);

        buttonPanel.add(createButton, null);

        buttonPanel.add(cancelButton, null);

        buttonPanel.add(templateButton, null);
        mainPanel.add(mainTabs, BorderLayout.CENTER);

        // The tab titles double as file extensions: getFileNameWithExtension and getBaseName
        // lowercase the selected title, so renaming a tab changes the extension written.
        mainTabs.add(javaTabs, "Java");
        // Icon indexes follow add order: Java 0, Html 1, SQL 2; the external-file tab, if added
        // later, comes after these.
        mainTabs.setIconAt(0, TellaNex.javaFileIcon);
        javaTabs.add(javaGeneratePanel, Messages.getString("NewFileDialog.ClassGenerate"));
        javaTabs.add(javaSamplePanel, Messages.getString("NewFileDialog.ClassSample"));

        javaGeneratePanel.add(javaLeftPanel, BorderLayout.WEST);

        javaLeftPanel.add(javaOptionsPanel, BorderLayout.NORTH);

        javaOptionsPanel.add(packageLabel, null);
        javaOptionsPanel.add(packageCombo, null);
        javaOptionsPanel.add(publicBox, null);
        javaOptionsPanel.add(interfaceBox, null);
        javaOptionsPanel.add(abstractBox, null);
        javaOptionsPanel.add(finalBox, null);
        javaOptionsPanel.add(mainMethodBox, null);
        javaOptionsPanel.add(constructorBox, null);
        javaOptionsPanel.add(accessCombo, null);
        javaOptionsPanel.add(extendsLabel, null);
        javaOptionsPanel.add(extendsPanel, null);
        extendsPanel.add(extendsField, BorderLayout.CENTER);
        extendsPanel.add(extendsBrowseButton, BorderLayout.EAST);

        javaGeneratePanel.add(javaCodeEditor, BorderLayout.CENTER);
        javaCodeEditor.setStatusVisible(false);
        javaCodeEditor.setFullMenu(false);
        javaCodeEditor.setTitle("java.java");

        mainTabs.add(htmlTabs, "Html");
        mainTabs.setIconAt(1, TellaNex.htmlFileIcon);
        htmlTabs.add(htmlGeneratePanel, Messages.getString("NewFileDialog.HtmlGenerate"));
        htmlTabs.add(htmlSamplePanel, Messages.getString("NewFileDialog.HtmlSample"));

        mainTabs.add(sqlTabs, "SQL");
        mainTabs.setIconAt(2, TellaNex.sqlFileIcon);
        sqlTabs.add(sqlGeneratePanel, Messages.getString("NewFileDialog.SqlGenerate"));
        sqlTabs.add(sqlSamplePanel, Messages.getString("NewFileDialog.SqlSample"));
        sqlGeneratePanel.add(sqlLeftPanel, BorderLayout.WEST);
        sqlCodeEditor.setStatusVisible(false);
        sqlCodeEditor.setFullMenu(false);
        sqlCodeEditor.setTitle("sql.sql");
        sqlLeftPanel.add(sqlOptionsPanel, BorderLayout.NORTH);
        // The database combo and its browse button stay disabled until the database box is ticked.
        databaseCombo.setEnabled(false);
        databaseBrowseButton.setEnabled(false);
        // With only Select ticked, the first SQL preview is a single SELECT statement.
        selectBox.setSelected(true);
        sqlOptionsPanel.add(databasePanel, null);
        databasePanel.add(databaseBox, BorderLayout.CENTER);
        databasePanel.add(databaseBrowseButton, BorderLayout.EAST);
        sqlOptionsPanel.add(databaseCombo, null);
        sqlOptionsPanel.add(showTablesBox, null);
        sqlOptionsPanel.add(tableNameField, null);
        sqlOptionsPanel.add(dropTableBox, null);
        sqlOptionsPanel.add(createTableBox, null);
        sqlOptionsPanel.add(insertIntoBox, null);
        sqlOptionsPanel.add(updateBox, null);
        sqlOptionsPanel.add(selectBox, null);

        sqlGeneratePanel.add(sqlCodeEditor, BorderLayout.CENTER);
        htmlGeneratePanel.add(htmlLeftPanel, BorderLayout.WEST);
        htmlLeftPanel.add(appletOptionsPanel, BorderLayout.NORTH);

        appletOptionsPanel.add(titleBox, null);
        appletOptionsPanel.add(titleField, null);
        appletOptionsPanel.add(appletBox, null);
        appletOptionsPanel.add(appletCodeLabel, null);
        appletOptionsPanel.add(appletCodeField, null);
        appletOptionsPanel.add(appletWidthLabel, null);
        appletOptionsPanel.add(appletWidthField, null);
        appletOptionsPanel.add(appletHeightLabel, null);
        appletOptionsPanel.add(appletHeightField, null);

        htmlGeneratePanel.add(htmlCodeEditor, BorderLayout.CENTER);
        htmlCodeEditor.setStatusVisible(false);
        htmlCodeEditor.setFullMenu(false);
        htmlCodeEditor.setTitle("html.html");

        // The external-file panel is built here but not added to the tab pane; loadOuterFile adds
        // it after the first successful read.
        outerFileTabPanel.add(outerCodeEditor, BorderLayout.CENTER);
        outerCodeEditor.setStatusVisible(false);
        outerCodeEditor.setFullMenu(false);
        // The first previews are rendered now that every control exists and indent is set.
        updateJavaSource();
        updateHtmlSource();
        updateSqlSource();
        dirField.setText(baseDir);
        dirField.setToolTipText(baseDir);
        nameField.setText("");
        nameField.setToolTipText(Messages.format("NewFileDialog.NameTooltip", namePlaceholder));
        workDirButton.setToolTipText(Messages.getString("NewFileDialog.WorkDir"));
        fileBrowserDirButton.setToolTipText(Messages.getString("NewFileDialog.FileBrowserDir"));
        // Both labels get the widest label's preferred size so the two fields line up; if the name
        // label is 40 px wide and the directory label 55 px, both become 55 px wide and take that
        // label's height.
        JLabel[] labels = {nameLabel, dirLabel};
        Dimension maxSize = new Dimension(0, 0);
        for (int i = 0; i < labels.length; ++i) {
            if (labels[i].getPreferredSize().width > maxSize.width)
                maxSize = labels[i].getPreferredSize();
        }
        // The whole Dimension of the widest label is applied, height included.
        for (int i = 0; i < labels.length; ++i) {
            labels[i].setPreferredSize(maxSize);
        }

        // These listeners are attached after the initial previews and texts are set, so those
        // setup steps cause no extra rebuilds.
        mainTabs.addChangeListener(this);
        javaTabs.addChangeListener(this);
        htmlTabs.addChangeListener(this);
        // Pressing Enter in the name field fires an action event that actionPerformed treats like
        // the Create button.
        nameField.addActionListener(this);
        nameField.getDocument().addDocumentListener(this);
        interfaceBox.addItemListener(this);
        finalBox.addItemListener(this);
        abstractBox.addItemListener(this);
        constructorBox.addItemListener(this);
        mainMethodBox.addItemListener(this);
        publicBox.addItemListener(this);
        accessCombo.addItemListener(this);
        titleBox.addItemListener(this);
        appletBox.addItemListener(this);
        titleField.getDocument().addDocumentListener(this);
        appletCodeField.getDocument().addDocumentListener(this);
        appletWidthField.getDocument().addDocumentListener(this);
        appletHeightField.getDocument().addDocumentListener(this);
        createTableBox.addItemListener(this);
        dropTableBox.addItemListener(this);
        insertIntoBox.addItemListener(this);
        selectBox.addItemListener(this);
        showTablesBox.addItemListener(this);
        updateBox.addItemListener(this);
        tableNameField.getDocument().addDocumentListener(this);
        databaseBrowseButton.addActionListener(this);

        // The same zero-size setting as the package combo, so long remembered database entries do
        // not widen the SQL options grid.
        databaseCombo.setPreferredSize(new Dimension(0, 0));
        databaseCombo.getEditor().setItem(emptyText);
        databaseCombo.setSelectedItem(emptyText);
        databaseCombo.addItemListener(this);
        databaseCombo.getEditor().getEditorComponent().addKeyListener(this);
        createButton.addActionListener(this);
        cancelButton.addActionListener(this);
        tableNameField.getDocument().addDocumentListener(this);
    }

    /**
     * Copies the remembered package and database lists from AppSettings into the two combos.
     */
    private void loadHistory() {
        SwingUtil.setComboItems(packageCombo, AppSettings.newFilePackages);
        SwingUtil.setComboItems(databaseCombo, AppSettings.sqlPaths);
    }

    /**
     * Each combo's current text goes through rememberComboText before its items are copied back
     * into AppSettings; settings are then saved if they changed. This runs after a successful
     * create and on window close, but not from the Cancel button.
     */
    private void saveHistory() {
        SwingUtil.rememberComboText(packageCombo);
        AppSettings.newFilePackages = SwingUtil.getComboItems(packageCombo);
        SwingUtil.rememberComboText(databaseCombo);
        AppSettings.sqlPaths = SwingUtil.getComboItems(databaseCombo);
        AppSettings.saveSettingsIfChanged();
    }

    /**
     * setVisible blocks here because the dialog was built as modal, so the flag is read only after
     * the dialog is hidden; a created "Foo" on the Java tab returns "Foo.java", and a cancelled or
     * closed dialog returns "".
     */
    public final String showModal() {
        setVisible(true);
        String fileName = "";
        if (fileCreated)
            fileName = getFileNameWithExtension();

        return fileName;
    }

    /**
     * Returns the name text exactly as typed, with no extension handling.
     */
    public final String getFileName() {
        return nameField.getText();
    }

    /**
     * The extension is the lowercased title of the selected main tab: "Foo" on the SQL tab gives
     * "Foo.sql", "Foo.SQL" is kept because the comparison ignores case, and "Foo.txt" on the Html
     * tab gives "Foo.txt.html".
     */
    private String getFileNameWithExtension() {
        String extension = mainTabs.getTitleAt(mainTabs.getSelectedIndex())
                .toLowerCase();

        // On the external-file tab the typed name is used unchanged, since that tab's title is not
        // an extension.
        if (mainTabs.getSelectedComponent() == outerFileTabPanel
                || nameField.getText().toLowerCase().endsWith(
                "." + extension))
            return nameField.getText();

        return nameField.getText() +
                "." +
                extension;
    }

    /**
     * Does the reverse of getFileNameWithExtension: the ".ext" of the selected tab is removed when
     * present, so the result depends on which main tab is selected.
     */
    public final String getBaseName() {
        String extension = mainTabs.getTitleAt(mainTabs.getSelectedIndex())
                .toLowerCase();

        // On the external-file tab, or when the name lacks this tab's extension, the whole typed
        // name is the base name.
        if (mainTabs.getSelectedComponent() == outerFileTabPanel
                || !nameField.getText().toLowerCase().endsWith("." + extension))
            return nameField.getText();

        // For "Foo.java" on the Java tab: length 8 minus 1 for the dot minus 4 for "java" leaves
        // substring(0, 3), which is "Foo".
        return nameField.getText().substring(0,
                nameField.getText().length() - 1 - extension.length());
    }

    // true for a direct member of java.lang, which needs no import line
    private boolean isJavaLangClass() {
        String superClass = extendsField.getText().trim();
        boolean foundLang = false;
        // "java.lang.String" has two dots and counts as a java.lang member;
        // "java.lang.reflect.Method" has three, so it still gets an import line.
        if (superClass.startsWith("java.lang.")) {
            int count = 0;
            for (int i = 0; i < superClass.length(); ++i) {
                if (superClass.charAt(i) == '.')
                    ++count;
            }
            if (count == 2)
                foundLang = true;
        }
        return foundLang;
    }

    /**
     * Returns the part after the last dot: "java.util.ArrayList" gives "ArrayList", "Thread" is
     * returned unchanged, and an empty field gives "".
     */
    private String getSuperClassName() {
        String superClass = extendsField.getText().trim();
        int lastDot = superClass.lastIndexOf('.');
        if (lastDot < 0)
            return superClass;
        else
            return superClass.substring(lastDot + 1, superClass.length());
    }

    /**
     * Rebuilds the Java preview from scratch on every call. Every modifier box except public is
     * checked with isEnabled as well as isSelected, so a box that itemStateChanged has disabled
     * adds nothing even while it stays ticked.
     */
    private void updateJavaSource() {
        StringBuffer source = new StringBuffer();

        // When the superclass is a direct java.lang member or a simple name, the import line is
        // left out. The package is read from the editor text, so typed but uncommitted
        // text counts.
        if (!packageCombo.getEditor().getItem().toString().trim().equals(
                "")) {
            source.append(new StringBuffer("package ").append(packageCombo.getEditor().getItem().toString().trim()).append(";\n\n"));
        }

        // A dotted superclass outside the java.lang top level gets an import; a simple name such
        // as "Thread" has no dot and gets none.
        if (!isJavaLangClass() &&
                extendsField.getText().trim().indexOf('.') != -1) {
            source.append(new StringBuffer("import ").append(extendsField.getText().trim()).append(";\n\n"));
        }

        // The public box is never disabled, so only its selection is checked.
        if (publicBox.isSelected())
            source.append("public ");

        if (abstractBox.isEnabled() && abstractBox.isSelected())
            source.append("abstract ");

        if (finalBox.isEnabled() && finalBox.isSelected())
            source.append("final ");

        if (interfaceBox.isEnabled() && interfaceBox.isSelected()) {
            source.append("interface ");
        } else {
            source.append("class ");
        }

        source.append(getBaseName());

        // No extends clause is written for an empty field or for the exact text
        // "java.lang.Object".
        if (!getSuperClassName().equals("") && !extendsField.getText().equals(
                "java.lang.Object")) {
            source.append(" extends ".concat(
                    String.valueOf(getSuperClassName())));
        }
        source.append(" {\n");

        // With name "Foo", a four-space indent and constructor ticked, this adds a main method
        // whose body is "new Foo();".
        if (mainMethodBox.isEnabled() && mainMethodBox.isSelected()) {
            source.append(new StringBuffer("\n").append(indent).append("public static void main(String[] args){\n"));
            if (constructorBox.isEnabled() && constructorBox.isSelected()) {
                source.append(new StringBuffer(String.valueOf(indent)).append(indent).append("new ").append(getBaseName()).append("();\n"));
            }
            source.append(indent + "}\n");
        }

        // Defaults give, for name "Foo", "public class Foo {", a blank line, "    public Foo(){",
        // "    }" and a closing brace.
        if (constructorBox.isEnabled() && constructorBox.isSelected()) {
            String access = accessCombo.getSelectedItem().toString();
            // "package" maps to no keyword; any other access choice is written followed by a
            // space, such as "protected Foo(){".
            if (access.equals("package"))
                access = "";
            else
                access = access + " ";
            source.append(
                    new StringBuffer()
                            .append("\n").append(
                                    indent).append(access)
                            .append(getBaseName()).append(
                                    "(){\n").append(indent)
                            .append("}\n"));
        }

        source.append("\n}");
        // The editor is marked dirty, made read-only and scrolled back to the start after each
        // rebuild.
        javaCodeEditor.setText(source.toString());
        javaCodeEditor.setDirty(true);
        javaCodeEditor.setEditable(false);
        javaCodeEditor.setCaretPosition(0);
    }

    /**
     * Rebuilds the HTML preview; the title and the applet code, width and height texts are
     * inserted as typed, with no escaping.
     */
    private void updateHtmlSource() {
        StringBuffer source = new StringBuffer();
        source.append("<HTML>\n<HEAD>\n");
        if (titleBox.isSelected())
            source.append(
                    new StringBuffer().append("<Title>").append(
                            titleField.getText()).append(
                            "</Title>\n"));
        source.append("</HEAD>\n<BODY>\n");
        // Only the applet box is checked here; the fields' enabled state follows it through
        // itemStateChanged.
        if (appletBox.isSelected()) {
            source.append(
                    new StringBuffer()
                            .append("<Applet code = \"").append(
                                    appletCodeField.getText())
                            .append("\"\n")
                            .append("        width = \"").append(
                            appletWidthField.getText())
                            .append("\"\n")
                            .append("        height = \"").append(
                            appletHeightField.getText())
                            .append("\">\n</Applet>\n"));
        }
        source.append("</BODY>\n</HTML>");
        htmlCodeEditor.setText(source.toString());
        htmlCodeEditor.setDirty(true);
        htmlCodeEditor.setEditable(false);
        htmlCodeEditor.setCaretPosition(0);
    }

    /**
     * Rebuilds the SQL preview in a fixed order: database header, SHOW TABLES, DROP, CREATE,
     * INSERT, UPDATE, then SELECT, each included only when its box is ticked. The table name is
     * inserted as typed.
     */
    private void updateSqlSource() {
        StringBuffer source = new StringBuffer();
        // The header line carries the database combo's editor text, which can hold typed text not
        // yet committed to the combo.
        if (databaseBox.isSelected()) {
            source.append(
                    new StringBuffer()
                            .append("#tellanex:").append(
                                    databaseCombo.getEditor()
                                            .getItem()).append("\n\n"));
        }
        if (showTablesBox.isSelected())
            source.append("SHOW TABLES;\n\n");
        if (dropTableBox.isSelected()) {
            source.append(
                    new StringBuffer()
                            .append("DROP TABLE ").append(
                                    tableNameField.getText())
                            .append(";\n\n"));
        }
        // The CREATE statement always declares the same two columns, whatever the table name.
        if (createTableBox.isSelected()) {
            source.append(
                    new StringBuffer()
                            .append("CREATE TABLE ").append(
                                    tableNameField.getText())
                            .append("\n").append(
                            "(nev varchar(20) NOT NULL,\n")
                            .append(
                                    " name varchar(20) NOT NULL);\n\n"));
        }
        // The inserted value and, below, the UPDATE's WHERE value are the current base name, so
        // editing the name rebuilds this preview.
        if (insertIntoBox.isSelected()) {
            source.append(
                    new StringBuffer()
                            .append("INSERT INTO ").append(
                                    tableNameField.getText())
                            .append(" (nev, name)\n").append(
                            "VALUES ('").append(getBaseName())
                            .append("', 'tellanex');\n\n"));
        }
        if (updateBox.isSelected()) {
            source.append(
                    new StringBuffer()
                            .append("UPDATE ").append(
                                    tableNameField.getText())
                            .append(" SET name='TellaNex'\n").append(
                            "WHERE nev='").append(getBaseName())
                            .append("'\nLIMIT 1;\n\n"));
        }
        // SELECT comes last and has no trailing blank lines.
        if (selectBox.isSelected())
            source.append(
                    new StringBuffer()
                            .append("SELECT * FROM ").append(
                                    tableNameField.getText()).append(
                                    ";"));
        sqlCodeEditor.setText(source.toString());
        sqlCodeEditor.setDirty(true);
        sqlCodeEditor.setEditable(false);
        sqlCodeEditor.setCaretPosition(0);
    }

    /**
     * Keeps name-dependent text current: each sample panel gets the placeholder and the base name
     * through replaceText, then the external-file view is rebuilt when a file is loaded.
     */
    private void updateOuterSource() {
        javaSamplePanel.replaceText(namePlaceholder, getBaseName());
        htmlSamplePanel.replaceText(namePlaceholder, getBaseName());
        sqlSamplePanel.replaceText(namePlaceholder, getBaseName());
        // Without a loaded external file there is nothing more to rebuild.
        if (outerFileText == null)
            return;
        // An empty base name shows the raw file text with its placeholders still visible.
        if (getBaseName().equals("")) {
            outerCodeEditor.setText(outerFileText);
            outerCodeEditor.setDirty(true);
            outerCodeEditor.setEditable(false);
            return;
        }

        // substitute the base name for every placeholder
        StringBuffer source = new StringBuffer();
        int start = 0;
        int fPos = 0;
        // For "class ##name## {" with base name "Foo": the marker is found at 6, "class " and
        // "Foo" are appended, start moves to 14, and the tail " {" is appended after the loop.
        while ((fPos = outerFileText.indexOf(namePlaceholder, fPos)) != -1) {
            source.append(outerFileText.substring(start, fPos));
            source.append(getBaseName());
            // Moving the search index past the marker prevents finding the same occurrence again;
            // scanning the original text means an inserted name is never rescanned.
            start = fPos = fPos + namePlaceholder.length();
        }
        source.append(outerFileText.substring(start));
        outerCodeEditor.setText(source.toString());
        outerCodeEditor.setDirty(true);
        outerCodeEditor.setEditable(false);
    }

    /**
     * Validates the name and target, picks the text of the selected tab, substitutes the base name
     * for each placeholder and writes it. Any failure leaves the dialog open with fileCreated
     * false.
     */
    private void createFile() {
        // The path is the directory field, the platform separator, and the name with the extension
        // the selected tab implies.
        String fileName = dirField.getText() + File.separatorChar
                + getFileNameWithExtension();

        // An empty name shows an error and returns focus to the name field without writing
        // anything.
        if (nameField.getText().equals("")) {
            JOptionPane.showConfirmDialog(this, Messages.getString("NewFileDialog.ErrorNameText"),
                    Messages.getString("NewFileDialog.ErrorNameTitle"),
                    JOptionPane.DEFAULT_OPTION,
                    JOptionPane.ERROR_MESSAGE);
            nameField.requestFocus();
            return;
        }

        // An existing file is never overwritten: the user gets an error and the dialog stays open.
        if (new File(fileName).exists()) {
            JOptionPane.showConfirmDialog(this,
                    Messages.format("NewFileDialog.ErrorExistText", getFileNameWithExtension(), fileName), Messages.getString("NewFileDialog.ErrorExistTitle"),
                    JOptionPane.DEFAULT_OPTION,
                    JOptionPane.ERROR_MESSAGE);
            nameField.requestFocus();
            return;
        }

        // The template comes from whichever inner tab is active, sample panel or generator
        // preview; if neither matches, the template stays empty and an empty file is written.
        StringBuffer source = new StringBuffer();
        String template = "";
        int start = 0;
        int fPos = 0;
        String baseName = getBaseName();
        // Generator previews already hold the base name because every name edit rebuilds them, so
        // substitution below mainly affects sample and external-file text.
        if (mainTabs.getSelectedComponent() == javaTabs) {
            if (javaTabs.getSelectedComponent() == javaSamplePanel)
                template = javaSamplePanel.getContent();
            else if (javaTabs.getSelectedComponent() == javaGeneratePanel)
                template = javaCodeEditor.getText();
        } else if (mainTabs.getSelectedComponent() == htmlTabs) {
            if (htmlTabs.getSelectedComponent() == htmlSamplePanel)
                template = htmlSamplePanel.getContent();
            else if (htmlTabs.getSelectedComponent() == htmlGeneratePanel)
                template = htmlCodeEditor.getText();
        } else if (mainTabs.getSelectedComponent() == sqlTabs) {
            if (sqlTabs.getSelectedComponent() == sqlSamplePanel)
                template = sqlSamplePanel.getContent();
            else if (sqlTabs.getSelectedComponent() == sqlGeneratePanel)
                template = sqlCodeEditor.getText();
        } else if (mainTabs.getSelectedComponent() == outerFileTabPanel) {
            // The external-file tab is added only after outerFileText has been set, so it is
            // non-null whenever this tab is selected.
            template = outerFileText;
        }

        // Replaces placeholders the same way as updateOuterSource, but from the base name captured
        // once before the branch.
        while ((fPos = template.indexOf(namePlaceholder, fPos)) != -1) {
            source.append(template.substring(start, fPos));
            source.append(baseName);
            start = fPos = fPos + namePlaceholder.length();
        }
        source.append(template.substring(start));

        // Hidden only after a successful write; closing the stream in finally runs even when the
        // write throws.
        try {
            BufferedOutputStream bos = new BufferedOutputStream(
                    new FileOutputStream(fileName));
            try {
                // Line separators are converted by convertLineSeparators, and getBytes encodes
                // with the platform default charset.
                bos.write(SwingUtil.convertLineSeparators(source.toString(), false).getBytes());
            } finally {
                bos.close();
            }
            // Order matters: the flag is set before hiding, so showModal returns the name once it
            // unblocks; history is saved and the owner then opens the new file.
            fileCreated = true;
            saveHistory();
            setVisible(false);
            ownerFrame.openFile(fileName, 0);
        } catch (IOException e) {
            // When opening or writing fails, an error is shown, fileCreated stays false, and focus
            // moves to the directory button so another directory can be picked.
            JOptionPane.showConfirmDialog(this, Messages.getString("NewFileDialog.ErrorCreateText"),
                    Messages.getString("NewFileDialog.ErrorCreateTitle"),
                    JOptionPane.DEFAULT_OPTION,
                    JOptionPane.ERROR_MESSAGE);
            dirBrowseButton.requestFocus();
        }
    }

    /**
     * With setSqlFilter false the chooser opens in currentFile as a directory, which is how the
     * target directory is chosen; with true it gets SQL, HTML and Java filters and preselects
     * currentFile. It returns the absolute path, or null when the dialog is cancelled or closed.
     */
    private String chooseFile(boolean setSqlFilter, String currentFile,
                              String title) {
        JFileChooser fc;
        if (!setSqlFilter) {
            fc = SwingUtil.createFileChooser(false, false);
            fc.setCurrentDirectory(new File(currentFile));
        } else {
            // The two true arguments are used only in this file-picking mode.
            fc = SwingUtil.createFileChooser(true, true);
            fc.addChoosableFileFilter(new SqlFilter());
            fc.addChoosableFileFilter(new HtmlFilter());
            fc.addChoosableFileFilter(new JavaFilter());
            fc.setSelectedFile(new File(currentFile));
        }
        fc.setDialogTitle(title);

        // "Set" is the approve button's label.
        int dialogResult = fc.showDialog(rootPane, "Set");
        if (dialogResult != JFileChooser.APPROVE_OPTION)
            return null;

        return fc.getSelectedFile().getAbsolutePath();
    }

    /**
     * Lets the user pick an external file, reads it into outerFileText and shows it on the
     * external-file tab, adding that tab the first time.
     */
    private void loadOuterFile() {
        String currentPath = outerFileField.getText();
        // With no previous choice the chooser starts from the home directory setting.
        if (currentPath.equals(""))
            currentPath = AppSettings.homeDir;

        String selectedFile;

        // Cancelling the chooser leaves the field, text and tabs unchanged.
        if ((selectedFile = chooseFile(true, currentPath, Messages.getString("NewFileDialog.OuterFileTitle"))) != null) {
            outerFileField.setText(selectedFile);
            BufferedInputStream bis;
            try {
                bis = new BufferedInputStream(new FileInputStream(selectedFile));
                // The buffer size comes from available(), and the bytes are decoded with the
                // platform default charset before normalizeText processes them.
                byte[] content = new byte[bis.available()];
                bis.read(content, 0, content.length);
                bis.close();
                // outerFileText changes only after the read succeeds, so a failed read keeps any
                // previously loaded text.
                outerFileText = SwingUtil.normalizeText(new String(content), false, false);
                // indexOfComponent returns -1 until the tab has been added, so the tab is added
                // once no matter how many files are loaded.
                if (mainTabs.indexOfComponent(outerFileTabPanel) == -1) {
                    mainTabs.add(Messages.getString("NewFileDialog.OuterFile"), outerFileTabPanel);
                    // add appends, so the new tab is at the last index.
                    mainTabs.setIconAt(mainTabs.getComponentCount() - 1, TellaNex.outerFileIcon);
                }
                // Selecting the tab fires stateChanged, which rebuilds every preview.
                mainTabs.setSelectedComponent(outerFileTabPanel);
                outerCodeEditor.setText(outerFileText);
                outerCodeEditor.setDirty(true);
                outerCodeEditor.setTitle(selectedFile);
            } catch (IOException e) {
                // On a read error the editor shows an error message; the path field already holds
                // the chosen path.
                outerCodeEditor.setText(Messages.getString("NewFileDialog.ErrorOuterFile"));
                outerCodeEditor.setDirty(true);
            } finally {
                // Runs on success and failure alike, so the external view is never editable.
                outerCodeEditor.setEditable(false);
            }
        }
    }

    /**
     * Each control is matched by identity; unmatched sources are ignored.
     */
    public final void actionPerformed(ActionEvent e) {
        Object obj = e.getSource();
        // The Create button and Enter in the name field share the same path.
        if (obj == createButton || obj == nameField) {
            createFile();
        } else if (obj == cancelButton) {
            // Cancel only hides: showModal then returns "" and history is not saved, unlike window
            // closing.
            setVisible(false);
        } else if (obj == templateButton) {
            // Opens a help view; the two string arguments are passed as they stand.
            new HtmlViewDialog(this, "html/index.html", "newfile.html");
        } else if (obj == dirBrowseButton) {
            String selectedPath;
            // A cancelled chooser returns null and leaves the directory unchanged; otherwise the
            // package colour is rechecked because the directory changed.
            if ((selectedPath = chooseFile(false, dirField.getText(), Messages.getString("NewFileDialog.DirTitle"))) != null) {
                dirField.setText(selectedPath);
                dirField.setToolTipText(selectedPath);
                updatePackageColor();
            }
        } else if (obj == workDirButton) {
            // Jumps to the home directory setting and rechecks the package colour.
            dirField.setText(AppSettings.homeDir);
            dirField.setToolTipText(AppSettings.homeDir);
            updatePackageColor();
        } else if (obj == fileBrowserDirButton) {
            // Restores the directory given to the constructor.
            dirField.setText(baseDir);
            dirField.setToolTipText(baseDir);
            updatePackageColor();
        } else if (obj == extendsBrowseButton) {
            // The integer argument is passed as is; only a non-empty selection replaces the
            // extends field, and setText fires the document listener that rebuilds the Java
            // preview.
            JarViewDialog classDialog = new JarViewDialog(ownerFrame, 2, "");
            String selection = classDialog.chooseClass(false, extendsField.getText().trim());
            if (selection != null && !selection.equals("")) {
                extendsField.setText(selection);
                extendsField.setToolTipText(selection);
            }
        } else if (obj == outerBrowseButton) {
            loadOuterFile();
        } else if (obj == databaseBrowseButton) {
            // The URL dialog starts from the combo's current editor text.
            SqlUrlDialog urlDialog = new SqlUrlDialog(this, databaseCombo.getEditor().getItem().toString());
            String databasePath;
            if ((databasePath = urlDialog.promptForUrl()) != null) {
                // Setting the editor item fires neither item nor key events, so the SQL preview is
                // rebuilt explicitly.
                databaseCombo.getEditor().setItem(databasePath);
                updateSqlSource();
            }
        }
    }

    /**
     * Any tab change rebuilds all four previews because getBaseName depends on the selected main
     * tab: "Foo.java" has base name "Foo" on the Java tab but stays "Foo.java" on the Html tab.
     */
    public final void stateChanged(ChangeEvent e) {
        Object comp = e.getSource();
        // Only the three tab panes are registered for change events, so this check always passes
        // for them.
        if (comp instanceof JTabbedPane) {
            updateOuterSource();
            updateHtmlSource();
            updateJavaSource();
            updateSqlSource();
            Object source = e.getSource();
            // getSelectedIndex is -1 when a pane has no tabs, and then there is no component to
            // focus.
            if (((JTabbedPane) source).getSelectedIndex() > -1)
                ((JTabbedPane) source).getSelectedComponent().requestFocus();
        }
    }

    /**
     * Keeps mutually exclusive Java options apart by disabling the conflicting boxes, and rebuilds
     * the preview each affected control feeds. A combo fires an event for the old item and another
     * for the new one, so its rebuild runs twice per change.
     */
    public final void itemStateChanged(ItemEvent e) {
        Object source = e.getSource();
        // abstract and final exclude each other: ticking abstract disables final.
        if (source == abstractBox) {
            finalBox.setEnabled(abstractBox.isSelected() ? false : true);
            updateJavaSource();
        } else if (source == finalBox) {
            // A final type cannot be abstract or an interface, so both boxes are disabled while
            // final is ticked.
            abstractBox.setEnabled(finalBox.isSelected() ? false : true);
            interfaceBox.setEnabled(finalBox.isSelected() ? false : true);
            updateJavaSource();
        } else if (source == interfaceBox) {
            // An interface gets no final, constructor, access choice or main method here, so all
            // four are disabled.
            finalBox.setEnabled(interfaceBox.isSelected() ? false : true);
            constructorBox.setEnabled(interfaceBox.isSelected() ? false : true);
            accessCombo.setEnabled(interfaceBox.isSelected() ? false : true);
            mainMethodBox.setEnabled(interfaceBox.isSelected() ? false : true);
            updateJavaSource();
        } else if (source == mainMethodBox) {
            // Ticking main disables interface, the reverse of the interface rule above.
            interfaceBox.setEnabled(mainMethodBox.isSelected() ? false : true);
            updateJavaSource();
        } else if (source == constructorBox) {
            // The access combo is only meaningful while a constructor is generated.
            accessCombo.setEnabled(constructorBox.isSelected() ? true : false);
            updateJavaSource();
        } else if (source == publicBox) {
            updateJavaSource();
        } else if (source == accessCombo) {
            updateJavaSource();
        } else if (source == packageCombo) {
            // A committed package choice also rechecks whether the directory ends with the package
            // path.
            updateJavaSource();
            updatePackageColor();
        } else if (source == titleBox) {
            // The title field is editable only while its box is ticked.
            titleField.setEnabled(titleBox.isSelected() ? true : false);
            updateHtmlSource();
        } else if (source == appletBox) {
            // The applet labels and fields are enabled and disabled as one group.
            if (appletBox.isSelected()) {
                appletCodeLabel.setEnabled(true);
                appletCodeField.setEnabled(true);
                appletWidthLabel.setEnabled(true);
                appletWidthField.setEnabled(true);
                appletHeightLabel.setEnabled(true);
                appletHeightField.setEnabled(true);
            } else {
                appletCodeLabel.setEnabled(false);
                appletCodeField.setEnabled(false);
                appletWidthLabel.setEnabled(false);
                appletWidthField.setEnabled(false);
                appletHeightLabel.setEnabled(false);
                appletHeightField.setEnabled(false);
            }
            updateHtmlSource();
        } else if (source == databaseBox) {
            // The database combo and browse button follow the database box.
            if (databaseBox.isSelected()) {
                databaseCombo.setEnabled(true);
                databaseBrowseButton.setEnabled(true);
            } else {
                databaseCombo.setEnabled(false);
                databaseBrowseButton.setEnabled(false);
            }
            updateSqlSource();
        } else if (source == databaseCombo || source == createTableBox
                || source == dropTableBox || source == insertIntoBox
                || source == selectBox || source == showTablesBox
                || source == updateBox) {
            // Every other SQL control only needs the SQL preview rebuilt.
            updateSqlSource();
        }
    }

    /**
     * Sends each document change to the preview that uses that field.
     */
    private void onDocumentChanged(DocumentEvent e) {
        Object source = e.getDocument();
        // The name feeds the external-file view, the Java class name and the SQL INSERT and UPDATE
        // values; the HTML preview does not use it.
        if (source == nameField.getDocument()) {
            updateOuterSource();
            updateJavaSource();
            updateSqlSource();
            // Focus is returned to the name field after the rebuilds.
            nameField.requestFocus();
        } else if (source == extendsField.getDocument()) {
            updateJavaSource();
        } else if (source == titleField.getDocument()
                || source == appletCodeField.getDocument()
                || source == appletWidthField.getDocument()
                || source == appletHeightField.getDocument()) {
            updateHtmlSource();
        } else if (source == tableNameField.getDocument())
            updateSqlSource();
    }

    /**
     * Insertions and removals are handled alike, so deleting characters rebuilds the previews just
     * as typing does.
     */
    public final void removeUpdate(DocumentEvent e) {
        onDocumentChanged(e);
    }

    public final void insertUpdate(DocumentEvent e) {
        onDocumentChanged(e);
    }

    /**
     * Attribute-only changes leave the text unchanged, so nothing is rebuilt.
     */
    public final void changedUpdate(DocumentEvent e) {
    }

    // marks the package label red when the target directory does not match the package
    private void updatePackageColor() {
        // Recolours the package label by matching the end of the directory path.
        String dirName = dirField.getText();
        // On a system using "/" as separator, package "a.b" becomes "a/b".
        String packageName = packageCombo.getEditor().getItem().toString().trim().replace('.', File.separatorChar);
        Color textColor = Color.red;
        // Directory "/src/a/b" ends with "/a/b" and keeps the default colour; "/src/xa/b" does
        // not, because the separator is prepended; "/src/a" turns the label red; an empty package
        // always keeps the default.
        if (packageName.equals("") || dirName.endsWith(File.separator + packageName))
            textColor = defaultLabelColor;
        packageLabel.setForeground(textColor);
    }

    public final void keyTyped(KeyEvent e) {
    }

    /**
     * Key-pressed arrives before the typed character reaches the editor, so this pass sees the old
     * text; the key-released handler below repeats the work with the new text.
     */
    public final void keyPressed(KeyEvent e) {
        Object obj = e.getSource();
        if (obj == packageCombo.getEditor().getEditorComponent()) {
            updatePackageColor();
            updateJavaSource();
        } else if (obj == databaseCombo.getEditor().getEditorComponent())
            updateSqlSource();
    }

    /**
     * By key release the editor holds the new character, so the colour and the Java or SQL preview
     * match what was typed.
     */
    public final void keyReleased(KeyEvent e) {
        Object obj = e.getSource();
        if (obj == packageCombo.getEditor().getEditorComponent()) {
            updatePackageColor();
            updateJavaSource();
        } else if (obj == databaseCombo.getEditor().getEditorComponent())
            updateSqlSource();
    }

    /**
     * The event is not passed to super, so registered window listeners get nothing and the default
     * close operation is not applied; this method alone handles opening and closing.
     */
    protected final void processWindowEvent(WindowEvent e) {
        // Focus goes to the name field when the window first opens.
        if (e.getID() == WindowEvent.WINDOW_OPENED)
            nameField.requestFocus();
        else if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            // Closing the window saves the combo history, unlike Cancel, and hides the dialog with
            // fileCreated unchanged.
            saveHistory();
            setVisible(false);
        }
    }
}
