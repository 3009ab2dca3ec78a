/*
 * Holds one mutable static session id string, shared process-wide, initially null.
 */
package edu.solsalio.base.common;

public class ConstantUtils {
    public static String SESSIONID;

}
