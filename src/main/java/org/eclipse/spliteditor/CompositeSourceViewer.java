/*
 * Presents several child source viewers, kept in a fixed number of slots, as a single JFace source
 * viewer. Most calls are forwarded to whichever child is currently marked active. A few fan out to
 * every occupied slot: the no-argument invalidateTextPresentation, removal of text, input and
 * viewport listeners, resetPlugins, resetVisibleRegion, setEditable and showAnnotationsOverview.
 * Calls from optional extension interfaces first test the active child with instanceof and, if it
 * lacks the interface, return a fixed fallback such as null, false, 0 or the unchanged argument.
 * The selection provider, the operation target and the find/replace target all resolve the active
 * child on each call, so they follow later changes of the active child; direct delegations
 * dereference the active viewer, so one must be set before they are called.
 */
package org.eclipse.spliteditor;

import org.eclipse.jface.text.IAutoEditStrategy;
import org.eclipse.jface.text.IAutoIndentStrategy;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IEditingSupport;
import org.eclipse.jface.text.IEditingSupportRegistry;
import org.eclipse.jface.text.IEventConsumer;
import org.eclipse.jface.text.IFindReplaceTarget;
import org.eclipse.jface.text.IFindReplaceTargetExtension3;
import org.eclipse.jface.text.IPainter;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.IRewriteTarget;
import org.eclipse.jface.text.ITextDoubleClickStrategy;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextInputListener;
import org.eclipse.jface.text.ITextListener;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.ITextOperationTargetExtension;
import org.eclipse.jface.text.ITextPresentationListener;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.ITextViewerExtension;
import org.eclipse.jface.text.ITextViewerExtension2;
import org.eclipse.jface.text.ITextViewerExtension3;
import org.eclipse.jface.text.ITextViewerExtension4;
import org.eclipse.jface.text.ITextViewerExtension5;
import org.eclipse.jface.text.ITextViewerExtension6;
import org.eclipse.jface.text.ITextViewerExtension7;
import org.eclipse.jface.text.ITextViewerExtension8;
import org.eclipse.jface.text.IUndoManager;
import org.eclipse.jface.text.IViewportListener;
import org.eclipse.jface.text.IWidgetTokenKeeper;
import org.eclipse.jface.text.IWidgetTokenOwner;
import org.eclipse.jface.text.IWidgetTokenOwnerExtension;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.eclipse.jface.text.quickassist.IQuickAssistAssistant;
import org.eclipse.jface.text.quickassist.IQuickAssistInvocationContext;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.ContentAssistantFacade;
import org.eclipse.jface.text.source.IAnnotationHover;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.ISourceViewerExtension;
import org.eclipse.jface.text.source.ISourceViewerExtension2;
import org.eclipse.jface.text.source.ISourceViewerExtension3;
import org.eclipse.jface.text.source.ISourceViewerExtension4;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.jface.viewers.IInputProvider;
import org.eclipse.jface.viewers.IInputSelectionProvider;
import org.eclipse.jface.viewers.IPostSelectionProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.StyledTextPrintOptions;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.texteditor.IFindReplaceTargetExtension2;

