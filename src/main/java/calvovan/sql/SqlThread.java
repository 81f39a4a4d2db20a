/*
 * Runs an SQL script on its own thread and writes the statements, results and errors as text into
 * an output tab. The constructor stores the script and the UI handles, then starts the thread. run
 * picks or creates a SqlThreadPanel tab and connects using the description held in that panel.
 * runScript then splits the script into statements and passes each to executeStatement, which
 * prints result sets through printResultSet and every message through log. Lines starting
 * "#tellanex:" switch the connection or the row format mid-run, so the connection and format
 * fields are state that later statements see. Clearing running stops further statements, and
 * finish undoes the menu and icon changes.
 */
package calvovan.sql;

import tellanex.TellaNex;
import tellanex.Messages;

import java.awt.event.ActionEvent;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import caltetro.ProcessRunner;
import calvovan.filepanel.FileTypeFilter;
import calvovan.szoveg.TextEditorPanel;
import calvovan.tabpanel.OutputTabbedPane;

/**
 *  Az SQL-csatlakozás megvalósítása.
 */
public final class SqlThread extends ProcessRunner {

    /**
     * Output tab of this run; run reuses an idle tab with the same title or adds a new one, and
     * every log line goes into its editor buffer.
     */
    private SqlThreadPanel panel;
    /**
     * Whole script text, split into statements only once the thread runs.
     */
    private String script;

    /** A JDBC-meghajtó osztályának neve. */
    private String drivernev;

    /** Az adatforrás abszolút neve. */
    private String adatforras;

    /** A csatlakozáshoz használt login és jelszópáros. */
    private String user, pass;

    /** Az eredménysorok kiírási formája: sor eleje, oszlopelválasztó, sor vége. */
    private String sor = "", oszlop = "", sorVege = "";

    /** Adatbázis-csatlakozás. */
    private Connection con;

    /**
     *  Az adatbázis-csatlakozási (ill. -futtatási) szál példányosítása
     *  és elindítása.
     *
     *  @param program az állomány szövegesen.
     *  @param cim az állomány neve.
     *  @param tooltip az állomány háttértáron található elérési útvonalának megjelenítési formája.
     *  @param menu a Java-folyamatok menüje, ahol a kilépéshez szükséges menüpont (felirat) megjelenik.
     *  @param statuszsor a megjelenítési formátum a szerkesztőpanel alján.
     *  @param tabok a szerkesztőpanelek és az azokon belüli Java-szövegkimenetek megjelenítve.
     *  @param tellaNex az ablak.
     */
    public SqlThread(String program, String cim, String tooltip, JMenu menu, JLabel statuszsor, OutputTabbedPane tabok, TellaNex tellaNex) {
        this.script = program; this.title = cim; this.label = tooltip;
        this.menu = menu;
        this.statusLabel = statuszsor;
        this.tabPanel = tabok;
        this.tellaNex = tellaNex;
        start();
    }

    /**
     * Thread body: sets up the menu item and tab, connects, runs the script and reports the
     * outcome in the status line; the finally block always calls finish and closes the connection,
     * even when the script throws.
     */
    public final void run() {
        running = true;
        threads.add(this);
        statusLabel.setText(Messages.getString("JavaThread.Start", label));
        menuItem = new JMenuItem(title);
        menuItem.setToolTipText(label);
        menuItem.addActionListener(this);
        // The loop ends as soon as a panel is found; a tab is reused only if it shows this title
        // and is not running, so a second concurrent run of the same script gets its own tab.
        for (int i = 0; i < tabPanel.getTabCount() && panel == null; i++)
            if (tabPanel.getComponentAt(i) instanceof SqlThreadPanel) {
                final SqlThreadPanel candidate = (SqlThreadPanel) tabPanel.getComponentAt(i);
                if (tabPanel.getTitleAt(i).equals(title) && !candidate.isRunning()) {
                    panel = candidate;
                    panel.setThread(this);
                    tabPanel.setSelectedIndex(i);
                }
            }
        if (panel == null) {
            tabPanel.add(title, panel = new SqlThreadPanel(this, tabPanel, tellaNex));
            tabPanel.setSelectedComponent(panel);
        }
        try { Thread.sleep(10); } catch (final InterruptedException ie) {}
        if (!tabPanel.isOutputPanelVisible()) {
            tabPanel.setOutputPanelVisible(true);
            try { Thread.sleep(50); } catch (final InterruptedException ie) {}
        }
        try { Thread.sleep(100); } catch (final InterruptedException ie) {}
        tabPanel.setIconAt(tabPanel.getSelectedIndex(), TellaNex.runningIcon);
        panel.databaseLabel.setIcon(null);
        menu.add(menuItem);
        // A count of one means this run's item is the only one in the menu, so the menu is
        // enabled; finish disables it again when the count drops to zero.
        if (menu.getMenuComponentCount() == 1)
            tellaNex.setProcessMenuEnabled(true);
        try { Thread.sleep(10); } catch (final InterruptedException ie) {}
        panel.getEditor().getTextBuffer().setLength(0);
        try { Thread.sleep(10); } catch (final InterruptedException ie) {}
        try {
            // The first connection comes from the panel's own description; "#tellanex:" lines in
            // the script may replace it later.
            parseConnectionSpec(null); connect(true); runScript(script);
            if (failed) statusLabel.setText(Messages.getString("JavaThread.Error", label));
            else        statusLabel.setText(Messages.getString("JavaThread.End", label));
        } catch (final Exception ex) {
            ex.printStackTrace(); forceStop();
            statusLabel.setText(Messages.getString("JavaThread.Error", label) + " " + "Free Java" + " " + "Exception");
            panel.databaseLabel.setIcon(TellaNex.errorIcon);
        } finally {
            finish();
            // The last connection of the run is closed once the run has ended.
            try { if (con != null) con.close(); } catch (final Throwable t) {}
        }
    }

