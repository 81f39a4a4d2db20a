package eltetra.beallitasok;

import tellanex.AppSettings;
import tellanex.TellaNex;
import tellanex.Messages;
import tellanex.SwingUtil;
import calvovan.szoveg.TextChangeListener;
import calvovan.szoveg.CaretMoveListener;
import calvovan.szoveg.TextEditorPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

/**
 * Dialógus a szöveg gyors beillesztésére.
 */
public final class AltInsertDialog extends JDialog implements ActionListener, ListSelectionListener, CaretMoveListener, TextChangeListener, KeyListener, MouseListener {
  JPanel mainPanel = new JPanel();
  BorderLayout mainLayout = new BorderLayout();
  JPanel topPanel = new JPanel();
  BorderLayout topLayout = new BorderLayout();
  JPanel buttonPanel = new JPanel();
  JButton newButton = new JButton();
  JButton editButton = new JButton();
  JButton deleteButton = new JButton();
  JScrollPane listScroll = new JScrollPane();
  JTable table = new JTable();
  DefaultTableModel tableModel;
  FlowLayout buttonLayout = new FlowLayout();
  JPanel editorPanel = new JPanel();
  JLabel titleLabel = new JLabel();
  BorderLayout editorLayout = new BorderLayout();
  private TextEditorPanel editor = new TextEditorPanel(null, ""); //szöveg szerkesztője
  private boolean editorListening=true; //szeretnénk-e kezelni a szerkesztő eseményeit
  private Vector alts=new Vector(); //alt szövegbeillesztők (AltEntry), ezekből alakul ki a
                           //lista modellje ahogy beállítjuk
  public static Vector sharedAlts = new Vector(); //példányosított gyorsbillentyűk listája (a konfigurációban szereplők)
  private static final String lineSeparator = AppSettings.lineSeparator;
  JPanel bottomPanel = new JPanel();
  BorderLayout bottomLayout = new BorderLayout();
  JPanel leftPanel = new JPanel();
  JButton insertButton = new JButton();
  JButton cancelButton = new JButton();
  JButton okButton = new JButton();
  JPanel rightPanel = new JPanel();
  FlowLayout rightLayout = new FlowLayout();
  private TellaNex tellaNex; //szülő objektum tárolása
  JButton helpButton = new JButton();

  //a beillesztők betöltése az osztály betöltésekor
  static {
    loadAlts(null, null);
  }


  public AltInsertDialog(TellaNex owner) {
    super(owner, Messages.getString("AltInsertDialog.Title"), true);
    tellaNex = owner;
    enableInputMethods(true);
    try {
      initComponents();
      pack();
      initTable();
      setLocationRelativeTo(owner);
      setVisible(true);
    }
    catch(Exception ex) {
      ex.printStackTrace();
    }
  }


  public AltInsertDialog()
  {
    this(null);
  }

