/*
 * Loads the list of groups in the background. It downloads a JSON document from the address in the
 * "paginas.url" system property, or from the default address, and replaces the groups in
 * EventoController with the rows of its "data" array. It returns false if the download fails or
 * the JSON does not parse, and true otherwise. onPostExecute does nothing, so the only result is
 * the changed groups list.
 */
package com.elmemex.junot.agendanerdsalvador;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrepareMapTask extends AsyncTask<String, Integer, Boolean> {
    private int mPrepareResult = -1;
    private String mJsonString = null;
    private String urlPages = System.getProperty("paginas.url", "https://data.example/pageids.json");

    @Override
    protected Boolean doInBackground(final String... strings) {

        // null means an exception or an OutOfMemoryError happened while downloading.
        mJsonString = downloadFileFromInternet(urlPages);
        if (mJsonString == null) {
            return false;
        }
        try {
            final JSONArray pagejsonArray = new JSONObject(mJsonString).getJSONArray("data");
            // Cleared only after the top-level object and its "data" array parse. A document
            // without them leaves the old groups in place, but a bad row later in the loop leaves
            // a partial list.
            EventoController.getInstance().grupos.clear();
            for (int i = 0; i < pagejsonArray.length(); i++) {
                System.out.println(pagejsonArray.get(i));
                JSONArray jsto = pagejsonArray.getJSONArray(i);
                System.out.println(jsto.get(0));
                // Each row is read by position as name, page id, description. For example,
                // ["Nome", "123", "Sobre"] becomes Grupo("Nome", "123", "Sobre").
                EventoController.getInstance().grupos.add(new Grupo(jsto.get(0).toString(),jsto.get(1).toString(),jsto.get(2).toString()));
            }
            System.out.println(mJsonString);
        } catch (JSONException ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(final Boolean result) {

    }

    /**
     * Returns the response body as text. It returns "" if the body goes past the size limit, which
     * then fails JSON parsing, and null on any exception or OutOfMemoryError.
     */
    private String downloadFileFromInternet(String urlString) {
        if (urlString == null) {
            IllegalArgumentException ex = new IllegalArgumentException("url is empty/null");
        }

        InputStream inStream = null;
        final ByteArrayOutputStream bytes;

        bytes = new ByteArrayOutputStream();

        try {
            // Brackets are removed and spaces become %20 before the URL object is built.
            urlString = urlEncode(urlString); // replace invalid url chars
            URL url = new URL(urlString);
            inStream = url.openStream();

            int bytesRead = -1;
            final byte[] buffer = new byte[8 * 1024]; // 8kb
            int totalBytesRead = 0;
            // 1mb . if you need more than that.. probably its not json
            int MAX = 1 * 1024 * 1024;
            while ((bytesRead = inStream.read(buffer)) != -1) {
                // The limit is checked before each chunk is added. For example, 128 full 8 KB
                // reads reach exactly 1 MB, and a 129th read that returns data gives "". A body
                // that ends right at the limit is returned whole.
                if (totalBytesRead >= MAX) { // if stream too large then return
                    // an empty string
                    return "";
                }
                totalBytesRead += bytesRead;
                bytes.write(buffer, 0, bytesRead);
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
            return null;
        } catch (final OutOfMemoryError ex) {
            ex.printStackTrace();
            return null;
        } finally {
            try {
                // Runs on every path, including the early return of "".
                if (inStream != null) inStream.close();
            } catch (final Exception ex) {
                ex.printStackTrace();
            }
        }

        // Decoded once, after all chunks are in, so a character split across reads stays whole.
        return bytes.toString();
    }

    // replaces invalid chars in url
    private String urlEncode(String urlString) {
        String newString = null;
        if (urlString == null) {
            return newString;
        }
        newString = urlString;
        // For example, "a b[1]" becomes "a%20b1" after these three replacements.
        newString = newString.replace("[", ""); // replace open brackets
        newString = newString.replace("]", ""); // replace closed close brackets
        newString = newString.replaceAll(" ", "%20"); // replace spaces
        return newString;
    }
}
