/*
 * Resource identifiers for the app's raw files, which the Android resource system looks up by
 * these constant values.
 */
package com.dangdang.original;

public final class R$raw {
    public static final int bookinfos = 2131034112;
    public static final int books = 2131034113;
    public static final int bookstore = 2131034114;
    public static final int covers = 2131034115;
    public static final int readfile = 2131034116;
}
