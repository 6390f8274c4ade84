/*
 * Loads images from the app's assets and turns them into Drawables: plain bitmaps at their own or
 * a requested pixel size, stretchable nine-patches, and two-state selectors. Every loader goes
 * through decode, which opens the asset and gives null when it is missing or not an image.
 * toDrawable then sets the bitmap's density so it draws at its pixel size. For a source
 * nine-patch, getNineDrawable reads the four border lines, and marks turns each line into run
 * boundaries. chunk then packs those boundaries into the binary patch data that NinePatchDrawable
 * expects.
 */
package com.landaRen.support.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Images from the app's assets, by asset path (e.g. "sdk/image/mdk/normal/back.png"). An image
 * that cannot be read gives null.
 */
public class DrawableUtils {

    /** The colour that marks a nine-patch's stretch and content lines. */
    private static final int NINE_PATCH_MARK = 0xFF000000;

    /** Res_png_9patch's hint for a patch that is neither one colour nor transparent. */
    private static final int NO_COLOR = 0x00000001;

    private DrawableUtils() {
    }

    /** The image at its own pixel size. */
    public static Drawable getDrawable(Context context, String path) {
        Bitmap bitmap = decode(context, path);
        return bitmap == null ? null : toDrawable(context.getResources(), bitmap);
    }

    /** The image scaled to a size x size pixel square. */
    public static Drawable getDrawable(Context context, String path, int size) {
        return getDrawable(context, path, size, size);
    }

