/*
 * Swing desktop viewer that loads a PDF with PDFBox, renders each page into an icon list shown on
 * a clickable preview button, and extracts embedded ZUGFeRD invoice XML through ZUGFeRDImporter
 * into a read-only editor pane. Every menu and toolbar handler works on the panel's shared fields.
 * The open handler resets and refills pdfDocument, zi, xmlContent and the preview list. It also
 * switches three ComponentEnabler groups, so QuickInfo works only after a PDF loads, and search
 * and validation only after XML is found. main must localise the static strings before building
 * the panel, because the constructor's create methods read them while making the widgets.
 * Validation runs ZUGFeRDValidator on the current file path and appends its report to the XML
 * text.
 */
package a.simpleMustangGui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.UIManager;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.BadLocationException;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.io.RandomAccessReadBufferedFile;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.mustangproject.ZUGFeRD.ZUGFeRDImporter;
import org.mustangproject.validator.ZUGFeRDValidator;

public class SimpleMustangGui extends JPanel {
	private static final long serialVersionUID = 1L;
	/**
	 * Language of the default locale, compared with lang_de by main and by the help panel and
	 * QuickInfo to choose German text.
	 */
	private static final String lang = Locale.getDefault().getLanguage();
	private static final String lang_de = Locale.GERMAN.getLanguage();
	/**
	 * Parses the importer's eight-digit year-month-day issue date; QuickInfo uses it only in the
	 * German branch, where sdf_issue_date_de reformats the result.
	 */
	private static final SimpleDateFormat sdf_issue_date = new SimpleDateFormat("yyyyMMdd"); // ISO input
	private static final SimpleDateFormat sdf_issue_date_de = new SimpleDateFormat("dd.MM.yyyy"); // de output

	private File currentFile = null;
	private File openDirectory = null;

	private JMenuBar menubar;
	private JToolBar toolbar;
	private JLabel status;
	private JButton pdfPreviewButton;
	private JTextField searchTextField;
	private JDialog helphelpDialog;

	/**
	 * JEditor showing the XML content
	 */
	private JEditorPane textArea;

	/**
	 * All three groups start disabled; createMenubar and createToolbar register their components,
	 * and FileOpenListener switches the groups on as loading succeeds.
	 */
	private ComponentEnabler searchEnabler = new ComponentEnabler(false);
	private ComponentEnabler quickInfoEnabler = new ComponentEnabler(false);
	private ComponentEnabler validateEnabler = new ComponentEnabler(false);

	/**
	 * Null until a file opens successfully; each new open closes and replaces the previous
	 * document and clears zi and xmlContent.
	 */
	private PDDocument pdfDocument = null;
	private ZUGFeRDImporter zi = null;
	private byte[] xmlContent = null;

	private List<ImageIcon> pdfPreviewImageIconList = new ArrayList<ImageIcon>();
	/**
	 * Index into pdfPreviewImageIconList of the page shown on the preview button; -1 means no page
	 * is shown.
	 */
	private int currentPreviewImageIconIndex = -1;

	private static final int appSizeX = 1440;
	private static final int appSizeY = 810;
	private static final int helpSizeX = 640;
	private static final int helpSizeY = 360;
	private static final int defaultAppFontSize = 14;

	/**
	 * Mnemonics and the strings below are non-final so that main can swap in German values before
	 * any component reads them.
	 */
	private static char cFile = 'F';
	private static char cOpen = 'O';
	private static char cExit = 'x';
	private static char cHelp = 'H';
	private static char cAbout = 'A';
	private static char cValidate = 'V';
	private static char cQuickInfo = 'Q';

	private static String sFile = "File";
	private static String sOpen = "Open";
	private static String sExit = "Exit";
	private static String sHelp = "Help";
	private static String sAbout = "About";
	private static String sValidate = "Validate";
	private static String sQuickInfo = "QuickInfo";

	private static String sTitle = "Simple Mustang GUI";
	/**
	 * Derived strings are computed once at class initialisation from the English parts, so main
	 * must rebuild them after changing those parts.
	 */
	private static String sHelpTitle = sTitle + " " + sHelp;
	private static String sAboutDialogText = sTitle + " v 1.0.2. (C) Copyright 2024, 2026 Jane Example";
	private static String sAboutDialogTitle = sAbout + " " + sTitle;

