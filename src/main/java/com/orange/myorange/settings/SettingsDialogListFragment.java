/*
 * Shows a single-choice list dialog for one setting and stores the chosen entry value in
 * preferences under the setting's key. newInstance packs the options into the arguments bundle and
 * records the activity as the static listener. onCreateDialog unpacks and checks those arguments,
 * preselects the saved value and builds the list. In TYPE_OK mode a tap only moves the check mark
 * and the button saves, while in TYPE_CANCEL mode a tap saves at once and the button closes
 * without saving. The notifs_allow_key setting instead starts a push subscription or
 * unsubscription, and completeSettings destroys that helper and forwards the key to the listener.
 */
package com.orange.myorange.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.orange.eden.util.MyLog;
import com.orange.myorange.R;
import com.orange.myorange.util.PrefManager;
import com.orange.myorange.util.pushnotif.PushNotifSubscriber;
import com.orange.myorange.util.pushnotif.PushNotifUnsubscriber;
import com.orange.myorange.util.ui.CustomDialog;

public class SettingsDialogListFragment extends DialogFragment implements AdapterView.OnItemClickListener, DialogInterface.OnClickListener, SettingsCallBack {
  
  private static final String TAG = "SettingsDialogListFragment";
  
  public final static String DIALOG_TYPE       = "dialog_type";
  public final static String TITLE_KEY         = "title_key";
  public final static String ENTRIES_KEY       = "entries_key";
  public final static String ENTRY_VALUES_KEY  = "values_key";
  public final static String KEY_KEY           = "key_key";
  public final static String DESC_KEY          = "desc_key";
  public final static String DATA_KEY          = "data_key";
  
  /**
   * Dialog modes read from DIALOG_TYPE: TYPE_OK gives an OK button that commits the checked
   * choice, and TYPE_CANCEL gives a Cancel button while a tap commits.
   */
  public static final int TYPE_OK      = 0;
  public static final int TYPE_CANCEL  = 1;
  
  /**
   * Index into the entries arrays, not counting the header row; it is -1 only until onCreateDialog
   * replaces it with the saved index or 0.
   */
  private int selectedItemId = -1;
  private String key;
  private String title          = null;
  private String description    = null;
  private String data;
  private int entriesResId;
  private int entryValuesResId;
  private ListView listView;
  private TextView descText;
  
  MyDialogAdapter adapter;
  
  /**
   * Created in onItemClick for notifs_allow_key; completeSettings destroys and clears whichever
   * one is set.
   */
  PushNotifSubscriber notifSubscriber;
  PushNotifUnsubscriber notifUnsubscriber;
  
  /**
   * Static, so all instances share it and each newInstance call or attach replaces it. It is not kept in the
   * arguments bundle.
   */
  private static SettingsCallBack mListener;
  
  /**
   * Defaults to TYPE_OK but is overwritten from the arguments in onCreateDialog, so setting it
   * before the dialog is built has no lasting effect.
   */
  public int type = TYPE_OK;
  