  //Komponensek létrehozása
  private void initComponents() throws Exception {
    mainPanel.setLayout(mainLayout);
    topPanel.setLayout(topLayout);
    buttonPanel.setLayout(buttonLayout);
    buttonLayout.setAlignment(FlowLayout.LEFT);
    editorPanel.setLayout(editorLayout);
    editor.setPreferredSize(new Dimension(350, 140));
    bottomPanel.setLayout(bottomLayout);
    Messages.setButtonText(newButton, "AltInsertDialog.New");
    Messages.setButtonText(editButton, "AltInsertDialog.Edit");
    Messages.setButtonText(deleteButton, "AltInsertDialog.Delete");
    Messages.setButtonText(insertButton, "AltInsertDialog.Insert");
    Messages.setButtonText(cancelButton, "Cancel");
    Messages.setButtonText(okButton, "Ok");
    titleLabel.setText(Messages.getString("AltInsertDialog.Text"));
    cancelButton.addActionListener(this);
    insertButton.addActionListener(this);
    insertButton.setEnabled(tellaNex != null && tellaNex.getActiveEditor() instanceof TextEditorPanel &&
                            tellaNex.getActiveEditor().isEditable());
    okButton.addActionListener(this);
    helpButton.setIcon(TellaNex.helpIcon);
    helpButton.setMargin(new Insets(0,0,0,0));
    helpButton.addActionListener(this);
    rightPanel.setLayout(rightLayout);
    rightLayout.setAlignment(FlowLayout.RIGHT);
    getContentPane().add(mainPanel);
    mainPanel.add(topPanel,  BorderLayout.NORTH);
    topPanel.add(buttonPanel,  BorderLayout.SOUTH);
    buttonPanel.add(newButton, null);
    buttonPanel.add(editButton, null);
    buttonPanel.add(deleteButton, null);
    topPanel.add(listScroll, BorderLayout.CENTER);
    mainPanel.add(editorPanel,  BorderLayout.CENTER);
    editorPanel.add(titleLabel,  BorderLayout.NORTH);
    editorPanel.add(editor,  BorderLayout.CENTER);
    mainPanel.add(bottomPanel, BorderLayout.SOUTH);
    bottomPanel.add(leftPanel, BorderLayout.WEST);
    leftPanel.add(insertButton, null);
    bottomPanel.add(rightPanel, BorderLayout.CENTER);
    rightPanel.add(okButton, null);
    rightPanel.add(cancelButton, null);
    rightPanel.add(helpButton, null);
    editor.setFullMenu(false);
    editor.setMarginLineShown(false);
    editor.setStatusVisible(false);
    editor.setTitle("java.java");
    editor.setEditable(false);
    editor.addCaretMoveListener(this);
    editor.addTextChangeListener(this);
    listScroll.getViewport().add(table, null);
    tableModel = new DefaultTableModel() {
      //a cellák nem szerkeszthetők, csak kijelölhetők
      public final boolean isCellEditable(int row, int column) {
        return false;
      }
    };
    table.setModel(tableModel);
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    listScroll.setPreferredSize(new Dimension(350, 140));
    table.getSelectionModel().addListSelectionListener(this);
    table.addKeyListener(this);
    table.addMouseListener(this);
    newButton.addActionListener(this);
    editButton.addActionListener(this);
    deleteButton.addActionListener(this);
    setEditEnabled(false);
  }


