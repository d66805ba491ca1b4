package com.privezo.ludobluetooth;

import java.util.Vector;

/**
 * Splits a message into its words at white space, with no empty words.
 */
public class textReader {
    public Vector<String> words = new Vector<String>();

    public textReader(String text) {
        // A leading space gives split an empty first word, which is dropped here.
        for (String word : text.split("\\s+")) {
            if (word.length() > 0) words.add(word);
        }
    }
}
