/*
 * Extends MultiDexApplication without adding members, keeping its multidex installation unchanged.
 */
package com.lanmerix.threekc.alipay;

import android.support.multidex.MultiDexApplication;

public class ecApplication extends MultiDexApplication
{
}
