/*
 * Reads a text asset, a text file at an absolute path, or an image asset, and returns null after
 * printing the stack trace when an IOException occurs. Both text readers collect all bytes before
 * decoding them as UTF-8.
 */
package com.eldarex.projectreader.Helpers;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class IOManager {


    // reads text files, like HTML or XML, inside assets
    @Nullable

    public static String readTextFile(Context c, String path) {

        try {
            AssetManager assets = c.getAssets();
            InputStream is = assets.open(path);

            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            // The buffer is sized from available(), which is only an estimate, so the loop keeps
            // reading until -1. The minimum of 1 byte matters because reading into a zero-length
            // array returns 0, not -1, and the loop would never end.
            byte[] buf = new byte[Math.max(is.available(), 1)];
            int done;
            while ((done = is.read(buf)) != -1) {
                bs.write(buf, 0, done);
            }

            // Decoding once at the end keeps a multi-byte UTF-8 character intact even when it is
            // split across two reads.
            String result = bs.toString("UTF-8");
            is.close();

            return result;

        } catch (IOException excp) {
            excp.printStackTrace();

        }
        return null;
    }


    @Nullable
    public static String readMySewnetProjectFile(String filePath) {

        try {
            FileInputStream is = new FileInputStream(filePath);

            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            // Same sizing rule as the asset reader: at least 1 byte, so the loop always reaches
            // -1.
            byte[] buf = new byte[Math.max(is.available(), 1)];
            int done;
            while ((done = is.read(buf)) != -1) {
                bs.write(buf, 0, done);
            }

            String result = bs.toString("UTF-8");
            is.close();

            return result;

        } catch (IOException excp) {
            excp.printStackTrace();

        }
        return null;
    }

    // reads image files, like JPG or PNG, inside assets
    @Nullable

    public static Drawable openImage(Context c, String nameImage) {

        try {
            AssetManager assets = c.getAssets();
            InputStream is = assets.open(nameImage);
            Drawable d = Drawable.createFromStream(is, null);
            is.close();
            return d;

        } catch (IOException excp) {
            excp.printStackTrace();
        }
        return null;
    }

}
