/*
 * A Swing panel that hosts a SourceEditor together with a line-number gutter, its own scroll bars,
 * a status row showing the title and caret position, and a popup menu for editing and choosing the
 * syntax mode. The syntax highlighter is picked from the title's extension or from the menu, and
 * that choice also selects the parser for an optional outline tree. The outline and an optional
 * HTML preview are rebuilt only after typing pauses, through two restartable Swing timers that
 * textChanged keeps resetting. Printing runs in two steps: setPageFormat flattens the styled
 * tokens into printLines, and getPageCount and print read that list. The emphasized flag records
 * edits since the last reset or setText, and it drives the bold title and the save before opening
 * the browser.
 */
package calvovan.szoveg;

import tellanex.AppSettings;
import tellanex.TellaNex;
import tellanex.Messages;
import tellanex.SwingUtil;

import eltetra.HelpFrame;

import calvovan.ScreenPopupMenu;
import calvovan.strukturapanel.HtmlStructureParser;
import calvovan.strukturapanel.SqlStructureParser;
import calvovan.strukturapanel.StructureItem;
import calvovan.strukturapanel.StructurePanel;
import calvovan.strukturapanel.JavaStructureParser;
import calvovan.strukturapanel.StructureParser;
import calvovan.tabpanel.TabView;
import calvovan.tabpanel.TextLocation;

import zalrerix.PagePrintable;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Szovegszerkeszto panel
 */

public final class TextEditorPanel extends JPanel implements ActionListener,MouseListener,CaretMoveListener,TextChangeListener,PagePrintable,TabView,HyperlinkListener,ItemListener,TreeSelectionListener,KeyListener,ComponentListener {

    /**
     * Both fonts are taken in buildLayout from the panel's current font, and the bold-italic one
     * marks the title while there are unsaved changes.
     */
    private Font normalFont, boldItalicFont;
    /**
     * Set by the first textChanged and cleared by setText and reset. isClosable returns it, and
     * the HTML browser action saves the file first while it is set.
     */
    private boolean emphasized = false;

    private ScreenPopupMenu popupMenu=new ScreenPopupMenu();
    /**
     * Flat print list filled by setPageFormat: an Integer page marker starts each page, a String
     * is text to draw, a Color or Font changes the pen, and null ends a line. It stays null until
     * setPageFormat runs and again after clearPageLayout.
     */
    private Vector printLines;
    private JMenuItem copyItem=new JMenuItem(), selectAllItem=new JMenuItem(), tabLeftItem=new JMenuItem(), tabRightItem=new JMenuItem(), htmlBrowserItem=new JMenuItem();
    private JMenu syntaxMenu=new JMenu();
    private ButtonGroup syntaxGroup=new ButtonGroup();
    private BorderLayout statusLayout=new BorderLayout();
    private BorderLayout horizontalBarLayout=new BorderLayout();
    private LineNumberRuler lineNumberBar;
    /**
     * When false, the popup keeps only copy and select-all, and neither the HTML items nor the
     * automatic HTML preview on first resize are added.
     */
    private boolean fullMenu=true;
    private JLabel titleLabel=new JLabel(), positionLabel=new JLabel();
    /**
     * htmlMode is true while the split-pane HTML preview is showing. itemEventsEnabled is lowered
     * while setHtmlView syncs the checkbox so that itemStateChanged does not call setHtmlView
     * again.
     */
    private boolean htmlMode=false, itemEventsEnabled=true;
    JPanel bodyPanel=new JPanel();
    BorderLayout bodyLayout=new BorderLayout();
    JScrollPane htmlScroll=new JScrollPane();
    JEditorPane htmlPane=new JEditorPane();
    /**
     * Restarted on every text change while the preview is on. When it fires, renderHtml stops it,
     * so rendering happens once per pause in typing.
     */
    private Timer htmlTimer=new Timer(AppSettings.htmlViewCacheTime,this);
    private TextLoader htmlRenderer=null;
    private StructurePanel structurePanel=null;
    /**
     * Starts with a fixed 2000 ms delay. restartStructureTimer replaces it whenever
     * AppSettings.javaStructureCacheTime differs.
     */
    private Timer structureTimer=new Timer(2000,this);
    private StructureParser structureParser=null;
    /**
     * True until the first resize event with a positive height, which then runs the one-time HTML
     * preview and outline setup.
     */
    private boolean firstLayoutDone=true;

    /**
     * Divider position of the HTML split pane. The value -1 means no position has been chosen yet,
     * so setHtmlView starts at half the body height.
     */
    private int dividerLocation=-1;

    SourceEditor editor;
    private TellaNex tellaNex;

    /**
     * Creates a panel with no outline tree, because the location passed on is null.
     */
    public TextEditorPanel(TellaNex parent, String title) {
        this(parent,title,null);
    }

    private TextEditorPanel(final TellaNex parent,final String title, final TextLocation location) {
        this(parent,title,null,"");
    }

    /**
     * The gutter and editor need the scroll bar fields. They already exist here because instance
     * initializers run before the constructor body, even though they are declared at the end of
     * the class.
     */
    public TextEditorPanel(final TellaNex parent,final String title, final TextLocation location,final String buffer) {
        lineNumberBar = new LineNumberRuler(title,verticalBar);
        editor = new SourceEditor(this, horizontalBar, verticalBar, location, lineNumberBar);
        // With no parent there is nothing to report undo or editor events to, so bookmarks are
        // switched off instead.
        if (parent == null) {
            editor.setBookmarksEnabled(false);
        }
        else {
            addUndoable(parent);
            addTellaNexListener(parent);
        }
        editor.setText(buffer);
        // The outline tree exists only when a location is given. Every later use of structurePanel
        // checks it for null for this reason.
        if (location!=null) {
            structurePanel = new StructurePanel();
            structurePanel.getTree().addTreeSelectionListener(this);
            structurePanel.getTree().addMouseListener(this);
            structurePanel.getTree().addKeyListener(this);
        }
        tellaNex=parent;
        // Putting the four syntax radio items in one group makes selecting one clear the others,
        // so the menu always shows a single mode.
        textItem.getModel().setGroup(syntaxGroup);
        javaItem.getModel().setGroup(syntaxGroup);
        htmlItem.getModel().setGroup(syntaxGroup);
        sqlItem.getModel().setGroup(syntaxGroup);

        // setFullMenu must run before setTitle, because setTitle goes through applySyntaxMode,
        // which adds or removes the HTML items on the popup it fills.
        setFullMenu(true);
          setTitle(title);
          enableEvents(AWTEvent.COMPONENT_EVENT_MASK);
        // Any layout failure is printed and swallowed, so the panel is still created, though
        // possibly without its children.
        try  {
            buildLayout();
        }
        catch(final Exception e) {
            e.printStackTrace();
        }
    }  // konstruktor

