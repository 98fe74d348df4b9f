/*
 * Base Application that holds the current CoreActivity and routes navigation, dialogs, snackbars,
 * progress and keyboard calls through it. The reference is only set from outside through
 * setCurrentActivity; while it is null most UI helpers do nothing, and startActivity falls back to
 * the application context with a new-task flag. It installs MultiDex before anything else runs and
 * also offers screen, version, clipboard, connectivity and string-resource lookups.
 */
package vn.velvatec.core;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.multidex.MultiDex;

public abstract class CoreApplication extends Application {
  /**
   * Set by callers through setCurrentActivity; nothing in this class clears it, so it keeps
   * whatever was stored last.
   */
  private CoreActivity currentActivity;

  @Override public void onCreate() {
    super.onCreate();
  }

  @Override protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    // MultiDex has to be installed here, before onCreate, so that classes in secondary dex files
    // can be loaded.
    MultiDex.install(this);
  }

  @Override public void onTerminate() {
    super.onTerminate();
  }

  public CoreActivity getCurrentActivity() {
    return currentActivity;
  }

  public void setCurrentActivity(CoreActivity currentActivity) {
    this.currentActivity = currentActivity;
  }

  public int getScreenWidth() {
    // Read from the current display metrics, so width and height follow the current orientation.
    return getResources().getDisplayMetrics().widthPixels;
  }

  public int getScreenHeight() {
    return getResources().getDisplayMetrics().heightPixels;
  }

  public int getVersionCode() {
    PackageManager pm = getPackageManager();
    try {
      PackageInfo pInfo = pm.getPackageInfo(getPackageName(), 0);
      return pInfo.versionCode;
    } catch (PackageManager.NameNotFoundException e) {
    }
    // 0 when the package cannot be found; getVersionName returns an empty string in the same case.
    return 0;
  }

  public String getVersionName() {
    PackageManager pm = getPackageManager();
    try {
      PackageInfo pInfo = pm.getPackageInfo(getPackageName(), 0);
      return pInfo.versionName;
    } catch (PackageManager.NameNotFoundException e) {
    }
    return "";
  }

  public void startActivity(Class activity, int flags) {
    startActivity(activity, null, flags);
  }

  public void startActivity(Class activity) {
    startActivity(activity, null, 0);
  }

  public void startActivity(Class activity, Bundle extras) {
    startActivity(activity, extras, 0);
  }

  public void startActivity(Class activity, Bundle extras,
      int flags) {
    Intent intent;
    // Starting from the current activity keeps the new screen in its task; the application context
    // has no task, so Android needs FLAG_ACTIVITY_NEW_TASK in that case.
    if (currentActivity != null) {
      intent = new Intent(currentActivity, activity);
    } else {
      intent = new Intent(this, activity);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    // Zero means no extra flags; only positive values are added.
    if (flags > 0) {
      intent.addFlags(flags);
    }
    if (extras != null) {
      intent.putExtras(extras);
    }
    if (currentActivity != null) {
      currentActivity.startActivity(intent);
    } else {
      startActivity(intent);
    }
  }

  public void startActivityForResult(Class activity, int requestCode) {
    startActivityForResult(activity, null, requestCode);
  }

  public void startActivityForResult(Class activity, Bundle extras,
      int requestCode) {
    // A result can only come back to an activity, so with no current activity the request is
    // dropped.
    if (currentActivity == null) return;
    Intent intent = new Intent(currentActivity, activity);
    if (extras != null) {
      intent.putExtras(extras);
    }
    currentActivity.startActivityForResult(intent, requestCode);
  }

  public void showSnackBarMessage(String contentMsg) {
    // Above API 17 the message goes to the activity's top snackbar; on older releases it is shown
    // as an alert dialog instead.
    if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
      if (currentActivity != null) {
        currentActivity.showTopSnackBar(contentMsg);
      }
    } else {
      showMessageDialog(contentMsg);
    }
  }


  public void showProgressDialog(final String message) {
    if (currentActivity != null) {
      currentActivity.showProgressDialog(message);
    }
  }

  public void showProgressDialog() {
    if (currentActivity != null) {
      // Fixed default message for callers that pass none.
      currentActivity.showProgressDialog("Đang lấy dữ liệu…");
    }
  }

  public void hideProgressDialog() {
    if (currentActivity != null) {
      currentActivity.hideProgressDialog();;
    }
  }

  public void showMessageDialog(String contentMsg) {
    if (currentActivity != null) {
      // A single Ok button and no negative button; with a null listener, Ok just closes the
      // dialog.
      currentActivity.showDialog("Alert", contentMsg, null, null, "Ok", null);
    }
  }

  public void showMessageDialog(String contentMsg,
      DialogInterface.OnClickListener allowAction) {
    if (currentActivity != null) {
      currentActivity.showDialog("Alert", contentMsg, null, null, "Ok", allowAction);
    }
  }

  public void showConfirmDialog(String contentMess,
      DialogInterface.OnClickListener allowClickListen) {
    if (currentActivity != null) {
      // Yes runs the given listener, while No has no listener and only dismisses.
      currentActivity.showDialog("Confirmation", contentMess, "No", null, "Yes", allowClickListen);
    }
  }

  public void copyText(String text) {
    // Empty or null text leaves the clipboard unchanged; the clip label is an empty string.
    if (TextUtils.isEmpty(text)) return;
    ClipboardManager clipboard =(ClipboardManager) getSystemService(Activity.CLIPBOARD_SERVICE);
    clipboard.setPrimaryClip(ClipData.newPlainText("", text));
  }

  public void hideSoftKeyboard() {
    if (currentActivity == null) return;
    hideSoftKeyboard(currentActivity.getCurrentFocus());
  }

  public void hideSoftKeyboard(View currentFocus) {
    InputMethodManager inputManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
    if (currentFocus != null) {
      inputManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
    }
  }

  public void showSoftKeyboard(int timeShow) {
    showSoftKeyboard(null, timeShow);
  }

  public void showSoftKeyboard(View focus, int timeShow) {
    // Handler() binds to the calling thread's looper, and timeShow is the delay in milliseconds.
    // currentActivity and the fallback focus are read when the delay ends, not at call time.
    new Handler().postDelayed(new Runnable() {
      @Override public void run() {
        if (currentActivity == null) return;
        InputMethodManager imm = (InputMethodManager) currentActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View currentFocus = focus;
        if (currentFocus == null) {
          currentFocus = currentActivity.getCurrentFocus();
        }
        if (currentFocus != null) {
          imm.showSoftInput(currentFocus, 0);
        }
      }
    }, timeShow);
  }

  public boolean hasInternetConnection() {
      ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
      // False when there is no active network; otherwise the network's connected state.
      return activeNetwork != null && activeNetwork.isConnected();
  }

  private boolean isInternetAvailable() {
    ConnectivityManager cm =
            (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    boolean res = false;
    // API 23 and later checks the active network's transports: wifi, cellular, ethernet or VPN
    // counts as available, whether or not the link is validated.
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
      Network nw = cm.getActiveNetwork();
      if (nw == null) return false;
      NetworkCapabilities actNw = cm.getNetworkCapabilities(nw);
      if (actNw == null) return false;
      res = actNw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
              actNw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
              actNw.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
              actNw.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
    } else {
      NetworkInfo nwInfo = cm.getActiveNetworkInfo();
      if (nwInfo == null) return false;
      // Older releases check only the network type, and VPN is not among the accepted types.
      res = nwInfo.getType() == ConnectivityManager.TYPE_WIFI
              || nwInfo.getType() == ConnectivityManager.TYPE_MOBILE
              || nwInfo.getType() == ConnectivityManager.TYPE_ETHERNET;
    }
    return res;
  }

  public String getStringByKey(String key) {
    // The lowercased key is looked up and the original key is the fallback. Example: "Hello" looks
    // up string resource "hello" and returns "Hello" if none exists. A null key throws before the
    // lookup.
    return getStringByKey(key.toLowerCase(), key);
  }

  public String getStringByKey(String key, String defValue) {
    String value;
    try {
      // getIdentifier returns 0 for an unknown name and getString(0) throws, so the catch turns a
      // missing resource into defValue.
      value = getString(getResources().getIdentifier(key, "string", getPackageName()));
    } catch (Exception e) {
      value = defValue;
    }
    return value;
  }

  public void actionCall(String number){
    Intent myIntent = new Intent(Intent.ACTION_VIEW);
    // ACTION_VIEW with a tel: URI opens the dialer with the number filled in instead of placing
    // the call; nothing happens without a current activity.
    myIntent.setData(Uri.parse("tel:" + number));
    if (currentActivity != null) {
      currentActivity.startActivity(myIntent);
    }
  }

  public void startNewActivity(Context context, String packageName) {
    // Opens the installed app's launch activity, or that package's store details page when no
    // launch intent exists.
    Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
    if (intent == null) {
      intent = new Intent(Intent.ACTION_VIEW);
      intent.setData(Uri.parse("market://details?id=" + packageName));
    }
    // NEW_TASK lets this start an activity even when the given context is not an activity.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }
}
