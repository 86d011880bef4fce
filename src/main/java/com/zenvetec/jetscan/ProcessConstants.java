/*
 * Final class with no members.
 */
package com.zenvetec.jetscan;

public final class ProcessConstants {
}