    /**
     *  A futás lezárása: a menüpont eltávolítása és a panel ikonjának visszaállítása.
     */
    private void finish() {
        // Saves the panel's history before the menu entry and icon are cleared.
        panel.saveHistory();
        menu.remove(menuItem);
        threads.remove(this);
        if (menu.getMenuComponentCount() == 0) {
            tellaNex.setProcessMenuEnabled(false);
        }
        try {
            // The tab may have been closed meanwhile; indexOfComponent then gives -1 and the icon
            // is left alone.
            final int index = tabPanel.indexOfComponent(panel);
            if (index > -1)
                tabPanel.setIconAt(index, TellaNex.stoppedIcon);
        } catch (final Throwable e) {
        }
        tellaNex.editor.requestFocus();
        running = false;
    }

    /**
     * Plain cell padding with spaces, used for result rows; the header uses the dotted form.
     */
    private String padColumn(final String s, final int right) {
        return formatCell(s, right, false);
    }

    /**
     * Pads s to right characters, keeping a longer s whole; null is shown as "null". With dots, the
     * padding uses '.' and every tenth column carries the tens digit of its position, so a label
     * of width 25 gets '1' at column 10 and '2' at column 20, forming a ruler under the header.
     */
    private static String formatCell(final String s, final int right, final boolean dots) {
        final char fill = dots ? '.' : ' ';
        final StringBuffer sb = (s == null) ? (new StringBuffer("null")) : (new StringBuffer(s));
        // setLength pads with NUL characters, which the final replace turns into the fill
        // character; a string longer than right is kept whole.
        if (sb.length() < right) sb.setLength(right);
        if (dots) {
            // j is a 1-based column that starts right after the label text, so the label itself is
            // never overwritten; for j = 20 the string "20" yields '2' at index 19.
            int j = s.length() + 1;
            while (j <= sb.length()) {
                if (j % 10 == 0) {
                    final String tizes = Integer.toString(j);
                    sb.setCharAt(j - 1, tizes.charAt(tizes.length() - 2));
                }
                j++;
            }
        }
        return sb.toString().replace((char) 0, fill);
    }

    /**
     *  A "meghajtó#adatforrás#felhasználó#jelszó" alakú csatlakozási leírás feldolgozása.
     *  Ha nincs megadva, a panelen beállított leírás kerül feldolgozásra.
     */
    private void parseConnectionSpec(String s) {
        // All four parts are reset first so a shorter spec leaves no value from an earlier one.
        drivernev = adatforras = user = pass = "";
        // A spec from the script is also written back to the panel, so the panel shows the
        // connection now in use.
        if (s != null)
            panel.setConnectionUrl(s);
        else
            s = panel.getEditorText();
        final char[] cc = s.toCharArray();
        int i, j;
        // Parts are split on the first three '#'; e.g. "D#S#u#p" gives driver "D", source "S",
        // user "u", password "p". Everything after the third '#' becomes the password, '#'
        // included, and a missing separator leaves the later parts empty.
        if ((i = s.indexOf('#')) == -1) return;
        drivernev = new String(cc, 0, i);
        if ((j = s.indexOf('#', i + 1)) == -1) return;
        adatforras = new String(cc, i + 1, j - (i + 1));
        if ((i = s.indexOf('#', j + 1)) == -1) return;
        user = new String(cc, j + 1, i - (j + 1));
        if ((j = i + 1) >= (i = s.length())) return;
        pass = new String(cc, j, i - j);
    }

