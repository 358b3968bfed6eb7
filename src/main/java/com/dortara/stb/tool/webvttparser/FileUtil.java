/*
 * Small file helpers: one writes a string to a path, one reads a text file back line by line, and
 * three check, create or delete files under the app cache directory. Errors are caught and
 * printed, not thrown, so callers get an empty or partial string, false or null instead of an
 * exception. The write and read methods use fileName as a path as given and ignore context. The
 * other three resolve fileName inside context.getCacheDir().
 */
package com.dortara.stb.tool.webvttparser;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class FileUtil {
    public static void writeStringAsFile(final Context context, final String fileContents, String fileName) {
        // try-with-resources closes the writer even when write fails; an existing file is
        // overwritten, not appended to.
        try (FileWriter out = new FileWriter(new File(fileName))) {
            out.write(fileContents);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String readFileAsString(final Context context, String fileName) {
        StringBuilder returnString = new StringBuilder();
        FileReader fileReader = null;
        try {
            fileReader = new FileReader(new File(fileName));
            BufferedReader bufferedReader = new BufferedReader(fileReader);
            String line = "";
            while ((line = bufferedReader.readLine()) != null) {
                // readLine strips "\n" and "\r\n", and a "\n" is appended after each line, so
                // "a\r\nb" comes back as "a\nb\n". Any non-empty result ends in a newline.
                returnString.append(line).append("\n");
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return returnString.toString();
    }

    public static boolean checkFileExist(final Context context, String fileName){
        try {
            File file = new File(context.getCacheDir(), fileName);
            if (file.exists()) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    public static File getExternalFile(final Context context, String fileName){
        File file = null;
        try {
            file = new File(context.getCacheDir(), fileName);
            if (file.exists()) {
                return file;
            } else {
                // Creates an empty file when none exists. An exception, such as a missing parent
                // directory, makes the method return null.
                file.createNewFile();
                return file;
            }
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean deleteFile(final Context context, String fileName){
        try {
            File file = new File(context.getCacheDir(), fileName);
            if (file.exists()) {
                file.delete();
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }
}
