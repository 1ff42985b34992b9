/*
 * Exposes a Lua library whose load, showForm and reset functions drive the User Messaging Platform
 * consent flow in a Corona app. load reads an options table and keeps the Lua listener in the
 * registry. On the UI thread it then requests a consent info update and either reports the status
 * or loads the consent form. loadForm and showForm chain the form's lifecycle, and each dismissal
 * triggers a reload. Results reach Lua as "response" events sent through taskDispatcher, which the
 * runtime callbacks rebuild when the runtime changes and clear on exit.
 */
package plugin.ump;

import android.app.Activity;
import android.util.Log;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

public class LuaLoader implements JavaFunction, CoronaRuntimeListener {
	

	private static final String TAG = "UMP";
	/**
	 * Queues tasks onto the Lua runtime; while it is null, callLuaCallBack drops every status.
	 */
	private CoronaRuntimeTaskDispatcher taskDispatcher;
	/**
	 * Registry reference to the Lua listener; REFNIL means no events are sent.
	 */
	int luaListener = CoronaLua.REFNIL;
	private ConsentInformation consentInformation;
	/**
	 * Set only by a successful form load; showForm does nothing while it is null.
	 */
	private ConsentForm consentForm;
	private boolean mIsAvailable = false;
	private String[] testDevices;

	private CoronaRuntimeTaskDispatcher createDispatcher(LuaState L)
	{
		return new CoronaRuntimeTaskDispatcher(L);
	}

	private int createLuaFunctionKey(LuaState L, int functionNumber) {
		try{
			L.checkType(functionNumber, LuaType.FUNCTION);
		} catch (Exception e) {
			Log.i(TAG, "createLuaFunctionKey failed");
			e.printStackTrace();
		}

		// Keep a reference to this function (and pop it off the stack).
		L.pushValue(functionNumber);
		return L.ref(LuaState.REGISTRYINDEX);
	}

	/**
	 * Leaves the event table (name "response", provider "ump", response set to r) on top of the
	 * stack for CoronaLua.dispatchEvent to consume.
	 */
	private LuaState createBaseEvent(CoronaRuntime runtime, String r)
	{
		LuaState L = runtime.getLuaState();
		CoronaLua.newEvent(L, "response");

		L.pushString("ump");
		L.setField(-2, "provider");


		L.pushString(r);
		L.setField(-2, "response");
		return L;
	}

	/**
	 * Statuses sent by this code are "ConsentRequired", "ConsentNotRequired", "FailNoForm",
	 * "FailInfoUpdate" and "FormShown"; delivery happens later on the Lua side, not during this
	 * call.
	 */
	void callLuaCallBack(String status) {
		Log.i(TAG, "ump callback called");
		if(this.luaListener == CoronaLua.REFNIL) return;

		final CoronaRuntimeTask task = new CoronaRuntimeTask()
		{
			@Override
			public void executeUsing(CoronaRuntime runtime) {
				try{
					LuaState L = createBaseEvent(runtime, status);
					CoronaLua.dispatchEvent(L, luaListener, 0);

				} catch (Exception e) {
					Log.e(TAG, "Unable to dispatch event " + e);
				}

			}
		};

		if(this.taskDispatcher != null) this.taskDispatcher.send(task);


	}


	/**
	 * Keeps a dispatcher whose runtime is still available and builds a new one otherwise, so
	 * events go to the current runtime after a reload.
	 */
	void refreshDispatcher(CoronaRuntime runtime) {
		if(this.taskDispatcher != null) {
			if(!this.taskDispatcher.isRuntimeAvailable()) this.taskDispatcher = new CoronaRuntimeTaskDispatcher(
				runtime.getLuaState()
			) ;
		} else {
			this.taskDispatcher = new CoronaRuntimeTaskDispatcher(
				runtime.getLuaState()
			) ;
		}
	}
	
	public LuaLoader() {
		// Set up this plugin to listen for Corona runtime events to be received by methods
		// onLoaded(), onStarted(), onSuspended(), onResumed(), and onExiting().
		CoronaEnvironment.addRuntimeListener(this);
	}

	private class Load implements NamedJavaFunction {
		@Override
		public String getName() {
			return "load";
		}

