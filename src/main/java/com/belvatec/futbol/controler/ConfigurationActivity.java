/*
 * Shows the push notification channels as a list with one switch each, plus a master switch that
 * turns every channel on. The channel JSON is read from preferences in onStart, parsed into
 * configPushElements in onPostResume and written back in onPause. The adapter rows hold the same
 * ConfigData objects as configPushElements, so a flipped switch changes what onPause saves. Row
 * switches subscribe or unsubscribe through ConfigurationController, and preferenceChanged
 * recomputes ALL_TRUE_FLAG. The master switch stores its state under key and animates the list's
 * bottom edge between listBottom and 0, and a toast showing msg appears when each animation ends.
 */
package com.belvatec.futbol.controler;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.belvatec.futbol.R;
import com.belvatec.futbol.controler.ConfigNetworkAdapter.ConfigData;
import com.belvatec.futbol.controler.ConfigNetworkAdapter.PUSH_CONFIG_VALUES;
import com.belvatec.futbol.helpers.NetworkHelper.NetworkHelperListener;

import java.util.ArrayList;
import java.util.List;

public class ConfigurationActivity extends GxuNavigationDrawerActivity implements NetworkHelperListener {
    private ListView mListView;
    private ConfigNetworkAdapter jsonAdapter;
    private RelativeLayout mContainer;
    private Switch mAllSwitch;
    private String pushNotificationsJson;
    private ConfigListCustomAdapter mConfigListAdapter;
    private ConfigurationController mConfigController;
    /**
     * Null until onPostResume parses the stored JSON; the master switch listener and
     * preferenceChanged iterate it.
     */
    private ArrayList<ConfigData> configPushElements;
    Toast atoast;
    /**
     * Bottom edge of the list in pixels from its most recent layout; it is the expanded end of
     * both animations and stays 0 until the first layout.
     */
    private int listBottom;
    /**
     * Text for the next toast; each action sets it before showToast runs.
     */
    private String msg;
    /**
     * Preference key for the master switch, assigned in onStart.
     */
    private String key;
    /**
     * Preference flag that is true while every channel has been set TRUE one by one;
     * preferenceChanged maintains it.
     */
    private final String ALL_TRUE_FLAG = "configurationalltrue";
    private AccelerateInterpolator sSmoothInterpolator = new AccelerateInterpolator();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        GA_ScreenName = this.getString(R.string.historyActivity_screnName);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuration);
        super.SetupNavigationDrawer();
        mListView = (ListView) findViewById(R.id.configuration_list);
        jsonAdapter = new ConfigNetworkAdapter();
        mContainer = (RelativeLayout) findViewById(R.id.configuration_container);
        mAllSwitch = (Switch)findViewById(R.id.configuration_all_selector);
        mConfigListAdapter = new ConfigListCustomAdapter(getLayoutInflater());
        // The controller gets this activity as its context and handles subscriptions and saving
        // the JSON.
        mConfigController = new ConfigurationController(this);
        atoast = new Toast(this);
        mListView.getViewTreeObserver();
        // Records the list's bottom after each layout so the animations know how far to expand it.
        mListView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                listBottom= bottom;   
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        Log.e("OnResume", " Executed ");
    }
    @Override
    public void onStart() {
        super.onStart();
        SharedPreferences sharedPref = getSharedPreferences("MyPreferences", MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPref.edit();
        // Falls back to "[]" when nothing is stored yet; parsing waits until onPostResume.
        pushNotificationsJson = sharedPref.getString(getResources().getString(R.string.configuration_notification_flag), "[]");
        Log.e("PushNotificationsJson", pushNotificationsJson);
        Log.e("MLIST", " BOTOM "+listBottom +" px ");
        //Verify if all is checked
        key = getResources().getString(R.string.configuration_notification_all_flag);
        // On the first onStart no listener is attached yet, so restoring the checked state here
        // does not run the subscription logic.
        boolean wasAllSelected = getBooleanFromPreferences(this, key);
        if (wasAllSelected) {
            mAllSwitch.setChecked(true);
            hideList();
        }
        mAllSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Undoes the GONE that onOptionsItemSelected may have set, so the list can
                // animate.
                mListView.setVisibility(View.VISIBLE);
                // Checked: hide the list, store the master flag as true, then subscribe the
                // channels that are off on their own.
                if (isChecked) {
                    hideList(); 
                    msg = getString(R.string.configuration_all_selected);
                    saveBooleanInPreferences(getBaseContext(), key, true);
                    preferenceAllChanged();
                } else {
                    Log.e("COnfig","IS NOT CHECKEd");
                    // When every channel was set TRUE one by one, all elements become FALSE and
                    // the adapter is refilled; storing the flags and unsubscribing wait until
                    // restoreList's animation ends. Otherwise the master flag is stored as false
                    // and preferenceAllChanged unsubscribes at once.
                    if (getBooleanFromPreferences(getBaseContext(), ALL_TRUE_FLAG)) {
                        Log.e("COnfig","IS False");
                        mConfigListAdapter.clearData();
                        for (ConfigData element : configPushElements) {
                            element.currentValue = PUSH_CONFIG_VALUES.FALSE;
                            mConfigListAdapter.addItem(element);
                        }
                    } else {
                        saveBooleanInPreferences(getBaseContext(), key, false);
                        preferenceAllChanged();
                    }
                    // msg is assigned after the animation starts, but the toast reads it only at
                    // animation end, so the new text is shown.
                    restoreList();
                    msg = getString(R.string.configuration_all_unselected);
                }
            } 
         });
    }
    /**
     * Skips every channel whose own setting is on (TRUE, or DEFAULT with defaultValue true), so
     * the master switch adds or removes only the rest. E.g. A TRUE, B DEFAULT/true, C FALSE, D
     * DEFAULT/false: switching on subscribes C and D, and switching off unsubscribes C and D while
     * A and B keep their subscriptions.
     */
    private void preferenceAllChanged() {
        // While ALL_TRUE_FLAG is set every channel is already TRUE, so there is nothing to change.
        if (! getBooleanFromPreferences(this, ALL_TRUE_FLAG)) {
            if (getBooleanFromPreferences(this, key)) {
                for (ConfigNetworkAdapter.ConfigData i : configPushElements) {
                    if (i.currentValue != PUSH_CONFIG_VALUES.TRUE && (!(i.currentValue == PUSH_CONFIG_VALUES.DEFAULT && i.defaultValue))) {
                        mConfigController.subscribeToChannel(i.name);
                    }
                }
            } else {
                for (ConfigNetworkAdapter.ConfigData i : configPushElements) {
                    if (i.currentValue != PUSH_CONFIG_VALUES.TRUE && (!(i.currentValue == PUSH_CONFIG_VALUES.DEFAULT && i.defaultValue))) {
                        mConfigController.unsubscribeToChannel(i.name);
                    }
                }
            }
        }
        
    }
    private void hideList() {
        // Shrinks the list's bottom from listBottom to 0 over 300 ms with an accelerating curve,
        // then replaces any visible toast.
        ValueAnimator animPosition = ValueAnimator.ofInt(listBottom, 0);
        animPosition.setDuration(300).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
            Integer value = (Integer) animation.getAnimatedValue();
            mListView.setBottom(value); 
            } 
          }); 
        animPosition.addListener(new ValueAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator arg0) {
            } 
            @Override
            public void onAnimationRepeat(Animator arg0) {
            }
            @Override
            public void onAnimationEnd(Animator arg0) {
                if (atoast != null) {
                    atoast.cancel();
                }
                showToast();
            }
            @Override
            public void onAnimationCancel(Animator arg0) {
            }
        });
        animPosition.setInterpolator(sSmoothInterpolator);
        animPosition.start();
    }
    private void restoreList() {
        // Reverse of hideList: grows the bottom edge from 0 back to listBottom.
        ValueAnimator animPosition = ValueAnimator.ofInt(0, listBottom);
        animPosition.setDuration(300).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                mListView.setBottom(value);
            }
        });
        animPosition.setInterpolator(sSmoothInterpolator);
        animPosition.addListener(new ValueAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }
            @Override
            public void onAnimationRepeat(Animator animator) {
            }
            @Override
            public void onAnimationEnd(Animator animator) {
                // After an "all off" that undid individually set channels, store the "all" key and
                // ALL_TRUE_FLAG as false, redraw the items already set to FALSE and unsubscribe them.
                if (getBooleanFromPreferences(getBaseContext(), ALL_TRUE_FLAG)) {
                    saveBooleanInPreferences(getBaseContext(), key, false);
                    mConfigListAdapter.notifyDataSetChanged();
                    saveBooleanInPreferences(getBaseContext(), ALL_TRUE_FLAG, false);
                    preferenceAllChanged();
                }
                showToast();
            }
            @Override
            public void onAnimationCancel(Animator animator) {
            }
        });
        animPosition.start();
    }
    public void showToast() {
        // Cancelling first makes rapid changes replace the shown toast instead of queueing behind
        // it.
        if (atoast != null) 
            atoast.cancel();
        atoast = Toast.makeText(this, msg, Toast.LENGTH_SHORT); 
        atoast.show();
    }
    @Override
    public void onPause() {
        super.onPause();
        // Saves the list with every switch change applied, and keeps pushNotificationsJson in step
        // so that the next onPostResume, even without a fresh onStart, rebuilds from this saved
        // state.
        String jsonOfNotifications = jsonAdapter.convertToString(configPushElements);
        mConfigController.saveJsonInPreferences(jsonOfNotifications);
        pushNotificationsJson = jsonOfNotifications;
        Log.e("OnPause", " Executed ");
    }
    @Override
    public void onPostResume() {
        super.onPostResume();
        // pushNotificationsJson holds what onStart read or onPause last saved, so the list is
        // rebuilt from preferences on every return to the foreground.
        configPushElements = (ArrayList<ConfigData>) jsonAdapter.convertFromString(pushNotificationsJson);
        mListView.setAdapter(mConfigListAdapter);
        // clearData swaps in a new list, so items from an earlier rebuild are dropped before the
        // fresh objects are added.
        mConfigListAdapter.clearData();
        for (ConfigData item : configPushElements) {
            mConfigListAdapter.addItem(item);
        }
        mConfigListAdapter.notifyDataSetChanged();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // While the master switch is stored as on, the list is hidden outright before the parent
        // handles the menu item.
        if (getBooleanFromPreferences(this, key)) {
            mListView.setVisibility(View.GONE);
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Binds ConfigData items to rows of a title and a switch, keeping each row's views in a
     * ConfigHolder stored as the row's tag.
     */
    public class ConfigListCustomAdapter extends BaseAdapter {
       private LayoutInflater mInflater;
       private List<ConfigData> mData;
       public class ConfigHolder{
          public TextView textViewTitle;
          public Switch checkBoxvalue;
       }
       
       public ConfigListCustomAdapter(LayoutInflater layoutInflater) {
          this.mInflater = layoutInflater;
          this.mData = new ArrayList<ConfigData>();
       }
       public View getView(final int position, View convertView, ViewGroup parent) {
          final ConfigHolder holder;
          final ConfigData item = mData.get(position);
          if(convertView!=null){
              // A recycled view without a ConfigHolder tag is replaced by a freshly inflated row.
              if( convertView.getTag() instanceof ConfigHolder ){
                  holder = (ConfigHolder) convertView.getTag();
              } else {
                  convertView = mInflater.inflate(R.layout.configuration_push_list_item, parent, false);
                  holder = new ConfigHolder();
                  holder.textViewTitle = (TextView) convertView.findViewById(R.id.configuration_push_list_item_text);
                  holder.checkBoxvalue = (Switch)convertView.findViewById(R.id.configuration_push_list_item_checkbox);
                  convertView.setTag(holder);
              }
          } else {
              convertView = mInflater.inflate(R.layout.configuration_push_list_item, parent, false);
              holder = new ConfigHolder();
              holder.textViewTitle = (TextView) convertView.findViewById(R.id.configuration_push_list_item_text);
              holder.checkBoxvalue = (Switch)convertView.findViewById(R.id.configuration_push_list_item_checkbox);
              convertView.setTag(holder);
          }
          holder.textViewTitle.setText(item.description);
          // A recycled row's listener belongs to its old item, so it is dropped before the switch is set.
          holder.checkBoxvalue.setOnCheckedChangeListener(null);
          // DEFAULT shows defaultValue; otherwise the switch is on only for TRUE.
          if (item.currentValue == PUSH_CONFIG_VALUES.DEFAULT) {
              holder.checkBoxvalue.setChecked(item.defaultValue);
          } else  {
              holder.checkBoxvalue.setChecked(item.currentValue == PUSH_CONFIG_VALUES.TRUE);
          }
          // The item travels on the switch's tag so the listener works on the item bound to this
          // row.
          holder.checkBoxvalue.setTag(R.id.configuration_container, item);
          holder.checkBoxvalue.setOnCheckedChangeListener(new OnCheckedChangeListener() {
              public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                  Switch cb = (Switch) buttonView;
                  ConfigData itemConfig = (ConfigData)cb.getTag(R.id.configuration_container);
                  // A user toggle sets an explicit TRUE or FALSE, which replaces DEFAULT from then
                  // on.
                  if (isChecked) {
                      mConfigController.subscribeToChannel(itemConfig.name);
                     itemConfig.currentValue = PUSH_CONFIG_VALUES.TRUE;
                  } else {
                    mConfigController.unsubscribeToChannel(itemConfig.name);
                    itemConfig.currentValue = PUSH_CONFIG_VALUES.FALSE;
                  }
                  msg = (isChecked ?
                          getString(R.string.configuration_individual_on) :
                              getString(R.string.configuration_individual_off)) + " " +itemConfig.description;
                  showToast();
                  cb.setTag(R.id.configuration_container, itemConfig);
                  // Copies the new value into the matching element and recomputes ALL_TRUE_FLAG.
                  preferenceChanged(itemConfig);
              }
          });
          return convertView;
       }
       //*************
       // PUBLIC METHODS
       //*************
       public int getCount() {
          return mData.size();
       }
       public Object getItem(int pos) {
          return mData.get(pos);
       }
       public long getItemId(int pos) {
          return pos;
       }
       public int getItemViewType(int position) {
          return 0;
       }
       public int getViewTypeCount() {
          return 1;
       }
       //*************
       // DATA MANIPULATION
       //*************     
       public void addItem(final ConfigData item) {
          mData.add(item);
       }
       /**
        * Callers must call notifyDataSetChanged for the list to redraw.
        */
       public void clearData(){
           mData = new ArrayList<ConfigData>();
       }
    }
    public void saveBooleanInPreferences(Context context, String key, boolean value) {
        SharedPreferences sharedPref = context.getSharedPreferences("MyPreferences", MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPref.edit();
        edit.putBoolean(key, value);
        // commit writes synchronously, so a read right afterwards sees the value.
        edit.commit();
    }
    private boolean getBooleanFromPreferences(Context context, String key) {
        SharedPreferences sharedPref = context.getSharedPreferences("MyPreferences", MODE_PRIVATE);
        // A key that was never stored reads as false.
        return sharedPref.getBoolean(key, false);
    }
    public void preferenceChanged(ConfigData element) {
        //Change the preference field
        boolean alltrue = true;
        // The loop stops at the first element that is not TRUE, so alltrue stays true only if all
        // elements are TRUE; for [TRUE, FALSE, TRUE] it stops at the second, and the id match
        // reaches only the elements up to that point.
        for (ConfigData i : configPushElements) {
            if (i.id == element.id) {
                i.currentValue = element.currentValue;
            }
            if (i.currentValue != PUSH_CONFIG_VALUES.TRUE) {
                alltrue = false;
                break;
            } 
        }
        if (alltrue) {
            // Saved before the switch changes so that the master listener's preferenceAllChanged
            // sees the flag set and subscribes nothing more.
            saveBooleanInPreferences(this, ALL_TRUE_FLAG, true);
            mAllSwitch.setChecked(true);
        } else {    
            saveBooleanInPreferences(this, ALL_TRUE_FLAG, false);
        }
    }
}
