/*
 * Tests CompositeSourceViewer against real JFace SourceViewer panes that are children of one shell
 * shared by the whole class. Before each test, a three-slot composite gets two panes in slots 0
 * and 1 and leaves slot 2 empty, with no pane made active. Most tests then pick the active pane
 * with setActiveSourceViewer and check that the composite's calls, and the find/replace, selection
 * and operation wrappers it hands out, reach that pane alone, or the pane that was active when the
 * call is made. Other tests check how removing a pane reassigns the active one, that out-of-range
 * slots throw, what the composite returns when no pane is active, and how listener removal works.
 */
package org.eclipse.spliteditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IFindReplaceTarget;
import org.eclipse.jface.text.IFindReplaceTargetExtension3;
import org.eclipse.jface.text.ITextInputListener;
import org.eclipse.jface.text.ITextListener;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.texteditor.IFindReplaceTargetExtension2;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Drives the composite as a split editor does: real SourceViewer children on one shell.
 */
public class CompositeSourceViewerTest {

	/**
	 * Shared by every test and created once, because SWT allows one Display per thread; each pane
	 * the tests create is a child of this shell.
	 */
	private static Display display;
	private static Shell shell;

	private CompositeSourceViewer composite;
	private ISourceViewer first;
	private ISourceViewer second;

	@BeforeClass
	public static void openShell() {
		display = Display.getDefault();
		shell = new Shell(display);
	}

	@AfterClass
	public static void closeShell() {
		// The shell is disposed before its display, and its child panes go with it.
		shell.dispose();
		display.dispose();
	}

	@Before
	public void createPanes() {
		// Capacity 3 with slot 2 left empty: tests fill slot 2 themselves, and index 3 is out of
		// range.
		composite = new CompositeSourceViewer(3);
		first = new SourceViewer(shell, null, SWT.NONE);
		second = new SourceViewer(shell, null, SWT.NONE);
		// Filling a slot does not activate it, so some tests can check behaviour with no active
		// pane.
		composite.setSourceViewer(0, first);
		composite.setSourceViewer(1, second);
	}

	private static IDocument document(ISourceViewer viewer, String text) {
		IDocument document = new Document(text);
		viewer.setDocument(document);
		return document;
	}

	// Job 1
	@Test
	public void removingTheActivePaneActivatesTheLowestRemainingOne() {
		composite.setSourceViewer(2, new SourceViewer(shell, null, SWT.NONE));
		composite.setActiveSourceViewer(second);
		// Slots 0 and 2 remain, so the active pane falls to slot 0.
		composite.removeSourceViewer(1);
		assertNull(composite.getSourceViewer(1));
		assertSame(first, composite.getActiveSourceViewer());
	}

	// Job 2
	@Test
	public void documentAndSelectionGoToTheActivePaneOnly() {
		composite.setActiveSourceViewer(second);
		IDocument document = new Document("one two");
		composite.setDocument(document);
		composite.setSelectedRange(4, 3);
		assertSame(document, second.getDocument());
		// The first pane is untouched because setDocument reaches the active pane only.
		assertNull(first.getDocument());
		assertSame(document, composite.getDocument());
		// Range (4, 3) covers "two" in "one two".
		assertEquals(new Point(4, 3), second.getSelectedRange());
	}

	// Job 3
	@Test
	public void setEditableReachesEveryPane() {
		composite.setActiveSourceViewer(first);
		composite.setEditable(false);
		assertFalse(first.isEditable());
		// The call reached the inactive pane as well as the active one.
		assertFalse(second.isEditable());
	}

	// Job 4
	@Test
	public void oneFindReplaceTargetFollowsTheActivePane() {
		IDocument firstDocument = document(first, "red green red");
		IDocument secondDocument = document(second, "blue 42 blue");
		IFindReplaceTarget target = composite.getFindReplaceTarget();

		composite.setActiveSourceViewer(first);
		// Starting at offset 3 skips the "red" at 0, and whole-word, case-sensitive forward search
		// finds the one at 10.
		assertEquals(10, target.findAndSelect(3, "red", true, true, true));
		target.replaceSelection("pink");
		assertEquals("red green pink", firstDocument.get());

		composite.setActiveSourceViewer(second);
		// The target is one object that looks up the active pane on each call instead of keeping
		// the pane it started with.
		assertSame(target, composite.getFindReplaceTarget());
		IFindReplaceTargetExtension3 regEx = (IFindReplaceTargetExtension3)target;
		// Regex search from 0 in "blue 42 blue" matches the digits at offset 5, and "$2$1" with
		// regex replace on swaps them into "24".
		assertEquals(5, regEx.findAndSelect(0, "(\\d)(\\d)", true, true, false, true));
		assertEquals("42", target.getSelectionText());
		regEx.replaceSelection("$2$1", true);
		assertEquals("blue 24 blue", secondDocument.get());
		// The earlier pane's document is unchanged, so the replace touched only the active pane.
		assertEquals("red green pink", firstDocument.get());

		// A SourceViewer's own target lacks IFindReplaceTargetExtension2.
		assertFalse(((IFindReplaceTargetExtension2)target).validateTargetState());
	}

