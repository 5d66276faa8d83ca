// Stand-in for the Flutter engine's FlutterApplication (a host, not rebuilt): a plain Application.
package io.flutter.app;

import android.app.Application;

public class FlutterApplication extends Application {
}
