/*
 * Callback the presenter invokes when its delay expires, showing the screen saver.
 */
package com.ralnefen.staros.interfaces;

public interface ScreenSaverView {

    void showScreenSaver();
}
