package com.beltador.fitnesscentral;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.beltador.fitnesscentral";
  public static final String BUILD_TYPE = "release";
  public static final String API_URL = "https://api.gymapp.example/api/";
  public static final int VERSION_CODE = 32;
  public static final String VERSION_NAME = "1.5.0";
}
