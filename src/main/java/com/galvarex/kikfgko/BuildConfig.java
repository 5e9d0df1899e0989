package com.galvarex.kikfgko;

public final class BuildConfig
{
    public final static boolean DEBUG = false;
}
