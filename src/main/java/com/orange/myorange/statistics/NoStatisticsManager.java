/*
 * Returned by the Builder for every engine other than capptain; each send and lifecycle method
 * does nothing, and init and setStatActivation are inherited from the parent, which the Builder
 * does not call here.
 */
package com.orange.myorange.statistics;

import android.app.Activity;

public class NoStatisticsManager extends StatisticsManager {
  @Override
  public void sendViewEvent(Activity act, String screenID) {
  }

  @Override
  public void sendViewEvent(Activity act, String statID, String extra) {
  }

  @Override
  public void sendClickEvent(String eventID) {
  }

  @Override
  public void sendClickEvent(String statID, String extra) {
  }

  @Override
  public void sendClickEvent(String statID, String extra, String extra2) {
  }

  @Override
  public void sendBoolInfoEvent(String statID, boolean extraData) {
  }

  @Override
  public void sendErrorEvent(String statID) {
  }

  @Override
  public void onActivityResumed(Activity activity) {
  }

  @Override
  public void onActivityPaused(Activity activity) {
  }

}
