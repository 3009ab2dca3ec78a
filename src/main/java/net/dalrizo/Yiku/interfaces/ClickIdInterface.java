/*
 * Single-method callback passing an int flag and a long id.
 */
package net.dalrizo.Yiku.interfaces;

public interface ClickIdInterface {
    void setOnClick(int flag,final long id);
}
