/*
 * Builds and runs a modal About dialog with tabs for program information and language choice, a
 * sorted table of JVM system properties with a memory line, a licence text and a translator list.
 * The constructor builds the components in jbInit and fills the table. It then starts a repeating
 * timer and shows the dialog, which blocks until OK or Escape hides it. While the dialog is open,
 * actionPerformed handles every event source in one place: timer ticks refresh the memory line and
 * rotate the web link, the language selector adds an extra tab once, and the GC button requests a
 * collection.
 */
package eltetra.about;

import tellanex.AppSettings;
import tellanex.TellaNex;
import tellanex.LanguageInfo;
import tellanex.Messages;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.table.DefaultTableModel;

public final class AboutDialog extends JDialog implements ActionListener
{
  JPanel panel1 = new JPanel();
  BorderLayout borderLayout = new BorderLayout();
  JPanel buttonPanel = new JPanel();
  JButton okButton = new JButton();
  JTabbedPane tabs = new JTabbedPane();
  JPanel aboutPanel = new JPanel();
  BorderLayout borderLayout2 = new BorderLayout();
  JPanel infoPanel = new JPanel();
  JLabel versionLabel = new JLabel();
  GridLayout infoLayout = new GridLayout();
  JLabel copyrightLabel = new JLabel();
  JLabel contactLabel = new JLabel();
  JPanel systemPanel = new JPanel();
  BorderLayout borderLayout3 = new BorderLayout();
  JPanel memoryPanel = new JPanel();//South
  JScrollPane tablePane = new JScrollPane();
  BorderLayout borderLayout7 = new BorderLayout();
  JButton gcButton = new JButton();
  JLabel memLabel = new JLabel();
  JLabel memUsageLabel = new JLabel();
  JLabel addressLabel = new JLabel();
  /**
   * Marquee added last to infoPanel; jbInit builds its padded text from the dialog's preferred
   * width.
   */
  ScrollText scrollText;

  Frame owner;
  /**
   * Fires every 1550 ms while the dialog is showing; actionPerformed matches it by identity to
   * drive updateMemory and rotateWebLink.
   */
  Timer refreshTimer;
  JTable systemTable = new JTable();
  DefaultTableModel tableModel;
  boolean tellaNexTabAdded = false;
  JPanel licencePanel = new JPanel();
  JScrollPane licenceScroll = new JScrollPane();
  JTextArea licenceText = new JTextArea();
  BorderLayout borderLayout4 = new BorderLayout();
  JPanel languagePanel = new JPanel();
  LanguagePanel languageSelector;
  FlowLayout flowLayout = new FlowLayout();

  /**
   * LanguageInfo entries read once per dialog and shared by the language selector, the Translators
   * tab and the extra tab.
   */
  private Vector translators = Messages.getLanguages();

	/**
	 * Captions are looked up once when the dialog is created and reused on every timer tick.
	 */
	String memAllocated = Messages.getString("AboutDialog.MemAllocated");
	String memFree = Messages.getString("AboutDialog.MemFree");


  JPanel linkPanel = new JPanel();
  GridLayout linkLayout = new GridLayout();
  JLabel webLabel = new JLabel();
  JLabel emailLabel = new JLabel();
  /**
   * Link texts cycled on the About tab; rotateWebLink shows each one for four timer ticks.
   */
  private static String[] webLinks = new String[]
  {
    "Web: www.palminta-home.example", "Web: www.palminta-site.example", "Web: http://palminta.example"
  };
  /**
   * Tick counter for the web link; the entry shown is webIndex / 4, so with three links it runs
   * from 0 to 11.
   */
  private int webIndex = 0;

