/*
 * Measures the device screen once, in the constructor, and caches width and height pairs for the
 * getters. It picks Display calls by SDK level to get a physical screen size and a display size.
 * It stores each pair as is in landscape and with its axes swapped in portrait. An emulation mode
 * can then replace the screen values. getScreenSizeOfDevice works apart from the cached fields: it
 * computes the diagonal in inches from the current resource display metrics.
 */
package com.lanmerix.lib;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;

// 螢幕本身的屬性、與屬於模擬機卻使用者會看到的解析度不一樣
// TODO: 螢幕本身的屬性是所有機種都不同，該如何蒐集? 而且不同Android版本可能也會影響

public class ecScreenProperty
{
    /**
     * Emulation mode applied at the end of the constructor; only iPhone_4 changes any value, and
     * every other constant keeps the measured sizes.
     */
    public enum DEVICE_EMULATE
    {
        iPhone_4,
        iPhone_5,
        iPhone_6,
        iPhone_6_Plus,
        Normal,
    }

    private static final String TAG = ecScreenProperty.class.getSimpleName();

    /**
     * Kept for the multi-window check in getWindowSize_from_API_24 and for the metrics in
     * getScreenSizeOfDevice.
     */
    private Activity mActivity;
    /**
     * The screen pair comes from the physical-size helpers and the display pair from the
     * display-size helpers; all four stay 0 when the orientation is neither landscape nor
     * portrait.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;
    private int displayWidth = 0;
    private int displayHeight = 0;

    // 依Android版本取得螢幕與顯示尺寸，再依模擬機種調整寬高
    public ecScreenProperty(Activity context, DEVICE_EMULATE device)
    {
        mActivity = context;
        Display display = mActivity.getWindowManager().getDefaultDisplay();

        Point screenSize = null;
        Point displaySize = null;
        // Cases 1 to 12 carry no break and fall through to the getWidth/getHeight call, so all of
        // them use the oldest API for both sizes; every branch assigns screenSize and displaySize,
        // so neither is null after the switch.
        switch (Build.VERSION.SDK_INT)
        {
            case 1://Android_1

            case 2://Android_1.1

            case 3://Android_1.5 Cupcake

            case 4://Android_1.6 Donut

            case 5://Android_2.0 Eclair

            case 6://Android_2.0.1 Eclair

            case 7://Android_2.1 Eclair

            case 8://Android_2.2-2.2.3 Froyo

            case 9://Android_2.3-2.3.2 Gingerbread

            case 10://Android_2.3.3-2.3.7

            case 11://Android_3.0 Honeycomb

            case 12://Android_3.1

                screenSize = getPhysicalSize_from_API_1(display);
                displaySize = screenSize;
                break;
            case 13://Android_3.2
            case 14://Android_4.0
            case 15://Android_4.0.3 Ice Cream Sandwich
            case 16://Android_4.1 Jelly Bean
                screenSize = getPhysicalSize_from_API_13(display);
                displaySize = screenSize;
                break;

            case 17://Android_4.2
            case 18://Android_4.3 Jelly Bean MR2
                screenSize = getPhysicalSize_from_API_17(display);
                displaySize = getDisplaySize_from_OS_14(display);
                break;

            case 19://Android_4.4 KitKat
            case 20://Android_4.4W
            case 21://Android_5.0 Lollipop
            case 22://Android_5.1
            case 23://Android_6.0 Marshmallow
                screenSize = getPhysicalSize_from_API_17(display);
                displaySize = getDisplaySize_from_OS_19(display);
                break;

            case 24://Android_7.0 Nougat
            case 25://Android_7.1
            case 26://Android_8.0 Oreo API_26
            case 27://Android_8.1 Oreo API_27
                screenSize = getPhysicalSize_from_API_17(display);
                displaySize = getWindowSize_from_API_24(display);
                break;

            // Any SDK level above 27 takes the same pair of calls as levels 24 to 27.
            default://Android_9.0 Pie后不知道，暂时先使用24的
                screenSize = getPhysicalSize_from_API_17(display);
                displaySize = getWindowSize_from_API_24(display);
                break;
        }

        // 如果是橫向拿到的是screenSize，如果是直向要高寬對調
        if(mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            ecLogUtil.ecLogInfo(TAG,"SCREEN_ORIENTATION_LANDSCAPE");
            screenWidth = screenSize.x;
            screenHeight = screenSize.y;
            displayWidth = displaySize.x;
            displayHeight = displaySize.y;
        }
        else if(mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            ecLogUtil.ecLogInfo(TAG,"SCREEN_ORIENTATION_PORTRAIT");

            // In portrait y goes into width and x into height: a Point of (1080, 1920) gives
            // screenWidth 1920 and screenHeight 1080.
            screenWidth = screenSize.y;
            screenHeight = screenSize.x;
            displayWidth = displaySize.y;
            displayHeight = displaySize.x;
        }

        // Runs after the orientation step, so an override replaces the already swapped values.
        switch(device)
        {
            case iPhone_4:
            {
                // Example: a scale of 1.35 sets screenHeight to (int)(640 * 1.35) = 864 and
                // screenWidth to (int)(864 * 1.5) = 1296; with scale 1 only the width is rebuilt
                // from the measured height.
                float scale = getInsideDeviceScale();
                if (scale != 1)
                    screenHeight =(int)(640 * scale);

                screenWidth = (int)(screenHeight * 1.5);

                break;
            }
            case iPhone_5:
                break;
            case iPhone_6:
                break;
            case iPhone_6_Plus:
                break;
            case Normal:

                break;
        }
    }

    /**
     * The constructor reaches this only for SDK levels 1 to 12, where the deprecated
     * getWidth/getHeight are the available calls.
     */
    private Point getPhysicalSize_from_API_1(Display display)
    {
        ecLogUtil.ecLogInfo(TAG, "getPhysicalSize_from_API_1");
        Point screenSize = new Point();
        screenSize.set(display.getWidth(),display.getHeight());
        return screenSize;
    }

