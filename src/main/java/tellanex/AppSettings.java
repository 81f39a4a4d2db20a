/*
 * Keeps the editor's settings in static fields and stores them in a properties file in the config
 * directory. The static initializer calls load once, when the class is first used. load finds the
 * settings by reflection, fills each one from the key of the same name and takes a snapshot of the
 * result. saveSettingsIfChanged takes a new snapshot and writes the file only if it differs from
 * the old one or markModified was called. toProperties and setField convert between field values
 * and strings: Colors as #rrggbb hex, Vectors as numbered keys, everything else through toString
 * and a parse by type.
 */
package tellanex;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Properties;
import java.util.Vector;

/**
 * The program's settings, all static. Every public static non-final field is a stored setting:
 * it is read from the settings file when the class loads and written back by
 * saveSettingsIfChanged. The final *Default fields are the built-in values.
 */
public final class AppSettings {

    private static final String userDir = System.getProperty("user.dir");
    private static final String userHome = System.getProperty("user.home");
    /**
     * Ends with a separator, so each tool path below is this folder plus a bare file name, as in
     * javaBin + "java".
     */
    private static final String javaBin = System.getProperty("java.home") + File.separator
            + "bin" + File.separator;
    /** Name of the settings file in the config directory */
    public static final String SETTINGS_FILE = "TellaNex.properties";

    // Edit
    public static final int tabSizeDefault = 2;
    /**
     * Each setting is paired with a final *Default, which isSetting skips. The plain field starts
     * at its default, and load replaces it with the key of the same name in the file, e.g. a line
     * tabSize=4.
     */
    public static int tabSize = tabSizeDefault;
    public static final boolean quickEditDefault = true;
    public static boolean quickEdit = quickEditDefault;
    public static final boolean syntaxHighlightOnLoadDefault = true;
    public static boolean syntaxHighlightOnLoad = syntaxHighlightOnLoadDefault;
    public static final boolean trimTrailingSpaceDefault = false;
    public static boolean trimTrailingSpaceOnLoad = trimTrailingSpaceDefault;
    /** Line ending on save: null = platform, "\n", "\r\n" or "\r" */
    public static final String saveLineEndingDefault = null;
    /**
     * While this is null, toProperties writes no key for it, and load then leaves the field as it
     * is.
     */
    public static String saveLineEnding = saveLineEndingDefault;
    /**
     * Final, so never stored. fileEncoding starts from it, and fileEncoding is what the file
     * keeps.
     */
    public static final String defaultEncoding = System.getProperty("file.encoding");
    public static String fileEncoding = defaultEncoding;
    public static final boolean saveUndoResetDefault = false;
    public static boolean saveUndoReset = saveUndoResetDefault;
    public static final boolean safeSaveDefault = true;
    public static boolean safeSave = safeSaveDefault;
    public static final boolean fileIconDefault = true;
    public static boolean fileIcon = fileIconDefault;
    public static final boolean fileExtensionDefault = true;
    public static boolean fileExtension = fileExtensionDefault;
    public static final String lineSeparator = System.getProperty("line.separator");

    // Display
    public static final boolean showMarginDefault = false;
    public static boolean showMargin = showMarginDefault;
    public static final int marginColumnDefault = 70;
    public static int marginColumn = marginColumnDefault;
    public static final boolean showLineNumbersDefault = true;
    public static boolean showLineNumbers = showLineNumbersDefault;
    public static final int fontSizeDefault = 13;
    public static int fontSize = fontSizeDefault;
    public static final int fontLineSpacingDefault = 0;
    public static int fontLineSpacing = fontLineSpacingDefault;

