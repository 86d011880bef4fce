/*
 * The three results a DrawTool's init can report; the base init returns RET_NOTAVAILABLE.
 */
package com.zenvetec.jetscan;

public enum InitResult {
    RET_NOTAVAILABLE,
    RET_NEEDINSTALL,
    RET_OK
}
