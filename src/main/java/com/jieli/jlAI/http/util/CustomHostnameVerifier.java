/*
 * Passes each hostname check to HttpsURLConnection's current default verifier and returns its
 * answer unchanged.
 */
package com.jieli.jlAI.http.util;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
  * 类的描述 自定义域名验证
  */
public class CustomHostnameVerifier implements HostnameVerifier {

    @Override
    public boolean verify(String hostname, SSLSession sslSession) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession);
    }
}
