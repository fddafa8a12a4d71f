/*
 * Whole-stream reading goes through readAll, which copies 8 KB at a time and closes the stream it
 * is given. readStream decodes that result as UTF-8; readBytes and readFile open the file and pass
 * it in. writeFile encodes its text as UTF-8 and hands it to writeBytes.
 */
package com.k99k5.k9browser.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reading and writing whole files as UTF-8 text or bytes. readFile, writeFile and writeBytes
 * report a failure only by printing it: readFile then gives "".
 */
public class FileUtil {

    public static String readStream(InputStream in) throws IOException {
        return new String(readAll(in), StandardCharsets.UTF_8);
    }

    /**
     * Closes in even when a read fails, so callers give up the stream by passing it. An empty
     * stream gives a zero-length array.
     */
    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        try {
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }

    public static String readFile(File file) {
        try {
            // readAll closes the stream opened here. A missing file raises FileNotFoundException,
            // which is an IOException, so it also ends in "".
            return readStream(new FileInputStream(file));
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void writeFile(File file, String text) {
        writeBytes(file, text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Unlike readFile, this passes any read error to the caller.
     */
    public static byte[] readBytes(File file) throws IOException {
        return readAll(new FileInputStream(file));
    }

    public static void writeBytes(File file, byte[] data) {
        try {
            // Creates or truncates the file. A failure to open or write is only printed, so
            // callers cannot tell that it happened.
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(data);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