  public AboutDialog(Frame owner)
  {
    // The true flag makes the dialog modal, so setVisible(true) below blocks until the dialog is
    // hidden.
    super(owner, Messages.getString("AboutDialog.Title"), true);
    this.owner = owner;
    try
    {
      // Created before jbInit, because jbInit registers this dialog as the selector's listener and
      // places the selector on the About tab.
      languageSelector = new LanguagePanel(this, translators);

      jbInit();
      populateSystemTable();
      pack();
      this.setLocationRelativeTo(owner);
      refreshTimer = new Timer(1550, this);
      refreshTimer.setRepeats(true);
      refreshTimer.start();
      // Blocks here while the modal dialog is open; timer ticks and button events are still
      // delivered to actionPerformed meanwhile.
      this.setVisible(true);
      // Every About opens a new dialog, so this one is done: its timer stops and the window is
      // released (which stops the map's and the marquee's timers too).
      refreshTimer.stop();
      dispose();
    }
    catch(Exception e)
    {
      // An exception is only printed; if it happens before setVisible, the dialog is never shown.
      e.printStackTrace();
    }
  }//AboutDialog

  public AboutDialog()
  {
    // With no owner, setLocationRelativeTo(null) centres the dialog on the screen.
    this(null);
  }

  //Component initialization
  private void jbInit() throws Exception
  {
    this.setResizable(false);
    panel1.setLayout(borderLayout);
    Messages.setText(okButton, "Ok");
    Messages.setText(gcButton, "AboutDialog.GC");
    gcButton.setToolTipText(Messages.getString("AboutDialog.GCTooltip"));
    memLabel.setText(Messages.getString("AboutDialog.Mem"));

    linkPanel.setLayout(linkLayout);
    webLabel.setHorizontalAlignment(SwingConstants.CENTER);
    webLabel.setText(webLinks[0]);
    linkLayout.setRows(1);
    linkLayout.setColumns(2);
    emailLabel.setHorizontalAlignment(SwingConstants.CENTER);
    emailLabel.setText("e-mail: palminta [at] mail [dot] example");
    tabs.add(aboutPanel, Messages.getString("AboutDialog.About"));
    tabs.add(systemPanel, Messages.getString("AboutDialog.SystemInfo"));
    aboutPanel.setLayout(borderLayout2);
    versionLabel.setHorizontalAlignment(SwingConstants.CENTER);
    versionLabel.setText("Free Java v1.01_T2006.08.08 Copyright (c)2002-2006 Pál Minta from Hungary.");
    infoPanel.setLayout(infoLayout);
    infoLayout.setRows(6);
    infoLayout.setColumns(1);
    copyrightLabel.setHorizontalAlignment(SwingConstants.CENTER);
    copyrightLabel.setText("Minden jog fenntartva!  All rights reserved!");
    contactLabel.setHorizontalAlignment(SwingConstants.CENTER);
    contactLabel.setText("Ha bármi észrevétele, javaslata lenne kérem jelezze.");
    addressLabel.setHorizontalAlignment(SwingConstants.CENTER);
    addressLabel.setText("Mail: H-0000 Mintaváros Példa u. 1/A");

    systemPanel.setLayout(borderLayout3);
    memoryPanel.setLayout(borderLayout7);
    memUsageLabel.setHorizontalAlignment(SwingConstants.CENTER);
    licenceText.setEditable(false);
    licenceText.setLineWrap(true);
    licenceText.setWrapStyleWord(true);
    licenceText.setText(
		"A program licence:\n\n"+
    "Minta Pál minden jogot fenntart magának a programmal kapcsolatban.\n"+
    "A Free Java egy mindenki által ingyen használható Java fejlesztőkörnyezet.\n"+
    "A program használatából eredő esetlegesen fellépő hibákért, károkért semminemű felelősséget nem vállalok!!!\n"+
    "A program szabadon terjeszthető, de a szerző által mellékelt *.txt állományokat\n"+
    "és az angol nyelvi fájlt minden esetben tartalmaznia kell!\n"+
    "Amennyiben a program felkerülne egy honlapra, vagy ne adj isten egy újság CD mellékletére, azt kérném, jelezzék vissza nekem! (palminta [kukac] mail [pont] example)\n"+
    "Újság esetén egy tiszteletpéldányt is szívesen elfogadnék.\n\n"+
    "The licence of the program:\n\n"+
    "Pál Minta maintains all the rights in connection with the program. All rights reserved."+
    " The Free Java is a Java developing environment and it can be used by everyone free of charge."+
    " I do not take any responsibilities for any kind of errors or damage using this program!!!\n"+
    "The program can be spread free but the enclosed *.txt files by the author and the English language file have to be always contained!\n"+
    "If the program appeared on a homepage or on a CD of a newspaper or magazin's supplement Please give signs back to me! (palminta [at] mail [dot] example)\n"+
    "In the case of a newspaper or a magazin I would be grateful to get a complimentary copy.");

    // Moves the caret to the start so the scroll pane opens at the top of the licence rather than
    // at the end of the inserted text.
    licenceText.setCaretPosition(0);
    licencePanel.setLayout(borderLayout4);
    // Events from the language selector come back to actionPerformed, where the first one adds the
    // extra tab.
    languageSelector.setActionListener(this);
    languagePanel.setLayout(flowLayout);
    flowLayout.setHgap(0);
    flowLayout.setVgap(0);
    this.getContentPane().add(panel1);
    panel1.add(buttonPanel,  BorderLayout.SOUTH);
    buttonPanel.add(okButton, null);
    panel1.add(tabs,  BorderLayout.CENTER);
    aboutPanel.add(infoPanel, BorderLayout.SOUTH);
    infoPanel.add(versionLabel, null);
    infoPanel.add(copyrightLabel, null);
    infoPanel.add(contactLabel, null);
    infoPanel.add(linkPanel, null);
    linkPanel.add(webLabel, null);
    linkPanel.add(emailLabel, null);

    aboutPanel.add(languagePanel,  BorderLayout.CENTER);
    languagePanel.add(languageSelector, null);


    systemPanel.add(memoryPanel,  BorderLayout.SOUTH);
    memoryPanel.add(gcButton,  BorderLayout.EAST);
    memoryPanel.add(memLabel,  BorderLayout.WEST);
    memoryPanel.add(memUsageLabel,  BorderLayout.CENTER);
    systemPanel.add(tablePane,  BorderLayout.CENTER);
    tabs.add(licencePanel, "Licence");
    licencePanel.add(licenceScroll, BorderLayout.CENTER);
    licenceScroll.getViewport().add(licenceText, null);
    tablePane.getViewport().add(systemTable, null);
    // Model that refuses edits in every cell, which makes the properties table read-only.
    tableModel = new DefaultTableModel()
    {
      public final boolean isCellEditable(int row, int col)
      {
        return false;
      }
    };
    systemTable.setModel(tableModel);
    tablePane.setPreferredSize(new Dimension(200, 200));
		// pad the scrolling text on both sides with more spaces than fit into the dialog
		int w, length = this.getPreferredSize().width;
		// The width is taken from the dialog's preferred size at this point, before the marquee
		// itself is added, and is measured in the dialog's font.
		FontMetrics ffm = this.getFontMetrics(this.getFont());

     int spaceWidth = ffm.stringWidth(" ");
		// Example: a preferred width of 450 px and a 3 px space give 150 + 20 = 170 spaces on each
		// side; integer division rounds down, and the extra 20 keeps the padding wider than the
		// dialog.
		w = length / spaceWidth + 20;
		char[] chars = new char[w];
		for (int i = 0; i < w; i++)
			chars[i] = ' ';

		// The same padding goes before and after the text, so the marquee starts blank and the
		// text fully leaves view before ScrollText wraps its offset at the full padded width.
		String text =
      new String(chars)+ Messages.getString("info.scrollText")+ new String(chars);

    scrollText = new ScrollText(text);
    infoPanel.add(scrollText, null);

    // Adds the Translators tab after About, System info and Licence, so it is the fourth tab.
    buildTranslators();

    okButton.addActionListener(this);
    gcButton.addActionListener(this);
  }

