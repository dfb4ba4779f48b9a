/*
 * Turns each server operation the app needs into one asynchronous HTTP request, with results
 * returned only through the NotifyHandlerGeneric passed in, never as return values. Every method
 * follows the same path: read a base page from the string resources of the context held by
 * ContextManager, append IDs or sub-paths, pick the HttpRequest task class that matches the
 * expected reply type, and start it. Methods that call execute() share AsyncTask's serial executor
 * and run one after another. Methods that use THREAD_POOL_EXECUTOR may overlap with each other and
 * with that queue. ContextManager.setApplicationContext must run before any call here, because a
 * null context makes getResources throw.
 */
package com.dratevex.mobile.android.Managers;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;

import com.dratevex.mobile.android.Model.CareAction;
import com.dratevex.mobile.android.Model.Device;
import com.dratevex.mobile.android.Model.GcmDevice;
import com.dratevex.mobile.android.Model.NotifyHandlerGeneric;
import com.dratevex.mobile.android.Model.Plant;
import com.dratevex.mobile.android.Model.PlantCareAdvice;
import com.dratevex.mobile.android.Model.PlantPhoto;
import com.dratevex.mobile.android.Model.PlantType;
import com.dratevex.mobile.android.Model.User;
import com.dratevex.mobile.android.Model.UserLocationInformation;
import com.dratevex.mobile.android.NetworkCommunication.HttpRequestTasks.HttpRequestCareActionTask;
import com.dratevex.mobile.android.NetworkCommunication.HttpRequestTasks.HttpRequestDeviceArrayTask;
import com.dratevex.mobile.android.NetworkCommunication.HttpRequestTasks.HttpRequestDeviceTask;
import com.dratevex.mobile.android.NetworkCommunication.HttpRequestTasks.HttpRequestEmptyTask;
import com.dratevex.mobile.android.NetworkCommunication.HttpRequestTasks.HttpRequestFeedbackTask;
import com.dratevex.mobile.android.NetworkCommunication.HttpRequestTasks.HttpRequestGcmDeviceTask;
import com.dratevex.mobile.android.NetworkCommunication.HttpRequestTasks.HttpRequestPlantArrayTask;
import com.dratevex.mobile.android.NetworkCommunication.HttpRequestTasks.HttpRequestPlantCareAdviceArrayTask;
import com.dratevex.mobile.android.NetworkCommunication.HttpRequestTasks.HttpRequestPlantCareAdviceTask;
import com.dratevex.mobile.android.NetworkCommunication.HttpRequestTasks.HttpRequestPlantTask;
import com.dratevex.mobile.android.NetworkCommunication.HttpRequestTasks.HttpRequestPlantTypeArrayTask;
import com.dratevex.mobile.android.NetworkCommunication.HttpRequestTasks.HttpRequestPlantTypeTask;
import com.dratevex.mobile.android.NetworkCommunication.HttpRequestTasks.HttpRequestSendPhotoTask;
import com.dratevex.mobile.android.NetworkCommunication.HttpRequestTasks.HttpRequestUserLocationTask;
import com.dratevex.mobile.android.NetworkCommunication.HttpRequestTasks.HttpRequestUserSettingsTask;
import com.dratevex.mobile.android.NetworkCommunication.HttpRequestTasks.HttpRequestUserTask;
import com.dratevex.mobile.android.NetworkCommunication.JsonObjectWrappers.JsonObjectWrapperCareAction;
import com.dratevex.mobile.android.NetworkCommunication.JsonObjectWrappers.JsonObjectWrapperDevice;
import com.dratevex.mobile.android.NetworkCommunication.JsonObjectWrappers.JsonObjectWrapperPlant;
import com.dratevex.mobile.android.NetworkCommunication.JsonObjectWrappers.JsonObjectWrapperPlantCareAdvice;
import com.dratevex.mobile.android.NetworkCommunication.JsonObjectWrappers.JsonObjectWrapperPlantType;
import com.dratevex.mobile.android.NetworkCommunication.JsonObjectWrappers.JsonObjectWrapperUser;
import com.dratevex.mobile.android.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.springframework.http.HttpMethod;

