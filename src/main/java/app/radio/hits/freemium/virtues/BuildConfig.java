package app.radio.hits.freemium.virtues;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