    /**
     * Re-reads every localized menu label and tooltip from Messages. It can be called again after
     * a language change, and buildLayout calls it first.
     */
    public final void refresh() {
        cutItem.setText(Messages.get("Edit.Cut"));
        copyItem.setText(Messages.get("Edit.Copy"));
        pasteItem.setText(Messages.get("Edit.Paste"));
        selectAllItem.setText(Messages.get("Edit.Select.All"));
        // The two-argument form supplies a default text, used here for the arrow labels and the
        // browser tooltip.
        tabLeftItem.setText(Messages.get("JavaTextArea.TabLeft","<=="));
        tabRightItem.setText(Messages.get("JavaTextArea.TabRight","==>"));
        syntaxMenu.setText(Messages.get("JavaTextArea.Syntax"));
        closeItem.setText(Messages.get("JavaTextArea.Close"));
        htmlViewItem.setText(Messages.get("JavaTextArea.HtmlView"));
        htmlViewEndItem.setText(Messages.get("JavaTextArea.HtmlViewEnd"));
        htmlBrowserItem.setText(Messages.get("JavaTextArea.HtmlBrowser"));

        selectAllItem.setToolTipText(Messages.get("JavaTextArea.SelectAllTooltip"));
        tabLeftItem.setToolTipText(Messages.get("JavaTextArea.TabLeftTooltip"));
        tabRightItem.setToolTipText(Messages.get("JavaTextArea.TabRightTooltip"));
        // The close item's tooltip is the current title, so it shows which tab will close. It is
        // set only here and is not updated by setTitle.
        closeItem.setToolTipText(getTitle());
        htmlViewEndItem.setToolTipText(Messages.get("JavaTextArea.HtmlViewTooltip"));
        htmlBrowserItem.setToolTipText(Messages.get("JavaTextArea.HtmlBrowserTooltip","JEditorPane"));

    }

    /**
     * Builds the component tree. centerPanel holds the gutter on the west, the vertical bar on the
     * east, the status row on the south and bodyPanel in the center with the editor. infoPanel,
     * below it, holds the title and caret position. The split pane and HTML pane are only prepared
     * here and are attached by setHtmlView.
     */
    private void buildLayout() throws Exception  {
        refresh();
        // Both fonts come from the panel's font at layout time, so the title switches between them
        // at the same size.
        normalFont = this.getFont();
        boldItalicFont = new Font(normalFont.getName(), Font.BOLD | Font.ITALIC, normalFont.getSize());

        setLayout(rootLayout);

        // bodyLayout
        bodyPanel.setLayout(bodyLayout);
        // The preview goes under the editor. bottomPanel pairs the HTML scroll view with a label
        // that shows the hovered link.
        splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        splitPane.setDividerSize(8);
        bottomPanel.add(htmlScroll,BorderLayout.CENTER);
        bottomPanel.add(linkLabel,BorderLayout.SOUTH);

        editor.setScrollListener(this);
        add(centerPanel,BorderLayout.CENTER);
        centerPanel.setLayout(textLayout);
        centerPanel.add(lineNumberBar,BorderLayout.WEST);
        centerPanel.add(statusPanel,BorderLayout.SOUTH);
        centerPanel.add(verticalBarPanel,BorderLayout.EAST);
        verticalBarPanel.setLayout(verticalBarLayout);
        verticalBarPanel.add(verticalBar,BorderLayout.CENTER);
        centerPanel.add(bodyPanel,BorderLayout.CENTER);
        bodyPanel.add(editor,BorderLayout.CENTER);
        // The HTML pane goes into the viewport now, but it is replaced with a fresh pane each time
        // the preview is switched on.
        htmlScroll.getViewport().add(htmlPane,null);

        statusPanel.setLayout(horizontalBarLayout);
        statusPanel.add(horizontalBar,BorderLayout.CENTER);
        statusPanel.add(scrollCorner,BorderLayout.EAST);
        statusPanel.add(leftSpacer,BorderLayout.WEST);

        // The spacer's width is the gutter width minus one, so the horizontal bar begins at the
        // editor's left edge instead of under the line numbers. componentResized repeats this when
        // the gutter changes size.
        leftSpacer.setPreferredSize(new Dimension(lineNumberBar.gutterWidth - 1,horizontalBar.getHeight()));
        final Dimension dim = horizontalBar.getPreferredSize();
        // The corner becomes a square as tall as the horizontal bar. For example, a preferred size
        // of 200 × 17 becomes 17 × 17, which fills the gap beside the vertical bar.
        dim.width = dim.height;
        scrollCorner.setPreferredSize(new Dimension(dim));
        scrollCorner.setRequestFocusEnabled(true);

        add(infoPanel,BorderLayout.SOUTH);
        infoPanel.setLayout(statusLayout);

        titleLabel.setFont(normalFont);
        positionLabel.setHorizontalAlignment(SwingConstants.CENTER);
          positionLabel.setOpaque(true);

        infoPanel.add(titleLabel, BorderLayout.CENTER);
        infoPanel.add(positionLabel, BorderLayout.EAST);

          htmlViewEndItem.setSelected(false);

        // One listener object, this panel, serves the gutter, the menus, the editor and the
        // position label. The handlers tell them apart by comparing the event source.
        positionLabel.addMouseListener(this);
        cutItem.addActionListener(this);
        copyItem.addActionListener(this);
        pasteItem.addActionListener(this);
        selectAllItem.addActionListener(this);
        tabLeftItem.addActionListener(this);
        tabRightItem.addActionListener(this);
        textItem.addActionListener(this);
        javaItem.addActionListener(this);
        htmlItem.addActionListener(this);
        sqlItem.addActionListener(this);
        closeItem.addActionListener(this);
        htmlViewItem.addItemListener(this);
        htmlBrowserItem.addActionListener(this);

        editor.addMouseListener(this);
        editor.addCaretListener(this);
        editor.addChangeListener(this);
        lineNumberBar.addComponentListener(this);
    }

    /**
     * A true value rebuilds the editor's tokens before repainting, while false only repaints.
     */
    public final void setDirty(final boolean value) {
    	if(value) editor.updateTokens();
        editor.repaint();
    }

    /**
     * Replacing the whole text resets the caret to offset 0 and clears the modified flag, so newly
     * loaded text does not count as an edit.
     */
    public final void setText(final String text) {
        editor.setText(text);
        editor.moveCaret(0);
        positionLabel.setText("1 : 1");
        emphasized=false;
    }

    /**
     * The title also serves as a file name. When syntax highlighting on load is enabled, its
     * lower-cased extension picks the highlighter, so ".JAVA" and ".java" both select Java.
     */
    public final void setTitle(final String value) {
        titleLabel.setText(value);
        titleLabel.setToolTipText(value);
          // Text mode is selected first, so the radio group shows a valid choice even when
          // highlighting on load is off.
          textItem.setSelected(true);
        if (AppSettings.syntaxHighlightOnLoad) {
          final String name = value.toLowerCase();
            if (name.endsWith(".java") || name.endsWith(".java~") || name.endsWith(".jav"))
                    applySyntaxMode(new JavaHighlighter(editor));
            else if (name.endsWith(".html") || name.endsWith(".htm")) applySyntaxMode(new HtmlTextLayout(editor));
            else if (name.endsWith(".sql")) applySyntaxMode(new SqlHighlighter(editor));
            else applySyntaxMode(new TextLayout(editor));
        }
    }

