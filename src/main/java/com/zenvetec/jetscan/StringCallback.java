/*
 * A single-method callback that receives one string result.
 */
package com.zenvetec.jetscan;

public interface StringCallback {
    void accept(String s);
}