		@Override
		public int invoke(LuaState L) {
			String testDevice = null;
			boolean underAgeValid = false;
			boolean underAge = false;
			boolean _onlyCheck = false;
			boolean _onlyLoad = false;
			boolean _testMode = false;
			try {
				// Without an options table every option keeps its default, and the consent request
				// is still made below.
				if (L.isTable(-1)) {
					L.getField(-1, "listener");
					// A listener from an earlier load is released before it is replaced.
					CoronaLua.deleteRef(L, luaListener);
					// A value that is not a listener clears the reference, so that load runs
					// silently.
					if (CoronaLua.isListener(L, -1, "UMP")) {
						Log.i("TAG", "listener");
						luaListener = CoronaLua.newRef(L, -1);						
						taskDispatcher = createDispatcher(L);
					} else {
						luaListener = CoronaLua.REFNIL;
					}
					L.pop(1);


					// underAgeValid separates a missing field from false, so the tag is set only
					// when the caller gives it.
					L.getField(-1, "underAge");
					if (L.isBoolean(-1)) {
						underAgeValid = true;
						underAge = L.checkBoolean(-1);
					}
					L.pop(1);


					L.getField(-1, "onlyCheck");
					if (L.isBoolean(-1)) {
						_onlyCheck = L.checkBoolean(-1);
					}
					L.pop(1);

					L.getField(-1, "onlyLoad");
					if (L.isBoolean(-1)) {
						_onlyLoad = L.checkBoolean(-1);
					}
					L.pop(1);


					// testDevice is read only when testMode is a boolean, so any testDevice field
					// is ignored if testMode is absent.
					L.getField(-1, "testMode");
					if (L.isBoolean(-1)) {
						_testMode = L.checkBoolean(-1);
						L.pop(1);
						L.getField(-1, "testDevice");
						if (L.isString(-1)) {
							testDevice = L.checkString(-1);
						} else {
							System.out.println("Error: testDevice expected, got " + L.typeName(-1));
						}
					}
					// Pops the testDevice value if testMode was a boolean (testMode itself was
					// popped above), otherwise pops testMode; one pop suits both paths.
					L.pop(1);

				} else {
					System.out.println("Error: ump.load(), options table expected, got " + L.typeName(-1));
				}
				final boolean testMode = _testMode;
				final String _testDevice = testDevice;
				final boolean onlyCheck = _onlyCheck;
				final boolean onlyLoad = _onlyLoad;

	        	// Get the current activity and verify that it exists.
	        	final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
				// Without an activity, no request is made and the listener gets no event.
				if (activity == null) {
					return 0;
				}

				Log.i(TAG, "testMode:" + testMode);
				Log.i(TAG, "testDevice:" + _testDevice);
				Log.i(TAG, "underAgeValid:" + underAgeValid);
				Log.i(TAG, "underAge:" + underAge);
				Log.i(TAG, "_onlyCheck:" + onlyCheck);
				Log.i(TAG, "_onlyLoad:" + onlyLoad);

				final boolean _underAgeValid = underAgeValid;
				final boolean _underAge = underAge;
				// The consent request and its callbacks are started from the UI thread.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ConsentRequestParameters.Builder builder = new ConsentRequestParameters.Builder();
						if (_underAgeValid) {
							builder.setTagForUnderAgeOfConsent(_underAge);
						}
						// Forces EEA geography for the given device so the consent flow can be
						// exercised in testing.
						if (testMode) {
							ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(activity.getApplicationContext())
				                .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
				                .addTestDeviceHashedId(_testDevice)
				                .build();
							builder.setConsentDebugSettings(debugSettings);
						}
						ConsentRequestParameters params = builder.build();					



						// Replaced on every load; showForm and reset use the latest instance.
						consentInformation = UserMessagingPlatform.getConsentInformation(activity);
						consentInformation.requestConsentInfoUpdate(
							activity,
							params,
							new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
								@Override
								public void onConsentInfoUpdateSuccess() {
									// The consent information state was updated.
									// You are now ready to check if a form is available.
									if (onlyCheck) {
										// Every status other than REQUIRED, such as OBTAINED or
										// UNKNOWN, is reported as "ConsentNotRequired".
										callLuaCallBack(consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED ? "ConsentRequired" : "ConsentNotRequired" );
									} else {
										if (consentInformation.isConsentFormAvailable()) {
											// With onlyLoad the form is loaded and kept for a
											// later showForm call, not displayed.
											loadForm(activity, onlyLoad);

										} else {
											callLuaCallBack( "FailNoForm");
										}
									}

								}
							},
							new ConsentInformation.OnConsentInfoUpdateFailureListener() {
								@Override
								public void onConsentInfoUpdateFailure(FormError formError) {
									Log.i(TAG, "onConsentInfoUpdateFailure code:" + formError.getErrorCode() + " msg:" + formError.getMessage());
									// Handle the error.
									callLuaCallBack( "FailInfoUpdate");
								}
							});


					}
				});






				// Returns no Lua values; the outcome arrives asynchronously through the listener.
				return 0;
			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			}
		}
	}



	/**
	 * On success the form is stored and shown unless onlyLoad; a load failure is only logged and
	 * sends no Lua event.
	 */
	public void loadForm(Activity activity, boolean onlyLoad) {
		Log.i(TAG, "loadForm");
		UserMessagingPlatform.loadConsentForm(
				activity.getApplicationContext(),
				new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
					@Override
					public void onConsentFormLoadSuccess(ConsentForm consentForm) {
						Log.i(TAG, "onConsentFormLoadSuccess");
						LuaLoader.this.consentForm = consentForm;
						if (!onlyLoad) {
							showForm(activity);
						}
					}
				},
				new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
					@Override
					public void onConsentFormLoadFailure(FormError formError) {
						// Handle the error.
						Log.i(TAG, "onConsentFormLoadFailure");
					}
				}
			);
	}

	public void showForm(Activity activity) {
		// Shows nothing and sends no event unless a form has loaded and consent is still REQUIRED.
		// consentInformation is set by load before any form can load, so it is non-null here once
		// consentForm is.
		if (consentForm != null && consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
			// The event is queued before show is called, so Lua learns of the form as it opens.
			callLuaCallBack( "FormShown");
			// Handle dismissal by reloading form.
			consentForm.show(
				activity,
				new ConsentForm.OnConsentFormDismissedListener() {
					@Override
					public void onConsentFormDismissed(FormError formError) {
						// Reloading with onlyLoad false shows the form again while consent is
						// still REQUIRED. Once consent is obtained, the new form is only stored
						// for a later showForm call.
						loadForm(activity, false);
					}
				}
			);
		}
	}

	private class ShowForm implements NamedJavaFunction {
		@Override
		public String getName() {
			return "showForm";
		}

		@Override
		public int invoke(LuaState L) {
			final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
			if ( activity == null ) {
				return 0;
			}

			// Display happens on the UI thread; the Lua call returns at once with no values.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showForm(activity);				
				}
			});
			return 0;
		}
	}


	private class Reset implements NamedJavaFunction {
		@Override
		public String getName() {
			return "reset";
		}

		@Override
		public int invoke(LuaState L) {
			// Before any load there is no consent information, so reset then does nothing.
			if(LuaLoader.this.consentInformation != null) {
				LuaLoader.this.consentInformation.reset();
			}
			return 0;
		}
	}


	@Override
	public int invoke(LuaState L) {
		// Called by require; registers the three functions under the module name given as the
		// first argument.
		NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
			new Load(),
			new ShowForm(),
			new Reset(),
		};

		String libName = L.toString( 1 );
		L.register(libName, luaFunctions);

		// Returns the library table that register leaves on the stack.
		return 1;
	}
	
	@Override
	public void onLoaded(CoronaRuntime runtime)
	{
		// Each lifecycle callback keeps the dispatcher tied to the live runtime's Lua state.
		refreshDispatcher(runtime);

	}

	@Override
	public void onStarted(CoronaRuntime runtime)
	{
		refreshDispatcher(runtime);

	}



	@Override
	public void onResumed(CoronaRuntime runtime)
	{
		refreshDispatcher(runtime);

	}

	/**
	 * The dispatcher and listener are kept through suspension so events resume afterward.
	 */
	@Override
	public void onSuspended(CoronaRuntime runtime)
	{
	}

	@Override
	public void onExiting(CoronaRuntime runtime)
	{
		// Releases the listener reference and drops the dispatcher, so no events are sent until
		// load sets a listener again.
		CoronaLua.deleteRef( runtime.getLuaState(), this.luaListener );
		this.luaListener = CoronaLua.REFNIL;
		taskDispatcher = null;
	}
}