  private void populateSystemTable()
  {
    // TreeSet sorts the property names alphabetically and drops duplicates, so the table is
    // ordered by key.
    TreeSet set = new TreeSet();
    tableModel.addColumn(Messages.getString("AboutDialog.Key"));
    tableModel.addColumn(Messages.getString("AboutDialog.Value"));
    Enumeration keys = System.getProperties().keys();
    while(keys.hasMoreElements())
      set.add(keys.nextElement().toString());

    for(Iterator i = set.iterator(); i.hasNext();)
    {
      Object key = i.next();
      // The empty-string default covers a property that is removed between reading the keys and
      // reading its value.
      tableModel.addRow(new Object[]{key, System.getProperty(key.toString(), "")});
      // line.separator holds control characters that look blank in a cell, so a second row right
      // after it lists their decimal codes.
      if(key.toString().equals("line.separator"))
      {
				String separators = System.getProperty("line.separator", "");
  			String dump = "";
				if(!separators.equals(""))
				{
					for(int j = 0 ; j < separators.length() ; j++)
					{
						// Codes are joined with commas: a \r\n separator gives 13,10 and a \n
						// separator gives 10.
						dump = dump+(int)separators.charAt(j);
						if(j+1 != separators.length())
							dump = dump+",";
					}
      		tableModel.addRow(new Object[]{"line.separator char code", dump});

				}
			}
    }
    systemTable.getColumnModel().getColumn(0).setMaxWidth(400);
    systemTable.getColumnModel().getColumn(0).setMinWidth(170);
systemTable.getColumnModel().getColumn(0).setMinWidth(10);
  }

