package jp.qualevel.procguide.jsap2014s;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
