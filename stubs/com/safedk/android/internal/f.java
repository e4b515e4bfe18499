// Stand-in for SafeDK's tracked response stream (outside code): passes the bytes through, counts
// them, and on a() (the connection's disconnect) reports the count to CreativeInfoManager.
package com.safedk.android.internal;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class f extends FilterInputStream {
    private final String pkg;
    private final String url;
    private long count;
    private HttpURLConnection connection;

    public f(String pkg, String url, InputStream in) {
        super(in);
        this.pkg = pkg;
        this.url = url;
    }

    @Override
    public int read() throws IOException {
        int b = super.read();
        if (b >= 0) {
            count++;
        }
        return b;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int n = super.read(buffer, offset, length);
        if (n > 0) {
            count += n;
        }
        return n;
    }

    public void a(HttpURLConnection connection) {
        this.connection = connection;
    }

    public void a() {
        CreativeInfoManager.reports.add(pkg + " closed " + url + " after " + count + " bytes"
                + (connection == null ? "" : " (" + connection.getRequestMethod() + ")"));
        connection = null;
    }
}
