package es.lorrevio.lockscreen;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
}
