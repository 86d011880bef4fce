package com.zenvetec.jetscan;

/**
 * Callbacks for the start and end of a drag and for item moves.
 */
public interface ScanStateListener {
    public abstract void onStopDrag();

    public abstract void onItemMoved(int oldPosition, int newPosition);

    public abstract void onStartDrag();
}
