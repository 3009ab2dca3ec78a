/*
 * Single-method callback with no arguments, used just to signal an event.
 */
package net.dalrizo.Yiku.interfaces;

public interface ClickNoInterface {
    void setOnClick();
}