    private Point getPhysicalSize_from_API_13(Display display)
    {
        ecLogUtil.ecLogInfo(TAG, "getPhysicalSize_from_API_13");
        Point screenSize = new Point();
        display.getSize(screenSize);//會拿到沒包含虛擬鍵/狀態欄的尺寸
        return screenSize;
    }

    private Point getDisplaySize_from_OS_14(Display display)
    {
        ecLogUtil.ecLogInfo(TAG,"getDisplaySize_from_OS_14");
        Point screenSize = new Point();
        display.getSize(screenSize);//會拿到沒包含虛擬鍵/狀態欄的尺寸
        return screenSize;
    }

    // API 19 以上拿到真實尺寸，否則為 0
    private Point getDisplaySize_from_OS_19(Display display)
    {
        Point outSize = new Point();
        // The constructor calls this only for levels 19 to 23, so the guard holds on those paths;
        // below KitKat the Point stays (0, 0).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            ecLogUtil.ecLogInfo(TAG,"getDisplaySize_from_OS_19");
            display.getRealSize(outSize);//拿到真實尺寸
        }

        return outSize;
    }

    // 螢幕的實際尺寸
    private Point getPhysicalSize_from_API_17(Display display)
    {
        Point outSize = new Point();
        // The constructor reaches this only from level 17 up, so getRealSize always fills the
        // Point on those paths.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            ecLogUtil.ecLogInfo(TAG,"getPhysicalSize_from_API_17");
            display.getRealSize(outSize);//拿到真實尺寸
        }

        return outSize;
    }

    // 如果是多窗模式，就使用metrics的尺寸，否則拿真實尺寸
    private Point getWindowSize_from_API_24(Display display)
    {
        ecLogUtil.ecLogInfo(TAG,"getWindowSize_from_API_24");
        Point outSize = new Point();

        // Below Nougat the Point stays (0, 0); the constructor calls this only from level 24 up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            boolean isMultiWindow = mActivity.isInMultiWindowMode();
            if (isMultiWindow)
            {
                // In multi-window mode the metrics' pixel width and height stand in for the full
                // real size of the panel.
                DisplayMetrics metric = new DisplayMetrics();
                mActivity.getWindowManager().getDefaultDisplay().getMetrics(metric);

                outSize.set(metric.widthPixels, metric.heightPixels);
            }
            else
                display.getRealSize(outSize);//拿到真實尺寸
        }

        return outSize;
    }

    public void GetEmulateSize()
    {

    }

    // 根據螢幕寬(pixels)、高，除以每英吋像素，算出螢幕的實際尺寸(英吋)
    public float getScreenSizeOfDevice()
    {
        // Reads the current resource metrics, not the cached fields, so the result follows the
        // live configuration. Example: 1080 px at 400 xdpi is 2.7 in, 1920 px at 400 ydpi is 4.8
        // in, and sqrt(2.7² + 4.8²) ≈ 5.51 in.
        DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
        double x = 0, y = 0;
        int width = dm.widthPixels;
        ecLogUtil.ecLogInfo(TAG,"screenProperty width:" + width);
        int height = dm.heightPixels;
        ecLogUtil.ecLogInfo(TAG,"screenProperty height:" + height);
        float x_ppi = dm.xdpi;
        ecLogUtil.ecLogInfo(TAG,"screenProperty w_ppi:" + x_ppi);
        float y_ppi = dm.ydpi;
        ecLogUtil.ecLogInfo(TAG,"screenProperty y_ppi:" + y_ppi);
        // Pixels divided by pixels per inch give each side in inches; the two squares feed the
        // hypotenuse computed next.
        x = Math.pow(width/x_ppi,2);
        y = Math.pow(height/y_ppi,2);
        double screenInches = Math.sqrt(x+y);

        return (float) screenInches;
    }

    /**
     * Returns the value fixed at construction; a later rotation does not refresh it unless a new
     * instance is built.
     */
    public int getScreenWidth()
    {
        return screenWidth;
    }

    public int getScreenHeight()
    {
        return screenHeight;
    }

    public int getDisplayWidth() {
        return displayWidth;
    }

    public int getDisplayHeight() {
        return displayHeight;
    }

    // 依照model回傳圖大小的調整比例，其他機種為1
    private float getInsideDeviceScale()
    {
        // The two listed model strings return 1.35 and 1.25; any other model returns 1, and then
        // iPhone_4 keeps the measured height.
        String model = android.os.Build.MODEL;
        ecLogUtil.ecLogInfo(TAG,"model:" + model);
        switch(model)
        {
            case "MI 3C":
                return 1.35f;

            case "m2 note":
                return 1.25f;
        }

        return 1.f;
    }
}
