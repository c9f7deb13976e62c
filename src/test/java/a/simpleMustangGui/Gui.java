package a.simpleMustangGui;

import java.awt.Component;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.mustangproject.BankDetails;
import org.mustangproject.Contact;
import org.mustangproject.Invoice;
import org.mustangproject.Item;
import org.mustangproject.Product;
import org.mustangproject.TradeParty;
import org.mustangproject.ZUGFeRD.ZUGFeRDExporterFromA3;

/**
 * Test helpers: find the running program's components, do what a person does in its modal dialogs,
 * and make the input PDFs.
 */
final class Gui {
	private static final long TIMEOUT_MS = 60000;

	/** Runs the call on the event thread and waits for it. */
	static <T> T edt(Callable<T> call) throws Exception {
		if (SwingUtilities.isEventDispatchThread()) {
			return call.call();
		}
		FutureTask<T> task = new FutureTask<>(call);
		SwingUtilities.invokeAndWait(task);
		return task.get();
	}

	static void click(AbstractButton button) throws Exception {
		edt(() -> {
			button.doClick();
			return null;
		});
	}

	/** Clicks without waiting, for a click that opens a modal dialog. */
	static void clickLater(AbstractButton button) {
		SwingUtilities.invokeLater(button::doClick);
	}

	/** The first component of the type in the tree below root (menus included) that passes the test. */
	static <T extends Component> T in(Component root, Class<T> type, Predicate<T> test) {
		if (type.isInstance(root) && test.test(type.cast(root))) {
			return type.cast(root);
		}
		Component[] children = root instanceof JMenu ? ((JMenu) root).getMenuComponents()
				: root instanceof Container ? ((Container) root).getComponents() : new Component[0];
		for (Component child : children) {
			T found = in(child, type, test);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Waits for a showing window to hold such a component. */
	static <T extends Component> T await(Class<T> type, Predicate<T> test) throws Exception {
		for (long end = System.currentTimeMillis() + TIMEOUT_MS; System.currentTimeMillis() < end; Thread.sleep(50)) {
			T found = edt(() -> {
				for (Window window : Window.getWindows()) {
					T inWindow = window.isShowing() ? in(window, type, test) : null;
					if (inWindow != null) {
						return inWindow;
					}
				}
				return null;
			});
			if (found != null) {
				return found;
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " showing");
	}

	/** A menu item (not a menu) of the frame by its text. */
	static JMenuItem item(JFrame frame, String text) throws Exception {
		return edt(() -> in(frame, JMenuItem.class, m -> !(m instanceof JMenu) && text.equals(m.getText())));
	}

	/** A menu as "text mnemonic [item mnemonic tooltip, ...]", separators left out. */
	static String menu(JFrame frame, String text) throws Exception {
		return edt(() -> {
			JMenu menu = in(frame, JMenu.class, m -> text.equals(m.getText()));
			java.util.List<String> items = new java.util.ArrayList<>();
			for (Component c : menu.getMenuComponents()) {
				if (c instanceof JMenuItem) {
					JMenuItem i = (JMenuItem) c;
					items.add(i.getText() + " " + (char) i.getMnemonic() + " " + i.getToolTipText());
				}
			}
			return menu.getText() + " " + (char) menu.getMnemonic() + " " + items;
		});
	}

	/** Waits for the message dialog, reads its title and message, then presses its OK. */
	static String message() throws Exception {
		JOptionPane pane = await(JOptionPane.class, p -> true);
		return edt(() -> {
			Object message = pane.getMessage();
			String text = ((java.awt.Dialog) SwingUtilities.getWindowAncestor(pane)).getTitle() + "\n"
					+ (message instanceof JTextArea ? ((JTextArea) message).getText() : message);
			pane.setValue(JOptionPane.OK_OPTION);
			return text;
		});
	}

	/**
	 * Opens the file with the program's Open action as a person does: goes to the file's folder in
	 * the dialog and double-clicks the file in its list. Returns the folder the dialog started in.
	 */
	static File open(AbstractButton openAction, File file) throws Exception {
		clickLater(openAction);
		FileDialog dialog = await(FileDialog.class, d -> true);
		File start = edt(() -> {
			File started = new File(dialog.getDirectory());
			dialog.setDirectory(file.getParent());
			java.awt.List list = in(dialog, java.awt.List.class, l -> Arrays.asList(l.getItems()).contains(file.getName()));
			list.select(Arrays.asList(list.getItems()).indexOf(file.getName()));
			list.dispatchEvent(new ActionEvent(list, ActionEvent.ACTION_PERFORMED, file.getName()));
			return started;
		});
		edt(() -> null); // the program has done opening
		return start;
	}

	/** A PDF of blank pages. */
	static File pdf(File file, int pages) throws IOException {
		try (PDDocument document = new PDDocument()) {
			for (int i = 0; i < pages; ++i) {
				PDPage page = new PDPage();
				page.setResources(new PDResources());
				document.addPage(page);
			}
			document.save(file);
		}
		return file;
	}

	/**
	 * A PDF/A-3 of three pages with a ZUGFeRD invoice of 10.50 plus 19% VAT, issued 2026-03-14;
	 * without the seller's VAT ID the invoice breaks the EN 16931 rules.
	 */
	static File invoice(File file, String iban, String sellerVatId) throws IOException {
		TradeParty seller = new TradeParty("Seller GmbH", "Street 1", "12345", "Town", "DE")
				.setContact(new Contact("Sam Seller", "+49 1", "sam@example.org"))
				.addBankDetails(new BankDetails(iban, "COBADEFFXXX").setAccountName("Jane Holder"));
		if (sellerVatId != null) {
			seller.addVATID(sellerVatId);
		}
		java.util.Date date = new GregorianCalendar(2026, 2, 14).getTime();
		Invoice invoice = new Invoice().setNumber("RE-4711").setIssueDate(date).setDueDate(date).setDeliveryDate(date)
				.setSender(seller).setRecipient(new TradeParty("Buyer AG", "Road 2", "54321", "City", "DE"))
				.addItem(new Item(new Product("Thing", "", "C62", new BigDecimal(19)), new BigDecimal("10.50"), BigDecimal.ONE));
		try (ZUGFeRDExporterFromA3 exporter = new ZUGFeRDExporterFromA3().ignorePDFAErrors()
				.load(Files.readAllBytes(pdf(file, 3).toPath()))) {
			exporter.setCreator("Invoice Maker");
			exporter.setTransaction(invoice);
			exporter.export(file.getPath());
		}
		return file;
	}

	/** The program for the Exit test: starts it, then ends it by File > Exit ("menu") or by closing its window. */
	public static void main(String[] args) throws Exception {
		SimpleMustangGui.main(new String[0]);
		JFrame frame = await(JFrame.class, f -> true);
		if ("menu".equals(args[0])) {
			click(item(frame, "Exit"));
		} else {
			edt(() -> {
				frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
				return null;
			});
		}
	}
}