    public final StructurePanel getStructurePanel() {
        return structurePanel;
    }

    public final String getText() {
        return editor.getText();
    }

    public final StringBuffer getTextBuffer() {
        return editor.getTextBuffer();
    }

    public final String getTitle() {
        return titleLabel.getText();
    }

    public final String toString() {
        return titleLabel.getText();
    }

    /**
     * Two tab views are equal when their titles match, whatever their concrete class.
     */
    public final boolean equals(final Object object2) {
        if (object2 instanceof TabView) {
            return (titleLabel.getText().equals(((TabView)object2).getTitle()));
        }
        else return false;
    }

    /**
     * Returns the modified flag.
     */
    public final boolean isClosable() {
        return emphasized;
    }

    public final boolean isBusy() {
        return false;
    }

    /**
     * Builds printLines from the editor's styled tokens. An optional first pass numbers the lines,
     * then a second pass wraps long text at the page width and inserts a page marker whenever the
     * running height reaches pageBottom.
     */
    public final void setPageFormat(final PageFormat pageFormat) {
          final Font font = editor.getNumberFont();
        final FontMetrics metrics=editor.getFontMetrics(font);
        int xPos = (int)pageFormat.getImageableX() + 1;
        final int top = (int)pageFormat.getImageableY() + 1;
        final int lineWidth = (int)pageFormat.getImageableWidth() - 1;
          final int charWidth = metrics.charWidth('W');
        final int pageHeight = (int)pageFormat.getImageableHeight() - 1;
        final int fontHeight = metrics.getHeight();
        // two lines at the bottom of the page stay free
        final int pageBottom = top + pageHeight - fontHeight - fontHeight;

        Color printColor=null;
        Font printFont=null;

        // The token stream holds Strings, Colors and Fonts, with null marking each end of line.
        final Vector lines = editor.getStyledTokens();
        printLines=new Vector(60,30);

        int width=0;

        // nlMode becomes true once the current line has received its number and is reset by the
        // null at the line's end, so only the first String on each line gets a number.
        boolean nlMode=false;
        // insert line numbers
        int index, jndex, lineno=1;
        index=0;
        // The first loop counts the nulls to find the last line number, and maxLines is its digit
        // count. For example, 120 line ends give lineno 121 and a width of 3.
        if (AppSettings.printLineNumbers) {
        	Object next;
        	while (index<lines.size()) {
        		next=lines.get(index++);
        		if (next==null) lineno++;
        	}
        	final int maxLines=Integer.toString(lineno).length();
        	lineno=1;

          	index=0;
          	while (index<lines.size()) {
        		next=lines.get(index);

        		// lineno advances only when a number is written, so a line whose tokens hold no
        		// String gets no number and uses none.
        		if (next==null) {
        			nlMode=false;
        		}
        		else if (next instanceof String) {
        			if (!nlMode) {
	        			// When the pen is already the print foreground in the small font, the
	        			// number is simply prefixed to the text. Otherwise color and font tokens
	        			// are inserted around a separate number string.
	        			if (printColor==TextLayout.printForeground &&
	        				printFont==TextLayout.smallFont) {
	        				final String s=(String)next;
	  	            		lines.set(index,SwingUtil.padNumber(lineno++,maxLines,true)+s);
	        			}
	        			else {
			            	lines.add(index++,TextLayout.printForeground);
			            	if (printFont!=TextLayout.smallFont) lines.add(index++,TextLayout.smallFont);
			            	lines.add(index++,SwingUtil.padNumber(lineno++,maxLines,true));
			            	// The restore items are inserted at the same index, so the font ends
			            	// up before the color. Neither is skipped, because index is only moved
			            	// past them by the shared increment and the next passes. Before the
			            	// first Color or Font there is nothing to restore, and a null would
			            	// end the line.
			            	if (printColor!=null) lines.add(index,printColor);
			            	if (printFont!=TextLayout.smallFont && printFont!=null) lines.add(index,printFont);
	        			}
	        			// The original String now sits after any inserted tokens and is visited
	        			// again later, but nlMode keeps it from being numbered twice.
	        			nlMode=true;
        			}
        		}
        		else if (next instanceof Color) printColor=(Color)next;
        		else if (next instanceof Font) printFont=(Font)next;
        		// Each token, including inserted ones, is stepped over one at a time, so Color and
        		// Font tokens after the number still update printColor and printFont.
        		index++;
        	}
        }
        Object value;
        printColor=null;
        printFont=null;

        int yPos = top;
        // Each line advances the vertical position by the font height plus the layout's extra
        // spacing. print uses the same step.
        final int lineGap = TextLayout.extraSpacing;

        int pageno = 0; index = 0;

        // the page number marks the start of a page
        printLines.add(new Integer(pageno++));
        // With color printing off, every page starts in black and Color tokens are dropped later.
        // With syntax printing off, the same holds for a plain small font and Font tokens.
        if (!AppSettings.printColor) printLines.add(printColor=Color.black);
        if (!AppSettings.printSyntax) printLines.add(printFont=new Font(TextLayout.fontFamily,Font.PLAIN,TextLayout.smallFontSize));

        // width is the pixel width already used on the current line, and yPos is the running
        // baseline that decides when a new page starts.
        while(index<lines.size()) {
            value = lines.get(index++);
            // A line end resets the width and advances yPos, and the null is copied through for
            // print.
            if (value==null) {
                width=0;
                yPos += fontHeight + lineGap;
                printLines.add(null);
            }
            else if (value instanceof String) {
                final String s2=(String)value;
                String partString = s2;
                // break the text where it exceeds the line width
                wrap: while (true) {
                	// While the text does not fit into the rest of the line, the longest prefix
                	// that fits is emitted and followed by a line break. For example, with a
                	// lineWidth of 500, 300 already used and a 320-pixel string, the prefix is cut
                	// to about 200 pixels and the rest starts a new line.
                	if (width+metrics.stringWidth(partString)>lineWidth) {
                		jndex=partString.length();
                		while (width+metrics.stringWidth(partString.substring(0,jndex))>lineWidth) jndex--;
                		printLines.add(partString.substring(0,jndex));	
                		printLines.add(null);
                		width=0;
                		yPos += fontHeight + lineGap;
                		partString=partString.substring(jndex);
                		// A page break caused by wrapping inside a single token repeats the
                		// current color and font after the new marker, so the next page starts
                		// with the same pen.
                		if (yPos>=pageBottom) {
                			printLines.add(new Integer(pageno++));
                			printLines.add(printColor);
                			printLines.add(printFont);
                			yPos=top;
                		}         			
                	}
                	else break wrap;
                }                            		
                // The remainder, or the whole string if it fits, is emitted, and its width is
                // added to the line.
                printLines.add(partString);
                width+=metrics.stringWidth(partString);
            }
            else {
                // Style tokens are kept only when the matching print setting is on. The tracked
                // printColor and printFont follow them, so page breaks can restore them.
                if (value instanceof Color && AppSettings.printColor) {
                    printColor=(Color)value;
                    printLines.add(value);
                }
                if (value instanceof Font && AppSettings.printSyntax) {
                    printFont=(Font)value;
                    printLines.add(value);
                }
            }
            // When a line end pushes yPos to pageBottom or past it, the next page begins with a
            // new marker and the current pen.
            if (yPos>=pageBottom) {
                printLines.add(new Integer(pageno++));
                printLines.add(printColor);
                printLines.add(printFont);
                yPos=top;
            }
        }
    }