	private static String sTipOpen = "Open (PDF)";
	private static String sTipValidate = "Call ZUGFeRDValidator";
	private static String sTipQuickInfo = "Show QuickInfo";
	private static String sTipHelp = "Show help";
	private static String sTipPdfNextPage = "[click for next page ...]";
	private static String sInitialSearchText = "enter search text here (overwrite)";
	private static String sSearchButtonText = "Search >>> ";

	private static String sPDF = "PDF";
	private static String sTextXmlLine = "Text/XML Line";

	private static String sNoZugferdXml = "No ZUGFeRD XML found in PDF file.";

	/**
	 * Fallback help page used when the HTML help resource is missing; it embeds sSearchButtonText
	 * and sQuickInfo at initialisation, which is why main rebuilds it in German.
	 */
	private static String sHtmlHelpText = "<!DOCTYPE html><html><head><title>Help</title></head><body><h1>Help</h1>"
			+ "Simple tool to view and validate (ZUGFeRD) PDF files and show optional XML content."
			+ "<p>If PDF has multiple pages, you can click on the current PDF page, to switch to the next page.<p>"
			+ "To <b>search</b> in XML, overwrite search input field with search text and press the ["
			+ sSearchButtonText + "] button.<p>" + sQuickInfo + " gives values like BIC, IBAN, etc."
			+ "<p>Note: The validation messages are subject to the Mustangproject method ZUGFeRDValidator."
			+ "</body></html>";

	/**
	 * SimpleMustangGui
	 */
	SimpleMustangGui() {
		super(true); // with a double buffer
		try {
			// The look and feel is set before any component is created so all widgets pick it up;
			// on failure the error is shown and the default look and feel stays.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(null, ex.toString());
		}

		setLayout(new BorderLayout()); // outer: North, Center, South

		textArea = new JEditorPane();
		textArea.setEditable(false);
		textArea.setFont(new Font("Monospaced", Font.PLAIN, defaultAppFontSize));
		// The listener writes to status, which createStatusbar creates later in this constructor;
		// no caret event fires before then because no text is set here.
		textArea.addCaretListener(new TextCaretListener());
		Font font = new Font(getFont().getFontName(), getFont().getStyle(), defaultAppFontSize);
		setFont(font); // font is passed on to components, but don't change an already explicitly set font
		JScrollPane scrollPaneMessageArea = new JScrollPane(textArea);
		// The menubar is built before the toolbar; both register components with the enablers and
		// call update, so their controls start disabled.
		menubar = createMenubar();
		// inner: North, Center, West
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.add("North", createToolbar());
		panel.add("Center", scrollPaneMessageArea);
		panel.add("West", createPdfPreview());
		// outer panel
		add("North", menubar);
		add("Center", panel);
		add("South", createStatusbar());
	}

