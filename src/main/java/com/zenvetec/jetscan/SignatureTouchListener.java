/*
 * Hands every touch on the view to SignatureView.handleTouch and returns whether that consumed it.
 */
package com.zenvetec.jetscan;

import android.view.MotionEvent;
import android.view.View;

class SignatureTouchListener implements View.OnTouchListener {
  final SignatureView view;

  SignatureTouchListener(SignatureView view) {
    this.view = view;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    return view.handleTouch(event);
  }
}
