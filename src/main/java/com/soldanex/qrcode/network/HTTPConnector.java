/*
 * Runs one blocking HTTP or HTTPS request and returns its status code paired with the response
 * body, retrying on failure. transfer first checks connectivity through isNetworkConnected. It
 * then asks prepareConnection to build the URL, set headers and timeouts, and write any POST body.
 * After that it reads the response and either saves it to filePath (download mode) or decodes it
 * as UTF-8. Every failure passes through a single catch block: it maps the failure to an error
 * code, closes the streams and recurses while retries remain. Progress and failure are reported
 * through the optional DownloadListener.
 */
package com.soldanex.qrcode.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.soldanex.qrcode.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class HTTPConnector {
	/**
	 * Replaces responseCode when a SocketTimeoutException ends the last attempt; it is public so
	 * callers can compare it against the returned key.
	 */
	public static final int RESPONSE_ERROR_CODE_TIMEOUT = 1;
	/**
	 * Replaces responseCode when the connectivity check fails, so callers can tell this case apart
	 * from HTTP statuses and timeouts.
	 */
	private static final int RESPONSE_ERROR_CODE_NETWORK_DISABLE = 2;

	/**
	 * These are the messages of the exceptions thrown inside transfer; the catch block matches the
	 * network message by equality to pick an error code.
	 */
	private static final String EXCEPTION_SERVER_ERROR = "server_error";
	private static final String EXCEPTION_NETWORK_DISABLE = "network_disable";

	/**
	 * In milliseconds; it is applied to both the connect timeout and the read timeout.
	 */
	private static final int TIMEOUT = 30 * 1000;

	/**
	 * During a successful download the calls arrive in this order: start, then repeated progress
	 * calls, then complete. onError is called once, after the last attempt fails, and it also
	 * fires for non-download requests.
	 */
	public interface DownloadListener {

		public void onDownloadStart(long totalSize);

		public void onDownloading(long totalSize, long currentDownloadSize);

		public void onDownloadComplete();

		public void onError(long totalSize, long currentDownloadSize);
	}

	/**
     * 进行http链接通信
     * 
     * @param url
     *            地址
     * @param select
     *            接入方式get或post
     * @param parameters
     *            参数
     * @return 服务器返回KeyValuePair(responseCode,responseStr)
     */
	public static KeyValuePair<Integer, String> transfer(Context context, String url, String select,
			Map<String, String> parameters, Map<String, String> headers, String filePath, File fileUpload,
			DownloadListener listener, int retryTimes, boolean download) {

		// The thread check runs only when a context is supplied.
		if (context != null) {
			Utils.checkIfRunOnTaskThread(context);
		}
		OutputStream os = null;
		InputStream is = null;
		long totalBytes = 0;
		long receivedBytes = 0;
		String responseStr = null;
		int responseCode = -1;
		try {
			// Throwing the tagged exception sends control to the catch block, which sets code 2;
			// the request is still retried while retryTimes is above zero.
			if (context != null && !isNetworkConnected(context)) {
				throw new Exception(EXCEPTION_NETWORK_DISABLE);
			}
			// By the time prepareConnection returns, any POST body has already been written.
			final HttpURLConnection  urlConnection = prepareConnection(url, select, parameters, headers, fileUpload);
			responseCode = urlConnection.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				if (download) {
					String length = urlConnection.getHeaderField("content-length");
					// When the content-length header is absent, the total is 0, so the listener
					// receives 0 as the total size.
					totalBytes = length == null ? 0 : Integer.parseInt(length);
					if (listener != null) {
						listener.onDownloadStart(totalBytes);
					}
					receivedBytes = 0;

					os = new FileOutputStream(new File(filePath));
   
                    is = urlConnection.getInputStream();
                    // The whole body is kept in memory and then written to the file in a single
                    // write.
                    List<Byte> buf = new ArrayList<Byte>();
                    int data;
                    while ((data = is.read()) != -1) {
                        buf.add((byte) data);
                        receivedBytes++;
                        if (listener != null) {
                            // Progress fires each time the byte count reaches a multiple of 10000.
                            // For example, a 25000-byte body fires at 10000 and 20000 but not at
                            // the end.
                            if (buf.size() % 10000 == 0) {
                                listener.onDownloading(totalBytes, receivedBytes);
                            }
                        }
                    }
                    if (buf.size() > 0) {
                    	byte[] bytes = new byte[buf.size()];
                        for (int i = 0; i < buf.size(); i++) {
                            bytes[i] = buf.get(i);
                        }
                        os.write(bytes);
                    }
                    // These closes cover the success path; the catch block closes the streams if
                    // reading or writing throws.
                    os.close();
                    is.close();
                    if (listener != null) {
                        listener.onDownloadComplete();
                    }
				} else {
					String length=urlConnection.getHeaderField("content-length");
					totalBytes = length == null ? 0 : Integer.parseInt(length);
					 
					is = urlConnection.getInputStream();
                    List<Byte> buf = new ArrayList<Byte>();
                    int data;
                    while ((data = is.read()) != -1) {
                        buf.add((byte) data);
                    }
                    is.close();
                    if (buf.size() > 0) {
                        byte[] bytes = new byte[buf.size()];
                        for (int i = 0; i < buf.size(); i++) {
                            bytes[i] = buf.get(i);
                        }
                        // An empty body leaves responseStr null.
                        responseStr = new String(bytes, "utf8");
                    }
				}
			} else {
				// For any status other than 200, the body is read into responseStr and then
				// server_error is thrown. The catch block then retries, or, once retries are used
				// up, returns the HTTP status together with that body.
				String length = urlConnection.getHeaderField("content-length");
                totalBytes = length == null ? 0 : Integer.parseInt(length);
				is = urlConnection.getInputStream();
                List<Byte> buf = new ArrayList<Byte>();
                int data;
                while ((data = is.read()) != -1) {
                    buf.add((byte) data);
                }
                is.close();

                if (buf.size() > 0) {
                    byte[] bytes = new byte[buf.size()];
                    for (int i = 0; i < buf.size(); i++) {
                        bytes[i] = buf.get(i);
                    }
                    responseStr = new String(bytes, "utf8");
                } else {
                    responseStr = null;
                }
                throw new Exception(EXCEPTION_SERVER_ERROR);
			}
		} catch (Exception e) {
			// Any other exception keeps the current responseCode: -1 if getResponseCode was never
			// reached, otherwise the HTTP status.
			if (e instanceof SocketTimeoutException) {
				responseCode = RESPONSE_ERROR_CODE_TIMEOUT;
			} else if (EXCEPTION_NETWORK_DISABLE.equals(e.getMessage())) {
				responseCode = RESPONSE_ERROR_CODE_NETWORK_DISABLE;
			}

			if (os != null) {
				try {
					os.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			e.printStackTrace();
			// Each retry repeats the whole request, and only the last attempt's pair is returned.
			// For example, retryTimes 2 allows up to three attempts.
			if (retryTimes > 0) {
				return transfer(context, url, select, parameters, headers, filePath, fileUpload, listener,
						retryTimes - 1, download);
			} else {
				if (parameters != null && parameters.containsValue("receive_client_error")) {
				}
				// onError receives the byte counts from the final attempt only.
				if (listener != null) {
					listener.onError(totalBytes, receivedBytes);
				}
			}
		}
		return new KeyValuePair<Integer, String>(responseCode, responseStr);

	}

	/**
	 * 通过url地址和其他设定创建http链接
	 * 
	 * @param url
	 * @param select
	 * @param parameters
	 * @param headers
	 * @return HttpURLConnection
	 * @throws Exception
	 */
	private static HttpURLConnection prepareConnection(String url, String select, Map<String, String> parameters,
			Map<String, String> headers, File fileUpload) throws Exception {

		if (select.equalsIgnoreCase("GET") && parameters != null) {
			StringBuffer sb = new StringBuffer();
			int count = 0;
			for (String key : parameters.keySet()) {
				if (count == 0) {
					sb.append("?");
				} else {
					sb.append("&");
				}
				sb.append(key).append("=").append(parameters.get(key));
				count++;
			}
			url += sb;
		}

		
		Log.d("TAG", url+"");
		URL u = new URL(url);
		
		// Passing null key and trust managers makes the TLS context use the platform defaults.
		SSLContext sslContext = SSLContext.getInstance("TLS");
		sslContext.init(null, null, new SecureRandom());
		final SSLSocketFactory ssf = sslContext.getSocketFactory();
		HttpURLConnection  urlConnection = (HttpURLConnection ) (u.openConnection());
		// The custom socket factory is applied only to HTTPS connections; plain HTTP connections
		// are left unchanged.
		if(urlConnection instanceof HttpsURLConnection ){
			((HttpsURLConnection)urlConnection).setSSLSocketFactory(ssf);
		}

		if (headers != null) {
			for (String key : headers.keySet()) {
				urlConnection.addRequestProperty(key, headers.get(key));
			}
		}
		
		// The method, headers and timeouts must be set before any output stream is opened or
		// connect is called.
		urlConnection.setRequestMethod(select);
		urlConnection.setDoInput(true);
		urlConnection.setUseCaches(true);
		urlConnection.setReadTimeout(TIMEOUT);
		urlConnection.setConnectTimeout(TIMEOUT);

		OutputStream os = null;

		// A POST sends either a multipart upload when a file is given, or a form-style body built
		// from the parameters.
		if (select.equalsIgnoreCase("POST")) {
			urlConnection.setDoOutput(true);
			if (fileUpload != null) {
				String boundary = "-----------------------------UPDATEIMAGE";
				urlConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

				StringBuilder before = new StringBuilder();
				// Each parameter becomes its own text/plain part, opened by "--" plus the
				// boundary.
				if (parameters != null) {
					for (String key : parameters.keySet()) {
						before.append("--");
						before.append(boundary);
						before.append("\r\n");
						before.append("Content-Disposition: form-data; name=\"").append(key).append("\"\r\n");
						before.append("Content-Type: text/plain\r\n");
						before.append("\r\n").append(parameters.get(key)).append("\r\n");
					}
				}

				// The file part always uses the field name user_icon and the filename user.jpg,
				// with a JPEG content type.
				StringBuilder after = new StringBuilder();
				before.append("--");
				after.append(boundary);
				after.append("\r\n");
				after.append("Content-Disposition: form-data;");
				after.append("name=\"user_icon\";filename=\"user.jpg\"\r\n");
				after.append("Content-Type: image/jpeg\r\n");
				after.append("Content-Transfer-Encoding: binary\r\n\r\n");

				int len;
				byte[] buffer = new byte[1024];
				int size = (int) fileUpload.length();
				FileInputStream fis = new FileInputStream(fileUpload);
				try {
					// The declared length is the sum of the header bytes, the file size and the
					// closing delimiter bytes, all counted using the platform default charset.
					urlConnection.setRequestProperty(
							"Content-Length", String.valueOf(before.toString().getBytes().length
									+ after.toString().getBytes().length + "\r\n-------------------------------UPDATEIMAGE--\r\n".getBytes().length + size));

					// Opening the output stream sends the request, so the Content-Length header
					// must be set before this call.
					OutputStream out = urlConnection.getOutputStream();
					out.write(before.toString().getBytes());
					out.write(after.toString().getBytes());

					while ((len = fis.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}

					out.write("\r\n-------------------------------UPDATEIMAGE--\r\n".getBytes());
					out.flush();
				} finally {
					fis.close();
				}
			} else {
				// Each pair gets an '&' prefix, so {a=1} produces the body "&a=1"; values are
				// written without encoding.
				StringBuffer sb = new StringBuffer();
				if (parameters != null) {
					for (String key : parameters.keySet()) {
						sb.append("&");
						sb.append(key).append("=").append(parameters.get(key));
					}
				}
				os = urlConnection.getOutputStream();
				os.write(sb.toString().getBytes());
			}
			if (os != null) {
				os.close();
			}
		}
		// If writing the body already opened the connection, this call has no further effect.
		urlConnection.connect(); 
		return urlConnection;
	}

	/**
     * 判断网络连接状态
     * 
     * @param ctx
     * @return
     */
	private static boolean isNetworkConnected(Context ctx) {
		boolean isConnect = false;
		// A null context counts as connected, and a missing active network counts as disconnected.
		if (ctx != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) ctx
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null)
				isConnect = mNetworkInfo.isAvailable();
		} else {
			isConnect = true;
		}
		return isConnect;
	}

}
