package org.eclipse.spliteditor;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IFindReplaceTarget;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * A caller of the composite viewer: two panes side by side over one shared document. Replaces
 * every occurrence of a word in the active pane through the composite's find/replace target and
 * prints the resulting text, then keeps the window open until it is closed.
 * <p>
 * Arguments: a text file, the word to find and its replacement.
 */
public class SplitEditorExample {

	public static void main(String[] args) throws Exception {
		if (args.length != 3) {
			System.err.println("usage: SplitEditorExample FILE WORD REPLACEMENT");
			System.exit(2);
		}
		String word = args[1];
		String replacement = args[2];
		IDocument document = new Document(new String(Files.readAllBytes(Paths.get(args[0]))));

		Display display = new Display();
		Shell shell = new Shell(display);
		shell.setText("Split editor: " + args[0]);
		shell.setLayout(new FillLayout());
		SashForm sash = new SashForm(shell, SWT.HORIZONTAL);

		CompositeSourceViewer composite = new CompositeSourceViewer(2);
		for (int i = 0; i < 2; i++) {
			ISourceViewer pane = new SourceViewer(sash, null, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
			composite.setSourceViewer(i, pane);
			composite.setActiveSourceViewer(pane);
			composite.setDocument(document);
			pane.getTextWidget().addFocusListener(new FocusAdapter() {
				public void focusGained(FocusEvent e) {
					composite.setActiveSourceViewer(pane);
				}
			});
		}
		shell.setSize(800, 400);
		shell.open();

		IFindReplaceTarget target = composite.getFindReplaceTarget();
		int offset = target.findAndSelect(0, word, true, true, false);
		while (offset != -1) {
			target.replaceSelection(replacement);
			offset = target.findAndSelect(offset + replacement.length(), word, true, true, false);
		}
		System.out.println(composite.getDocument().get());
		System.out.flush();

		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		display.dispose();
	}
}
