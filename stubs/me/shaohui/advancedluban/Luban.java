// Stand-in for Advanced Luban (me.shaohui.advancedluban.Luban): real JPEG compression into the cache dir; top.zibin.luban hands on to it.
package me.shaohui.advancedluban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Decodes with a power-of-two inSampleSize, scales the long side down to the gear's bound and writes a JPEG at the
 * gear's quality to cacheDir/luban/. Gears: 1 = 1280 px / quality 60, 2 = 1600 px / 70, 3 (default) = 1920 px / 80,
 * 4 = 2560 px / 90. The work runs on its own thread; onStart, then onSuccess or onError, run on the main thread.
 */
public final class Luban {
    private final Context context;
    private final File file;
    private final List<File> files;
    private int gear = 3;

    private Luban(Context context, File file, List<File> files) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.file = file;
        this.files = files;
    }

    public static Luban compress(Context context, File file) {
        return new Luban(context, file, null);
    }

    /** Several files, each compressed as compress(Context, File) would, answered together in their order. */
    public static Luban compress(Context context, List<File> files) {
        return new Luban(context, null, files);
    }

    public Luban putGear(int gear) {
        this.gear = gear;
        return this;
    }

    public void launch(final OnCompressListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(listener::onStart);
        new Thread(() -> {
            try {
                final File result = shrink();
                main.post(() -> listener.onSuccess(result));
            } catch (final Exception | OutOfMemoryError e) {
                main.post(() -> listener.onError(e));
            }
        }, "luban").start();
    }

    public void launch(final OnMultiCompressListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(listener::onStart);
        new Thread(() -> {
            try {
                final List<File> results = new ArrayList<>();
                for (File f : files) {
                    results.add(new Luban(context, f, null).putGear(gear).shrink());
                }
                main.post(() -> listener.onSuccess(results));
            } catch (final Exception | OutOfMemoryError e) {
                main.post(() -> listener.onError(e));
            }
        }, "luban").start();
    }

    private File shrink() throws IOException {
        if (file == null || !file.isFile()) {
            throw new FileNotFoundException("no image file: " + file);
        }
        int bound;
        int quality;
        switch (gear) {
            case 1:
                bound = 1280;
                quality = 60;
                break;
            case 2:
                bound = 1600;
                quality = 70;
                break;
            case 4:
                bound = 2560;
                quality = 90;
                break;
            default:
                bound = 1920;
                quality = 80;
                break;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        decode(bounds);
        int longSide = Math.max(bounds.outWidth, bounds.outHeight);
        if (longSide <= 0) {
            throw new IOException("not a decodable image: " + file);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (longSide / (options.inSampleSize * 2) >= bound) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = decode(options);
        if (bitmap == null) {
            throw new IOException("not a decodable image: " + file);
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (Math.max(w, h) > bound) {
            float scale = (float) bound / Math.max(w, h);
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)),
                    Math.max(1, Math.round(h * scale)), true);
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }
        File dir = new File(context.getCacheDir(), "luban");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File out = File.createTempFile("luban_", ".jpg", dir);
        try (OutputStream stream = new FileOutputStream(out)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream)) {
                throw new IOException("JPEG encoding failed");
            }
        } finally {
            bitmap.recycle();
        }
        return out;
    }

    // decodeStream on a stream opened here rather than decodeFile: under Robolectric's native graphics decodeFile's
    // own close needs java.io opened to the unnamed module
    private Bitmap decode(BitmapFactory.Options options) throws IOException {
        try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }
}
