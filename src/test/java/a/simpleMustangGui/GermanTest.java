/*
 * Starts the program under the German default locale and checks its German texts: the File and
 * Help menus with mnemonics and tooltips, the open and search controls, the preview tooltip after
 * opening an invoice, the QuickInfo message and the help dialog. The steps run in one fixed
 * sequence, each relying on the file opened and the windows left by the one before.
 */
package a.simpleMustangGui;

import static a.simpleMustangGui.Gui.edt;
import static a.simpleMustangGui.Gui.in;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The German UI; run in a JVM of its own with a German default locale (see pom.xml). */
class GermanTest {
	@TempDir
	static File dir;

	@Test
	void aGermanLocaleGivesTheGermanUi() throws Exception {
		// Passing a seller VAT ID gives the invoice that keeps the EN 16931 rules, written into
		// the JUnit temporary folder.
		File invoice = Gui.invoice(new File(dir, "rechnung.pdf"), "DE12 5001 0517 0648 4898 90", "DE123456789");
		SimpleMustangGui.main(new String[0]);
		JFrame frame = Gui.await(JFrame.class, f -> true);
		// The Exit item has no tooltip, so its part of the menu string ends in null.
		assertEquals("Datei D [Öffnen Ö PDF-Datei öffnen, KurzInfo K KurzInfos anzeigen, Überprüfung Ü ZUGFeRDValidator Prüfung, Beenden B null]",
				Gui.menu(frame, "Datei"));
		assertEquals("Hilfe H [Hilfe H Hilfe anzeigen, Programminfo P null]", Gui.menu(frame, "Hilfe"));
		JButton open = edt(() -> in(frame, JButton.class, b -> "Öffnen".equals(b.getText())));
		assertEquals(List.of("PDF-Datei öffnen", "Suchen >>> ", "Suchtext hier eingeben (überschreiben)"),
				edt(() -> List.of(open.getToolTipText(), in(frame, JButton.class, b -> b.getText().startsWith("Suchen")).getText(),
						in(frame, JTextField.class, f -> true).getText())));

		Gui.open(open, invoice);
		assertEquals("[Drücken für nexte Seite ...]", edt(() -> in(frame, JButton.class, b -> b.getIcon() != null).getToolTipText()));
		// Clicked later, because a click through invokeAndWait would block until the modal message
		// dialog is closed.
		Gui.clickLater(Gui.item(frame, "KurzInfo"));
		String info = Gui.message();
		// GregorianCalendar months count from zero, so (2026, 2, 14) is 14.03.2026; the amount
		// 12,50 is 10.50 plus 19% VAT (1.995, shown as 2.00), with a German decimal comma.
		assertTrue(info.endsWith("\nKontoinhaber: Jane Holder\nRechnungsnr: RE-4711\nRechnungsdatum: 14.03.2026\nFälliger Betrag: 12,50"), info);

		Gui.clickLater(Gui.item(frame, "Hilfe"));
		JDialog help = Gui.await(JDialog.class, d -> "Simple Mustang GUI Hilfe".equals(d.getTitle()));
		assertTrue(edt(() -> in(help, JEditorPane.class, e -> true).getText()).contains("Ein einfach gehaltenes Programm"));
	}
}
