package caltetro;

import tellanex.AppSettings;
import tellanex.TellaNex;
import tellanex.Messages;

import calvovan.szoveg.Diagnostic;
import calvovan.tabpanel.OutputTabbedPane;
import calvovan.tabpanel.TitledTab;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Runs the Java compiler in a process and gathers its output.
 */
public final class JavacThread {
    OutputTabbedPane tabs;
    TellaNex    tellaNex;
    CompilerOutputPanel outPanel     = null;
    Process process                  = null;
    String  sourcePath;
    JLabel  label;
    int errorCount                   = 0;
    int warningCount                 = 0;
    /**
     * Set by cancel() before it stops the process. compile() reads it only when the compiler wrote
     * nothing to its error stream.
     */
    volatile boolean cancelled       = false;

    /**
     * A példány konstruktora. Beállítja a
     * @param f tellanex.TellaNex objektumot az
     * @param p a java fájl teljes elérési útvonalát,
     * @param t a kimenetet fogadó calvovan.tabpanel.OutputTabbedPane objektumot és a
     * @param l kezelőfelületre helyezett komponenst.
     */
    public JavacThread(TellaNex f, String p, OutputTabbedPane t, JLabel l) {
        tellaNex = f;
        sourcePath= p;
        tabs = t;
        label = l;
        tellaNex.requestFocus();
    }


/**
 * Looks up a file name beside the source file or in the home directory.
 */
private File tryFindJavaPath(String p) {
    File f;
    
    // A leading dot is dropped, so "./A.java" is looked up as "/A.java" under each candidate
    // directory.
    if(p.startsWith(".")) p = p.substring(1,p.length());

    // The source file's directory is tried first, then AppSettings.homeDir. The result is null if
    // the name exists under neither.
    f = new File(sourcePath);
    if(f.isFile()) {
        f = new File(f.getParentFile(),p);
        if(f.exists()) return f;
        }

    f = new File(AppSettings.homeDir);
    if(f.exists() && f.isDirectory()) {
	f = new File(f,p);
        if(f.exists()) return f;
    }

    return null;
}

/**
 * Looks up a path in the given root directory and in its parent directories.
 */
private static String tryFindLogicalPath(String rp, String p) {
    File f;
    // An existing path is returned unchanged. Otherwise the path is tried under rp and then under
    // each of rp's ancestors.
    if((f = new File(p)).exists()) return p;
    if(p.startsWith(".")) p = p.substring(1,p.length());
    if(!p.startsWith(File.separator)) p = File.separatorChar+p;
    // With rp "/w/src/A.java" and p "b/B.java", this tries "/w/src/A.java/b/B.java",
    // "/w/src/b/B.java", "/w/b/B.java" and "/b/B.java", stopping when rp has no separator left.
    f = new File(rp,p);
    while(!f.exists() && rp.lastIndexOf(File.separatorChar) != -1) f = new File((rp = rp.substring(0,rp.lastIndexOf(File.separatorChar))),p);
    if(f.exists()) return f.getPath();
    // When nothing is found, p is returned with a leading separator added.
    return p;
}

