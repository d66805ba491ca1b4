/*
 * Reads a raw Android resource into one string, line by line. A newline is appended after every
 * line, including the last, so text without a trailing newline gains one.
 */
package com.privezo.ludobluetooth;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class RawResourceReader {

    public static String readTextFileFromRawResource(final Context context, final int resourceId){
        final InputStream inputStream = context.getResources().openRawResource( resourceId);
        final InputStreamReader inputStreamReader = new InputStreamReader( inputStream);
        final BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

        String nextLine;
        final StringBuilder body = new StringBuilder();
        try{
            while ((nextLine = bufferedReader.readLine()) != null){
                body.append(nextLine);
                body.append('\n');
            }
        }
        catch (IOException e){
            // A read error returns null rather than partial text, so callers must check for null.
            return null;
        }
        finally{
            // The reader is closed whether reading succeeds or fails, and an error while closing
            // is ignored, so it never changes the returned value.
            try{
                bufferedReader.close();
            }
            catch (IOException e){
            }
        }
        return body.toString();
    }
}
