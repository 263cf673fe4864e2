// Stand-in for Play Core asset delivery's AssetPackStatus (not served by the registry): the status
// codes, as compile-time constants.
package com.google.android.play.core.assetpacks.model;

public @interface AssetPackStatus {
    int UNKNOWN = 0;
    int PENDING = 1;
    int DOWNLOADING = 2;
    int TRANSFERRING = 3;
    int COMPLETED = 4;
    int FAILED = 5;
    int CANCELED = 6;
    int WAITING_FOR_WIFI = 7;
    int NOT_INSTALLED = 8;
}
