/*
 * Declares the statistics calls made through StatisticsManager.getInstance: setup, view, click,
 * boolean-info and error events keyed by stat id, an on/off switch, and activity resume and pause
 * hooks that let an implementation close what a view event opened.
 */
package com.orange.myorange.statistics;

import android.app.Activity;
import android.content.Context;

public interface StatisticsEvents {

  void init(Context c);

  void sendViewEvent(Activity act, String statID);

  void sendViewEvent(Activity act, String statID, String extra);

  void sendClickEvent(String statID);

  void sendClickEvent(String statID, String extra);

  void sendClickEvent(String statID, String extra, String extra2);

  void sendBoolInfoEvent(String statID, boolean extraData);

  void sendErrorEvent(String statID);

  void setStatActivation(boolean en);

  void onActivityResumed(Activity activity);

  void onActivityPaused(Activity activity);

}
