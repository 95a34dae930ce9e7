/*
 * Wraps one HttpURLConnection so that Lua code, reached through JNI, can configure a request, run
 * it on a background thread and get the result back as native callbacks. A caller builds the
 * object with a URL and calls the setters: the mode goes before the timeout, and the method goes
 * before the body. Then start() launches a worker thread. That thread sends any POST body, stores
 * cookies, unwraps gzip and hands the stream to either the in-memory handler or the file download
 * handler. An optional daemon Timer races the worker, and the isFinished and isTimeout flags
 * decide which single outcome reaches Lua. Every result is queued onto the GL view's thread before
 * the native call, and init() must run before any instance is built because the constructor uses
 * the shared cookie manager.
 */
package com.minelor.spartanwar.utils.network;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.minelor.galaxyempire2_android.platform.qihoo360.R;
import com.minelor.spartanwar.GameActivity;
import com.minelor.spartanwar.utils.system.DebugUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.GZIPInputStream;

public class ExtHttpConnection {

    private static final String TAG = "ExtHttpConnection";
    //控制日志打印
    private static final boolean DEBUG_JNI 				= false;
    private static final boolean DEBUG_CONNECTION_STATE = true;
    private static final boolean DEBUG_CONNECTION_DATA 	= true;
    private static final boolean DEBUG_NET_INFO 		= true;
    private static final boolean DEBUG_INIT_INFO		= true;
    /**
     * With a value of 0, startTimoutTimer never schedules a timer, so downloads have no time
     * limit.
     */
    private static final int DOWNLOAD_TIMOUT = 0;
    
    /**
     * Shared by every connection. It is created in init() and nulled in purge(), so constructing
     * an instance outside that window fails on setCookies.
     */
    private static MyCookieManager cookieManager;
    private String connectionName = "";
    private HttpURLConnection mConnection;
    /**
     * Both flags are volatile because the worker thread, the timer thread and the caller's thread
     * all read or write them.
     */
    private volatile boolean isCanceled = false;
    private volatile boolean isFinished = false;
    private RequestMode requestMode = RequestMode.EXT_HTTP_MODE_NORMAL;
    private RequestFormat requestFormat = RequestFormat.EXT_HTTP_UNKNOWN;
    private String localPath;
    /**
     * The worker fills this once the response arrives, and the callbacks read it only when their
     * queued runnable runs. A failure before a response leaves it at 0.
     */
    private int statusCode = 0;
    
    private boolean hasAuthCallBack = false;
    private boolean hasProgressCallBack = false;
    private boolean hasCommonCallBack = false;
    
    private String body = "";
    /**
     * A value of 0 or less means no timeout timer is started.
     */
    private int timeoutMillisecs = 0;
    private Timer timeoutTimer = null;
    private TimerTask timeoutTask = null;
    /**
     * Set only by the timer task. The read loops poll it so that they stop copying data once the
     * request has timed out.
     */
    private volatile boolean isTimeout = false;
    
    
    public static void init() {
    	cookieManager = new MyCookieManager();
    	initJNI();
    }
    
    private static String formatUrl(String url) {
    	String newUrl = url.trim();
        if (!newUrl.startsWith("http://")
        		&& !newUrl.startsWith("https://")
        		&& !newUrl.startsWith("market://")) {
        	newUrl = String.format("http://%s", newUrl);
        }
        return newUrl;
    }
    
	public ExtHttpConnection(String url, String name) {
		String newUrl = formatUrl(url);
        // If the URL is malformed or opening fails, mConnection stays null and the message goes
        // straight to Lua through jniLuaLError.
        try {
			mConnection = (HttpURLConnection) new URL(newUrl).openConnection();
			// Caching is disabled so every request goes to the network.
			mConnection.setUseCaches(false);
			// Stored cookies must be attached now, because request headers can no longer change
			// once connect() runs in start().
			cookieManager.setCookies(mConnection);//设置cookie
			this.connectionName = name;

            if (DEBUG_INIT_INFO) {
                DebugUtil.LogInfo(TAG,
                        String.format("Init Connection with URL: %s, Name: %s", newUrl, name));
            }
		} catch (MalformedURLException e) {
			DebugUtil.LogException(TAG, e);
			jniLuaLError(e.getMessage());
		} catch (IOException e) {
			DebugUtil.LogException(TAG, e);
			jniLuaLError(e.getMessage());
		}
	}
	
