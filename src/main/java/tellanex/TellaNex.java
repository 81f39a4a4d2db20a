/*
 * Builds and drives the editor's main window: a file browser and structure panel on the left,
 * editor tabs on the right, an output pane below and a status line at the bottom. Every menu item,
 * tab-popup item and ProcessRunner event arrives in one actionPerformed, which either handles it
 * directly or delegates to the open, save, close, compile, run and javadoc methods. Those methods
 * find tabs by their title, which is the file path or URL, and read and write text using the
 * encoding in AppSettings. The activeTab field, updated only through setActiveTab, decides which
 * document the menu commands act on. Icons are loaded once in a static block and shared as public
 * static fields.
 */
package tellanex;

import almevan.SearchMatch;
import almevan.SearchParameterDialog;
import caltetro.CompileDialog;
import caltetro.JavacThread;
import caltetro.ProcessRunner;
import calvovan.SplitPanel;
import calvovan.filepanel.FilePanel;
import calvovan.hang.SoundPanel;
import calvovan.kep.ImagePanel;
import calvovan.sql.SqlThread;
import calvovan.szoveg.Diagnostic;
import calvovan.szoveg.HtmlTextLayout;
import calvovan.szoveg.Occurrence;
import calvovan.szoveg.SourceEditor;
import calvovan.szoveg.JavaHighlighter;
import calvovan.szoveg.TextEditorPanel;
import calvovan.szoveg.TextLayout;
import calvovan.tabpanel.OutputTabbedPane;
import calvovan.tabpanel.SimpleTab;
import calvovan.tabpanel.TabView;
import calvovan.tabpanel.TextLocation;
import eltetra.ClassAnalyzeFrame;
import eltetra.ErrorDialog;
import eltetra.FileSaveDialog;
import eltetra.GotoLineDialog;
import eltetra.HelpFrame;
import eltetra.JarViewDialog;
import eltetra.MethodInsertDialog;
import eltetra.NewFileDialog;
import eltetra.UrlOpenDialog;
import eltetra.about.AboutDialog;
import eltetra.beallitasok.AltInsertDialog;
import eltetra.beallitasok.JdkOptionsDialog;
import eltetra.beallitasok.LanguageDialog;
import eltetra.beallitasok.OptionsDialog;
import eltetra.beallitasok.ParameterOptionsDialog;
import eltetra.kiegeszitok.UnicodeFrame;
import zalrerix.PagePrintable;
import zalrerix.PrintPreviewDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.KeyStroke;

/**
 * A program főablaka: bal oldalon a fájlböngésző és a szerkezet panel,
 * jobbra a szerkesztő fülek, alattuk a kimeneti panel, legalul az
 * állapotsor. Innen indul minden menüpont.
 */
