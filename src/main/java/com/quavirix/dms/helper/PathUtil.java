package com.quavirix.dms.helper;

import android.content.Context;
import android.net.Uri;

import java.net.URISyntaxException;

public class PathUtil {

    /**
     * Gives the same result as FileUtils.getRealPath for the same Uri, including null when there
     * is no file path.
     */
    public static String getPath(Context context, Uri uri) throws URISyntaxException {
        return FileUtils.getRealPath(context, uri);
    }
}
