package com.orange.appsplus.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Class containing static methods for network access (connectivity test, downloading content, ...).
 */
public final class NetworkTools {

    // Log cat tag
    private static final String LOG_TAG = "AppsPlus_Utils";

    // Default url used to test internet connection with a request to DNS
    private static final String PING_URL = "www.google.com";

    // Number of tries for DNS resolution test, must be >= 1
    static final int DNS_TEST_TRIES = 3;

    // Interval (in milli-seconds) between DNS resolution tries, must be > 0
    static final int DNS_TEST_INTERVAL = 1000;

    // HTTP management: buffer size
    static final int HTTP_BUFFER_SIZE = 8192;

    // HTTP management: timeouts (milli-seconds)
    static final int HTTP_CONNECT_TIMEOUT = 15000;
    static final int HTTP_READ_TIMEOUT = 20000;

    // HTTP header keys
    private static final String HTTP_CONTENT_ENCODING_VALUE = "gzip";
    private static final String HTTP_LAST_MODIFIED_KEY = "Last-Modified";
    private static final String HTTP_ACCEPT_ENCODING_KEY = "Accept-Encoding";
    private static final String HTTP_CONNECTION_KEY = "Connection";
    private static final String HTTP_CONTENT_TYPE_CHARSET = "charset=";
    private static final String HTTP_PARAMETERS_SEPARATOR = ";";

    // Http If-Modified-Since date minimal value
    private static final Long HTTP_IF_MODIFIED_SINCE_MIN_VALUE = 315360000000L;

    // HTTP header values
    private static final String HTTP_SCHEME = "http";
    private static final String HTTP_CONNECTION_VALUE;
    final static int CONTENT_EXTRACT = 200;

    // Strings used for check of USSD-codes
    private static final String STRING_ASTERISK = "*";
    private static final String STRING_SHARP = "#";

    /**
     * matches() needs the whole string to fit: one to three '*' or '#', then two or three digits,
     * then any text, then a final '#'. "*123#" and "*#06#" match; "123#" and "*1#" do not.
     */
    private static final Pattern PATTERN_USSD = Pattern.compile("([*#]{1,3})([0-9]{2,3})(.*)#");

    // Depending on Android version, gzip decompression is done automatically (or not)
    private final static boolean AUTO_GZIP;
    static {
        // Both values are fixed once, at class load, from the platform version. Every request made
        // in the process shares the same Connection header and gzip mode.
        HTTP_CONNECTION_VALUE = getConnectionHeader();
        AUTO_GZIP = isGzipAuto();
    }

    /**
     * Return true if the device has the capability of sending SMS. Achieved through Telephony Features.
     * @param pSimCheck boolean Also check SIM card availability
     * @return boolean True if SMS can be sent, false otherwise
     */
    public static boolean hasDeviceSmsCapability(Context pContext, boolean pSimCheck) {
        boolean result = false;
        PackageManager pkgMgr = pContext.getPackageManager();
        // Telephony actual features
        if (pkgMgr.hasSystemFeature("android.hardware.telephony.cdma")
                || pkgMgr.hasSystemFeature("android.hardware.telephony.gsm")) {
            // With the SIM check, a missing TelephonyManager or any SIM state other than READY
            // gives false, even on telephony hardware.
            if (pSimCheck) {
                // Check is SIM card is present
                TelephonyManager telMgr = (TelephonyManager) pContext.getSystemService(Context.TELEPHONY_SERVICE);
                if ((telMgr != null) && (telMgr.getSimState() == TelephonyManager.SIM_STATE_READY)) {
                    result = true;
                }
            }
            else {
                result = true;
            }
        }
        return result;
    }

    /**
     * Return true if the application that check SMS sending ability is allowed to directly send SMS.
     * @param pContext Context Context of the caller application
     * @return boolean True if SMS can be sent, false otherwise
     */
    public static boolean isSmsSendingAllowed(Context pContext) {
        // A result of 0 is PackageManager.PERMISSION_GRANTED; a denial is negative.
        return pContext.getPackageManager().checkPermission(Manifest.permission.SEND_SMS, pContext.getPackageName()) == 0;
    }