    /**
     * Finds the last page marker by scanning backwards. Page markers start at 0, so the count is
     * that marker plus one. For example, markers 0, 1 and 2 give 3 pages.
     */
    public final int getPageCount() {
        // Before any layout has been built, the page count is reported as unbounded.
        if (printLines==null) return Integer.MAX_VALUE;
        int endIndex=printLines.size()-1;
        Integer currentPage=new Integer(1);
        while (endIndex>=0) {
            Object o=printLines.get(endIndex--);
            if (o instanceof Integer) {
                currentPage=(Integer)o;
                break;
            }
        }
        return currentPage.intValue()+1;
    }

    /**
     * Drops the built layout, so the next getPageCount reports no limit until setPageFormat runs
     * again.
     */
    public final void clearPageLayout() {
        printLines=null;
    }

    /**
     * Draws one page from printLines. The page's Integer marker is located, a header is drawn, and
     * tokens are replayed until the next marker or the end of the list.
     */
    public final int print(final Graphics g, final PageFormat pageFormat, final int pageIndex) throws PrinterException {
        // indexOf compares with equals, so a new Integer with the same value finds the marker
        // built in setPageFormat. A page index without a marker reports NO_SUCH_PAGE.
        final int startIndex=printLines.indexOf(new Integer(pageIndex));
        if (startIndex==-1) return Printable.NO_SUCH_PAGE;

          final Font font = editor.getNumberFont();
        final FontMetrics metrics=editor.getFontMetrics(font);
        g.setFont(font);
        // The pen starts in the print foreground when color printing is on and in black otherwise.
        // Tokens on the page then override it.
        g.setColor(AppSettings.printColor?TextLayout.printForeground:Color.black);
        int xPos = (int)pageFormat.getImageableX() + 1;
        int yPos = (int)pageFormat.getImageableY() + 1;
        final int lineWidth = (int)pageFormat.getImageableWidth() - 1;
        final int pageHeight = (int)pageFormat.getImageableHeight() - 1;
          final int fontHeight = metrics.getHeight();
          final int lineHeight = fontHeight + TextLayout.extraSpacing;
        // The header's baseline sits one font height below the top edge, and the body starts one
        // more font height lower.
        yPos += fontHeight;

        final int currentX=xPos;
        Object value;

        // page header: title, page number and a separator line
        g.drawLine(xPos,yPos+metrics.getDescent()-1,xPos+lineWidth,yPos+metrics.getDescent()-1);
        g.drawString(SwingUtil.shortenPathToWidth(metrics,getTitle(),lineWidth),xPos+1,yPos);
        // The page number is printed one-based with a trailing dot, aligned 5 pixels inside the
        // right edge. For example, pageIndex 0 prints "1.".
        final String text=new StringBuffer().append(pageIndex+1).append(".").toString();
        final int textWidth=metrics.stringWidth(text);
        g.drawString(text,xPos+lineWidth-textWidth-5,yPos);
        yPos += fontHeight;
        xPos=currentX;
        // Strings advance x by their measured width, and null returns to the left edge and moves
        // down one line height.
        for (int i=startIndex+1;i<printLines.size();i++) {
            value=printLines.get(i);
            if (value instanceof String) {
                final String s=(String)value;
                g.drawString(s,xPos,yPos);
                xPos += metrics.stringWidth(s);
            }
            else if (value instanceof Color) {
                g.setColor((Color)value);
            }
            else if (value instanceof Font) {
                g.setFont((Font)value);
            }
            else if (value==null) {
                xPos=currentX;
                yPos+=lineHeight;
            }
            else if (value instanceof Integer) {
                // The next page's marker ends this page.
                return Printable.PAGE_EXISTS;
            }
        }
        return Printable.PAGE_EXISTS;
    }

    /**
     * Refreshes the look and feel of every child, including those not currently in the tree, such
     * as the split pane, the preview panel and the outline. Then it redoes the size-dependent
     * spacer and corner, because the scroll bar sizes may have changed.
     */
    public final void updateUI() {
        super.updateUI();
        try {
            SwingUtilities.updateComponentTreeUI(centerPanel);
            horizontalBar.updateUI();
            verticalBar.updateUI();
            SwingUtilities.updateComponentTreeUI(popupMenu);
            centerPanel.updateUI();
            statusPanel.updateUI();
            scrollCorner.updateUI();
            leftSpacer.updateUI();
            verticalBarPanel.updateUI();
            SwingUtilities.updateComponentTreeUI(splitPane);
            SwingUtilities.updateComponentTreeUI(bottomPanel);
            infoPanel.updateUI();
            SwingUtilities.updateComponentTreeUI(structurePanel);
            structurePanel.updateUI();

            leftSpacer.setPreferredSize(new Dimension(lineNumberBar.gutterWidth - 1,horizontalBar.getHeight()));
            final Dimension dim = horizontalBar.getPreferredSize();
            dim.width = dim.height;
            scrollCorner.setPreferredSize(new Dimension(dim));
        }
        catch (final Exception e) {
	        // also reached from the superclass constructor, before the fields are set
        }

        // The divider width is set back to 8 only when the system look and feel class name is
        // Metal.
        if (splitPane != null && UIManager.getSystemLookAndFeelClassName().equals("javax.swing.plaf.metal.MetalLookAndFeel")) {
            splitPane.setDividerSize(8);
        }
    }

