/*
 * Declares a single no-argument callback, handlerOk, for a caller to signal success.
 */
package com.weltaro.cotton.ui;

public interface Cotton_CallBack_Interface {
    public void handlerOk();
}
