/*
 * Single-method callback that delivers one int id to its implementer.
 */
package net.dalrizo.Yiku.interfaces;

public interface ClickInterface {
    void setOnClick(final int id);
}
