/*
 * Modal dialog that previews a PagePrintable page by page and can send it to a printer. The
 * constructor builds the controls, restores the last saved size, position and zoom from
 * AppSettings and shows the dialog. Cancel, Escape or the window's close button store them back
 * and close the source. Page changes from the buttons or the slider go to the preview panel, after
 * which updatePageControls brings the label, slider and buttons in line with its page index.
 */
package zalrerix;

import eltetra.HtmlViewDialog;

import tellanex.AppSettings;
import tellanex.TellaNex;
import tellanex.Messages;
import tellanex.SwingUtil;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class PrintPreviewDialog
		extends JDialog
		implements ActionListener, ItemListener, ChangeListener {
	JPanel mainPanel = new JPanel();
	BorderLayout mainLayout = new BorderLayout();
	JScrollPane scrollPane = new JScrollPane();
	PagePreviewPanel previewPanel;
	private PagePrintable source;
	private PageFormat pageFormat;
	JPanel bottomPanel = new JPanel();
	BorderLayout bottomLayout = new BorderLayout();
	JComboBox zoomCombo = new JComboBox();
	JButton nextButton = new JButton();
	JButton cancelButton = new JButton();
	JButton printButton = new JButton();
	JLabel zoomLabel = new JLabel();
	JPanel navPanel = new JPanel();
	JButton prevButton = new JButton();
	JLabel pageLabel = new JLabel();
	JSlider pageSlider = new JSlider();
	JButton helpButton = new JButton();

	public PrintPreviewDialog(Frame owner, PagePrintable source,
			PageFormat pageFormat) {
		super(owner, Messages.getText("PrintPreviewDialog.Title"), true);
		this.source = source;
		this.pageFormat = pageFormat;
		try {
			initComponents();
			pack();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Integer.MIN_VALUE in any stored value means no saved geometry, so the packed size is
		// kept, clipped to the screen height, and the dialog is centred on the owner.
		if (AppSettings.printImageX == Integer.MIN_VALUE
				|| AppSettings.printImageY == Integer.MIN_VALUE
				|| AppSettings.printImageWidth == Integer.MIN_VALUE
				|| AppSettings.printImageHeight == Integer.MIN_VALUE) {
			int screenHeight = getToolkit().getScreenSize().height;
			if (getHeight() > screenHeight)
				setSize(getWidth(), screenHeight);
			setLocationRelativeTo(owner);
		}
		else {
			setLocation(AppSettings.printImageX, AppSettings.printImageY);
			setSize(AppSettings.printImageWidth, AppSettings.printImageHeight);
		}
		// Being modal, showing the dialog blocks until it is hidden.
		setVisible(true);
	}


	public PrintPreviewDialog() {
		this(null, null, null);
	}


//Component initialization
	private void initComponents() throws Exception {
		// The panel must exist before the zoom is applied below, and the source gets its page
		// format before its page count is read.
		previewPanel = new PagePreviewPanel(source, pageFormat);
		source.setPageFormat(pageFormat);
		mainPanel.setLayout(mainLayout);
		bottomPanel.setLayout(bottomLayout);
		zoomCombo.addItem("50 %");
		zoomCombo.addItem("70 %");
		zoomCombo.addItem("100 %");
		zoomCombo.addItem("120 %");
		zoomCombo.addItem("150 %");
		zoomCombo.setEditable(true);
		// Set before the listener is attached, so it triggers no zoom change.
		zoomCombo.setSelectedIndex(2);
		zoomCombo.addItemListener(this);
		String zoom = String.valueOf(AppSettings.printImageScale) + " %";
		zoomCombo.getEditor().setItem(zoom);
		zoomCombo.setSelectedItem(zoom);
		// Applied directly as well, since selecting an item equal to the current one fires no item
		// event.
		itemStateChanged(null);
		nextButton.setText(">>");
		nextButton.setMnemonic('>');
		nextButton.setEnabled(source.getPageCount() > 1);
		nextButton.addActionListener(this);
		helpButton.setIcon(TellaNex.helpIcon);
		helpButton.setMargin(new Insets(0, 0, 0, 0));
		helpButton.addActionListener(this);
		Messages.setButtonText(cancelButton, "Cancel");
		Messages.setButtonText(printButton, "PrintPreviewDialog.Print");
		zoomLabel.setText(Messages.getText("PrintPreviewDialog.Magnification"));
		cancelButton.addActionListener(this);
		printButton.setIcon(TellaNex.printIcon);
		printButton.setMargin(new Insets(0, 0, 0, 0));
		printButton.addActionListener(this);
		prevButton.setText("<<");
		prevButton.setMnemonic('<');
		// The preview starts on the first page, so there is nothing before it.
		prevButton.setEnabled(false);
		prevButton.addActionListener(this);
		pageLabel.setText("1.");
		getContentPane().add(mainPanel);
		mainPanel.add(scrollPane, BorderLayout.CENTER);
		mainPanel.add(bottomPanel, BorderLayout.SOUTH);
		bottomPanel.add(navPanel, BorderLayout.SOUTH);
		navPanel.add(prevButton, null);
		navPanel.add(pageLabel, null);
		navPanel.add(nextButton, null);
		navPanel.add(zoomLabel, null);
		navPanel.add(zoomCombo, null);
		navPanel.add(printButton, null);
		navPanel.add(cancelButton, null);
		navPanel.add(helpButton, null);
		bottomPanel.add(pageSlider, BorderLayout.NORTH);
		scrollPane.getViewport().add(previewPanel, null);
		scrollPane.getHorizontalScrollBar().setUnitIncrement(25);
		scrollPane.getVerticalScrollBar().setUnitIncrement(25);
		// The slider counts pages from 1 while the panel's index starts at 0.
		pageSlider.setMinimum(1);
		pageSlider.setMaximum(source.getPageCount());
		pageSlider.setValue(1);
		pageSlider.setPaintTicks(true);
		pageSlider.setSnapToTicks(true);
		pageSlider.setMajorTickSpacing(1);
		pageSlider.addChangeListener(this);
	}

	private void updatePageControls() {
		pageLabel.setText(
				new StringBuffer(String.valueOf(1 + previewPanel.getPageIndex()))
				.append(".").toString());
		// Setting the slider to the value it already holds fires no change, so the slider listener
		// calling back here stops after one round.
		pageSlider.setValue(1 + previewPanel.getPageIndex());
		prevButton.setEnabled(previewPanel.getPageIndex() > 0);
		nextButton.setEnabled(
				previewPanel.getPageIndex() + 1 < source.getPageCount());
	}

	private void goToPreviousPage() {
		if (previewPanel.getPageIndex() > 0) {
			previewPanel.previousPage();
			nextButton.setEnabled(true);
			updatePageControls();
		}
	}

	private void goToNextPage() {
		// The panel itself steps back if the next page does not exist, so the controls follow its
		// resulting index.
		if (previewPanel.getPageIndex() < source.getPageCount()) {
			previewPanel.nextPage();
			prevButton.setEnabled(true);
			updatePageControls();
		}
	}

	private void printDocument() {
		PrinterJob job = PrinterJob.getPrinterJob();
		job.setPrintable(source, pageFormat);
		// Prints only if the user confirms the printer dialog; print errors are dropped.
		if (job.printDialog()) {
			try {
				job.print();
			} catch (Exception ignore) {
			}
		}
	}

	public final void stateChanged(ChangeEvent event) {
		// This local is the event source, not the field of the same name.
		Object source = event.getSource();
		if (source == pageSlider) {
			previewPanel.setPageIndex(pageSlider.getValue() - 1);
			updatePageControls();
		}
	}

	public final void itemStateChanged(ItemEvent event) {
		try {
			double scale;
			String text = SwingUtil.getComboText(zoomCombo);
			StringBuffer buf = new StringBuffer(text.length());
			// Keeps only the digits, so 120 % gives 120 and a scale of 1.2, while typing 1.5 gives
			// 15, that is 0.15; text with no digits makes parsing fail and the caught exception
			// leaves the zoom unchanged.
			for (int index = 0; index < text.length(); index++)
				if (Character.isDigit(text.charAt(index)))
					buf.append(text.charAt(index));
			scale = Double.parseDouble(buf.toString());
			// Clamped to between 10 and 8000 per cent.
			if (scale < 10)
				scale = 10;
			else if (scale > 8000)
				scale = 8000;
			previewPanel.setScale(scale / 100);
			// Revalidating lets the scroll pane pick up the panel's new preferred size.
			scrollPane.getViewport().revalidate();
			scrollPane.getViewport().doLayout();
		} catch (Exception ignore) {
		}
	}

	private void closeDialog() {
		if (source != null)
			source.close();
		setVisible(false);
		if (previewPanel == null)
			return; // nothing was previewed: the stored geometry and zoom stay
		// Geometry and zoom are kept for the next preview, the zoom as a whole percentage.
		AppSettings.printImageX = getX();
		AppSettings.printImageY = getY();
		AppSettings.printImageWidth = getWidth();
		AppSettings.printImageHeight = getHeight();
		AppSettings.printImageScale = (int) (previewPanel.getScale()
				* 100);
		AppSettings.saveSettingsIfChanged();
	}

	public final void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		if (source == cancelButton) {
			closeDialog();
		}
		else if (source == printButton)
			printDocument();
		else if (source == prevButton)
			goToPreviousPage();
		else if (source == nextButton)
			goToNextPage();
		else if (source == helpButton)
			new HtmlViewDialog(this, "html/index.html",
					"fileprintpreview.html");
	}

	protected final void processKeyEvent(KeyEvent event) {
		super.processKeyEvent(event);
		// Escape closes the dialog the same way Cancel does.
		if (event.getID() == KeyEvent.KEY_PRESSED
				&& event.getKeyCode() == KeyEvent.VK_ESCAPE)
			closeDialog();
	}

	public final void processWindowEvent(WindowEvent event) {
		// Closing from the window frame also goes through closeDialog, so settings are saved and
		// the source closed.
		if (event.getID() == WindowEvent.WINDOW_CLOSING)
			closeDialog();
	}
}
