/*
 * Turns a dotted resource name into an id from the app's package.
 */
package com.torlavio.sdk.utils;

import android.content.Context;

public class ResourceHelper {

    //"R.mipmap.ic_launcher" 按类型和名称在应用包内查找资源id，找不到为0
    public static int getResource(Context context, String name) {
        String[] parts = name.split("\\.");
        // The name needs at least three dot-separated parts, or parts[2] throws.
        return context.getResources().getIdentifier(parts[2], parts[1], context.getPackageName());
    }
}
