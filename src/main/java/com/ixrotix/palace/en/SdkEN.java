/*
 * ForeignSdk subclass whose getChannelId reports the channel as "en".
 */
package com.ixrotix.palace.en;

import com.ixrotix.foreign.ForeignSdk;

public class SdkEN extends ForeignSdk
{
    protected static String TAG = "SdkEn";

    public String getChannelId()
    {
        return "en";
    }
}
