/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.zenvetec.jetscan;

class EmptyMarker
{
}
