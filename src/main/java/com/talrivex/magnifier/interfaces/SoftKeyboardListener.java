/*
 * Callback pair notifying an implementer when the soft keyboard shows or hides.
 */
package com.talrivex.magnifier.interfaces;

/**
 * Keyboard hide/show listener
 */
public interface SoftKeyboardListener {
    void onSoftKeyboardShow();

    void onSoftKeyboardHide();
}