/**
 * Every member is static and the class keeps no state of its own. Calls share only
 * ContextManager's context and, in plantTypesList, a stored preference.
 */
public class CommunicationManager
{
	/**
	 * Passed as the fifth task argument. The opposite constant is derived by negation, so the two
	 * can never both be true.
	 */
	private static final boolean AUTHENTICATION_IS_REQUIRED = true;
	private static final boolean AUTHENTICATION_IS_NOT_REQUIRED = !AUTHENTICATION_IS_REQUIRED;
	/**
	 * Used only by userRegister and userLogin. They pass it, and then its negation, as the last
	 * two arguments of the longer HttpRequestUserTask constructor.
	 */
	private static final boolean PROGRESS_DIALOG_USED = true;
	/**
	 * An empty string is the default for the extra query text. Methods with real parameters build
	 * their own string instead, and each parameter starts with its own '&'.
	 */
	private static final String NO_ADDITIONAL_GET_PARAMETERS = "";
	/**
	 * Typed nulls let each call pass "no body" with the static type its task constructor expects
	 * for the request object.
	 */
	private static final Void NO_POST_OBJECT = null;
	private static final User NO_USER_POST_OBJECT = null;
	private static final Plant NO_PLANT_POST_OBJECT = null;
	private static final CareAction NO_CARE_ACTION_POST_OBJECT = null;

	/**
	 * Unauthenticated POST of the User to its own interim page. It uses the six-argument
	 * constructor, so unlike userRegister no progress-dialog flags are given. It runs on the
	 * serial executor.
	 */
	public static void userRegisterInterim(NotifyHandlerGeneric<User> notificationHandler, User user)
	{
		Context context = ContextManager.getApplicationContext();
		Resources resources = context.getResources();

		String page = resources.getString(R.string.user_register_interim_page);

		HttpRequestUserTask httpRequestTask = new HttpRequestUserTask(notificationHandler,
																	  page,
																	  HttpMethod.POST,
																	  user,
																	  AUTHENTICATION_IS_NOT_REQUIRED,
																	  NO_ADDITIONAL_GET_PARAMETERS);
		httpRequestTask.execute();
	}

	/**
	 * POST to user_page, the same page that userUpdate sends a PUT to and userLogin sends a GET
	 * to. Only the HTTP method and authentication tell these operations apart.
	 */
	public static void userRegister(NotifyHandlerGeneric<User> notificationHandler,
									User user)
	{
		Context context = ContextManager.getApplicationContext();
		Resources resources = context.getResources();

		String page = resources.getString(R.string.user_page);

		HttpRequestUserTask httpRequestTask = new HttpRequestUserTask(notificationHandler,
																	  page,
																	  HttpMethod.POST,
																	  user,
																	  AUTHENTICATION_IS_NOT_REQUIRED,
																	  NO_ADDITIONAL_GET_PARAMETERS,
																	  PROGRESS_DIALOG_USED,
																	  !PROGRESS_DIALOG_USED);
		httpRequestTask.execute();
	}

	/**
	 * Logs in with a body-less GET. The credentials travel only as query parameters, and no
	 * authentication is attached because none exists yet.
	 */
	public static void userLogin(NotifyHandlerGeneric<User> notificationHandler,
								 String email,
								 String password,
								 String deviceUdid)
	{
		Context context = ContextManager.getApplicationContext();
		Resources resources = context.getResources();

		String page = resources.getString(R.string.user_page);

		String getParameters = "&email=" + Uri.encode(email) +
							   "&password=" + Uri.encode(password) +
							   "&device_udid=" + deviceUdid;

		HttpRequestUserTask httpRequestTask = new HttpRequestUserTask(notificationHandler,
																	  page,
																	  HttpMethod.GET,
																	  NO_USER_POST_OBJECT,
																	  AUTHENTICATION_IS_NOT_REQUIRED,
																	  getParameters,
																	  PROGRESS_DIALOG_USED,
																	  !PROGRESS_DIALOG_USED);
		httpRequestTask.execute();
	}

