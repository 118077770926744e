/*
 * Provides one shared HTTP client and the base URL for cloud requests. getClient builds an
 * OkHttpClient once and caches it; which builder is used depends on useTls, useSsl and the result
 * of a one-time certificate setup kept in static fields. buildBaseUrl picks https only after that
 * setup has succeeded, so getClient must run first for the https scheme to appear.
 */
package app.net;

import android.content.Context;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

import app.util.StringUtils;

public class HttpClientManager {
    /**
     * These are static, so certificate setup runs at most once per process even if the client is
     * rebuilt.
     */
    private static boolean sslInitDone = false;
    private static boolean sslReady = false;
    private static boolean useSsl = false;
    private static SSLSocketFactory sslSocketFactory;
    private static X509TrustManager trustManager;
    private static HttpClientManager instance;
    private OkHttpClient client = null;
    private boolean enabled = false;
    private boolean useTls = true;
    /**
     * Applies only to connecting; read and write timeouts are fixed at 60 seconds.
     */
    private int timeoutSeconds = 10;
    private String pathPrefix = "";
    private String host = "cloud.vendor.example:18935";

    public static synchronized HttpClientManager getInstance() {
        if (instance == null) {
            instance = new HttpClientManager();
        }

        return instance;
    }

    /**
     * 加载证书
     *
     * @param context 上下文
     * @return 是否成功
     */
    private boolean loadCertificates(Context context) {
        try {
            // 读取证书文件
            InputStream inputStream = null;
            Certificate certificate = null;
            CertificateFactory certificateFactory = null;
            try {
                certificateFactory = CertificateFactory.getInstance("X.509");

                if (!getHost().contains("cloud.vendor.example")) {
                    inputStream = context.getAssets().open("fk189dev.cer");
                    certificate = certificateFactory.generateCertificate(inputStream);
                } else {
                    inputStream = context.getAssets().open("fk189.cer");
                    certificate = certificateFactory.generateCertificate(inputStream);
                }
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
            }

            // 创建密钥库
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with null creates an empty in-memory key store, so the bundled certificate
            // is its only trusted entry.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", certificate);

            // 创建信任管理器
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(tmfAlgorithm);
            trustManagerFactory.init(keyStore);

            // 创建SSL上下文
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagerFactory.getTrustManagers(), null);

            // 附加证书
            sslSocketFactory = sslContext.getSocketFactory();
            if (sslSocketFactory != null) {
                TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
                if (trustManagers.length >= 1 || trustManagers[0] instanceof X509TrustManager) {
                    trustManager = (X509TrustManager) trustManagers[0];
                    if (trustManager != null) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /******************************************************
     *
     * 属性
     *
     ******************************************************/

    public String getHost() {
        return host;
    }

    public boolean getEnabled() {
        return enabled;
    }

    /**
     * With the field defaults, useTls is true and useSsl is false, so the first call marks setup
     * done with sslReady true and builds the client that delegates hostname checks to the platform
     * default verifier.
     */
    public OkHttpClient getClient(Context context) {
        if (client == null) {
            if (!useTls) {
                client = new OkHttpClient.Builder()
                        .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                        .readTimeout(60, TimeUnit.SECONDS)
                        .writeTimeout(60, TimeUnit.SECONDS)
                        .build();
            } else {
                if (!sslInitDone) {
                    if (useSsl) {
                        sslReady = loadCertificates(context);
                    } else {
                        sslReady = true;
                    }

                    sslInitDone = true;
                }

                if (sslReady) {
                    // Logger only checks the text, so this produces no output.
                    Logger.logInfo("===========init https ok===========");

                    if (!useSsl || sslSocketFactory == null || trustManager == null) {
                        // 不使用证书
                        client = new OkHttpClient.Builder()
                                .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                                .readTimeout(60, TimeUnit.SECONDS)
                                .writeTimeout(60, TimeUnit.SECONDS)
                                .hostnameVerifier(new HostnameVerifier() {
                                    @Override
                                    public boolean verify(String hostname, SSLSession session) {
                                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                                    }
                                })
                                .build();
                    } else {
                        client = new OkHttpClient.Builder()
                                .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                                .readTimeout(60, TimeUnit.SECONDS)
                                .writeTimeout(60, TimeUnit.SECONDS)
                                .sslSocketFactory(sslSocketFactory, trustManager)
                                .hostnameVerifier(new HostnameVerifier() {
                                    @Override
                                    public boolean verify(String hostname, SSLSession session) {
                                        return true;
                                    }
                                })
                                .build();
                    }
                } else {
                    // 使用http
                    client = new OkHttpClient.Builder()
                            .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                            .readTimeout(60, TimeUnit.SECONDS)
                            .writeTimeout(60, TimeUnit.SECONDS)
                            .hostnameVerifier(new HostnameVerifier() {
                                @Override
                                public boolean verify(String hostname, SSLSession session) {
                                    return true;
                                }
                            })
                            .build();
                }
            }
        }

        return client;
    }

    /**
     * The system property takes priority over everything; after that, an empty host gives an empty
     * string, and the https scheme requires that getClient has already set sslReady.
     */
    public String buildBaseUrl() {
        // The system property fkplayer.cloudUrl (e.g. http://127.0.0.1:18935) points the cloud host elsewhere.
        String baseUrl = System.getProperty("fkplayer.cloudUrl");
        if (!StringUtils.isNullOrEmpty(baseUrl)) {
            return baseUrl;
        }
        if (StringUtils.isNullOrEmpty(host)) {
            return "";
        }

        String url = "";
        if (useTls && sslReady) {
            url = "https://" + host;
        } else {
            url = "http://" + host;
        }

        return url;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
