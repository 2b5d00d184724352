/*
 * Adapts a list of SideMenuItem into side menu rows: items whose type is 0 render as non-clickable
 * group headers, and the rest as action rows with a label, an optional icon and an optional sound
 * button. getView tags each row with its position and keeps the last parent, so setSelectedPos and
 * updateMenuView can later find a visible row with findViewWithTag and redraw it in place. Sound
 * buttons share one MediaPlayer field, so starting a sound stops the previous one, and onPause
 * releases it.
 */
package com.orange.myorange.sidemenu;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.orange.myorange.R;

import java.io.IOException;
import java.util.List;

public class SideMenuAdapter extends BaseAdapter {
  
  
  // ----------------------------------
  // Constants
  
  private static final String TAG = "SideMenuAdapter";
  
  // ---------------------------------------
  // Attribute
  
  private final List<SideMenuItem> menu;
  
  private final LayoutInflater mInflater;
  
  private int selectedPosition = 0;
  
  /**
   * The last list passed to getView; it is null until the first row is built, and setSelectedPos
   * and updateMenuView do nothing while it is null.
   */
  private ViewGroup parent;
  
  // ---------------------------------------
  // Constructor
  
  public SideMenuAdapter(Context context, List<SideMenuItem> menu, int selectedPosition) {
    mInflater = LayoutInflater.from(context);
    this.selectedPosition = selectedPosition;
    this.menu = menu;
    this.context = context;
  }
  
  /**
   * Returns the first item whose code matches ignoring case, or -1 when none does or the list is
   * empty.
   */
  public int getItemPosition(String menuCode) {
    int result = -1;
    for (int i = 0; i < menu.size(); i++) {
      SideMenuItem item = menu.get(i);
      if (item.getCode().equalsIgnoreCase(menuCode)) {
        result = i;
        break;
      }
    }
    return result;
  }
  
  // ---------------------------------------
  // Implements BaseAdapter
  
  /* (non-Javadoc)
   * @see android.widget.Adapter#getCount()
   */
  @Override
  public int getCount() {
    return menu.size();
  }
  
  /* (non-Javadoc)
   * @see android.widget.Adapter#getItem(int)
   */
  @Override
  public SideMenuItem getItem(int position) {
    return menu.get(position);
  }
  
  /* (non-Javadoc)
   * @see android.widget.Adapter#getItemId(int)
   */
  @Override
  public long getItemId(int position) {
    return position;
  }
  
  @Override
  public int getItemViewType(int position) {
    SideMenuItem item = getItem(position);
    // The item's own type serves as the view type, which also drives isEnabled and the choice of
    // row layout.
    return item.getType();
  }
  
  // view type 0 is a group header, which is not clickable
  @Override
  public boolean isEnabled(int position) {
    return getItemViewType(position) != 0;
  }
  