	/**
	 * main
	 *
	 * @param args
	 */
	public static void main(String[] args) {
		try {
			if (lang_de.equals(lang)) {
				cFile = 'D';
				cOpen = 'Ö';
				cExit = 'B';
				cHelp = 'H';
				cAbout = 'P';
				cValidate = 'Ü';
				cQuickInfo = 'K';

				sFile = "Datei";
				sOpen = "Öffnen";
				sExit = "Beenden";
				sHelp = "Hilfe";
				sAbout = "Programminfo";
				sValidate = "Überprüfung";
				sQuickInfo = "KurzInfo";

				// Recomputed here because the static initialisers already built these from the
				// English values.
				sTitle = "Simple Mustang GUI";
				sHelpTitle = sTitle + " " + sHelp;
				sAboutDialogText = sTitle + ". (C) Copyright 2024, 2025 Jane Example";
				sAboutDialogTitle = sAbout + " " + sTitle;

				sTipOpen = "PDF-Datei öffnen";
				sTipValidate = "ZUGFeRDValidator Prüfung";
				sTipQuickInfo = "KurzInfos anzeigen";
				sTipHelp = "Hilfe anzeigen";
				sTipPdfNextPage = "[Drücken für nexte Seite ...]";
				sInitialSearchText = "Suchtext hier eingeben (überschreiben)";
				sSearchButtonText = "Suchen >>> ";

				sPDF = "PDF";
				sTextXmlLine = "Text/XML Zeile";

				sNoZugferdXml = "No ZUGFeRD XML found in PDF file.";

				// Rebuilt after sSearchButtonText and sQuickInfo are replaced, so the embedded
				// labels match the German buttons and menu.
				sHtmlHelpText = "<!DOCTYPE html><html><head><title>Hilfe</title></head><body><h1>Hilfe</h1>"
						+ "Ein einfach gehaltenes Programm zur Ansicht und Überprüfung von (ZUGFeRD) PDF-Dateien.<br>"
						+ "Sofern vorhanden, zeigt das Programm auch die XML Daten aus der PDF-Datei."
						+ "<p>Besteht die <b>PDF-Datei aus mehreren Seiten</b>, kann man mittels Maus-Click weiter blättern."
						+ "<p>Zur einfachen <b>Text-Suche</b> in den XML Daten, den Suchtext in das Suchfeld eingeben und die Suche mittels ["
						+ sSearchButtonText + "] starten."
						+ "<p>Mit " + sQuickInfo + " werden Werte wie BIC, IBAN usw. angezeigt."
						+ "<p>Hinweis: Die Meldungen der Überprüfung unterliegen der Mustangproject Methode ZUGFeRDValidator."
						+ "</body></html>";
			}

			// The frame and panel are created only after the localisation above, since the
			// constructor copies the strings into menus, buttons and tooltips.
			JFrame frame = new JFrame();
			SimpleMustangGui appPane = new SimpleMustangGui();
			// The icon is optional; when the classpath resource is absent the frame keeps the
			// platform default icon.
			URL urlAppPaneIcon = appPane.getClass().getResource("/simpleMustangGui.png"); // app icon
			if (urlAppPaneIcon != null) {
				frame.setIconImage(Toolkit.getDefaultToolkit().getImage(urlAppPaneIcon));
			}
			Font font = new Font(appPane.getFont().getFontName(), appPane.getFont().getStyle(), defaultAppFontSize);
			frame.setFont(font); // font is passed on to components, but don't change an already explicitly set font
			frame.setTitle(sTitle);
			frame.setBackground(Color.lightGray);
			frame.getContentPane().setLayout(new BorderLayout());
			frame.getContentPane().add("Center", appPane);
			frame.addWindowListener(new AppWindowAdapter());
			frame.pack();
			// pack lays out the components first, then the fixed size of 1440 by 810 replaces the
			// packed size.
			frame.setSize(appSizeX, appSizeY);
			frame.setVisible(true);
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(null, ex.toString());
		}
	}

	/**
	 * AppWindowAdapter
	 *
	 * for the main window
	 *
	 */
	private static final class AppWindowAdapter extends WindowAdapter {
		@Override
		public void windowClosing(WindowEvent e) {
			// Closing the main window ends the whole process with exit status 0.
			SimpleMustangGui.Close();
		}

		@Override
		public void windowActivated(WindowEvent e) {
			e.getWindow().repaint();
		}
	}

	/**
	 * Close
	 */
	private static void Close() {
		System.exit(0);
	}

	/**
	 * return the Frame that contains the component.
	 *
	 * @return
	 */
	private Frame getTopFrame() {
		// Walks up the parent chain to the first Frame; it returns null while the panel is not
		// inside a Frame, and dialogs then get no owner.
		for (Container p = getParent(); p != null; p = p.getParent()) {
			if (p instanceof Frame) {
				return (Frame) p;
			}
		}
		return null;
	}

