/*
 * Static helpers for unit conversion, screen measurement, theme lookups, spinner sizing, grid span
 * choice and bitmap blurring. They also keep a RecyclerView's top padding and scroll offset in
 * step with a toolbar container that can be translated out of view. Many methods branch on
 * Build.VERSION.SDK_INT, using the public API where it exists and reflection or deprecated calls
 * on older releases. updateRecyclerView ties several helpers together: it reads the toolbar
 * height, the toolbar container of the enclosing PageFragment and isAllItemsVisible. It then sets
 * the padding, the refresh indicator offset, the scroll position and the scroll listener's offset,
 * in that order.
 */
package gs.kama.myfriends.app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.ui.fragment.BaseFragment;
import gs.kama.myfriends.app.ui.fragment.PageFragment;
import gs.kama.myfriends.app.ui.listener.HidingScrollListener;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class UIUtils {

    /**
     * Added in raw pixels, not dp, to the padded content top to give the end position of the
     * pull-to-refresh indicator.
     */
    private static final int DEFAULT_CIRCLE_TARGET = 64;

    private UIUtils() {
    }

    /**
     * The float result is truncated, not rounded: 5dp at density 1.5 gives 7.5 and returns 7.
     */
    public static int convertDpToPixels(Context context, float dp) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
        return (int) px;
    }

    /**
     * Divides by density as a float, so 15px at density 1.5 gives 10.0dp.
     */
    public static float convertPixelsToDp(Context context, int px) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = px / metrics.density;
        return dp;
    }

    /**
     * Returns the size Display reports for apps, which can leave out system bars; releases before
     * API 13 use the deprecated getWidth and getHeight.
     */
    @SuppressLint("NewApi")
    public static Point getScreenSize(Context context) {
        Point screenSize = new Point();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(screenSize);
        } else {
            screenSize.x = display.getWidth();
            screenSize.y = display.getHeight();
        }
        return screenSize;
    }

    /**
     * Aims at the full physical display size, bars included. From API 17 it uses getRealMetrics,
     * on API 14 to 16 the hidden getRawWidth and getRawHeight through reflection, and otherwise
     * the app-visible size.
     */
    @SuppressLint("NewApi")
    public static Point getRealScreenSize(Context context) {
        Point realSize = new Point();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics metrics = new DisplayMetrics();
            display.getRealMetrics(metrics);
            realSize.x = metrics.widthPixels;
            realSize.y = metrics.heightPixels;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                realSize.x = (Integer) mGetRawW.invoke(display);
                realSize.y = (Integer) mGetRawH.invoke(display);
            } catch (Exception e) {
                realSize.x = display.getWidth();
                realSize.y = display.getHeight();
                L.e("Couldn't use reflection to get the real display metrics.");
            }
        } else {
            realSize.x = display.getWidth();
            realSize.y = display.getHeight();
        }
        return realSize;
    }

    /**
     * setBackgroundResource can replace the view's padding with the new drawable's padding, so the
     * four values are saved first and written back afterwards. Left and right are restored as left
     * and right, not start and end.
     */
    public static void setBackgroundResourceWithPadding(View view, int resId) {
        int startPadding = view.getPaddingLeft();
        int endPadding = view.getPaddingRight();
        int topPadding = view.getPaddingTop();
        int bottomPadding = view.getPaddingBottom();
        view.setBackgroundResource(resId);
        view.setPadding(startPadding, topPadding, endPadding, bottomPadding);
    }

    /**
     * original must hold at least one char, since charAt(0) is read with no length check. A first
     * char with no upper-case form is kept as is.
     */
    public static String capitalizeFirstLetter(String original) {
        return Character.toUpperCase(original.charAt(0)) + original.substring(1);
    }

    /**
     * Uses the default locale's number pattern and only swaps the grouping separator for a space;
     * with grouping by three, 1234567 becomes "1 234 567".
     */
    public static String getFormattedAmount(int amount) {
        DecimalFormat decimalFormat = new DecimalFormat();
        DecimalFormatSymbols decimalFormateSymbol = new DecimalFormatSymbols();
        decimalFormateSymbol.setGroupingSeparator(' ');
        decimalFormat.setDecimalFormatSymbols(decimalFormateSymbol);
        return decimalFormat.format(amount);
    }

    /**
     * Multiplies the HSV value component by saturationCoefficient, so 0.8 turns a value of 1.0
     * into 0.8. HSVToColor(float[]) returns an opaque colour, so any alpha in color is not kept.
     */
    public static int makeColorDarker(float saturationCoefficient, int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] = hsv[2] * saturationCoefficient;
        return Color.HSVToColor(hsv);
    }

    /**
     * A detached fragment gives a null activity, which the Context overload turns into 0.
     */
    public static int getToolbarHeight(Fragment fragment) {
        return getToolbarHeight(fragment.getActivity());
    }

    /**
     * Reads actionBarSize from the theme in pixels, giving 0 when it is unset or the context is
     * null. The TypedArray is recycled once the value is read.
     */
    public static int getToolbarHeight(Context context) {
        int toolbarHeight = 0;
        if (context != null) {
            TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(new int[]{R.attr.actionBarSize});
            toolbarHeight = (int) styledAttributes.getDimension(0, 0);
            styledAttributes.recycle();
        }
        return toolbarHeight;
    }

    /**
     * parent must be a Spinner whose adapter is a BaseAdapter. The item at position
     * itemToMeasureId is built fresh and measured with no size limit. Its width plus
     * totalAddedPadding, given in dp, becomes the spinner's fixed layout width. Nothing happens
     * for an empty adapter.
     */
    public static void fixSpinnerWidth(Context context, AdapterView<?> parent, int itemToMeasureId,
                                       int totalAddedPadding) {
        Spinner spinner = (Spinner) parent;

        if (spinner != null) {
            BaseAdapter adapter = (BaseAdapter) spinner.getAdapter();
            if (adapter != null && adapter.getCount() > 0) {
                int width = 0;
                View listItem = adapter.getView(itemToMeasureId, null, parent);
                if (listItem != null) {
                    listItem.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                    width += listItem.getMeasuredWidth();

                    // user should specify the margin with code directly in dp
                    width += convertDpToPixels(context, totalAddedPadding);
                    ViewGroup.LayoutParams params = spinner.getLayoutParams();
                    params.width = width;
                    spinner.setLayoutParams(params);
                }
            }
        }
    }

    /**
     * Phones always get 1 span. On tablets in portrait, lists and grids up to 7 inches get 1,
     * larger grids 2. In landscape, lists and grids up to 9 inches get 2, larger grids 3. A
     * 10-inch tablet in landscape grid mode therefore gets 3.
     */
    public static int getGridSpansCount(Context context, boolean isGridView) {
        int spanCount = 1;
        if (!AndroidUtils.isMobile()) {
            double size = getTabletSize(context);
            L.i("tabletSize: " + size);
            if (AndroidUtils.isPortrait()) {
                if (isGridView) {
                    spanCount = size <= 7d ? 1 : 2;
                } else {
                    spanCount = 1;
                }
            } else {
                if (isGridView) {
                    spanCount = size <= 9 ? 2 : 3;
                } else {
                    spanCount = 2;
                }
            }
        }

        return spanCount;
    }

    /**
     * Uses the same 7 and 9 inch thresholds as getGridSpansCount, so the buttons show exactly when
     * grid and list would get different span counts. Phones and a null context give false.
     */
    public static boolean canShowListGridButtons(Context context) {
        boolean canShowListButton = true;
        if (!AndroidUtils.isMobile() && context != null) {
            // tablet
            double size = getTabletSize(context);
            L.i("tabletSize: " + size);
            if (AndroidUtils.isPortrait()) {
                canShowListButton = size > 7d;
            } else {
                canShowListButton = size > 9;
            }
        } else {
            canShowListButton = false;
        }
        return canShowListButton;
    }

    /**
     * Divides both pixel dimensions by densityDpi and takes the diagonal: 1920x1200 at 240 dpi
     * gives 8 by 5 inches, about 9.43. getMetrics describes the app area, so bars can make the
     * value smaller than the physical screen.
     */
    public static double getTabletSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);

        int widthPixels = dm.widthPixels;
        int heightPixels = dm.heightPixels;

        // Screen diagonal in inches
        double x = (double) widthPixels / dm.densityDpi;
        double y = (double) heightPixels / dm.densityDpi;
        double screenInches = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));

        return screenInches;
    }

    /**
     * Returns a new ARGB_8888 bitmap of the input's size with the blur drawn into it. The radius
     * is first clamped into the range ScriptIntrinsicBlur accepts: 0 or less becomes 0.1, and 30
     * becomes 25.
     */
    public static Bitmap blurRenderScript(Context context, Bitmap smallBitmap, float radius) {
        //check radius range
        if (radius <= 0) {
            radius = 0.1f;
        } else if (radius > 25) {
            radius = 25;
        }

        try {
            // The input is copied to ARGB_8888 so it matches the four-byte U8_4 element the blur
            // uses; if the copy throws, the original bitmap is used as is.
            smallBitmap = RGB565toARGB888(smallBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Bitmap bitmap = Bitmap.createBitmap(smallBitmap.getWidth(),
                smallBitmap.getHeight(), Bitmap.Config.ARGB_8888);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //renderscript usage
            RenderScript renderScript = RenderScript.create(context);

            Allocation blurInput = Allocation.createFromBitmap(renderScript,
                    smallBitmap);
            Allocation blurOutput = Allocation.createFromBitmap(renderScript,
                    bitmap);

            ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(renderScript,
                    Element.U8_4(renderScript));
            blur.setInput(blurInput);
            blur.setRadius(radius);// 0 < radius <= 25
            blur.forEach(blurOutput);

            blurOutput.copyTo(bitmap);
            renderScript.destroy();
        } else {
            // Older releases draw the source into the new bitmap and pass it to FastBlur. The int
            // cast drops the fraction, so the 0.1 minimum becomes 0.
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setFlags(Paint.FILTER_BITMAP_FLAG);
            canvas.drawBitmap(smallBitmap, 0, 0, paint);
            bitmap = FastBlur.doBlur(bitmap, (int) radius, true);
        }

        return bitmap;
    }

    //convert 565 to 8888
    private static Bitmap RGB565toARGB888(Bitmap img) throws Exception {
        // getPixels returns ARGB ints whatever the source config, so this copies any bitmap into
        // ARGB_8888, holding one int per pixel in memory meanwhile.
        int numPixels = img.getWidth() * img.getHeight();
        int[] pixels = new int[numPixels];

        //Get pixels.  Each int is the color values for one pixel.
        img.getPixels(pixels, 0, img.getWidth(), 0, 0, img.getWidth(),
                img.getHeight());

        //Create a Bitmap of the appropriate format.
        Bitmap result = Bitmap.createBitmap(img.getWidth(), img.getHeight(),
                Bitmap.Config.ARGB_8888);

        //Set RGB pixels.
        result.setPixels(pixels, 0, result.getWidth(), 0, 0, result.getWidth(),
                result.getHeight());
        return result;
    }

    /**
     * The theme-aware getDrawable overload is used from Lollipop on; older releases load the
     * drawable without a theme.
     */
    public static Drawable getDrawable(FragmentActivity activity, int drawableId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return activity.getResources().getDrawable(drawableId, activity.getTheme());
        } else {
            return activity.getResources().getDrawable(drawableId);
        }
    }

    /**
     * Two spaces are appended and the image covers only the last one, leaving the first as a gap:
     * "Hi" becomes "Hi  " with the image spanning index 3 to 4.
     */
    public static SpannableString getImageSpannableString(Context context, String text, int drawableResId) {
        ImageSpan imageSpan = new ImageSpan(context, drawableResId);
        text = text + "  ";
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(imageSpan, text.length() - 1, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Returns {0, 0} for a null view, otherwise the view's top-left corner in screen coordinates.
     */
    public static int[] getViewPosition(View view) {
        int[] viewPosition = new int[]{0, 0};
        if (view != null) {
            view.getLocationOnScreen(viewPosition);
        }

        return viewPosition;
    }

    /**
     * Looks up the platform's status_bar_height dimension by name; returns 0 when it does not
     * exist or the lookup throws.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        try {
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = context.getResources().getDimensionPixelSize(resourceId);
            }
        } catch (Exception e) {
            L.e("Error getting status bar height", e);
        }
        return result;
    }

    /**
     * Lollipop has a public setter. Older releases call a hidden method through reflection, whose
     * name differs before Jelly Bean. Below Ice Cream Sandwich a NoSuchMethodException is thrown
     * so that the shared catch logs it, and the call has no effect.
     */
    public static void setShowSoftInputOnFocus(EditText editText, boolean showSoftInput) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            editText.setShowSoftInputOnFocus(showSoftInput);
        } else {
            String methodName;

            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    methodName = "setShowSoftInputOnFocus";
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    methodName = "setSoftInputShownOnFocus";
                } else {
                    throw new NoSuchMethodException();
                }

                Method method = editText.getClass().getMethod(methodName, boolean.class);
                method.setAccessible(true);
                method.invoke(editText, showSoftInput);
            } catch (Exception e) {
                L.e("Can't disable keyboard for view", e);
            }
        }
    }

    /**
     * The container is read from the parent of parentFragment, and only when that parent is a
     * PageFragment; otherwise the result is null.
     */
    @Nullable
    public static View getToolbarContainer(@Nullable Fragment parentFragment) {
        View storedToolbarContainer = null;
        if (parentFragment != null && parentFragment.getParentFragment() instanceof PageFragment) {
            PageFragment pageFragment = (PageFragment) parentFragment.getParentFragment();
            storedToolbarContainer = pageFragment.getToolbarContainer();
        }

        return storedToolbarContainer;
    }

    /**
     * Same as the four-argument version with no SwipeRefreshLayout to move.
     */
    public static void updateRecyclerView(@Nullable BaseFragment fragment,
                                          @Nullable RecyclerView recyclerView,
                                          @Nullable HidingScrollListener scrollListener) {
        updateRecyclerView(fragment, recyclerView, null, scrollListener);
    }

    /**
     * Does nothing unless fragment, recyclerView and its layout manager are all present.
     */
    public static void updateRecyclerView(@Nullable BaseFragment fragment,
                                          @Nullable RecyclerView recyclerView,
                                          @Nullable SwipeRefreshLayout refreshLayout,
                                          @Nullable HidingScrollListener scrollListener) {
        if (fragment != null && recyclerView != null) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager != null) {
                // Content is not scrolling during resize of RecyclerView
                recyclerView.stopScroll();

                // Actionbar/toolbar height
                int toolbarHeight = getToolbarHeight(fragment.getContext());
                // Tabs height
                int tabsHeight = 0;
                // Tabs count only when the page fragment's tabs are visible, and then with the
                // fixed tabs_height dimension rather than their measured height.
                if (fragment.getPageFragment() != null
                        && fragment.getPageFragment().getTabs() != null
                        && fragment.getPageFragment().getTabs().getVisibility() == View.VISIBLE) {
                    // TODO: use fragment.getPageFragment().getTabs().getHeight()
                    tabsHeight = fragment.getResources().getDimensionPixelSize(R.dimen.tabs_height);
                }
                int hideableContainerHeight = 0;

                View toolbarContainer = getToolbarContainer(fragment);
                if (toolbarContainer != null) {
                    // Holds the container's current translationY, truncated to int; it becomes the
                    // scroll offset used below.
                    hideableContainerHeight = (int) toolbarContainer.getTranslationY();
                }
                boolean emptyListBox = (layoutManager.getItemCount() == 0);
                int yOffset = toolbarHeight + tabsHeight;
                // Take toolbar 56, tabs 48 and a translation of -56. An empty list gets padding
                // 104 and offset 0. A list whose items all fit gets padding 48 and offset -56. A
                // longer list keeps padding 104 with offset -56.
                if (emptyListBox) {
                    // Empty list: the toolbar is kept fully shown
                    hideableContainerHeight = 0;
                } else if (isAllItemsVisible(layoutManager)) {
                    // All items fit on screen, so the padding follows the toolbar translation
                    yOffset += hideableContainerHeight;
                }
                recyclerView.setPadding(recyclerView.getPaddingLeft(), yOffset,
                        recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());
                if (refreshLayout != null) {
                    // The indicator starts at the toolbar height and ends DEFAULT_CIRCLE_TARGET
                    // pixels below the padded content top.
                    refreshLayout.setProgressViewOffset(false, toolbarHeight, yOffset + DEFAULT_CIRCLE_TARGET);
                }

                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager mLayoutManager = (LinearLayoutManager) layoutManager;
                    // A linear list is moved only when its first item is already on screen, so a
                    // list scrolled further down keeps its place; a staggered grid always goes to
                    // item 0.
                    if (mLayoutManager.findFirstVisibleItemPosition() == 0) {
                        mLayoutManager.scrollToPositionWithOffset(0, hideableContainerHeight);
                    }
                } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                    ((StaggeredGridLayoutManager) layoutManager).scrollToPositionWithOffset(0, hideableContainerHeight);
                }

                if (scrollListener != null) {
                    // The listener gets the negated offset. For an empty list that offset is 0,
                    // and invalidate is called after it is set.
                    scrollListener.setToolbarOffset(-hideableContainerHeight);
                    if (emptyListBox) {
                        // For empty list translationY should be set to 0 (shown)
                        scrollListener.invalidate();
                    }
                }
            }
        }
    }

    /**
     * A null RecyclerView counts as not having all items visible.
     */
    public static boolean isAllItemsVisible(@Nullable RecyclerView recyclerView) {
        return (recyclerView != null) && isAllItemsVisible(recyclerView.getLayoutManager());
    }

    /**
     * True only when the first completely visible item is 0 and the last completely visible one is
     * either the last item or NO_POSITION. For a staggered grid both checks read the entry of the
     * last span. Other layout managers are logged and give false.
     */
    private static boolean isAllItemsVisible(@Nullable RecyclerView.LayoutManager layoutManager) {
        boolean allItemsVisible = false;
        if (layoutManager != null) {
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager mLayoutManager = (LinearLayoutManager) layoutManager;
                int firstCompletelyVisibleItemPosition = mLayoutManager.findFirstCompletelyVisibleItemPosition();
                if (firstCompletelyVisibleItemPosition == 0) {
                    // First item is visible
                    int lastCompletelyVisibleItemPosition = mLayoutManager.findLastCompletelyVisibleItemPosition();
                    if (lastCompletelyVisibleItemPosition == RecyclerView.NO_POSITION
                            // Last item is visible
                            || lastCompletelyVisibleItemPosition == mLayoutManager.getItemCount() - 1) {
                        allItemsVisible = true;
                    }
                }
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                int[] firstVisibleItems = staggeredGridLayoutManager.findFirstCompletelyVisibleItemPositions(null);
                int lastIndexInTheColumn = firstVisibleItems.length - 1; // index of the last span
                int firstCompletelyVisibleItemPosition = firstVisibleItems[lastIndexInTheColumn];
                if (firstCompletelyVisibleItemPosition == 0) {
                    int[] lastVisibleItems = staggeredGridLayoutManager.findLastCompletelyVisibleItemPositions(null);
                    int lastCompletelyVisibleItemPosition = lastVisibleItems[lastIndexInTheColumn];
                    if (lastCompletelyVisibleItemPosition == RecyclerView.NO_POSITION
                            // Last item is visible
                            || lastCompletelyVisibleItemPosition == staggeredGridLayoutManager.getItemCount() - 1) {
                        allItemsVisible = true;
                    }
                }
            } else {
                L.w("Unsupported layout manager " + layoutManager);
            }
        }

        return allItemsVisible;
    }

    /**
     * Maps the display's rotation constant to degrees; any other value leaves 0.
     */
    public static int getAngle(Activity activity) {
        int angle = 0;
        Display display = activity.getWindowManager().getDefaultDisplay();
        switch (display.getRotation()) {
            case Surface.ROTATION_0:
                angle = 0;
                break;
            case Surface.ROTATION_90:
                angle = 90;
                break;
            case Surface.ROTATION_180:
                angle = 180;
                break;
            case Surface.ROTATION_270:
                angle = 270;
                break;
        }
        return angle;
    }

}
