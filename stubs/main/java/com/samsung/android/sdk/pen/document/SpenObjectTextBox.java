// Stand-in for the Samsung Pen SDK: a text box object on a page.
package com.samsung.android.sdk.pen.document;

public class SpenObjectTextBox extends SpenObjectBase {
    public SpenObjectTextBox() {
    }
}