    /**
     * Return true if the device has the capability of sending SMS AND the permission to do so.
     * @param pContext Context Context of the caller application
     * @param pSimCheck boolean Also check SIM card availability
     * @return boolean True if SMS can be sent, false otherwise
     */
    public static boolean canSendSMS(Context pContext, boolean pSimCheck) {
        // Capability is checked first, so the permission lookup runs only on devices able to send
        // SMS.
        return !hasDeviceSmsCapability(pContext, pSimCheck) ? false : isSmsSendingAllowed(pContext);
    }

    /**
     * Return true if the device has the capability of initiating a voice call. Achieved by Telephony Features.
     * @param pContext Context Context of the caller application
     * @param pSimCheck boolean Also check SIM card availability
     * @return boolean True if a voice call can be initiated, false otherwise
     */
    public static boolean hasVoiceCallCapability(Context pContext, boolean pSimCheck) {
        TelephonyManager telMgr = (TelephonyManager) pContext.getSystemService(Context.TELEPHONY_SERVICE);
        // Unlike the SMS check, this relies on the reported phone type, not on declared hardware
        // features. PHONE_TYPE_NONE means there is no voice radio.
        return (telMgr != null) && (telMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)
                && (!pSimCheck || (telMgr.getSimState() == TelephonyManager.SIM_STATE_READY));
    }

    /**
     * Return true if the application that checks the possibility of initiating a call is allowed
     * to directly make the call.
     * @param pContext Context Context of the caller application
     * @return boolean True if voice call can be initiated, false otherwise
     */
    public static boolean isVoiceCallAllowed(Context pContext) {
        return pContext.getPackageManager().checkPermission(Manifest.permission.CALL_PHONE, pContext.getPackageName()) == 0;
    }

    /**
     * Return true if the device has the capability of initiating a call AND the permission to do so.
     * @param pContext Context Context of the caller application
     * @param pSimCheck boolean SIM card availability
     * @return True if a call could be initiated, false otherwise
     */
    public static boolean canInitiatreCall(Context pContext, boolean pSimCheck) {
        return !hasVoiceCallCapability(pContext, pSimCheck) ? false : isVoiceCallAllowed(pContext);
    }

    /**
     * Return true if provided String matches a USSD-code pattern, false otherwise.
     * This method doesn't test the well-formedness of the USSD String but only the format.
     * @param pCommand String USSD-String to test
     * @return boolean True if String matches USSD-pattern, false otherwise
     */
    public static boolean isUssdCommand(String pCommand) {
        // pCommand must not be null. Unlike seemsUssdCommand, this does not filter out a null
        // before it reaches the matcher.
        return PATTERN_USSD.matcher(pCommand).matches();
    }

    /**
     * Return true if provided String seems to be a USSD-code by checking the beginning of
     * the String. This method doesn't test the well-formedness of the USSD String but only
     * look if it seems to be one.
     * @param pCommand String Command to test
     * @return boolean True if String seems to be a USSD-code, false otherwise
     */
    public static boolean seemsUssdCommand(String pCommand) {
        // Test first if pCommand isn't empty and begins with one of the USSD-patterns
        return (!TextUtils.isEmpty(pCommand) && (pCommand.startsWith(STRING_SHARP) || pCommand.startsWith(STRING_ASTERISK)));
    }

    /**
     * Test internet connection availability.
     * @param pContext Context Can be the application or an activity
     * @return boolean True if connection is available, false otherwise
     */
    public static boolean isAvailable(Context pContext) {
        ConnectivityManager netManager = (ConnectivityManager)pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo() is null when there is no default network, which gives false.
        NetworkInfo netInfo = netManager.getActiveNetworkInfo();
        boolean retVal = false;
        if (netInfo != null) {
            retVal = (netInfo.isAvailable() && netInfo.isConnected());
        }
        return retVal;
    }

    /**
     * Check if internet is available, by performing a DNS query. Perform several tries.
     * For that, run a DNS query and if no exception is raised, send true.
     * @return boolean True if internet is available, false otherwise
     */
    public static boolean isDnsReachable() {
        return isDnsReachable(PING_URL);
    }

