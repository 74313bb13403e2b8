/*
 * Static HTTP helpers that post data, fetch text, probe a URL with HEAD and download files with
 * resume, plus IPv4 int/string conversion. SendMethod, GetMethod and GetHeaders each build a fresh
 * Apache HttpClient per call, apply the proxy from GenInfoBase when it is enabled, run one request
 * and shut the client's connection manager down in finally. They report results through RefObject
 * out-parameters and a boolean success flag. Compression goes through CompressedHTTPClient, whose
 * interceptors ask for "dblgzip" and unwrap matching responses with GzipDecompressingEntity, while
 * the Counting entities and CountingOutputStream report upload progress through
 * IProgressTransferred. DownloadFromUrl uses URLConnection instead, resuming with Range requests
 * into a RandomAccessFile and retrying on short reads or IO errors.
 */
package jaltadex.zenrimex.services.helpers;

import android.text.format.Formatter;

import jaltadex.zenrimex.JaltadexBase.R;
import jaltadex.zenrimex.android.GenInfoBase;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.Base64;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.logic.Utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class WebUtils {

    public static int StringToIP(String inString) {
        int retVal = -1;
        InetAddress addr = null;
        try {
            addr = InetAddress.getByName(inString);

        } catch (UnknownHostException e) {
            return retVal;
        }
        byte[] ip = addr.getAddress();
        // first address byte goes into the lowest byte of the int
        retVal = ip[0] & 0xFF;
        // Java bytes are signed, so a shift sign-extends values of 128 and above; the mask keeps
        // only the eight bits for this position. Example: byte 192 is -64, -64 << 8 is 0xFFFFC000,
        // and & 0xFF00 leaves 0xC000.
        retVal |= ((ip[1] << 8) & 0xFF00);
        retVal |= ((ip[2] << 16) & 0xFF0000);
        retVal |= ((ip[3] << 24) & 0xFF000000);
        return retVal;
    }

    public static String IPToString(int inIP) {
        return Formatter.formatIpAddress(inIP);
    }

    /**
     * Progress callback for uploads; num is the running count of bytes written so far and total is
     * the length given to the counting entity, which is a byte count or a character count
     * depending on the entity.
     */
    public interface IProgressTransferred {
        void transferred(long num, long total);
    }

    /**
     * Gzips the UTF-8 bytes of inData fully in memory before the request starts, so the total
     * passed to listeners is the compressed size, not the string length. The entity is created
     * with inIsCompressed true, which sets its content type to "dblgzip".
     */
    public static HttpEntity GetCompressedEntity(String inData, IProgressTransferred inProgress) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream zip = new GZIPOutputStream(out);
        zip.write(inData.getBytes("UTF-8"));
        zip.close();

        ByteArrayEntity retVal = new CountingByteArrayEntity(out.toByteArray(), inProgress, true);
        return retVal;

    }

    /**
     * StringEntity whose writeTo counts bytes as they go out. length is s.length(), a character
     * count, while the listener sees encoded bytes, so with characters that take more than one
     * byte in the chosen encoding num can end above total.
     */
    public static class CountingStringEntity extends StringEntity {

        private long length;
        private IProgressTransferred listener;

        /**
         * No listener is set here, so CountingOutputStream skips every callback for entities built
         * this way.
         */
        public CountingStringEntity(String s) throws UnsupportedEncodingException {
            super(s);
            length = s.length();
        }

        public CountingStringEntity(String s, IProgressTransferred inListener) throws UnsupportedEncodingException {
            super(s);
            this.listener = inListener;
            length = s.length();
        }

        public CountingStringEntity(String s, IProgressTransferred inListener, String inEncoding)
                throws UnsupportedEncodingException {
            // inEncoding decides how the string is turned into bytes; an unknown encoding name
            // surfaces as UnsupportedEncodingException from this constructor.
            super(s, inEncoding);
            this.listener = inListener;
            length = s.length();
        }

        @Override
        public void writeTo(OutputStream outstream) throws IOException {
            // A new CountingOutputStream is made per writeTo call, so its count restarts at zero
            // if the entity is written again, for example on a repeated request.
            super.writeTo(new CountingOutputStream(outstream, listener, length));
        }

    }

    /**
     * ByteArrayEntity that reports progress like CountingStringEntity; here length is the exact
     * byte count of the array, so the final callback reports num equal to total once the whole
     * array is written.
     */
    public static class CountingByteArrayEntity extends ByteArrayEntity {

        private long length;
        private IProgressTransferred listener;

        public CountingByteArrayEntity(byte[] b) {
            super(b);
            length = b.length;
        }

        public CountingByteArrayEntity(byte[] b, IProgressTransferred inListener, boolean inIsCompressed)
                throws UnsupportedEncodingException {
            super(b);
            this.listener = inListener;
            length = b.length;
            // The "dblgzip" content type marks the body as compressed; both branches of SendMethod
            // use it for data that is already compressed.
            if (inIsCompressed) {
                setContentType("dblgzip");
            }
        }

        @Override
        public void writeTo(OutputStream outstream) throws IOException {

            super.writeTo(new CountingOutputStream(outstream, listener, length));

        }

    }

    /**
     * Wraps a stream and reports cumulative bytes after each write; transferred belongs to this
     * instance and only grows when a listener exists.
     */
    public static class CountingOutputStream extends FilterOutputStream {
        private long transferred;
        private final IProgressTransferred listener;
        private final long length;

        public CountingOutputStream(final OutputStream out, IProgressTransferred inListener, long inLength) {
            super(out);
            this.listener = inListener;
            transferred = 0;
            length = inLength;
        }

        /**
         * Overridden so a block goes to the wrapped stream in one call, where FilterOutputStream's
         * inherited version would call write(int) once per byte. The listener gets one callback
         * per block after the bytes are written, so an exception from out skips the callback.
         */
        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
            if (this.listener != null) {
                transferred += len;
                this.listener.transferred(transferred, length);
            }
        }

        /**
         * Single-byte path, counted as one so mixed block and byte writes keep the same running
         * total.
         */
        public void write(int b) throws IOException {
            out.write(b);
            if (this.listener != null) {
                transferred += 1;
                this.listener.transferred(transferred, length);
            }
        }
    }

    public static boolean SendMethod(String inHttpHostIPAddress, int inPort, String inHttpPostAddress,
                                     IWebMethodParams inData, boolean inIsCompressed, IProgressTransferred inProgress,
                                     boolean inDontDecompressResponse, RefObject<String> outReturnedValue,
                                     RefObject<String> outErrors, RefObject<StatusLine> outErrorCode,
                                     RefObject<String> outContentType, RefObject<Boolean> outIsResponseDecompressed) {
        String finalUrl = (inPort == 80 ? "http://" : "https://").concat(inHttpHostIPAddress)
                .concat(inHttpPostAddress);
        return SendMethod(finalUrl, inData, inIsCompressed, inProgress, inDontDecompressResponse, null,
                outReturnedValue, outErrors, outErrorCode, outContentType, outIsResponseDecompressed);
    }

    /**
     * Posts inData to inFinalUrl and returns true only when a response arrived with status below
     * 400. A plain client sends the data as is and reads the reply as text; a CompressedHTTPClient
     * gzips string data and, when inDontDecompressResponse is set, may leave a "dblgzip" reply
     * undecoded, in which case outReturnedValue holds its raw bytes as Base64 and
     * outIsResponseDecompressed is false. outErrorCode and outContentType are not reset here, so
     * on failure they keep whatever the caller passed in.
     */
    public static boolean SendMethod(String inFinalUrl, IWebMethodParams inData, boolean inIsCompressed,
                                     IProgressTransferred inProgress, boolean inDontDecompressResponse,
                                     IWebServiceOptionsBase inOptions, RefObject<String> outReturnedValue,
                                     RefObject<String> outErrors, RefObject<StatusLine> outErrorCode,
                                     RefObject<String> outContentType, RefObject<Boolean> outIsResponseDecompressed) {
        boolean retVal = false;
        String logString = "";
        // These three are cleared first so a failure before any response leaves null, null and
        // false.
        outReturnedValue.argvalue = null;
        outErrors.argvalue = null;
        outIsResponseDecompressed.argvalue = false;
        HttpContext context = new BasicHttpContext();

        // Built outside the try, so a URL that HttpPost rejects throws IllegalArgumentException to
        // the caller instead of producing a false return.
        HttpPost post = new HttpPost(inFinalUrl);
        HttpResponse response = null;
        HttpEntity httpEntity = null;
        AbstractHttpClient client = null;

        try {
            // A new client per call; the finally block shuts its connection manager down, so no
            // connection is reused between calls.
            if (inIsCompressed) {
                client = new CompressedHTTPClient(inDontDecompressResponse);
            } else {
                client = new DefaultHttpClient();
            }

            // With a plain client, data already marked compressed still goes up as bytes with the
            // "dblgzip" type, while string data is sent as text, in the named encoding when one is
            // given.
            if (!inIsCompressed) {
                if (inData.GetIsCompressed()) {
                    post.setEntity(new CountingByteArrayEntity(inData.GetByteData(), inProgress, true));
                } else {
                    if (!DotNetToJavaStringHelper.isNullOrEmpty(inData.getEncoding())) {
                        post.setEntity(new CountingStringEntity(inData.GetStringData(), inProgress, inData.getEncoding()));
                    } else {
                        post.setEntity(new CountingStringEntity(inData.GetStringData(), inProgress));
                    }
                }
                // A plain client never unwraps anything, so its reply is always read as text with
                // EntityUtils rather than Base64-encoded.
                outIsResponseDecompressed.argvalue = true;
            } else {
                // With the compressing client, string data is gzipped here through
                // GetCompressedEntity, while byte data is sent unchanged as already compressed.
                if (inData.GetIsCompressed()) {
                    post.setEntity(new CountingByteArrayEntity(inData.GetByteData(), inProgress, true));
                } else {
                    post.setEntity(GetCompressedEntity(inData.GetStringData(), inProgress));
                }
            }

            // Proxy settings are read from GenInfoBase on every call, so a change there applies to
            // the next request.
            if (GenInfoBase.GetInstance().GetUseProxy()) {
                HttpParams params = client.getParams();
                params.setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(
                        GenInfoBase.GetInstance().GetProxyURL(), GenInfoBase.GetInstance().GetProxyPort()));
            }

            // Options are applied after the entity and proxy so their headers and connection
            // timeout go on this request; inOptions may be null.
            SetWebServiceOptions(client, post, inOptions);

            if (GenInfoBase.IsDebug()) {
                Logger.AddDebugTraceTag(Logger.TAG_WEB, "Calling [POST] Method[%1$s]", inData.getMethodName());
            }
            response = client.execute(post, context);

            StatusLine line = response.getStatusLine();
            outErrorCode.argvalue = line;

            // Keeps only the media type before any parameters, e.g. "text/xml; charset=utf-8"
            // becomes "text/xml". A missing header makes getFirstHeader return null, and the
            // resulting exception is swallowed, leaving outContentType unchanged.
            try {
                String ct = response.getFirstHeader("Content-Type").getValue();
                ct = ct.split(";")[0].trim();
                outContentType.argvalue = ct;
            } catch (Exception e) {
            }

            // extract text response
            httpEntity = response.getEntity();

            // IsResponseDecompressed is set by the response interceptor during execute, so it is
            // only meaningful after execute returns.
            if (client instanceof CompressedHTTPClient) {
                outIsResponseDecompressed.argvalue = ((CompressedHTTPClient) client).IsResponseDecompressed;
            }

            // Undecoded gzip bytes are not valid text, so they are handed back Base64-encoded; the
            // caller uses outIsResponseDecompressed to know it must decode and decompress them
            // itself.
            if (!outIsResponseDecompressed.argvalue) {
                byte lBuf[] = new byte[1026];// 3 * 342 byte array
                InputStream ins = httpEntity.getContent();
                int len;

                ByteArrayOutputStream out = new ByteArrayOutputStream();
                OutputStream b64ed = new Base64.OutputStream(out);

                while ((len = ins.read(lBuf)) > 0) {
                    b64ed.write(lBuf, 0, len);
                }
                b64ed.close();
                out.close();
                String result = out.toString();
                outReturnedValue.argvalue = result;
            } else {
                outReturnedValue.argvalue = EntityUtils.toString(httpEntity);
            }

            // Any status of 400 or more counts as failure even though the body was still read into
            // outReturnedValue; outErrors then holds the fixed text "HttpHostConnectException"
            // while the actual status stays in outErrorCode.
            if (line.getStatusCode() >= HttpStatus.SC_BAD_REQUEST) {
                retVal = false;
                outErrors.argvalue = HttpHostConnectException.class.getSimpleName();
                logString = outErrors.argvalue;
            } else {
                retVal = true;
            }

        } catch (SocketException e) {
            // All four catch branches do the same thing: a short message goes to outErrors, the
            // filtered stack trace to logString, and retVal stays false.
            outErrors.argvalue = Utils.ExString(e);
            logString = GetJaltadexStackTrace(e);
        } catch (ClientProtocolException e) {
            outErrors.argvalue = Utils.ExString(e);
            logString = GetJaltadexStackTrace(e);
        } catch (IOException e) {
            outErrors.argvalue = Utils.ExString(e);
            logString = GetJaltadexStackTrace(e);
        } catch (Exception e) {
            outErrors.argvalue = Utils.ExString(e);
            logString = GetJaltadexStackTrace(e);
        } finally {
            // The error log runs for every false return, including statuses of 400 and above,
            // where logString holds only the error name; the data size is added when inData is
            // present.
            if (retVal == false) {
                Logger.LogError(
                        R.string.ERROR_WS005E,
                        (((inData != null) ? (" DataSize is: " + Utils.GetFileSizeString(inData.length()) + " ")
                                : "") + logString));
            }
            // Shutting down the connection manager releases the connection used for this single
            // request; the client is not used again afterwards.
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
            if (httpEntity != null) {
                try {
                    // consumeContent is still attempted after the shutdown; a failure there is
                    // only logged and does not change retVal.
                    httpEntity.consumeContent();
                } catch (IOException e) {
                    Logger.LogError(R.string.ERROR_WS007E, logString);
                }
            }
        }

        return retVal;

    }

    /**
     * Copies per-request settings from inOptions onto the request and client, and null inOptions
     * leaves both untouched. getContentType is added first and then each named header, so when
     * both name a Content-Type the request carries two of them, since addHeader appends rather
     * than replaces.
     */
    private static void SetWebServiceOptions(AbstractHttpClient inClient, HttpRequestBase inRequest,
                                             IWebServiceOptionsBase inOptions) {
        if (inOptions != null) {
            String headerName = "";
            if (!DotNetToJavaStringHelper.isNullOrEmpty(inOptions.getContentType())) {
                inRequest.addHeader("Content-Type", inOptions.getContentType());
            }
            for (int i = 0; i < inOptions.getHeaders().getCount(); i++) {
                try {
                    headerName = inOptions.getHeaders().getNames()[i];
                    // A Content-Type entry from the header list is skipped only when its value is
                    // empty, so an empty Content-Type is never sent from the list; every other
                    // header is added as given.
                    if (!headerName.equals("Content-Type")
                            || !DotNetToJavaStringHelper.isNullOrEmpty(inOptions.getHeaders().GetValue(headerName))) {
                        inRequest.addHeader(headerName, inOptions.getHeaders().GetValue(headerName));
                    }
                } catch (Exception e) {
                    // A failing header is logged by name and the loop moves on to the next index,
                    // so one bad entry does not stop the rest.
                    Logger.LogException("Error cannot set header: " + headerName, e);
                }
            }
            // -1 means no timeout was set and the client keeps its default; any other value is
            // stored as the connection timeout, which HttpConnectionParams reads in milliseconds.
            if (inOptions.getWebServiceConnectionTimeout() != -1) {
                HttpParams params = inClient.getParams();
                params.setParameter(HttpConnectionParams.CONNECTION_TIMEOUT,
                        inOptions.getWebServiceConnectionTimeout());

            }

        }

    }

    /**
     * Pull out the relevant stack trace elements that might contain useful information
     */
    private static String GetJaltadexStackTrace(Exception ex) {
        // The first line is the exception's short text from Utils.ExString; the matching frames
        // follow, one per line.
        StringBuilder retVal = new StringBuilder(Utils.ExString(ex) + "\n");
        // Frames come from the current thread, not from ex. The result is therefore the call path
        // to the catch site, filtered to classes whose name contains "jaltadex".
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        for (int i = 0; i < trace.length; i++) {
            // Drops this method's own frame by name, while the frame of getStackTrace itself is
            // dropped by the "jaltadex" test because its class is java.lang.Thread.
            if (trace[i].getClassName().contains("jaltadex")
                    && !trace[i].getMethodName().equals("GetJaltadexStackTrace")) {
                retVal.append(trace[i].toString() + "\n");
            }
        }
        return retVal.toString();
    }

    /**
     * DefaultHttpClient that asks for "dblgzip" and unwraps responses that use it.
     * IsResponseDecompressed starts true and only ever turns false, and because SendMethod builds
     * a new client per call, it describes only that call's response.
     */
    private static class CompressedHTTPClient extends DefaultHttpClient {

        private final boolean mDontDecompress;
        public boolean IsResponseDecompressed = true;

        public CompressedHTTPClient(final boolean inDontDecompress) {
            mDontDecompress = inDontDecompress;
            // this handles the outgoing request
            addRequestInterceptor(new HttpRequestInterceptor() {
                public void process(final HttpRequest request, final HttpContext context) throws HttpException,
                        IOException {
                    // Interceptors run inside execute, after SetWebServiceOptions, so an
                    // Accept-Encoding set through the options headers is kept and this default is
                    // not added.
                    if (!request.containsHeader("Accept-Encoding")) {
                        request.addHeader("Accept-Encoding", "dblgzip");
                    }
                }

            });
            // this handles the incoming response
            addResponseInterceptor(new HttpResponseInterceptor() {
                public void process(final HttpResponse response, final HttpContext context) throws HttpException,
                        IOException {
                    HttpEntity entity = response.getEntity();
                    Header contentEncodingHeader = entity.getContentEncoding();

                    // check for dblgzip header; if present we'll use the GzipDecompressingEntity wrapper
                    if (contentEncodingHeader != null) {
                        // Each Content-Encoding element is compared case-insensitively and the
                        // first "dblgzip" match ends the scan; a response without it passes
                        // through untouched and IsResponseDecompressed stays true.
                        HeaderElement[] codecs = contentEncodingHeader.getElements();
                        for (int i = 0; i < codecs.length; i++) {
                            if (codecs[i].getName().equalsIgnoreCase("dblgzip")) {
                                // When the caller wants raw bytes the entity is left as it is, and
                                // the flag tells SendMethod to Base64 the body instead of reading
                                // it as text.
                                if (mDontDecompress) {
                                    IsResponseDecompressed = false;
                                    return;
                                }
                                // The wrapper gunzips only when its content is read, so
                                // EntityUtils.toString in the caller receives the decompressed
                                // text.
                                response.setEntity(new GzipDecompressingEntity(response.getEntity()));
                                return;
                            }
                        }

                    }
                }

            });

        }
    }

    /**
     * Sends a GET to inUrl and returns true only for a status below 400, with the body read as
     * text into outResponse in both cases. The compressing client is built with false here, so a
     * "dblgzip" reply is always decompressed. Every Throwable, including a URISyntaxException from
     * a malformed URL, is caught and reported through outErrors, which like outContentType is not
     * cleared at the start.
     */
    public static boolean GetMethod(String inUrl, boolean inIsCompressed, IWebServiceOptionsBase inOptions,
                                    RefObject<String> outResponse, RefObject<String> outErrors,
                                    RefObject<StatusLine> outStatusCode, RefObject<String> outContentType) {
        boolean retVal = false;
        outStatusCode.argvalue = null;
        outResponse.argvalue = null;
        HttpEntity httpEntity = null;
        String logString = "";
        AbstractHttpClient client = null;
        try {
            HttpGet request = new HttpGet();
            if (inIsCompressed) {
                client = new CompressedHTTPClient(false);
            } else {
                client = new DefaultHttpClient();
            }
            if (GenInfoBase.GetInstance().GetUseProxy()) {
                HttpParams params = client.getParams();
                params.setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(
                        GenInfoBase.GetInstance().GetProxyURL(), GenInfoBase.GetInstance().GetProxyPort()));
            }
            SetWebServiceOptions(client, request, inOptions);
            request.setURI(new URI(inUrl));
            // setHeader replaces the first Content-Type already on the request, so unless the
            // options' header list defines one, the fixed "UTF-8" value overrides any content type
            // added from getContentType above.
            if (inOptions == null || !inOptions.getHeaders().IsDefined("Content-Type")) {
                request.setHeader("Content-Type", "UTF-8");
            }
            // The random number from 0 to 9999 only pairs the start and end debug lines of one
            // request in the log; it has no effect on the request.
            int ticket = (int) (Math.random() * 10000);
            if (GenInfoBase.IsDebug()) {
                Logger.AddDebugTraceTag(Logger.TAG_WEB, "[GET] Ticket[%1$s] URL[%2$s]", ticket, inUrl);
            }

            // start is taken before execute, and the timing log runs after EntityUtils.toString,
            // so the measured time covers connecting, the response and reading the whole body.
            Date start = new Date();
            HttpResponse response = client.execute(request);
            StatusLine line = response.getStatusLine();
            outStatusCode.argvalue = line;

            try {
                String ct = response.getFirstHeader("Content-Type").getValue();
                ct = ct.split(";")[0].trim();
                outContentType.argvalue = ct;
            } catch (Exception e) {
            }

            httpEntity = response.getEntity();
            // The whole body is read into memory before the status is checked, so error pages are
            // returned in outResponse as well.
            outResponse.argvalue = EntityUtils.toString(httpEntity);
            if (line.getStatusCode() >= HttpStatus.SC_BAD_REQUEST) {
                retVal = false;
                outErrors.argvalue = HttpHostConnectException.class.getSimpleName();
                logString = outErrors.argvalue;
            } else {
                retVal = true;
            }

            if (GenInfoBase.IsDebug()) {
                // Duration is in milliseconds from start to now; Size is the response string's
                // length in characters, not bytes.
                long loadTime = new Date().getTime() - start.getTime();
                Logger.AddDebugTraceTag(Logger.TAG_WEB, "[GET] Ticket[%1$s] Status[%2$s], Duration[%3$s], Size[%4$s]",
                        ticket, line.getStatusCode(), Utils.TimeSpanFromMilliSeconds(loadTime), outResponse.argvalue
                                .length());
            }

        } catch (Throwable ex) {
            // retVal stays false here, so the finally block logs the failure with the exception
            // text from Utils.GetException.
            outErrors.argvalue = Utils.ExString(ex);
            logString = Utils.GetException(ex);
        } finally {
            if (retVal == false) {
                Logger.LogError(R.string.ERROR_WS021E, logString);
            }
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
            if (httpEntity != null) {
                try {
                    httpEntity.consumeContent();
                } catch (IOException e) {
                    Logger.LogError(R.string.ERROR_WS022E, logString);
                }
            }
        }
        return retVal;
    }

    /**
     * Probes a URL with a HEAD request, built from parts with the same port rule as the first
     * SendMethod, and returns true for a status below 400. Nothing is logged here; failures
     * surface only through outErrors and the false result, and outErrors is not cleared on
     * success.
     */
    public static boolean GetHeaders(String inHttpHostIPAddress, int inPort, String inHttpPostAddress,
                                     RefObject<String> outErrors, RefObject<StatusLine> outErrorCode) {
        String finalUrl = (inPort == 80 ? "http://" : "https://").concat(inHttpHostIPAddress)
                .concat(inHttpPostAddress);
        boolean retVal = false;
        outErrorCode.argvalue = null;
        AbstractHttpClient client = null;
        try {
            HttpHead request = new HttpHead();
            client = new DefaultHttpClient();
            if (GenInfoBase.GetInstance().GetUseProxy()) {
                HttpParams params = client.getParams();
                params.setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(
                        GenInfoBase.GetInstance().GetProxyURL(), GenInfoBase.GetInstance().GetProxyPort()));
            }

            // Fixed short timeouts, 1000 ms to connect and 500 ms waiting for data, independent of
            // any options; a slow server ends in an IOException that lands in outErrors.
            HttpConnectionParams.setConnectionTimeout(client.getParams(), 1000);
            HttpConnectionParams.setSoTimeout(client.getParams(), 500);
            request.setURI(new URI(finalUrl));
            request.setHeader("Content-Type", "UTF-8");

            HttpResponse response = client.execute(request);
            StatusLine line = response.getStatusLine();
            outErrorCode.argvalue = line;
            if (line.getStatusCode() >= HttpStatus.SC_BAD_REQUEST) {
                retVal = false;
                outErrors.argvalue = HttpHostConnectException.class.getSimpleName();
                String logString = outErrors.argvalue;
            } else {
                retVal = true;
            }

        } catch (ClientProtocolException e) {
            outErrors.argvalue = Utils.ExString(e);
            String logString = Utils.GetException(e);
        } catch (URISyntaxException e) {
            outErrors.argvalue = Utils.ExString(e);
            String logString = Utils.GetException(e);
        } catch (UnknownHostException e) {
            outErrors.argvalue = Utils.ExString(e);
            String logString = Utils.GetException(e);
        } catch (IOException e) {
            outErrors.argvalue = Utils.ExString(e);
            String logString = Utils.GetException(e);
        } catch (Exception e) {
            outErrors.argvalue = Utils.ExString(e);
            String logString = Utils.GetException(e);
        } catch (Throwable e) {
            outErrors.argvalue = Utils.ExString(e);
            String logString = Utils.GetException(e);
        } finally {
            // The client is shut down whether the probe succeeded, got an error status or threw.
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
        }
        return retVal;
    }

    /**
     * Convenience form with no progress callback, indexes of -1 and inDoNotRemove false, so a
     * partial file can be deleted on failure.
     */
    public static boolean DownloadFromUrl(String inURL, File inFile, RefObject<String> outString) {
        return DownloadFromUrl(-1, -1, inURL, inFile, null, false, outString);
    }

    /**
     * Downloads inURL into inFile, resuming from the file's current length, and returns true once
     * one attempt reads exactly the advertised length or the length is unknown. outString starts
     * as "" and holds the last error text after failures. inIndex and inTotalIndex are only passed
     * through to inProgress.
     */
    public static boolean DownloadFromUrl(int inIndex, int inTotalIndex, String inURL, File inFile,
                                           OnServerSyncProgress inProgress, boolean inDoNotRemove,
                                           RefObject<String> outString) {
        boolean retVal = false;
        outString.argvalue = "";
        RandomAccessFile output = null;
        try {
            int count;
            URL url = new URL(inURL);
            if (inProgress != null) {
                inProgress.SetFileDownloadInitialize(inIndex, inTotalIndex);
            }

            if (GenInfoBase.IsDebug() || GenInfoBase.GetInstance().GetDiagnostigMode()) {
                Logger.LogMessage(String.format("Downloading from URL[%1$s], Path[%2$s]", inURL, inFile.getAbsolutePath()));
            }

            // If response code errors - we want to retry download after some
            // waiting period.
            int internalErrCounter = 0;
            int totalRetries = 0;
            // Attempts stop on success, after three IOExceptions since data was last received, or
            // after twenty failed attempts of any kind; size mismatches count only toward the
            // twenty.
            while (!retVal && internalErrCounter < 3 && totalRetries < 20) { // retVal
                // will be
                // updated
                // to 'true'
                // when
                // download
                // done
                // successfully
                try {

                    Date start = new Date();
                    URLConnection conn = null;
                    // The proxy is read from GenInfoBase and applied anew for each attempt.
                    if (GenInfoBase.GetInstance().GetUseProxy()) {
                        Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(GenInfoBase.GetInstance()
                                .GetProxyURL(), GenInfoBase.GetInstance().GetProxyPort()));
                        conn = url.openConnection(proxy);
                    } else {
                        conn = url.openConnection();
                    }

                    // in case we continue a previous download - request only
                    // the part that is still missing
                    if (inFile.exists()) {
                        // Example: with 1000 bytes already on disk the request asks for
                        // "bytes=1000-", so a server that honours ranges sends only the rest; a
                        // missing file asks for "bytes=0-", the whole file.
                        conn.setRequestProperty("Range", "bytes=" + inFile.length() + "-");
                    } else {
                        conn.setRequestProperty("Range", "bytes=" + 0 + "-");
                    }

                    InputStream input = new BufferedInputStream(conn.getInputStream());
                    long startPosInBytes = 0;
                    String s = conn.getHeaderField("content-range");
                    if (s != null) {
                        // The parse skips the first six characters and takes the number before the
                        // dash. Example: "bytes 1000-4999/5000" becomes "1000-4999/5000", then
                        // "1000", so writing starts at offset 1000.
                        startPosInBytes = Long.valueOf(s.substring("bytes=".length()).split("-")[0]);
                    }
                    // Make sure that if content-range doesn't exist in current
                    // download, the file is deleted
                    if (s == null && inFile.exists()) {
                        // Without content-range the server sent the whole file, so the old partial
                        // copy is removed and writing starts at offset 0; a failed deletion is
                        // raised as an IOException and counted as a retry.
                        if (!inFile.delete()) {
                            throw new IOException("Could not delete previous file");
                        }
                    }

                    // maxBytes is the length of this response, which is the remaining part on a
                    // resumed attempt, or -1 when the server gives none; progress and the size
                    // check are therefore relative to this attempt. With -1 the progress interval
                    // below falls back to 1 byte.
                    long maxBytes = conn.getContentLength();

                    // Number of bytes between each "step" when updating
                    // progress bar.
                    // The number found in the brackets is used to divide, to
                    // determine what exactly will be the step size.
                    // Example: If the file size is 1,234,790 bytes, and we
                    // divide by 200.0. It means that the step size will be
                    // 6,173.95.
                    // Which means that 200 progress update events will occur.
                    float fProgressInterval = Math.max(conn.getContentLength() / 200f, 1);

                    // Append the content to the end, assuming the next chunk is
                    // starting from startPosInBytes
                    output = new RandomAccessFile(inFile, "rw");
                    // Opening with "rw" keeps the existing bytes, so resumed data lands right
                    // after them at startPosInBytes.
                    output.seek(startPosInBytes);

                    if (inProgress != null) {
                        // Notify first that download is about to begin
                        inProgress.SetFileDownloadStart(inIndex, maxBytes);

                    }

                    byte data[] = new byte[1024 * 4];
                    long total = 0;
                    long nProgressPrevUpdate = 0;
                    while ((count = input.read(data)) > 0) {
                        internalErrCounter = 0; // Reset error retry counter
                        // here, in order to make
                        // sure it won't be increased
                        // if exception is raised
                        output.write(data, 0, count);
                        total += count;
                        // Progress fires when more than one interval has passed since the last
                        // report, or exactly at the end. Example: for 1,234,790 bytes the interval
                        // is about 6,174, so with full 4,096-byte reads every second read triggers
                        // a report.
                        if (inProgress != null
                                && ((total - fProgressInterval > nProgressPrevUpdate) || total == maxBytes)) {
                            nProgressPrevUpdate = total;
                            inProgress.SetFileDownloadProgress(inIndex, inTotalIndex, total);
                        }
                    }
                    // output is set to null only after a clean read to end of stream, which the
                    // outer finally uses to tell a normal end from one cut short by an exception.
                    output.close();
                    input.close();
                    output = null;

                    // With a known length, any other byte count is a failure and the next attempt
                    // resumes from the new file length; with -1, whatever arrived is accepted.
                    if (total != maxBytes && maxBytes != -1) {
                        retVal = false; // Returned size is different from the
                        // downloaded size. Waiting to retry.
                    } else {
                        retVal = true; // Download ended successfully.
                    }

                    if (retVal == false) {

                        totalRetries++;
                        Logger.LogError(
                                "DownloadFromUrl found wrong size, Retry[%1$s-%2$s], URL[%3$s], TotalRead[%4$s], DownloadSize[%5$s] ",
                                internalErrCounter, totalRetries, inURL, total, maxBytes);
                    } else {
                        if (GenInfoBase.IsDebug() || GenInfoBase.GetInstance().GetDiagnostigMode()) {
                            Logger.LogMessage(String
                                    .format("Download finished. TotalRead[%1$s], DownloadSize[%2$s], Duration[%3$s], URL[%4$s]",
                                            total, maxBytes,
                                            Utils.TimeSpanFromMilliSeconds(new Date().getTime() - start.getTime()),
                                            inURL));
                        }
                    }

                } catch (IOException e) {
                    // After an IOException the loop waits one second before the next attempt; an
                    // interrupt during the wait is ignored and the loop goes on.
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e1) {
                    }
                    internalErrCounter++;
                    totalRetries++;
                    Logger.LogError(
                            "DownloadFromUrl Exception, Retry[%1$s-%2$s], URL[%3$s], Exception[%4$s] ",
                            internalErrCounter, totalRetries, inURL, Utils.GetException(e));
                    // Only the last exception's text is kept, and a later successful attempt does
                    // not clear it.
                    outString.argvalue = Utils.GetException(e);

                } finally {
                    // Closes a file left open by an exception; output is not set to null here, so
                    // the outer finally still sees it.
                    if (output != null) {
                        try {
                            output.close();
                        } catch (Exception eex) {
                        }
                    }
                }
            }

        } catch (Exception ex) {
            // Reached for errors outside the retry loop, such as a malformed URL from new URL, or
            // unchecked exceptions that escape an attempt.
            outString.argvalue = ex.toString();
            Logger.LogException("DownloadFromUrl - " + (inURL == null ? "" : inURL), ex);
        } finally {
            // output is non-null here only when the attempt that last opened the file ended in an
            // exception, which means the download failed; the closed partial file is then deleted
            // unless inDoNotRemove is set.
            if (output != null) {
                try {
                    output.close();
                    if (!inDoNotRemove) {
                        inFile.delete();
                    }
                } catch (Exception eex) {
                }
            }
        }
        return retVal;
    }

    /**
     * Wraps an entity so reads return gunzipped data; everything other than content and length is
     * delegated to the wrapped entity by HttpEntityWrapper.
     */
    private static class GzipDecompressingEntity extends HttpEntityWrapper {

        public GzipDecompressingEntity(final HttpEntity entity) {
            super(entity);
        }

        @Override
        public InputStream getContent() throws IOException, IllegalStateException {

            // the wrapped entity's getContent() decides about repeatability
            InputStream wrappedin = wrappedEntity.getContent();

            // Each call wraps a fresh stream from the wrapped entity; the GZIPInputStream
            // constructor reads the gzip header at once, so a body that is not gzip fails here
            // with an IOException.
            return new GZIPInputStream(wrappedin);

        }

        /**
         * Returning -1 makes readers such as EntityUtils read until end of stream instead of
         * relying on the compressed length.
         */
        @Override
        public long getContentLength() {
            // length of ungzipped content is not known
            return -1;
        }

    }

}
