/*
 * Decodes image files, and one drawable resource, into bitmaps scaled down to a box taken from the
 * default display or given by the caller. Each loader first reads only the bounds, turns them into
 * a sample size with cal_scale, and then decodes again with that size. File loaders pass the
 * result through reviewPicRotate, which turns it upright by the EXIF orientation from getPicRotate
 * and paints it onto a white bitmap of the same final size. The variants differ only in the target
 * box, from the full screen down to one thirty-second of it.
 */
package com.galtato.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.view.Display;
import android.view.WindowManager;

import java.io.IOException;

public class BigPicCompress {
    /**
     * Used to reach the window service when reading the screen size, and for resources in the
     * resource loader.
     */
    private Context context;

    /**
     * 构造函数
     */
    public BigPicCompress(Context context) {
        this.context = context;
    }

    /**
     * 查找图片缩放比例 也就是将source改为size
     */
    public int cal_scale(int source_w, int source_h, int size_w, int size_h) {
        // Picks the divisor from the source's orientation alone: landscape sources divide width by
        // target width, while square and portrait ones divide height by target height. For
        // example, a 4000x3000 photo with a 594x1056 box gives 4000/594 = 6. Integer division
        // truncates, so the sampled image can stay somewhat larger than the box, and a source
        // smaller than the box gives 0.
        int scale;
        if (source_w > source_h) {
            scale = source_w / size_w;
        } else {
            scale = source_h / size_h;
        }
        return scale;
    }

    public Bitmap single_yasuo(String filepath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode returns no bitmap but fills outWidth and outHeight, so measuring
        // the file allocates no pixels.
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(filepath, options);
        int width;
        int height;
        // The box is 55 percent of the screen in each direction, e.g. 594x1056 on a 1080x1920
        // display.
        width = (int) (getScreenWidth(context) * 0.55f);
        height = (int) (getScreenHeight(context) * 0.55f);

        int source_w = options.outWidth;
        int source_h = options.outHeight;
        int scale = this.cal_scale(source_w, source_h, width, height);
        // Sources smaller than the box give 0 from cal_scale, and 1 means decode at full size.
        if (scale < 1) {
            scale = 1;
        }
        options.inSampleSize = scale;
        // The same options object is reused, so the bounds flag must be cleared or the second
        // decode would again return no pixels.
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(filepath, options);
        // A file that cannot be decoded yields null here, and reviewPicRotate returns null for it.
        bitmap = reviewPicRotate(bitmap, filepath);
        return bitmap;
    }

    /**
     * Same two-pass decode with the caller's box, which is compared directly against the source
     * size in pixels.
     */
    public Bitmap MySize_yasuo(String filepath, int wid, int hei) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(filepath, options);

