/*
 * Opens a single analysis window that loads a class by name and prints its package, modifiers,
 * superclass chain, interfaces, inner classes, constructors, fields and methods as text, using
 * Java reflection. Twelve check boxes pick which sections appear, and every change to a box, the
 * class combo, All/None or Analyze ends in analyzeClass, which rebuilds the whole text. A static
 * reference to the open frame keeps one window alive, and later requests are routed to it. The
 * fields listening and lastClassName are shared by all handlers to suppress repeated or nested
 * analysis runs. Box states, combo history and window bounds are read from AppSettings on opening
 * and written back on closing.
 */
package eltetra;

import tellanex.AppSettings;
import tellanex.TellaNex;
import tellanex.Messages;
import tellanex.SwingUtil;
import calvovan.szoveg.SourceRenderer;
import calvovan.szoveg.TextEditorPanel;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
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
import java.io.File;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;

public final class ClassAnalyzeFrame extends JFrame implements ActionListener, ItemListener, KeyListener {
  /**
   * The one frame currently open, or null. It is set at the end of the full constructor and
   * cleared in closeWindow, and while it is non-null a new constructor call only forwards its
   * class name to this frame.
   */
  private static JFrame openFrame = null;
  /**
   * Names that are always reported as not found. Arrays.binarySearch is used on it, so any entries
   * must be sorted in ascending order for a lookup to be reliable.
   */
  private static String[] excludedClasses = new String[0];
  JPanel optionsPanel = new JPanel();
  GridLayout optionsLayout = new GridLayout();
  JCheckBox packageBox = new JCheckBox();
  JPanel checkBoxPanel = new JPanel();
  JCheckBox superClassBox = new JCheckBox();
  JCheckBox visibilityBox = new JCheckBox();
  JCheckBox allSuperClassBox = new JCheckBox();
  JCheckBox interfaceBox = new JCheckBox();
  JCheckBox innerClassBox = new JCheckBox();
  JCheckBox constructorBox = new JCheckBox();
  JCheckBox allPublicConstructorBox = new JCheckBox();
  JCheckBox allPublicFieldBox = new JCheckBox();
  JCheckBox fieldBox = new JCheckBox();
  JCheckBox allPublicMethodBox = new JCheckBox();
  JCheckBox methodBox = new JCheckBox();
  JPanel topPanel = new JPanel();
  JPanel selectButtonPanel = new JPanel();
  JButton allButton = new JButton();
  JButton noneButton = new JButton();
  TextEditorPanel resultArea = new TextEditorPanel(null, "");
  /**
   * Syntax mode of resultArea, created in initComponents; analyzeClass unlocks its text before
   * each setText.
   */
  SourceRenderer sourceRenderer;
  boolean listening = true;  // for check boxes -- avoid to run algorithm twice
  BorderLayout topLayout = new BorderLayout();
  JPanel buttonPanel = new JPanel();
  JButton analyzeButton = new JButton();
  JPanel classInputPanel = new JPanel();
  JComboBox classComboBox = new JComboBox(); // editável
  GridBagLayout classLayout = new GridBagLayout();
  private TellaNex host;
  JButton browseButton = new JButton();
  JButton helpButton = new JButton();
  /**
   * Name of the class whose text is currently shown. analyzeClass skips the work when asked for
   * this same name again; setting it to null forces the next call to rebuild.
   */
  String lastClassName = null;

