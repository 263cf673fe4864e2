/*
 * Supplies the in-app product list, sets the inherited playCoreEnabled flag at class load, and
 * loads the native game library before the host's onCreate runs.
 */
package com.belrebex.hitmanbloodmoney_android;

import android.os.Bundle;

import com.belrebex.framework.HostActivity;

public class MainActivity extends HostActivity {
  @Override
  public final String[] getInAppProductsList() {
    return new String[] {
      // SKU products
      "Demo.FullGame",
    };
  }

    static {
      playCoreEnabled = true;
    }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    // The library is loaded before super.onCreate runs.
    System.loadLibrary("HitmanBloodMoney");

    super.onCreate(savedInstanceState);
  }
}
