package com.google.android.material.bottomsheet;

/**
 * Stand-in for Material Components' BottomSheetBehavior, which no registry here serves. Only the
 * type is used.
 */
public class BottomSheetBehavior {
}
