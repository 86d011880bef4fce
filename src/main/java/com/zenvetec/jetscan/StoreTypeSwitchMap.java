/*
 * Gives each StoreType constant a case number for switch statements, indexed by ordinal: one
 * constant maps to 1, another to 2, and every other constant stays 0.
 */
package com.zenvetec.jetscan;

// Maps StoreType constants to switch case indexes
class StoreTypeSwitchMap {

    /**
     * Sized from values(), so a constant added later gets a slot that reads 0.
     */
    static final int[] $SwitchMap$com$zenvetec$jetscan$StoreType = new int[StoreType.values().length];

    static {
        // NoSuchFieldError is caught so the class still loads when the named constant is missing
        // at runtime; its slot then stays 0.
        try {
            $SwitchMap$com$zenvetec$jetscan$StoreType[StoreType.GOOGLE_INAPP.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }

        try {
            $SwitchMap$com$zenvetec$jetscan$StoreType[StoreType.SAMSUNG_INAPP.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
    }
}
