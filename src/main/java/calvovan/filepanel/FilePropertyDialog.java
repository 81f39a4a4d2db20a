/*
 * Shows a modal, non-resizable dialog describing one file or folder: icon, name, type, parent
 * location, size, last modification date and the read, write and hidden attributes, plus file and
 * subfolder counts for a folder. The constructor stores the file and calls buildLayout, which runs
 * updateDetails to fill the value labels and then arranges the panels, so pack sizes the window to
 * that text. For a folder, updateDetails gets the size from the recursive computeSize, which also
 * fills the fileCount and folderCount fields. The OK button hides the dialog through
 * actionPerformed.
 */
package calvovan.filepanel;

import tellanex.TellaNex;
import tellanex.Messages;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/** 
Properties for a file.
 */
public final class FilePropertyDialog extends JDialog implements ActionListener
{
	private File file;
	/**
	 * folderCount starts at -1 because computeSize also counts the starting folder, so a folder
	 * holding one file and one subfolder ends with fileCount 1 and folderCount 1.
	 */
	private int
	fileCount=0,
	folderCount=-1;
	JPanel mainPanel=new JPanel();
	BorderLayout mainLayout=new BorderLayout();
	JPanel buttonPanel=new JPanel();
	JPanel headerPanel=new JPanel();
	JLabel nameLabel=new JLabel();
	FlowLayout headerLayout=new FlowLayout();
	JPanel contentPanel=new JPanel();
	JPanel labelGridPanel=new JPanel();
	JPanel labelContainer=new JPanel();
	GridLayout labelGridLayout=new GridLayout();
	BorderLayout labelContainerLayout=new BorderLayout();
	JLabel typeLabel=new JLabel();
	BorderLayout contentLayout=new BorderLayout();
	JLabel modifyLabel=new JLabel();
	JLabel sizeLabel=new JLabel();
	JLabel locationLabel=new JLabel();
	JPanel valuePanel=new JPanel();
	GridLayout valueGridLayout=new GridLayout();
	JLabel kindValueLabel=new JLabel();
	JLabel locationValueLabel=new JLabel();
	JLabel modifyValueLabel=new JLabel();
	JLabel sizeValueLabel=new JLabel();
	BorderLayout buttonLayout=new BorderLayout();
	JPanel attributesPanel=new JPanel();
	JPanel buttonBar=new JPanel();
	JButton okButton=new JButton();
	JLabel iconLabel=new JLabel();
	Border emptyBorder;
	TitledBorder attributesBorder;
	GridLayout attributesLayout=new GridLayout();
	JPanel bottomPanel=new JPanel();
	JPanel readRow=new JPanel();
	JCheckBox readBox=new JCheckBox();
	FlowLayout readRowLayout=new FlowLayout();
	JPanel hiddenRow=new JPanel();
	JCheckBox hiddenBox=new JCheckBox();
	JPanel writeRow=new JPanel();
	JCheckBox writeBox=new JCheckBox();
	JLabel readLabel=new JLabel();
	JLabel hiddenLabel=new JLabel();
	JLabel writeLabel=new JLabel();
	FlowLayout writeRowLayout=new FlowLayout();
	FlowLayout hiddenRowLayout=new FlowLayout();
	JLabel contentLabel=new JLabel();
	JLabel contentValueLabel=new JLabel();

	public FilePropertyDialog(Frame parent,File file)
	{
		// The dialog is modal, so setVisible(true) below blocks and the constructor returns only
		// after the dialog is hidden.
		super(parent,true);
		this.file=file;
		setTitle(Messages.format("FilePropertyDialog.Title",file.getName()));
		setResizable(false);
		// If building the layout throws, the stack trace is printed and the dialog is never shown.
		try
		{
			buildLayout();
			pack();
			setLocationRelativeTo(parent);
			setVisible(true);
		}
		catch(Exception e){e.printStackTrace();}
	}

	public FilePropertyDialog()
	{
		this(null,new File(""));
	}