    // Colors and font styles ("Underline" holds italic)
    public static final Color backgroundColorDefault = Color.white;
    public static Color backgroundColor = backgroundColorDefault;
    public static final Color sideBarColorDefault = new Color(190, 190, 190);
    public static Color sideBarColor = sideBarColorDefault;
    public static final Color textColorDefault = Color.black;
    public static Color textColor = textColorDefault;
    public static final Color selectionColorDefault = new Color(207, 207, 255);
    public static Color selectionColor = selectionColorDefault;
    public static final Color keywordColorDefault = new Color(0, 0, 125);
    public static Color keywordColor = keywordColorDefault;
    public static final Color stringColorDefault = Color.blue;
    public static Color stringColor = stringColorDefault;
    public static final Color numberColorDefault = new Color(24, 197, 255);
    public static Color numberColor = numberColorDefault;
    public static final Color commentColorDefault = new Color(0, 135, 0);
    public static Color commentColor = commentColorDefault;
    public static final Color docCommentColorDefault = new Color(80, 171, 109);
    public static Color docCommentColor = docCommentColorDefault;
    public static final Color errorColorDefault = Color.red;
    public static Color errorColor = errorColorDefault;
    public static final Color runtimeErrorColorDefault = Color.cyan;
    public static Color runtimeErrorColor = runtimeErrorColorDefault;
    public static final Color structureColorDefault = Color.yellow;
    public static Color structureColor = structureColorDefault;
    public static final Color htmlParamColorDefault = new Color(128, 0, 128);
    public static Color htmlParamColor = htmlParamColorDefault;
    public static final boolean boldTextDefault = false;
    public static boolean boldText = boldTextDefault;
    public static final boolean underlineTextDefault = false;
    public static boolean underlineText = underlineTextDefault;
    public static final boolean keywordBoldDefault = true;
    public static boolean keywordBold = keywordBoldDefault;
    public static final boolean keywordUnderlineDefault = false;
    public static boolean keywordUnderline = keywordUnderlineDefault;

    // Print
    public static final boolean printColorDefault = true;
    public static boolean printColor = printColorDefault;
    public static final boolean printSyntaxDefault = true;
    public static boolean printSyntax = printSyntaxDefault;
    public static final boolean printLineNumbersDefault = true;
    public static boolean printLineNumbers = printLineNumbersDefault;
    public static final int printFontSizeDefault = 10;
    public static int printFontSize = printFontSizeDefault;
    public static final int printLineSpacingDefault = 0;
    public static int printLineSpacing = printLineSpacingDefault;

    // Java, HTML, other (delays in ms, 500..5000)
    public static final int javaStructureCacheTimeDefault = 1000;
    /**
     * load does not check the 500..5000 range: any int in the file is taken as it is.
     */
    public static int javaStructureCacheTime = javaStructureCacheTimeDefault;
    public static final boolean javaStructureVisibleDefault = true;
    public static boolean javaStructureVisible = javaStructureVisibleDefault;
    public static final boolean javaStructureTypeDefault = true;
    public static boolean javaStructureType = javaStructureTypeDefault;
    public static final boolean javaStructureAlphabeticDefault = true;
    public static boolean javaStructureAlphabetic = javaStructureAlphabeticDefault;
    public static final boolean javaLeftMarginBlockDefault = true;
    public static boolean javaLeftMarginBlock = javaLeftMarginBlockDefault;
    public static final boolean javaBraceBlockDefault = true;
    public static boolean javaBraceBlock = javaBraceBlockDefault;
    public static final boolean htmlViewDefault = false;
    public static boolean htmlView = htmlViewDefault;
    public static final int htmlViewCacheTimeDefault = 1000;
    public static int htmlViewCacheTime = htmlViewCacheTimeDefault;
    public static final boolean exitConfirmDefault = true;
    public static boolean exitConfirm = exitConfirmDefault;
    public static final boolean menuAltDefault = false;
    public static boolean menuAlt = menuAltDefault;
    public static final boolean fileTooltipDefault = true;
    public static boolean fileTooltip = fileTooltipDefault;
    public static int settingsIndex = 0;

    // JDK
    public static String javaPath = javaBin + "java";
    public static String javacPath = javaBin + "javac";
    public static String javadocPath = javaBin + "javadoc";
    /**
     * Chosen once at class load: the JDK's appletviewer if that file exists, else the stubs folder
     * under the working directory. A value in the settings file then replaces either one.
     */
    public static String appletViewerPath = new File(javaBin + "appletviewer").exists()
            ? javaBin + "appletviewer"
            : userDir + File.separator + "stubs" + File.separator + "appletviewer";
    public static String javaSrcJarPath = System.getProperty("java.home") + File.separator
            + "lib" + File.separator + "src.zip";
    public static String jdkHelpPath = "";
    public static String classPath = ".";
    public static boolean classPathFromOs = false;
    public static String homeDir = userDir;

