// Stand-in for the Samsung Pen SDK: told of changes in the text box being edited.
package com.samsung.android.sdk.pen.engine;

import com.samsung.android.sdk.pen.SpenSettingTextInfo;
import com.samsung.android.sdk.pen.document.SpenObjectTextBox;

public interface SpenTextChangeListener {
    void onChanged(SpenSettingTextInfo textInfo, int type);

    void onFocusChanged(boolean gainFocus);

    boolean onSelectionChanged(int selectionMode, int type);

    void onMoreButtonDown(SpenObjectTextBox textBox);
}