  //Alt beillesztők betöltése fájlból
  //Ha megadjuk, kiírja a táblába és a kapott vektorba is
  private static void loadAlts(DefaultTableModel model, Vector v)
  {
    //beillesztés konfigurációs adatainak beolvasása, ha lehet
    try {
      //korábbi tartalom eltávolítása
      sharedAlts.removeAllElements();
      //a konfigurációs fájl teljes beolvasása
      BufferedInputStream bufInput = new BufferedInputStream(new FileInputStream(AppSettings.getConfigDirectory()+"AltBeilleszto.properties"));
      // available() is taken as the whole file length and a single read() is trusted to fill the
      // buffer; a shorter read leaves trailing zero bytes in the text.
      byte[] bytes = new byte[bufInput.available()];
      bufInput.read(bytes, 0, bytes.length);
      bufInput.close();
      String altBeilleszto = new String(bytes, 0, bytes.length);
      // Line endings are normalized first so the tokenizer can split on '\n' alone, whatever
      // separator the file was saved with.
      altBeilleszto = new String(SwingUtil.normalizeText(altBeilleszto, false, false));
      // Delimiters are returned too, so an empty line inside a SZOVEG block is kept; elsewhere a
      // lone "\n" token matches no key and is skipped.
      StringTokenizer stringTokenizer =new StringTokenizer(altBeilleszto,"\n",true);
      int point = 0;
      String line;
      // Each field starts as a sentinel, and an entry is only built once all four have been read,
      // in any order.
      char altChar=(char)-1; //érvénytelen alt+ érték
      int caretRow=-1; //érvénytelen kurzorhelyzet
      String description=null; //érvénytelen leírás
      String text = null; //érvénytelen szöveg
      while (stringTokenizer.hasMoreTokens())
      {
        //beolvasás sorról sorra
        line=stringTokenizer.nextToken();
        //ha a sorban volt # karakter, akkor a komment részt levágja a sorról
        if ( (point = line.indexOf('#')) > -1)
          line=line.substring(0,point);
        //alt+ érték megadása
        if(AppSettings.hasKey(line, "ALT+"))
          try {
            // Only the first character of the value is kept; an empty value throws and leaves the
            // key at its sentinel, so that block never forms an entry.
            altChar = AppSettings.parseStringValue(line).charAt(0);
          }
          catch(Exception exc) {
            ;// hiba esetén a char érvénytelen karakterként marad
          }
        else if(AppSettings.hasKey(line, "LEIRAS"))
          description = AppSettings.parseStringValue(line);
        else if(line.startsWith("SZOVEG:")) {
          //a szöveg a SZOVEG: utáni sorban kezdődik (a SZOVEG: sor végjelét átlépjük)
          if( stringTokenizer.hasMoreTokens() )
            stringTokenizer.nextToken();
          if( stringTokenizer.hasMoreTokens() )
            line = stringTokenizer.nextToken();
          //amíg nem volt szöveg vége karakter (\f) és vannak további sorok, mindegyik sor hozzáfűzése
          StringBuffer buffer=new StringBuffer("");
          // Lines are gathered until one holds the '\f' end marker; if the file ends first, the
          // last line is appended whole.
          while( (point = line.indexOf('\f')) < 0 && stringTokenizer.hasMoreTokens()) {
            // Lines and their '\n' delimiters are appended as read, so a text of "a\n\nb\f" becomes
            // "a\n\nb" with no trailing newline.
            buffer.append(line); //a beolvasott sor vagy sorvégjel hozzáfűzése az eredményhez
            if(stringTokenizer.hasMoreTokens())
              line = stringTokenizer.nextToken();
          }
          if(point<0)
            buffer.append(line); //ha nincsen a sorban lapvégjel, akkor teljes egészében hozzáadódik az eredményhez
          else
            buffer.append(line.substring(0, point)); // ha volt, akkor csak az addig tartó része kerül az eredménybe
          text = buffer.toString();
        }
        else if (AppSettings.hasKey(line, "KURZOR")) {
          // Negative caret values are clamped to 0, because -1 is the "not read yet" sentinel and
          // must not block the entry.
          caretRow = AppSettings.parseIntValue(line);
          if(caretRow<0)
            caretRow=0;
        }

        //ha összejött minden adat a beillesztéshez, akkor új AltEntry a vektorba
        if(altChar!=(char)-1 && caretRow!=-1 && description!=null && text!=null) {
          // Linear scan for the first element not less than the new one, keeping sharedAlts
          // sorted; equal keys go before existing ones.
          int i=0;
          AltEntry newEntry = new AltEntry(altChar, description, text, caretRow);
          //rendezés beillesztéskor
          while(i<sharedAlts.size() && ((AltEntry)sharedAlts.get(i)).compareTo(newEntry)<0)
            i++;
          sharedAlts.insertElementAt(newEntry, i);
          //változók visszaállítása érvénytelen értékre
          altChar=(char)-1; //érvénytelen alt+ érték
          caretRow=-1; //érvénytelen kurzorhelyzet
          description=null; //érvénytelen leírás
          text = null; //érvénytelen szöveg
        }
      }
    }
    catch(Exception exc)
    {
      //alapértelmezett beillesztők, ha a konfigurációs fájl nem létezik
      File loadTest = new File(AppSettings.getConfigDirectory()+"AltBeilleszto.properties");
      // Defaults are used only when the file is missing; a file that exists but fails to parse
      // leaves whatever was read before the error.
      if(!loadTest.exists()) {
        sharedAlts.removeAllElements();
        // The caret numbers are offsets into the text, e.g. 6 in "class  {" puts the cursor
        // between the two spaces after "class".
        sharedAlts.add(new AltEntry('c',"class","class  {\n  \n}",6));
        sharedAlts.add(new AltEntry('d',"doc comment","/*\n *\n *\n *\n *\n *\n */",2));
        sharedAlts.add(new AltEntry('f',"for","for (int i=0 ; i<; i++){\n  \n}",17));
        sharedAlts.add(new AltEntry('s',"switch","switch(){\n  case : break;\n}",7));
        sharedAlts.add(new AltEntry('p',"println","System.out.println(\"\");",20));
        sharedAlts.add(new AltEntry('t',"try","try{\n  \n}catch(Exception exc){\n  exc.printStackTrace();\n}",7));
        sharedAlts.add(new AltEntry('W',"do while","do{\n  \n}while();",14));
        sharedAlts.add(new AltEntry('w',"while","while(){\n  \n}",6));
      }
    }

    if(model!=null) {
      //korábbi sorok törlése
      while(model.getRowCount()>0)
        model.removeRow(0);
      //sorok beállítása
      for(int i=0; i<sharedAlts.size();++i) {
        // The model was just emptied, so i always equals the row count here and insertRow acts as
        // an append.
        if(  i<=model.getRowCount())
          model.insertRow(i, ((AltEntry)sharedAlts.get(i)).toRow());
        else
          model.addRow(((AltEntry)sharedAlts.get(i)).toRow());
      }
    }
    if(v!=null) {
      //sharedAlts átmásolása a paraméterben kapott vektorba
      v.removeAllElements();
      for(int i=0; i<sharedAlts.size(); ++i) {
        AltEntry old = (AltEntry)sharedAlts.get(i); //régi adatok kinyerése
        //másolat készítése
        v.add(new AltEntry(old.getKey(), old.getDescription(),old.getText(), old.getCaret()));
      }
    }
  }