    /**
     * Nothing happens when both bars already match the request. Otherwise the bars, the corner and
     * the gutter spacer are added or removed for each of the four combinations, and the panel is
     * validated.
     */
    public final void setScrollBarsVisible(final boolean vertical,final boolean horizontal) {
        if (horizontalBarShown!=horizontal || verticalBarShown!=vertical) {

            // With both bars shown the corner fills the gap between them. The spacer returns only
            // when the status row with the gutter is visible.
            if (horizontal && vertical) {
                statusPanel.add(scrollCorner,BorderLayout.EAST);
                if (statusShown) statusPanel.add(leftSpacer,BorderLayout.WEST);
                if (!horizontalBarShown) {
                    statusPanel.add(horizontalBar,BorderLayout.CENTER);
                    horizontalBarShown=true;
                }
                if (!verticalBarShown) {
                    verticalBarPanel.add(verticalBar,BorderLayout.CENTER);
                    verticalBarShown=true;
                }
            }
            else if (vertical) {
                // With only the vertical bar, the whole horizontal row is emptied, including the
                // corner and the spacer.
                if (!verticalBarShown) {
                    verticalBarPanel.add(verticalBar,BorderLayout.CENTER);
                    verticalBarShown=true;
                }
                statusPanel.remove(horizontalBar);
                statusPanel.remove(scrollCorner);
                statusPanel.remove(leftSpacer);
                horizontalBarShown=false;
            }
            else if (horizontal) {
                // With only the horizontal bar there is no gap to fill, so the corner is removed
                // while the spacer stays aligned with the gutter.
                if (statusShown) statusPanel.add(leftSpacer,BorderLayout.WEST);
                if (!horizontalBarShown) {
                    statusPanel.add(horizontalBar,BorderLayout.CENTER);
                    horizontalBarShown=true;
                }
                verticalBarPanel.remove(verticalBar);
                statusPanel.remove(scrollCorner);
                verticalBarShown=false;
            }
            else {
                // With neither bar, both holders are cleared completely, which also removes the
                // corner and the spacer.
                verticalBarPanel.removeAll();
                statusPanel.removeAll();
                verticalBarShown=false;
                horizontalBarShown=false;
            }
            // validate is needed after adding or removing children so the new layout takes effect.
            validate();
        }
    }

    public final void replaceRange(final int start,final int end, final String string) {
        editor.replaceRange(start,end,string);
    }

    public final void undo() {
        editor.undo();
    }

    public final void addUndoable(final TellaNex tellaNex) {
        editor.addUndoable(tellaNex);
    }

    public final boolean canUndo() {
        return editor.canUndo();
    }

    public final boolean canRedo() {
        return editor.canRedo();
    }

    public final void redo() {
        editor.redo();
    }

    public final void delete() {
        editor.delete();
    }

    public final void copy() {
        editor.copySelection();
    }

    public final void paste() {
        editor.paste();
    }

    public final void cut() {
        editor.cutSelection();
    }

    public final void selectAll() {
        editor.selectAll();
    }

    public final void indent() {
        editor.indentSelection();
    }

    public final void commentLines() {
        editor.commentLines();
    }

    public final void blockComment() {
        editor.blockComment();
    }

    public final void uncommentLines() {
        editor.uncommentLines();
    }

    public final void unindent() {
        editor.unindentSelection();
    }

    public final void uncommentBlock() {
        editor.uncommentBlock();
    }

    public final void insertText(final String string) {
        editor.insertText(string);
    }

    /**
     * Passes the pattern and offset on to the editor's insertTextAt.
     */
    public final void findText(final String pattern,final int offset) {
        editor.insertTextAt(pattern,offset);
    }

    public final void gotoLocation(final Diagnostic location) {
        editor.setCaretState(location);
          // close() takes the focus off the editor and moves it to the scroll corner after the jump
          // to the location.
          close();
    }

    /**
     * Callers register directly on the editor, so they receive its caret and text events just as
     * this panel does.
     */
    public final void addCaretMoveListener(final CaretMoveListener listener) {
        editor.addCaretListener(listener);
    }

    public final void addTextChangeListener(final TextChangeListener listener) {
        editor.addChangeListener(listener);
    }

    public final void setDropTarget(final DropTarget target) {
        super.setDropTarget(target);
        // Each child component gets its own DropTarget, so a drop on any part of the panel reaches
        // tellaNex.
        editor.setDropTarget(new DropTarget(editor, tellaNex));
        positionLabel.setDropTarget(new DropTarget(positionLabel, tellaNex));
        titleLabel.setDropTarget(new DropTarget(titleLabel, tellaNex));
        scrollCorner.setDropTarget(new DropTarget(scrollCorner, tellaNex));
        horizontalBar.setDropTarget(new DropTarget(horizontalBar, tellaNex));
        verticalBar.setDropTarget(new DropTarget(verticalBar, tellaNex));
        centerPanel.setDropTarget(new DropTarget(centerPanel, tellaNex));
        bottomPanel.setDropTarget(new DropTarget(bottomPanel, tellaNex));
    }

    /**
     * The highlighter gets the editor as its listener before it is installed. This path does not
     * update the radio items or the outline parser, unlike applySyntaxMode.
     */
    public final void setSyntaxMode(final TextLayout highlighter) {
        highlighter.setListener(editor);
        editor.setSyntax(highlighter);
    }

    public final boolean hasFocus() {
        return editor.isFocused();
    }

    public final void requestFocus() {
        editor.requestFocus();
    }

    /**
     * Moves the keyboard focus off the editor. After the editor's refocus, the panel and then the
     * scroll corner request and grab the focus, and the corner is where it ends.
     */
    public final void close() {
        editor.refocus();
        super.requestFocus();
        super.grabFocus();
        scrollCorner.requestFocus();
        scrollCorner.grabFocus();
    }
    /**
     * Edit actions that change text are enabled only when the editor is editable and the title is
     * not a URL. A read-only editor also shows the read-only icon beside the title.
     */
    public final void setStatusIcon(final boolean value) {
        editor.setEditable(value);
        cutItem.setEnabled(isEditable() && !isSelectable());
        pasteItem.setEnabled(isEditable() && !isSelectable());
        tabLeftItem.setEnabled(isEditable() && !isSelectable());
        tabRightItem.setEnabled(isEditable() && !isSelectable());
        titleLabel.setIcon(value?null:TellaNex.readOnlyIcon);
    }

    /**
     * Runs its one-time setup on the first resize with a positive height. setHtmlView derives the
     * divider position from bodyPanel's height, which is zero before layout.
     */
    protected final void processComponentEvent(final ComponentEvent event) {
        super.processComponentEvent(event);
        if (event.getID()==ComponentEvent.COMPONENT_RESIZED && firstLayoutDone && getHeight()>0) {
            if (AppSettings.htmlView && hasTask() && fullMenu)
                setHtmlView(true);
            updateStructure();
            firstLayoutDone=false;
        }
    }

    public final void setEditable(final boolean value) {
        editor.setEditable(value);
    }
    public final void setMarginLineShown(final boolean value) {
        editor.setMarginLineShown(value);
    }
    public final boolean isEditable() {
        return editor.isEditable();
    }
    public final void selectLine() {
        editor.setCaret(editor.getCaretPos(),true,false,false,false);
    }
    /**
     * Rebuilds the popup from scratch each time. The full menu has edit, indent and syntax entries
     * plus close, and the reduced one has only copy and select-all.
     */
    public final void setFullMenu(final boolean value) {
        fullMenu=value;
        if (value) {
            syntaxMenu.add(textItem);
            syntaxMenu.add(javaItem);
            syntaxMenu.add(htmlItem);
            syntaxMenu.add(sqlItem);
            // Clearing the popup also drops any HTML items, so applySyntaxMode has to add them
            // again for HTML mode.
            popupMenu.removeAll();
            popupMenu.add(cutItem);
            popupMenu.add(copyItem);
            popupMenu.add(pasteItem);
            popupMenu.add(selectAllItem);
            popupMenu.addSeparator();
            popupMenu.add(tabLeftItem);
            popupMenu.add(tabRightItem);
            popupMenu.addSeparator();
            popupMenu.add(syntaxMenu);
            popupMenu.add(closeItem);
        }
        else {
            popupMenu.removeAll();
            popupMenu.add(copyItem);
            popupMenu.add(selectAllItem);
        }
        popupMenu.pack();
    }