  /**
   * Builds only the components: no title, no host, no sizing, no settings and no registration in
   * openFrame.
   */
  public ClassAnalyzeFrame() {
    try {
      this.initComponents();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * The owner is used for the wait cursor and for centring, and is kept as host for the browse
   * dialog. className may be null, in which case nothing is analysed on opening.
   */
  public ClassAnalyzeFrame(TellaNex owner, Object className) {
    super(Messages.get("ClassAnalyzeFrame.Title")); // title
    host = owner;
    // When a frame is already open it is de-iconified, shown and asked to analyse className, and
    // this new instance returns without building any components or becoming visible.
    if (openFrame != null) {  // csak egy ClassAnalyzerFrame lehet nyitva
      if (openFrame.getState() == JFrame.ICONIFIED) {
        openFrame.setState(JFrame.NORMAL);
      }
      openFrame.setVisible(true);
      ((ClassAnalyzeFrame)openFrame).selectAndAnalyze(className);
      return;
    }
    // The owner shows a wait cursor while the components are built and the first analysis runs,
    // and it is reset at the end of this constructor.
    owner.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    this.setIconImage(TellaNex.appIcon);
    try {
      this.initComponents();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    pack();
    Dimension ownerSize = owner.getSize();
    // After pack the width is widened by 120 pixels and the frame is centred on the owner: an
    // owner of 1000x800 at (100,50) and a frame of 500x400 give the location (350,250).
    setSize(getWidth() + 120, getHeight());
    setLocation(
      (ownerSize.width - getWidth()) / 2 + owner.getX(),
      (ownerSize.height - getHeight()) / 2 + owner.getY());
    // Runs after centring so that saved bounds, when all four exist, replace the centred position.
    restoreSettings();
    setVisible(true);
    // The frame must be visible and its boxes restored before this call, because analyzeClass
    // reads the box states to decide which sections to write.
    selectAndAnalyze(className);
    // Set only after the first analysis, so the single-window check above applies from the next
    // constructor call on.
    openFrame = this;
    classComboBox.requestFocus();
    owner.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
  }

  /**
   * Component initialization
   **/
  private void initComponents() throws Exception {
    // Twelve rows, one for each check box. setAllChecked casts every child of checkBoxPanel to
    // JCheckBox, so only check boxes may be added to that panel.
    this.optionsLayout.setRows(12);
    this.optionsLayout.setColumns(1);
    this.checkBoxPanel.setLayout(optionsLayout);
    this.topPanel.setLayout(topLayout);
    this.packageBox.setText(Messages.get("ClassAnalyzeFrame.Package")); // package
    this.visibilityBox.setText(Messages.get("ClassAnalyzeFrame.Visibility")); // visibility
    this.superClassBox.setText(Messages.get("ClassAnalyzeFrame.SuperClass")); // super class
    this.allSuperClassBox.setText(Messages.get("ClassAnalyzeFrame.AllSuperClass")); // all super class
    this.interfaceBox.setText(Messages.get("ClassAnalyzeFrame.Interface")); // interface
    this.innerClassBox.setText(Messages.get("ClassAnalyzeFrame.InnerClass")); // inner class
    this.constructorBox.setText(Messages.get("ClassAnalyzeFrame.Constructor")); // constructor
    this.allPublicConstructorBox.setText(Messages.get("ClassAnalyzeFrame.AllPublicConstructor")); // all public constructor
    this.allPublicFieldBox.setText(Messages.get("ClassAnalyzeFrame.AllPublicField")); // all public field
    this.fieldBox.setText(Messages.get("ClassAnalyzeFrame.Field")); // field
    this.allPublicMethodBox.setText(Messages.get("ClassAnalyzeFrame.AllPublicMethod")); // all public method
    this.methodBox.setText(Messages.get("ClassAnalyzeFrame.Method")); // method
    Messages.localize(this.allButton, "All"); // all
    Messages.localize(this.noneButton, "None"); // none
    Messages.localize(this.analyzeButton, "ClassAnalyzeFrame.Analyze"); // analyze
    this.analyzeButton.setToolTipText(Messages.get("ClassAnalyzeFrame.SelectedAnalyze"));
    this.helpButton.setIcon(TellaNex.helpIcon);
    this.helpButton.setMargin(new Insets(0, 0, 0, 0));
    this.analyzeButton.addActionListener(this);
    // The combo is editable so a class name can be typed. Its item events run analysis through
    // itemStateChanged.
    this.classComboBox.setEditable(true);
    this.classComboBox.setMaximumRowCount(10);
    this.classComboBox.addItemListener(this);
    this.classInputPanel.setLayout(classLayout);
    this.browseButton.setText("...");
    this.browseButton.setMargin(new Insets(0, 0, 0, 0));
    this.browseButton.setMnemonic('.');
    this.browseButton.addActionListener(this);
    selectButtonPanel.add(allButton, null);
    selectButtonPanel.add(noneButton, null);
    getContentPane().add(optionsPanel,  BorderLayout.WEST);
    optionsPanel.add(checkBoxPanel, null);
    checkBoxPanel.add(packageBox, null);
    checkBoxPanel.add(visibilityBox, null);
    checkBoxPanel.add(superClassBox, null);
    checkBoxPanel.add(allSuperClassBox, null);
    checkBoxPanel.add(interfaceBox, null);
    checkBoxPanel.add(innerClassBox, null);
    checkBoxPanel.add(constructorBox, null);
    checkBoxPanel.add(allPublicConstructorBox, null);
    checkBoxPanel.add(fieldBox, null);
    checkBoxPanel.add(allPublicFieldBox, null);
    checkBoxPanel.add(methodBox, null);
    checkBoxPanel.add(allPublicMethodBox, null);
    getContentPane().add(topPanel,  BorderLayout.NORTH);
    topPanel.add(selectButtonPanel,  BorderLayout.WEST);
    topPanel.add(buttonPanel,  BorderLayout.EAST);
    buttonPanel.add(analyzeButton, null);
    buttonPanel.add(helpButton, null);
    topPanel.add(classInputPanel,  BorderLayout.CENTER);
    // The combo takes the spare width (weightx 1.0, horizontal fill), and the browse button beside
    // it keeps its own width and stretches only vertically.
    classInputPanel.add(classComboBox,
        new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    classInputPanel.add(browseButton,
        new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
    getContentPane().add(resultArea,  BorderLayout.CENTER);
    noneButton.addActionListener(this);
    allButton.addActionListener(this);
    helpButton.addActionListener(this);
    innerClassBox.addItemListener(this);
    packageBox.addItemListener(this);
    visibilityBox.addItemListener(this);
    interfaceBox.addItemListener(this);
    constructorBox.addItemListener(this);
    allPublicConstructorBox.addItemListener(this);
    superClassBox.addItemListener(this);
    methodBox.addItemListener(this);
    fieldBox.addItemListener(this);
    allSuperClassBox.addItemListener(this);
    allPublicMethodBox.addItemListener(this);
    allPublicFieldBox.addItemListener(this);
    // The result area is set up as a bare viewer: no status line, status icon, margin line or full
    // menu, and a SourceRenderer as syntax mode.
    resultArea.setStatusVisible(false);
    resultArea.setStatusIcon(false);
    resultArea.setMarginLineShown(false);
    resultArea.setFullMenu(false);
    resultArea.setSyntaxMode(sourceRenderer = new SourceRenderer(null));
  }

  /**
   * Beállítja az attribútumokat a paraméterfileból.
   **/
  private void restoreSettings() {
    // Integer.MIN_VALUE in any of the four saved values means no bounds were stored, and then the
    // centred location and packed size remain.
    if ((AppSettings.classAnalyzerX != Integer.MIN_VALUE) && (AppSettings.classAnalyzerY != Integer.MIN_VALUE) &&
        (AppSettings.classAnalyzerWidth != Integer.MIN_VALUE) && (AppSettings.classAnalyzerHeight != Integer.MIN_VALUE)) {
      this.setLocation(AppSettings.classAnalyzerX, AppSettings.classAnalyzerY);
      this.setSize(AppSettings.classAnalyzerWidth, AppSettings.classAnalyzerHeight);
    }
    this.innerClassBox.setSelected(AppSettings.classAnalyzerInnerClass);
    this.packageBox.setSelected(AppSettings.classAnalyzerPackage);
    this.visibilityBox.setSelected(AppSettings.classAnalyzerVisibility);
    this.interfaceBox.setSelected(AppSettings.classAnalyzerInterface);
    this.constructorBox.setSelected(AppSettings.classAnalyzerConstructor);
    this.superClassBox.setSelected(AppSettings.classAnalyzerInherited);
    this.methodBox.setSelected(AppSettings.classAnalyzerMethod);
    this.fieldBox.setSelected(AppSettings.classAnalyzerField);
    this.allPublicConstructorBox.setSelected(AppSettings.classAnalyzerAllConstructors);
    this.allSuperClassBox.setSelected(AppSettings.classAnalyzerAllOther);
    this.allPublicMethodBox.setSelected(AppSettings.classAnalyzerAllPublicMethods);
    this.allPublicFieldBox.setSelected(AppSettings.classAnalyzerAllPublicFields);
    // Refills the combo with the saved class names. This happens before the constructor adds its
    // own className through selectClass.
    SwingUtil.setComboItems(classComboBox, AppSettings.classAnalyzerPaths);  // előző bejegyzések
  }

  /**
   * Kiírja a beállítások eredményeit a paraméterfileba.
   **/
  private void saveSettings() {
    // Mirrors restoreSettings field for field, so the same setting names must be kept in both
    // methods.
    AppSettings.classAnalyzerInnerClass = this.innerClassBox.isSelected();
    AppSettings.classAnalyzerPackage = this.packageBox.isSelected();
    AppSettings.classAnalyzerVisibility = this.visibilityBox.isSelected();
    AppSettings.classAnalyzerInterface = this.interfaceBox.isSelected();
    AppSettings.classAnalyzerConstructor = this.constructorBox.isSelected();
    AppSettings.classAnalyzerInherited = this.superClassBox.isSelected();
    AppSettings.classAnalyzerMethod = this.methodBox.isSelected();
    AppSettings.classAnalyzerField = this.fieldBox.isSelected();
    AppSettings.classAnalyzerAllConstructors = this.allPublicConstructorBox.isSelected();
    AppSettings.classAnalyzerAllOther = this.allSuperClassBox.isSelected();
    AppSettings.classAnalyzerAllPublicMethods = this.allPublicMethodBox.isSelected();
    AppSettings.classAnalyzerAllPublicFields = this.allPublicFieldBox.isSelected();
    AppSettings.classAnalyzerPaths = SwingUtil.getComboItems(classComboBox); // előző bejegyzések
    AppSettings.classAnalyzerX = this.getX();
    AppSettings.classAnalyzerY = this.getY();
    AppSettings.classAnalyzerWidth = this.getWidth();
    AppSettings.classAnalyzerHeight = this.getHeight();
    // The settings are flagged as modified before the conditional save is requested.
    AppSettings.markModified();
    AppSettings.saveSettingsIfChanged();
  }

  /**
   * Kiválaszt egyet az objektum alapján, és rögtön elemezteti.
   **/
  private void selectAndAnalyze(Object className) {
    // A null name does nothing. A name already analysed last is added to the combo but not
    // analysed again, because lastClassName is not cleared here.
    if (className != null) {
      selectClass(className);
      analyzeClass();
    }
  }

  /**
   * Eltávolítja a "what" szöveget "from"-ból.
   **/
  private static String removeSubstring(String from, String what) {
    // Without this guard an empty search string would be found at index 0 each time and deleting
    // zero characters would loop forever.
    if (what.length() == 0) {  // üres szövegből nincs mit eltávolítani
      return from;
    }
    StringBuffer temp = new StringBuffer(from);
    int index;
    // Each pass searches from the start of the already shortened text, so a match formed by
    // joining the text around a deletion is removed as well. For example, "a.b.Outer$Inner" with
    // "a.b." becomes "Outer$Inner".
    while ((index = from.indexOf(what)) != -1) {  // ha "from" tartalmazza "what"-ot
      temp.delete(index, index + what.length());  // töröljük "temp"-ből
      from = temp.toString();  // és frissítjük "from"-ot
    }
    return temp.toString();  // visszaadja az eredményt
  }

  /**
   * Szöveggé alakítja az osztály adatait.
   **/
  private void analyzeClass() {
    String className;
    // The combo's selected item is cast to String, so only strings may be placed in the combo.
    if ((className = (String)this.classComboBox.getSelectedItem()) != null) {
      // Analysis runs only when the selected name differs from the last analysed one. Repeating
      // the same name leaves the result area as it is, unless the caller cleared lastClassName
      // (the option boxes, All/None and Analyze do, so they always re-run it).
      if (this.lastClassName == null || (!className.equals(this.lastClassName))) {
        this.lastClassName = className;
        // elemez
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // Heading lines in the buffer end with '@'. These markers are stripped in the finally
        // block before the final text is shown.
        StringBuffer output = new StringBuffer(200);
        String elementType = Messages.get("ClassAnalyzeFrame.Class"); // osztály
        try {
          // An excluded name goes straight to the catch block, just like a class that cannot be
          // loaded.
          if (Arrays.binarySearch(excludedClasses, className) > -1) {  // ha kizárt osztály
            throw new ClassNotFoundException(className);  // kivételt dob
          }
          Class classx = Class.forName(className);
          // The working directory with one leading '/' removed, so that it can be compared with
          // the class file path, which is trimmed the same way below.
          String dir = System.getProperty("user.dir", "");
          if (dir.startsWith("/")) {
            dir = dir.substring(1);
          }
          // Class.getResource returns null when no matching .class resource exists. The following
          // getFile call then throws, and the catch below turns that into the error text.
          String filename = ClassAnalyzeFrame.class
              .getResource("/" + className.replace('.', '/') + ".class").getFile();
          // For a class inside a jar, URL.getFile returns a path starting with "file:", so both
          // this prefix and a plain leading '/' are removed to get a comparable path.
          if (filename.startsWith("file:/")) {
            filename = filename.substring(6);
          }
          if (filename.startsWith("/")) {
            filename = filename.substring(1);
          }
          File fileClass = new File(filename);
          // A class whose .class file lies under the working directory is reported as not found,
          // exactly as if loading had failed.
          if (fileClass.getPath().startsWith(dir)) {
            throw new ClassNotFoundException(className);
          }
          // ha megvan az osztály
          if (classx.isInterface()) {  // interface
            elementType = Messages.get("ClassAnalyzeFrame.Interface"); // interface
          }
          // Package name with a trailing dot, or empty when the class has no package. It is
          // removed from inner class names below.
          String packageName = "";  // ne legyen null
          if ((classx.getPackage()) != null) {
            packageName = classx.getPackage().getName() + '.';
          }
          // csomag
          if ((this.packageBox.isSelected()) && (classx.getPackage() != null)) {
            output.append(Messages.get("ClassAnalyzeFrame.TextPackage", elementType));
            output.append(' ');
            output.append(classx.getPackage().toString());
            output.append("@\n");
          }
          // predikátumok
          if ((!classx.isArray()) && (!classx.isPrimitive())) {  // tömbnek és primitívnek nincs
            if (this.visibilityBox.isSelected()) {
              int modifiers = classx.getModifiers();
              // Only the abstract, final and public modifiers are reported, and the line is
              // written only when at least one of them is set. A public abstract class gives
              // "absztrakt public".
              if (Modifier.isAbstract(modifiers) || Modifier.isFinal(modifiers) || Modifier.isPublic(modifiers)) {
                output.append(Messages.get("ClassAnalyzeFrame.TextVisibility", elementType)); // elérhetőség
                output.append(' ');
                if (Modifier.isAbstract(modifiers)) {  // absztrakt
                  output.append("absztrakt");
                }
                if (Modifier.isFinal(modifiers)) {
                  output.append(" final"); // final
                }
                if (Modifier.isPublic(modifiers)) {
                  output.append(" public"); // public
                }
                output.append("@\n");
              }
            }
            // super class  // nem lehet együtt az összes szülővel
            Class superClassx = classx.getSuperclass();
            // The direct superclass line is written only when the full chain is not requested, so
            // the two options never both print. Interfaces and java.lang.Object have no superclass
            // and get no line.
            if (this.superClassBox.isSelected()) {
              if (!this.allSuperClassBox.isSelected()) {
                if (superClassx != null) {
                  output.append(Messages.get("ClassAnalyzeFrame.TextSuperClass", elementType)); // szülő
                  output.append(' ');
                  output.append(superClassx.getName());
                  output.append("@\n\n");
                }
              }
            }
            // az összes szülő
            if (this.allSuperClassBox.isSelected()) {
              if (superClassx != null) {
                output.append(Messages.get("ClassAnalyzeFrame.TextAllSuperClass", elementType)); // az összes szülő
                output.append("@\n");
                if (this.allSuperClassBox.isSelected()) {
                  // Collects the chain from the direct parent up to the root, then prints it in
                  // reverse so that the root comes first.
                  Vector<String> superClasses = new Vector<String>(); // egyelőre String
                  superClasses.add(superClassx.getName()); // a közvetlen szülő
                  while ((superClassx = superClassx.getSuperclass()) != null) {
                    superClasses.add(superClassx.getName());
                  }
                  // Each printed name is followed by a new line and the current prefix, and each
                  // step adds three more leading spaces. For ArrayList this gives
                  // "java.lang.Object", " +-java.util.AbstractCollection", "
                  // +-java.util.AbstractList", and then "java.util.ArrayList" ends the last
                  // prefix.
                  StringBuffer spaces = new StringBuffer(" +-");
                  for (int i = superClasses.size() - 1; i >= 0; i--) {
                    output.append(new StringBuffer().append(superClasses.get(i)).append("\n").append(spaces.toString()));
                    spaces.insert(0, "   ");
                  }
                  output.append(classx.getName() + "\n\n");
                }
              }
            }
          }
          // interfészek
          if (this.interfaceBox.isSelected()) {
            if (classx.getInterfaces().length > 0) {
              output.append(Messages.get("ClassAnalyzeFrame.TextInterface", elementType)); // az interface-ek
              output.append("@\n");
              for (int i = 0; i < classx.getInterfaces().length; i++) {  // interfészek
                output.append(new StringBuffer("  ").append(classx.getInterfaces()[i].getName()).append("\n"));
              }
              output.append("\n");
            }
          }
          // Inner classes and constructors are skipped for interfaces as well as for arrays and
          // primitives.
          if ((!classx.isArray()) && (!classx.isInterface()) && (!classx.isPrimitive())) {
            if (this.innerClassBox.isSelected()) {
              if (classx.getDeclaredClasses().length > 0) {
                output.append(Messages.get("ClassAnalyzeFrame.TextInnerClass")); // belső osztályok
                output.append("@\n");
                for (int i = 0; i < classx.getDeclaredClasses().length; i++) {
                  String innerClassName = classx.getDeclaredClasses()[i].getName();
                  // Strips every occurrence of the package prefix, so only the outer and inner
                  // simple names remain.
                  innerClassName = removeSubstring(innerClassName, packageName);
                  output.append(new StringBuffer("  ").append(innerClassName).append("\n"));
                }
                output.append("\n");
              }
            }
            // konstruktorok, ha getConstructors-szal csak a publikust adja vissz
            if (this.constructorBox.isSelected() || this.allPublicConstructorBox.isSelected()) {
              // superSet collects what is shown. allPublicSet holds the getConstructors results
              // and declaredSet the getDeclaredConstructors results. A member found in both is added
              // marked, so in the sorted output a public member that is also declared locally is
              // told apart from one that is only in one set.
              TreeSet<MemberSignature> superSet = new TreeSet<MemberSignature>();
              TreeSet<MemberSignature> allPublicSet = new TreeSet<MemberSignature>(); // getConstructors()
              TreeSet<MemberSignature> declaredSet = new TreeSet<MemberSignature>(); // getDeclaredConstructors()
              // The two lookup sets hold every public and every declared constructor, whatever
              // boxes are ticked, so the marking check below can use either set.
              for (int i = 0; i < classx.getConstructors().length; i++) {  // getConstructors()
                allPublicSet.add(new MemberSignature(classx.getConstructors()[i], false));
              }
              for (int i = 0; i < classx.getDeclaredConstructors().length; i++) {  // getDeclaredConstructors()
                declaredSet.add(new MemberSignature(classx.getDeclaredConstructors()[i], false));
              }
              // TreeSet.add keeps an element already present that compares equal. A constructor
              // that both loops add therefore appears once, in the marked form that each loop
              // gives it.
              if (this.allPublicConstructorBox.isSelected()) {  // összes public constructor
                for (int i = 0; i < classx.getConstructors().length; i++) {
                  MemberSignature nextMember = new MemberSignature(classx.getConstructors()[i], false);
                  if (declaredSet.contains(nextMember)) {  // ha public egyben "local" is
                    superSet.add(nextMember.setMarked(true));   // megjelöli
                  }
                  else {
                    superSet.add(nextMember);
                  }
                }
              }
              if (this.constructorBox.isSelected()) {  // csak a helyi constructorokat
                for (int i = 0; i < classx.getDeclaredConstructors().length; i++) {
                  MemberSignature nextMember = new MemberSignature(classx.getDeclaredConstructors()[i], false);
                  if (allPublicSet.contains(nextMember)) {  // ha a local egyben public is
                    superSet.add(nextMember.setMarked(true));   // megjelöli
                  }
                  else {
                    superSet.add(nextMember);
                  }
                }
              }
              // A section with no members writes no heading at all.
              if (!superSet.isEmpty()) {
                output.append(Messages.get("ClassAnalyzeFrame.TextConstructor", elementType)); // konstruktorok
                output.append("@\n");
                Iterator<MemberSignature> iterator = superSet.iterator(); // szignatúrákat szöveggé alakítja
                while (iterator.hasNext()) {
                  output.append(new StringBuffer("  ").append(iterator.next().toString()).append("\n"));
                }
                output.append("\n");
              }
            }
          }
          // mezők
          if ((!classx.isArray()) && (!classx.isPrimitive())) {  // tömbnek már nincs
            // mezők
            if (this.fieldBox.isSelected() || this.allPublicFieldBox.isSelected()) {
              // Fields are listed for interfaces as well, using the same three-set scheme as
              // constructors: public ones from getFields, declared ones from getDeclaredFields,
              // and a mark on those found in both.
              TreeSet<MemberSignature> superSet = new TreeSet<MemberSignature>();
              TreeSet<MemberSignature> allPublicSet = new TreeSet<MemberSignature>(); // getFields()
              TreeSet<MemberSignature> declaredSet = new TreeSet<MemberSignature>(); // getDeclaredFields()
              // getFields()
              for (int i = 0; i < classx.getFields().length; i++) {
                allPublicSet.add(new MemberSignature(classx.getFields()[i], false));
              }
              // getDeclaredFields()
              for (int i = 0; i < classx.getDeclaredFields().length; i++) {
                declaredSet.add(new MemberSignature(classx.getDeclaredFields()[i], false));
              }
              if (this.allPublicFieldBox.isSelected()) {  // összes public field
                for (int i = 0; i < classx.getFields().length; i++) {
                  MemberSignature nextMember = new MemberSignature(classx.getFields()[i], false);
                  if (declaredSet.contains(nextMember)) {  // ha public egyben "local" is
                    superSet.add(nextMember.setMarked(true));   // megjelöli
                  }
                  else {
                    superSet.add(nextMember);
                  }
                }
              }
              if (this.fieldBox.isSelected()) {  // csak a helyi field-eket
                for (int i = 0; i < classx.getDeclaredFields().length; i++) {
                  MemberSignature nextMember = new MemberSignature(classx.getDeclaredFields()[i], false);
                  if (allPublicSet.contains(nextMember)) {  // ha a local egyben public is
                    superSet.add(nextMember.setMarked(true));   // megjelöli
                  }
                  else {
                    superSet.add(nextMember);
                  }
                }
              }
              if (!superSet.isEmpty()) {
                output.append(Messages.get("ClassAnalyzeFrame.TextField", elementType)); // mezők
                output.append("@\n");
                Iterator<MemberSignature> iterator = superSet.iterator(); // szignatúrákat szöveggé alakítja
                while (iterator.hasNext()) {
                  output.append(new StringBuffer("  ").append(iterator.next().toString()).append("\n"));
                }
                output.append("\n");
              }
            }
            // metódusok
            if (this.methodBox.isSelected() || this.allPublicMethodBox.isSelected()) {
              // Methods use the same scheme with getMethods and getDeclaredMethods. This is the
              // last section, so no blank line follows its list.
              TreeSet<MemberSignature> superSet = new TreeSet<MemberSignature>();
              TreeSet<MemberSignature> allPublicSet = new TreeSet<MemberSignature>(); // getMethods()
              TreeSet<MemberSignature> declaredSet = new TreeSet<MemberSignature>(); // getDeclaredMethods()
              // getMethods()
              for (int i = 0; i < classx.getMethods().length; i++) {
                allPublicSet.add(new MemberSignature(classx.getMethods()[i], false));
              }
              // getDeclaredMethods()
              for (int i = 0; i < classx.getDeclaredMethods().length; i++) {
                declaredSet.add(new MemberSignature(classx.getDeclaredMethods()[i], false));
              }
              if (this.allPublicMethodBox.isSelected()) {  // összes public method
                for (int i = 0; i < classx.getMethods().length; i++) {
                  MemberSignature nextMember = new MemberSignature(classx.getMethods()[i], false);
                  if (declaredSet.contains(nextMember)) {  // ha public egyben "local" is
                    superSet.add(nextMember.setMarked(true));   // megjelöli
                  }
                  else {
                    superSet.add(nextMember);
                  }
                }
              }
              if (this.methodBox.isSelected()) {  // csak a helyi methodokat
                for (int i = 0; i < classx.getDeclaredMethods().length; i++) {
                  MemberSignature nextMember = new MemberSignature(classx.getDeclaredMethods()[i], false);
                  if (allPublicSet.contains(nextMember)) {  // ha a local egyben public is
                    superSet.add(nextMember.setMarked(true));   // megjelöli
                  }
                  else {
                    superSet.add(nextMember);
                  }
                }
              }
              if (!superSet.isEmpty()) {
                output.append(Messages.get("ClassAnalyzeFrame.TextMethod", elementType)); // metódusok
                output.append("@\n");
                Iterator<MemberSignature> iterator = superSet.iterator(); // szignatúrákat szöveggé alakítja
                while (iterator.hasNext()) {
                  output.append(new StringBuffer("  ").append(iterator.next().toString()).append("\n"));
                }
              }
            }
          }
        }
        catch (Exception ex) {
          // Any exception in the try block ends up here: a load failure, an excluded or local
          // class, a missing class resource, or a reflection error. The text already collected for
          // that run is kept, and the error lines are added after it.
          output.append(Messages.get("ClassAnalyzeFrame.TextException.1"));
          output.append("@\n");
          output.append("\n");
          output.append(Messages.get("ClassAnalyzeFrame.TextException.2"));
          output.append("\n");
          output.append(Messages.get("ClassAnalyzeFrame.TextException.3", "Free Java"));
          output.append("!\n");
          output.append(ex.toString());
          output.append("\n");
        }
        finally {
          // The text area is first given the raw text with markers and is then overwritten by the
          // stripped copy. The cursor is restored here, so it returns to normal even after an
          // error.
          sourceRenderer.setTextLocked(false);
          this.resultArea.setText(output.toString()); // szöveggé alakítja
          this.resultArea.setDirty(true);
          // kiírja a kimeneti ablakba a sorvégi #, ! és @ nélkül
          StringTokenizer lineTokenizer = new StringTokenizer(output.toString(), "\n", true);
          // The tokenizer returns the "\n" delimiters as tokens too, so blank lines survive. Each
          // line token loses one trailing '#', '!' or '@': "Methods@" becomes "Methods".
          StringBuffer rewritedOutput = new StringBuffer(output.length());
          while (lineTokenizer.hasMoreTokens()) {
            String word = lineTokenizer.nextToken();
            if ((word.endsWith("#")) || (word.endsWith("!")) || (word.endsWith("@"))) {
              rewritedOutput.append(word.substring(0, word.length() - 1));
            }
            else {
              rewritedOutput.append(word);
            }
          }
          this.resultArea.setText(rewritedOutput.toString()); // szöveggé alakítja
          this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
      }
    }
  }

  /**
   * Kiválasztja a megfelelő osztályt.
   **/
  private void selectClass(Object className) {
    // Adding the item can change the combo selection. With listening false, itemStateChanged
    // ignores the events this raises, so no second analysis starts from here.
    this.listening = false;
    SwingUtil.addComboItem(this.classComboBox, className);
    this.listening = true;
  }

  /**
   * Beállítja a checkboxokat.
   **/
  private void setAllChecked(boolean allOn) {
    // With listening off, each setSelected call below does not trigger its own analysis, and the
    // twelve changes lead to just one rebuild.
    this.listening = false;
    for (int i = 0; i < this.checkBoxPanel.getComponentCount(); i++) {
      ((JCheckBox)this.checkBoxPanel.getComponent(i)).setSelected(allOn);
    }
    // Cleared so the rebuild happens even though the class name has not changed.
    this.lastClassName = null;
    this.analyzeClass();
    this.listening = true;
  }

  // KeyListener interface method
  public final void keyPressed(KeyEvent keyEvent) {
    // Enter in the class combo takes the text typed in the editor rather than the selected item,
    // adds it to the combo and analyses it.
    if (keyEvent.getSource() == classComboBox) {
      if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER) {
        selectClass(this.classComboBox.getEditor().getItem());
        analyzeClass();
      }
    }
  }

  // KeyListener interface method
  public final void keyTyped(KeyEvent keyEvent) {
  }

  // KeyListener interface method
  public final void keyReleased(KeyEvent keyEvent) {
  }

  // ActionListener interface method
  public final void actionPerformed(ActionEvent actionEvent) {
    Object source = actionEvent.getSource();
    if (source == analyzeButton) {
      // szöveg kiemelés elemzése
      Object internalClassName;
      String selectedText;
      // Text selected in the result area takes priority over the combo as the class name, with its
      // line breaks removed, so a name marked in the output can be analysed directly.
      if ((selectedText = this.resultArea.getSelectedText()).equals("")) {
        // ha nincs kiemelve semmi
        internalClassName = this.classComboBox.getEditor().getItem();
      }
      else {
        // ha van kiemelés, törli belőle a "\n"-t
        internalClassName = SwingUtil.removeChars(selectedText, "\n");
      }
      selectClass(internalClassName);
      // Cleared so that pressing Analyze always rebuilds, even for the class already shown.
      lastClassName = null;
      analyzeClass();
    }
    else if (source == browseButton) {
      // The browse dialog is seeded with the trimmed combo text. A null or empty choice means
      // nothing was picked, and nothing happens.
      JarViewDialog jarViewDialog = new JarViewDialog(host, 2, this, "");
      String className = jarViewDialog.chooseClass(false, SwingUtil.getComboText(classComboBox).trim()); // szerkesztett
      if (className != null && !className.equals("")) {
        selectAndAnalyze(className);
      }
    }
    else if (source == this.noneButton) {
      setAllChecked(false);
    }
    else if (source == this.allButton) {
      setAllChecked(true);
    }
    else if (source == this.helpButton) {
      new HelpFrame(this, "html/index.html", "classanalyze.html");
    }
  }  // actionPerformed vége

  // ItemListener interface method
  public final void itemStateChanged(ItemEvent itemEvent) {
    // False while selectClass or setAllChecked change components in code, so those changes do not
    // start their own analysis.
    if (!this.listening) {
      return;
    }
    Object source = itemEvent.getSource();
    // A single combo change can raise more than one item event. The lastClassName check in
    // analyzeClass stops a repeat of the same name from running the analysis again.
    if (source == classComboBox) {
      selectClass(classComboBox.getSelectedItem());
      analyzeClass();
    }
    else if ((source == innerClassBox) || (source == packageBox) || (source == interfaceBox) ||
             (source == constructorBox) || (source == superClassBox) || (source == methodBox) ||
             (source == fieldBox) || (source == allSuperClassBox) || (source == allPublicMethodBox) ||
             (source == allPublicFieldBox) || (source == visibilityBox) || (source == allPublicConstructorBox)) {
      // A box change keeps the class but changes the sections, so the cached name is dropped to
      // force a rebuild.
      lastClassName = null;
      analyzeClass();
    }
  }

  private void closeWindow() {
    // Cleared first so the next constructor call builds a new frame. The frame is only hidden
    // here, not disposed.
    openFrame = null;
    saveSettings();
    this.setVisible(false);
  }

  protected final void processKeyEvent(KeyEvent keyEvent) {
    // Escape closes the window through the same path as the close button, which also saves the
    // settings.
    super.processKeyEvent(keyEvent);
    if (keyEvent.getID() == KeyEvent.KEY_PRESSED) {
      if (keyEvent.getKeyCode() == KeyEvent.VK_ESCAPE) {
        this.closeWindow();
      }
    }
  }

  protected final void processWindowEvent(WindowEvent windowEvent) {
    // super.processWindowEvent is not called, so registered window listeners and the default close
    // operation are bypassed, and closing runs only through closeWindow. Opening and activation
    // mark the result area dirty.
    if (windowEvent.getID() == WindowEvent.WINDOW_CLOSING) {
      this.closeWindow();
    }
    else if (windowEvent.getID() == WindowEvent.WINDOW_ACTIVATED) {
      resultArea.setDirty(true);
    }
    else if (windowEvent.getID() == WindowEvent.WINDOW_OPENED) {
      resultArea.setDirty(true);
      this.classComboBox.requestFocus();
    }
  }
}
// class ClassAnalyzeFrame vége
