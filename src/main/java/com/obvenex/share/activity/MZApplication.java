/*
 * Empty Application subclass; it adds nothing to the platform default.
 */
package com.obvenex.share.activity;

import android.app.Application;

public class MZApplication extends Application{

}
