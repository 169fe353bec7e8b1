package com.galtato.ImageStudio;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
