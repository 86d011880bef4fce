/*
 * Declares an empty package-private class with no members.
 */
package com.zenvetec.jetscan;

class PlaceholderClass {
}
