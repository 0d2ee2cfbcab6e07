package com.dralevan.hocalwire.file;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * What HttpPoster sends: the URL, the form fields, the files, who hears about it, the id it reports
 * under, and the connect and read timeouts in milliseconds.
 */
public class HttpConfiguration
{

	/**
	 * Shared by all configurations, so picked ids count up from 1 across the process and never
	 * repeat between threads.
	 */
	private static final AtomicInteger nextId = new AtomicInteger(1);

	private URL url;
	private HashMap<String, String> params;
	private ArrayList<File> files;
	private HttpListener listener;
	private int whatId;
	private int connectTimeout;
	private int readTimeout;


	/**
	 * @param whatId the id passed to the listener's callbacks; null picks a new one
	 */
	public HttpConfiguration(URL url, HashMap<String, String> params, ArrayList<File> files, HttpListener listener, Integer whatId, int connectTimeout, int readTimeout)
	{
		this.url = url;
		// Callers may pass null; afterwards params and files are never null, so HttpPoster can
		// loop over them.
		this.params = params == null ? new HashMap<String, String>() : params;
		this.files = files == null ? new ArrayList<File>() : files;
		this.listener = listener;
		// A given id is used as is and is not checked against the picked ones.
		this.whatId = whatId == null ? nextId.getAndIncrement() : whatId.intValue();
		this.connectTimeout = connectTimeout;
		this.readTimeout = readTimeout;
	}


	public URL getUrl()
	{
		return url;
	}


	public HashMap<String, String> getParams()
	{
		// The map itself is returned, not a copy.
		return params;
	}


	public ArrayList<File> getFiles()
	{
		return files;
	}


	public HttpListener getListener()
	{
		return listener;
	}


	public int getWhatId()
	{
		return whatId;
	}


	public int getConnectTimeout()
	{
		return connectTimeout;
	}


	public int getReadTimeout()
	{
		return readTimeout;
	}
}
