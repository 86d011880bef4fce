package com.zenvetec.jetscan;

/**
 * What a ListItemLongClickCallback returns for a swiped-away row. The lists' callbacks return null:
 * they only ask whether to delete, and the answer does the delete.
 */
public interface ListSelectionResult {
}
