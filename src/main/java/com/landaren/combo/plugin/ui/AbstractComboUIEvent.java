/*
 * Base of every replaceable UI. The id and elements manager are fixed at construction, and there
 * is one nullable update listener. Subclasses supply show, close and the presenter. closeUI runs
 * close and then takes the event off UIStack, and back press goes through closeUI by default.
 * onShowRequested is a package-private hook the manager calls before show, so subclasses can track
 * a pending screen. updateUI does nothing until a listener is registered.
 */
package com.landaren.combo.plugin.ui;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * One replaceable UI: an id, its elements, a presenter, and how it is shown and closed. Events are
 * registered with {@link ReplaceableUIManager} and shown and closed through it by id.
 */
public abstract class AbstractComboUIEvent<T extends IUILifecycle> {

    private final String interfaceId;
    private final IElementsManager elementsManager;
    private Function1<List<? extends ComboElement>, Unit> updateListener;

    public AbstractComboUIEvent(String interfaceId, IElementsManager elementsManager) {
        this.interfaceId = interfaceId;
        this.elementsManager = elementsManager;
    }

    public String getInterfaceId() {
        return interfaceId;
    }

    public IElementsManager elementsManager() {
        return elementsManager;
    }

    protected ComboElement findElementById(String elementId) {
        // Per IElementsManager, an unknown id throws rather than returning null.
        return elementsManager.getElement(elementId);
    }

    public abstract T getLifecyclePresenter();

    /** Puts the UI on screen; called by ReplaceableUIManager.showUserInterface. */
    public abstract void show();

    /** Takes the UI off screen; called by {@link #closeUI()}. */
    public abstract void close();

    /** Called by the manager just before {@link #show()}. */
    void onShowRequested() {
    }

    /** Closes the UI and takes it off the UI stack. */
    public void closeUI() {
        close();
        // Removed after close, so a listener UIStack runs when the stack empties sees this UI
        // already closed.
        UIStack.INSTANCE.remove(this);
    }

    /** Back pressed on the UI: closes it. */
    public void onBackPressed() {
        closeUI();
    }

    /** The screen showing this UI, told of elements changed after it was built; one at a time. */
    public void registerUpdateListener(Function1<List<? extends ComboElement>, Unit> listener) {
        updateListener = listener;
    }

    /** Tells the screen that these elements (already changed in place) changed. */
    public void updateUI(List<? extends ComboElement> elements) {
        Function1<List<? extends ComboElement>, Unit> listener = updateListener;
        if (listener != null) {
            listener.invoke(elements);
        }
    }
}
