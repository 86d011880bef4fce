/*
 * Callback that receives an item's old and new position.
 */
package com.zenvetec.jetscan;

public interface PositionListener {
    public abstract void onPositionChanged(int oldPosition, int newPosition);
}