  private void buildTranslators()
  {
    JPanel translatorsPanel = new JPanel(new BorderLayout());
    JLabel label;
    translatorsPanel.add(label = new JLabel("Thanks to translate:"), BorderLayout.NORTH);
    label.setHorizontalAlignment(SwingConstants.CENTER);

    JTextArea ta = new JTextArea();
    StringBuffer sb = new StringBuffer();
    Vector v = new Vector();
    // Builds one text line per distinct entry, with language, version, translator and contact
    // separated by spaces.
    for(int i = 0; i < translators.size(); i++)
    {
      LanguageInfo info = (LanguageInfo)translators.get(i);
      // Entries with this one translator name are left out of the list.
      if(info.translator.equals("Minta Pál"))
        continue;
      // The concatenated fields act as the key for spotting entries already listed.
      if(v.contains(info.language + info.version + info.translator + info.contact))
        continue;
      v.add(info.language + info.version + info.translator + info.contact);
      sb.append(info.language);
      sb.append(" Translate v");
      sb.append(info.version);
      sb.append("  ");
      sb.append(info.translator);
      sb.append("  ");
      sb.append(info.contact);
      sb.append('\n');
    }


    ta.setText(sb.toString());
    ta.setEditable(false);
    ta.setLineWrap(true);
    ta.setWrapStyleWord(true);

    translatorsPanel.add(new JScrollPane(ta), BorderLayout.CENTER);
    this.tabs.add(translatorsPanel, "Translators");
  }

  private void maximizeOwner()
  {
    // Moves the owner to the top-left corner, sizes it to the whole screen, shows it and beeps;
    // only the OK handler calls this, and only when the language selector reports completion.
    owner.setLocation(0,0);
    owner.setSize(Toolkit.getDefaultToolkit().getScreenSize());
    owner.setVisible(true);
    Toolkit.getDefaultToolkit().beep();
  }

