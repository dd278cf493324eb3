/*
 * Builds and runs HTTP requests through Apache Commons HttpClient and returns the response as text
 * or as a decoded Bitmap. getHttpClient supplies a client with browser-compatible cookies, a UTF-8
 * content charset and connect and read timeouts. getHttpGet and getHttpPost attach the Keep-Alive,
 * Cookie and User-Agent headers. httpGet, httpPost and getNetBitmap each create a fresh client and
 * method for every attempt, pause one second between failed attempts, and release the connection
 * after each attempt. The only shared state is the cached User-Agent string, which is built on
 * first use from the package info and device data.
 */
package com.base.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.base.utils.BaseUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.Map;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.httpclient.params.HttpMethodParams;

public class NetEngine {
	/**
	 * Total attempts per request, not extra retries: with 3, a request fails for good on its third
	 * error.
	 */
	private static final int RETRY_TIME = 3;
	/**
	 * Cached User-Agent shared by all requests; getUserAgent fills it lazily and nothing here
	 * resets it.
	 */
	private static String appUserAgent;
	/**
	 * Default connect and read timeouts in milliseconds, used when a caller passes 0 or less.
	 */
	private static final int TIMEOUT_SOCKET = 10000;
    private static final int TIMEOUT_CONNECTION = 10000;
    private static final String UTF_8 = "UTF-8";
	
	/**
	 * Headers are set as given; the two-argument overloads pass null for the cookie.
	 */
	public static  GetMethod getHttpGet(String url, String cookie, String userAgent) {
		GetMethod httpGet = new GetMethod(url);
		httpGet.setRequestHeader("Connection", "Keep-Alive");
		httpGet.setRequestHeader("Cookie", cookie);
		httpGet.setRequestHeader("User-Agent", userAgent);
		return httpGet;
	}

	public static GetMethod getHttpGet(String url, String userAgent) {
		return getHttpGet(url, null, userAgent);
	}

	public static PostMethod getHttpPost(String url, String cookie,	String userAgent) {
		PostMethod httpPost = new PostMethod(url);
		httpPost.setRequestHeader("Connection", "Keep-Alive");
		httpPost.setRequestHeader("Cookie", cookie);
		httpPost.setRequestHeader("User-Agent", userAgent);
		return httpPost;
	}

	public static PostMethod getHttpPost(String url, String userAgent) {
		return getHttpPost(url, null, userAgent);
	}

	/**
	 * 获取应用的userAgent
	 * @param context
	 * @return
	 */
	public static String getUserAgent(Context context) {
		// Builds the string once and caches it. Example: versionName 1.2, versionCode 5, Android
		// 10 and model X give ClientInfo/1.2#5/Android/10/X.
		if (appUserAgent == null || appUserAgent == "") {
			StringBuilder ua = new StringBuilder("ClientInfo");
			ua.append('/'+BaseUtil.getAppUtils().getPackageInfo(context).versionName+'#'+BaseUtil.getAppUtils().getPackageInfo(context).versionCode);// app版本信息
			ua.append("/Android/" + Build.VERSION.RELEASE);// android版本号
			ua.append("/"+ Build.MODEL); // 手机型号
			appUserAgent = ua.toString();
		}
		return appUserAgent;
	}

	/**
	 * 获取httpClient对象
	 *@param connectionTime 连接超时
	 *@param socketTime 读取超时
	 */
	public static HttpClient getHttpClient(int connectionTime,int socketTime) {
		HttpClient httpClient = new HttpClient();
		// 设置cookie策略
		httpClient.getParams().setCookiePolicy(CookiePolicy.BROWSER_COMPATIBILITY);
		// 设置请求的重连次数
		httpClient.getParams().setParameter(HttpMethodParams.RETRY_HANDLER,
				new DefaultHttpMethodRetryHandler());
		// Arguments of 0 or less fall back to the 10000 ms defaults, so httpPost's 0,0 overload
		// gets the same timeouts as getHttpClient().
		if (connectionTime > 0) {
			// 设置请求超时的时间
			httpClient.getHttpConnectionManager().getParams().setConnectionTimeout(connectionTime);
		} else {
			httpClient.getHttpConnectionManager().getParams().setConnectionTimeout(
					TIMEOUT_CONNECTION);
		}
		if (socketTime > 0) {
			// 设置读取超时的时间
			httpClient.getHttpConnectionManager().getParams().setSoTimeout(socketTime);
		} else {
			httpClient.getHttpConnectionManager().getParams().setSoTimeout(
					TIMEOUT_SOCKET);
		}
		// 设置通讯编码
		httpClient.getParams().setContentCharset(UTF_8);

		return httpClient;
	}
	/**
	 * 获取httpClient对象
	 */
	public static HttpClient getHttpClient() {
		HttpClient httpClient = new HttpClient();
		// 设置cookie策略
		httpClient.getParams().setCookiePolicy(CookiePolicy.BROWSER_COMPATIBILITY);
		// 设置请求的重连次数
		httpClient.getParams().setParameter(HttpMethodParams.RETRY_HANDLER,
				new DefaultHttpMethodRetryHandler());
		// 设置请求超时的时间
		httpClient.getHttpConnectionManager().getParams().setConnectionTimeout(
				TIMEOUT_CONNECTION);
		// 设置读取超时的时间
		httpClient.getHttpConnectionManager().getParams().setSoTimeout(
				TIMEOUT_SOCKET);
		// 设置通讯编码
		httpClient.getParams().setContentCharset(UTF_8);

		return httpClient;
	}