    /**
     * Parses the text area into the list model and returns true if at least one diagnostic was
     * added. It relies on compile() having written the two ">>" header lines first.
     */
    private boolean parseErrors() {
        // StringTokenizer skips empty lines, so the two header lines are the first two tokens.
        StringTokenizer st   = new StringTokenizer(outPanel.getTextArea().getText(),"\n");
	DefaultListModel lm   = outPanel.getListModel();
        String s,ms,path;
        int n, i, si, errorLine, errorColumn;

    // clear the list model
        lm.removeAllElements();

    // the first two lines hold the command and the classpath
    for(n = 0; n < 2 && st.hasMoreTokens(); n++)
    	st.nextToken();

    // search for error lines
    while(st.hasMoreTokens()) {
        s = st.nextToken();
        // a [ and a ] characters are found: loading or unloading info: not interested in
        if(s.startsWith("[") && s.endsWith("]")) continue;

        // a line containing .java holds the pathname of the found error
        n = s.indexOf(".java");
        // Lines without ".java" are ignored.
        if(n == -1) continue;
	File f;
	// The path runs up to and including ".java": for "src/A.java:12: error: x" it is "src/A.java".
	path = s.substring(0,n + 5);
        if(!new File(path).exists()) 
        	if( (f = tryFindJavaPath(path)) != null) path = f.getPath();

        while(n < s.length() && !Character.isDigit(s.charAt(n))) n++;

	// A ".java" line with no digit after the name becomes a diagnostic with line and column 0 and
	// the whole line as its text.
	if(n >= s.length()) {
        	lm.addElement(new Diagnostic(s,path,0,0,false));
		continue;
	}

        // read the number of the line of the error line
        si = n;
        while(n < s.length() && Character.isDigit(s.charAt(n))) n++;
        // For "src/A.java:12: error: x", errorLine is 12 and ms is ": error: x".
        errorLine = Integer.parseInt(s.substring(si,n));

        // now the error line message and the error position marked by ^ follows
        ms      = s.substring(n);
        // n doubles as the column. The first following line with a '^' gives its 1-based position,
        // so "    ^" gives 5. If no such line comes, the column stays 0 and the rest of the output
        // is consumed.
        n       = 0;
        while(n == 0 && st.hasMoreTokens()) {
            s = st.nextToken();
            if((i = s.indexOf("^")) != -1) n = i + 1;
        }

        errorColumn = n;
        // The entry text starts with "path (line:column)". The file path is resolved against the
        // source path's directories.
        lm.addElement(new Diagnostic(path+" ("+(errorLine)+":"+(errorColumn)+") "+ms,tryFindLogicalPath(sourcePath,path),errorColumn,errorLine,false));
    }

	if(lm.getSize() > 0) return true;
	return false;
}

