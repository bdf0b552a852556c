/*
 * Stand-in for the channel's sign-in and billing SDK (Extend): reports the stand-in's own
 * channel number.
 */
package com.qyuc;

public class Extend {

    /**
     * The channel number of this local stand-in.
     */
    private static final int CHANNEL_TYPE = 100;
    private static final Extend instance = new Extend();

    public static Extend getInstance() {
        return instance;
    }

    public int getChannelType() {
        return CHANNEL_TYPE;
    }
}