  //Alt beillesztési adatok mentése fájlba
  private void saveAlts()
  {
    try {
      // The text is written with '\f' as end marker and lines converted to the platform separator,
      // matching what loadAlts expects when it reads back.
      FileWriter writer = new FileWriter(AppSettings.getConfigDirectory()+"AltBeilleszto.properties");
      writer.write("#Free Java Alt beilleszt\u0151 adatait tartalmaz\u00F3 f\u00E1jl.".concat(lineSeparator));
      writer.write("#Az \u00E9rt\u00E9kek k\u00F6t\u00F6tt sorrend\u00FCek.".concat(lineSeparator));
      writer.write(new StringBuffer("#Ne v\u00E1ltoztassa meg a tartalm\u00E1t, ha nem \u00E9rt hozz\u00E1!").append(lineSeparator).append(lineSeparator).toString());
      for(int i=0; i<alts.size(); ++i) {
        AltEntry entry = (AltEntry)alts.get(i);
        writer.write(new StringBuffer("ALT+=").append(entry.getKey()).append(lineSeparator).toString());
        writer.write(new StringBuffer("LEIRAS=").append(entry.getDescription()).append(lineSeparator).toString());
        writer.write(new StringBuffer("KURZOR=").append(entry.getCaret()).append(lineSeparator).toString());
        writer.write(new StringBuffer("SZOVEG:").append(lineSeparator)
                              .append(SwingUtil.convertLineSeparators(entry.getText(), false)).append("\f")
                              .append(lineSeparator).append(lineSeparator).toString());
      }
      writer.close();
    }
    catch(Exception exc){
      //mentési hiba: a felhasználó értesítése
      JOptionPane.showMessageDialog(this, exc.toString(), getTitle(), JOptionPane.ERROR_MESSAGE);
    }
    // Assigned even if writing failed, so the in-memory list follows the dialog edits regardless
    // of disk state.
    sharedAlts=alts;
  }


