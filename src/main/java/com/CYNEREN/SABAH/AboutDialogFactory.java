package com.CYNEREN.SABAH;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogFactory { 

 static AlertDialog createAboutDialog(
     Context context){
  String dialogTitle = context.getString(
      R.string.about_dialog_title
      , context.getString(R.string.app_name));
  // The same themed context inflates the view and builds the dialog, so both take the AboutDialog
  // style, while the caller's context still resolves the strings.
  Context dialogContext =
      new ContextThemeWrapper(context
          , R.style.AboutDialog);
  View rootView = View.inflate(dialogContext
      , R.layout.about_dialog, null);
  TextView textView = (TextView) rootView
      .findViewById(R.id.app_version);
  if (textView != null){
   // fromHtml turns any markup in the formatted resource string into styled text rather than
   // literal tags.
   textView.setText(Html.fromHtml(
       context.getString(R.string.about_dialog_app_version
           , getVersionName(context))));
  }
  TextView developerView = (TextView)rootView
      .findViewById(R.id.app_developer);
  if (developerView != null){
   developerView.setText(Html.fromHtml(
       context.getString(R.string.about_dialog_developed_by
           , "<b>Example Studio</b>")));
   developerView.setVisibility(View.VISIBLE);
  }
  textView = (TextView)rootView
      .findViewById(R.id.build_version);
  if (textView != null){
   textView.setText(
       context.getString(R.string.about_dialog_build_version
           ,"4.6.2/336"));
  }
  textView = (TextView)rootView
      .findViewById(R.id.copyright);
  if (textView != null){
   textView.setText(context.getString(
       R.string.about_dialog_copyright, "2016"));
  }
  // The separator is forced visible, while the three branding views, the custom text and the
  // analytics notice are hidden, whatever the layout declares.
  View hiddenView = rootView.findViewById(
      R.id.about_separator);
  if (hiddenView != null){
   hiddenView.setVisibility(View.VISIBLE);
  }
  hiddenView = rootView.findViewById(R.id.about_andromo);
  if (hiddenView != null){
   hiddenView.setVisibility(View.GONE);
  }
  hiddenView = rootView.findViewById(R.id.andromo_logo);
  if (hiddenView != null){
   hiddenView.setVisibility(View.GONE);
  }
  hiddenView = rootView.findViewById(R.id.andromo_banner);
  if (hiddenView != null){
   hiddenView.setVisibility(View.GONE);
  }
  textView = (TextView)rootView.findViewById(R.id.custom_text);
  if (textView != null){
   textView.setVisibility(View.GONE);
  }
  AnalyticsHelper.isEnabled();
  hiddenView = rootView.findViewById(R.id.analytics_notice);
  if (hiddenView != null){
   hiddenView.setVisibility(View.GONE);
  }
  // A null listener on the OK button means a click only dismisses the dialog.
  return new AlertDialog.Builder(dialogContext)
      .setTitle(dialogTitle)
      .setView(rootView)
      .setPositiveButton(android.R.string.ok, null)
      .setIcon(R.drawable.ic_launcher_icon)
      .create();
 }

 /**
  * Returns the versionName from this app's own PackageInfo. If the lookup throws
  * NameNotFoundException, the empty catch leaves the initial empty string to be returned.
  */
 private static String getVersionName(Context context){
  String versionName = "";
  try {
   PackageManager manager = context.getPackageManager();
   PackageInfo info = manager.getPackageInfo(
       context.getPackageName()
       , PackageManager.GET_META_DATA);
   versionName = info.versionName;
  } catch (PackageManager.NameNotFoundException e){
  }
  return versionName;
 }
}