public class TellaNex
extends JFrame
implements ActionListener, DropTargetListener
{
/** Az ablak ikonja. */
public static Image appIcon;
/** A Unicode tábla ablakának ikonja. */
public static Image frameIcon;
/** Külső súgó index útvonala; null esetén a beépített html/index.html. */
public static String helpIndexPath=null;
/** A névjegy rejtett fülének felirata. */
public static String cc="TellaNex";

/**
 * Shared icons that other panels compare by reference, e.g. openFile tests the result of
 * FilePanel.iconFor against imageIcon and audioIcon to choose the tab type.
 */
public static ImageIcon warningIcon, errorIcon, workingIcon, plainTabIcon, errorTabIcon,
    runningIcon, stoppedIcon, helpIcon, printIcon, readOnlyIcon, defaultIcon, secondaryIcon,
    checkPressedIcon, parentDirIcon, plainFileIcon, newIcon, editIcon, deleteIcon, logoIcon,
    javaIcon, htmlIcon, sqlIcon, textIcon, classIcon, audioIcon, imageIcon, folderIcon,
    searchMatchIcon, searchNodeIcon, workDirIcon, fileBrowserIcon, javaFileIcon, htmlFileIcon,
    sqlFileIcon, outerFileIcon, findIcon, upIcon, treeIcon, reloadIcon, jarIcon, driveIcon,
    missingFileIcon;

static{
    // One try wraps every load, so the first missing image stops the block: that icon and all
    // icons after it stay null, and only the exception message (the file name from loadIcon) is
    // printed.
    try{
        appIcon=loadIcon("tellanex.png").getImage();
        frameIcon=loadIcon("unicode.png").getImage();
        warningIcon=loadIcon("warning.png");
        errorIcon=loadIcon("error.png");
        workingIcon=loadIcon("working.png");
        plainTabIcon=loadIcon("tab.png");
        errorTabIcon=loadIcon("taberror.png");
        runningIcon=loadIcon("running.png");
        stoppedIcon=loadIcon("stopped.png");
        helpIcon=loadIcon("help.png");
        printIcon=loadIcon("print.png");
        readOnlyIcon=loadIcon("readonly.png");
        defaultIcon=loadIcon("file.png");
        secondaryIcon=loadIcon("file2.png");
        checkPressedIcon=loadIcon("check.png");
        parentDirIcon=loadIcon("parent.png");
        plainFileIcon=loadIcon("plainfile.png");
        newIcon=loadIcon("new.png");
        editIcon=loadIcon("edit.png");
        deleteIcon=loadIcon("delete.png");
        logoIcon=loadIcon("logo.png");
        javaIcon=loadIcon("java.png");
        htmlIcon=loadIcon("html.png");
        sqlIcon=loadIcon("sql.png");
        textIcon=loadIcon("text.png");
        classIcon=loadIcon("class.png");
        audioIcon=loadIcon("audio.png");
        imageIcon=loadIcon("image.png");
        folderIcon=loadIcon("folder.png");
        searchMatchIcon=loadIcon("searchmatch.png");
        searchNodeIcon=loadIcon("searchnode.png");
        workDirIcon=loadIcon("workdir.png");
        fileBrowserIcon=loadIcon("browse.png");
        javaFileIcon=loadIcon("newjava.png");
        htmlFileIcon=loadIcon("newhtml.png");
        sqlFileIcon=loadIcon("newsql.png");
        outerFileIcon=loadIcon("newother.png");
        findIcon=loadIcon("find.png");
        upIcon=loadIcon("up.png");
        treeIcon=loadIcon("tree.png");
        reloadIcon=loadIcon("reload.png");
        jarIcon=loadIcon("jar.png");
        driveIcon=loadIcon("drive.png");
        missingFileIcon=loadIcon("missing.png");
    }catch(Exception e){System.err.println(e.getMessage());}
}

/** Az állapotsor. */
public JLabel statusLabel=new JLabel(" ");
/** A kimeneti fülek. */
public OutputTabbedPane outputTabs;
/** A futó folyamatok menüje. */
public JMenu runningMenu=new JMenu();
/** Futás után ez kapja vissza a fókuszt. */
public Component editor;
/** A HTML nézet ablakainak szülője. */
public Component helpViewer=this;

/**
 * The tabbed area holding the editors; tab lookups, selection and removal all go through it.
 */
private TextLocation textLocation;
private FilePanel filePanel;
private JPanel structurePanel=new JPanel(new BorderLayout());
private SplitPanel sideSplit, mainSplit, outputSplit;
/**
 * Starts as an empty-titled placeholder, so activeTab.getTitle() in actionPerformed yields ""
 * instead of failing before any real tab has been activated.
 */
private TabView activeTab=new SimpleTab("");
private JPopupMenu tabPopup=new JPopupMenu();
/**
 * Mirrors the output split's second part; false matches the setVisibleParts(true, false) call in
 * the constructor.
 */
private boolean outputVisible=false;

/**
 * Menus are added to this bar in a fixed order that localize relies on when it looks them up by
 * index.
 */
private JMenuBar menuBar=new JMenuBar();
private JMenu fileMenu=new JMenu(), editMenu=new JMenu(), searchMenu=new JMenu(),
    runMenu=new JMenu(), toolsMenu=new JMenu(), optionsMenu=new JMenu(),
    windowMenu=new JMenu(), helpMenu=new JMenu();
/**
 * Every item except popupCloseItem is created by item(), which registers this frame as its
 * listener; actionPerformed tells them apart by reference.
 */
private JMenuItem newItem, openItem, openUrlItem, saveItem, saveAllItem, closeItem,
    closeAllItem, printItem, exitItem, undoItem, redoItem, cutItem, copyItem, pasteItem,
    deleteItem, selectAllItem, indentItem, unindentItem, gotoLineItem, altItem, methodItem,
    unicodeItem, findItem, compileItem, runItem, compileRunItem, javadocItem, appletItem,
    sqlItem, analyzerItem, browserItem, outputItem, optionsItem, jdkItem, parametersItem,
    languageItem, previousItem, nextItem, helpItem, jdkHelpItem, aboutItem, popupCloseItem;
/** Az aktív fájlra ható menüpontok, dokumentum nélkül tiltva. */
private JMenuItem[] documentItems;

/**
 * Konstruktor. Felépíti az ablakot.
 */
public TellaNex(){
    // Several steps depend on this order: the panes passed to the split panels must exist before
    // the splits are built. buildMenus must run before localize and setDocumentsOpen, which use
    // the menu fields and documentItems. filePanel and outputTabs must exist before localize calls
    // into them.
    super();
    setIconImage(appIcon);
    // Output tabs are created first because they are passed to every compile, run and SQL job
    // later.
    outputTabs=new OutputTabbedPane(this);
    textLocation=new TextLocation(this, structurePanel, windowMenu);
    // Run output returns focus to the tab area, not to any single editor.
    editor=textLocation;
    filePanel=new FilePanel(this);
    buildMenus();
    sideSplit=new SplitPanel(filePanel, structurePanel, 2, 3);
    mainSplit=new SplitPanel(sideSplit, textLocation, 1, 3);
    mainSplit.setDividerLocation(230);
    sideSplit.setDividerLocation(300);
    outputSplit=new SplitPanel(mainSplit, outputTabs, 2, 4);
    outputSplit.setDividerLocation(180);
    // The output pane starts hidden; setOutputPanelVisible toggles it later.
    outputSplit.setVisibleParts(true, false);
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(outputSplit, BorderLayout.CENTER);
    getContentPane().add(statusLabel, BorderLayout.SOUTH);
    setJMenuBar(menuBar);
    setDropTarget(new java.awt.dnd.DropTarget(this, this));
    // Closing the window does nothing by itself; the listener routes it to exit(), which can
    // cancel the close.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter(){
        public void windowClosing(WindowEvent e){exit();}
    });
    localize();
    setDocumentsOpen(false);
    setRunningMenuEnabled(false);
    applySettings();
    setSize(1000, 720);
    setLocationRelativeTo(null);
}

/**
 * Betölti egy ikon képét a kepek mappából.
 * @param fileName A kép neve.
 * @return Az ikon.
 * @throws IllegalArgumentException a fájl nevével, ha a kép hiányzik.
 */
public static ImageIcon loadIcon(String fileName){
    // The path is relative to this class's package, so the images must sit in a kepek folder next
    // to TellaNex.class.
    URL url=TellaNex.class.getResource("kepek/"+fileName);
    if(url==null) throw new IllegalArgumentException(fileName);
    return new ImageIcon(url);
}

/** Ugyanaz, mint a loadIcon. */
public static ImageIcon getIcon(String fileName){return loadIcon(fileName);}

/**
 * A key of 0 means no accelerator, e.g. item(fileMenu, 0, 0) for Open URL; the item is appended to
 * the menu in call order.
 */
private JMenuItem item(JMenu menu, int key, int modifiers){
    JMenuItem i=new JMenuItem();
    if(key!=0) i.setAccelerator(KeyStroke.getKeyStroke(key, modifiers));
    i.addActionListener(this);
    menu.add(i);
    return i;
}

/**
 * Menu order here fixes the visual order, and the top-level menus must be added in the same order
 * as the keys array in localize.
 */