	/**
	 * Sums the lengths of all files below the path by recursing into each folder, raising
	 * fileCount per file and folderCount per folder, the start included; a path that does not
	 * exist adds 0 and counts nothing.
	 */
	private long computeSize(File file)
	{
		long result=0;
		if(file.exists())
			if(file.isFile())
			{
				result+=file.length();
				fileCount++;
			}
			else
			{
				folderCount++;
				File[] content=file.listFiles();
				// unreadable folders give no listing
				if(content!=null)
					for(int i=0;i<content.length;i++)
						result+=computeSize(content[i]);
			}
		return result;
	}

	/**
	 * A plain file takes its size from length; anything else takes it from computeSize and also
	 * gets the content row text.
	 */
	private void updateDetails()
	{
		iconLabel.setIcon(FilePanel.iconFor(file));
		nameLabel.setText(file.getName());
		locationValueLabel.setText(file.getParent());
		long size=0;
		if(file.isFile())
		{
			// The extension is the text after the last dot, so "archive.tar.gz" gives "gz".
			String extension="";
			int i;
			if((i=file.getName().lastIndexOf('.'))>=0)
				extension=file.getName().substring(i+1);
			String programName="";
			// When FilePanel.iconFor chose any icon other than the plain file icon, a fixed
			// program name is put between the extension and the file word.
			if(iconLabel.getIcon()!=TellaNex.plainFileIcon)
				programName=" Free Java";
			kindValueLabel.setText(extension+programName+" "+Messages.get("FilePropertyDialog.file"));
			size=file.length();
		}
		else
		{
			size=computeSize(file);
			kindValueLabel.setText(Messages.get("FilePropertyDialog.dir"));
			contentLabel.setText(Messages.get("FilePropertyDialog.Content"));
			contentValueLabel.setText(fileCount+" "+Messages.get("FilePropertyDialog.file")+", "+folderCount+" "+Messages.get("FilePropertyDialog.dir"));
		}
		// Picks the largest of GB, MB or kB that fits and shows one truncated decimal; below 1024
		// the byte word stays and the decimal is 0. Example: 1536 bytes gives mod (512*10)/1024 =
		// 5 and size 1, so the label reads "1.5 kB, (1536 byte)" with the translated byte word.
		String unit=" "+Messages.get("FilePropertyDialog.byte");
		// byteCount keeps the exact total for the bracketed part, since size is divided below.
		long byteCount=size,
		mod=0;
		// mod holds the first decimal digit of the shown size
		if(size>=1073741824)
		{
			mod=(size%1073741824)*10/1073741824;
			size/=1073741824;
			unit=" GB";
		}
		else if(size>=1048576)
		{
			mod=(size%1048576)*10/1048576;
			size/=1048576;
			unit=" MB";
		} else if(size>=1024)
		{
			mod=(size%1024)*10/1024;
			size/=1024;
			unit=" kB";
		}
		String digit=Long.toString(mod);
		if(digit.length()>0)
			digit=digit.substring(0,1);
		sizeValueLabel.setText(size+"."+digit+unit+", ("+byteCount+" "+Messages.get("FilePropertyDialog.byte")+")");
		GregorianCalendar cal=new GregorianCalendar();
		cal.setTime(new Date(file.lastModified()));
		// Calendar.MONTH counts from 0, hence the added 1; only year, month and day are shown.
		modifyValueLabel.setText(cal.get(Calendar.YEAR)+". "+(1+cal.get(Calendar.MONTH))+". "+cal.get(Calendar.DAY_OF_MONTH)+".");
	}