	/**
	 * Authenticated GET to user_show_page with no ID and no parameters, so the request carries
	 * nothing but its authentication.
	 */
	public static void userShow(NotifyHandlerGeneric<User> notificationHandler)
	{
		Context context = ContextManager.getApplicationContext();
		Resources resources = context.getResources();

		String page = resources.getString(R.string.user_show_page);

		HttpRequestUserTask httpRequestTask = new HttpRequestUserTask(notificationHandler,
																	  page,
																	  HttpMethod.GET,
                                                                      NO_USER_POST_OBJECT,
																	  AUTHENTICATION_IS_REQUIRED,
																	  NO_ADDITIONAL_GET_PARAMETERS);
		httpRequestTask.execute();
	}

	/**
	 * Authenticated PUT that sends the bare User object as the body to user_page.
	 */
	public static void userUpdate(NotifyHandlerGeneric<User> notificationHandler,
								  User user)
	{
		Context context = ContextManager.getApplicationContext();
		Resources resources = context.getResources();

		String page = resources.getString(R.string.user_page);

		HttpRequestUserTask httpRequestTask = new HttpRequestUserTask(notificationHandler,
																	  page,
																	  HttpMethod.PUT,
																	  user,
																	  AUTHENTICATION_IS_REQUIRED,
																	  NO_ADDITIONAL_GET_PARAMETERS);
		httpRequestTask.execute();
	}

	/**
	 * Sends a PUT to the same user_page as userUpdate, but the body is a UserLocationInformation
	 * sent through its own task class. The handler still expects a User in reply.
	 */
	public static void userLocationUpdate(NotifyHandlerGeneric<User> notificationHandler,
                                          UserLocationInformation userLocationInformation)
    {
        Context context = ContextManager.getApplicationContext();
        Resources resources = context.getResources();

        String page = resources.getString(R.string.user_page);

        HttpRequestUserLocationTask httpRequestTask = new HttpRequestUserLocationTask(notificationHandler,
                                                                                    page,
                                                                                    HttpMethod.PUT,
                                                                                    userLocationInformation,
                                                                                    AUTHENTICATION_IS_REQUIRED,
                                                                                    NO_ADDITIONAL_GET_PARAMETERS);
        httpRequestTask.execute();
    }

    public static void userSettingsUpdate(NotifyHandlerGeneric<User> notificationHandler,
                                          User user)
    {
        Context context = ContextManager.getApplicationContext();
        Resources resources = context.getResources();

        String page = resources.getString(R.string.user_settings_page);
        
        // Unlike userUpdate, the body here is a JsonObjectWrapperUser holding the User, not the
        // User itself.
        JsonObjectWrapperUser requestObject = new JsonObjectWrapperUser();
        requestObject.setUser(user);
        
        HttpRequestUserSettingsTask httpRequestTask = new HttpRequestUserSettingsTask(notificationHandler,
                                                                                      page,
                                                                                      HttpMethod.PUT,
                                                                                      requestObject,
                                                                                      AUTHENTICATION_IS_REQUIRED,
                                                                                      NO_ADDITIONAL_GET_PARAMETERS);
        httpRequestTask.execute();
    }

	/**
	 * Sends no body and no authentication; the email reaches the server only as the encoded query
	 * parameter.
	 */
	public static void userCheckEmailAvailability(NotifyHandlerGeneric<User> notificationHandler, String email)
	{
		Context context = ContextManager.getApplicationContext();
		Resources resources = context.getResources();

		String page = resources.getString(R.string.user_check_email_availability_page);

		String getParameters = "&email=" + Uri.encode(email);
		
		HttpRequestUserTask httpRequestTask = new HttpRequestUserTask(notificationHandler,
																	  page,
																	  HttpMethod.PUT,
																	  NO_USER_POST_OBJECT,
																	  AUTHENTICATION_IS_NOT_REQUIRED,
																	  getParameters);
		httpRequestTask.execute();
	}

