/*
 * Stand-in for wunderlist SlidingLayer 1.2.x (com.wunderlist.slidinglayer), which Maven Central does not serve:
 * a small working replacement written for this project from its caller (ui.trace.activity_detailed_trace).
 * A FrameLayout that slides down out of its own bounds (the app's layer is a bottom panel; no other side, no
 * dragging and no preview mode). Opened, it sits in place; closed, it is moved down by its whole height. A tap on
 * the layer itself (performClick) opens it, or closes it if it is open. Moves are immediate, never animated: the
 * listener hears onOpen then onOpened, or onClose then onClosed; onShowPreview and onPreviewShowed are never
 * called.
 */
package com.wunderlist.slidinglayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SlidingLayer extends FrameLayout {

    public interface OnInteractListener {
        void onOpen();
        void onShowPreview();
        void onClose();
        void onOpened();
        void onPreviewShowed();
        void onClosed();
    }

    private OnInteractListener listener;
    private boolean opened;

    public SlidingLayer(Context context) {
        this(context, null);
    }

    public SlidingLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setOnInteractListener(OnInteractListener listener) { this.listener = listener; }

    public boolean isOpened() { return opened; }

    /** smooth is ignored: the layer always moves at once. */
    public void openLayer(boolean smooth) { moveTo(true); }
    public void closeLayer(boolean smooth) { moveTo(false); }

    @Override
    public boolean performClick() {
        super.performClick();
        if (opened) closeLayer(true); else openLayer(true);
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setTranslationY(restingOffset());
    }

    private float restingOffset() {
        return opened ? 0f : getHeight();
    }

    private void moveTo(boolean open) {
        if (open == opened) return;
        opened = open;
        if (listener != null) {
            if (open) listener.onOpen(); else listener.onClose();
        }
        setTranslationY(restingOffset());
        if (listener != null && opened == open) {   // not if onOpen/onClose already moved it back
            if (open) listener.onOpened(); else listener.onClosed();
        }
    }
}
