/*
 * Runs requests against one web service endpoint, each on its own new thread, and delivers the
 * outcome through a callback object. Every public method adds a "task" parameter plus its own
 * arguments to a RestClient, executes it, and reads the response string. The result or the thrown
 * exception is then posted to a Handler, so the callback runs on the thread that built this object
 * rather than on the worker. Each delivery passes a label naming the request, so one callback can
 * tell replies apart.
 */
package com.pelsaria.aagapp.util;

import android.os.Handler;
import android.util.Log;

public class DownloadManager {

	public static String TAG = "FACERECON";

	/**
	 * Created with the object, so it binds to the constructing thread's Looper; building this
	 * object on a thread without a Looper makes this initializer throw.
	 */
	private Handler handler = new Handler();

	/**
	 * Receives every reply and error; if it is null, the resulting NullPointerException is caught
	 * inside the posted runnable and only logged.
	 */
	private DownloadManagerCallback callback;

	public DownloadManager(DownloadManagerCallback cb)
	{
		callback = cb;
	}

	/**
	 * Sends the size and the last-modified marker as GET parameters; the reply and any error carry
	 * the label "getCategoryList".
	 */
	public void getCategoryList(final int width, final int height, final String categoryLMD)
	{        
		new Thread() {
			public void run() {

				RestClient client = new RestClient("http://www.eventservice.example/aona2_ws/webservice.php");
				client.AddParam("task", "getCategoryList");
				client.AddParam("width", width+"");
				client.AddParam("height", height+"");
				// Appending "" turns a null marker into the text "null" rather than leaving the
				// parameter out.
				client.AddParam("last_modified_date",categoryLMD+"");

				try {
					client.Execute(RestClient.RequestMethod.GET);
					// Held in a final local so the posted Runnable can capture it.
					final String response = client.getResponse();                                     
					handler.post(new Runnable() {
						public void run() {                        
							try
							{ callback.dm_callback(response,"getCategoryList");}
							catch(Exception ex)
							{Log.e(TAG,"callback.dm_callback(e,\"getCategoryList\");",ex);}
						}
					});                    
				} catch(final Exception e) {
					// A failure from Execute or getResponse reaches the callback as the exception
					// itself, on the handler's thread.
					handler.post(new Runnable() {
						public void run() {                        
							try
							{
								callback.dm_error_callback(e,"getCategoryList");
							}
							catch(Exception ex)
							{Log.e(TAG,"dm_error_callback(e,\"getCategoryList\");",ex);}
						}
					});

				}
			}
		}.start();
	}

	/**
	 * Unlike the other requests, this one is sent with POST.
	 */
	public void getArticleList(final String articleLMD,final String articleFMD)
	{        
		new Thread() {
			public void run() {

				RestClient client = new RestClient("http://www.eventservice.example/aona2_ws/webservice.php");
				client.AddParam("task", "getArticleList");
				client.AddParam("last_modified_date",articleLMD+"");
				client.AddParam("first_modified_date",articleFMD+"");

				try {
					client.Execute(RestClient.RequestMethod.POST);
					final String response = client.getResponse();                                     
					handler.post(new Runnable() {
						public void run() {                        
							try
							{ callback.dm_callback(response,"getArticleList");}
							catch(Exception ex)
							{Log.e(TAG,"callback.dm_error_callback(e,\"getArticleList\");",ex);}
						}
					});                    
				} catch(final Exception e) {
					handler.post(new Runnable() {
						public void run() {                        
							try
							{
								callback.dm_error_callback(e,"getArticleList");
							}
							catch(Exception ex)
							{Log.e(TAG,"callback.dm_error_callback(e,\"getArticleList\");",ex);}
						}
					});

				}
			}
		}.start();
	}

	public void getComponentData(final String paramStr)
	{        
		new Thread() {
			public void run() {

				RestClient client = new RestClient("http://www.eventservice.example/aona2_ws/webservice.php");
				client.AddParam("task", "getComponentData");
				// The whole parameter string goes out as a single "params" value.
				client.AddParam("params",paramStr+"");

				try {
					client.Execute(RestClient.RequestMethod.GET);
					final String response = client.getResponse();                                     
					handler.post(new Runnable() {
						public void run() {                        
							try
							{ callback.dm_callback(response,"getComponentData");}
							catch(Exception ex)
							{Log.e(TAG,"dm_callback(e,\"getComponentData\");",ex);}
						}
					});                    
				} catch(final Exception e) {
					handler.post(new Runnable() {
						public void run() {                        
							try
							{
								callback.dm_error_callback(e,"getComponentData");
							}
							catch(Exception ex)
							{Log.e(TAG,"callback.dm_error_callback(e,\"getComponentData\");",ex);}
						}
					});

				}
			}
		}.start();
	}

	/**
	 * Asks the service for task "deleteCategoryArticles" but labels its reply and errors
	 * "getTrashList", so callbacks must match on that label.
	 */
	public void getTrashList()
	{        
		new Thread() {
			public void run() {

				RestClient client = new RestClient("http://www.eventservice.example/aona2_ws/webservice.php");
				client.AddParam("task", "deleteCategoryArticles");

				try {
					client.Execute(RestClient.RequestMethod.GET);
					final String response = client.getResponse();                                     
					handler.post(new Runnable() {
						public void run() {                        
							try
							{ callback.dm_callback(response,"getTrashList");}
							catch(Exception ex)
							{Log.e(TAG,"callback.dm_callback(e,\"getTrashList\");",ex);}
						}
					});                    
				} catch(final Exception e) {
					handler.post(new Runnable() {
						public void run() {                        
							try
							{
								callback.dm_error_callback(e,"getTrashList");
							}
							catch(Exception ex)
							{Log.e(TAG,"dm_error_callback(e,\"getTrashList\");",ex);}
						}
					});

				}
			}
		}.start();
	}

}
