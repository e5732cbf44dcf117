package com.alibaba.ha.protocol;

public final class R
{
    public static final class bool
    {

        public static final int alihaprotocol_test = 2131034117;

        private bool()
        {
        }
    }


    private R()
    {
    }
}
