package app.util;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;
import android.widget.TextView;

import java.lang.reflect.Method;

/**
 * Captures screen size and density once from the default display. Sizes are then scaled against a
 * 1920x1080 reference and a 1280-dp-wide font reference. The scale getters throw until init has
 * run; later init calls do nothing.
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

    /**
     * Thrown as an Error, so callers catching Exception will not intercept it.
     */
    private static final void checkInitialized() {
        if (!initialized)
            throw new ExceptionInInitializerError(
                    "After initialization using the methods of this class.");
    }

    /**
     * A 720-pixel-high screen gives 0.6667, so scaleHeight(100) returns about 66.7.
     */
    public static final float getHeightScale() {
        checkInitialized();
        return screenHeight / 1080.0F;
    }

    public static final float scaleHeight(float height) {
        return getHeightScale() * height;
    }

    public static final float getWidthScale() {
        checkInitialized();
        return screenWidth / 1920.0F;
    }

    public static final float scaleWidth(float width) {
        return getWidthScale() * width;
    }

    public static final void init(Context context) {
        // Only the first call measures. A context passed later does not change the stored values.
        if (initialized)
            return;
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        display.getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        // Reflection is used to get the full physical height including system bars. If the
        // reflective call fails, screenHeight keeps its previous value, which is 0 on first use.
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt == Build.VERSION_CODES.HONEYCOMB_MR2) {
            try {
                Method method = display.getClass().getMethod(
                        "getRealHeight");
                screenHeight = (Integer) method.invoke(display, new Object[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (sdkInt > Build.VERSION_CODES.HONEYCOMB_MR2 && sdkInt < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                Method method = display.getClass().getMethod(
                        "getRawHeight");
                screenHeight = (Integer) method.invoke(display, new Object[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (sdkInt >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                Method method = display.getClass().getMethod(
                        "getRealMetrics", new Class[]{
                                DisplayMetrics.class
                        });
                method.invoke(display, new Object[]{
                        metrics
                });
                // getRealMetrics filled the same metrics object, so heightPixels now holds the
                // full height.
                screenHeight = metrics.heightPixels;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Fallback for older releases: the height excluding decorations.
            screenHeight = metrics.heightPixels;
        }
        density = metrics.density;
        scaledDensity = metrics.scaledDensity;
        initialized = true;
        // Screen width in dp over 1280. For example, 1920 px at density 1.5 is 1280 dp, giving
        // 1.0.
        fontScale = (screenWidth / density / 1280F);
        // Integer division happens before the float assignment. 1080 gives 180, and 1000 gives 166
        // rather than 166.67.
        heightUnit = screenHeight / 6;
        widthUnit = screenWidth / 6;
    }

    /**
     * Requires init first, because fontScale stays 0 until then and would give a zero text size.
     * With fontScale 1.5 a size of 20 becomes 30 dp.
     */
    public static final void setScaledTextSize(TextView tv, float fontSize) {
        // The scaled size is in dp.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontScale * fontSize);
    }
}
