/*
 * Callback that receives one event, passed as a String.
 */
package com.zalsavo.mobile.smartplc;

public interface EventListener {
    void onEvent(String event);
}