  //Alt beillesztő tábla inicializálása
  private void initTable()
  {
    tableModel.addColumn("Alt +");
    tableModel.addColumn(Messages.getString("AltInsertDialog.Description"));
    table.getColumnModel().getColumn(0).setMaxWidth(400);
    table.getColumnModel().getColumn(0).setMinWidth(80);
    // This later call overrides the 80 minimum set just above, leaving 10 as the effective minimum
    // width.
    table.getColumnModel().getColumn(0).setMinWidth(10);
    //a beillesztők betöltése a táblába és a helyi listába
    loadAlts(tableModel, alts);
  }


  //Szerkesztés gombok és szerkesztés engedélyezése
  private void setEditEnabled(boolean onOff)
  {
    editButton.setEnabled(onOff);
    deleteButton.setEnabled(onOff);
    editor.setEnabled(onOff);
    editor.setStatusIcon(onOff);
    if(!onOff) {
      // Clearing the editor keeps no stale text showing when no row is selected.
      editor.setText("");
      editor.setDirty(true);
    }
  }


  //Új beillesztő felvétele a listába
  private void addAlt(AltEntry entry)
  {
    int i=0;
    //rendezett beszúrás
    while(i<alts.size() && ((AltEntry)alts.get(i)).compareTo(entry)<0)
      i++;
    alts.insertElementAt(entry, i);
    //beszúrás a táblába
    if(i<=tableModel.getRowCount()) //ha a beszúrási hely a táblán belül van,
      tableModel.insertRow(i, entry.toRow());   //akkor a helyére szúrjuk be
    else
      tableModel.addRow(entry.toRow());    //különben a végére fűzzük
  }


  //Módosult beillesztő felülírása a listában
  private void replaceAlt(AltEntry entry)
  {
    // indexOf uses AltEntry equality; if the entry is already present it is removed first so a
    // changed key can re-sort to a new position.
    int i=alts.indexOf(entry);
    if(i>=0 ) {
      alts.remove(i);//esetleges előző érték törlése
      tableModel.removeRow(i);
    }
    addAlt(entry);//majd hozzáadása a listához
    // One row means the list just went from empty to non-empty, so editing is switched back on.
    if(tableModel.getRowCount()==1)
      setEditEnabled(true);
    i=alts.indexOf(entry);
    if(i>=0)
      table.setRowSelectionInterval(i, i); //az új elem legyen a kijelölt elem
  }


  //Új beillesztő felvétele
  private void newAlt()
  {
    AltEntry newEntry=null;
    AltLineDialog dialog = new AltLineDialog(this);
    newEntry = dialog.showDialog(null, alts);
    if(newEntry!=null) {
      replaceAlt(newEntry);
      showSelected();
      editor.requestFocus();
    }
  }


  //Szerkesztés: AltLineDialog megnyitása a kijelölt sorral
  private void editAlt()
  {
    // Assumes a selected row; the edit button is only enabled while rows exist.
    AltEntry selEntry = (AltEntry) alts.get(table.getSelectedRow()); //szerkesztés
    AltEntry newEntry = new AltLineDialog(this).showDialog(selEntry, alts);
    if(newEntry!=null) {
      replaceAlt(newEntry);
      showSelected();
    }
  }


