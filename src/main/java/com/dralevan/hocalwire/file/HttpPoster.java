/*
 * Posts each configuration in turn on the task's background thread, one multipart request per
 * configuration. post first builds every part header as UTF-8 bytes and adds up the exact body
 * length, so the connection can stream with a fixed length instead of buffering the body. It then
 * writes the fields block, each file as header, contents and CRLF, and the closing boundary,
 * reporting progress as file bytes go out. Any exception, including a non-2xx status, ends in the
 * catch block and becomes onFailure.
 */
package com.dralevan.hocalwire.file;

import android.os.AsyncTask;

import com.dralevan.hocalwire.common.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Map;

/**
 * POSTs each configuration's fields and files as multipart/form-data on a background thread. The
 * listener hears onStartTransfer, onProgress (percent of bytes sent) and then onResponse with the
 * reply body for a 2xx reply, or onFailure with the milliseconds spent; all on that thread.
 */
public class HttpPoster extends AsyncTask<HttpConfiguration, Integer, Void>
{

	private static final String TAG = "HttpPoster";
	private static final String CRLF = "\r\n";


	@Override
	protected Void doInBackground(HttpConfiguration... configurations)
	{
		// Configurations are posted one after another, in the order given.
		for (HttpConfiguration conf : configurations)
		{
			post(conf);
		}
		return null;
	}


	private void post(HttpConfiguration conf)
	{
		HttpListener listener = conf.getListener();
		int whatId = conf.getWhatId();
		long start = System.currentTimeMillis();
		// A fresh boundary per request, from the hex nano time.
		String boundary = "----RDBoundary" + Long.toHexString(System.nanoTime());

		if (listener != null)
		{
			listener.onStartTransfer(whatId);
		}

		HttpURLConnection http = null;
		try
		{
			// the parts' heads and tails, so the whole length is known before sending
			ArrayList<byte[]> heads = new ArrayList<byte[]>();
			long total = 0;
			StringBuilder fields = new StringBuilder();
			for (Map.Entry<String, String> e : conf.getParams().entrySet())
			{
				// Fields with a null key or value are left out of the body.
				if (e.getKey() == null || e.getValue() == null)
				{
					continue;
				}
				fields.append("--").append(boundary).append(CRLF);
				fields.append("Content-Disposition: form-data; name=\"").append(e.getKey()).append('"').append(CRLF).append(CRLF);
				fields.append(e.getValue()).append(CRLF);
			}
			// Lengths are counted in encoded bytes, not characters, since total must equal what is
			// written.
			byte[] fieldBytes = fields.toString().getBytes("UTF-8");
			total += fieldBytes.length;

			for (File f : conf.getFiles())
			{
				// A missing file fails the post before any connection is opened.
				if (!f.isFile())
				{
					throw new IOException("No such file: " + f);
				}
				String type = URLConnection.guessContentTypeFromName(f.getName());
				String head = "--" + boundary + CRLF
						+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + f.getName() + "\"" + CRLF
						+ "Content-Type: " + (type == null ? "application/octet-stream" : type) + CRLF + CRLF;
				byte[] headBytes = head.getBytes("UTF-8");
				heads.add(headBytes);
				// Each file adds its header, its length and the CRLF that follows its contents.
				total += headBytes.length + f.length() + CRLF.length();
			}
			byte[] end = ("--" + boundary + "--" + CRLF).getBytes("UTF-8");
			total += end.length;

			http = (HttpURLConnection) conf.getUrl().openConnection();
			http.setConnectTimeout(conf.getConnectTimeout());
			http.setReadTimeout(conf.getReadTimeout());
			http.setRequestMethod("POST");
			http.setDoOutput(true);
			http.setUseCaches(false);
			http.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			// With a fixed length, the written byte count must equal total.
			http.setFixedLengthStreamingMode(total);

			OutputStream out = http.getOutputStream();
			try
			{
				long sent = 0;
				// -1 makes the first chunk always report.
				int lastPercent = -1;
				out.write(fieldBytes);
				sent += fieldBytes.length;

				byte[] buf = new byte[16 * 1024];
				// heads holds one header per file, in the same order as getFiles.
				for (int i = 0; i < conf.getFiles().size(); i++)
				{
					out.write(heads.get(i));
					sent += heads.get(i).length;
					InputStream in = new FileInputStream(conf.getFiles().get(i));
					try
					{
						int n;
						while ((n = in.read(buf)) != -1)
						{
							out.write(buf, 0, n);
							sent += n;
							// Example: total 200,000 and sent 50,000 give 25; progress is only
							// reported while file bytes are written.
							int percent = (int) (sent * 100 / total);
							if (percent != lastPercent && listener != null)
							{
								lastPercent = percent;
								listener.onProgress(whatId, percent);
							}
						}
					}
					finally
					{
						in.close();
					}
					out.write(CRLF.getBytes("UTF-8"));
					sent += CRLF.length();
				}
				out.write(end);
			}
			finally
			{
				out.close();
			}

			int code = http.getResponseCode();
			if (code < 200 || code >= 300)
			{
				throw new IOException("HTTP " + code);
			}
			if (listener != null)
			{
				// Fields and the closing boundary are written after no report, so 100 is sent
				// here.
				listener.onProgress(whatId, 100);
			}

			InputStream in = http.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try
			{
				byte[] chunk = new byte[8192];
				int n;
				while ((n = in.read(chunk)) != -1)
				{
					body.write(chunk, 0, n);
				}
			}
			finally
			{
				in.close();
			}

			if (listener != null)
			{
				listener.onResponse(whatId, code, body.toString("UTF-8"));
			}
		}
		catch (Exception e)
		{
			Logger.error(TAG, "upload to " + conf.getUrl() + " failed : " + e);
			if (listener != null)
			{
				// Reports the milliseconds spent since the post began.
				listener.onFailure(whatId, System.currentTimeMillis() - start);
			}
		}
		finally
		{
			if (http != null)
			{
				http.disconnect();
			}
		}
	}
}
