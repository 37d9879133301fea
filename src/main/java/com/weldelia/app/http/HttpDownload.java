/*
 * Downloads a URL into a local file on the calling thread, appending to any bytes the file already
 * holds, and reports start, progress, completion, cancellation or failure through a listener. Each
 * callback is posted to a Handler created with the object, so it runs later on that Handler's
 * thread and reads the shared count and length fields at that moment, not at the moment it was
 * posted. cancel sets a flag that the copy loop checks after each read.
 */
package com.weldelia.app.http;

import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpDownload {

	private Handler mHandler = new Handler();
	
	private long count;
	private long length;
	private boolean isCancel;
	
	public HttpDownload download(final String strURL, final String fileName,
			final HttpDownloadListener httpDownloadListener){ 
		InputStream mInputStream = null;
		FileOutputStream outputStream = null;
		try {
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					httpDownloadListener.start();
				}
			});
			URL url;
			
			File file = new File(fileName);
			count = 0;
			isCancel = false;
			if (file.exists()) {
				// The existing file's size becomes the resume point; for example, a 4096-byte file
				// makes the loop below read and discard the first 4096 bytes of the response.
				count = file.length();
			} else if(!file.getParentFile().exists()){
				if(!file.getParentFile().mkdirs()){
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							httpDownloadListener.fail(new IOException());
						}
					});
					return this;
				}
			}
			url = new URL(strURL);
			HttpURLConnection conn;
			conn = (HttpURLConnection) url.openConnection();
			length = conn.getContentLength();
			mInputStream = conn.getInputStream();
			// resume after the bytes already stored in the file
			long toSkip = count;
			while (toSkip > 0) {
				long skipped = mInputStream.skip(toSkip);
				// skip can return 0 before the end, so a single read decides: -1 ends the loop,
				// and any other result counts as one skipped byte.
				if (skipped <= 0) {
					if (mInputStream.read() == -1) {
						break;
					}
					skipped = 1;
				}
				toSkip -= skipped;
			}
			
			outputStream = new FileOutputStream(file, true);
			byte buffer[] = new byte[1024];
			int byteNumber;
			// The read happens before the flag test, so after cancel the last buffer read is
			// dropped without being written.
			while ((byteNumber = mInputStream.read(buffer)) != -1 && !isCancel) {
				count += byteNumber;
				outputStream.write(buffer, 0, byteNumber);
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						httpDownloadListener.updateProgress(count, length);
					}
				});
			}
			if (isCancel) {
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						httpDownloadListener.cancel();
					}
				});
			} else {
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						httpDownloadListener.complete();
					}
				});
			}
		} catch (final MalformedURLException e) {
			e.printStackTrace();
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					httpDownloadListener.fail(e);
				}
			});
		} catch (final IOException e) {
			e.printStackTrace();
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					httpDownloadListener.fail(e);
				}
			});
		} finally {
			try {
				if (outputStream != null) {
					outputStream.close();
				}
				if (mInputStream != null) {
					mInputStream.close();
				}
			} catch (IOException e2) {
				e2.printStackTrace();
			}
		}
		return this;
	}
	
	public void cancel() {
		// download resets the flag at its start, so this only affects a copy loop that is already
		// running.
		this.isCancel = true;
	}
	
	public static class HttpDownloadListener {
		public void start() {}
		public void updateProgress(long downloadedByte, long length) {}
		public void complete() {}
		public void fail(Exception e) {}
		public void cancel() {}
	}
}
