package cn.evvavia;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