	/**
	 * createMenubar
	 *
	 * @return
	 */
	private JMenuBar createMenubar() {

		JMenuBar mb = new JMenuBar();
		JMenu menuFile = new JMenu(sFile);
		// Each char mnemonic is widened to the int mnemonic argument of JMenuItem.
		JMenuItem itemFileOpen = new JMenuItem(sOpen, cOpen);
		JMenuItem itemFileQuickInfo = new JMenuItem(sQuickInfo, cQuickInfo);
		JMenuItem itemFileValidate = new JMenuItem(sValidate, cValidate);
		JMenuItem itemFileExit = new JMenuItem(sExit, cExit);
		JMenu menuHelp = new JMenu(sHelp);
		JMenuItem itemHelpHelp = new JMenuItem(sHelp, cHelp);
		JMenuItem itemHelpAbout = new JMenuItem(sAbout, cAbout);

		menuFile.setMnemonic(cFile);
		menuHelp.setMnemonic(cHelp);
		itemFileOpen.setToolTipText(sTipOpen);
		itemFileQuickInfo.setToolTipText(sTipQuickInfo);
		itemFileValidate.setToolTipText(sTipValidate);
		itemHelpHelp.setToolTipText(sTipHelp);

		// listener
		itemFileOpen.addActionListener(new FileOpenListener());
		itemFileValidate.addActionListener(new ZUGFeRDValidationListener());
		itemFileQuickInfo.addActionListener(new QuickInfoListener());
		itemFileExit.addActionListener(new FileExitListener());
		itemHelpHelp.addActionListener(new HelpHelpListener());
		itemHelpAbout.addActionListener(new HelpAboutListener());

		// enabler
		validateEnabler.add(itemFileValidate);
		validateEnabler.update();
		quickInfoEnabler.add(itemFileQuickInfo);
		quickInfoEnabler.update();

		// add to menu
		menuFile.add(itemFileOpen);
		menuFile.add(itemFileQuickInfo);
		menuFile.add(itemFileValidate);
		menuFile.addSeparator();
		menuFile.add(itemFileExit);
		menuHelp.add(itemHelpHelp);
		menuHelp.add(itemHelpAbout);
		// add menu to bar
		mb.add(menuFile);
		mb.add(menuHelp);

		return mb;
	}

	/**
	 * createToolbar
	 *
	 * @return the toolbar
	 */
	private Component createToolbar() {
		toolbar = new JToolBar();
		// The field starts with instruction text the user must overwrite; searching without
		// overwriting it looks for that text.
		searchTextField = new JTextField(sInitialSearchText);
		JButton searchButton = new JButton(sSearchButtonText);
		searchButton.addActionListener(new SearchListener());
		JButton tbuttonOpen = new JButton(sOpen);
		tbuttonOpen.setToolTipText(sTipOpen);
		// The toolbar gets its own FileOpenListener instance; both instances share the panel's
		// fields, so either one opens the file the same way.
		tbuttonOpen.addActionListener(new FileOpenListener());
		// The button and the field are enabled and disabled together, only while XML content is
		// loaded.
		searchEnabler.add(searchButton);
		searchEnabler.add(searchTextField);
		searchEnabler.update();
		toolbar.add(tbuttonOpen);
		toolbar.addSeparator();
		toolbar.add(searchButton);
		toolbar.add(searchTextField);
		return toolbar;
	}

	/**
	 * createStatusbar
	 *
	 * @return the statusbar (JLabel)
	 */
	private JLabel createStatusbar() {
		status = new JLabel();
		return status;
	}

	/**
	 * createPdfPreview
	 *
	 * @return the PDF preview button (JButton)
	 */
	private JButton createPdfPreview() {
		// The button shows the text label until FileOpenListener replaces it with the first
		// rendered page.
		pdfPreviewButton = new JButton(sPDF, null); // display PDF or 1. PDF-Page
		pdfPreviewButton.addActionListener(new PreviewButtonActionListener());
		return pdfPreviewButton;
	}

	/**
	 * ComponentEnabler
	 *
	 * Simple private class to enable or disable Components.
	 */
	private class ComponentEnabler extends Vector<Component> {
		private static final long serialVersionUID = 1L;
		private boolean enabled;

		ComponentEnabler(boolean enable) {
			enabled = enable;
		}

		void setEnabled(boolean enable) {
			enabled = enable;
			update();
		}

		void update() {
			// elementCount is Vector's protected size field, so the loop covers every registered
			// component.
			for (int i = 0; i < elementCount; ++i) {
				get(i).setEnabled(enabled);
			}
		}
	}