  public static SettingsDialogListFragment newInstance(Activity activity,int type, String title,
                                                       int entriesResId, int entryValuesResId, String key,
                                                       String description, String data) {
    try {
      // The cast rejects an activity that does not implement SettingsCallBack before any fragment
      // is created.
      mListener = (SettingsCallBack) activity;
      
    } catch (ClassCastException e) {
      // The callback interface was not implemented
      throw new ClassCastException(activity.toString() + " must implement NoticeDialogListener");
    }
    
    SettingsDialogListFragment f = new SettingsDialogListFragment();
    Bundle args = new Bundle();
    args.putInt(DIALOG_TYPE,type);
    args.putString(TITLE_KEY,title);
    args.putInt(ENTRIES_KEY,entriesResId);
    args.putInt(ENTRY_VALUES_KEY,entryValuesResId);
    args.putString(KEY_KEY,key);
    // DESC_KEY is left out when description is null, so onCreateDialog reads null and adds no
    // header row.
    if (description != null) args.putString(DESC_KEY,description);
    args.putString(DATA_KEY,data);
    
    f.setArguments(args);
    
    return f;
  }
  
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Reassigned on every attach so the listener tracks the current activity; an activity lacking
    // SettingsCallBack throws ClassCastException here.
    mListener = (SettingsCallBack) activity;
  }
  
  /* (non-Javadoc)
   * @see com.orange.myorange.settings.SettingsCallBack#completeSettings(java.lang.String)
   */
  @Override
  public void completeSettings(String key) {
    // Frees the notification helper created in onItemClick, if any, before the static listener is
    // told the key has been handled.
    if (notifSubscriber != null) {
      notifSubscriber.destroy();
      notifSubscriber = null; 
    }
    if (notifUnsubscriber != null) {
      notifUnsubscriber.destroy();
      notifUnsubscriber = null;
    }
    mListener.completeSettings(key);
  }
  
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    
    type = getArguments().getInt(DIALOG_TYPE);
    title = getArguments().getString(TITLE_KEY);
    entriesResId = getArguments().getInt(ENTRIES_KEY);
    
    // Zero means the argument was absent, since getInt returns 0 for a missing key, so the dialog
    // fails fast instead of loading resource 0.
    if (entriesResId == 0) {
      throw new IllegalArgumentException("No entriesResId found");
    }
    entryValuesResId = getArguments().getInt(ENTRY_VALUES_KEY);
    if (entryValuesResId == 0) {
      throw new IllegalArgumentException("No entryValuesResId found");
    }
    key = getArguments().getString(KEY_KEY);
    if (key == null) {
      throw new IllegalArgumentException("No key found");
    }
    description = getArguments().getString(DESC_KEY);
    
    data = getArguments().getString(DATA_KEY);
    CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
    // Back-press cancelling is off, so the dialog closes only through the button or a committing
    // tap, and each of those paths calls dismiss.
    builder.setCancelable(false);
    builder.setTitle(title);
    builder.setDismissAutomatic(false);
    // Only one button is added either way; its label depends on the mode, while onClick decides
    // whether to save.
    if (type == TYPE_OK) {
      builder.setNegativeButton(getString(R.string.ok), this);
    } else {
      builder.setNegativeButton(getString(R.string.cancel), this);
    }
    
    View listViewLayout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_list, null);
    listView = (ListView) listViewLayout.findViewById(android.R.id.list);
    builder.setContentView(listViewLayout);
    
    listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    
    // Finds which entry value matches the stored preference; with no match (-1) the first entry is
    // checked.
    selectedItemId = PrefManager.getIndexOfSavedValue(getActivity(), key, null, entryValuesResId);
    if (selectedItemId == -1) selectedItemId = 0;
    
    if (description != null) {
      View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_list_header, null);
      descText = (TextView) headerView.findViewById(R.id.list_desc);
      descText.setText(description);
      // The header is added as not selectable, so it shifts every ListView position by one while
      // adapter positions stay zero-based.
      listView. addHeaderView(headerView, null, false);
    }
    adapter = new MyDialogAdapter();
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(this);
    CustomDialog listDialog =  builder.create(); 
    listDialog.setCancelable(false);
    return listDialog;
    
  }
  
  @Override
  public void onCancel(DialogInterface dialog) {
    MyLog.v(TAG, "onCancel");
    super.onCancel(dialog);
    
  }
  
  /**
   * Rows come from the entries array, and the check mark is drawn by comparing each adapter
   * position with selectedItemId, so notifyDataSetChanged is what moves it.
   */
  private class MyDialogAdapter extends BaseAdapter {
    // ----------------------------------
    // Attribute
    
    private String[] data = null;
    
    // ---------------------------------
    // Constructor
    
    public MyDialogAdapter() {
      // This array shadows the fragment's data string; it holds display labels, whose order must
      // match the entry values array.
      String[] data = getResources().getStringArray(entriesResId);
      this.data = data;
      
    }
    
    /* (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
      return data.length;
    }
    
    /* (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
      return data[position];
    }
    
    /* (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
      return position;
    }
    
    /* (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position,  View convertView, ViewGroup parent) {
      
      View view = null;
      // Rows are inflated fresh on each call, ignoring convertView, and only while the fragment
      // has an activity.
      if(getActivity() != null)
      {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        view = inflater.inflate(R.layout.simple_list_item_single_choice, null);
        CheckedTextView textView = (CheckedTextView) view.findViewById(android.R.id.text1);
        textView.setText((String) getItem(position));
        textView.setChecked(selectedItemId == position);
      }
      return view;
    }
  }
  
  private String getEntryNameAtPosition(int position) {
    return getResources().getStringArray(entriesResId)[position];
  }
  
  private String getEntryValueAtPosition(int position) {
    return getResources().getStringArray(entryValuesResId)[position];
  }
  
  /**
   * Called when an item in the ListView is selected.
   */
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // ListView positions count the description header, so with a header a tap on the first entry
    // arrives as 1 and becomes index 0.
    if (description != null) position--;
    MyLog.v(TAG, "Selected item=" + position + " name=" +
              getEntryNameAtPosition(position) + " value=" +
              getEntryValueAtPosition(position));
    selectedItemId = position;
    // The notification setting is not saved here: the chosen value, compared with the literal
    // "true", picks subscribe or unsubscribe, and this fragment is passed to the helper as its
    // SettingsCallBack.
    if (key.equals("notifs_allow_key")) {
      dismiss();
      if (getEntryValueAtPosition(selectedItemId).equals("true")) {
        notifSubscriber = new PushNotifSubscriber(getActivity(), data, key, this);
        notifSubscriber.processNotifSubscription();
      } else {
        notifUnsubscriber = new PushNotifUnsubscriber(getActivity(), data, key, this);
        notifUnsubscriber.processNotifUnsubscription();
      }
      
    } else {
      // In TYPE_CANCEL mode the tap commits by saving, redrawing, notifying the listener and
      // closing; in TYPE_OK mode only the check mark moves.
      if (type == TYPE_CANCEL) {
        String newValue = getEntryValueAtPosition(selectedItemId);
        PrefManager.saveInPreferences(getActivity(), key, newValue);
      }
      adapter.notifyDataSetChanged();
      if (type == TYPE_CANCEL) {
        completeSettings(key);
        dismiss();
      }
    }
  }
  
  /* (non-Javadoc)
   * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
   */
  @Override
  public void onClick(DialogInterface dialog, int which) {
    // OK saves the last checked entry, which is the previously saved one if nothing was tapped;
    // Cancel saves nothing. Both notify the listener with the key.
    if (type == TYPE_OK) {
      String newValue = getEntryValueAtPosition(selectedItemId);
      PrefManager.saveInPreferences(getActivity(), key, newValue);
    }
    completeSettings(key);
    dismiss();
  }
}
