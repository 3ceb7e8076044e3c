/*
 * Loads app data once on a background thread while a progress dialog blocks the screen.
 * initDataInThread saves the id, activity and view in static fields that createDialog and the
 * posted callback both read, so createDialog needs ACTIVITY set first. When loading ends, the
 * main-thread callback shows the view, refreshes the conversation list, removes the dialog and
 * unlocks orientation.
 */
package cz.calnora.oskarek.plus;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.view.Surface;
import android.view.View;

public final class DialogInit
{
	/**
	 * Bound to the looper of the thread that first loads this class, and the callback relies on
	 * that thread to touch the views.
	 */
	static Handler	handler		= new Handler();
	static int		ID			= 0;
	static View		VIEW		= null;
	static Activity	ACTIVITY	= null;
	static boolean	initialized	= false;

	public static void initDataInThread(final int id, final Activity activity,
			final View view)
	{
		// initialized becomes true only inside the posted callback, so a second call made before
		// loading finishes starts another thread.
		if (!initialized)
		{
			ID = id;
			VIEW = view;
			ACTIVITY = activity;
			// lock the current orientation while the data is being loaded
			int orientation = activity.getWindowManager().getDefaultDisplay().getOrientation();
			// Rotation 0 locks portrait, and any other rotation locks landscape.
			orientation = orientation == Surface.ROTATION_0 ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			activity.setRequestedOrientation(orientation);
			VIEW.setVisibility(View.GONE);
			ACTIVITY.showDialog(ID);
			Thread t = new Thread()
			{

				@Override
				public void run()
				{
					Data.getInstance().init(ACTIVITY);

					handler.post(new Runnable()
					{

						@Override
						public void run()
						{
							initialized = true;
							VIEW.setVisibility(View.VISIBLE);
							ListConversations.instance.adapter.notifyDataSetChanged();
							ACTIVITY.removeDialog(ID);
							// Releases the orientation lock that was set before loading.
							ACTIVITY.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
						}
					});
				}
			};
			t.start();
		}
	}

	public static Dialog createDialog()
	{
		ProgressDialog dialog = new ProgressDialog(ACTIVITY);
		dialog.setIcon(R.drawable.icon);
		dialog.setTitle(R.string.app_name);
		dialog.setMessage("Probíhá inicializace...");
		// Not cancelable, so the user cannot dismiss it; it stays until removeDialog runs after
		// loading.
		dialog.setCancelable(false);
		return dialog;
	}
}
