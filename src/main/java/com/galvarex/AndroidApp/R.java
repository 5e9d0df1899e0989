package com.galvarex.AndroidApp;

public final class R
{
    public static final class string
    {
        public static final int app_name = 2131099693;
        public static final int hello = 2131099692;
    }

    public static final class layout
    {
        public static final int main = 2130903040;
    }

    public static final class drawable
    {
        public static final int icon = 2130837535;
    }
}