  /* (non-Javadoc)
   * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
   */
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    this.parent = parent;
    return getItemViewType(position) == 0 ? getMenuGroupView(position, convertView, parent) : getMenuActionView(position, convertView, parent);
  }
  
  public void setSelectedPos(int position) {
    
    // Redraws only the old and new rows instead of the whole list, and while parent is null the
    // call is ignored, selectedPosition included. Moving from 2 to 5 restyles the rows tagged 2
    // and 5 if they are on screen; rows scrolled off pick up the change in their next getView.
    if (position != selectedPosition && parent != null) {
      
      int oldPosition = selectedPosition;
      selectedPosition = position;
      
      View oldSelectedView = parent.findViewWithTag(oldPosition);
      if (oldSelectedView != null) {
        updateMenuActionView(oldPosition, oldSelectedView);
      }
      
      View newSelectedView = parent.findViewWithTag(selectedPosition);
      if (newSelectedView != null) {
        updateMenuActionView(selectedPosition, newSelectedView);
      }
      
      
    }
  }
  
  private View getMenuGroupView(int position, View v, ViewGroup parent) {
    // A recycled view is reused only if it contains the group title, since convertView may be an
    // action row.
    if (v == null || v.findViewById(R.id.myorange_menu_group) == null) {
      v = mInflater.inflate(R.layout.sidemenu_group, parent, false);
    }
    
    // Re-tagged on every bind, so a recycled view never keeps the position it showed before.
    v.setTag(position);
    
    TextView titleView = (TextView) v.findViewById(R.id.myorange_menu_group);
    titleView.setText(getItem(position).getLabel());
    return v;
  }
  
  private View getMenuActionView(int position, View v, ViewGroup parent) {
    if (v == null || v.findViewById(R.id.myorange_menu_action) == null) {
      v = mInflater.inflate(R.layout.sidemenu_action, parent, false);
    }
    
    v.setTag(position);
    updateMenuActionView(position, v);
    return v;
  }
  
  private Context context;
  private MediaPlayer player;
  
  private void updateMenuActionView(int position, View v) {
    final SideMenuItem menuItem = getItem(position);
    final ImageView soundView = (ImageView) v.findViewById(R.id.myorange_menu_sound);
    if (menuItem != null) {
      TextView titleView = (TextView) v.findViewById(R.id.myorange_menu_action);
      titleView.setText(menuItem.getLabel());
      ImageView imageView = (ImageView) v.findViewById(R.id.myorange_menu_icon);
      Drawable icon = menuItem.getIcon();
      if (imageView != null && icon != null) {
        imageView.setImageDrawable(icon);
        imageView.setVisibility(View.VISIBLE);
      } else {
        imageView.setVisibility(View.GONE);
      }
      // The click listener captures this item's descriptor, and because rows are recycled it is
      // set again on every bind.
      final AssetFileDescriptor descriptor = menuItem.getSoundFile();
      if (descriptor != null) {
        soundView.setVisibility(View.VISIBLE);
        soundView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Only one player is kept: an earlier one is stopped if playing and released before a
            // new one is prepared from the asset's offset and length. A failure is only printed,
            // which leaves the unstarted player in the field for onPause to release.
            if (player != null) {
              if (player.isPlaying()) {
                player.stop();
              }
              player.release();
            }
            player = new MediaPlayer();
            try {
              player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
              player.prepare();
              player.start();
            } catch (IllegalArgumentException e) {
              e.printStackTrace();
            } catch (IllegalStateException e) {
              e.printStackTrace();
            } catch (IOException e) {
              e.printStackTrace();
            }
          }
        });
      } else {
        soundView.setVisibility(View.GONE);
      }
    }
    
    // Backgrounds are chosen on every bind so that a recycled view drops its old highlight.
    if (position == selectedPosition) {
      v.setBackgroundResource(R.drawable.bg_selected_state);
      soundView.setBackgroundResource(R.drawable.sound_selected_selector);
    } else {
      v.setBackgroundResource(R.drawable.menu_bg_selector);
      soundView.setBackgroundResource(R.drawable.sound_selector);
    }

    // The padding is applied after the backgrounds because setting a background drawable that has
    // padding can replace the view's own padding.
    v.setPadding(context.getResources().getDimensionPixelSize(R.dimen.menu_margin), 0, 0, 0);
  }
  
  /**
   * Stops playback if a sound is playing, then releases the player. A finished player is released
   * as well.
   */
  public void onPause() {
    if (player != null) {
      if (player.isPlaying()) {
        player.stop();
      }
      player.release();
      player = null;
    }
  }
  
  /**
   * Refreshes only the label of the row tagged with this position, and only if that row is
   * currently under parent; the icon, sound button and highlight are left unchanged.
   */
  public void updateMenuView(int position) {
    if (parent != null) {
      View v = parent.findViewWithTag(position);
      if (v != null) {
        TextView titleView = (TextView) v.findViewById(R.id.myorange_menu_action);
        SideMenuItem menuItem = getItem(position);
        if (menuItem != null) {
          titleView.setText(menuItem.getLabel());
        }
      }
    }
  }
  
}