    /**
     * The result is true for Java: syntax code 1, or a title ending in .java, .jav or .java~.
     */
    public final boolean isDirty() {
          final String name = getTitle().toLowerCase();
        // The syntax-mode code is 0 for text, 1 java, 2 html and 3 sql. The
        // title's file extension also counts.
        if (editor.getSyntax().getSyntaxMode() == 1 || name.endsWith(".java") || name.endsWith(".jav") || name.endsWith(".java~"))
            return true;
        else return false;
    }

    /**
     * The result is true for HTML: syntax code 2, or a title ending in .html or .htm.
     * processComponentEvent uses it to decide on the automatic preview.
     */
    public final boolean hasTask() {
          final String name = getTitle().toLowerCase();
        if (editor.getSyntax().getSyntaxMode() == 2 || name.endsWith(".html") || name.endsWith(".htm")) return true;
        else return false;
    }

    /**
     * The result is true for SQL: syntax code 3, or a title ending in .sql.
     */
    public final boolean isStarted() {
          final String name = getTitle().toLowerCase();
      if (editor.getSyntax().getSyntaxMode() == 3 || name.endsWith(".sql")) return true;
        else return false;
    }

    /**
     * Holds when the title is a URL, and setStatusIcon then keeps the editing actions disabled.
     */
    public final boolean isSelectable() {
        return SwingUtil.isUrl(getTitle());
    }

    /**
     * statusShown is read by setScrollBarsVisible to decide whether the gutter spacer goes back
     * into the status row.
     */
    public final void setStatusVisible(final boolean value) {
        statusShown=value;
        if(value) {
            add(infoPanel,BorderLayout.SOUTH);
            centerPanel.add(lineNumberBar,BorderLayout.WEST);
        }
        else {
            remove(infoPanel);
            centerPanel.remove(lineNumberBar);
            // Without the gutter the spacer would leave the horizontal bar offset, so it is
            // removed as well.
            statusPanel.remove(leftSpacer);
        }
        editor.setActive(value);
    }

    public final void setCaretPosition(final int pos) {
        editor.moveCaret(pos);
    }
    public final void setShortcutsEnabled(final boolean value) {
        editor.setShortcutsEnabled(value);
    }
    public final void selectRange(final int start, final int end) {
        editor.moveToLineColumn(start,end,false);
    }
    public final void selectRange(final int start, final int end,final boolean mode) {
        editor.moveToLineColumn(start,end,mode);
    }
    /**
     * The caret label shows the line first and then the column, for example "12 : 5".
     */
    public final void caretMoved(final int column,final int line,final int offset) {
        positionLabel.setText(new StringBuffer().append(line).append(" : ").append(column).toString());
    }
    public final void moveCaret(final int amount,final int lines) {
        editor.setSelection(amount,lines);
    }
    /**
     * Cuts the selection out of the full text. An empty selection gives an empty string.
     */
    public final String getSelectedText() {
        return editor.getText().substring(editor.getSelectionStart(),editor.getSelectionEnd());
    }
    /**
     * Returns the editor's caret position.
     */
    public final int getPanelCount() {
        return editor.getCaretPos();
    }
    public final void clearSelectionState() {
        editor.clearSelectionState();
    }
    public final boolean canCopy() {
        return editor.hasSelection();
    }
    public final void addTellaNexListener(final TellaNex tellaNex) {
        editor.addTellaNexListener(tellaNex);
    }

    /**
     * Installs the highlighter and keeps the rest of the panel in step with its mode code: the
     * matching radio item, the outline parser, the HTML popup items and the preview. The outline
     * is then reparsed right away.
     */
    private void applySyntaxMode(final TextLayout textLayout) {
        editor.setSyntax(textLayout);
        // The modes 0, 1 and 3 are handled in one chain. Mode 2 is checked separately, because the
        // HTML items must also be removed when any other mode is chosen.
        if (textLayout.getSyntaxMode() == 0) {
            textItem.setSelected(true);
            if (structurePanel != null) {
                structurePanel.setParser(null);
            }
        }
        else if (textLayout.getSyntaxMode() == 1) {
            javaItem.setSelected(true);
            if (structurePanel != null) {
                structurePanel.setParser(new JavaStructureParser());
            }
        }
        else if (textLayout.getSyntaxMode() == 3) {
            sqlItem.setSelected(true);
            if (structurePanel != null) {
                structurePanel.setParser(new SqlStructureParser());
            }
        }
        // The HTML view, scroll-to-end and browser items appear on the popup only in HTML mode and
        // only with the full menu.
        if (textLayout.getSyntaxMode() == 2) {
            htmlItem.setSelected(true);
            if (fullMenu) {
                  popupMenu.add(htmlViewItem);
                  popupMenu.add(htmlViewEndItem);
                  popupMenu.add(htmlBrowserItem);
                popupMenu.pack();
            }
            if (structurePanel != null) {
                structurePanel.setParser(new HtmlStructureParser());
            }
          }
          else if (fullMenu) {
              // The remove calls are made even if the items were never added.
              popupMenu.remove(htmlViewItem);
              popupMenu.remove(htmlViewEndItem);
              popupMenu.remove(htmlBrowserItem);
            popupMenu.pack();
        }
        // Leaving HTML mode while the preview is open closes it, so a non-HTML text is never
        // rendered as HTML.
        if (textLayout.getSyntaxMode() != 2 && htmlMode) {
            setHtmlView(false);
        }
        if (structurePanel != null) {
            updateStructure();
        }
    }

    public final void keyTyped(final KeyEvent keyEvent) {
    }

    /**
     * Enter in the outline tree clears the editor's selection state and hands the focus back to
     * the editor.
     */
    public final void keyPressed(final KeyEvent event) {
        final Object source = event.getSource();
        if (structurePanel != null && source == structurePanel.getTree()) {
            if (event.getKeyCode() == KeyEvent.VK_ENTER) {
                clearSelectionState();
                requestFocus();
            }
        }
    }

    public final void keyReleased(final KeyEvent keyEvent) {
    }

    /**
     * Jumps the editor to the outline node that is selected when location is null, or to the node
     * under the given point. The offset is turned into a character position and passed through
     * gotoLocation.
     */
    private void selectStructureNode(final Point location) {
        try {
            final DefaultMutableTreeNode node= location==null?
                (DefaultMutableTreeNode)structurePanel.getTree().getSelectionPath().getLastPathComponent():
                (DefaultMutableTreeNode)structurePanel.getTree().getPathForLocation((int)location.getX(),(int)location.getY()).getLastPathComponent();
            final StructureItem item=(StructureItem)node.getUserObject();
            final int offset=item.getOffset();
            // A negative offset means the node has no place in the text, so the jump is skipped.
            if (offset<0) return;
            final Point p = editor.charPosition(offset);
            // After the jump the focus goes back to the tree, undoing the focus move made by
            // gotoLocation, so the user can keep browsing the outline.
            gotoLocation(new Diagnostic("","",(int)p.getX(),(int)p.getY(),false,true));
            structurePanel.getTree().requestFocus();
        }
        catch (final Exception e) {
        	// no node at the given place
        }
    }