  //Az aktuálisan kijelölt rekord törlése a táblából és a listából
  private void deleteAlt()
  {
    String[] options = { Messages.getString("Yes"), Messages.getString("Cancel") };
    int index = table.getSelectedRow();
    int selIndex = JOptionPane.showOptionDialog(this,
                                      Messages.format("AltInsertDialog.DeleteText",
                                                 tableModel.getValueAt(index, 0),
                                                 tableModel.getValueAt(index, 1)),
                                      Messages.getString("AltInsertDialog.DeleteTitle"),
                                      JOptionPane.DEFAULT_OPTION,
                                      JOptionPane.QUESTION_MESSAGE,
                                      null,
                                      options, options[0]
                                    );
    if(selIndex==0)
    {
      // The selection is read again after the modal prompt, and the row is removed from the table
      // and alts at the same index to keep them aligned.
      index = table.getSelectedRow();
      tableModel.removeRow(index);
      alts.remove(index);
      if(tableModel.getRowCount()==0)
        setEditEnabled(false);
      else {
        // After deleting the last row, selection moves to the new last row instead of past the
        // end.
        if(index<tableModel.getRowCount())
          table.setRowSelectionInterval(index, index);
        else
          table.setRowSelectionInterval(table.getRowCount()-1, table.getRowCount()-1);
      }
      showSelected();
    }
  }


  //a szerkesztő eseménye: a kurzorpozíció mentése a kijelölt AltEntryben
  public final void caretMoved(int column, int line, int offset)
  {
    // Caret events caused by showSelected loading text are ignored so they do not overwrite the
    // stored caret.
    if(!editorListening)
      return;
    int index=table.getSelectedRow();
    if( index>=0 ) {
      ((AltEntry)alts.get(index)).setCaret(offset);
    }
  }


  //Kijelölt sornak megfelelő szerkesztési mód meghatározása
  //(a szöveg alapján figyeli, hogy html-e vagy nem)
  private void updateEditorMode(int index)
  {
    try {
      String s = ((AltEntry)alts.get(index)).getText();
      int i=0;
      //szóközök átugrása
      while(i<s.length() && (s.charAt(i)==' ' || s.charAt(i)=='\n'))
        i++;
      // Text of only spaces and newlines makes charAt throw here, which is swallowed and leaves
      // the mode as it was.
      if(s.charAt(i)=='<')
        editor.setTitle("html.html");
      else
        editor.setTitle("java.java");
    }
    catch(Exception exc){}
  }


  //szerkesztő szinkronizációs eseménye: az AltEntrybe mentjük a szerkesztő megváltozott szövegét
  public final void textChanged ()
  {
    int index=table.getSelectedRow();
    if( index>=0 )
      ((AltEntry)alts.get(index)).setText(editor.getText());
    // Called even with index -1; the exception from alts.get is caught inside updateEditorMode.
    updateEditorMode(index);
  }


  //Az aktuális kijelölt rekord megjelenítése a szerkesztőben
  private void showSelected()
  {
    int index=table.getSelectedRow();
    if( index >= 0 )
    {
      // Listening is paused during load, because setText and setCaretPosition fire caret events
      // that would write back into the entry.
      editorListening=false;
      updateEditorMode(index);
      AltEntry entry = ((AltEntry)alts.get(index));
      editor.setText(entry.getText());
      editor.setDirty(true);
      editor.setCaretPosition(entry.getCaret());
      editorListening=true;
    }
  }


  //Kiválasztott szöveg beszúrása az aktív szerkesztőbe
  private void insertSelected()
  {
    if(tellaNex != null && tellaNex.getActiveEditor() instanceof TextEditorPanel) {
      int index=table.getSelectedRow();
      if(index>=0 ) {
        //kijelölt rekord adatainak lekérdezése a vektorból
        AltEntry selectedEntry = (AltEntry)alts.get(index);
        //az aktuális szerkesztőnek átadjuk a szöveget és a kurzorpozíciót
        ((TextEditorPanel)tellaNex.getActiveEditor()).findText(selectedEntry.getText(), selectedEntry.getCaret());
        // Inserting also saves the list, like Ok, so edits made before an insert are kept.
        saveAlts();
        setVisible(false);
      }
    }
  }