	//设置请求模式
	public void setRequestMode(int mode) {
		requestMode = RequestMode.valueOf(mode);

        if (DEBUG_NET_INFO) {
            DebugUtil.LogInfo(TAG, "Connection Set Mode: " + requestMode.name());
        }
	}
	
	//设置超时
	public void setTimeOut(double timeout) {

        // The switch reads the current requestMode, so setRequestMode must come first. For
        // example, 2.5 seconds becomes 2500 ms in normal mode, but download mode always gets 0.
        // Other modes leave the previous value.
        switch (requestMode) {
            case EXT_HTTP_MODE_NORMAL:
            case EXT_HTTP_MODE_NOT_ENCRYPT:
                timeoutMillisecs = (int) (timeout * 1000);
                break;
            case EXT_HTTP_MODE_DOWNLOAD:
                timeoutMillisecs = DOWNLOAD_TIMOUT;
                break;
            default:
                break;
        }

        if (DEBUG_NET_INFO) {
            DebugUtil.LogInfo(TAG, "Connection Set timeout: " + timeout);
        }
	}
	
	//设置请求头
	public void setHeaderValue(String field, String value) {
        if (DEBUG_NET_INFO) {
            DebugUtil.LogInfo(TAG, String.format("Connection Set Header: %s, Value: %s", field, value));
        }
		// Must be called before start(), because request properties are fixed once the worker
		// connects.
		mConnection.setRequestProperty(field, value);
	}
	
	//设置请求方式
	public void setRequestMethod(String method) {
        try {
			// The method is uppercased, so "post" becomes "POST", which is the exact string
			// setRequestBody compares against. On ProtocolException the message goes to Lua through
			// jniLuaLError, as in the constructor, and the previous method stays.
			mConnection.setRequestMethod(method.toUpperCase());
            if (DEBUG_NET_INFO) {
                DebugUtil.LogInfo(TAG, "Connection set method: " + method.toUpperCase());
            }
		} catch (ProtocolException e) {
			DebugUtil.LogException(TAG, e);
			jniLuaLError(e.getMessage());
		}
	}
	
	//设置请求的数据格式
	public void setRequsetFormat(int format) {
		requestFormat = RequestFormat.valueOf(format);

        if (DEBUG_NET_INFO) {
            DebugUtil.LogInfo(TAG, "Connection Set Format: " + requestFormat.name());
        }
	}
	
	//设置保存路径
	public void setLocalPath(String path) {
		localPath = path;
        if (DEBUG_NET_INFO) {
            DebugUtil.LogInfo(TAG, "Connection Set LocalPath: " + localPath);
        }
		
	}
	
	//设置请求体，仅POST请求有效
	public void setRequestBody(String body) {
		// The body is stored only when the method is already POST, so setRequestMethod has to be
		// called first. Otherwise the body is silently ignored.
		if (mConnection.getRequestMethod().equals("POST")) {
			mConnection.setDoOutput(true);
			// Declares the exact byte count, for example 3 for "abc", so the body is streamed
			// instead of buffered and a Content-Length header is sent.
			mConnection.setFixedLengthStreamingMode(body.getBytes().length);
			this.body = body;

            if (DEBUG_NET_INFO) {
                DebugUtil.LogInfo(TAG, String.format("Connection set body: %s, length: %d",
                        body, body.getBytes().length));
            }
		}
	}
	
	//取消连接
	public void cancle() {
        // Disconnecting makes the worker's blocked read or connect throw, and its catch block
        // reports the failure. isCanceled only changes whether callLuaErrorCallback writes its
        // failure log.
        mConnection.disconnect();
        if (DEBUG_CONNECTION_STATE) {
            DebugUtil.LogWarn(TAG, String.format("Canceling connection: Method: %s, URL: %s",
                    mConnection.getRequestMethod(), mConnection.getURL().toExternalForm()));
		}
        isCanceled = true;
	}
	
	public boolean isCanceled() {
		return isCanceled;
	}
	
	public boolean isFinished() {
		return isFinished;
	}
	