private void buildMenus(){
    int ctrl=ActionEvent.CTRL_MASK;
    newItem=item(fileMenu, KeyEvent.VK_N, ctrl);
    openItem=item(fileMenu, KeyEvent.VK_O, ctrl);
    openUrlItem=item(fileMenu, 0, 0);
    saveItem=item(fileMenu, KeyEvent.VK_S, ctrl);
    saveAllItem=item(fileMenu, 0, 0);
    // Ctrl+F4 closes a tab and Alt+F4 exits; F9 alone runs, Ctrl+F9 compiles and Shift+F9 compiles
    // then runs.
    closeItem=item(fileMenu, KeyEvent.VK_F4, ctrl);
    closeAllItem=item(fileMenu, 0, 0);
    fileMenu.addSeparator();
    printItem=item(fileMenu, KeyEvent.VK_P, ctrl);
    fileMenu.addSeparator();
    exitItem=item(fileMenu, KeyEvent.VK_F4, ActionEvent.ALT_MASK);
    undoItem=item(editMenu, 0, 0);
    redoItem=item(editMenu, 0, 0);
    editMenu.addSeparator();
    cutItem=item(editMenu, 0, 0);
    copyItem=item(editMenu, 0, 0);
    pasteItem=item(editMenu, 0, 0);
    deleteItem=item(editMenu, 0, 0);
    selectAllItem=item(editMenu, 0, 0);
    editMenu.addSeparator();
    indentItem=item(editMenu, 0, 0);
    unindentItem=item(editMenu, 0, 0);
    editMenu.addSeparator();
    gotoLineItem=item(editMenu, KeyEvent.VK_G, ctrl);
    altItem=item(editMenu, 0, 0);
    methodItem=item(editMenu, 0, 0);
    unicodeItem=item(editMenu, 0, 0);
    findItem=item(searchMenu, KeyEvent.VK_F, ctrl);
    compileItem=item(runMenu, KeyEvent.VK_F9, ctrl);
    runItem=item(runMenu, KeyEvent.VK_F9, 0);
    compileRunItem=item(runMenu, KeyEvent.VK_F9, ActionEvent.SHIFT_MASK);
    javadocItem=item(runMenu, 0, 0);
    appletItem=item(runMenu, 0, 0);
    sqlItem=item(runMenu, 0, 0);
    runMenu.addSeparator();
    runMenu.add(runningMenu);
    analyzerItem=item(toolsMenu, 0, 0);
    browserItem=item(toolsMenu, 0, 0);
    outputItem=item(toolsMenu, 0, 0);
    optionsItem=item(optionsMenu, 0, 0);
    jdkItem=item(optionsMenu, 0, 0);
    parametersItem=item(optionsMenu, 0, 0);
    languageItem=item(optionsMenu, 0, 0);
    previousItem=item(windowMenu, KeyEvent.VK_LEFT, ActionEvent.ALT_MASK);
    nextItem=item(windowMenu, KeyEvent.VK_RIGHT, ActionEvent.ALT_MASK);
    windowMenu.addSeparator();
    helpItem=item(helpMenu, KeyEvent.VK_F1, 0);
    jdkHelpItem=item(helpMenu, 0, 0);
    helpMenu.addSeparator();
    aboutItem=item(helpMenu, 0, 0);
    // The tab popup's Close item is built by hand because it belongs to no menu bar menu;
    // actionPerformed treats it like closeItem.
    popupCloseItem=new JMenuItem();
    popupCloseItem.addActionListener(this);
    tabPopup.add(popupCloseItem);
    menuBar.add(fileMenu);
    menuBar.add(editMenu);
    menuBar.add(searchMenu);
    menuBar.add(runMenu);
    menuBar.add(toolsMenu);
    menuBar.add(optionsMenu);
    menuBar.add(windowMenu);
    menuBar.add(helpMenu);
    // Only these items are switched by setDocumentsOpen; New, Open, Exit, the options and help
    // items stay enabled with no document open.
    documentItems=new JMenuItem[]{saveItem, saveAllItem, closeItem, closeAllItem, printItem,
        undoItem, redoItem, cutItem, copyItem, pasteItem, deleteItem, selectAllItem, indentItem,
        unindentItem, gotoLineItem, methodItem, findItem, compileItem, runItem, compileRunItem,
        javadocItem, appletItem, sqlItem, previousItem, nextItem};
}

/**
 * A menük szövegei az aktuális nyelven.
 */