    /** The image scaled to width x height pixels. */
    public static Drawable getDrawable(Context context, String path, int width, int height) {
        Bitmap bitmap = decode(context, path);
        if (bitmap == null) {
            return null;
        }
        // A width or height of zero or less leaves the bitmap at its own size, and a bitmap
        // already at the target size skips scaling.
        if (width > 0 && height > 0 && (bitmap.getWidth() != width || bitmap.getHeight() != height)) {
            // Filtering is on, so scaled edges are smoothed rather than sampled from single
            // pixels.
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        return toDrawable(context.getResources(), bitmap);
    }

    /** The image scaled to width x height pixels, rounded to whole pixels. */
    public static Drawable getDrawable(Context context, String path, float width, float height) {
        // Each side is rounded to the nearest pixel, so 47.5 by 31.4 becomes 48 by 31.
        return getDrawable(context, path, Math.round(width), Math.round(height));
    }

    /**
     * A nine-patch image (".9.png") that stretches to any size. An asset compiled by aapt carries
     * its patch data; a source nine-patch has it in its 1-pixel border of black marks (top and
     * left: the stretchable parts; right and bottom: the content area), which is read and cut
     * off. An image without either is returned as a plain, stretched bitmap.
     */
    public static Drawable getNineDrawable(Context context, String path) {
        Bitmap bitmap = decode(context, path);
        if (bitmap == null) {
            return null;
        }
        Resources res = context.getResources();
        // This is non-null only when the PNG already holds a compiled patch chunk; such a bitmap
        // has no border to read or cut.
        byte[] chunk = bitmap.getNinePatchChunk();
        if (chunk != null) {
            return new NinePatchDrawable(res, bitmap, chunk, new Rect(), path);
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // A nine-patch needs a 1-pixel border on every side plus at least one pixel of image, so
        // anything smaller is drawn as a plain bitmap.
        if (w < 3 || h < 3) {
            return toDrawable(res, bitmap);
        }
        int[] top = new int[w];
        int[] left = new int[h];
        int[] bottom = new int[w];
        int[] right = new int[h];
        // The arguments are getPixels(dst, offset, stride, x, y, width, height). The rows are read
        // with stride w and the columns one pixel wide with stride 1, so each array holds one
        // border line in order.
        bitmap.getPixels(top, 0, w, 0, 0, w, 1);
        bitmap.getPixels(bottom, 0, w, 0, h - 1, w, 1);
        bitmap.getPixels(left, 0, 1, 0, 0, 1, h);
        bitmap.getPixels(right, 0, 1, w - 1, 0, 1, h);
        int[] xDivs = marks(top);
        int[] yDivs = marks(left);
        // Without stretch marks on both the top and the left, the image cannot stretch as a
        // nine-patch.
        if (xDivs.length == 0 || yDivs.length == 0) {
            return toDrawable(res, bitmap);
        }
        // The border is cut off here, so every div and padding value below is measured in this (w
        // - 2) x (h - 2) image.
        Bitmap content = Bitmap.createBitmap(bitmap, 1, 1, w - 2, h - 2);
        // This follows the same density rule as toDrawable, so the nine-patch also draws at its
        // pixel size.
        content.setDensity(res.getDisplayMetrics().densityDpi);
        // Without content lines the content area is the stretchable area.
        int[] xPad = marks(bottom);
        int[] yPad = marks(right);
        if (xPad.length == 0) {
            xPad = xDivs;
        }
        if (yPad.length == 0) {
            yPad = yDivs;
        }
        // Padding is the space outside the content run: the first run start from the left or top
        // edge, and the inner size minus the last run end. With an inner width of 10 and xPad {2,
        // 8}, left is 2 and right is 10 - 8 = 2.
        Rect padding = new Rect(xPad[0], yPad[0],
                (w - 2) - xPad[xPad.length - 1], (h - 2) - yPad[yPad.length - 1]);
        // The same padding goes into the chunk and into the drawable's own padding.
        return new NinePatchDrawable(res, content, chunk(xDivs, yDivs, w - 2, h - 2, padding), padding, path);
    }

    /** Pressed state shows pressed, every other state normal. */
    public static Drawable newSelector(Drawable normal, Drawable pressed) {
        return stateList(android.R.attr.state_pressed, pressed, normal);
    }

    /** Pressed state shows pressed, every other state normal. */
    public static Drawable newClickedDrawable(Drawable normal, Drawable pressed) {
        return stateList(android.R.attr.state_pressed, pressed, normal);
    }

    /**
     * Selected state (View.setSelected(true)) shows selected, every other state normal. The SDK's
     * agreement boxes start selected to mean "not agreed yet" and pass the ticked image as normal.
     */
    public static Drawable newSelectedDrawable(Drawable normal, Drawable selected) {
        return stateList(android.R.attr.state_selected, selected, normal);
    }

    /**
     * StateListDrawable uses the first state set that matches. The specific state is therefore
     * added first: the empty set matches every state and would hide it if it came first.
     */
    private static Drawable stateList(int state, Drawable inState, Drawable otherwise) {
        StateListDrawable drawable = new StateListDrawable();
        // A missing image leaves its state undrawn rather than failing the whole selector.
        if (inState != null) {
            drawable.addState(new int[]{state}, inState);
        }
        if (otherwise != null) {
            drawable.addState(new int[]{}, otherwise);
        }
        return drawable;
    }

    /**
     * Opens, decodes and closes the asset stream. A missing asset and a file that is not an image
     * both log a warning and give null.
     */
    private static Bitmap decode(Context context, String path) {
        if (context == null || path == null) {
            return null;
        }
        InputStream in = null;
        try {
            in = context.getAssets().open(path);
            // decodeStream returns null, rather than throwing, for data it cannot decode.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                LogUtils.w("not an image: " + path);
            }
            return bitmap;
        } catch (IOException e) {
            LogUtils.w("image not found: " + path);
            return null;
        } finally {
            // A failure while closing is ignored; it does not change the result already chosen.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * This sets the density on the bitmap itself, so a bitmap passed here is marked for the
     * current screen.
     */
    private static Drawable toDrawable(Resources res, Bitmap bitmap) {
        // Pixels as given: the drawable's size is the bitmap's size on this screen.
        bitmap.setDensity(res.getDisplayMetrics().densityDpi);
        return new BitmapDrawable(res, bitmap);
    }

    /**
     * The black runs along one border line, as start/end pairs counted inside the border (the
     * line's first and last pixels are corners and not part of the image).
     */
    private static int[] marks(int[] line) {
        // A div is added each time the line switches between mark and non-mark, so the list
        // alternates run start and run end. Take 8 pixels whose inner pixels are white, black,
        // black, white, black, black. The switches at i = 2, 4 and 5 give 1, 3 and 4, and the run
        // still open closes at 8 - 2 = 6, so the result is {1, 3, 4, 6}.
        List<Integer> divs = new ArrayList<>();
        boolean inRun = false;
        for (int i = 1; i < line.length - 1; i++) {
            // Only opaque black counts. Any other colour, a semi-transparent black included, is
            // taken as unmarked.
            boolean mark = line[i] == NINE_PATCH_MARK;
            if (mark != inRun) {
                divs.add(i - 1);
                inRun = mark;
            }
        }
        if (inRun) {
            divs.add(line.length - 2);
        }
        int[] result = new int[divs.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = divs.get(i);
        }
        return result;
    }

    /** The patch data in the serialized layout of Android's Res_png_9patch. */
    private static byte[] chunk(int[] xDivs, int[] yDivs, int width, int height, Rect padding) {
        // There is one colour entry per patch, so the count is the columns times the rows. Stretch
        // runs {2, 5} in an inner width of 8 cut it into 0-2, 2-5 and 5-8, which is 3 columns.
        int colors = regions(xDivs, width) * regions(yDivs, height);
        // The header is four one-byte fields followed by seven ints, 4 + 28 = 32 bytes. After it
        // come 4 bytes for each div and each colour.
        ByteBuffer buffer = ByteBuffer.allocate(32 + 4 * (xDivs.length + yDivs.length + colors))
                .order(ByteOrder.nativeOrder());
        // Res_png_9patch begins with a one-byte flag, then the three counts, one byte each.
        buffer.put((byte) 1);
        buffer.put((byte) xDivs.length);
        buffer.put((byte) yDivs.length);
        buffer.put((byte) colors);
        // xDivs and yDivs offsets, filled in when the chunk is read
        buffer.putInt(0);
        buffer.putInt(0);
        // Padding is written in the struct's order (left, right, top, bottom), not in Rect's order
        // (left, top, right, bottom).
        buffer.putInt(padding.left);
        buffer.putInt(padding.right);
        buffer.putInt(padding.top);
        buffer.putInt(padding.bottom);
        // colors offset, filled in when the chunk is read
        buffer.putInt(0);
        for (int div : xDivs) {
            buffer.putInt(div);
        }
        for (int div : yDivs) {
            buffer.putInt(div);
        }
        for (int i = 0; i < colors; i++) {
            buffer.putInt(NO_COLOR);
        }
        return buffer.array();
    }

    /** How many non-empty segments the divs cut 0..size into. */
    private static int regions(int[] divs, int size) {
        // A div equal to the previous boundary adds no region, so a run starting at 0 and runs
        // that touch add no empty segments. For divs {0, 3} in size 8, 0 is not past 0, 3 is, and
        // 8 is past 3, giving 2.
        int count = 0;
        int start = 0;
        for (int div : divs) {
            if (div > start) {
                count++;
            }
            start = div;
        }
        if (size > start) {
            count++;
        }
        return count;
    }
}