    // Compiler and run parameters
    public static Vector compilerList = new Vector();
    public static boolean deprecation = false;
    public static boolean debugInfo = false;
    public static boolean noDebugInfo = false;
    public static boolean noWarn = false;
    public static boolean optimize = false;
    public static boolean verbose = false;
    public static boolean useOtherCompilerOptions = false;
    public static String otherCompilerOptions = "";
    public static boolean useMainFileDir = false;
    public static String mainFile = "";
    public static boolean useOtherOutputDir = false;
    public static String otherOutputDir = "";
    public static boolean useFileDir = true;

    /**
     * Messages reads this file from its language folder at the first text lookup, if no language
     * was loaded before.
     */
    public static String languageFile = "TellaNex_HUN.properties";

    // Window geometry (Integer.MIN_VALUE = unset) and window state
    public static int helpX = Integer.MIN_VALUE;
    public static int helpY = Integer.MIN_VALUE;
    public static int helpWidth = Integer.MIN_VALUE;
    public static int helpHeight = Integer.MIN_VALUE;
    public static int jdkHelpX = Integer.MIN_VALUE;
    public static int jdkHelpY = Integer.MIN_VALUE;
    public static int jdkHelpWidth = Integer.MIN_VALUE;
    public static int jdkHelpHeight = Integer.MIN_VALUE;
    public static int jdkHelpSplit = 200;
    /** Last JDK help page, "" = the root */
    public static String jdkHelpUrl = "";
    public static int helpDialogX = Integer.MIN_VALUE;
    public static int helpDialogY = Integer.MIN_VALUE;
    public static int helpDialogWidth = Integer.MIN_VALUE;
    public static int helpDialogHeight = Integer.MIN_VALUE;
    public static int classAnalyzerX = Integer.MIN_VALUE;
    public static int classAnalyzerY = Integer.MIN_VALUE;
    public static int classAnalyzerWidth = Integer.MIN_VALUE;
    public static int classAnalyzerHeight = Integer.MIN_VALUE;
    public static boolean classAnalyzerInnerClass = true;
    public static boolean classAnalyzerPackage = true;
    public static boolean classAnalyzerVisibility = true;
    public static boolean classAnalyzerInterface = true;
    public static boolean classAnalyzerConstructor = true;
    public static boolean classAnalyzerInherited = true;
    public static boolean classAnalyzerMethod = true;
    public static boolean classAnalyzerField = true;
    public static boolean classAnalyzerAllConstructors = false;
    public static boolean classAnalyzerAllOther = false;
    public static boolean classAnalyzerAllPublicMethods = false;
    public static boolean classAnalyzerAllPublicFields = false;
    public static Vector classAnalyzerPaths = new Vector();
    public static int printImageX = Integer.MIN_VALUE;
    public static int printImageY = Integer.MIN_VALUE;
    public static int printImageWidth = Integer.MIN_VALUE;
    public static int printImageHeight = Integer.MIN_VALUE;
    /** Print preview zoom in percent */
    public static int printImageScale = 100;

    // File browser
    public static boolean filePanelAllFiles = false;
    public static boolean filePanelAllKnownFiles = true;
    public static boolean filePanelNewFile = false;
    public static boolean filePanelClass = true;
    public static boolean filePanelAttachment = true;
    public static boolean filePanelHtml = true;
    public static boolean filePanelSql = true;
    public static boolean filePanelJarZip = true;
    public static boolean filePanelJava = true;
    public static boolean filePanelJavaBak = false;
    public static boolean filePanelImage = true;
    public static boolean filePanelTxt = true;
    public static boolean filePanelCustom = false;
    /** Own extensions, separated by File.pathSeparator */
    public static String filePanelCustomString = "";
    public static boolean filePanelTree = true;

    // Search and combo histories
    public static Vector searchTerms = new Vector();
    public static Vector replaceTerms = new Vector();
    public static boolean searchFromCursor = true;
    public static boolean searchCaseSensitive = false;
    public static boolean searchWholeWord = false;
    /** true = down */
    public static boolean searchDirection = true;
    public static Vector classBrowserPaths = new Vector();
    public static Vector newFilePackages = new Vector();
    public static Vector sqlPaths = new Vector();
    public static Vector openUrls = new Vector();
    public static boolean openUrlsInBackground = false;
    public static boolean showStartupHelp = true;
    public static boolean showStartupWarnings = true;
    /** Editor bookmarks as triples (String name, Integer column, Integer line) */
    public static Vector bookmarkEntries = new Vector();