    /**
     * Check if internet is available, by performing a DNS query. Perform several tries.
     * For that, run a DNS query and if no exception is raised, send true.
     * @param pHost String Optional host to perform the query
     * @return boolean True if internet is available, false otherwise
     */
    public static boolean isDnsReachable(String pHost) {
        /* Search host */
        InetAddress addr;
        boolean retVal = false;
        int i = 0;
        // Stops at the first successful lookup. Each UnknownHostException costs a 1000 ms pause,
        // even after the last try. With 3 tries, an unresolvable host therefore takes at least 3
        // s. An interrupt only cuts the pause short, and other exceptions propagate.
        while (i < DNS_TEST_TRIES) {
            try {
                addr = InetAddress.getByName(pHost);
                if (addr != null) {
                    retVal = true;
                }
            } catch (UnknownHostException e) {
                try {
                    Thread.sleep(DNS_TEST_INTERVAL);
                } catch (InterruptedException ex) {}
                i++;
                continue;
            }
            break;
        }
        return retVal;
    }

    /**
     * Return the value for the "Connection" header.
     * @return String Connection header value
     */
    private static String getConnectionHeader() {
        // Build.VERSION.SDK is a string, hence the parse. Below API 8 each request asks to close
        // the connection; from API 8 on it asks to keep it alive.
        return (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) ? "close" : "Keep-Alive";
    }

    /**
     * Return true if automatic gzip decompression when Content-Encoding is gzip. This depends on
     * Android platform version.
     * @return boolean True if automatic decompression is done, false otherwise
     */
    public static boolean isGzipAuto() {
        // From API 9 on, the platform connection negotiates and unpacks gzip itself. Below that,
        // downloadString adds Accept-Encoding and wraps the stream in GZIPInputStream by hand, so
        // this flag drives both steps.
        return (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.GINGERBREAD);
    }

    /**
     * Return the charset part of Content-Type.
     * @param contentType Type of the content and charset
     * @return UTF-8 if hasn't been found or isn't supported (outside of set of charsets supported by Android)
     */
    public static String getCharset(final String contentType) {
        String charset = null;
        if (contentType != null) {
            // Split type and Charset
            String[] values = contentType.split(HTTP_PARAMETERS_SEPARATOR);

            // The last charset parameter wins, and its value keeps its case: "text/html;
            // Charset=ISO-8859-1" gives "ISO-8859-1". A null type, no charset, an empty value or
            // an unsupported name all fall back to UTF-8.
            for (String value : values) {
                value = value.trim();
                if (value.toLowerCase().startsWith(HTTP_CONTENT_TYPE_CHARSET)) {
                    charset = value.substring(HTTP_CONTENT_TYPE_CHARSET.length());
                }
            }
        }
        // Default charset if isn't found
        boolean supported = false;
        try {
            supported = !TextUtils.isEmpty(charset) && Charset.isSupported(charset);
        } catch (IllegalArgumentException e) {
            // Illegal charset name
        }
        if (!supported) {
            charset = "UTF-8";
        }
        return charset;
    }

