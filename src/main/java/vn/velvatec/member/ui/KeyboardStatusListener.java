/*
 * Callback for reacting to the on-screen keyboard being shown or hidden.
 */
package vn.velvatec.member.ui;

public interface KeyboardStatusListener {
    void onKeyboardShow();
    void onKeyboardHide();
}