    /** Stored form of the settings at the last load or save */
    private static Properties saved;
    /**
     * Private, so getFields does not return it, and neither it nor saved is ever stored as a
     * setting. markModified sets it; load and a successful write clear it.
     */
    private static boolean modified;

    static {
        // Runs after every static field initializer above it in source order, so values from the
        // file win. A static field with an initializer placed below this block would be reset to
        // that initializer after load.
        load();
    }

    private AppSettings() {
    }

    /**
     * The folder of the settings and other config files, ending with a separator: per user
     * (user.home/.tellanex/) when ./Multiuser.properties exists, else the program's config folder.
     */
    public static String getConfigDirectory() {
        // A relative File resolves against the working directory, so the marker file is looked for
        // there, not in the user's home.
        if (new File("Multiuser.properties").exists())
            return userHome + File.separator + ".tellanex" + File.separator;
        // Both results end with a separator, so callers append a file name directly, as load does
        // with SETTINGS_FILE.
        return userDir + File.separator + "config" + File.separator;
    }

    /**
     * Copies the program's config folder into the per-user folder, keeping files already there.
     */
    public static void copyDefaultConfigs() {
        File todir = new File(userHome, ".tellanex");
        // listFiles gives null when the config folder is missing or unreadable; the null check in
        // the loop then copies nothing.
        File[] files = new File(userDir, "config").listFiles();
        // Created before the copying so each copy has a target folder; mkdirs does nothing if the
        // folder already exists.
        todir.mkdirs();
        for (int i = 0; files != null && i < files.length; i++)
            SwingUtil.copyRecursively(todir, files[i]);
    }

    /**
     * (Re)reads the settings file; settings missing from it keep their values.
     */
    public static void load() {
        // The whole file is read first and then applied field by field, so a key with no matching
        // setting is ignored.
        Properties p = new Properties();
        try {
            FileInputStream in = new FileInputStream(getConfigDirectory() + SETTINGS_FILE);
            p.load(in);
            in.close();
            // getFields returns only public fields, so together with isSetting the settings are
            // exactly the public static non-final fields.
            Field[] fields = AppSettings.class.getFields();
            for (int i = 0; i < fields.length; i++) {
                if (isSetting(fields[i]))
                    try {
                        // Each field is set on its own, so a malformed value such as tabSize=abc,
                        // which fails parseInt, leaves only that field unchanged.
                        setField(fields[i], p);
                    } catch (Exception e) {
                        // a bad value keeps the field's current value
                    }
            }
        } catch (IOException e) {
            // no settings file yet: built-in values
        }
        // The snapshot is taken even when the file was missing, so saveSettingsIfChanged writes
        // only once something differs from the values set at declaration.
        saved = toProperties();
        modified = false;
    }

    /**
     * Forces the next saveSettingsIfChanged to write.
     */
    public static void markModified() {
        // With this flag set, a save writes even when the current properties equal the snapshot.
        // Only a successful write or load clears it.
        modified = true;
    }

