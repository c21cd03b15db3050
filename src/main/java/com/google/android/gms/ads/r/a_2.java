/*
 * Declares seven public int constants, s1 through s7, each one greater than the one before.
 */
package com.google.android.gms.ads.r;

public final class a_2 {
    public static final int s1 = 2131558443;
    public static final int s2 = 2131558444;
    public static final int s3 = 2131558445;
    public static final int s4 = 2131558446;
    public static final int s5 = 2131558447;
    public static final int s6 = 2131558448;
    public static final int s7 = 2131558449;
}
