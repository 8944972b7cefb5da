/*
 * Static helpers that turn an asset, a string or a file path into an InputStream, or a stream back
 * into text. The stream getters log under the "vsm" tag and return null on failure instead of
 * throwing, while the text readers pass their exceptions on to the caller.
 */
package com.eldarex.projectreader.Utilities;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class ParseUtils {

    /**
     * Returns null if the asset cannot be opened, so callers must check the result before reading.
     */
    public static InputStream getInputStreamFromFile(Context context, String nameOfFile) {
        AssetManager assetManager = context.getAssets();
        InputStream inputStream = null;

        try {
            inputStream = assetManager.open(nameOfFile);
            Log.d("vsm", "Successfully got inputStream from file");
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("vsm", "Failed to get inputStream from file");
        }
        return inputStream;
    }

    /**
     * Encodes the text as UTF-8; a null string is caught as a NullPointerException and yields
     * null.
     */
    public static InputStream getInputStreamFromString(String string) {
        InputStream inputStream = null;

        try {
            inputStream = new ByteArrayInputStream(string.getBytes(StandardCharsets.UTF_8));
            Log.d("vsm", "Successfully got inputStream from serialData");
        } catch (NullPointerException e) {
            e.printStackTrace();
            Log.d("vsm", "Failed to get inputStream from serialData");
        }
        return inputStream;
    }


    /**
     * Reads with the platform default charset and appends a newline after every line, including
     * the last, so the input "a\nb" comes back as "a\nb\n". Closing the reader also closes the
     * given stream.
     */
    public static String getStringFromInputStream(InputStream inputStream) throws Exception {
        BufferedReader bReader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder stringBuilder = new StringBuilder();

        String line;
        while ((line = bReader.readLine()) != null) {
            stringBuilder.append(line).append("\n");
        }

        bReader.close();

        return stringBuilder.toString();
    }

    /**
     * Exceptions from opening or reading the file propagate to the caller.
     */
    public static String getStringFromFilePath(String filePath)
            throws Exception {
        File file = new File(filePath);
        FileInputStream inputStream = new FileInputStream(file);
        String string = getStringFromInputStream(inputStream);
        inputStream.close();
        return string;
    }
}
