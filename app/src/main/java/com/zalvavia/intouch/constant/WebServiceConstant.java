/*
 * Builds each server endpoint URL by appending a relative path to the build's server address.
 */
package com.zalvavia.intouch.constant;

import com.zalvavia.intouch.BuildConfig;

public class WebServiceConstant {
  public static final String BASE_URL = BuildConfig.SERVER_URL;
  public static final String ACCESS_TOKEN_URL = BASE_URL + "connect/token";
  public static final String SETTINGS_URL = BASE_URL+"api/settings";
  public static final String START_SURVEY_URL = BASE_URL+"api/start/survey";
  public static final String END_SURVEY_URL = BASE_URL+"api/complete/survey";
  public static final String SAVE_ANSWER_URL = BASE_URL+"api/save/survey/answer";
  public static final String SAVE_IMAGE_URL = BASE_URL+"api/save/survey/image";
}