  //Szükséges KeyListener esemény
  public final void keyPressed(KeyEvent e)
  {
    //beillesztés ENTER-re
    if(e.getKeyCode()==KeyEvent.VK_ENTER) {
      e.consume();
      insertSelected();
    }//Új gomb fókuszálása TAB-ra
    else if(e.getKeyCode()==KeyEvent.VK_TAB) {
      e.consume();
      newButton.requestFocus();
    }
  }
  //Szükséges KeyListener esemény
  public final void keyTyped(KeyEvent e)
  {
  }
  //Szükséges KeyListener esemény
  public final void keyReleased(KeyEvent e)
  {
    //Kijelölt sor szinkronizálása a szerkesztőben
    showSelected();
  }

  //Szükséges MouseListener esemény
  public final void mouseEntered(MouseEvent e)
  {
  }
  //Szükséges MouseListener esemény
  public final void mouseExited(MouseEvent e)
  {
  }
  //Szükséges MouseListener esemény
  public final void mousePressed(MouseEvent e)
  {
  }
  //Szükséges MouseListener esemény
  public final void mouseReleased(MouseEvent e)
  {
  }
  //Szükséges MouseListener esemény
  public final void mouseClicked(MouseEvent e)
  {
    Object source = e.getSource();
    // Only a double click with the left button alone inserts; any extra modifier key prevents it.
    if( source == table && e.getModifiers()==InputEvent.BUTTON1_MASK && e.getClickCount()>=2 ) {
      insertSelected();
    }
  }

  //Szükséges ListSelectionListener esemény
  public final void valueChanged(ListSelectionEvent e)
  {
    // Only the adjusting events are handled here; keyboard moves are synced through keyReleased
    // instead.
    if( e.getValueIsAdjusting() ) {
      //Kijelölt sor szinkronizálása a szerkesztőben
      showSelected();
    }
  }

  //Szükséges actionEvent esemény
  public final void actionPerformed(ActionEvent e)
  {
    Object source = e.getSource();
    if( source == okButton ) {
      saveAlts();
      setVisible(false);
    }
    else if( source == cancelButton ) {
      setVisible(false);
    }
    else if( source == insertButton ) {
      insertSelected();
    }
    else if( source == newButton ) {
      newAlt();
    }
    else if( source == editButton ) {
      editAlt();
    }
    else if( source == deleteButton ) {
      deleteAlt();
    }
    else if( source == helpButton ) {
      new eltetra.HtmlViewDialog(this, "html/index.html", "altinsert.html");
    }
  }

  //Objektum billentyűzet eseménye, esc figyelésére
  protected final void processKeyEvent(KeyEvent e)
  {
    super.processKeyEvent(e);
    //Escape figyelés
    if(e.getID() == KeyEvent.KEY_PRESSED) {
      if(e.getKeyCode() == KeyEvent.VK_ESCAPE) {
        setVisible(false);
      }
      else if(e.getKeyCode() == KeyEvent.VK_TAB) {
      }
    }
  }

  //Objektum calvovan eseménye: átméretezéskor a kijelölt sor újramegjelenítése
  protected final void processComponentEvent(ComponentEvent e)
  {
    super.processComponentEvent(e);
    if( e.getID() == ComponentEvent.COMPONENT_RESIZED ) {
      //Kijelölt sor szinkronizálása a szerkesztőben
      showSelected();
    }
  }

  //Ablakra jellemző eseményeket kezeli (megnyitás, bezárás)
  protected final void processWindowEvent(WindowEvent e)
  {
    if( e.getID() == WindowEvent.WINDOW_OPENED ) {
      //Első sor kijelölése és szinkronizálása a szerkesztőben
      if(tableModel.getRowCount()>0) {
        setEditEnabled(true);
        // Selecting the first row on open also turns editing on, which initComponents left
        // disabled.
        table.setRowSelectionInterval(0, 0);
        table.requestFocus();
        showSelected();
      }
    }
    else if( e.getID() == WindowEvent.WINDOW_CLOSING ) {
      setVisible(false);
    }
  }
}