	/**
	 * TextCaretListener
	 *
	 */
	private class TextCaretListener implements CaretListener {
		@Override
		public void caretUpdate(CaretEvent e) {
			String text = textArea.getText().replace("\r\n", "\n").substring(0, e.getDot());
			int line = 1 + e.getDot() - text.replace("\n", "").length();

			// The file path is shown once a file has loaded; before that only the line number
			// appears.
			if (currentFile != null) {
				status.setText(sFile + ": " + currentFile.getPath() + " " + sTextXmlLine + ": " + line);
			} else {
				status.setText(sTextXmlLine + ": " + line);
			}
		}
	}

	/**
	 * PreviewButtonActionListener
	 *
	 */
	private class PreviewButtonActionListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			if (!pdfPreviewImageIconList.isEmpty()) {
				// Cycles through the pages and wraps around: with 3 pages, index 2 becomes (2+1)%3
				// = 0, the first page. With no pages a click does nothing.
				currentPreviewImageIconIndex = (currentPreviewImageIconIndex + 1) % pdfPreviewImageIconList.size();
				pdfPreviewButton.setIcon(pdfPreviewImageIconList.get(currentPreviewImageIconIndex));
			}
		}
	}

	/**
	 * FileExitListener
	 *
	 */
	private class FileExitListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			Close();
		}
	}

	/**
	 * searchTextAndPositionCaret
	 *
	 * @param editorPane
	 * @param searchTextField
	 */
	private void searchTextAndPositionCaret(JEditorPane editorPane, JTextField searchTextField) {
		try {
			// The search starts at the caret. select leaves the caret at the end of the match, so
			// repeated clicks step to the next occurrence. When no occurrence follows the caret,
			// the search wraps to the first one in the document.
			int currentCaretPos = editorPane.getCaretPosition();
			int length = editorPane.getDocument().getLength();
			String searchText = searchTextField.getText();
			// Document.getText declares BadLocationException; it is reported in the status bar
			// instead of being thrown.
			String docText = editorPane.getDocument().getText(0, length);
			String docTextRest = docText.substring(currentCaretPos);
			int spos = -1;
			int sposRest = docTextRest.indexOf(searchText);
			if (sposRest != -1) {
				spos = currentCaretPos + sposRest;
			} else {
				spos = docText.indexOf(searchText);
			}
			// An empty search text matches at the caret itself, giving an empty selection; no
			// match leaves caret and selection unchanged.
			if (spos != -1) {
				editorPane.setCaretPosition(spos);
				editorPane.select(spos, spos + searchText.length());
				editorPane.grabFocus();
			}
		} catch (BadLocationException e1) {
			status.setText(e1.getMessage());
		}
	}

	/**
	 * SearchListener
	 *
	 */
	private class SearchListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			searchTextAndPositionCaret(textArea, searchTextField);
		}
	}

	/**
	 * HelpHelpListener
	 *
	 */
	private class HelpHelpListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			Frame frame = getTopFrame();
			// The help dialog is created lazily once and reused; it is non-modal, so the main
			// window stays usable, and its size is reset on every show.
			if (helphelpDialog == null) {
				helphelpDialog = new JDialog(frame, sHelpTitle, false);
				HtmlHelpPanel htmlHelpPanel = new HtmlHelpPanel();
				helphelpDialog.getContentPane().add(htmlHelpPanel, BorderLayout.CENTER);
				helphelpDialog.pack();
			}
			helphelpDialog.setSize(helpSizeX, helpSizeY);
			helphelpDialog.setVisible(true);
		}
	}

	/**
	 * HtmlHelpPanel
	 *
	 */
	public class HtmlHelpPanel extends JPanel {
		private static final long serialVersionUID = 1L;
		JEditorPane html;

		public HtmlHelpPanel() {
			// A language-specific classpath resource is preferred; if it cannot be found, the
			// inline sHtmlHelpText is used instead.
			String helpFile = "/SimpleMustangGui.html";
			if (lang.equals(lang_de)) {
				helpFile = "/SimpleMustangGui_de.html";
			}
			setLayout(new BorderLayout());
			try {
				URL urlHelpFile = getClass().getResource(helpFile);
				if (urlHelpFile != null) {
					// JEditorPane(URL) loads the page at once; an IOException is shown in a dialog
					// and leaves the panel without content.
					html = new JEditorPane(urlHelpFile);
				} else {
					html = new JEditorPane("text/html", sHtmlHelpText);
				}
				html.setEditable(false);
				JScrollPane scroller = new JScrollPane();
				JViewport vp = scroller.getViewport();
				vp.add(html);
				add(scroller, BorderLayout.CENTER);
			} catch (MalformedURLException ex) {
				JOptionPane.showMessageDialog(null, ex.toString());
			} catch (IOException ex) {
				JOptionPane.showMessageDialog(null, ex.toString());
			}
		}
	}

	/**
	 * HelpAboutListener
	 *
	 */
	private class HelpAboutListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			JOptionPane.showMessageDialog(null, sAboutDialogText, sAboutDialogTitle, JOptionPane.INFORMATION_MESSAGE);
		}
	}

	/**
	 * FileOpenListener
	 *
	 */
	private class FileOpenListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			Frame topFrame = getTopFrame();
			FileDialog fd = new FileDialog(topFrame, sOpen, FileDialog.LOAD);
			// The first open starts in the working directory; later opens start where the last
			// successfully loaded PDF was.
			if (openDirectory == null) {
				openDirectory = new File(System.getProperty("user.dir"));
			}
			fd.setDirectory(openDirectory.getPath());
			fd.setFile("");
			fd.setMultipleMode(false);
			// FileDialog is modal, so setVisible blocks until the user chooses or cancels; a
			// cancel yields an empty array and nothing changes.
			fd.setVisible(true);
			File[] files = fd.getFiles();
			if (files != null && files.length > 0) {
				File file = files[0];

				// clean up
				pdfPreviewImageIconList.clear();
				pdfPreviewButton.setToolTipText("");
				searchEnabler.setEnabled(false);
				quickInfoEnabler.setEnabled(false);
				validateEnabler.setEnabled(false);
				if (null != pdfDocument) {
					try {
						// A close failure is ignored because the old document is discarded either
						// way.
						pdfDocument.close();
					} catch (IOException ex) {
						// ignore
					}
				}
				pdfDocument = null;
				zi = null;
				xmlContent = null;

				try {
					// show pdf document
					pdfDocument = Loader.loadPDF(new RandomAccessReadBufferedFile(file.getPath()));
					// QuickInfo becomes available as soon as the PDF parses, even when it holds no
					// XML.
					quickInfoEnabler.setEnabled(true); // valid pdf, quickInfo possible
					PDFRenderer pdfRenderer = new PDFRenderer(pdfDocument);
					// Every page is rendered up front at PDFRenderer's default scale, so memory
					// use grows with the page count.
					for (int page = 0; page < pdfDocument.getNumberOfPages(); ++page) {
						pdfPreviewImageIconList.add(new ImageIcon(pdfRenderer.renderImage(page)));
					}
					// A document with zero pages restores the text label and the -1 index, so
					// preview clicks do nothing.
					if (pdfPreviewImageIconList.size() > 0) {
						currentPreviewImageIconIndex = 0;
						pdfPreviewButton.setText("");
						pdfPreviewButton.setIcon(pdfPreviewImageIconList.get(currentPreviewImageIconIndex));
						if (pdfPreviewImageIconList.size() > 1) {
							pdfPreviewButton.setToolTipText(sTipPdfNextPage);
						}
					} else {
						pdfPreviewButton.setText(sPDF);
						currentPreviewImageIconIndex = -1;
					}
					// The directory is remembered only after the PDF parsed; the importer below
					// opens the file again by its path.
					openDirectory = file.getParentFile();

					// find and show xml content
					zi = new ZUGFeRDImporter(file.getPath());
					if (zi != null) {
						xmlContent = zi.getRawXML();
					}
					// Without XML the editor is cleared and only QuickInfo stays enabled;
					// validation remains disabled from the cleanup above.
					if (xmlContent == null) {
						textArea.setText("");
						searchEnabler.setEnabled(false);
						status.setText(sFile + ": " + file.getName() + ". " + sNoZugferdXml);
					} else {
						// The raw XML bytes are decoded with the platform default charset.
						textArea.setText(new String(xmlContent));
						searchEnabler.setEnabled(true); // valid zugferd xml
						validateEnabler.setEnabled(true); // valid zugferd xml
					}
					currentFile = file;
					textArea.setCaretPosition(0);
				} catch (IOException ex) {
					// A load error clears the text and preview icon; QuickInfo and validation stay
					// disabled because the exception comes before they are enabled.
					textArea.setText("");
					searchEnabler.setEnabled(false);
					pdfPreviewButton.setIcon(null);
					status.setText("File: " + file.getName() + ". PDFRenderer: " + ex.getMessage());
				}
			}
		}
	}

	/**
	 * ZUGFeRDValidationListener
	 *
	 */
	private class ZUGFeRDValidationListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			if (null != currentFile && null != xmlContent) {
				ZUGFeRDValidator zfv = new ZUGFeRDValidator();
				// The validator rereads the file from its path and returns its report as one
				// string.
				String validationResult = zfv.validate(currentFile.getPath());
				// The report is appended below the XML so the same search field can find text in
				// it.
				textArea.setText(String.format("%s\n%s", new String(xmlContent), validationResult));
				// lastIndexOf finds the final summary element. A dialog appears only for the exact
				// self-closing valid or invalid forms; a result of 0 or -1, or any other form,
				// shows no dialog.
				int statusPos = validationResult.lastIndexOf("<summary status=");
				if (statusPos > 0) {
					if (validationResult.substring(statusPos).startsWith("<summary status=\"invalid\"/>")) {
						JOptionPane.showMessageDialog(null, "ZUGFeRDValidator XML summary: Status is invalid!");
					}
					if (validationResult.substring(statusPos).startsWith("<summary status=\"valid\"/>")) {
						JOptionPane.showMessageDialog(null, "ZUGFeRDValidator XML summary: Status is valid!");
					}
				}
			}
		}
	}

	/**
	 * QuickInfoListener
	 *
	 */
	private class QuickInfoListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			// info from pdf doc and xml stuff
			String quickInfo = "";

			// pdf doc Information
			if (null != pdfDocument) {
				PDDocumentInformation pdfDocumentInformation = pdfDocument.getDocumentInformation();
				quickInfo += "PDF Version: " + pdfDocument.getVersion() + "\n";
				if (null != pdfDocumentInformation && null != pdfDocumentInformation.getCreator()) {
					quickInfo += "PDF Creator: " + pdfDocumentInformation.getCreator() + "\n";
				}
				quickInfo += "\n";
			}

			// xml info
			if (null != zi) {
				if (zi.getRawXML() == null) {
					quickInfo += sNoZugferdXml;
				} else {
					String sIssueDate = zi.getIssueDate(); // ISO
					String sIBAN = zi.getIBAN();
					// An IBAN containing spaces also shows its compact form, e.g. "DE12 3456"
					// becomes "DE12 3456 (DE123456)".
					if (sIBAN != null && !sIBAN.equals(sIBAN.replace(" ", ""))) {
						sIBAN += " (" + zi.getIBAN().replace(" ", "") + ")";
					}

					if (lang.equals(lang_de)) {
						try {
							// German output reformats the issue date to day.month.year; if parsing
							// fails the original string is kept.
							Date issueDate = sdf_issue_date.parse(sIssueDate);
							sIssueDate = sdf_issue_date_de.format(issueDate);
						} catch (ParseException ex) {
							// ignore
						}
						quickInfo += "BIC: " + zi.getBIC()
								+ "\nIBAN: " + sIBAN
								+ "\nKontoinhaber: " + zi.getHolder()
								+ "\nRechnungsnr: " + zi.getForeignReference()
								+ "\nRechnungsdatum: " + sIssueDate
								+ "\nFälliger Betrag: " + zi.getAmount().replace('.', ',');
					} else {
						quickInfo += "BIC: " + zi.getBIC()
								+ "\nIBAN: " + sIBAN
								+ "\nHolder: " + zi.getHolder()
								+ "\nForeignReference: " + zi.getForeignReference()
								+ "\nIssueDate: " + sIssueDate
								+ "\nAmount: " + zi.getAmount();
					}
				}
			}
			// A JTextArea keeps the newline-separated lines intact inside the message dialog.
			JTextArea infoTextArea = new JTextArea(quickInfo);
			JOptionPane.showMessageDialog(null, infoTextArea);
		}
	}
}
