// Stand-in for this class of the phone's built-in legacy Apache HTTP client: a DefaultHttpClient's default
// https scheme takes the platform's SSLSocketFactory, which httpclient 4.5's own factory can't under Robolectric.
package org.apache.http.impl.conn

import org.apache.http.conn.scheme.PlainSocketFactory
import org.apache.http.conn.scheme.Scheme
import org.apache.http.conn.scheme.SchemeRegistry
import org.apache.http.conn.ssl.SSLSocketFactory

object SchemeRegistryFactory {
    @JvmStatic
    @Suppress("DEPRECATION")
    fun createDefault(): SchemeRegistry = SchemeRegistry().apply {
        register(Scheme("http", PlainSocketFactory.getSocketFactory(), 80))
        register(Scheme("https", SSLSocketFactory.getSocketFactory(), 443))
    }
}