    /**
     * Parses the text after "#tellanex:output"; the part before the first '#' is ignored.
     * "#<r>#,#</r>" gives row start "<r>", column separator "," and row end "</r>", while all
     * three empty brings back the padded table.
     */
    private void parseOutputSpec(final String s) {
        sor = oszlop = sorVege = "";
        final char[] cc;
        cc = s.toCharArray();
        int i, j;
        if ((i = s.indexOf('#')) == -1) return;
        if ((j = s.indexOf('#', i + 1)) == -1) return;
        sor = new String(cc, i + 1, j - (i + 1));
        if ((i = s.indexOf('#', j + 1)) == -1) return;
        oszlop = new String(cc, j + 1, i - (j + 1));
        if ((j = i + 1) >= (i = s.length())) return;
        sorVege = new String(cc, j, i - j);
    }

    /**
     *  A szkript utasításokra bontása a megjegyzések kihagyásával,
     *  és az utasítások egyenkénti végrehajtása.
     */
    private void runScript(final String program) throws Exception {
        // Walks the script once, copying text into sb from i up to each special character at j.
        // Newlines become spaces, comments are dropped, quoted spans are copied whole, and a ';'
        // outside these sends sb as one statement.
        final char[] kod;
        final int length = (kod = program.toCharArray()).length;
        int i, j = i = 0;
        final StringBuffer sb = new StringBuffer();
        while (j < length) {
            if (kod[j] == '\n') {
                sb.append(kod, i, j - i); sb.append(' ');
                i = j + 1;
            } else if (kod[j] == '#' || (kod[j] == '-' && j + 1 < length && kod[j + 1] == '-')) {
                int k = j; j += 2;
                if (kod[k] == '#') {
                    --j;
                    // "#tellanex:" kezdetű sor: csatlakozási vagy kiírási beállítás
                    if (k + 10 < length && (new String(kod, k + 1, 9)).equalsIgnoreCase("tellanex:")) {
                        boolean outSpec = false;
                        // "tellanex:output" is 15 characters, so the output spec starts at k + 16
                        // and a connection spec at k + 10, right after "#tellanex:".
                        if (k + 16 < length && (new String(kod, k + 1, 15)).equalsIgnoreCase("tellanex:output"))
                            outSpec = true;
                        while (j < length && kod[j] != '\n')
                            j++;
                        if (outSpec)
                            parseOutputSpec(new String(kod, k + 16, j - (k + 16)));
                        else {
                            parseConnectionSpec(new String(kod, k + 10, j - (k + 10)));
                            // connect(false) logs driver or connection failures, unlike the silent
                            // first connect in run.
                            connect(false);
                        }
                    }
                }
                while (j < length && kod[j] != '\n')
                    j++;
                sb.append(kod, i, k - i); sb.append(' ');
                // i skips past the newline, so the comment text is never copied.
                i = j + 1;
            } else if (kod[j] == '/' && j + 1 < length && kod[j + 1] == '*') {
                sb.append(kod, i, j - i); sb.append(' ');
                j += 2;
                for (; (j + 1 < length && (kod[j] != '*' || kod[j + 1] != '/')) || j + 1 == length; j++) {}
                final boolean endsBefore = (j - 2 > 0 && kod[j - 2] == '*' && kod[j - 1] == '/');
                boolean endsAt = false;
                if (!endsBefore)
                    endsAt = (j + 1 < length && kod[j] == '*' && kod[j + 1] == '/');
                if (endsBefore || endsAt)
                    j++;
                i = j + 1;
            } else if (kod[j] == '"' || kod[j] == '\'' || kod[j] == '`') {
                final char quote = kod[j];
                int k = j;
                j++; int hossz = 1;
                // The span ends at the matching quote or at a newline; a quote preceded by a
                // single backslash does not end it. This keeps ';', '#' and "--" inside string
                // literals from being taken as separators.
                while (j < length &&
                        ((kod[j] != quote
                        || (kod[j - 1] == '\\'
                        && kod[j] == quote && j - 2 >= 0 && kod[j - 2] != '\\'))
                        && kod[j] != '\n')) {
                    hossz++; j++;
                }
                if (j >= length) j = length - 1;
                if (kod[j] == quote && k < j)
                    hossz++;
                // hossz counts the opening quote and the span, plus the closing quote when one was
                // found, so the literal is copied unchanged.
                sb.append(kod, i, k - i + hossz);
                i = j + 1;
            } else if (kod[j] == ';') {
                sb.append(kod, i, j - i);
                // A leading newline is dropped before the statement is sent.
                if (sb.length() > 0 && sb.charAt(0) == '\n') sb.deleteCharAt(0);
                executeStatement(sb.toString());
                sb.setLength(0);
                i = j + 1;
            }
            j++;
        }
        // Text after the last ';' still runs as a final statement, e.g. "select 1; select 2" runs
        // both.
        if (i < j)
            sb.append(kod, i, kod.length - i);
        if (sb.length() > 0 && sb.charAt(0) == '\n') sb.deleteCharAt(0);
        if (sb.length() > 0)
            executeStatement(sb.toString());
    }