    /**
     * Displays the error message in the case of Java compiler error.
     */
    private void showError(String message, String []environment) {
        int n;
        // Looked up by title, through CompilerOutputPanel.equals.
        TitledTab tk = new TitledTab(CompilerOutputPanel.title);

        if( (n = tabs.indexOfComponent(tk)) == -1) {
            outPanel  = new CompilerOutputPanel(tellaNex ,tabs);
            tabs.add(Messages.getString("JavacThread.Compiler"), outPanel);
            tabs.setSelectedComponent(outPanel);
            // The index is read again after adding, so the icon goes on the new tab.
            n = tabs.indexOfComponent(tk);
        }
        else {
            outPanel = (CompilerOutputPanel) tabs.getComponentAt(n);
            tabs.setSelectedIndex(n);
            outPanel.requestFocus();
        }
        if(!tabs.isOutputPanelVisible()) tabs.setOutputPanelVisible(true);
        tabs.setIconAt(n,TellaNex.errorTabIcon);
        // The failure is shown as raw text, not as a list of diagnostics.
        outPanel.setListView(false);
        outPanel.getTextArea().setText(">>"+message+"\n");
        if(environment != null) outPanel.getTextArea().append(">>"+environment[0]);
        else outPanel.getTextArea().append(">>CLASSPATH= Operating System default settings\n");
        outPanel.getTextArea().setCaretPosition(0);
        // Modal: returns only after the user closes the dialog.
        JOptionPane.showConfirmDialog(tellaNex,Messages.getString("JavacThread.ErrorText"),Messages.getString("JavacThread.ErrorTitle"),JOptionPane.DEFAULT_OPTION,  JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Compiles a Java source.
     *
     * @return If the compilation was successful, the return value is
     *         <code>true</code>, and <code>false</code> otherwise.
     */
    public boolean compile() {
        String s  = Messages.getString("JavacThread.Start",sourcePath);
        String d  = null;
        String o  = null;
        String workDir;
        label.setText(s);
        StringBuffer cmd = new StringBuffer(AppSettings.javacPath+" ");
        // The same arguments one by one for exec, so a path with spaces stays one argument; cmd is
        // only shown.
        Vector args = new Vector();
        args.add(AppSettings.javacPath);
        // The source's directory with a trailing separator, e.g. "/w/src/a/b/" for
        // "/w/src/a/b/C.java".
        workDir   = sourcePath.substring(0,sourcePath.lastIndexOf(File.separatorChar)+1);
        String []packageDir = readPackageInfo(sourcePath);
        
        if(AppSettings.useOtherCompilerOptions) {
            cmd.append(AppSettings.otherCompilerOptions+" ");
            // The user's own options are split at whitespace.
            for(StringTokenizer st = new StringTokenizer(AppSettings.otherCompilerOptions); st.hasMoreTokens();) args.add(st.nextToken());
        }
        // With an output library setting, class files go to that directory (o, given to -d), the
        // process runs there, and d keeps the source directory for -sourcepath.
        if(AppSettings.useMainFileDir) {
            File f,parent;
            f  = new File(AppSettings.mainFile);
            parent  = f.getParentFile();
            // Only an existing directory is used. Otherwise the defaults below apply.
            if(parent != null && parent.exists() && parent.isDirectory()) {
                o = parent.getPath();
                d = workDir;
                workDir = parent.getPath();
            }
        }
        else if(AppSettings.useOtherOutputDir) {
            File f;
            f  = new File(AppSettings.otherOutputDir);
            if(f.exists() && f.isDirectory()) {
                o = f.getPath();
                d = workDir;
                workDir = f.getPath();
            }
        }
        // For "package a.b;" in "/w/src/a/b/C.java" with no library output, the trailing "a/b/" is
        // cut. Both workDir and -d become "/w/src/", so classes land in the package tree under the
        // source root.
        if(packageDir != null) {
            if(d == null) {
                if(workDir.endsWith(packageDir[1]+File.separatorChar)) {
                    workDir = workDir.substring(0,workDir.length()-packageDir[1].length()-1);
                    o = workDir;
                }
                else o = workDir;
            }
            else {
                // With library output, -d keeps the library directory, the process runs in the
                // source directory, and -sourcepath is cut back to the source root the same way.
                o = workDir;
                workDir = sourcePath.substring(0,sourcePath.lastIndexOf(File.separatorChar)+1);
                if(d.endsWith(packageDir[1]+File.separatorChar)) {
                    d = d.substring(0,d.length()-packageDir[1].length()-1);
                }
            }
        }
        
        if(o != null) {
            cmd.append("-d "+o+" ");
            args.add("-d"); args.add(o);
        }
        if(d != null) {
            cmd.append("-sourcepath "+d+" ");
            args.add("-sourcepath"); args.add(d);
        }
        if(AppSettings.debugInfo) { cmd.append("-g "); args.add("-g"); }
        if(AppSettings.noDebugInfo) { cmd.append("-g:none "); args.add("-g:none"); }
        if(AppSettings.optimize) { cmd.append("-O "); args.add("-O"); }
        if(AppSettings.noWarn) { cmd.append("-nowarn "); args.add("-nowarn"); }
        if(AppSettings.verbose) { cmd.append("-verbose "); args.add("-verbose"); }
        if(AppSettings.deprecation) { cmd.append("-deprecation "); args.add("-deprecation"); }
        cmd.append(sourcePath);
        args.add(sourcePath);
        s = cmd.toString();
        // Under Runtime.exec a non-null array is the child's whole environment. null makes the
        // child inherit this process's environment, which is used when the class path comes from
        // the OS.
        String []environment = {"CLASSPATH="+AppSettings.classPath};
        if(AppSettings.classPathFromOs) environment = null;
        String line;

        try {
            process     = Runtime.getRuntime().exec((String []) args.toArray(new String[0]),environment,new File(workDir));
            // Only the error stream is read, since javac writes its diagnostics there.
            BufferedReader br = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            TitledTab tk = new TitledTab(CompilerOutputPanel.title);
            int n     = tabs.indexOfComponent(tk);
            if(n >= 0) {
                this.outPanel    = (CompilerOutputPanel) tabs.getComponentAt(n);
                tabs.setSelectedIndex(n);
                this.outPanel.requestFocus();
            }
            // An empty error stream alone counts as success unless cancel() was called. A leftover
            // output tab is then removed.
            if( (line = br.readLine()) == null) {
                br.close();
                if(this.outPanel != null) this.tabs.remove(this.outPanel);
                if(!this.cancelled) {
                    label.setText(Messages.getString("JavacThread.Ok",this.sourcePath));
                    return true;
                }
                else {
                    return false;
                }
            }
            // The tab is created only once there is output to show.
            if(n < 0) {
                this.outPanel  = new CompilerOutputPanel(tellaNex ,tabs);
                tabs.add(Messages.getString("JavacThread.Compiler"), this.outPanel);
                tabs.setSelectedComponent(this.outPanel);
                this.outPanel.requestFocus();
            }
            if(!tabs.isOutputPanelVisible()) tabs.setOutputPanelVisible(true);
            // These two ">>" lines must stay first, because parseErrors() skips exactly two lines.
            this.outPanel.getTextArea().setText(">>"+s+"\n");
            if(environment != null) {
                this.outPanel.getTextArea().append(">>"+environment[0]+"\n");
            }
            else {
                this.outPanel.getTextArea().append(">>CLASSPATH= Operating System default settings\n");
            }
            // A do-while keeps the line already read by the emptiness check.
            do {
                this.outPanel.getTextArea().append(line+"\n");
            } while( (line = br.readLine()) != null);

            br.close();
            parseErrors();
            Object []diagnostics = this.outPanel.getListModel().toArray();
            for(int i = 0; i < diagnostics.length; i++) {
                    // Diagnostics flagged deprecated, and javac's "warning:" lines, count as warnings,
                    // and all others as errors.
                    if(((Diagnostic) diagnostics[i]).isDeprecated() || diagnostics[i].toString().indexOf(") : warning: ") != -1) warningCount++;
                    else errorCount++;
            }
            if(diagnostics.length == 0) this.outPanel.setListView(false);
            else this.outPanel.setListView(true);
            label.setText(Messages.getString("JavacThread.End",this.sourcePath,""+this.errorCount,""+this.warningCount));
            ImageIcon ic;

            // The error icon needs at most 150 errors and either parsed diagnostics or verbose
            // off. Verbose output without diagnostics, or more than 150 errors, gets the plain
            // icon.
            if(errorCount <= 150 && (diagnostics.length != 0 || (diagnostics.length == 0 && AppSettings.verbose == false))) ic = TellaNex.errorTabIcon;
            else ic = TellaNex.plainTabIcon;
            this.tabs.setIconAt(this.tabs.indexOfComponent(this.outPanel),ic);
            // Success needs both no parsed errors and a zero exit status.
            return (errorCount == 0 && process.waitFor() == 0) ? true : false;
        }

        catch(Exception e) {
            label.setText(this.sourcePath+" "+Messages.getString("JavacThread.ErrorTitle")+" "+"Free Java"+" Exception");
            // Any failure, including a failed exec, shows the command and class path in the output
            // tab.
            showError(s,environment);
        }
        return false;
    }


    /**
     * Returns the number of the compiler errors.
     *
     * @return The number of the compiler errors.
     */
    public int getErrorCount() {
        return errorCount;
    }

    /**
     * Returns the number of compiler warnings.
     *
     * @return The number of compiler warnings.
     */
    public int getWarningCount() {
        return warningCount;
    }

    /**
     * Terminates the compiler process.
     */
    public void cancel() {
        cancelled = true;
        if(process != null) process.destroy();
    }
    
    /**
     * Reads the package declaration of a source file. Returns the package name
     * and its relative directory, or null if the file declares no package.
     */
    public static String []readPackageInfo(String sourceFile) {
	File f = new File(sourceFile);
        // Collects the non-whitespace characters outside comments up to the first ';', so "package
        // a.b;" gives "packagea.b".
        StringBuffer sentence = new StringBuffer();
        try {
            BufferedReader br = new BufferedReader(new FileReader(f));
            String s;
            while( (s = br.readLine()) != null) {
                int l = s.length();
                for(int n = 0; n < l; n++) {
                    // A line comment skips the rest of the line.
                    if(s.charAt(n) == '/' && (n + 1 < l && s.charAt(n + 1) == '/')) n = l;
                    else if(s.charAt(n) == '/' && (n + 1 < l && s.charAt(n + 1) == '*')) {
                        n += 2;
                        int i = s.indexOf("*/",n);
                        if(i == -1) {
                            while(i == -1 && (s = br.readLine()) != null) {
                                l = s.length();
                                if( (i = s.indexOf("*/")) != -1) n = i + 2;
                            }
                        }
                        else n = i + 1;
                    }
                    else if( !Character.isWhitespace(s.charAt(n)) && Character.isDefined(s.charAt(n)))  {
                        if(s.charAt(n) == ';') {
                            // Only the first statement counts. If it is not a package declaration,
                            // null is returned.
                            if(sentence.toString().startsWith("package")) { 
                                sentence.delete(0,7);
                                // "packagea.b" becomes {"a.b", "a"+separator+"b"}.
                                String dir = sentence.toString().replace('.',File.separatorChar);
                                return new String[] {sentence.toString(),dir};
                            }
                            else return null;
                        }
                        else sentence.append(s.charAt(n));
                    }
                }
            }
            br.close();
        }
        catch(Exception e) {}
        // Read errors and files without any ';' also give null.
        return null;
    }

}
