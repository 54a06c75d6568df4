/*
 * Holds a parsed book catalogue, made of one main entry with its lesson lists, and supplies static
 * helpers that read strings from a binary stream. Each string is stored as an int length followed
 * by that many UTF-8 bytes. readString checks for remaining input before it delegates to
 * readLengthPrefixedString, which turns any read failure into an empty string.
 */
package org.zalmezo.evolve1demo;

import android.content.Context;
import android.os.Build;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public final class BookCatalog {
    public final BookEntry catalog = new BookEntry();
    public final ArrayList<String> entries = new ArrayList<>();
    public final ArrayList<String> lessonTitles = new ArrayList<>();
    public final Context context;

    /**
     * Returns "" when the adjusted length is zero or negative, or when any exception is raised
     * while reading, so an empty result looks the same as a failed read.
     */
    public static String readLengthPrefixedString(DataInputStream dataIS) {
        try {
            // The stored length carries a fixed offset
            int length = dataIS.readInt() - 11813;
            if (length > 0) {
                byte[] data = new byte[length];
                dataIS.read(data);
                // Both branches decode as UTF-8. Below KitKat the charset is looked up by name,
                // because StandardCharsets is only available from API 19.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    return new String(data, Charset.forName("UTF-8"));
                }
                return new String(data, StandardCharsets.UTF_8);
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    /** Throws at the end of the stream; otherwise returns what readLengthPrefixedString reads. */
    public static String readString(DataInputStream dataIS) throws IOException {
        // An available() value below 1 is taken as end of stream. The EOFException lets a read
        // loop stop, whereas readLengthPrefixedString would catch the failure and return "".
        if (dataIS.available() < 1) {
            throw new EOFException();
        }
        return readLengthPrefixedString(dataIS);
    }

    public BookCatalog(Context context) {
        this.context = context;
    }

    /**
     * Inner class, so each instance needs an enclosing BookCatalog. titles and entries are indexed
     * in parallel, as MainItemClickListener reads both at the same position.
     */
    public final class BookEntry {
        public final ArrayList<String> titles = new ArrayList<>();
        public final ArrayList<String> values = new ArrayList<>();
        public final ArrayList<LessonLists> entries = new ArrayList<>();
        public String classTitle;
        public String subtitle;
    }

    /**
     * Three parallel lists per lesson group, handed together to BookViewActivity as intent extras.
     */
    public final class LessonLists {
        public final ArrayList<String> codes = new ArrayList<>();
        public final ArrayList<String> titles = new ArrayList<>();
        public final ArrayList<String> values = new ArrayList<>();
    }
}