	/**
	 * Both grids have five rows, but a file fills only four label pairs; a folder gets the content
	 * pair appended as the fifth. The attribute checkboxes show canRead, canWrite and isHidden and
	 * are disabled, so they only display state.
	 */
	private void buildLayout() throws Exception
	{
		updateDetails();
		emptyBorder=BorderFactory.createEmptyBorder(10,10,10,10);
		attributesBorder=new TitledBorder(BorderFactory.createLineBorder(Color.black,1)," "+Messages.get("FilePropertyDialog.Attributes")+" ");
		mainPanel.setLayout(mainLayout);
		nameLabel.setIconTextGap(40);
		headerPanel.setLayout(headerLayout);
		headerLayout.setAlignment(FlowLayout.LEFT);
		headerLayout.setHgap(25);
		labelGridPanel.setLayout(labelGridLayout);
		labelContainer.setLayout(labelContainerLayout);
		contentPanel.setLayout(contentLayout);
		typeLabel.setText(Messages.get("FilePropertyDialog.Type"));
		modifyLabel.setText(Messages.get("FilePropertyDialog.Modify"));
		sizeLabel.setText(Messages.get("FilePropertyDialog.Size"));
		locationLabel.setText(Messages.get("FilePropertyDialog.Location"));
		readLabel.setText(Messages.get("FilePropertyDialog.Read"));
		hiddenLabel.setText(Messages.get("FilePropertyDialog.Hidden"));
		writeLabel.setText(Messages.get("FilePropertyDialog.Write"));
		Messages.initButton(okButton,"Ok");
		labelGridLayout.setRows(5);
		labelGridLayout.setColumns(1);
		labelGridLayout.setHgap(4);
		labelGridLayout.setVgap(4);
		valuePanel.setLayout(valueGridLayout);
		valueGridLayout.setRows(5);
		valueGridLayout.setColumns(1);
		valueGridLayout.setHgap(4);
		valueGridLayout.setVgap(4);
		labelContainerLayout.setHgap(14);
		buttonPanel.setLayout(buttonLayout);
		okButton.addActionListener(this);
		contentPanel.setBorder(emptyBorder);
		attributesPanel.setBorder(attributesBorder);
		attributesPanel.setLayout(attributesLayout);
		attributesLayout.setRows(3);
		attributesLayout.setColumns(1);
		attributesLayout.setHgap(4);
		readBox.setSelected(file.canRead());
		readBox.setEnabled(false);
		readRow.setLayout(readRowLayout);
		readRowLayout.setAlignment(FlowLayout.LEFT);
		hiddenBox.setSelected(file.isHidden());
		hiddenBox.setEnabled(false);
		writeBox.setSelected(file.canWrite());
		writeBox.setEnabled(false);
		writeRow.setLayout(writeRowLayout);
		writeRowLayout.setAlignment(FlowLayout.LEFT);
		hiddenRow.setLayout(hiddenRowLayout);
		hiddenRowLayout.setAlignment(FlowLayout.LEFT);
		bottomPanel.setPreferredSize(new Dimension(200,15));
		getContentPane().add(mainPanel);
		mainPanel.add(buttonPanel,BorderLayout.SOUTH);
		buttonPanel.add(attributesPanel,BorderLayout.CENTER);
		attributesPanel.add(readRow,null);
		readRow.add(readBox,null);
		readRow.add(readLabel,null);
		attributesPanel.add(writeRow,null);
		writeRow.add(writeBox,null);
		writeRow.add(writeLabel,null);
		attributesPanel.add(hiddenRow,null);
		hiddenRow.add(hiddenBox,null);
		hiddenRow.add(hiddenLabel,null);
		buttonPanel.add(buttonBar,BorderLayout.SOUTH);
		buttonBar.add(okButton,null);
		mainPanel.add(headerPanel,BorderLayout.NORTH);
		headerPanel.add(iconLabel,null);
		headerPanel.add(nameLabel,null);
		mainPanel.add(contentPanel,BorderLayout.CENTER);
		contentPanel.add(labelContainer,BorderLayout.NORTH);
		labelContainer.add(labelGridPanel, BorderLayout.WEST);
		labelGridPanel.add(typeLabel,null);
		labelGridPanel.add(locationLabel,null);
		labelGridPanel.add(sizeLabel,null);
		labelGridPanel.add(modifyLabel,null);
		labelContainer.add(valuePanel,BorderLayout.CENTER);
		valuePanel.add(kindValueLabel,null);
		valuePanel.add(locationValueLabel,null);
		valuePanel.add(sizeValueLabel,null);
		valuePanel.add(modifyValueLabel,null);
		contentPanel.add(bottomPanel,BorderLayout.SOUTH);
		if(file.isDirectory())
		{
			labelGridPanel.add(contentLabel,null);
			valuePanel.add(contentValueLabel,null);
		}
	}

	/**
	 * Hiding the dialog ends the modal wait that keeps the constructor blocked.
	 */
	public final void actionPerformed(ActionEvent e)
	{
		Object object=e.getSource();
		if(object==okButton)
			setVisible(false);
	}
}
