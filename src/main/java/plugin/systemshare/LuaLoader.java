/*
 * Registers the plugin's Lua library and implements its invite function. invoke builds a table of
 * six functions under the name passed as the first argument. The nested Invite class collects
 * options from a Lua table into an invitation intent and shows it on the UI thread. When the
 * result comes back, it calls a Lua callback with the number of recipients. The callback is held
 * in the Lua registry between the call and the result, and is released once it runs.
 */
package plugin.systemshare;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class LuaLoader implements JavaFunction, CoronaRuntimeListener {
	 private static final String EVENT_NAME = "pluginlibraryevent";
	/**
	 * Registry reference slot, where -1 means no reference is held.
	 */
	private int fListener = -1;

	public LuaLoader()
	{
		// Registering here lets onExiting release the reference when the runtime shuts down.
		CoronaEnvironment.addRuntimeListener(this);
	}
	
	@Override
	public int invoke(LuaState L)
	{
		String libName = L.toString(1);

		NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
                new Share(),
                new SystemSharePanel(),
                new IsServiceInstalled(),
                new OpenApp(),
                new UpTime(),
                new Invite()
		};
		// register leaves the new library table on the stack, and returning 1 hands that table
		// back to require.
		L.register(libName, luaFunctions);

		return 1;
	}
	
	@Override
	public void onLoaded(CoronaRuntime runtime)
	{
	}

	@Override
	public void onStarted(CoronaRuntime runtime)
	{
	}

	@Override
	public void onSuspended(CoronaRuntime runtime)
	{
	}

	@Override
	public void onResumed(CoronaRuntime runtime)
	{
	}

	@Override
	public void onExiting(CoronaRuntime runtime)
	{
		CoronaLua.deleteRef(runtime.getLuaState(), fListener);

		fListener = -1;
	}

	class Invite implements NamedJavaFunction {
		/**
		 * Request code for the overlay-permission settings screen.
		 */
		public static final int REQUEST_CODE = 65622;

		private static final String TAG = "invite";
		/**
		 * Copies the data in 1024-byte chunks until read returns -1. Any failure is only logged,
		 * and a partial copy is left as it is.
		 */
		private void copyFile(FileInputStream in, FileOutputStream out) {
			// Both streams are closed on the way out, also when a read or write fails.
			try (in; out) {
				byte[] buffer = new byte[1024];
				int read;
				while((read = in.read(buffer)) != -1){
					out.write(buffer, 0, read);
				}
				out.flush();
			}  catch (FileNotFoundException fnfe1) {
				Log.e("tag", fnfe1.getMessage());
			}catch (Exception e) {
				Log.e("tag", e.getMessage());
			}

		}
		@Override
		public String getName()
		{
			return "invite";
		}
		public boolean checkDrawOverlayPermission(Activity activity) {

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

				// Without the permission, the settings screen opens and false is returned, so the
				// invite window is not shown on this call.
				if (!Settings.canDrawOverlays(activity)) {
					// only api 23  and above
					Uri uri = Uri.parse("package:" + activity.getPackageName());
					Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, uri);
					activity.startActivityForResult(settingsIntent, REQUEST_CODE);
					return false;
				}

			}
			return true;
		}

		@Override
		public int invoke(LuaState L)
		{
			try
			{
				// Arguments are the invite title, an options table and a callback. If the callback
				// is not a function, invoke returns before any reference is taken.
				String title = L.checkString(1);
				L.checkType(2, LuaType.TABLE);

				try
				{
					L.checkType(3, LuaType.FUNCTION);
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
					return 0;
				}
				L.pushValue(3);
				//luaFunctionReferenceKey. This assignment has to be 'final', so that it can be accessed from
				//dispatched task below
				final int luaFunctionReferenceKey_final = L.ref(LuaState.REGISTRYINDEX);

				// The dispatcher is built here on the Lua thread so that the result handler can
				// later queue work back to this runtime.
				final CoronaRuntimeTaskDispatcher dispatcher = new CoronaRuntimeTaskDispatcher(L);
				final AppInviteInvitation.IntentBuilder builder = new AppInviteInvitation.IntentBuilder(title);
				L.pushNil();
				// Walks the table in the usual way: a nil key starts next, and each step pushes a
				// key and a value. Popping only the value leaves the key for the following call.
				// Unrecognised keys are ignored.
				while(L.next(2))
				{
					final String key = L.toString(-2);
					if (key.equals("message"))
					{
						builder.setMessage(L.toString(-1));
					}
					else if (key.equals("link"))
					{
						builder.setDeepLink(Uri.parse(L.toString(-1)));
					}
					else if (key.equals("imgPath"))
					{
						String inputFile = L.toString(-1);

						FileInputStream in = new FileInputStream(inputFile);
						// Every image is copied to the same corona.png under the external Pictures
						// folder, replacing any earlier copy, and is passed on as a file URI.
						File appFile = new File(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES), "corona.png");
						FileOutputStream out = new FileOutputStream (appFile);
						copyFile(in, out);
						builder.setCustomImage(Uri.fromFile(appFile));
					}
					else if (key.equals("action"))
					{
						builder.setCallToActionText(L.toString(-1));
					}
					else if (key.equals("emailSubject")) {
						builder.setEmailSubject(L.toString(-1));
					}
					else if (key.equals("emailContent")) {
						builder.setEmailHtmlContent(L.toString(-1));
					}
					else if (key.equals("iosAppId")) {
						// platform 1 is iOS
						builder.setOtherPlatformsTargetApplication(1, L.toString(-1));
					}

					L.pop(1);
				}

				CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
				if (activity == null)
				{
					return 0;
				}
				// The permission check and the intent launch run on the UI thread, so invoke
				// returns 0 at once and the callback fires later.
				activity.runOnUiThread(new Runnable()
					{
						@Override
						public void run() {
							if ( checkDrawOverlayPermission(activity) ) {
								showInviteWindow();
							}
						}
						private void showInviteWindow() {
							// The returned handler id also serves as the request code, which ties
							// the result back to this handler.
							int handlerId = activity.registerActivityResultHandler(new CoronaActivity.OnActivityResultHandler()
							{
								@Override
								public void onHandleActivityResult(CoronaActivity activity, int requestCode, final int resultCode, final Intent data)
								{
									// A cancelled or other non-OK result reports 0 recipients. Two
									// selected contacts, for example, give ids.length 2.
									int numOfRecipients = 0;
									if (resultCode == Activity.RESULT_OK) {
										String[] ids = AppInviteInvitation.getInvitationIds(resultCode, data);
										numOfRecipients = ids.length;
									}

									final int numOfRecipients_final = numOfRecipients;

									CoronaRuntimeTask task = new CoronaRuntimeTask()
									{
										@Override
										public void executeUsing(CoronaRuntime runtime)
										{
											try
											{
												LuaState L = runtime.getLuaState();

												// Fetches the stored callback, then drops the
												// registry entry so it cannot be fetched again.
												L.rawGet(LuaState.REGISTRYINDEX, luaFunctionReferenceKey_final);

												//get rid of reference
												L.unref(LuaState.REGISTRYINDEX, luaFunctionReferenceKey_final);

												//to lua function
												L.pushInteger(numOfRecipients_final);

												// Calls with one argument and no results. Errors are
												// only printed.
												L.call(1, 0);
											}
											catch(Exception ex)
											{
												ex.printStackTrace();
											}
										}
									};
									dispatcher.send(task);
								}
							});

							final Intent intent = builder.build();
							activity.startActivityForResult(intent, handlerId);
						}
					});
				return 0;
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				return 0;
			}
		}
	}
}