    /**
     * Class path for the driver loader: the directory itself first, then each file the filter
     * accepts. If a URL cannot be formed, the remaining entries stay null.
     */
    private static URL[] buildClassPath(final File dir) {
        final File[] files = dir.listFiles(new FileTypeFilter(false, false, false, false, false, true, false, false, false, false, false, false, ""));
        final URL[] urls = new URL[files.length + 1];
        try {
            urls[0] = dir.toURL();
            for (int i = 0; i < files.length; i++)
                urls[i + 1] = files[i].toURL();
        } catch (final MalformedURLException mue) {}
        return urls;
    }

    /**
     * Loads the driver class named in drivernev, first through the normal class path, then from a
     * "sqldriver" directory under the working directory, which is created if absent. With direct
     * set, as for the panel's own connection, any failure returns silently and leaves the old
     * connection in place.
     */
    private void connect(final boolean direct) throws Exception {
        Driver driver = null;
        try {
            try {
                driver = (Driver) Class.forName(drivernev).newInstance();
            } catch (final Exception cnfe) {}
            if (driver == null) {
                final File jardir = new File(System.getProperty("user.dir", ""), "sqldriver");
                if (!jardir.exists()) jardir.mkdirs();
                final URLClassLoader ucl = URLClassLoader.newInstance(buildClassPath(jardir));
                final Class targetClass = ucl.loadClass(drivernev);
                driver = (Driver) targetClass.newInstance();
            }
        } catch (final Throwable e) {
            if (direct)
                return;
            logError(Messages.getString("SqlThread.ErrorDriverLoad", drivernev), e);
        }
        // The previous connection (from the panel or an earlier "#tellanex:" line) is closed
        // before it is replaced.
        try { if (con != null) con.close(); } catch (final SQLException e) {}
        // The driver is called directly rather than through DriverManager, so a driver loaded by
        // the separate class loader can still connect; user and password are passed only when a
        // user is given.
        try {
            if (!user.equals("")) {
                final Properties properties = new Properties();
                properties.put("user", user);
                properties.put("password", pass);
                con = driver.connect(adatforras, properties);
            } else
                con = driver.connect(adatforras, new Properties());
        } catch (final Throwable e) {
            if (direct)
                return;
            // After a failed reconnect con stays null, so the following statements report that
            // there is no connection.
            con = null;
            logError(Messages.getString("SqlThread.ErrorConnection", adatforras, user, pass), e);
        }
    }

    /**
     * Appends the exception's text on an indented second line under the message.
     */
    private void logError(final String s, final Throwable e) {
        log(s + "\n>  " + e.toString());
    }

    /**
     * Every output line goes through here: appended to the panel editor's buffer with a newline,
     * and the editor is marked dirty with its whole range selected.
     */
    private void log(final String s) {
        final TextEditorPanel eb;
        final StringBuffer sb = (eb = panel.getEditor()).getTextBuffer();
        sb.append(s);
        sb.append('\n');
        eb.setDirty(true);
        eb.selectRange(0, Integer.MAX_VALUE);
    }

