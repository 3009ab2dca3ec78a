/*
 * Single-method callback handing its implementer two long values, id and to_uid.
 */
package net.dalrizo.Yiku.interfaces;

public interface ClickIdToInterface {
    void setOnClick(final long id,final long to_uid);
}