    /**
     * Writes the settings file if a setting changed since the last load or save.
     */
    public static void saveSettingsIfChanged() {
        Properties now = toProperties();
        // Properties compares like a map, so any key that is added, removed or changed counts. A
        // change to a Vector element shows up under its name.index key.
        if (!modified && now.equals(saved))
            return;
        try {
            File dir = new File(getConfigDirectory());
            // The folder may not exist yet, e.g. the per-user one before its first save.
            dir.mkdirs();
            FileOutputStream out = new FileOutputStream(new File(dir, SETTINGS_FILE));
            now.store(out, "TellaNex settings");
            out.close();
            // The snapshot and the flag change only after the write succeeds. After an IOException
            // both stay as they were, so the next call tries again.
            saved = now;
            modified = false;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Whether a KEY=value line has the given key.
     */
    public static boolean hasKey(String line, String key) {
        // For "tabSize = 4", eq is 8 and the trimmed key "tabSize" matches. A line without '='
        // never matches.
        int eq = line.indexOf('=');
        return eq >= 0 && line.substring(0, eq).trim().equals(key);
    }

    /**
     * The value of a KEY=value line.
     */
    public static String parseStringValue(String line) {
        // The value is not trimmed: "tabSize = 4" gives " 4". With no '=', indexOf returns -1, so
        // the whole line is returned.
        return line.substring(line.indexOf('=') + 1);
    }

    /**
     * The int value of a KEY=value line; throws NumberFormatException if it is no number.
     */
    public static int parseIntValue(String line) {
        // The trim removes the space that parseStringValue keeps, so "tabSize = 4" yields 4.
        return Integer.parseInt(parseStringValue(line).trim());
    }

    /**
     * Font style bits for the given flags.
     */
    public static int fontStyle(boolean bold, boolean italic) {
        // Bold and italic give Font.BOLD | Font.ITALIC, 1 | 2 = 3; neither flag gives Font.PLAIN,
        // 0.
        return (bold ? Font.BOLD : 0) | (italic ? Font.ITALIC : 0);
    }

    private static boolean isSetting(Field f) {
        int m = f.getModifiers();
        // Public is not checked here; that filter comes from getFields in both callers.
        return Modifier.isStatic(m) && !Modifier.isFinal(m);
    }

    /**
     * The settings as properties: Colors as #rrggbb, each Vector element under name.index.
     */
    private static Properties toProperties() {
        Properties p = new Properties();
        Field[] fields = AppSettings.class.getFields();
        for (int i = 0; i < fields.length; i++) {
            if (!isSetting(fields[i]))
                continue;
            String name = fields[i].getName();
            Object value;
            try {
                value = fields[i].get(null);
            } catch (IllegalAccessException e) {
                continue;
            }
            // Masking drops the alpha byte, and OR-ing 0x1000000 forces seven hex digits, so
            // substring(1) keeps exactly six with leading zeros. Color(0, 135, 0) gives 0x1008700,
            // then "1008700", then "#008700", which Color.decode reads back.
            if (value instanceof Color)
                p.setProperty(name, "#" + Integer.toHexString(((Color)value).getRGB() & 0xffffff | 0x1000000).substring(1));
            else if (value instanceof Vector) {
                Vector list = (Vector)value;
                // Elements go under name.0, name.1 and so on, with null stored as "". An empty
                // Vector writes no key at all.
                for (int j = 0; j < list.size(); j++)
                    p.setProperty(name + "." + j, list.get(j) == null ? "" : list.get(j).toString());
            } else if (value != null)
                p.setProperty(name, value.toString());
        }
        return p;
    }

    /**
     * Converts only String, int, boolean, Color and Vector. A missing key keeps the field's value.
     * A boolean is true only for a case-insensitive "true". A field of any other type is written
     * by toProperties but never read back.
     */
    private static void setField(Field f, Properties p) throws Exception {
        String name = f.getName();
        Class type = f.getType();
        // For Vector types this value under the plain name is not used; the loop below reads the
        // indexed keys instead.
        String value = p.getProperty(name);
        if (type == Vector.class) {
            Vector list = new Vector();
            // Reading stops at the first missing index, so keys after a gap are ignored. With no
            // indexed keys at all, the field becomes a new empty Vector rather than keeping the
            // old one.
            for (int j = 0; (value = p.getProperty(name + "." + j)) != null; j++)
                // bookmarkEntries holds (String, Integer, Integer) triples
                list.add(name.equals("bookmarkEntries") && j % 3 != 0 ? (Object)Integer.valueOf(value) : value);
            // The field is set only after every element has parsed. A non-number at a position
            // where j % 3 != 0, e.g. bookmarkEntries.1=x, makes Integer.valueOf throw before this
            // line, so the field keeps its old list.
            f.set(null, list);
        } else if (value == null)
            return;
        else if (type == String.class)
            f.set(null, value);
        else if (type == int.class)
            f.setInt(null, Integer.parseInt(value));
        else if (type == boolean.class)
            f.setBoolean(null, Boolean.valueOf(value).booleanValue());
        else if (type == Color.class)
            f.set(null, Color.decode(value));
    }
}
