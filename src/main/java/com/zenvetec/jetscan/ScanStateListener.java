package com.zenvetec.jetscan;

/**
 * Callbacks for network availability changes and item moves.
 */
public interface ScanStateListener {
    public abstract void onNetworkLost();

    public abstract void onItemMoved(int oldPosition, int newPosition);

    public abstract void onNetworkAvailable();
}