	// Job 5
	@Test
	public void selectionAndOperationsReachThePaneActiveAtCallTime() {
		document(first, "alpha");
		document(second, "beta");
		composite.setActiveSourceViewer(first);
		ISelectionProvider selectionProvider = composite.getSelectionProvider();
		ITextOperationTarget operationTarget = composite.getTextOperationTarget();
		// Both wrappers were taken while the first pane was active and are used after the switch.
		composite.setActiveSourceViewer(second);

		List<Object> heard = new ArrayList<>();
		selectionProvider.addSelectionChangedListener(event -> heard.add(event.getSelection()));
		assertTrue(operationTarget.canDoOperation(ITextOperationTarget.SELECT_ALL));
		operationTarget.doOperation(ITextOperationTarget.SELECT_ALL);
		// "beta" has 4 characters, so select-all gives offset 0, length 4 in the second pane, and
		// the first pane stays at (0, 0).
		assertEquals(new Point(0, 4), second.getSelectedRange());
		assertEquals(new Point(0, 0), first.getSelectedRange());
		// The listener was added through the wrapper, yet it heard the second pane's selection
		// change exactly once.
		assertEquals(1, heard.size());
		assertEquals(4, ((ITextSelection)selectionProvider.getSelection()).getLength());
	}

	// Job 6
	@Test
	public void extensionCallsForwardToTheActivePane() {
		// Of JFace's SourceViewers, ProjectionViewer is the one that maps model to widget offsets.
		ISourceViewer projection = new ProjectionViewer(shell, null, null, false, SWT.NONE);
		document(projection, "zero\none\ntwo\n");
		composite.setSourceViewer(2, projection);
		composite.setActiveSourceViewer(projection);
		// "zero\n" is 5 characters, so the region (5, 4) shows "one\n"; model offset 7 is widget
		// offset 7 - 5 = 2.
		composite.setVisibleRegion(5, 4);
		assertEquals(2, composite.modelOffset2WidgetOffset(7));
		assertEquals(7, composite.widgetOffset2ModelOffset(2));
	}

	@Test
	public void removingAnInactivePaneKeepsTheActiveOneAndRemovingTheLastLeavesNone() {
		composite.setSourceViewer(2, new SourceViewer(shell, null, SWT.NONE));
		composite.setActiveSourceViewer(second);
		composite.removeSourceViewer(2);
		assertSame(second, composite.getActiveSourceViewer());
		// Removing slot 0 leaves the second pane active; removing slot 1 then leaves no pane, so
		// the active pane becomes null.
		composite.removeSourceViewer(0);
		composite.removeSourceViewer(1);
		assertNull(composite.getActiveSourceViewer());
	}

	@Test
	public void slotsOutsideTheCapacityThrow() {
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> composite.setSourceViewer(3, first));
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> composite.removeSourceViewer(-1));
	}

	@Test
	public void withoutActivePaneDirectCallsThrowAndGuardedCallsDefault() {
		assertThrows(NullPointerException.class, () -> composite.getDocument());
		assertEquals(7, composite.modelOffset2WidgetOffset(7));
		assertEquals(0, composite.widgetLineOfWidgetOffset(7));
		assertNull(composite.getSelection());
		assertFalse(composite.canDoOperation(ITextOperationTarget.SELECT_ALL));
	}

	@Test
	public void listenersAddedToOnePaneAreRemovedAfterTheActivePaneChanged() {
		IDocument document = document(first, "text");
		List<Object> heard = new ArrayList<>();
		ITextListener textListener = event -> heard.add(event);
		ITextInputListener inputListener = new ITextInputListener() {
			public void inputDocumentAboutToBeChanged(IDocument oldInput, IDocument newInput) {
				heard.add(newInput);
			}
			public void inputDocumentChanged(IDocument oldInput, IDocument newInput) {
				heard.add(newInput);
			}
		};
		composite.setActiveSourceViewer(first);
		composite.addTextListener(textListener);
		composite.addTextInputListener(inputListener);
		// The listeners were added while the first pane was active, so the removals must reach the
		// first pane even though the second is now active.
		composite.setActiveSourceViewer(second);
		composite.removeTextListener(textListener);
		composite.removeTextInputListener(inputListener);

		document.set("changed");
		first.setDocument(new Document());
		// Neither the text change nor the new input on the first pane was heard, which shows both
		// listeners were removed from it.
		assertEquals(0, heard.size());
	}
}
