/*
 * Single shared Consumer for error values: it casts each value to Throwable, so a value of any
 * other type throws ClassCastException, and it reads MainActivity's static bottom sheet behavior.
 */
package app.error;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.kangtech.tauonremote.view.MainActivity;

import f.a.l.Consumer;

public final class MainErrorHandler implements Consumer { 
  
  public static final MainErrorHandler INSTANCE = new MainErrorHandler();
  
  // The error is not acted upon
  @Override 
  public final void accept(Object error) {
    Throwable throwable = (Throwable)error;
    BottomSheetBehavior behavior = MainActivity.bottomSheetBehavior;
  }
}