	//是否有认证回调函数
	public void setHasAuthCallBack(boolean hasCallBack) {
		hasAuthCallBack = hasCallBack;
	}
	//是否有进度回调函数
	public void setHasProgressCallBack(boolean hasCallBack) {
		hasProgressCallBack = hasCallBack;
	}
	//是否有回调函数，各种类型数据的回调函数
	public void setHasCommonCallBack(boolean hasCallBack) {
		hasCommonCallBack = hasCallBack;
	}
	
	//连接开始
	public void start() {
        // From API level 14 upward, the request asks the server to close the socket rather than
        // keep it alive.
        if (android.os.Build.VERSION.SDK != null && android.os.Build.VERSION.SDK_INT > 13) {
            mConnection.setRequestProperty("Connection", "close");
        }
        DebugUtil.LogDebug(TAG, "Start to connnect " + connectionName);
        //启动线程
		(new Thread(connectionName) {
			@Override
			public void run() {
				try {
					mConnection.connect();
	
				    // Output is enabled only by setRequestBody, so a body is written only for POST
				    // requests with non-empty text.
				    if (mConnection.getDoOutput() && body.length() > 0) {
				        DebugUtil.LogDebug(TAG, String.format("Connection Need Upload Data String: %s", body));
				        BufferedWriter out = new BufferedWriter(new OutputStreamWriter(mConnection.getOutputStream(), "UTF-8"));
				        out.write(body);
				        out.close();
					}
				    //获取响应内容长度
				    int contentLength = mConnection.getContentLength();
				    
				    // For an error status, the later getInputStream call throws, so 4xx and 5xx
				    // replies end in the catch block, with statusCode already set.
				    statusCode = mConnection.getResponseCode();
				    if (mConnection.getHeaderField("Set-Cookie") != null) {//存储新cookie
				        cookieManager.storeCookies(mConnection);
				    }
				    if (DEBUG_CONNECTION_DATA) {
				        DebugUtil.LogWarn(TAG, "Connection get Content-Lenght: " + contentLength);
                        DebugUtil.LogInfo(TAG, "Connection get Content-Type: " + mConnection.getContentType());
                        DebugUtil.LogInfo(TAG, "Connection get Respond-Code: "  + statusCode);
                    }
				    //建立输入流准备读取相应内容
				    InputStream in = mConnection.getInputStream();

				    if (in == null) {
				        throw new RuntimeException("Connection Content Null");
				    }
				    //处理采用Gzip压缩后的返回值
					String contentEncoding = mConnection.getContentEncoding();
					// The check ignores case, so "GZIP" and "x-gzip" also select decompression.
					if (contentEncoding != null && contentEncoding.toLowerCase().contains("gzip")) {
						//开启GZip解压
					    in = new GZIPInputStream(in);
					} else {
					    //其他压缩方法
					    if (DEBUG_CONNECTION_DATA) {
					        DebugUtil.LogWarn(TAG, "Connection Content Not Gzipped");
					    }
					}
					in = new BufferedInputStream(in);
				    //根据请求模式处理返回数据
					switch (requestMode) {
						case EXT_HTTP_MODE_NORMAL:
						case EXT_HTTP_MODE_NOT_ENCRYPT:
						    dealNormalModeConnection(contentLength, in);
						    break;
						case EXT_HTTP_MODE_DOWNLOAD:
						    dealDownloadModeConnection(contentLength, in);
						    break;
						default:
						    break;
					}
				} catch (Exception e) {
					// When the timer fired first, it has already sent the error callback, so this
					// branch stays silent. Otherwise cancelTimeOut sets isFinished so a late timer
					// cannot send a second error.
					if (!isTimeout) {//超时要取消连接，所以异常是正常情况
						cancelTimeOut();
						if (hasCommonCallBack) {
							callLuaErrorCallback(e.getMessage());
						}
					}
					DebugUtil.LogException(TAG, e);
				}
			}
		}).start();
		// The timer starts after the thread is launched and runs alongside it, measuring the whole
		// request, including connect and read.
		startTimoutTimer();
	}
	//处理普通请求模式
	private void dealNormalModeConnection(int contentLength, InputStream in)
	        throws IOException{
		// Collects the whole response in memory before any content callback.
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		
		byte[] buffer = new byte[1024];
		int len;
		while ((len = in.read(buffer)) != -1 && !isTimeout) {//读取相应内容
		    byteStream.write(buffer, 0, len);
		    if (hasProgressCallBack) {
		    	// Each progress call receives a copy of all bytes read so far. A 3000-byte body
		    	// read in 1024-byte chunks usually delivers arrays of 1024, 2048 and then 3000
		    	// bytes.
		    	callLuaProgressCallback(byteStream.toByteArray(), contentLength);
		    }
        }
		
		if (DEBUG_CONNECTION_DATA) {
        	DebugUtil.LogInfo(TAG, "Connection Get Original Data: \n" + byteStream.toString());
        }
		if (!isTimeout) {//不是超时
			cancelTimeOut();
			if (hasCommonCallBack) {
				// An explicitly set format wins. Only EXT_HTTP_UNKNOWN falls back to the
				// Content-Type header.
				if (requestFormat.equals(RequestFormat.EXT_HTTP_UNKNOWN)) {//根据http头确定返回数据的格式
					getRequestFormat(mConnection.getHeaderField("Content-Type"));
				}
				dealWithContent(byteStream.toByteArray());//处理数据
			}
		}
		byteStream.close();
		in.close();
	}
	//处理下载模式请求
	private void dealDownloadModeConnection(int contentLength, InputStream in)
	        throws IOException{
		// Creates any missing parent directories. FileOutputStream then truncates an existing
		// file, so an earlier download at localPath is overwritten.
		File outPutFile = new File(localPath);
		File parentFile = outPutFile.getParentFile();
		if (!parentFile.exists()) {
			parentFile.mkdirs();
		}
		if (!outPutFile.exists()) {
			outPutFile.createNewFile();
		}
		BufferedOutputStream outPutStream = new BufferedOutputStream(new FileOutputStream(outPutFile));
		
		byte[] buffer = new byte[10 * 1024];
		int len;
		int bufferedDataLength = 0;
		// Reads 10 KB chunks straight to disk. Progress reports only the running byte count.
		try {
			while ((len = in.read(buffer)) != -1 && !isTimeout) {
				bufferedDataLength += len;
			    outPutStream.write(buffer, 0, len);
			    if (hasProgressCallBack) {
					callLuaProgressCallback(bufferedDataLength, contentLength);
				}
	        }
		} finally {
			outPutStream.close();
			in.close();
		}
		DebugUtil.LogInfo(TAG, String.format("Connection download file finished, file: %s", localPath));
		// Because download mode has no timer, isTimeout stays false here and the download callback
		// fires whenever hasCommonCallBack is set.
		if (!isTimeout) {
			cancelTimeOut();
			if (hasCommonCallBack && !isTimeout) {
	            callLuaDownloadCallback();
	        }
		}
	}
	//开启超时计时器
	private void startTimoutTimer() {
        // Only a positive timeout schedules anything, so cancelTimeOut may find both fields null.
        if (timeoutMillisecs > 0) {
            DebugUtil.LogInfo(TAG, String.format("%s Start Connection Timout Timer, for milliseconds: %d", connectionName,
                    timeoutMillisecs));

            // The second argument makes it a daemon timer, so a pending timeout does not keep the
            // process alive.
            timeoutTimer = new Timer(connectionName + "_timeroutTimer", true);
            timeoutTask = new TimerTask() {
    			@Override
    			public void run() {
    			    // If the worker has already finished, nothing happens. Otherwise isTimeout is
    			    // set before disconnecting, so the exception this causes in the worker is
    			    // treated as expected and not reported twice.
    			    if (!isFinished) {
        		        isTimeout = true;//置为超时
        		        if (DEBUG_CONNECTION_STATE) {
        		        	DebugUtil.LogErr(TAG, 
				    					String.format("Connection Timout for milliseconds: %d, disconnect connection",
		                            	timeoutMillisecs));
        		        }
        		        mConnection.disconnect();//超时要取消连接
        		        if (hasCommonCallBack) {
        		        	callLuaErrorCallback("Connection Timout");
        		        }
    			    }
    			}
    		};
            timeoutTimer.schedule(timeoutTask, timeoutMillisecs);
        }
	}
	//取消超时定时器
	private void cancelTimeOut() {
		// isFinished is set before the timer is cancelled, so a task that is already running sees
		// it and does nothing.
		isFinished = true;
        DebugUtil.LogInfo(TAG, "Cancel TimeOut Timer " + connectionName);
        
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }

        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            // purge() drops the cancelled task from the timer's queue before the timer reference
            // is released.
            timeoutTimer.purge();
            timeoutTimer = null;
        }
	}
	//根据http头，设置返回数据格式
	private void getRequestFormat(String contentType) {
		// Matching is by prefix, so "application/json; charset=utf-8" maps to JSON. XML maps to
		// text, and any unrecognised or missing type also falls back to text.
		if (contentType == null) contentType = "";
		if (contentType.startsWith("application/xml") || contentType.startsWith("text/xml")) {
			requestFormat = RequestFormat.EXT_HTTP_TEXT;
		} else if (contentType.startsWith("application/json") || contentType.startsWith("text/json")
				|| contentType.startsWith("application/javascript") || contentType.startsWith("text/javascript")) {
			requestFormat = RequestFormat.EXT_HTTP_JSON;
		} else if (contentType.startsWith("image/") || contentType.startsWith("audio/")
				|| contentType.startsWith("application/octet-stream")){
			requestFormat = RequestFormat.EXT_HTTP_BINARY;
		} else {
			requestFormat = RequestFormat.EXT_HTTP_TEXT;
		}
	}
	//返回数据处理
	private void dealWithContent(byte[] contentData) {
		//根据数据格式处理数据
		if (contentData.length == 0) {
			if (DEBUG_CONNECTION_DATA) {
				DebugUtil.LogInfo(TAG, "Connection Get Null Content");
			}
			return;
		}
		String contentString = "";
		switch (requestFormat) {
		case EXT_HTTP_TEXT:
			try {
				// Text is decoded as UTF-8, with the platform default charset used only if UTF-8
				// is unsupported.
				contentString = new String(contentData, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				if (DEBUG_CONNECTION_DATA) {
					DebugUtil.LogWarn(TAG, "UTF-8 encoding is not supported, will use ISO-Latin-1 or ASCII");
				}
				contentString = new String(contentData);
			}
			if (DEBUG_CONNECTION_DATA) {
				DebugUtil.LogInfo(TAG, "Connection Get Text: \n" + contentString);
			}
			callLuaTextCallback(contentString);	//文本返回
			break;
		case EXT_HTTP_JSON:
			//根据模式决定是否使用解密方式
		    try {
				// Only EXT_HTTP_MODE_NOT_ENCRYPT reads JSON as plain UTF-8. Every other mode
				// passes the bytes through NetUtils.aesDefaultDecrypt, and any exception there
				// leaves contentString empty.
				if (requestMode == RequestMode.EXT_HTTP_MODE_NOT_ENCRYPT) {//不使用加密
				    contentString = new String(contentData, "UTF-8");
				} else {
					contentString = NetUtils.aesDefaultDecrypt(contentData);	//使用加密
			    }
			} catch (Exception e) {
				DebugUtil.LogException(TAG, e);
			}
		    if (DEBUG_CONNECTION_DATA) {
                DebugUtil.LogInfo(TAG, "Connection Get JSON: " + contentString);
            }
		    // An empty string after decoding becomes an error callback, and the return stops the
		    // JSON callback from also firing.
		    if (contentString.length() == 0) {
		        callLuaErrorCallback("Connection get null json, maybe AES Decryption Error");
		        return;//这里要提前返回，不能调用下面的回调
            }
		    callLuaJsonCallback(contentString);
		    
			break;
		case EXT_HTTP_BINARY:
			callLuaBinaryCallback(contentData);
			
			break;
		default:
			callLuaErrorCallback("Error format");
			break;
		}
	}
	
	private void callLuaAuthCallback() {
		GameActivity.gameActivity.mGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
                jniCallLuaAuthCallback();
            }
        });
		
	}
	
	private void callLuaProgressCallback(final byte[] bufferData, final int headerContentLength) {
		//返回不同的百分比
		final float progressPercent = (headerContentLength > 0 ? bufferData.length * 100L / headerContentLength : 0);
    	DebugUtil.LogInfo(TAG, String.format("callLuaProgressCallback, progressPercent: %f", progressPercent));
    	GameActivity.gameActivity.mGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
                jniCallLuaProgressCallback(progressPercent, bufferData);
            }
        });
	}
	
	private void callLuaProgressCallback(final int bufferedDataLength, final int headerContentLength) {
		//返回不同的百分比，不回调bufferData
        final float progressPercent = (headerContentLength > 0 ? bufferedDataLength * 100L / headerContentLength : 0);
    	DebugUtil.LogInfo(TAG, String.format("callLuaProgressCallback, progressPercent: %f", progressPercent));
    	GameActivity.gameActivity.mGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
                // Download progress sends an empty array, so Lua receives the percentage without
                // any data.
                jniCallLuaProgressCallback(progressPercent, new byte[0]);
            }
        });
	}

    private void callLuaJsonCallback(final String json) {
        GameActivity.gameActivity.mGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
                // statusCode is read when the runnable executes on the GL thread, not when the
                // callback is queued.
                jniCallLuaJsonCallback(statusCode, json);
            }
        });
    }
	
	private void callLuaTextCallback(final String text) {
		GameActivity.gameActivity.mGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
                jniCallLuaTextCallback(statusCode, text);
            }
        });
	}
	
	private void callLuaBinaryCallback(final byte[] contentData) {
		GameActivity.gameActivity.mGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
                jniCallLuaBinaryCallback(statusCode, contentData);
            }
        });
	}
	
	private void callLuaDownloadCallback() {
		GameActivity.gameActivity.mGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
                jniCallLuaDownloadCallback(statusCode, localPath);
            }
        });
	}
	
	private void callLuaErrorCallback(final String errorMsg) {
		// Only the log line depends on isCanceled. The error callback is queued in every case.
		if (!isCanceled) {//不是主动取消
			DebugUtil.LogErr(TAG, "Connection failed without initiative cancellation, errorMsg: " + errorMsg);
		}
		GameActivity.gameActivity.mGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
                jniCallLuaErrorCallback(statusCode, errorMsg);
            }
        });
	}
	
	public static void openURL(String url) {
		DebugUtil.LogDebug(TAG, "openURL: " + url);
		final String formatUrl = formatUrl(url);
		GameActivity.gameHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(formatUrl));
					if (formatUrl.indexOf("market://") != -1) {//跳转的app市场
						GameActivity.gameActivity.startActivity(intent);//直接启动
					} else {//网页
						GameActivity.gameActivity.startActivity(Intent.createChooser(intent, 
								GameActivity.gameActivity.getString(R.string.open_url_tip)));
					}
				} catch (Exception e) {//捕捉跳转异常
					if (formatUrl.indexOf("market://") != -1) {
						//无法打开app市场时，改为跳转Google play网页
						String urlGp = "http://play.google.com/store/apps/details?" + formatUrl.substring("market://details?".length());
						Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(urlGp));
						GameActivity.gameActivity.startActivity(Intent.createChooser(intent, 
								GameActivity.gameActivity.getString(R.string.open_url_tip)));
					} else {
						DebugUtil.LogException(TAG, e);
					}
				}
				
			}
		});
	}
	
	/**
	 * releaseJNI is queued onto the GL thread, while the cookie manager is cleared right away.
	 * init() must run again before any new connection is built.
	 */
	public static void purge() {
		GameActivity.gameActivity.mGLView.queueEvent(new Runnable() {
			@Override
			public void run() {
				releaseJNI();
			}
		});
		cookieManager = null;
	}
	
	private static native void initJNI();
	
	private static native void releaseJNI();
	
	public native void jniLuaLError(final String errorMsg);
	
	public native void jniCallLuaAuthCallback();
	
	public native void jniCallLuaProgressCallback(final float percent, final byte[] bufferData);
	
	public native void jniCallLuaJsonCallback(final int statusCode, final String json);
	
	public native void jniCallLuaTextCallback(final int statusCode, final String text);
	
	public native void jniCallLuaBinaryCallback(final int statusCode, final byte[] contentData);
	
	public native void jniCallLuaDownloadCallback(final int statusCode, final String localPath);
	
	public native void jniCallLuaErrorCallback(final int statusCode, final String errorMsg);
}
