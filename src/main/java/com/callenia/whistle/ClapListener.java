/*
 * Callback that ClapDetector invokes on its worker thread for each detected clap; ClapService
 * implements it.
 */
package com.callenia.whistle;

public interface ClapListener {
    void onClap();
}
