package com.google.android.gms.ads;

/**
 * Plain stand-in for an ad request, made by its builder a_2; it carries nothing.
 */
public class d {

    public static class a_2 {
        /** Builds the request. */
        public d a() {
            return new d();
        }
    }
}