        int source_w = options.outWidth;
        int source_h = options.outHeight;
        int scale = this.cal_scale(source_w, source_h, wid, hei);
        if (scale < 1) {
            scale = 1;
        }
        options.inSampleSize = scale;
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(filepath, options);
        bitmap = reviewPicRotate(bitmap, filepath);
        return bitmap;
    }

    /**
     * 压缩点小图片
     */
    public Bitmap Pin_yasuo(String filepath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(filepath, options);
        int width;
        int height;
        // One third of the screen each way, e.g. 360x640 on a 1080x1920 display.
        width = (int) (getScreenWidth(context) / 3f);
        height = (int) (getScreenHeight(context) / 3f);

        int source_w = options.outWidth;
        int source_h = options.outHeight;
        int scale = this.cal_scale(source_w, source_h, width, height);
        if (scale < 1) {
            scale = 1;
        }
        options.inSampleSize = scale;
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(filepath, options);
        bitmap = reviewPicRotate(bitmap, filepath);
        return bitmap;
    }

    /**
     * Loads a drawable resource against a box of the screen divided by 2.5; with no file path
     * there is no EXIF rotation or white backdrop step.
     */
    public Bitmap Pin_yasuo(int id) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                id, options);
        int width;
        int height;
        width = (int) (getScreenWidth(context) / 2.5f);
        height = (int) (getScreenHeight(context) / 2.5f);

        int source_w = options.outWidth;
        int source_h = options.outHeight;
        int scale = this.cal_scale(source_w, source_h, width, height);
        if (scale < 1) {
            scale = 1;
        }
        options.inSampleSize = scale;
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeResource(context.getResources(), id,
                options);
        return bitmap;
    }

    /**
     * 压缩更小图片
     */
    public Bitmap More_yasuo(String filepath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(filepath, options);
        int width;
        int height;
        // One eighth of the screen each way, e.g. 135x240 on 1080x1920, so large photos get a
        // large sample size.
        width = getScreenWidth(context) / 8;
        height = getScreenHeight(context) / 8;

        int source_w = options.outWidth;
        int source_h = options.outHeight;
        int scale = this.cal_scale(source_w, source_h, width, height);
        if (scale < 1) {
            scale = 1;
        }
        options.inSampleSize = scale;
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(filepath, options);
        bitmap = reviewPicRotate(bitmap, filepath);
        return bitmap;
    }

    /**
     * 压缩为屏幕的1/16，出错时返回null
     */
    public Bitmap Mid_yasuo(String filepath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(filepath, options);
        int width;
        int height;
        // One sixteenth of the screen each way, e.g. 67x120 on a 1080x1920 display.
        width = getScreenWidth(context) / 16;
        height = getScreenHeight(context) / 16;

        int source_w = options.outWidth;
        int source_h = options.outHeight;
        int scale = this.cal_scale(source_w, source_h, width, height);
        if (scale < 1) {
            scale = 1;
        }
        options.inSampleSize = scale;
        options.inJustDecodeBounds = false;
        // A failed decode gives a null bitmap, for which reviewPicRotate returns null, as in the
        // other variants.
        try {
            bitmap = BitmapFactory.decodeFile(filepath, options);
            bitmap = reviewPicRotate(bitmap, filepath);
            return bitmap;
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * 压缩为屏幕的1/32，最小的图片
     */
    public Bitmap Small_yasuo(String filepath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(filepath, options);

        int width;
        int height;
        // One thirty-second of the screen, e.g. 33x60 on 1080x1920, the smallest box here.
        width = getScreenWidth(context) / 32;
        height = getScreenHeight(context) / 32;

        int source_w = options.outWidth;
        int source_h = options.outHeight;
        int scale = this.cal_scale(source_w, source_h, width, height);
        if (scale < 1) {
            scale = 1;
        }
        options.inSampleSize = scale;
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(filepath, options);
        bitmap = reviewPicRotate(bitmap, filepath);
        return bitmap;
    }

    /**
     * 按屏幕的大小等比压缩
     */
    public Bitmap yasuo(String filepath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(filepath, options);

        int width;
        int height;
        // The full screen is the box, so only images larger than the display are sampled down; a
        // 4000x3000 photo on 1080x1920 gives 4000/1080 = 3.
        width = getScreenWidth(context);
        height = getScreenHeight(context);

        int source_w = options.outWidth;
        int source_h = options.outHeight;
        int scale = this.cal_scale(source_w, source_h, width, height);
        if (scale < 1) {
            scale = 1;
        }
        options.inSampleSize = scale;
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(filepath, options);
        bitmap = reviewPicRotate(bitmap, filepath);
        return bitmap;
    }

    /**
     * 按EXIF方向旋转图片，并画在同样大小的白色底图上
     */
    public static Bitmap reviewPicRotate(Bitmap bitmap, String path) {
        // 解不出的文件：和 Mid_yasuo 一样返回null
        if (bitmap == null) {
            return null;
        }
        // 获取这个图片的宽和高
        int bitmapWidth = bitmap.getWidth();
        // Width and height are taken before rotation, so at 90 or 270 degrees the rotated bitmap
        // is height wide and width tall, which the switch below accounts for.
        int bitmapHeight = bitmap.getHeight();
        int degree = getPicRotate(path);
        if (degree != 0) {
            // 旋转图片
            Matrix m = new Matrix();
            m.setRotate(degree);
            // Rotating with filtering on produces a new bitmap whose size follows the turned
            // image, with the whole source as the region.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth,
                    bitmapHeight, m, true);
        }

        int o = 0;
        // Filled with opaque white; its length of width times height also fits the swapped shape,
        // since both shapes have the same pixel count.
        int[] bmp_arr = new int[bitmapWidth * bitmapHeight];

        for (int j = 0; j < bitmapHeight; j++) {

            for (int k = 0; k < bitmapWidth; k++) {

                bmp_arr[o] = Color.WHITE;

                o++;

            }

        }

        Bitmap blank = null;
        Bitmap temp = null;
        // getPicRotate only returns 0, 90, 180 or 270, so one of the two sized cases always runs.
        // For a 600x800 image at 90 degrees, blank and temp are both 800 wide and 600 tall to
        // match the rotated bitmap.
        switch (degree) {
        case 0:
        case 180:

            blank = Bitmap.createBitmap(bmp_arr, bitmapWidth, bitmapHeight,
                    Bitmap.Config.ARGB_8888);

            temp = Bitmap.createBitmap(bitmapWidth, bitmapHeight,
                    Bitmap.Config.ARGB_8888);

            break;

        case 90:
        case 270:

            blank = Bitmap.createBitmap(bmp_arr, bitmapHeight, bitmapWidth,
                    Bitmap.Config.ARGB_8888);

            temp = Bitmap.createBitmap(bitmapHeight, bitmapWidth,
                    Bitmap.Config.ARGB_8888);

            break;
        default:
            break;
        }

        Canvas cvs = new Canvas(temp);

        // White is painted first and the image over it at the origin, so transparent pixels of the
        // image end up white in the returned bitmap, which is temp rather than the decoded one.
        cvs.drawBitmap(blank, 0, 0, null);

        cvs.drawBitmap(bitmap, 0, 0, null);

        cvs.save(Canvas.ALL_SAVE_FLAG);

        return temp;
    }

    public static int getPicRotate(String path) {
        int exifInteger;
        // Starts at 0, so a missing tag, a mirrored or transposed orientation, or a read failure
        // all leave the image unrotated.
        int rotate = 0;
        try {
            ExifInterface mExifInterface = new ExifInterface(path);
            exifInteger = mExifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (exifInteger) {
            case ExifInterface.ORIENTATION_NORMAL:// normal,0计为，返回0；
                rotate = 0;
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:// 顺时针旋转90度角，返回90
                rotate = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:// 顺时针旋转180度角，返回180
                rotate = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:// 顺时针旋转270度角，返回270
                rotate = 270;
                break;
            }
        } catch (IOException e) {
            e.printStackTrace();

        }
        return rotate;
    }

    /**
     * Both size getters read the default display of the context they are given, in pixels, rather
     * than the stored field.
     */
    public int getScreenWidth(Context context) {
        // 这个是窗口管理器，当然也是是系统的一个服务
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        return display.getWidth();
    }

    public int getScreenHeight(Context context) {
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        return display.getHeight();
    }

}
