/*
 * Builds an MraidDeviceIdProperty from the application context on an AsyncTask worker thread and
 * reports it to an optional Listener on the main thread. The listener gets the property when the
 * task completes and null when it is cancelled. The running flag is true from onPreExecute until
 * one of those two callbacks.
 */
package com.ixridor.sdk.network.services;

import android.content.Context;
import android.os.AsyncTask;

import com.ixridor.sdk.network.mraid.properties.MraidDeviceIdProperty;

public class AdvertisingIdTask extends AsyncTask<Object, Integer, MraidDeviceIdProperty>
{
	private Context context;
	private boolean running = false;
	private Listener listener;




	public AdvertisingIdTask(Context context, Listener listener) throws IllegalArgumentException
	{
		if (context == null)
		{
			throw new IllegalArgumentException("Context cannot be null!");
		}

		// Only the application context is kept, so a running task does not hold on to the caller's
		// Activity or any other short-lived context.
		this.context = context.getApplicationContext();
		this.listener = listener;
	}




	@Override
	protected void onCancelled()
	{
		super.onCancelled();
		running = false;
		if (listener == null)
		{
			return;
		}

		listener.onFinish(null);
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();

		if (context == null)
		{
			cancel(true);
		}

		running = true;
	}




	@Override
	protected MraidDeviceIdProperty doInBackground(Object... params)
	{
		return MraidDeviceIdProperty.createWithDeviceId(context);
	}




	@Override
	protected void onPostExecute(MraidDeviceIdProperty mraidProperty)
	{
		super.onPostExecute(mraidProperty);

		running = false;
		if (isCancelled())
		{
			return;
		}

		if (listener == null)
		{
			return;
		}

		listener.onFinish(mraidProperty);
	}




	public boolean isRunning()
	{
		return running;
	}




	public interface Listener
	{
		void onFinish(MraidDeviceIdProperty mraidProperty);
	}
}