  /**
   * Shown once, on the first event from the language selector; tellaNexTabAdded stops it from
   * being added again.
   */
  private void addTellaNexTab()
  {
    JPanel p = new JPanel(new BorderLayout());
    JLabel image = new JLabel(new ImageIcon(Toolkit.getDefaultToolkit().getImage(TellaNex.class.getResource("kepek/about.png"))));
    JLabel cc = new JLabel(TellaNex.cc);
    cc.setHorizontalAlignment(SwingConstants.CENTER);
    image.setHorizontalAlignment(SwingConstants.CENTER);
    p.add(cc, BorderLayout.WEST);
    p.add(image, BorderLayout.NORTH);
    JTextArea ta = new JTextArea();
    // With the HUN language file active, the text is the localized scroll text; otherwise it is
    // the infoText of the GBR language entry, and it stays empty if no such entry exists.
    if(AppSettings.languageFile.equals("TellaNex_HUN.properties"))
      ta.setText(Messages.getString("info.scrollText"));
    else
      for(int i = 0; i < translators.size(); i++)
      {
        LanguageInfo info = (LanguageInfo)translators.get(i);
        if(info.fileName.equals("TellaNex_GBR.properties"))
        {
          ta.setText(info.infoText);
          // Setting i to the size ends the loop after the first matching entry.
          i = translators.size();
        }
      }

    ta.setEditable(false);
    ta.setLineWrap(true);
    ta.setWrapStyleWord(true);
		ta.setCaretPosition(0);

    p.add(new JScrollPane(ta), BorderLayout.CENTER);
    p.setBackground(Color.black);
    tabs.add(p, "Free Java");
    // The new tab is the last one, so tabCount - 1 addresses it for the black and white colours.
    tabs.setBackgroundAt(tabs.getTabCount()-1, Color.black);
    tabs.setForegroundAt(tabs.getTabCount()-1, Color.white);
    tellaNexTabAdded = true;
  }

  private void rotateWebLink()
  {
    // Example with three links: webIndex values 1 to 3 keep link 0, 4 to 7 show link 1 and 8 to 11
    // show link 2; 12 gives 12 / 4 = 3, which is past the end, so it resets to 0. At 1550 ms a
    // tick, each link stays about 6.2 s.
    webIndex++;
    if(webIndex/4 >= webLinks.length)
      webIndex = 0;
    webLabel.setText(webLinks[webIndex/4]);
  }

  private void updateMemory()
  {
    // Both figures are in KB, and each switches to MB on its own above 20480 KB. Example: 67108864
    // bytes is 65536 KB, over the limit, so it shows as 64 MB; 8388608 bytes is 8192 KB and stays
    // in KB. Integer division truncates, so 20481 KB shows as 20 MB.
    long mem = Runtime.getRuntime().totalMemory()/1024;
    long free = Runtime.getRuntime().freeMemory()/1024;
    String mname = " KB";
    String fname = " KB";
    if(mem > 1024*20)
    {
      mem = mem/1024;
      mname = " MB";
    }
    if(free > 1024*20)
    {
      free = free/1024;
      fname = " MB";
    }
				memUsageLabel.setText(memAllocated + " " + mem + mname + " " + memFree + " " + free + fname);
  }

   private static void runGarbageCollection()
   {
     // These calls only request finalization and collection, and the JVM decides whether either
     // happens; the System methods forward to Runtime, so each request is made twice.
     System.runFinalization();
     Runtime.getRuntime().runFinalization();
     System.gc();
     Runtime.getRuntime().gc();
   }

    public final void actionPerformed(ActionEvent ae)
    {
      Object source;
      // OK only hides the dialog, which returns control to the blocked setVisible call in the
      // constructor; the constructor then stops the timer and disposes the window.
      if((source = ae.getSource()) == okButton)
      {
        if(languageSelector.isComplete())
          maximizeOwner();
        this.setVisible(false);
      }
      // Sources are compared by identity, and each event matches at most one branch; once the
      // extra tab exists, events from the language selector are ignored.
      if(source == languageSelector && !tellaNexTabAdded)
        addTellaNexTab();
      else if(source == gcButton)
        runGarbageCollection();
      else if(source == refreshTimer)
      {
        updateMemory();
        rotateWebLink();
      }
    }

  protected final void processKeyEvent(KeyEvent keyevent)
  {
    super.processKeyEvent(keyevent);
    // Escape hides the dialog.
    if(keyevent.getID() == KeyEvent.KEY_PRESSED && keyevent.getKeyCode() == KeyEvent.VK_ESCAPE)
      this.setVisible(false);
  }


} //class End
