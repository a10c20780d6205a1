package com.kk.qfcapp.getui;

public class Constans {
    public final static String CONTENT = "CONTENT";
    public final static String KILL = "KILL";
    public final static String PAGENAME = "com.kk.qfcapp";
    /**
     * ONE, TWO and THREE are the foreground, background and killed codes returned by
     * SystemUtils.getAppSatus.
     */
    public final static int ONE = 1;
    public final static int TWO = 2;
    public final static int THREE = 3;
   
}
