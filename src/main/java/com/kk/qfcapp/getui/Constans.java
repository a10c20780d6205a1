package com.kk.qfcapp.getui;

public class Constans {
    public final static String CONTENT = "CONTENT";
    public final static String KILL = "KILL";
    public final static String PAGENAME = "com.kk.qfcapp";
    /**
     * The foreground, background and killed codes returned by SystemUtils.getAppSatus.
     */
    public final static int STATUS_FOREGROUND = 1;
    public final static int STATUS_BACKGROUND = 2;
    public final static int STATUS_KILLED = 3;
   
}