public class CompositeSourceViewer implements ISourceViewer, ISourceViewerExtension, ISourceViewerExtension2, 
	ISourceViewerExtension3, ISourceViewerExtension4, IInputSelectionProvider, IEditingSupportRegistry, 
	IPostSelectionProvider, ITextOperationTarget, ITextOperationTargetExtension, ITextViewer, 
	ITextViewerExtension, ITextViewerExtension2, ITextViewerExtension4, ITextViewerExtension5, 
	ITextViewerExtension6, ITextViewerExtension7, ITextViewerExtension8, IWidgetTokenOwner, 
	IWidgetTokenOwnerExtension {
	
	/**
	 * Slots for child viewers, addressed by caller-chosen index. The length is fixed by the
	 * constructor, and a null entry marks an empty slot that firstChild and nextChild skip.
	 */
	private ISourceViewer[] children;
	/**
	 * Receives most forwarded calls. It is whatever setActiveSourceViewer last stored, so it need
	 * not be one of the children. removeSourceViewer resets it and sets it to null once no child
	 * remains.
	 */
	private ISourceViewer activeSourceViewer;
	/**
	 * Created on first request by getFindReplaceTarget, then handed out again on every later
	 * request.
	 */
	private IFindReplaceTarget findReplaceTarget;
	
	/**
	 * Looks up the active child's own find/replace target on every call instead of keeping one. A
	 * find dialog holding this object therefore searches whichever child is active at that moment,
	 * including after setActiveSourceViewer switches children.
	 */
	class CompositeFindReplaceTarget implements IFindReplaceTarget, IFindReplaceTargetExtension2, IFindReplaceTargetExtension3 {

		public boolean canPerformFind() {
			return getActiveSourceViewer().getFindReplaceTarget().canPerformFind();
		}

		public int findAndSelect(int widgetOffset, String findString, boolean searchForward, boolean caseSensitive,
				boolean wholeWord) {
			return getActiveSourceViewer().getFindReplaceTarget().findAndSelect(widgetOffset, findString, searchForward, 
					caseSensitive, wholeWord);
		}

		public Point getSelection() {
			return getActiveSourceViewer().getFindReplaceTarget().getSelection();
		}

		public String getSelectionText() {
			return getActiveSourceViewer().getFindReplaceTarget().getSelectionText();
		}

		public boolean isEditable() {
			return getActiveSourceViewer().getFindReplaceTarget().isEditable();
		}

		public void replaceSelection(String text) {
			getActiveSourceViewer().getFindReplaceTarget().replaceSelection(text);
		}

		/**
		 * Returns false when the active child's target does not implement
		 * IFindReplaceTargetExtension2, so the state is then reported as not valid rather than
		 * assumed.
		 */
		public boolean validateTargetState() {
			IFindReplaceTarget findReplaceTarget = getActiveSourceViewer().getFindReplaceTarget();
			if (findReplaceTarget instanceof IFindReplaceTargetExtension2) {
				return ((IFindReplaceTargetExtension2)findReplaceTarget).validateTargetState();
			}
			return false;
		}

		/**
		 * The regex-capable overload needs IFindReplaceTargetExtension3 on the active child's
		 * target. Otherwise it reports -1, which callers of findAndSelect treat as no match, so
		 * the search is not silently retried without regex.
		 */
		public int findAndSelect(int offset, String findString, boolean searchForward, boolean caseSensitive,
				boolean wholeWord, boolean regExSearch) {
			IFindReplaceTarget findReplaceTarget = getActiveSourceViewer().getFindReplaceTarget();
			if (findReplaceTarget instanceof IFindReplaceTargetExtension3) {
				return ((IFindReplaceTargetExtension3)findReplaceTarget).findAndSelect(offset, findString, searchForward, 
						caseSensitive, wholeWord, regExSearch);
			}
			return -1;
		}

		/**
		 * When the active child's target lacks IFindReplaceTargetExtension3, the replacement is
		 * skipped and the selection is left unchanged.
		 */
		public void replaceSelection(String text, boolean regExReplace) {
			IFindReplaceTarget findReplaceTarget = getActiveSourceViewer().getFindReplaceTarget();
			if (findReplaceTarget instanceof IFindReplaceTargetExtension3) {
				((IFindReplaceTargetExtension3)findReplaceTarget).replaceSelection(text, regExReplace);
			}
		}
	
	}
	
	/**
	 * Creates capacity empty slots and no active viewer. Indexes passed to getSourceViewer,
	 * setSourceViewer and removeSourceViewer must lie in 0..capacity-1, or the array access throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public CompositeSourceViewer(int capacity) { 
		this.children = new ISourceViewer[capacity];
	}
	
	/**
	 * Index of the lowest occupied slot, or -1 when every slot is empty.
	 */
	private int firstChild() {
		return this.nextChild(-1);
	}
	
	/**
	 * Scans the slots after i and returns the first non-null one, or -1. Starting from -1 makes
	 * slot 0 the first one checked. With slots [null, A, null, B], nextChild(-1) gives 1,
	 * nextChild(1) gives 3 and nextChild(3) gives -1; the fan-out loops below walk the children in
	 * exactly this way.
	 */
	private int nextChild(int i) {
		for (int j = i + 1; j < children.length; ++j) {
			if (children[j] != null) {
				return j;
			}
		}
		return -1;
	}
	
	public ISourceViewer getSourceViewer(int index) {
		return this.children[index];
	}
	
	/**
	 * Overwrites the slot but leaves the active viewer alone. If the slot held the active child,
	 * activeSourceViewer still points at the viewer that was replaced.
	 */
	public void setSourceViewer(int index, ISourceViewer viewer) {
		this.children[index] = viewer;
	}
	
	/**
	 * Empties the slot and, when needed, hands the active role to another child so that forwarded
	 * calls keep a target.
	 */
	public void removeSourceViewer(int index) {
		ISourceViewer removedViewer = this.children[index];
		this.children[index] = null;
		
		// Compares by identity. With slots [A, B] and A active, removing index 0 makes B active.
		// Removing an already empty slot while no viewer is active also passes this test, since
		// both sides are null, so the lowest remaining child becomes active.
		if (activeSourceViewer == removedViewer) {
			int first = this.firstChild();
			if (first != -1)
				this.activeSourceViewer = this.children[first];
			else
				this.activeSourceViewer = null;
		}
	}
	
	
	public ISourceViewer getActiveSourceViewer() {
		return activeSourceViewer;
	}
	
	/**
	 * Stores the viewer without checking that it occupies a slot. Later removeSourceViewer calls
	 * reassign the active viewer only when it equals the viewer removed.
	 */
	public void setActiveSourceViewer(ISourceViewer viewer) {
		this.activeSourceViewer = viewer;
	}
	
	// ISourceViewer
	public void configure(SourceViewerConfiguration configuration) {
		// Only the active child is configured; other children keep whatever configuration they
		// already have.
		getActiveSourceViewer().configure(configuration);
	}
	public IAnnotationModel getAnnotationModel() {
		return getActiveSourceViewer().getAnnotationModel();
	}
	public IRegion getRangeIndication() {
		return getActiveSourceViewer().getRangeIndication();
	}
	public void removeRangeIndication() {
		getActiveSourceViewer().removeRangeIndication();
	}
	public void setAnnotationHover(IAnnotationHover annotationHover) {
		getActiveSourceViewer().setAnnotationHover(annotationHover);
	}
	public void setDocument(IDocument document, IAnnotationModel annotationModel) {
		// The document and annotation model go to the active child only. Each child has to be
		// given its input separately, by making it active first or by calling it directly.
		getActiveSourceViewer().setDocument(document, annotationModel);
	}
	public void setDocument(IDocument document,
			IAnnotationModel annotationModel, int modelRangeOffset,
			int modelRangeLength) {
		getActiveSourceViewer().setDocument(document, annotationModel, modelRangeOffset, modelRangeLength);
	}
	public void setRangeIndication(int offset, int length, boolean moveCursor) {
		getActiveSourceViewer().setRangeIndication(offset, length, moveCursor);
	}
	public void setRangeIndicator(Annotation rangeIndicator) {
		getActiveSourceViewer().setRangeIndicator(rangeIndicator);
	}
	public void showAnnotations(boolean show) {
		getActiveSourceViewer().showAnnotations(show);		
	}
	
	
	// ITextViewer
	public void activatePlugins() {
		// Only the active child's plugins are activated, while resetPlugins below resets every
		// child.
		getActiveSourceViewer().activatePlugins();
	}
	public void addTextInputListener(ITextInputListener listener) {
		// The listener is attached only to the currently active child. removeTextInputListener,
		// however, visits every child, so removal still reaches it after the active child changes.
		getActiveSourceViewer().addTextInputListener(listener);		
	}
	public void addTextListener(ITextListener listener) {
		// Registers on the active child only; removeTextListener later detaches from all children.
		getActiveSourceViewer().addTextListener(listener);		
	}
	public void addViewportListener(IViewportListener listener) {
		// Registers on the active child only; removeViewportListener later detaches from all
		// children.
		getActiveSourceViewer().addViewportListener(listener);		
	}
	public void changeTextPresentation(TextPresentation presentation,
			boolean controlRedraw) {
		getActiveSourceViewer().changeTextPresentation(presentation, controlRedraw);
	}
	public int getBottomIndex() {
		return getActiveSourceViewer().getBottomIndex();
	}
	public int getBottomIndexEndOffset() {
		return getActiveSourceViewer().getBottomIndexEndOffset();
	}
	public IDocument getDocument() {
		// Reports the active child's document, which may differ from the documents of other
		// children.
		return getActiveSourceViewer().getDocument();
	}
	
	
	/**
	 * One shared composite target is built on first use. Because it resolves the active child per
	 * call, callers may cache the returned object.
	 */
	public IFindReplaceTarget getFindReplaceTarget() {
		if (this.findReplaceTarget == null)
			this.findReplaceTarget = new CompositeFindReplaceTarget();
		
		return this.findReplaceTarget;
	}
	public Point getSelectedRange() {
		return getActiveSourceViewer().getSelectedRange();
	}
	public ISelectionProvider getSelectionProvider() {
		// Returns the composite rather than a child, so selection calls are routed through the
		// ISelectionProvider methods below to the child active at call time.
		return this;
	}
	public ITextOperationTarget getTextOperationTarget() {
		// Returns the composite, whose canDoOperation and doOperation forward to the active child
		// at call time.
		return this;
	}
	
	public StyledText getTextWidget() {
		// The widget belongs to the active child, so a widget fetched earlier can refer to another
		// child once the active child changes.
		return getActiveSourceViewer().getTextWidget();
	}
	public int getTopIndex() {
		return getActiveSourceViewer().getTopIndex();
	}
	public int getTopIndexStartOffset() {
		return getActiveSourceViewer().getTopIndexStartOffset();
	}
	public int getTopInset() {
		return getActiveSourceViewer().getTopInset();
	}
	public IRegion getVisibleRegion() {
		return getActiveSourceViewer().getVisibleRegion();
	}
	public void invalidateTextPresentation() {
		// Repaints every occupied slot, not just the active one. The ranged overload further down
		// touches only the active child.
		for (int i = firstChild(); i != -1; i = nextChild(i)) {
			getSourceViewer(i).invalidateTextPresentation();
		}
	}
	public boolean isEditable() {
		return getActiveSourceViewer().isEditable();
	}
	public boolean overlapsWithVisibleRegion(int offset, int length) {
		return getActiveSourceViewer().overlapsWithVisibleRegion(offset, length);
	}
	public void removeTextInputListener(ITextInputListener listener) {
		// Visits every child because addTextInputListener attached the listener to whichever child
		// was active at that time. Children that never had the listener are also asked to remove
		// it.
		for (int i = firstChild(); i != -1; i = nextChild(i)) {
			getSourceViewer(i).removeTextInputListener(listener);
		}
	}
	public void removeTextListener(ITextListener listener) {
		for (int i = firstChild(); i != -1; i = nextChild(i)) {
			getSourceViewer(i).removeTextListener(listener);
		}
	}
	public void removeViewportListener(IViewportListener listener) {
		for (int i = firstChild(); i != -1; i = nextChild(i)) {
			getSourceViewer(i).removeViewportListener(listener);
		}
	}
	public void resetPlugins() {
		// Resets every child, although activatePlugins reaches only the active one.
		for (int i = firstChild(); i != -1; i = nextChild(i)) {
			getSourceViewer(i).resetPlugins();
		}
	}
	public void resetVisibleRegion() {
		// Clears the visible region on every child, while setVisibleRegion narrows only the active
		// one.
		for (int i = firstChild(); i != -1; i = nextChild(i)) {
			getSourceViewer(i).resetVisibleRegion();
		}
	}
	public void revealRange(int offset, int length) {
		getActiveSourceViewer().revealRange(offset, length);
	}
	public void setAutoIndentStrategy(IAutoIndentStrategy strategy,
			String contentType) {
		getActiveSourceViewer().setAutoIndentStrategy(strategy, contentType);
	}
	public void setDefaultPrefixes(String[] defaultPrefixes, String contentType) {
		getActiveSourceViewer().setDefaultPrefixes(defaultPrefixes, contentType);		
	}
	public void setDocument(IDocument document) {
		// Sets the document on the active child only; the other slots keep their current input.
		getActiveSourceViewer().setDocument(document);		
	}
	public void setDocument(IDocument document, int modelRangeOffset,
			int modelRangeLength) {
		getActiveSourceViewer().setDocument(document, modelRangeOffset, modelRangeLength);		
	}
	public void setEditable(boolean editable) {
		// Every child's editable flag is set, while isEditable reports only the active child's
		// flag.
		for (int i = firstChild(); i != -1; i = nextChild(i)) {
			getSourceViewer(i).setEditable(editable);
		}
	}
	public void setEventConsumer(IEventConsumer consumer) {
		getActiveSourceViewer().setEventConsumer(consumer);
	}
	public void setIndentPrefixes(String[] indentPrefixes, String contentType) {
		getActiveSourceViewer().setIndentPrefixes(indentPrefixes, contentType);
	}
	public void setSelectedRange(int offset, int length) {
		// Offsets are interpreted in the active child's document.
		getActiveSourceViewer().setSelectedRange(offset, length);
	}
	public void setTextColor(Color color) {
		getActiveSourceViewer().setTextColor(color);
	}
	public void setTextColor(Color color, int start, int length,
			boolean controlRedraw) {
		getActiveSourceViewer().setTextColor(color, start, length, controlRedraw);
	}
	public void setTextDoubleClickStrategy(
			ITextDoubleClickStrategy strategy, String contentType) {
		getActiveSourceViewer().setTextDoubleClickStrategy(strategy, contentType);
	}
	public void setTextHover(ITextHover textViewerHover, String contentType) {
		getActiveSourceViewer().setTextHover(textViewerHover, contentType);
	}
	public void setTopIndex(int index) {
		getActiveSourceViewer().setTopIndex(index);
	}
	public void setUndoManager(IUndoManager undoManager) {
		// Installs the undo manager on the active child; getUndoManager later reads it back from
		// whichever child is active then.
		getActiveSourceViewer().setUndoManager(undoManager);
	}
	public void setVisibleRegion(int offset, int length) {
		getActiveSourceViewer().setVisibleRegion(offset, length); 		
	}
	


	// ISourceViewerExtension
	public void showAnnotationsOverview(boolean show) {
		// Children that do not implement ISourceViewerExtension are skipped, so the overview ruler
		// changes only on those that support it.
		for (int i = firstChild(); i != -1; i = nextChild(i)) {
			if (getSourceViewer(i) instanceof ISourceViewerExtension) {
				((ISourceViewerExtension)getSourceViewer(i)).showAnnotationsOverview(show);
			}
		}		
	}
	
	
	// ISourceViewerExtension2
	public IAnnotationModel getVisualAnnotationModel() {
		// Returns null when the active child lacks ISourceViewerExtension2.
		if (getActiveSourceViewer() instanceof ISourceViewerExtension2) {
			return ((ISourceViewerExtension2)getActiveSourceViewer()).getVisualAnnotationModel();
		} else {
			return null;
		}
	}
	public void unconfigure() {
		// Unconfigures only the active child, matching configure, which also configures only the
		// active child.
		if (getActiveSourceViewer() instanceof ISourceViewerExtension2) {
			((ISourceViewerExtension2)getActiveSourceViewer()).unconfigure();
		}		
	}
	
	
	// ISourceViewerExtension3
	public IAnnotationHover getCurrentAnnotationHover() {
		// Each ISourceViewerExtension3 query below yields null when the active child lacks that
		// interface.
		if (getActiveSourceViewer() instanceof ISourceViewerExtension3) {
			return ((ISourceViewerExtension3)getActiveSourceViewer()).getCurrentAnnotationHover();
		} else {
			return null;
		}
	}
	public IQuickAssistAssistant getQuickAssistAssistant() {
		if (getActiveSourceViewer() instanceof ISourceViewerExtension3) {
			return ((ISourceViewerExtension3)getActiveSourceViewer()).getQuickAssistAssistant();
		} else {
			return null;
		}	
	}
	public IQuickAssistInvocationContext getQuickAssistInvocationContext() {
		if (getActiveSourceViewer() instanceof ISourceViewerExtension3) {
			return ((ISourceViewerExtension3)getActiveSourceViewer()).getQuickAssistInvocationContext();
		} else {
			return null;
		}
	}
	
	
	// ISourceViewerExtension4
	public ContentAssistantFacade getContentAssistantFacade() {
		// Returns null when the active child lacks ISourceViewerExtension4, so callers must handle
		// the absence of content assist.
		if (getActiveSourceViewer() instanceof ISourceViewerExtension4) {
			return ((ISourceViewerExtension4)getActiveSourceViewer()).getContentAssistantFacade();
		} else {
			return null;
		}
	}
	
	
	// IInputProvider
	public Object getInput() {
		// Yields the active child's input, or null when it is not an IInputProvider.
		if (getActiveSourceViewer() instanceof IInputProvider) {
			return ((IInputProvider)getActiveSourceViewer()).getInput();
		} else {
			return null;
		}
	}
	
	
	// ISelectionProvider
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		// Adds the listener to the active child only, and removeSelectionChangedListener also
		// reaches only the active child. A listener therefore has to be removed while the same
		// child is still active.
		if (getActiveSourceViewer() instanceof ISelectionProvider) {
			((ISelectionProvider)getActiveSourceViewer()).addSelectionChangedListener(listener);
		}		
	}
	public ISelection getSelection() {
		if (getActiveSourceViewer() instanceof ISelectionProvider) {
			// Returns null rather than an empty selection when the active child is not a selection
			// provider.
			return ((ISelectionProvider)getActiveSourceViewer()).getSelection();
		} else {
			return null;
		}
	}
	public void removeSelectionChangedListener(
			ISelectionChangedListener listener) {
		if (getActiveSourceViewer() instanceof ISelectionProvider) {
			((ISelectionProvider)getActiveSourceViewer()).removeSelectionChangedListener(listener);
		}
	}
	public void setSelection(ISelection selection) {
		// Applies the selection to the active child only.
		if (getActiveSourceViewer() instanceof ISelectionProvider) {
			((ISelectionProvider)getActiveSourceViewer()).setSelection(selection);
		}
	}
	
	
	// IEditingSupportRegistry
	public IEditingSupport[] getRegisteredSupports() {
		// Returns null when the active child is not an IEditingSupportRegistry.
		if (getActiveSourceViewer() instanceof IEditingSupportRegistry) {
			return ((IEditingSupportRegistry)getActiveSourceViewer()).getRegisteredSupports();
		} else {
			return null;
		}
	}
	public void register(IEditingSupport support) {
		if (getActiveSourceViewer() instanceof IEditingSupportRegistry) {
			((IEditingSupportRegistry)getActiveSourceViewer()).register(support);
		}
	}
	public void unregister(IEditingSupport support) {
		if (getActiveSourceViewer() instanceof IEditingSupportRegistry) {
			((IEditingSupportRegistry)getActiveSourceViewer()).unregister(support);
		}
	}
	
	
	// IPostSelectionProvider
	public void addPostSelectionChangedListener(
			ISelectionChangedListener listener) {
		// Like selection listeners, post-selection listeners are added and removed on the active
		// child only.
		if (getActiveSourceViewer() instanceof IPostSelectionProvider) {
			((IPostSelectionProvider)getActiveSourceViewer()).addPostSelectionChangedListener(listener);
		}		
	}
	public void removePostSelectionChangedListener(
			ISelectionChangedListener listener) {
		if (getActiveSourceViewer() instanceof IPostSelectionProvider) {
			((IPostSelectionProvider)getActiveSourceViewer()).removePostSelectionChangedListener(listener);
		}
	}
	
	
	// ITextOperationTarget
	public boolean canDoOperation(int operation) {
		// Reports false when the active child is not an ITextOperationTarget, so actions based on
		// this target appear disabled.
		if (getActiveSourceViewer() instanceof ITextOperationTarget) {
			return ((ITextOperationTarget)getActiveSourceViewer()).canDoOperation(operation);
		} else {
			return false;
		}
	}
	public void doOperation(int operation) {
		// Does nothing when the active child is not an ITextOperationTarget, which matches
		// canDoOperation answering false.
		if (getActiveSourceViewer() instanceof ITextOperationTarget) {
			((ITextOperationTarget)getActiveSourceViewer()).doOperation(operation);
		}
	}
	
	
	// ITextOperationTargetExtension
	public void enableOperation(int operation, boolean enable) {
		// Applies to the active child only; enabling or disabling an operation does not carry over
		// when another child becomes active.
		if (getActiveSourceViewer() instanceof ITextOperationTargetExtension) {
			((ITextOperationTargetExtension)getActiveSourceViewer()).enableOperation(operation, enable);
		}		
	}
	
	
	// ITextViewerExtension
	public void appendVerifyKeyListener(VerifyKeyListener listener) {
		// Verify-key listeners are appended, prepended and removed on the active child only.
		if (getActiveSourceViewer() instanceof ITextViewerExtension) {
			((ITextViewerExtension)getActiveSourceViewer()).appendVerifyKeyListener(listener);
		}		
	}
	public Control getControl() {
		if (getActiveSourceViewer() instanceof ITextViewerExtension) {
			// Returns the active child's control, or null when it lacks ITextViewerExtension.
			return ((ITextViewerExtension)getActiveSourceViewer()).getControl();
		} else {
			return null;
		}
	}
	/**
	 * Falls back to 0 when the active child lacks ITextViewerExtension, which cannot be told apart
	 * from a mark at offset 0.
	 */
	public int getMark() {
		if (getActiveSourceViewer() instanceof ITextViewerExtension) {
			return ((ITextViewerExtension)getActiveSourceViewer()).getMark();
		} else {
			return 0;
		}
	}
	public IRewriteTarget getRewriteTarget() {
		if (getActiveSourceViewer() instanceof ITextViewerExtension) {
			return ((ITextViewerExtension)getActiveSourceViewer()).getRewriteTarget();
		} else {
			return null;
		}
	}
	public void prependVerifyKeyListener(VerifyKeyListener listener) {
		if (getActiveSourceViewer() instanceof ITextViewerExtension) {
			((ITextViewerExtension)getActiveSourceViewer()).prependVerifyKeyListener(listener);
		}
	}
	public void removeVerifyKeyListener(VerifyKeyListener listener) {
		if (getActiveSourceViewer() instanceof ITextViewerExtension) {
			((ITextViewerExtension)getActiveSourceViewer()).removeVerifyKeyListener(listener);
		}
	}
	public void setMark(int offset) {
		if (getActiveSourceViewer() instanceof ITextViewerExtension) {
			((ITextViewerExtension)getActiveSourceViewer()).setMark(offset);
		}		
	}
	
	public void setRedraw(boolean redraw) {
		// Redraw is switched on the active child only, so paired false/true calls need the same
		// child to stay active between them.
		if (getActiveSourceViewer() instanceof ITextViewerExtension) {
			((ITextViewerExtension)getActiveSourceViewer()).setRedraw(redraw);
		}
	}
	
	
	
	// ITextViewerExtension2

	public void addPainter(IPainter painter) {
		// Painters are added to and removed from the active child only.
		if (getActiveSourceViewer() instanceof ITextViewerExtension2) {
			((ITextViewerExtension2)getActiveSourceViewer()).addPainter(painter);
		}
	}
	
	public ITextHover getCurrentTextHover() {
		if (getActiveSourceViewer() instanceof ITextViewerExtension2) {
			// Both hover queries return null when the active child lacks ITextViewerExtension2.
			return ((ITextViewerExtension2)getActiveSourceViewer()).getCurrentTextHover();
		} else {
			return null;
		}
	}
	
	public Point getHoverEventLocation() {
		if (getActiveSourceViewer() instanceof ITextViewerExtension2) {
			return ((ITextViewerExtension2)getActiveSourceViewer()).getHoverEventLocation();
		} else {
			return null;
		}
	}

	public void invalidateTextPresentation(int offset, int length) {
		// Only the active child's range is repainted, unlike the no-argument
		// invalidateTextPresentation, which covers every child.
		if (getActiveSourceViewer() instanceof ITextViewerExtension2) {
			((ITextViewerExtension2)getActiveSourceViewer()).invalidateTextPresentation(offset, length);
		}		
	}

	public void prependAutoEditStrategy(
			IAutoEditStrategy strategy, String contentType) {
		// Auto-edit strategies are attached to the active child only, so a child made active later
		// does not receive them.
		if (getActiveSourceViewer() instanceof ITextViewerExtension2) {
			((ITextViewerExtension2)getActiveSourceViewer()).prependAutoEditStrategy(strategy, contentType);
		}		
	}

	public void removeAutoEditStrategy(IAutoEditStrategy strategy, String contentType) {
		if (getActiveSourceViewer() instanceof ITextViewerExtension2) {
			((ITextViewerExtension2)getActiveSourceViewer()).removeAutoEditStrategy(strategy, contentType);
		}
	}

	public void removePainter(IPainter painter) {
		if (getActiveSourceViewer() instanceof ITextViewerExtension2) {
			((ITextViewerExtension2)getActiveSourceViewer()).removePainter(painter);
		}

	}

	public void removeTextHovers(String contentType) {
		if (getActiveSourceViewer() instanceof ITextViewerExtension2) {
			((ITextViewerExtension2)getActiveSourceViewer()).removeTextHovers(contentType);
		}
	}

	public void setTextHover(ITextHover textViewerHover, String contentType, int stateMask) {
		// This three-argument overload needs ITextViewerExtension2 on the active child, whereas
		// the two-argument setTextHover always forwards.
		if (getActiveSourceViewer() instanceof ITextViewerExtension2) {
			((ITextViewerExtension2)getActiveSourceViewer()).setTextHover(textViewerHover, contentType, stateMask);
		}
		
	}

	// ITextViewerExtension4
	public void addTextPresentationListener(
			ITextPresentationListener listener) {
		// Presentation listeners are added and removed on the active child only.
		if (getActiveSourceViewer() instanceof ITextViewerExtension4) {
			((ITextViewerExtension4)getActiveSourceViewer()).addTextPresentationListener(listener);
		}		
	}

	public boolean moveFocusToWidgetToken() {
		if (getActiveSourceViewer() instanceof ITextViewerExtension4) {
			// Returns false when the active child lacks ITextViewerExtension4.
			return ((ITextViewerExtension4)getActiveSourceViewer()).moveFocusToWidgetToken();
		} else {
			return false;
		}
	}
	
	public void removeTextPresentationListener(
			ITextPresentationListener listener) {
		if (getActiveSourceViewer() instanceof ITextViewerExtension4) {
			((ITextViewerExtension4)getActiveSourceViewer()).removeTextPresentationListener(listener);
		}
	}
	
	// ITextViewerExtension6
	public IUndoManager getUndoManager() {
		if (getActiveSourceViewer() instanceof ITextViewerExtension6) {
			// Reads the undo manager from the active child, or returns null when it lacks
			// ITextViewerExtension6.
			return ((ITextViewerExtension6)getActiveSourceViewer()).getUndoManager();
		} else {
			return null;
		}
	}

	public void setHyperlinkDetectors(
			IHyperlinkDetector[] hyperlinkDetectors, int eventStateMask) {
		// Hyperlink detectors are installed on the active child only.
		if (getActiveSourceViewer() instanceof ITextViewerExtension6) {
			((ITextViewerExtension6)getActiveSourceViewer()).setHyperlinkDetectors(hyperlinkDetectors, eventStateMask);
		}		
	}
	
	// ITextViewerExtension7
	public void setTabsToSpacesConverter(IAutoEditStrategy converter) {
		// Installs the converter on the active child when it supports ITextViewerExtension7.
		if (getActiveSourceViewer() instanceof ITextViewerExtension7) {
			((ITextViewerExtension7)getActiveSourceViewer()).setTabsToSpacesConverter(converter);
		}		
	}
	
	// ITextViewerExtension8
	public void print(StyledTextPrintOptions options) {
		// Prints the active child's contents only.
		if (getActiveSourceViewer() instanceof ITextViewerExtension8) {
			((ITextViewerExtension8)getActiveSourceViewer()).print(options);
		}	
	}

	public void setHoverEnrichMode(EnrichMode mode) {
		// EnrichMode is the nested type of ITextViewerExtension8, which this class implements, so
		// it needs no import.
		if (getActiveSourceViewer() instanceof ITextViewerExtension8) {
			((ITextViewerExtension8)getActiveSourceViewer()).setHoverEnrichMode(mode);
		}	
	}
	
	// IWidgetTokenOwner
	public void releaseWidgetToken(IWidgetTokenKeeper tokenKeeper) {
		// Token handling goes to the active child. Release and the one-argument request check
		// IWidgetTokenOwner, while the prioritised request checks IWidgetTokenOwnerExtension.
		if (getActiveSourceViewer() instanceof IWidgetTokenOwner) {
			((IWidgetTokenOwner)getActiveSourceViewer()).releaseWidgetToken(tokenKeeper);
		}	
	}

	public boolean requestWidgetToken(IWidgetTokenKeeper requester) {
		if (getActiveSourceViewer() instanceof IWidgetTokenOwner) {
			// Returns false, meaning the token was not granted, when the active child is not a
			// token owner.
			return ((IWidgetTokenOwner)getActiveSourceViewer()).requestWidgetToken(requester);
		} else {
			return false;
		}
	}

	// IWidgetTokenOwnerExtension
	public boolean requestWidgetToken(IWidgetTokenKeeper tokenKeeper, int priority) {
		if (getActiveSourceViewer() instanceof IWidgetTokenOwnerExtension) {
			// Uses the priority-aware request only if the active child supports it; otherwise it
			// reports false.
			return ((IWidgetTokenOwnerExtension)getActiveSourceViewer()).requestWidgetToken(tokenKeeper, priority);
		} else {
			return false;
		}
	}
	
	// ITextViewerExtension3
	public IRegion getModelCoverage() {
		if (getActiveSourceViewer() instanceof ITextViewerExtension3) {
			// Returns null when the active child lacks ITextViewerExtension3.
			return ((ITextViewerExtension3)getActiveSourceViewer()).getModelCoverage();
		} else {
			return null;
		}
	}



	// ITextViewerExtension5
	public int modelLine2WidgetLine(int modelLine) {
		// Each ITextViewerExtension5 mapping below falls back to returning its argument unchanged,
		// treating model and widget coordinates as identical. For example,
		// modelLine2WidgetLine(42) yields 42 when the active child lacks the interface.
		if (getActiveSourceViewer() instanceof ITextViewerExtension5) {
			return ((ITextViewerExtension5)getActiveSourceViewer()).modelLine2WidgetLine(modelLine);
		} else {
			return modelLine;
		}
	}



	public int modelOffset2WidgetOffset(int modelOffset) {
		if (getActiveSourceViewer() instanceof ITextViewerExtension5) {
			return ((ITextViewerExtension5)getActiveSourceViewer()).modelOffset2WidgetOffset(modelOffset);
		} else {
			// Identity fallback, for example modelOffset2WidgetOffset(120) returns 120 when the
			// active child lacks the mapping.
			return modelOffset;
		}
	}



	public IRegion modelRange2WidgetRange(IRegion modelRange) {
		if (getActiveSourceViewer() instanceof ITextViewerExtension5) {
			return ((ITextViewerExtension5)getActiveSourceViewer()).modelRange2WidgetRange(modelRange);
		} else {
			// Hands back the same IRegion object it was given when no mapping is available.
			return modelRange;
		}
	}



	public int widgetLineOfWidgetOffset(int offset) {
		if (getActiveSourceViewer() instanceof ITextViewerExtension5) {
			return ((ITextViewerExtension5)getActiveSourceViewer()).widgetLineOfWidgetOffset(offset);
		} else {
			return 0;
		}
	}



	public int widgetOffset2ModelOffset(int offset) {
		if (getActiveSourceViewer() instanceof ITextViewerExtension5) {
			return ((ITextViewerExtension5)getActiveSourceViewer()).widgetOffset2ModelOffset(offset);
		} else {
			// Identity fallback: the widget offset is returned as the model offset.
			return offset;
		}
	}



	public IRegion widgetRange2ModelRange(IRegion widgetRange) {
		if (getActiveSourceViewer() instanceof ITextViewerExtension5) {
			return ((ITextViewerExtension5)getActiveSourceViewer()).widgetRange2ModelRange(widgetRange);
		} else {
			// Returns the given region itself when the active child cannot map it.
			return widgetRange;
		}
	}



	public int widgetlLine2ModelLine(int widgetLine) {
		// Forwards to widgetLine2ModelLine on the active child and falls back to the same identity
		// result as widgetLine2ModelLine below.
		if (getActiveSourceViewer() instanceof ITextViewerExtension5) {
			return ((ITextViewerExtension5)getActiveSourceViewer()).widgetLine2ModelLine(widgetLine);
		} else {
			return widgetLine;
		}
	}



	public boolean exposeModelRange(IRegion modelRange) {
		if (getActiveSourceViewer() instanceof ITextViewerExtension5) {
			// Returns false when the active child lacks ITextViewerExtension5, and nothing is
			// exposed.
			return ((ITextViewerExtension5)getActiveSourceViewer()).exposeModelRange(modelRange);
		} else {
			return false;
		}
	}



	public IRegion[] getCoveredModelRanges(IRegion modelRange) {
		if (getActiveSourceViewer() instanceof ITextViewerExtension5) {
			// Returns null rather than an empty array when no mapping is available.
			return ((ITextViewerExtension5)getActiveSourceViewer()).getCoveredModelRanges(modelRange);
		} else {
			return null;
		}
	}



	public int widgetLine2ModelLine(int widgetLine) {
		if (getActiveSourceViewer() instanceof ITextViewerExtension5) {
			return ((ITextViewerExtension5)getActiveSourceViewer()).widgetLine2ModelLine(widgetLine);
		} else {
			return widgetLine;
		}
	}
}