    /**
     * Download an image specified by an URL, and send its content as bitmap. HTTP protocol only.
     * @param imageUrl Url of the image to retrieve
     * @return Bitmap Bitmap retrieved
     */
    public static Bitmap downloadImage(final String imageUrl) {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(imageUrl)) {
            try {
                URL url = new URL(imageUrl);
                // Only the plain http scheme is fetched. https or any other scheme returns null
                // without connecting.
                if (HTTP_SCHEME.equalsIgnoreCase(url.getProtocol())) {
                    HttpURLConnection connection = (HttpURLConnection)url.openConnection();
                    // Timeout configuration
                    connection.setConnectTimeout(HTTP_CONNECT_TIMEOUT);
                    connection.setReadTimeout(HTTP_READ_TIMEOUT);
                    connection.setRequestProperty(HTTP_CONNECTION_KEY, HTTP_CONNECTION_VALUE);

                    InputStream is = connection.getInputStream();
                    BufferedInputStream bis = new BufferedInputStream(is, HTTP_BUFFER_SIZE);
                    // decodeStream returns null when the bytes are not a decodable image. So null
                    // covers that case as well as malformed URLs and I/O errors.
                    bitmap = BitmapFactory.decodeStream(bis);
                    if (bis != null) {
                        bis.close();
                    }
                }
            }
            catch (MalformedURLException e) {
            }
            catch (IOException e) {
            }
        }
        return bitmap;
    }

    /**
     * Save an image specified by an URL to a file, and send success of the operation. HTTP protocol only.
     * @param imageUrl URL of the image to retrieve
     * @param fileName Path the file
     * @return boolean True if image is saved, false otherwise
     */
    public static boolean downloadImage(String imageUrl, String fileName) {
        boolean result = false;
        if (!TextUtils.isEmpty(imageUrl)) {
            FileOutputStream outStream = null;
            BufferedInputStream inStream = null;
            try {
                URL url = new URL(imageUrl);

                File file = new File(fileName);
                URLConnection connection = url.openConnection();
                connection.setConnectTimeout(HTTP_CONNECT_TIMEOUT);
                connection.setReadTimeout(HTTP_READ_TIMEOUT);

                outStream = new FileOutputStream(file);
                inStream = new BufferedInputStream(connection.getInputStream(), HTTP_BUFFER_SIZE);

                int currentByte;
                // Copies byte by byte; the 8192-byte buffer keeps each read() from going to the
                // network. The result is set to true only after the whole body is written and both
                // streams are closed.
                while ((currentByte = inStream.read()) >= 0) {
                    outStream.write(currentByte);
                }
                outStream.flush();

                outStream.close();
                inStream.close();

                result = true;
            }
            catch (IOException e) {
                // Ignore (no file or corrupted file)
            }
            finally {
                if (inStream != null) {
                    try {
                        inStream.close();
                    } catch (IOException e) {
                    }
                }
                if (outStream != null) {
                    try {
                        outStream.close();
                    } catch (IOException e) {
                    }
                    if (!result) {
                        new File(fileName).delete();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Download a String from a URL. HTTP protocol only. If content-encoding is gzip, the content
     * is automatically decompressed.
     * @param pUrl URL of String to download
     * @param pTime Last modification time of the already known content
     * @return StringResponse entity retrieved from server (including format and modification date).
     * @throws IOException Thrown when method cannot connect to server.
     */
    public static StringResponse downloadString(final String pUrl, long pTime) throws IOException {
        // A null or empty URL is rejected here. A malformed one throws MalformedURLException,
        // which is also an IOException.
        if (TextUtils.isEmpty(pUrl)) {
            throw new IOException("No URL provided");
        }
        URL url = new URL(pUrl);

        return downloadString(url, pTime);
    }

    /**
     * Download a String from a URL. HTTP protocol only. If content-encoding is gzip, the content
     * is automatically decompressed.
     * @param pUrl URL of String to download
     * @param pTime Last modification time of the already known content
     * @return StringResponse entity retrieved from server (including format and modification date).
     * @throws IOException Thrown when method cannot connect to server.
     */
    public static StringResponse downloadString(URL pUrl, long pTime) throws IOException {
        Log.v(LOG_TAG, "NetworkTools.downloadString() - " + pUrl.toString());
        String content = "";
        // pUrl must use http or https, since the connection is cast to HttpURLConnection.
        HttpURLConnection connection = (HttpURLConnection)pUrl.openConnection();
        // Timeout configuration
        connection.setConnectTimeout(HTTP_CONNECT_TIMEOUT);
        connection.setReadTimeout(HTTP_READ_TIMEOUT);
        connection.setRequestProperty(HTTP_CONNECTION_KEY, HTTP_CONNECTION_VALUE);
        if (!AUTO_GZIP) {
            // Enable compression
            connection.setRequestProperty(HTTP_ACCEPT_ENCODING_KEY, HTTP_CONTENT_ENCODING_VALUE);
        }
        // Only times above 315360000000 ms (3650 days after the epoch) are sent. So 0, and the -1
        // of a not-modified StringResponse, never produce an If-Modified-Since header.
        if (pTime > HTTP_IF_MODIFIED_SINCE_MIN_VALUE) {
            connection.setIfModifiedSince(pTime);
        }
        InputStream dataStream = null;
        int respCode = HttpURLConnection.HTTP_NO_CONTENT;
        // Error statuses make getInputStream() throw, so they leave this method as an IOException.
        // Only an EOFException, raised when the endpoint has no body, becomes a 200 with empty
        // content, which later yields a time of -1.
        try {
            dataStream = connection.getInputStream();
        }
        // getInputStream may throw an EOFException if there's no data at the endpoint
        catch (java.io.EOFException e) {
            Log.d(LOG_TAG, "NetworkTools.downloadString() - No content: " + e);
            respCode = HttpURLConnection.HTTP_OK;
        }

        if (dataStream != null) {
            try {
            // getContentLength() is -1 when the length is unknown, so only an explicit zero skips
            // reading.
            if (connection.getContentLength() != 0) {
                // The stream is unwrapped by hand only when Accept-Encoding was sent above and the
                // server answered with gzip.
                if (!AUTO_GZIP && HTTP_CONTENT_ENCODING_VALUE.equals(connection.getContentEncoding())) {
                    dataStream = new GZIPInputStream(dataStream);
                }
                InputStreamReader inReader = new InputStreamReader(dataStream, getCharset(connection.getContentType()));
                // Load content
                int currentChar;
                StringWriter outWriter = new StringWriter(HTTP_BUFFER_SIZE);
                while ((currentChar = inReader.read()) >= 0) {
                    outWriter.write(currentChar);
                }
                content = outWriter.toString();
                inReader.close();
            }

            // Get response code
            respCode = connection.getResponseCode();
            } finally {
                try {
                    dataStream.close();
                } catch (IOException e) {
                }
            }
        }
        // Here respCode is either the forced 200 of an empty endpoint or the server's status, read
        // after the body. Any status other than 200 and 304 returns null, so callers must check
        // for null.
        StringResponse response = null;
        // 200 - Content retrieved OK
        if (respCode == HttpURLConnection.HTTP_OK) {
            // A 200 with empty content is reported the same way as a 304: empty content and a time
            // of -1.
            if (!TextUtils.isEmpty(content)) {
                // Try to retrieve Last Modified Date. THis feature doesn't depend on Android version.
                long modified = 0L;
                try {
                    // Try to read as a date
                    modified = connection.getHeaderFieldDate(HTTP_LAST_MODIFIED_KEY, 0);
                    if (modified == 0L) {
                        String lastMod = connection.getHeaderField(HTTP_LAST_MODIFIED_KEY);
                        if (lastMod != null) {
                            try {
                                // Test to parse as a long
                                modified = Long.parseLong(lastMod);
                            }
                            // Try to parse as a date
                            catch (NumberFormatException e) {
                                modified = DateConverter.stringToMillisecondStatic((lastMod));
                            }
                        }
                    }
                }
                catch (Exception e) {
                }
                // Put together format, date, content and send back
                response = new StringResponse(connection.getContentType(), content, modified);
            } else {
                Log.d(LOG_TAG, "NetworkTools.downloadString - No content: not modified.");
                response = new StringResponse(connection.getContentType(), content, -1L);
            }
        } else if (respCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
            Log.v(LOG_TAG, "NetworkTools.downloadString - Not modified.");
            response = new StringResponse(connection.getContentType(), content, -1L);
        } else {
            Log.d(LOG_TAG, "NetworkTools.downloadString - Http error or no content, response code = " + respCode);
        }
        return response;
    }

    /**
     * Local class used to send a String in a specific way in order to distinguish errors
     * both audit and network.
     */
    public static class StringResponse {
        private final String mContent;
        /**
         * A value of -1 marks an empty or not-modified reply; 0 means the server gave no usable
         * date.
         */
        private final Long mLastModified;
        private final String mFormat;

        /**
         * Create a StringResponse.
         * @param pFormat Format of the content
         * @param pContent Content to transmit
         * @param pTime Last modification time / date of content
         */
        public StringResponse(final String pFormat, final String pContent, final Long pTime) {
            mContent = pContent;
            mLastModified = pTime;
            mFormat = pFormat;
        }

        /**
         * Return the content of the String response.
         * @return Response content
         */
        public String getContent() {
            return mContent;
        }

        /**
         * Return the format of the String response.
         * @return Response format
         */
        public String getFormat() {
            return mFormat;
        }

        /**
         * Return the modification time of the String response.
         * @return Response modification time
         */
        public Long getLastModifiedTime() {
            return mLastModified;
        }
    }

    private NetworkTools()  {
    }
}
