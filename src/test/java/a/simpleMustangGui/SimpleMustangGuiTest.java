/*
 * Drives the program through its own window, started once by its main. Before all tests, start
 * builds four inputs (a valid invoice, an invoice without seller VAT ID and with a space-free
 * IBAN, a blank one-page PDF, and a text file named .pdf). It also keeps the main components in
 * static fields shared by every test. State carries from test to test, so the two ordered tests
 * check the first start, and each later test opens the file it needs itself. The exit test runs
 * the program in separate JVMs.
 */
package a.simpleMustangGui;

import static a.simpleMustangGui.Gui.click;
import static a.simpleMustangGui.Gui.clickLater;
import static a.simpleMustangGui.Gui.edt;
import static a.simpleMustangGui.Gui.in;
import static a.simpleMustangGui.Gui.message;
import static a.simpleMustangGui.Gui.open;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Button;
import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** The jobs of the program, started by its main and driven through its own window. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SimpleMustangGuiTest {
	/**
	 * Written with spaces; QuickInfo shows it as given and again without spaces.
	 */
	private static final String IBAN = "DE12 5001 0517 0648 4898 90";
	@TempDir
	static File dir;
	static File invoice, invalidInvoice, plain, notPdf;
	static JFrame frame;
	static JEditorPane textArea;
	static JLabel status;
	static JButton openButton, searchButton, preview;
	static JTextField searchField;

	@BeforeAll
	static void start() throws Exception {
		invoice = Gui.invoice(new File(dir, "invoice.pdf"), IBAN, "DE123456789");
		// The missing VAT ID makes validation report invalid; removing the spaces means QuickInfo
		// has no second, compacted IBAN to add.
		invalidInvoice = Gui.invoice(new File(dir, "invalid.pdf"), IBAN.replace(" ", ""), null);
		plain = Gui.pdf(new File(dir, "plain.pdf"), 1);
		// Plain text, so rendering it fails even though the name ends in .pdf.
		notPdf = Files.writeString(dir.toPath().resolve("not.pdf"), "no PDF").toFile();
		SimpleMustangGui.main(new String[0]);
		frame = Gui.await(JFrame.class, f -> true);
		edt(() -> {
			textArea = in(frame, JEditorPane.class, e -> true);
			// The status line is the label placed directly in the program's own container, which
			// sets it apart from other labels.
			status = in(frame, JLabel.class, l -> l.getParent() instanceof SimpleMustangGui);
			openButton = in(frame, JButton.class, b -> "Open".equals(b.getText()));
			searchButton = in(frame, JButton.class, b -> "Search >>> ".equals(b.getText()));
			// Before any file is opened, the preview button carries the text PDF.
			preview = in(frame, JButton.class, b -> "PDF".equals(b.getText()));
			searchField = in(frame, JTextField.class, f -> true);
			return null;
		});
	}

	private static JMenuItem item(String text) throws Exception {
		return Gui.item(frame, text);
	}

	/** Which of QuickInfo, Validate, the search button and the search field are enabled. */
	private static List<Boolean> enabled() throws Exception {
		// Read on the event thread, in the fixed order QuickInfo, Validate, search button, search
		// field.
		return edt(() -> List.of(item("QuickInfo").isEnabled(), item("Validate").isEnabled(), searchButton.isEnabled(),
				searchField.isEnabled()));
	}

	@Test
	@Order(1)
	void startShowsTheMainWindowWithFileActionsDisabled() throws Exception {
		assertEquals("Simple Mustang GUI", frame.getTitle());
		assertEquals("File F [Open O Open (PDF), QuickInfo Q Show QuickInfo, Validate V Call ZUGFeRDValidator, Exit x null]",
				Gui.menu(frame, "File"));
		assertEquals("Help H [Help H Show help, About A null]", Gui.menu(frame, "Help"));
		assertEquals("enter search text here (overwrite)", edt(searchField::getText));
		assertEquals(List.of(false, false, false, false), enabled());
	}

	@Test
	@Order(2)
	void openShowsThePdfPagesAndItsXml() throws Exception {
		// The dialog first starts in the working directory; the next open starts in dir, so it
		// remembers the folder last used.
		assertEquals(new File(System.getProperty("user.dir")).getCanonicalFile(), open(openButton, plain).getCanonicalFile());
		assertEquals("", edt(textArea::getText));
		assertEquals("File: plain.pdf. No ZUGFeRD XML found in PDF file.", edt(status::getText));
		// A PDF without invoice XML enables QuickInfo only.
		assertEquals(List.of(true, false, false, false), enabled());

		assertEquals(dir.getCanonicalFile(), open(item("Open"), notPdf).getCanonicalFile());
		assertTrue(edt(status::getText).startsWith("File: not.pdf. PDFRenderer: "), edt(status::getText));
		// A file that fails to render disables all four controls again.
		assertEquals(List.of(false, false, false, false), enabled());

		clickLater(openButton);
		FileDialog dialog = Gui.await(FileDialog.class, d -> true);
		String before = edt(status::getText);
		edt(() -> {
			Button cancel = in(dialog, Button.class, b -> "Cancel".equals(b.getLabel()));
			cancel.dispatchEvent(new ActionEvent(cancel, ActionEvent.ACTION_PERFORMED, cancel.getLabel()));
			return null;
		});
		// Cancel must leave the status unchanged, so the status text read before cancelling must
		// match the text after.
		assertEquals(before, edt(status::getText));

		open(openButton, invoice);
		assertTrue(edt(textArea::getText).contains("<ram:ID>RE-4711</ram:ID>"));
		assertEquals("File: " + invoice.getPath() + " Text/XML Line: 1", edt(status::getText));
		// An invoice enables all four controls.
		assertEquals(List.of(true, true, true, true), enabled());
		assertEquals("[click for next page ...]", edt(preview::getToolTipText));
	}

	@Test
	void clicksOnThePreviewPageThroughAndWrap() throws Exception {
		open(openButton, invoice);
		Icon first = edt(preview::getIcon);
		Set<Icon> pages = new HashSet<>(List.of(first));
		// Starting from the first page, two clicks add pages two and three, so the set holds three
		// distinct icons; the fourth click wraps to the very same first Icon object.
		for (int i = 1; i < 3; ++i) {
			click(preview);
			pages.add(edt(preview::getIcon));
		}
		assertEquals(3, pages.size());
		click(preview);
		assertSame(first, edt(preview::getIcon));
	}

	@Test
	void searchSelectsEachMatchInTurnThenWraps() throws Exception {
		open(openButton, invoice);
		// The offsets come from the document model, the coordinates that getSelectionStart also
		// uses.
		String text = edt(() -> textArea.getDocument().getText(0, textArea.getDocument().getLength()));
		String term = "<ram:Name>";
		List<Integer> matches = new ArrayList<>();
		// Stepping from at + 1 finds every occurrence in order.
		for (int at = text.indexOf(term); at >= 0; at = text.indexOf(term, at + 1)) {
			matches.add(at);
		}
		// The first match appended again expects the search to wrap after the last one.
		matches.add(matches.get(0));
		// At least two real matches plus the wrap entry.
		assertTrue(matches.size() > 2);
		Callable<List<Object>> selection = () -> List.of(textArea.getSelectionStart(), textArea.getSelectedText());
		edt(() -> {
			searchField.setText(term);
			return null;
		});
		for (int at : matches) {
			click(searchButton);
			assertEquals(List.of(at, term), edt(selection));
		}
		edt(() -> {
			searchField.setText("no such text");
			return null;
		});
		// A term not found keeps the current selection, which after the wrap is the first match.
		click(searchButton);
		assertEquals(List.of(matches.get(0), term), edt(selection));
	}

	@Test
	void movingTheCaretShowsItsLine() throws Exception {
		open(openButton, invoice);
		edt(() -> {
			String text = textArea.getDocument().getText(0, textArea.getDocument().getLength());
			// One past the second newline starts line three; two past it is inside that line, so
			// the status reports Line: 3.
			textArea.setCaretPosition(text.indexOf('\n', text.indexOf('\n') + 1) + 2);
			return null;
		});
		assertEquals("File: " + invoice.getPath() + " Text/XML Line: 3", edt(status::getText));
	}

	@Test
	void quickInfoShowsPdfAndInvoiceValues() throws Exception {
		open(openButton, invoice);
		clickLater(item("QuickInfo"));
		// The message reads PDF values, then invoice values: the IBAN as given with its space-free
		// form in parentheses, the issue date as yyyyMMdd and the gross amount 12.50.
		assertEquals("Message\nPDF Version: 1.6\nPDF Creator: Invoice Maker\n\nBIC: COBADEFFXXX\nIBAN: " + IBAN
				+ " (DE12500105170648489890)\nHolder: Jane Holder\nForeignReference: RE-4711\nIssueDate: 20260314\nAmount: 12.50",
				message());
		open(openButton, invalidInvoice);
		clickLater(item("QuickInfo"));
		assertTrue(message().contains("\nIBAN: DE12500105170648489890\nHolder"));
		open(openButton, plain);
		clickLater(item("QuickInfo"));
		assertTrue(message().endsWith("\n\nNo ZUGFeRD XML found in PDF file."));
	}

	@Test
	void validateShowsTheReportAndItsSummary() throws Exception {
		open(openButton, invoice);
		String xml = edt(textArea::getText);
		clickLater(item("Validate"));
		assertEquals("Message\nZUGFeRDValidator XML summary: Status is valid!", message());
		String text = edt(textArea::getText);
		// Validation appends a newline and the XML report after the invoice XML shown before.
		assertTrue(text.startsWith(xml + "\n<?xml") && text.contains("<validation"), text);
		open(openButton, invalidInvoice);
		clickLater(item("Validate"));
		assertEquals("Message\nZUGFeRDValidator XML summary: Status is invalid!", message());
	}

	@Test
	void helpShowsTheHelpPageBesideTheWindow() throws Exception {
		clickLater(item("Help"));
		JDialog help = Gui.await(JDialog.class, d -> "Simple Mustang GUI Help".equals(d.getTitle()));
		edt(() -> {
			// The help dialog is not modal; hiding it keeps later waits for showing dialogs from
			// finding it.
			assertFalse(help.isModal());
			assertTrue(in(help, JEditorPane.class, e -> true).getText().contains("Simple tool to view and validate (ZUGFeRD) PDF files"));
			help.setVisible(false);
			return null;
		});
	}

	@Test
	void aboutShowsTheAboutText() throws Exception {
		clickLater(item("About"));
		assertEquals("About Simple Mustang GUI\nSimple Mustang GUI v 1.0.2. (C) Copyright 2024, 2026 Jane Example", message());
	}

	@Test
	void exitAndClosingTheWindowEndTheProgramWithCodeZero() throws Exception {
		for (String how : List.of("menu", "close")) {
			// Each way of ending runs in a new JVM with this test's class path, because ending the
			// program ends its process; the argument picks File > Exit or a window-closing event.
			Process program = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
					System.getProperty("java.class.path"), Gui.class.getName(), how).inheritIO().start();
			try {
				// waitFor returns false when the 60 seconds pass first.
				assertTrue(program.waitFor(60, TimeUnit.SECONDS), how);
				assertEquals(0, program.exitValue(), how);
			} finally {
				// Kills the process if an assertion failed while it was still running.
				program.destroyForcibly();
			}
		}
	}
}
