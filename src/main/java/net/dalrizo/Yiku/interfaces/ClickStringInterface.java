/*
 * Single-method callback that delivers a single string to its implementer.
 */
package net.dalrizo.Yiku.interfaces;

public interface ClickStringInterface {
    void setOnClick(final String str);
}
