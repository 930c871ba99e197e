package app.util;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.TextView;

import java.lang.reflect.Method;

/**
 * Scales layouts against a 1920x1080 design. init must run before the scale getters, which throw
 * otherwise.
 */
public class ScreenUtils {
    private static int screenWidth;
    private static int screenHeight;

    private static float density = 1.0F;

    private static float scaledDensity = 1.0F;

    private static float widthUnit;

    private static float heightUnit;

    private static float fontScale;

    private static boolean initialized;

    private static final void checkInitialized() {
        if (!initialized)
            throw new ExceptionInInitializerError(
                    "After initialization using the methods of this class.");
    }

    public static final float getHeightScale() {
        checkInitialized();
        // For example, a screen 720 pixels high gives 720 / 1080 = 0.667.
        return (float) screenHeight / 1080.0F;
    }

    public static final float scaleHeight(float height) {
        return getHeightScale() * height;
    }

    public static final float getWidthScale() {
        checkInitialized();
        return (float) screenWidth / 1920.0F;
    }

    public static final float scaleWidth(float width) {
        return getWidthScale() * width;
    }

    public static final void init(Context act) {
        // Later calls return at once, so the metrics are fixed at the first init.
        if (initialized)
            return;
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = ((WindowManager) act
                .getSystemService("window")).getDefaultDisplay();
        display.getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        // Full panel height comes from hidden or newer Display methods called by reflection. If
        // the call throws, screenHeight stays 0.
        int i = Build.VERSION.SDK_INT;
        if (i == 13) {
            try {
                Method method = display.getClass().getMethod(
                        "getRealHeight");
                screenHeight = (Integer) method.invoke(display, new Object[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (i > 13 && i < 17) {
            try {
                Method method = display.getClass().getMethod(
                        "getRawHeight");
                screenHeight = (Integer) method.invoke(display, new Object[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (i >= 17) {
            try {
                Method method = display.getClass().getMethod(
                        "getRealMetrics", new Class[]{
                                DisplayMetrics.class
                        });
                method.invoke(display, new Object[]{
                        metrics
                });
                screenHeight = metrics.heightPixels;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            screenHeight = metrics.heightPixels;
        }
        density = metrics.density;
        scaledDensity = metrics.scaledDensity;
        initialized = true;
        // Compares width in dp with 1280. A 1920-pixel screen at density 1.5 is 1280 dp, so
        // fontScale is 1.
        fontScale = ((float) screenWidth / density / 1280F);
        // Integer division happens before widening to float, so a height of 1000 gives 166, not
        // 166.67.
        heightUnit = screenHeight / 6;
        widthUnit = screenWidth / 6;
    }

    public static final void setScaledTextSize(TextView tv, float fontSize) {
        // Unit 1 is COMPLEX_UNIT_DIP, so the scaled size is in dp.
        tv.setTextSize(1, fontScale * fontSize);
    }
}