public void localize(){
    // Safe to call again after a language change; it overwrites every text, including the status
    // line.
    setTitle(Messages.get("TellaNex.Title"));
    String[] keys={"Menu.File", "Menu.Edit", "Menu.Search", "Menu.Run", "Menu.Tools",
        "Menu.Options", "Menu.Window", "Menu.Help"};
    // Index i of keys must match the i-th menu added to menuBar in buildMenus, otherwise menus
    // receive the wrong captions.
    for(int i=0;i<keys.length;i++) menuBar.getMenu(i).setText(Messages.get(keys[i]));
    Object[][] items={{newItem, "Menu.File.New"}, {openItem, "Menu.File.Open"},
        {openUrlItem, "Menu.File.OpenUrl"}, {saveItem, "Menu.File.Save"},
        {saveAllItem, "Menu.File.SaveAll"}, {closeItem, "Menu.File.Close"},
        {closeAllItem, "Menu.File.CloseAll"}, {printItem, "Menu.File.PrintPreview"},
        {exitItem, "Menu.File.Exit"}, {undoItem, "Menu.Edit.Undo"}, {redoItem, "Menu.Edit.Redo"},
        {cutItem, "Menu.Edit.Cut"}, {copyItem, "Menu.Edit.Copy"}, {pasteItem, "Menu.Edit.Paste"},
        {deleteItem, "Menu.Edit.Delete"}, {selectAllItem, "Menu.Edit.SelectAll"},
        {indentItem, "Menu.Edit.Indent"}, {unindentItem, "Menu.Edit.Unindent"},
        {gotoLineItem, "Menu.Edit.GotoLine"}, {altItem, "Menu.Edit.AltInsert"},
        {methodItem, "Menu.Edit.MethodInsert"}, {unicodeItem, "Menu.Edit.Unicode"},
        {findItem, "Menu.Search.Find"}, {compileItem, "Menu.Run.Compile"},
        {runItem, "Menu.Run.Run"}, {compileRunItem, "Menu.Run.CompileRun"},
        {javadocItem, "Menu.Run.Javadoc"}, {appletItem, "Menu.Run.Appletviewer"},
        {sqlItem, "Menu.Run.Sql"}, {runningMenu, "Menu.Run.Running"},
        {analyzerItem, "Menu.Tools.ClassAnalyzer"}, {browserItem, "Menu.Tools.ClassBrowser"},
        {outputItem, "Menu.Tools.OutputPane"}, {optionsItem, "Menu.Options.Options"},
        {jdkItem, "Menu.Options.Jdk"}, {parametersItem, "Menu.Options.Parameters"},
        {languageItem, "Menu.Options.Language"}, {previousItem, "Menu.Window.Previous"},
        {nextItem, "Menu.Window.Next"}, {helpItem, "Menu.Help.Help"},
        {jdkHelpItem, "Menu.Help.JdkHelp"}, {aboutItem, "Menu.Help.About"},
        {popupCloseItem, "Menu.File.Close"}};
    // Each row pairs a component with its message key; runningMenu is a JMenu, which is also a
    // JMenuItem, so the same cast works for it.
    for(int i=0;i<items.length;i++)
        ((JMenuItem)items[i][0]).setText(Messages.get((String)items[i][1]));
    // Texts owned by other components are refreshed through their own methods after the menus.
    filePanel.localizeMenus();
    outputTabs.refreshTexts();
    textLocation.refreshTabs();
    showStatus(Messages.get("TellaNex.Ready"), -1);
}

/**
 * Az AppSettings értékeit a szerkesztő statikus beállításaiba másolja,
 * ahogy a beállítások ablak OK gombja teszi, és frissíti a betűket.
 */
public void applySettings(){
    // Everything is written into static fields, so the values apply to every editor and
    // highlighter at once; the print variants are copied from the same settings as the screen
    // ones.
    SourceEditor.setTabSize(AppSettings.tabSize);
    SourceEditor.setMarginVisible(AppSettings.showMargin);
    SourceEditor.setMarginColumn(AppSettings.marginColumn);
    TextLayout.fontSize=AppSettings.fontSize;
    TextLayout.lineGap=AppSettings.fontLineSpacing;
    // Normal text and keywords each get a combined bold/underline style from
    // AppSettings.fontStyle.
    TextLayout.setFontStyle(AppSettings.fontStyle(AppSettings.boldText, AppSettings.underlineText));
    JavaHighlighter.setKeywordFontStyle(AppSettings.fontStyle(AppSettings.keywordBold, AppSettings.keywordUnderline));
    TextLayout.background=AppSettings.backgroundColor;
    TextLayout.marginColor=AppSettings.sideBarColor;
    TextLayout.foreground=TextLayout.printForeground=AppSettings.textColor;
    TextLayout.highlightColor=AppSettings.selectionColor;
    JavaHighlighter.keywordColor=JavaHighlighter.printKeywordColor=AppSettings.keywordColor;
    JavaHighlighter.stringColor=JavaHighlighter.printStringColor=AppSettings.stringColor;
    JavaHighlighter.numberColor=JavaHighlighter.printNumberColor=AppSettings.numberColor;
    JavaHighlighter.errorColor=AppSettings.errorColor;
    JavaHighlighter.runtimeErrorColor=AppSettings.runtimeErrorColor;
    JavaHighlighter.structureColor=AppSettings.structureColor;
    JavaHighlighter.commentColor=JavaHighlighter.printCommentColor=AppSettings.commentColor;
    JavaHighlighter.docCommentColor=JavaHighlighter.printDocCommentColor=AppSettings.docCommentColor;
    HtmlTextLayout.printTagColor=HtmlTextLayout.tagColor=AppSettings.htmlParamColor;
    TextLayout.smallFontSize=AppSettings.printFontSize;
    TextLayout.extraSpacing=AppSettings.printLineSpacing;
    TextLayout.setSmallFontStyle(AppSettings.fontStyle(AppSettings.boldText, AppSettings.underlineText));
    JavaHighlighter.setPrintKeywordFontStyle(AppSettings.fontStyle(AppSettings.keywordBold, AppSettings.keywordUnderline));
}

/**
 * A nyitott szerkesztők, fülek és a fájlböngésző újrarajzolása az új
 * beállításokkal.
 */
public void refreshComponents(){
    // Every tab is passed to setDirty(true) after the layouts are updated, then the file browser
    // is reloaded and the frame repainted.
    TextLocation.refreshAllInstances();
    textLocation.updateAll(true);
    for(int i=0;i<textLocation.getTabCount();i++)
        ((TabView)textLocation.getComponentAt(i)).setDirty(true);
    filePanel.reload();
    repaint();
}

// ---------------------------------------------------------------- fájlok

/**
 * Megnyitja a fájlt vagy URL-t egy szerkesztő fülön, a képeket és a
 * hangokat a saját fülükön. Ha már nyitva van, azt a fület választja.
 * @param name Útvonal vagy URL.
 * @param line A sor, ahová a kurzor kerül; 0 vagy kisebb: nincs.
 */
public void openFile(String name, int line){
    // Lookup is by exact title string, so a second call with the same name only reselects the
    // existing tab.
    int index=indexOfTab(name);
    try{
        if(index<0){
            Component tab;
            // URLs skip the icon test and always open as text; local files whose icon is imageIcon
            // or audioIcon get an image or sound panel instead of an editor.
            Object kind=SwingUtil.isUrl(name) ? null : FilePanel.iconFor(new File(name));
            if(kind==imageIcon) tab=new ImagePanel(name);
            else if(kind==audioIcon) tab=new SoundPanel(name);
            else tab=new TextEditorPanel(this, name, textLocation, readText(name));
            textLocation.add(tab);
            index=textLocation.indexOfComponent(tab);
        }
        // getActiveEditor reads the activeTab field, so the line jump and focus apply to whatever
        // tab setActiveTab last recorded.
        textLocation.setSelectedIndex(index);
        TextEditorPanel panel=getActiveEditor();
        if(panel!=null&&line>0) panel.selectRange(1, line, true);
        if(panel!=null) panel.requestFocus();
    }catch(Exception e){
        // Any failure, including read errors from readText, is shown in a dialog instead of
        // propagating.
        JOptionPane.showMessageDialog(this, Messages.get("TellaNex.OpenError", name)+"\n"+e,
            getTitle(), JOptionPane.ERROR_MESSAGE);
    }
}

