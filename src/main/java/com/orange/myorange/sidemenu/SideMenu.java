/*
 * A RelativeLayout whose touch handling can be switched off; when it is disabled, the layout
 * swallows every touch, so neither it nor its children react.
 */
package com.orange.myorange.sidemenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class SideMenu extends RelativeLayout {
  
  public SideMenu(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }
  
  public SideMenu(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
  
  public SideMenu(Context context) {
    super(context);
  }
  
  public boolean touchEnabled = true;
  
  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    // Routing interception through onTouchEvent means a disabled menu intercepts and consumes each
    // event before any child sees it.
    return onTouchEvent(ev);
  }
  
  public void setTouchEnabled(boolean enabled){
    this.touchEnabled = enabled;
  }
  
  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    if(touchEnabled){
      return super.onTouchEvent(ev);
    }
    return true;
  }
}