	/**
	 * 根据URL读取图片
	 * 
	 * @param url 图片的URL
	 * @return Bitmap
	 * @throws NetVisitException
	 */
	public static Bitmap getNetBitmap(String url) {
		Bitmap img = null;
		final int maxTries = RETRY_TIME;
		int numTry = 0;
		GetMethod mGet = null;
		// Each pass makes a new client and a GET with no User-Agent. On success the method returns
		// from inside the loop, and the finally block still releases the connection first.
		do {
			try {
				HttpClient client = getHttpClient();
				mGet = getHttpGet(url, null);
				// Only status 200 counts as success; any other status throws
				// NetVisitException.netError instead of decoding a body.
				if (client.executeMethod(mGet) == 200) {
					InputStream is = mGet.getResponseBodyAsStream();
					try {
						img = BitmapFactory.decodeStream(is);
					} catch(OutOfMemoryError e) {
						System.gc(); 
		                System.runFinalization(); 
		                img = null;
					} finally {
						is.close();
					}
					return img;
				} else {
					throw NetVisitException.netError(null);
				}
			} catch (Exception e) {
				// The pre-increment counts this failure: with 3 tries, failures 1 and 2 sleep one
				// second and loop, and failure 3 rethrows.
				if (++numTry < maxTries) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
					}
				} else {
					// After the last try, a refused connection or an unknown host maps to
					// netNotConnect and everything else maps to netError; sneakyThrow lets either
					// leave without a throws clause.
					if (e instanceof ConnectException
							|| e instanceof UnknownHostException) {
						throw sneakyThrow(NetVisitException.netNotConnect(e));
					} else {
						throw sneakyThrow(NetVisitException.netError(e));
					}
				}
			} finally {
				mGet.releaseConnection();
			}
		} while (numTry < maxTries);
		return img;
	}
	
	/**
	 * 构造GET请求url
	 * 
	 * @param p_url
	 * @param params
	 * @return
	 */
	public static String _MakeURL(String p_url, Map<String, Object> params) {
		StringBuilder url = new StringBuilder(p_url);
		if (url.indexOf("?") < 0)
			url.append('?');

		for (String name : params.keySet()) {
			url.append('&');
			url.append(name);
			url.append('=');
			// String.valueOf turns a null value into the text null.
			url.append(String.valueOf(params.get(name)));
			// 不做URLEncoder处理
		}

		return url.toString().replace("?&", "?");
	}
	
	/**
	 * 把输入流转换为String
	 * @param is
	 * @return
	 * @throws IOException
	 */
	public static String inputStream2String(InputStream is) throws IOException { 

		// Reads with the platform default charset and joins lines with no separator, because
		// readLine drops line endings; the stream is not closed here.
		BufferedReader in = new BufferedReader(new InputStreamReader(is)); 

		StringBuffer buffer = new StringBuffer(); 

		String line = ""; 

		while ((line = in.readLine()) != null){ 

			buffer.append(line); 

		} 
		return buffer.toString(); 
	}
	
	/**
	 * 不带文件上传功能的get
	 * 
	 * @param url
	 * @param params
	 * @return
	 * @throws NetVisitException
	 */
	public static String httpGet(Context context, String p_url,Map<String, Object> params) {
		return httpGet(context,p_url,params,true);
	}

	/**
	 * 不带文件上传功能的get
	 * 
	 * @param url
	 * @param params
	 * @return
	 * @throws NetVisitException
	 */
	public static String httpGet(Context context, String p_url,Map<String, Object> params,Boolean opera) {
		// A normal return always carries a response body, because every path out of the loop
		// either breaks after status 200 or throws on the last failure.
		String json = "";
		final int maxTries = RETRY_TIME;
		int numTry = 0;
		GetMethod mGet = null;
		// The query string and the User-Agent are prepared once, outside the loop, and reused by
		// every attempt.
		if(params!=null){
			p_url = _MakeURL(p_url, params);
		}
		String userAgent = getUserAgent(context);

		do {
			try {
				HttpClient client = getHttpClient();
				mGet = getHttpGet(p_url, userAgent);
				if (client.executeMethod(mGet) == 200) {
					json = inputStream2String(mGet.getResponseBodyAsStream());
				} else {
					throw NetVisitException.netError(null);
				}
				// Reached only on status 200; leaving the loop here skips the retry count.
				break;
			} catch (Exception e) {
				if (++numTry < maxTries) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
					}
				} else {
					if (e instanceof ConnectException
							|| e instanceof UnknownHostException) {
						throw sneakyThrow(NetVisitException.netNotConnect(e));
					} else {
						throw sneakyThrow(NetVisitException.netError(e));
					}
				}
			} finally {
				mGet.releaseConnection();
			}
		} while (numTry < maxTries);
		return json;
	}

	/**
	 * 带文件上传功能的post
	 * 
	 * @param context
	 * @param url
	 * @param params
	 * @param fileParams
	 * @param connectionTime 连接超时时间(秒)
	 * @param soTime 读超时时间(秒)
	 * @return
	 * @throws NetVisitException
	 */
	public static String httpPost(Context context, String url,
			Map<String, Object> params,
			Map<String, File> fileParams,
			int connectionTime,int soTime) {
		Part[] parts = null;
		String json = "";
		final int maxTries = RETRY_TIME;
		int numTry = 0;
		PostMethod mPost = null;
		String userAgent = getUserAgent(context);
		int index = 0;
		// Sized to hold every text field plus every file. Text parts fill the front and file parts
		// follow, each in its map's iteration order.
		parts = new Part[(params==null?0:params.size())+(fileParams==null?0:fileParams.size())];
		if(params!=null){
			for (String name : params.keySet()) {
				// Each value is sent as a UTF-8 text part produced by String.valueOf.
				parts[index++] = new StringPart(name, String.valueOf(params.get(name)),"UTF-8");
			}
		}
		if(fileParams!=null){
			for (String name : fileParams.keySet()) {
				try {
					parts[index++] = new FilePart(name, fileParams.get(name));
				} catch (FileNotFoundException e) {
				}
			}
		}
		
		// The parts are built once before the loop, and the same array is wrapped in a new
		// MultipartRequestEntity on each attempt.
		do {
			try {
				// The caller's timeouts are in seconds: 5 becomes 5000 ms, while 0 stays 0 and
				// makes getHttpClient use its 10000 ms defaults.
				int connectionTimeMills = connectionTime*1000;
				int socketTimeMills = soTime*1000;
				HttpClient client = getHttpClient(connectionTimeMills,socketTimeMills);
				mPost = getHttpPost(url, userAgent);
				
				mPost.setRequestEntity(new MultipartRequestEntity(parts,mPost.getParams()));
				int result = 0;
				// Only status 200 is read and ends the loop; other statuses throw netError and
				// count as a failed attempt.
				if ((result=client.executeMethod(mPost)) == 200) {
					json = inputStream2String(mPost.getResponseBodyAsStream());
					break;
				} else if(result!=200){
					 throw NetVisitException.netError(null);
				}
			} catch (Exception e) {
				if (++numTry < maxTries) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
					}
				} else {
					if (e instanceof ConnectException
							|| e instanceof UnknownHostException) {
						throw sneakyThrow(NetVisitException.netNotConnect(e));
					} else {
						throw sneakyThrow(NetVisitException.netError(e));
					}
				}
			} finally {
				mPost.releaseConnection();
			}
		} while (numTry < maxTries);
		return json;
	}

	/**
	 * 带文件上传功能的post
	 * @param context
	 * @param url
	 * @param params
	 * @param fileParams
	 * @return
	 * @throws NetVisitException
	 */
	public static String httpPost(Context context, String url,
			Map<String, Object> params,
			Map<String, File> fileParams) {
			// Zero timeouts select the defaults in getHttpClient.
			return httpPost(context,url,params,fileParams,0,0);
	}

	/**
	 * 不带文件上传功能的post
	 * 
	 * @param url
	 * @param params
	 * @return
	 * @throws NetVisitException
	 */
	public static String httpPost(Context context, String url,Map<String, Object> params) {
		// Passes null files, so the multipart body holds only text parts.
		return httpPost(context,url,params,null);
	}

	// 抛出异常而无需在方法签名中声明
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast does nothing at runtime, so the original exception object is thrown
		// unchanged. The RuntimeException return type only lets callers write throw
		// sneakyThrow(...).
		throw (T) thrown;
	}
	
}
