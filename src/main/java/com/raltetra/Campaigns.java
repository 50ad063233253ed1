/*
 * Holds one campaign parsed from the XML file: image, icon and click URLs, an Android package
 * name, and per-platform support flags.
 */
package com.raltetra;

import android.net.Uri;

public class Campaigns {
    public String imageUrl = null, iconUrl, clickUrl, label;
    public Uri imageUri;
    public String androidPackageName;
    public boolean androidSupported, webSupported, iosSupported;
}