/** Megnyitja a fájlt; a jelző a fájlböngésző hívásából jön, nincs hatása. */
public void openFile(String name, boolean flag){openFile(name, -1);}

/** Megnyitja a fájlt, és a megadott sorra áll. */
public void openFileAtLine(String name, int line){openFile(name, line);}

/** Megnyit egy jar:file: URL-t a szerkesztőben. */
public void openUrl(String url, int line){openFile(url, line);}

/**
 * Reads URLs through their stream and paths through a FileInputStream, collecting all bytes before
 * decoding.
 */
private String readText(String name) throws Exception{
    InputStream in=SwingUtil.isUrl(name) ? new URL(name).openStream()
        : new java.io.FileInputStream(name);
    ByteArrayOutputStream data=new ByteArrayOutputStream();
    byte[] buffer=new byte[8192];
    // The loop stops at the first read returning 0 or -1.
    for(int n;(n=in.read(buffer))>0;) data.write(buffer, 0, n);
    in.close();
    boolean unicode=AppSettings.fileEncoding.equals("\\uhhhh");
    String text;
    try{
        text=unicode ? data.toString("ISO-8859-1") : data.toString(AppSettings.fileEncoding);
    }catch(java.io.UnsupportedEncodingException e){text=data.toString();}
    return SwingUtil.normalizeText(text, AppSettings.trimTrailingSpaceOnLoad, unicode);
}

/**
 * Compares titles as exact strings, so a relative and an absolute path to the same file count as
 * different tabs here.
 */
private int indexOfTab(String title){
    for(int i=0;i<textLocation.getTabCount();i++)
        if(((TabView)textLocation.getComponentAt(i)).getTitle().equals(title)) return i;
    return -1;
}

/**
 * Igaz, ha a fájl nyitva van egy fülön.
 */
public boolean isFileOpen(String path){
    // Unlike indexOfTab, this resolves both sides to absolute files, so relative and absolute
    // forms of one path match.
    for(int i=0;i<textLocation.getTabCount();i++)
        if(new File(((TabView)textLocation.getComponentAt(i)).getTitle()).getAbsoluteFile()
            .equals(new File(path).getAbsoluteFile())) return true;
    return false;
}

/**
 * Elmenti a megadott című dokumentumot.
 * @param title A fül címe, a fájl útvonala.
 */
public void saveFile(String title){
    // Silently does nothing when no tab has this title or the tab is not a text editor.
    int index=indexOfTab(title);
    if(index<0||!(textLocation.getComponentAt(index) instanceof TextEditorPanel)) return;
    TextEditorPanel panel=(TextEditorPanel)textLocation.getComponentAt(index);
    try{
        File file=new File(title);
        // With safeSave on, any old "name~" is deleted and the current file renamed to it before
        // writing, so a failed write leaves the previous content in the backup.
        if(AppSettings.safeSave&&file.exists()){
            File backup=new File(title+"~");
            backup.delete();
            file.renameTo(backup);
        }
        boolean unicode=AppSettings.fileEncoding.equals("\\uhhhh");
        // Line separators are converted and the same encoding rules as readText applied, so
        // loading and saving stay symmetric.
        String text=SwingUtil.convertLineSeparators(panel.getText(), unicode);
        byte[] data;
        try{
            data=unicode ? text.getBytes("ISO-8859-1") : text.getBytes(AppSettings.fileEncoding);
        }catch(java.io.UnsupportedEncodingException e){data=text.getBytes();}
        FileOutputStream out=new FileOutputStream(file);
        out.write(data);
        out.close();
        // reset runs only after the bytes are written and closed.
        panel.reset();
        showStatus(title, -1);
    }catch(Exception e){
        JOptionPane.showMessageDialog(this, title+"\n"+e, getTitle(), JOptionPane.ERROR_MESSAGE);
    }
}

/**
 * Bezárja a megadott című fület.
 * @param title A fül címe.
 * @param ask Ha igaz, módosított dokumentumnál rákérdez a mentésre.
 */
public void closeFile(String title, boolean ask){
    // A title with no open tab is ignored.
    int index=indexOfTab(title);
    if(index>=0) closeTab((TabView)textLocation.getComponentAt(index), ask);
}

/**
 * Bezár egy fület.
 * @param tab A fül; null esetén az aktuális.
 * @param ask Ha igaz, módosított dokumentumnál rákérdez a mentésre.
 * @return Hamis, ha a felhasználó megszakította.
 */
public boolean closeTab(TabView tab, boolean ask){
    // With a null tab the selected one is closed; with no tabs at all the method reports success.
    if(tab==null) tab=(TabView)textLocation.getSelectedComponent();
    if(tab==null) return true;
    // The save question is asked only when ask is true and the tab reports isClosable.
    if(ask&&tab.isClosable()){
        int answer=JOptionPane.showConfirmDialog(this,
            Messages.get("TellaNex.SaveQuestion", tab.getTitle()), getTitle(),
            JOptionPane.YES_NO_CANCEL_OPTION);
        // Cancel or closing the dialog keeps the tab and returns false; No closes without saving.
        if(answer==JOptionPane.CANCEL_OPTION||answer==JOptionPane.CLOSED_OPTION) return false;
        if(answer==JOptionPane.YES_OPTION) saveFile(tab.getTitle());
    }
    textLocation.removeTabAt(textLocation.indexOfComponent((Component)tab));
    return true;
}