    /**
     * Prints one result set between " > > > > >" and " < < < < <" markers. Without an output spec
     * it prints a padded table; with one, each row is row start + values joined by the separator +
     * row end.
     */
    private void printResultSet(final ResultSet rs) throws SQLException {
        final boolean scriptKiiras = (sor.length() > 0 || oszlop.length() > 0 || sorVege.length() > 0);
        String sorString = "";
        log(" > > > > >");
        if (scriptKiiras)
            log("-- output#" + sor + "#" + oszlop + "#" + sorVege);
        final ResultSetMetaData rmd;
        final int oszlopokSzama;
        final int meretek[] = new int[oszlopokSzama = (rmd = rs.getMetaData()).getColumnCount()];
        for (int i = 1; i <= oszlopokSzama; i++) {
            sorString += " ";
            // Each column is as wide as the larger of its display size and its label, so the
            // header ruler and the cells line up. An unbounded text column reports a display size
            // of up to Integer.MAX_VALUE, so the display size counts up to 255 characters only; a
            // longer value is shown whole.
            meretek[i - 1] = Math.max(Math.min(rmd.getColumnDisplaySize(i), 255), ((rmd.getColumnLabel(i)).length()));
            sorString += formatCell(rmd.getColumnLabel(i), meretek[i - 1], true);
        }
        // The "--" prefix and each row's "  " are both two characters wide, so header labels and
        // cells start at the same columns.
        log("--" + sorString);
        // Fetch direction and refreshRow are hints some drivers reject, so their failures are
        // ignored and the rows are still read.
        try { rs.setFetchDirection(ResultSet.FETCH_FORWARD); } catch (final Throwable t) {}
        while (rs.next()) {
            try { rs.refreshRow(); } catch (final Throwable t) {}
            sorString = "  ";
            if (scriptKiiras)
                sorString = sor;
            for (int i = 1; i <= oszlopokSzama; i++) {
                if (scriptKiiras) {
                    // In scripted mode a SQL NULL is concatenated as the text "null" and values
                    // are not padded.
                    sorString += rs.getString(i);
                    if (i == oszlopokSzama)
                        continue;
                    sorString += oszlop;
                } else {
                    sorString += " ";
                    sorString += padColumn(rs.getString(i), meretek[i - 1]);
                }
            }
            if (scriptKiiras)
                sorString += sorVege;
            log(sorString);
        }
        log(" < < < < <");
    }

    /**
     * Runs one statement and prints every result it produces. Any failure is logged together with
     * the command and the script goes on with the next statement.
     */
    private void executeStatement(final String s) {
        final String cmd = s.trim();
        int i = 0;
        while (i < cmd.length() && Character.isWhitespace(cmd.charAt(i))) i++;
        // A stopped run (running cleared by forceStop/terminate) sends no further statement.
        if (i == cmd.length() || !running) return;
        if (con == null) log(Messages.getString("SqlThread.NothingConnection"));
        ResultSet rs;
        int darab;
        try { Thread.sleep(10); } catch (final Exception e) {}
        try {
            log("SQL>> " + con.nativeSQL(cmd));
            Statement statement;
            // A scrollable updatable statement is tried first; if the driver refuses, a default
            // statement is used.
            try { statement = con.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE); } catch (final Throwable t) { statement = con.createStatement(); }
            boolean ret = statement.execute(cmd);
            // Standard JDBC loop over multiple results: a true flag means a result set, and a
            // false flag with an update count of -1 means no results remain.
            while (true) {
                if (ret) {
                    if ((rs = statement.getResultSet()) != null) {
                        printResultSet(rs);
                        ret = statement.getMoreResults();
                    } else
                        return;
                } else if ((darab = statement.getUpdateCount()) < 0)
                    return;
                else {
                    // Update counts, including zero, are reported as altered rows.
                    log(Messages.getString("SqlThread.AlteredRows", "" + darab));
                    ret = statement.getMoreResults();
                }
            }
        } catch (final Throwable t) {
            logError(Messages.getString("SqlThread.ErrorExecution", cmd), t);
        }
    }

    /**
     *  A konzolos kimenet kiírt szövegének törlése.
     */
    public final void clearOutput() {
        // Delegates to the panel, which clears the text it shows.
        panel.clear();
    }

    /**
     *  A végrehajtás megállítása.
     */
    public final void terminate() {
        // Clearing running first makes executeStatement ignore any further statements; the
        // half-second pause lets the current one end before the menu and icon are reset.
        running = false;
        try { Thread.sleep(500); } catch (final Exception e) {}
        finish();
        forceStop();
    }

    /**
     * Stops the thread: clears running, interrupts it, then calls stop, whose failure is ignored;
     * a failed interrupt is shown in the status line.
     */
    private void forceStop() {
        running = false;
        try { interrupt(); } catch (final Exception e) {
            statusLabel.setText(Messages.getString("JavaThread.ErrorInputEnd", label));
        }
        try { stop(); } catch (final Throwable t) {}
    }

    /**
     * The menu item added in run uses this listener, so choosing it stops this run.
     */
    public final void actionPerformed(final ActionEvent ae) {
        final Object source;
        if ((source = ae.getSource()) == menuItem)
            forceStop();
    }

}
