package us.evtador.bodyhistory;

public final class BuildConfig {
  public static final String APPLICATION_ID = "us.evtador.bodyhistory";
}