/**
 * Kilépés: megerősítés, a módosított fájlok mentése, a futó
 * folyamatok leállítása, a beállítások és a könyvjelzők mentése.
 */
public void exit(){
    // Each step can abort exit: declining the confirmation or cancelling the save dialog returns
    // without stopping anything.
    if(AppSettings.exitConfirm&&JOptionPane.showConfirmDialog(this,
        Messages.get("TellaNex.ExitConfirm"), getTitle(), JOptionPane.YES_NO_OPTION)
        !=JOptionPane.YES_OPTION) return;
    if(!new FileSaveDialog(this, textLocation, 1).showDialog()) return;
    // Processes are stopped only after all documents are handled.
    ProcessRunner.stopAll();
    Vector entries=new Vector();
    // Each bookmark is flattened into three entries in name, column, line order, so two bookmarks
    // give a six-element vector.
    for(int i=0;i<SourceEditor.bookmarks.length;i++){
        Occurrence o=SourceEditor.bookmarks[i];
        entries.add(o.name);
        entries.add(new Integer(o.column));
        entries.add(new Integer(o.line));
    }
    AppSettings.bookmarkEntries=entries;
    // Settings are written before dispose and System.exit, which ends the JVM.
    AppSettings.saveSettingsIfChanged();
    dispose();
    System.exit(0);
}

/** Az új fájl varázsló. */
public void newFile(){
    // Starts the wizard in the file browser's current directory, falling back to the home
    // directory when that is null.
    String dir=AppSettings.homeDir;
    if(filePanel.getCurrentDirectory()!=null) dir=filePanel.getCurrentDirectory().getPath();
    String name=new NewFileDialog(this, dir).showModal();
    // An empty result means nothing was created, so no entry is selected.
    if(!name.equals("")) filePanel.selectEntry(name);
}

/** A projekt fő fájlja. */
public void setMainFile(String path){
    // The new main file is written to settings at once.
    AppSettings.mainFile=path;
    AppSettings.saveSettingsIfChanged();
}

// ---------------------------------------------------------------- futtatás

/**
 * Lefordítja a fájlt a fordító ablakkal.
 * @return Igaz, ha a fordítás hiba nélkül lefutott.
 */
public boolean compile(String path){
    // A matching tab that reports isClosable is saved before compiling.
    if(indexOfTab(path)>=0&&((TabView)textLocation.getComponentAt(indexOfTab(path))).isClosable())
        saveFile(path);
    // The dialog's result decides whether Compile and Run proceeds to run.
    return new CompileDialog(this, path, outputTabs, statusLabel).getResult();
}

/**
 * Returns null when the class path comes from the operating system, otherwise a one-entry
 * environment holding only CLASSPATH.
 */
private String[] environment(){
    return AppSettings.classPathFromOs ? null : new String[]{"CLASSPATH="+AppSettings.classPath};
}

/** Adds the first run parameter line to the command, split at whitespace into arguments. */
public Vector runArguments(Vector command){
    // Only the first list element is used, split on whitespace with no quoting, e.g. "-v  in.txt"
    // adds "-v" and "in.txt"; an empty list adds nothing.
    if(AppSettings.compilerList.size()>0)
        for(StringTokenizer st=new StringTokenizer(String.valueOf(AppSettings.compilerList.get(0))); st.hasMoreTokens();)
            command.add(st.nextToken());
    return command;
}

/**
 * Futtatja a fájlt: java osztályt, HTML-t az appletviewerrel, SQL
 * szkriptet a JDBC futtatóval.
 * @param path A fájl.
 * @param java Hamis az SQL futtatásnál.
 */
public void run(String path, boolean java){
    // Dispatch is by extension: .sql or java=false runs a script, .html/.htm starts the applet
    // viewer, anything else is run as a Java class.
    File file=new File(path).getAbsoluteFile();
    String name=file.getName(), lower=name.toLowerCase();
    try{
        // The script comes from the open tab when there is one, so unsaved edits are run;
        // otherwise it is read from disk.
        if(!java||lower.endsWith(".sql")){
            int index=indexOfTab(path);
            String script=index>=0 ? ((TextEditorPanel)textLocation.getComponentAt(index)).getText()
                : readText(path);
            new SqlThread(script, name, path, runningMenu, statusLabel, outputTabs, this);
        }else if(lower.endsWith(".html")||lower.endsWith(".htm")){
            new ProcessRunner(new String[]{AppSettings.appletViewerPath, name}, environment(), name,
                file.getParent(), path, path, runningMenu, statusLabel, outputTabs, this);
        }else{
            // The class name is the file name without its last extension, e.g. Foo.java gives Foo.
            String className=name.substring(0, name.lastIndexOf('.'));
            String root=file.getParent();
            String[] packageInfo=JavacThread.readPackageInfo(file.getPath());
            // With package info, the name becomes packageInfo[0]+".Foo", and when the folder ends
            // with a separator plus packageInfo[1] that suffix is cut off, e.g. a folder ending in
            // a/b with packageInfo[1] "a/b" gives its parent two levels up as class path root.
            if(packageInfo!=null){
                className=packageInfo[0]+"."+className;
                if(root.endsWith(File.separator+packageInfo[1]))
                    root=root.substring(0, root.length()-packageInfo[1].length()-1);
            }
            // A separate output directory overrides the main file's folder, which in turn
            // overrides the computed root.
            if(AppSettings.useOtherOutputDir) root=AppSettings.otherOutputDir;
            else if(AppSettings.useMainFileDir) root=new File(AppSettings.mainFile).getParent();
            Vector command=new Vector();
            command.add(AppSettings.javaPath); command.add("-cp");
            // The root comes first on -cp, followed by the configured class path, then the class
            // name and run arguments.
            command.add(root+File.pathSeparator+AppSettings.classPath); command.add(className);
            new ProcessRunner((String[])runArguments(command).toArray(new String[0]), environment(), className, root, path, path,
                runningMenu, statusLabel, outputTabs, this);
        }
    }catch(Exception e){
        JOptionPane.showMessageDialog(this, path+"\n"+e, getTitle(), JOptionPane.ERROR_MESSAGE);
    }
}

