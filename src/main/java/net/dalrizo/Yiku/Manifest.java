/*
 * Holds the names of the custom permissions declared for this app as string constants in a nested
 * permission class; each name begins with the app package, so code can refer to them without
 * repeating the literal strings.
 */
package net.dalrizo.Yiku;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="net.dalrizo.Yiku.permission.C2D_MESSAGE";
    public static final String MESSAGE="net.dalrizo.Yiku.push.permission.MESSAGE";
    public static final String MIPUSH_RECEIVE="net.dalrizo.Yiku.permission.MIPUSH_RECEIVE";
    public static final String PROCESS_PUSH_MSG="net.dalrizo.Yiku.permission.PROCESS_PUSH_MSG";
    public static final String PUSH_PROVIDER="net.dalrizo.Yiku.permission.PUSH_PROVIDER";
    public static final String PUSH_WRITE_PROVIDER="net.dalrizo.Yiku.permission.PUSH_WRITE_PROVIDER";
  }
}