    /**
     * Every change of the tree selection, by mouse or keyboard, jumps the editor to the node.
     */
    public final void valueChanged(final TreeSelectionEvent event) {
        selectStructureNode(null);
    }

    /**
     * Debounces the outline parse. Each edit restarts the timer, and a parser that is still
     * running is interrupted so its outdated result is dropped.
     */
    private void restartStructureTimer() {
        // When the configured delay has changed, the old timer is detached and a new one is made.
        // The old one stays stopped and can no longer reach this panel.
        if (structureTimer.getDelay()!=AppSettings.javaStructureCacheTime) {
            structureTimer.removeActionListener(this);
            structureTimer=null;
            structureTimer=new Timer(AppSettings.javaStructureCacheTime,this);
        }
        if (structureParser!=null && structureParser.isAlive()) {
            structureParser.interrupt();
        }
        structureTimer.restart();
    }

    /**
     * Stops the timer so one parse follows each pause, then starts a new StructureParser on a
     * snapshot of the text as a char array.
     */
    public final void updateStructure() {
        structureTimer.stop();
        if (structurePanel!=null) {
            structureParser=new StructureParser(structurePanel,editor.getText().toCharArray());
        }
    }

    /**
     * Works like restartStructureTimer, but for the HTML preview and its render delay setting.
     */
    private void restartRenderTimer() {
        if (htmlTimer.getDelay()!=AppSettings.htmlViewCacheTime) {
            htmlTimer.removeActionListener(this);
            htmlTimer=null;
            htmlTimer=new Timer(AppSettings.htmlViewCacheTime,this);
        }
        if (htmlRenderer!=null && htmlRenderer.isAlive()) {
            htmlRenderer.interrupt();
        }
        htmlTimer.restart();
    }

    /**
     * Renders the current text into the preview. The scroll viewport is passed only when the
     * scroll-to-end item is checked, and null otherwise.
     */
    private void renderHtml() {
        htmlTimer.stop();
        final JViewport viewport = htmlViewEndItem.isSelected()?htmlScroll.getViewport():null;
        htmlRenderer=new TextLoader(viewport,htmlPane,editor.getText());
    }

    /**
     * Switches the HTML preview on or off. When on, the editor and the preview share a vertical
     * split pane in bodyPanel. When off, the editor fills bodyPanel again and the divider position
     * is remembered.
     */
    private void setHtmlView(final boolean enabled) {
        if (enabled) {
            // The first time the preview opens, the divider is placed at half the body height. For
            // example, a height of 400 gives 200.
            if (dividerLocation==-1) dividerLocation=bodyPanel.getHeight()/2;
            // A fresh, read-only HTML pane replaces the old one each time the preview opens. The
            // listeners move to it, so the previous pane keeps no link to this panel.
            htmlPane.removeHyperlinkListener(this);
            htmlPane.removeMouseListener(this);
            htmlPane=null;
            htmlPane=new JEditorPane();
            htmlPane.setEditable(false);
            htmlPane.setContentType("text/html");
            htmlPane.addHyperlinkListener(this);
            htmlPane.addMouseListener(this);
            htmlScroll.getViewport().add(htmlPane,null);
            // Adding the editor to the split pane takes it out of bodyPanel, because a component
            // has only one parent.
            splitPane.add(editor,JSplitPane.TOP);
            splitPane.add(bottomPanel,JSplitPane.BOTTOM);
            bodyPanel.add(splitPane,BorderLayout.CENTER);
            // A remembered divider is clamped to the current height minus the divider size. For
            // example, with a height of 300 and a divider of 8, a saved 450 becomes 292.
            if (dividerLocation>bodyPanel.getHeight()-splitPane.getDividerSize()) dividerLocation=bodyPanel.getHeight()-splitPane.getDividerSize();
            // The split pane needs real sizes before the divider can be placed, so validation
            // comes first.
            validate();
            splitPane.setDividerLocation(dividerLocation);
            renderHtml();
        }
        else {
            // The divider is saved before the split pane goes away, so reopening the preview
            // restores it.
            dividerLocation=splitPane.getDividerLocation();
            bodyPanel.add(editor,BorderLayout.CENTER);
            bodyPanel.remove(splitPane);
            bodyPanel.validate();
        }
        // The checkbox is synced silently when the change came from code. Otherwise
        // itemStateChanged would call setHtmlView again.
        if (enabled!=htmlViewItem.isSelected()) {
            itemEventsEnabled=false;
            htmlViewItem.setSelected(enabled);
            itemEventsEnabled=true;
        }
        htmlMode=enabled;
    }

    /**
     * Fires when the gutter changes size, for example when more line-number digits need a wider
     * gutter. The spacer follows its width so the horizontal bar stays aligned.
     */
    public final void componentResized(final ComponentEvent event) {
        leftSpacer.setPreferredSize(new Dimension(lineNumberBar.gutterWidth - 1,horizontalBar.getHeight()));
        statusPanel.revalidate();
    }

    public final void componentMoved(final ComponentEvent e) {}

    public final void componentShown(final ComponentEvent e) {}
   
    public final void componentHidden(final ComponentEvent e) {}

    public final void hyperlinkUpdate(final HyperlinkEvent event) {
        if (event.getEventType().equals(HyperlinkEvent.EventType.ENTERED)) {
            try {
                // When a link has no URL, the failure is caught and the label shows "null".
                linkLabel.setText(event.getURL().toString());
            }
            catch(final Exception e) {
                linkLabel.setText("null");
            }
        }
        else if (event.getEventType().equals(HyperlinkEvent.EventType.EXITED)) {
            // Leaving a link puts back a single space, the label's starting text, instead of an
            // empty string.
            linkLabel.setText(" ");
        }
    }

    /**
     * While the mouse is over the caret position label, it is drawn in the text selection colors
     * of the look and feel. mouseExited restores the info row colors.
     */
    public final void mouseEntered(final MouseEvent event) {
        final Object source = event.getSource();
        if (source == positionLabel) {
            positionLabel.setBackground(UIManager.getColor("TextArea.selectionBackground"));
            positionLabel.setForeground(UIManager.getColor("TextArea.selectionForeground"));
        }
    }

    public final void mouseExited(final MouseEvent event) {
        final Object source = event.getSource();
        if (source == positionLabel) {
            positionLabel.setBackground(infoPanel.getBackground());
            positionLabel.setForeground(infoPanel.getForeground());
        }
    }