/**
 * Javadoc dokumentációt készít a fájlból a mellette levő doc mappába;
 * sikeres befejezéskor megnyitja.
 */
public void javadoc(String path){
    // Output goes to a doc folder beside the source file, created when missing, and the process
    // runs in that folder.
    File file=new File(path).getAbsoluteFile();
    File doc=new File(file.getParentFile(), "doc");
    doc.mkdirs();
    new ProcessRunner(new String[]{AppSettings.javadocPath, "-d", doc.getPath(), file.getPath()},
        environment(), "javadoc "+file.getName(), doc.getPath(), path, path, runningMenu,
        statusLabel, outputTabs, this).setMode(1);
}

/**
 * A ProcessRunner eseményei és a menüpontok.
 */
public void actionPerformed(ActionEvent e){
    // Events from a ProcessRunner carry an ID instead of a menu source: 1 opens index.html in the
    // directory named by the command, 2 passes the clicked console line on.
    Object source=e.getSource();
    if(source instanceof ProcessRunner){
        if(e.getID()==1){
            File index=new File(e.getActionCommand(), "index.html");
            if(index.exists()) new HelpFrame(helpViewer, index.getPath());
        }else if(e.getID()==2) openClickedLine(e.getActionCommand());
        return;
    }
    // Both the editor and the path come from activeTab; path is "" when no real tab has been
    // activated.
    TextEditorPanel panel=getActiveEditor();
    String path=activeTab.getTitle();
    if(source==newItem) newFile();
    else if(source==openItem){
        JFileChooser chooser=SwingUtil.createFileChooser(true, true);
        chooser.setCurrentDirectory(new File(AppSettings.homeDir));
        if(chooser.showOpenDialog(this)==JFileChooser.APPROVE_OPTION)
            openFile(chooser.getSelectedFile().getPath(), -1);
    }
    else if(source==openUrlItem) new UrlOpenDialog(this);
    else if(source==saveItem) saveFile(path);
    else if(source==saveAllItem) new FileSaveDialog(this, textLocation, 1).showDialog();
    else if(source==closeItem||source==popupCloseItem) closeTab(null, true);
    else if(source==closeAllItem) new FileSaveDialog(this, textLocation, 2).showDialog();
    else if(source==printItem&&activeTab instanceof PagePrintable)
        new PrintPreviewDialog(this, (PagePrintable)activeTab, PrinterJob.getPrinterJob().defaultPage());
    else if(source==exitItem) exit();
    else if(source==previousItem) textLocation.selectPrevious();
    else if(source==nextItem) textLocation.selectNext();
    else if(source==altItem) new AltInsertDialog(this);
    else if(source==unicodeItem) new UnicodeFrame(this);
    else if(source==analyzerItem) new ClassAnalyzeFrame(this, null);
    else if(source==browserItem) new JarViewDialog(this, 1, "").setVisible(true);
    else if(source==outputItem) setOutputPanelVisible(!isOutputPanelVisible());
    else if(source==optionsItem) new OptionsDialog(this);
    else if(source==jdkItem) new JdkOptionsDialog(this, filePanel);
    else if(source==parametersItem) new ParameterOptionsDialog(this);
    else if(source==languageItem){if(new LanguageDialog(this).showDialog()) localize();}
    else if(source==helpItem) new HelpFrame(this, "html/index.html");
    else if(source==jdkHelpItem) new HelpFrame(this, "JDKHELP");
    else if(source==aboutItem) new AboutDialog(this);
    else if(source==methodItem)
        new MethodInsertDialog(this, Messages.get("Menu.Edit.MethodInsert"), "methods", textLocation);
    else if(source==compileItem) compile(path);
    else if(source==runItem) run(path, true);
    else if(source==compileRunItem){if(compile(path)) run(path, true);}
    else if(source==javadocItem) javadoc(path);
    else if(source==appletItem) run(path, true);
    else if(source==sqlItem) run(path, false);
    else if(panel==null) return;
    else if(source==undoItem||source==redoItem){
        // Az editor csak fókusszal von vissza; a menü addig a gyökérpanelen tartja a
        // fókuszt, ezért a lépés akkor fut, amikor a fókusz már visszatért.
        final boolean undo=source==undoItem;
        javax.swing.SwingUtilities.invokeLater(new Runnable(){
            public void run(){if(undo) panel.undo(); else panel.redo();}
        });
    }
    else if(source==cutItem) panel.cut();
    else if(source==copyItem) panel.copy();
    else if(source==pasteItem) panel.paste();
    else if(source==deleteItem) panel.delete();
    else if(source==selectAllItem) panel.selectAll();
    else if(source==indentItem) panel.indent();
    else if(source==unindentItem) panel.unindent();
    else if(source==gotoLineItem) new GotoLineDialog(this, panel);
    else if(source==findItem) new SearchParameterDialog(this, panel, outputTabs);
}

/**
 * Egy konzolsorra kattintáskor megnyitja a sorban hivatkozott fájlt
 * a megadott sorban, pl. "at Foo.main(Foo.java:7)".
 * @param text A sor, újsor után a futtatott fájl útvonala.
 */
private void openClickedLine(String text){
    // The text is the clicked line, then a newline, then the path of the file that was run.
    int end=text.indexOf('\n');
    String line=end<0 ? text : text.substring(0, end);
    String source=end<0 ? "" : text.substring(end+1);
    // Takes the first "(Name.java:number)" group, e.g. "at Foo.main(Foo.java:7)" gives Foo.java
    // and 7; names containing parentheses or colons do not match.
    java.util.regex.Matcher m=java.util.regex.Pattern
        .compile("\\(([^():]+\\.java):(\\d+)\\)").matcher(line);
    if(!m.find()) return;
    File file=new File(new File(source).getAbsoluteFile().getParentFile(), m.group(1));
    if(file.exists()) openFileAtLine(file.getPath(), Integer.parseInt(m.group(2)));
}

// ---------------------------------------------------------------- állapot