	/**
	 * Authenticated GET on the serial executor. The reply is handed over as an array of device
	 * wrappers, not as Device objects.
	 */
	public static void userSmartDevicesList(NotifyHandlerGeneric<JsonObjectWrapperDevice[]> notificationHandler)
	{
		Context context = ContextManager.getApplicationContext();
		Resources resources = context.getResources();

		String page = resources.getString(R.string.user_smart_devices_page);

		HttpRequestDeviceArrayTask httpRequestTask = new HttpRequestDeviceArrayTask(notificationHandler,
																				    page,
																				    HttpMethod.GET,
																				    NO_POST_OBJECT,
																				    AUTHENTICATION_IS_REQUIRED,
																				    NO_ADDITIONAL_GET_PARAMETERS);
		httpRequestTask.execute();
	}

	public static void userSmartDevicesShow(NotifyHandlerGeneric<Device> notificationHandler,
                                            String macAddress)
	{
		Context context = ContextManager.getApplicationContext();
		Resources resources = context.getResources();

		String page = resources.getString(R.string.user_smart_devices_page);
		// The MAC address is appended as a raw path segment. AA:BB:CC:DD:EE:FF yields the page
		// followed by "/AA:BB:CC:DD:EE:FF", with the colons unencoded.
		page += "/" + macAddress;

		HttpRequestDeviceTask httpRequestTask = new HttpRequestDeviceTask(notificationHandler,
																		  page,
																		  HttpMethod.GET,
																		  NO_POST_OBJECT,
																		  AUTHENTICATION_IS_REQUIRED,
																		  NO_ADDITIONAL_GET_PARAMETERS);
		httpRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Requests only the plant types newer than a "since" timestamp. The timestamp comes from a
	 * stored preference if one exists, and otherwise from a date built into the resources.
	 */
	public static void plantTypesList(NotifyHandlerGeneric<JsonObjectWrapperPlantType[]> notificationHandler)
	{
		Context context = ContextManager.getApplicationContext();
		Resources resources = context.getResources();

		String page = resources.getString(R.string.plant_types_page);

		String sinceFormat = resources.getString(R.string.since_format);
		// Locale.US keeps digits and month names independent of the device language. GMT keeps the
		// text from shifting with the device time zone.
		SimpleDateFormat dateFormat = new SimpleDateFormat(sinceFormat, Locale.US);
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

		int year = resources.getInteger(R.integer.since_year);
		int month = resources.getInteger(R.integer.since_month);
		int day = resources.getInteger(R.integer.since_day);

		// Create date with built-in date in application.
		Calendar calendar = Calendar.getInstance();
		// Calendar months are zero-based, so since_month must store 0 for January. set(year,
		// month, day) keeps the hour, minute and second that getInstance read from the current
		// time. Any time fields in since_format therefore show the moment of the call.
		calendar.set(year, month, day);
		// This formatted string is handed to PreferenceManager.getStringPreference along with the
		// since file and value names, and whatever that returns replaces it.
		String sinceDateString = dateFormat.format(calendar.getTime());

		// Retrieve date with last in application saved date.
		sinceDateString = PreferenceManager.getStringPreference(R.string.since_file_name,
																R.string.since_value_name,
																sinceDateString);

		// Create parameters to exclude retrieved plant types.
		String getParameters = "&since=" + sinceDateString;
		// The sos_version text is appended exactly as stored, with no separator added. To form its
		// own parameter, it must begin with '&'.
		getParameters += resources.getString(R.string.sos_version);
		// Authenticated GET with no body on the serial executor. The since date and version go
		// only in the query.
		HttpRequestPlantTypeArrayTask httpRequestTask = new HttpRequestPlantTypeArrayTask(notificationHandler,
                                                                                          page,
                                                                                          HttpMethod.GET,
                                                                                          NO_POST_OBJECT,
                                                                                          AUTHENTICATION_IS_REQUIRED,
                                                                                          getParameters);
		httpRequestTask.execute();
	}

	/**
	 * Appends the numeric ID as one path segment; ID 12 gives the page followed by "/12". The
	 * request runs on the thread pool.
	 */
	public static void plantTypesShow(NotifyHandlerGeneric<PlantType> notificationHandler, int plantTypeID)
	{
		Context context = ContextManager.getApplicationContext();
		Resources resources = context.getResources();

		String page = resources.getString(R.string.plant_types_page);
		page += "/" + plantTypeID;

		HttpRequestPlantTypeTask httpRequestTask = new HttpRequestPlantTypeTask(notificationHandler,
																				page,
																				HttpMethod.GET,
																				NO_POST_OBJECT,
																				AUTHENTICATION_IS_REQUIRED,
																				NO_ADDITIONAL_GET_PARAMETERS);
		httpRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public static void plantTypesFertilizersList()
	{
		
	}

	/**
	 * Lists every plant with an authenticated GET on the serial executor. The reply is handed over
	 * as plant wrappers.
	 */
	public static void plantsList(NotifyHandlerGeneric<JsonObjectWrapperPlant[]> notificationHandler)
	{
		Context context = ContextManager.getApplicationContext();
		Resources resources = context.getResources();

		String page = resources.getString(R.string.plants_page);

		HttpRequestPlantArrayTask httpRequestTask = new HttpRequestPlantArrayTask(notificationHandler,
				  																  page,
																				  HttpMethod.GET,
																				  NO_POST_OBJECT,
																				  AUTHENTICATION_IS_REQUIRED,
																				  NO_ADDITIONAL_GET_PARAMETERS);
		httpRequestTask.execute();
	}

	/**
	 * POSTs the Plant to the collection page with no ID in the path. Because it uses the thread
	 * pool, it can overlap with plantsUpdate or plantsDestroy, which are queued serially.
	 */
	public static void plantsAdd(NotifyHandlerGeneric<Plant> notificationHandler, Plant plant)
	{
		Context context = ContextManager.getApplicationContext();
		Resources resources = context.getResources();

		String page = resources.getString(R.string.plants_page);

		HttpRequestPlantTask httpRequestTask = new HttpRequestPlantTask(notificationHandler,
																		page,
																		HttpMethod.POST,
																		plant,
																		AUTHENTICATION_IS_REQUIRED,
																		NO_ADDITIONAL_GET_PARAMETERS);
		httpRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * GET of page + "/" + plantID. The typed Plant null keeps the body parameter of
	 * HttpRequestPlantTask typed.
	 */
	public static void plantsShow(NotifyHandlerGeneric<Plant> notificationHandler, int plantID)
	{
		Context context = ContextManager.getApplicationContext();
		Resources resources = context.getResources();

		String page = resources.getString(R.string.plants_page);
		page += "/" + plantID;

		HttpRequestPlantTask httpRequestTask = new HttpRequestPlantTask(notificationHandler,
																		page,
																		HttpMethod.GET,
																		NO_PLANT_POST_OBJECT,
																		AUTHENTICATION_IS_REQUIRED,
																		NO_ADDITIONAL_GET_PARAMETERS);
		httpRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * The path ID comes from plantID, not from the plant object. Callers must pass matching
	 * values, because nothing here compares them.
	 */
	public static void plantsUpdate(NotifyHandlerGeneric<Plant> notificationHandler, Plant plant, int plantID)
	{
		Context context = ContextManager.getApplicationContext();
		Resources resources = context.getResources();

		String page = resources.getString(R.string.plants_page);
		page += "/" + plantID;

		HttpRequestPlantTask httpRequestTask = new HttpRequestPlantTask(notificationHandler,
																		page,
																		HttpMethod.PUT,
																		plant,
																		AUTHENTICATION_IS_REQUIRED,
																		NO_ADDITIONAL_GET_PARAMETERS);

		httpRequestTask.execute();
	}

	/**
	 * DELETE of page + "/" + plantID with HttpRequestEmptyTask. The handler is typed Void, so it
	 * receives only success or failure, never data.
	 */
	public static void plantsDestroy(NotifyHandlerGeneric<Void> notificationHandler, int plantID)
	{
		Context context = ContextManager.getApplicationContext();
		Resources resources = context.getResources();

		String page = resources.getString(R.string.plants_page);
		page += "/" + plantID;

		HttpRequestEmptyTask httpRequestTask = new HttpRequestEmptyTask(notificationHandler,
																		page,
																		HttpMethod.DELETE,
																		NO_POST_OBJECT,
																		AUTHENTICATION_IS_REQUIRED,
																		NO_ADDITIONAL_GET_PARAMETERS);
		httpRequestTask.execute();
	}

	public static void plantsPhotosList()
	{
		
	}

	public static void plantsPhotosAdd(NotifyHandlerGeneric<PlantPhoto> notificationHandler,
									   PlantPhoto plantPhoto,
									   Plant plant)
	{
		Context context = ContextManager.getApplicationContext();
		Resources resources = context.getResources();

		String page = resources.getString(R.string.plants_page);
		// plant.getId() is read before any task exists, so a null plant throws here and nothing is
		// sent; ID 42 gives "/42/photos".
		page += "/" + plant.getId() + "/photos";

		// The PlantPhoto is the request body, sent through the photo-specific task on the thread
		// pool.
		HttpRequestSendPhotoTask httpRequestSendPhotoTask = new HttpRequestSendPhotoTask(notificationHandler,
																						 page,
																						 HttpMethod.POST,
																						 plantPhoto,
																						 AUTHENTICATION_IS_REQUIRED,
																						 NO_ADDITIONAL_GET_PARAMETERS);
		httpRequestSendPhotoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public static void plantsPhotosDestroy(NotifyHandlerGeneric<Void> notificationHandler,
										   int plantID,
										   int plantPhotoID)
	{
		Context context = ContextManager.getApplicationContext();
		Resources resources = context.getResources();

		String page = resources.getString(R.string.plants_page);
		// For plant 42 and photo 7, the path ends in "/42/photos/7".
		page += "/" + plantID + "/photos/" + plantPhotoID;

		HttpRequestEmptyTask httpRequestTask = new HttpRequestEmptyTask(notificationHandler,
																		page,
																		HttpMethod.DELETE,
																		NO_POST_OBJECT,
																		AUTHENTICATION_IS_REQUIRED,
																		NO_ADDITIONAL_GET_PARAMETERS);
		httpRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Authenticated GET of "/smart_devices" under the plant. It returns the same wrapper array
	 * type as userSmartDevicesList.
	 */
	public static void plantsSmartDevicesList(NotifyHandlerGeneric<JsonObjectWrapperDevice[]> notificationHandler,
                                              int plantID)
	{
		Context context = ContextManager.getApplicationContext();
		Resources resources = context.getResources();

		String page = resources.getString(R.string.plants_page);
		page += "/" + plantID + "/smart_devices";

		HttpRequestDeviceArrayTask httpRequestTask = new HttpRequestDeviceArrayTask(notificationHandler,
																					page,
																					HttpMethod.GET,
																					NO_POST_OBJECT,
																					AUTHENTICATION_IS_REQUIRED,
																					NO_ADDITIONAL_GET_PARAMETERS);
		httpRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * PUT with no body: the plant ID and the MAC address, appended raw, form the whole path. The
	 * reply is read as the plant's device array.
	 */
	public static void plantsSmartDevicesUpdate(NotifyHandlerGeneric<JsonObjectWrapperDevice[]> notificationHandler,
                                                int plantID,
                                                String macAddress)
	{
		Context context = ContextManager.getApplicationContext();
		Resources resources = context.getResources();

		String page = resources.getString(R.string.plants_page);
		page += "/" + plantID + "/smart_devices/" + macAddress;

		HttpRequestDeviceArrayTask httpRequestTask = new HttpRequestDeviceArrayTask(notificationHandler,
																					page,
																					HttpMethod.PUT,
																					NO_POST_OBJECT,
																					AUTHENTICATION_IS_REQUIRED,
																					NO_ADDITIONAL_GET_PARAMETERS);
		httpRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Targets the same path shape as plantsSmartDevicesUpdate, but sends a DELETE through
	 * HttpRequestEmptyTask, so the handler gets no data back.
	 */
	public static void dissociateSensor(NotifyHandlerGeneric<Void> notifyHandler, int plantId, String macAddress)
	{
		Resources resources = ContextManager.getApplicationContext().getResources();

		String page = resources.getString(R.string.plants_page);

		HttpRequestEmptyTask task = new HttpRequestEmptyTask(notifyHandler,
															 page + "/" + plantId + "/smart_devices/" + macAddress,
															 HttpMethod.DELETE,
				NO_POST_OBJECT,
															 AUTHENTICATION_IS_REQUIRED,
				NO_ADDITIONAL_GET_PARAMETERS);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Fire-and-forget DELETE of user_page + "/plant_pending_sensor_connection". The caller
	 * supplies no handler and never learns the outcome.
	 */
	public static void associateSensorCancel()
	{
		// Both callbacks discard their argument. Success, failure and cancellation therefore end
		// identically and silently.
		final NotifyHandlerGeneric<Void> ignoreHandler = new NotifyHandlerGeneric<Void>()
		{
			@Override
			protected void notifyHandlerOnSuccess(Void notification)
			{
				// Do NOT add any functionality to this method!
			}

			@Override
			public void notifyHandlerOnFailure(boolean wasCancelled)
			{
				// Do NOT add any functionality to this method!
			}
		};

		Resources resources = ContextManager.getApplicationContext().getResources();

		String page = resources.getString(R.string.user_page);

		HttpRequestEmptyTask task = new HttpRequestEmptyTask(ignoreHandler,
															 page + "/plant_pending_sensor_connection",
															 HttpMethod.DELETE,
				NO_POST_OBJECT,
															 AUTHENTICATION_IS_REQUIRED,
				NO_ADDITIONAL_GET_PARAMETERS);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public static void plantsReadingsList()
	{
		
	}

	/**
	 * Authenticated GET of "/care_plan" under the plant, on the thread pool, read as an array of
	 * care-advice wrappers.
	 */
	public static void plantsCarePlanList(NotifyHandlerGeneric<JsonObjectWrapperPlantCareAdvice[]> notificationHandler,
                                          int plantID)
	{
		Context context = ContextManager.getApplicationContext();
		Resources resources = context.getResources();

		String page = resources.getString(R.string.plants_page);
		page += "/" + plantID + "/care_plan";

		HttpRequestPlantCareAdviceArrayTask httpRequestTask = new HttpRequestPlantCareAdviceArrayTask(notificationHandler,
																									  page,
																									  HttpMethod.GET,
																									  NO_CARE_ACTION_POST_OBJECT,
																									  AUTHENTICATION_IS_REQUIRED,
																									  NO_ADDITIONAL_GET_PARAMETERS);
		httpRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public static void plantsCarePlanShow(NotifyHandlerGeneric<PlantCareAdvice> notificationHandler,
                                          int plantID,
                                          int plantCareAdviceID)
	{
		Context context = ContextManager.getApplicationContext();
		Resources resources = context.getResources();

		String page = resources.getString(R.string.plants_page);
		// For plant 42 and advice 3, the path ends in "/42/care_plan/3". The reply is a single
		// PlantCareAdvice, not a wrapper array.
		page += "/" + plantID + "/care_plan/" + plantCareAdviceID;

		HttpRequestPlantCareAdviceTask httpRequestTask = new HttpRequestPlantCareAdviceTask(notificationHandler,
																							page,
																							HttpMethod.GET,
																							NO_POST_OBJECT,
																							AUTHENTICATION_IS_REQUIRED,
																							NO_ADDITIONAL_GET_PARAMETERS);
		httpRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Same request and reply types as plantsCarePlanList; only the "/pending_tasks" path segment
	 * differs.
	 */
	public static void plantsPendingTasks(NotifyHandlerGeneric<JsonObjectWrapperPlantCareAdvice[]> notificationHandler,
                                          int plantID)
	{
		Context context = ContextManager.getApplicationContext();
		Resources resources = context.getResources();

		String page = resources.getString(R.string.plants_page);
		page += "/" + plantID + "/pending_tasks";

		HttpRequestPlantCareAdviceArrayTask httpRequestTask = new HttpRequestPlantCareAdviceArrayTask(notificationHandler,
																									  page,
																									  HttpMethod.GET,
																									  NO_CARE_ACTION_POST_OBJECT,
																									  AUTHENTICATION_IS_REQUIRED,
																									  NO_ADDITIONAL_GET_PARAMETERS);

		httpRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public static void plantsTasks(NotifyHandlerGeneric<CareAction> notificationHandler,
								   int plantID,
							 	   CareAction task)
	{
		Context context = ContextManager.getApplicationContext();
		Resources resources = context.getResources();

		String page = resources.getString(R.string.plants_page);
		page += "/" + plantID + "/tasks";
		
		// The body is the JsonObjectWrapperCareAction holding the task, not the CareAction itself.
		// The request is a PUT to "/tasks" on the serial executor.
		JsonObjectWrapperCareAction wrappedTask = new JsonObjectWrapperCareAction();
		wrappedTask.setCareAction(task);

		HttpRequestCareActionTask httpRequestTask = new HttpRequestCareActionTask(notificationHandler,
													    						 	  page,
													    						 	  HttpMethod.PUT,
													    						 	  wrappedTask,
													    						 	  AUTHENTICATION_IS_REQUIRED,
													    						 	  NO_ADDITIONAL_GET_PARAMETERS);
		httpRequestTask.execute();
	}

	public static void plantCarePlansPendingTasksList()
	{
		
	}

	public static void feedbackAdd(NotifyHandlerGeneric<Void> notificationHandler, String feedback)
	{
		Context context = ContextManager.getApplicationContext();
		Resources resources = context.getResources();

		String page = resources.getString(R.string.feedback_page);

		// The feedback text is sent twice: percent-encoded in the "matter" query parameter, and as
		// the request body given to the task.
		String getParameters = "&matter=" + Uri.encode(feedback);
		// This fixed feedback_type value is appended on every call; no argument can change it.
		getParameters += "&feedback_type=1";

		HttpRequestFeedbackTask httpRequestTask = new HttpRequestFeedbackTask(notificationHandler,
																			  page,
																			  HttpMethod.POST,
																			  feedback,
																			  AUTHENTICATION_IS_REQUIRED,
																			  getParameters);
		httpRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public static void apnDeviceAdd()
	{
		
	}

	public static void apnDeviceUpdate()
	{
		
	}

	public static void smartDeviceUpdate()
	{
		
	}

	public static void smartDeviceConfigShow()
	{
		
	}

	public static void smartDeviceReadingsAdd()
	{
		
	}

	public static void smartDeviceFirmwareFileShow()
	{
		
	}

	public static void smartDeviceFirmwareShow()
	{
		
	}

	public static void smartDeviceFirmwareFilesShow()
	{
		
	}

	public static void purchaseAdd()
	{
		
	}

	public static void compassProductsRetailStoresList()
	{
		
	}

	public static void faqsList()
	{
		
	}

	public static void gcmDevice(NotifyHandlerGeneric<Void> notificationHandler, GcmDevice gcmDevice)
	{
		Context context = ContextManager.getApplicationContext();
		Resources resources = context.getResources();

		String page = resources.getString(R.string.gcm_device_page);

		// Authenticated PUT of the GcmDevice body to gcm_device_page. The handler is typed Void,
		// and the request runs on the thread pool.
		HttpRequestGcmDeviceTask httpRequestTask = new HttpRequestGcmDeviceTask(notificationHandler,
		  																		page,
		  																		HttpMethod.PUT,
		  																		gcmDevice,
		  																		AUTHENTICATION_IS_REQUIRED,
		  																		NO_ADDITIONAL_GET_PARAMETERS);

		httpRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