    /**
     * In the outline tree a single press jumps to the node under the mouse, and a double press
     * gives the editor its focus back.
     */
    public final void mousePressed(final MouseEvent event) {
        final Object source = event.getSource();
        if (structurePanel != null && source == structurePanel.getTree()) {
            if (event.getClickCount() == 1) selectStructureNode(event.getPoint());
            else {
                clearSelectionState();
                requestFocus();
            }
        }
    }

    public final void mouseReleased(final MouseEvent e) {}

    /**
     * A click on the position label focuses the editor and calls setCaret on the current caret.
     * Clicks from other sources apart from the editor and the HTML pane are ignored.
     */
    public final void mouseClicked(final MouseEvent event) {
        final Object source = event.getSource();
        if (source != editor && source != htmlPane) {
        	if (source == positionLabel) {
        		editor.requestFocus();
        		editor.setCaret(editor.getCaretPos(),true,true,true,false);
        	}   
            return;
        }
        // In the old modifier masks BUTTON3_MASK has the same value as META_MASK, so this test
        // matches a right click with no other modifier key. Before the popup opens, the items that
        // need a selection are enabled to match it.
        if (event.getModifiers() == InputEvent.META_MASK) {
            cutItem.setEnabled(editor.isEditable() && canCopy());
            copyItem.setEnabled(canCopy());
            tabLeftItem.setEnabled(editor.isEditable() && canCopy());
            tabRightItem.setEnabled(editor.isEditable() && canCopy());
            popupMenu.show(event.getComponent(),event.getX(),event.getY());
        }
    }

    /**
     * Only the HTML view checkbox is handled here. Changes made by setHtmlView while
     * itemEventsEnabled is false are ignored.
     */
    public final void itemStateChanged(final ItemEvent event) {
        if (!itemEventsEnabled) return;
        final Object source = event.getSource();
        if (source == htmlViewItem) {
            setHtmlView(htmlViewItem.isSelected());
        }
    }

    /**
     * One handler serves both timers and every menu item. The timers are checked first and return
     * early, and menu items are matched by source identity.
     */
    public final void actionPerformed(final ActionEvent event) {
        final Object source = event.getSource();

        // The outline is reparsed only while the main window reports an active editor. Otherwise
        // the timer is not stopped, so as a repeating Swing timer it fires again after another
        // delay.
        if (structurePanel != null && tellaNex != null && tellaNex.isEditorActive() && source == structureTimer) {
          updateStructure();
            return;
        }
        // The render timer counts only while the preview is shown.
        if (htmlMode && source == htmlTimer) {
            renderHtml();
            return;
        }

        if (source == cutItem) {
            cut();
        }
        else if (source == copyItem) {
            copy();
        }
        else if (source == pasteItem) {
            paste();
        }
        else if (source == selectAllItem) {
            editor.selectAll();
        }
        else if (source == tabLeftItem) {
            editor.unindentSelection();
        }
        else if (source == tabRightItem) {
            editor.indentSelection();
        }
          else if (source == textItem && textItem.isSelected()) {
            // The isSelected check handles only the radio item that was turned on. After
            // switching, tellaNex refreshes its tabs so they show the new mode.
            applySyntaxMode(new TextLayout(editor));
            tellaNex.refreshTabs();
        }
          else if (source == javaItem && javaItem.isSelected()) {
            applySyntaxMode(new JavaHighlighter(editor));
            tellaNex.refreshTabs();
        }
          else if (source == htmlItem && htmlItem.isSelected()) {
            applySyntaxMode(new HtmlTextLayout(editor));
            tellaNex.refreshTabs();
        }
          else if (source == sqlItem && sqlItem.isSelected()) {
            applySyntaxMode(new SqlHighlighter(editor));
            tellaNex.refreshTabs();
        }
        else if (source == closeItem) {
            tellaNex.closeTab(null,true);
        }
        else if (source == htmlBrowserItem) {
            // With unsaved changes, the file is saved under the title before the browser window
            // opens it by that title.
            if (emphasized) tellaNex.saveFile(titleLabel.getText());
            new HelpFrame(this,titleLabel.getText());
        }
    }

    /**
     * Marks the current text as the unmodified state. The flag and the title font are cleared, and
     * the editor records a snapshot.
     */
    public final void reset() {
        emphasized=false;
        titleLabel.setFont(normalFont);
        editor.recordSnapshot();
    }

    /**
     * The first change after a reset sets the modified flag and bolds the title. Every change also
     * restarts the outline and preview timers, which run only when their panel or view exists.
     */
    public final void textChanged() {
        if (!emphasized) {
            emphasized=true;
            titleLabel.setFont(boldItalicFont);
        }
        if (structurePanel != null) restartStructureTimer();
        if (htmlMode) restartRenderTimer();
    }

    /**
     * Reporting a zero minimum size lets containers such as split panes shrink this panel fully.
     */
    public final Dimension getMinimumSize() {
        return new Dimension(0,0);
    }

    /**
     * Instance field initializers run in textual order before the constructor body, so these
     * fields are already set when the constructor uses them, even though they are declared last.
     */
    private BorderLayout verticalBarLayout=new BorderLayout();

    private JScrollBar horizontalBar=new JScrollBar(JScrollBar.HORIZONTAL),verticalBar=new JScrollBar(JScrollBar.VERTICAL);
    /**
     * setScrollBarsVisible compares these flags with its request to decide what to add or remove.
     */
    private boolean horizontalBarShown=true,verticalBarShown=true;

    private JMenuItem cutItem=new JMenuItem();
    private JMenuItem pasteItem=new JMenuItem();
    /**
     * The texts of the syntax radio items are fixed and are not localized by refresh.
     */
    private JRadioButtonMenuItem textItem=new JRadioButtonMenuItem("Text");
    private JRadioButtonMenuItem javaItem=new JRadioButtonMenuItem("JAVA");
    private JRadioButtonMenuItem htmlItem=new JRadioButtonMenuItem("HTML");
    private JRadioButtonMenuItem sqlItem=new JRadioButtonMenuItem("SQL");

    private JMenuItem closeItem=new JMenuItem();

    /**
     * htmlViewItem switches the preview on and off through itemStateChanged. htmlViewEndItem is
     * only read when rendering, to decide whether the viewport is passed.
     */
    private JCheckBoxMenuItem htmlViewItem=new JCheckBoxMenuItem();
    private JCheckBoxMenuItem htmlViewEndItem=new JCheckBoxMenuItem();

    private BorderLayout rootLayout=new BorderLayout(),textLayout=new BorderLayout();
    private JPanel centerPanel=new JPanel();
    private JPanel statusPanel=new JPanel();
    private JPanel infoPanel=new JPanel();
    private JPanel verticalBarPanel=new JPanel();
    private JPanel scrollCorner=new JPanel();
    private JPanel leftSpacer=new JPanel();
    JPanel bottomPanel=new JPanel(new BorderLayout());
    JLabel linkLabel=new JLabel(" ");
    JSplitPane splitPane=new JSplitPane();
    /**
     * True while the status row and gutter are shown, as set by setStatusVisible.
     */
    private boolean statusShown=true;

}