/** Az aktív szerkesztő, vagy null. */
public TextEditorPanel getActiveEditor(){
    // Image, sound and other non-editor tabs give null, which disables editing commands in
    // actionPerformed.
    return activeTab instanceof TextEditorPanel ? (TextEditorPanel)activeTab : null;
}

/** Igaz, ha a szerkesztő terület aktív. */
public boolean isEditorActive(){return getActiveEditor()!=null;}

/** Az aktív szerkesztőre teszi a fókuszt. */
public void focusEditor(){textLocation.requestFocus();}

/** Az aktív fül. */
public void setActiveTab(TabView tab){
    // Menu states are refreshed only for text editors; other tabs leave undo, redo and selection
    // items as they were.
    activeTab=tab;
    if(tab instanceof TextEditorPanel){
        setUndoRedoEnabled(((TextEditorPanel)tab).canUndo(), ((TextEditorPanel)tab).canRedo());
        selectionChanged(((TextEditorPanel)tab).canCopy());
    }
}

/** A dokumentumokra ható menüpontok engedélyezése. */
public void setDocumentsOpen(boolean open){
    // After enabling, the active editor's state is reapplied so undo, redo, cut, copy and delete
    // do not stay enabled without reason.
    for(int i=0;i<documentItems.length;i++) documentItems[i].setEnabled(open);
    // a visszavonás és a kijelölés menüpontjai az aktív szerkesztő állapotát követik
    if(open) setActiveTab(activeTab);
}

/** Engedélyezi a visszavonás és az újra menüpontot. */
public void setUndoRedoEnabled(boolean undo, boolean redo){
    // Called from setActiveTab and, by its public signature, by editors whose history changes.
    undoItem.setEnabled(undo);
    redoItem.setEnabled(redo);
}

/** Kijelölés esetén engedélyezi a kivágást és a másolást. */
public void selectionChanged(boolean selected){
    // Delete follows the selection together with cut and copy.
    cutItem.setEnabled(selected);
    copyItem.setEnabled(selected);
    deleteItem.setEnabled(selected);
}

/** A szerkesztő fülek címei és ikonjai; a szerkesztők ikonja a szintaxisukat követi. */
public void refreshTabs(){
    // Icons are set only when AppSettings.fileIcon is on; the loop condition stops at once
    // otherwise.
    textLocation.updateAll(true);
    for(int i=0;AppSettings.fileIcon&&i<textLocation.getTabCount();i++){
        TabView tab=(TabView)textLocation.getComponentAt(i);
        if(tab.isDirty()) textLocation.setIconAt(i, javaIcon);
        else if(tab.hasTask()) textLocation.setIconAt(i, htmlIcon);
        else if(tab.isStarted()) textLocation.setIconAt(i, sqlIcon);
    }
}

/** A szerkesztő fülek helyi menüje. */
public JPopupMenu getPopupMenu(){return tabPopup;}

/** Üzenet az állapotsorban. */
public void showStatus(String message, int position){statusLabel.setText(message);}

/** A futó folyamatok menüje. */
public void setRunningMenuEnabled(boolean enabled){runningMenu.setEnabled(enabled);}

/** Ugyanaz, mint a setRunningMenuEnabled. */
public void setProcessMenuEnabled(boolean enabled){setRunningMenuEnabled(enabled);}

/**
 * Reports the flag, not the split's actual state.
 */
public boolean isOutputPanelVisible(){return outputVisible;}

public void setOutputPanelVisible(boolean visible){
    // The split is revalidated and repainted so the pane appears or disappears at once.
    outputVisible=visible;
    outputSplit.setVisibleParts(true, visible);
    outputSplit.revalidate();
    outputSplit.repaint();
}

/**
 * Megnyitja a fordító üzenetének fájlját, és a hiba sorára áll.
 */
public void showDiagnostic(Diagnostic diagnostic){
    // The diagnostic's detail is used as the file path; the jump only happens when the opened tab
    // is a text editor.
    openFile(diagnostic.getDetail(), -1);
    TextEditorPanel panel=getActiveEditor();
    if(panel!=null) panel.gotoLocation(diagnostic);
}

/**
 * Kijelöli a keresés találatát a dokumentumában.
 */
public void showSearchMatch(SearchMatch match, JTree tree){
    // After the match is selected, focus returns to the result tree so keyboard navigation there
    // can continue.
    openFile(match.getDocumentName(), -1);
    TextEditorPanel panel=getActiveEditor();
    if(panel!=null) panel.moveCaret(match.getStart(), match.getEnd());
    tree.requestFocus();
}

// ---------------------------------------------------------------- fogd és vidd

public void dragEnter(DropTargetDragEvent e){e.acceptDrag(DnDConstants.ACTION_COPY);}
/**
 * The remaining drag callbacks are empty; only enter and drop matter.
 */
public void dragOver(DropTargetDragEvent e){}
public void dropActionChanged(DropTargetDragEvent e){}
public void dragExit(DropTargetEvent e){}

/** A ráejtett fájlokat megnyitja. */
public void drop(DropTargetDropEvent e){
    // Any failure, such as a non-file transfer, reports the drop as unsuccessful instead of
    // throwing.
    try{
        e.acceptDrop(DnDConstants.ACTION_COPY);
        List files=(List)e.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
        // Each dropped file goes through openFile, so files already open are just reselected.
        for(int i=0;i<files.size();i++) openFile(((File)files.get(i)).getPath(), -1);
        e.dropComplete(true);
    }catch(Exception ex){e.dropComplete(false);}
}

/**
 * Belépési pont: beállítások, nyelv, főablak.
 */
public static void main(String[] args){
    // Runs before the frame is constructed.
    JdkOptionsDialog.detectDefaults();
    TellaNex tellaNex=new TellaNex();
    tellaNex.setVisible(true);
    // Warnings and startup help open only after the window is visible, with the frame as parent.
    if(AppSettings.showStartupWarnings) ErrorDialog.warnIfUnsupported(tellaNex);
    if(AppSettings.showStartupHelp) new HelpFrame(tellaNex, "html/index.html");
}
}
