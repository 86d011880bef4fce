/*
 * Declares an empty package-private class with no members and no behavior.
 */
package com.zenvetec.jetscan;

class Placeholder {
}
