/*
 * Single-method callback that delivers two strings, str and type, together.
 */
package net.dalrizo.Yiku.interfaces;

public interface ClickIntStringInterface {
    void setOnClick(final String str,final String type);
}
