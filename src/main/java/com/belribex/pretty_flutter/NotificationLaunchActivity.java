/*
 * Opens MainActivity for a notification link and then closes itself. The intent data must be a URI
 * with scheme "comicsgirl" and host "notification"; a missing or different value just finishes
 * without launching anything.
 */
package com.belribex.pretty_flutter;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

public class NotificationLaunchActivity extends Activity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Uri uri = getIntent().getData();
    if (uri == null) {
      finish();
      return;
    }

    String scheme = uri.getScheme();
    if (!"comicsgirl".equals(scheme)) {
      finish();
      return;
    }

    String host = uri.getHost();
    if (host == null) {
      finish();
      return;
    }

    if (!"notification".equals(host)) {
      finish();
      return;
    }

    MainActivity.launch(this, uri);
    finish();
  }
}
