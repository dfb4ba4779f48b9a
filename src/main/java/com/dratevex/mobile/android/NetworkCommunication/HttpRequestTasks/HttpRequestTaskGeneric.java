/*
 * Runs one JSON-over-HTTP request on a background thread and reports the decoded result to a
 * notify handler on the UI thread. The constructor captures the current user and registers the
 * task as running. onPreExecute may show a progress dialog, and doInBackground builds headers,
 * body and URL, sends the request and decodes the body, repeating while retry asks for it.
 * onPostExecute or onCancelled then unregisters the task. The response error handler writes the
 * status code and success flag that doInBackground and onPostExecute read afterwards, while
 * subclasses choose the result class, root unwrapping and serialization inclusion.
 */
package com.dratevex.mobile.android.NetworkCommunication.HttpRequestTasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import com.dratevex.mobile.android.Managers.ContextManager;
import com.dratevex.mobile.android.Managers.PersistentManager;
import com.dratevex.mobile.android.Managers.UserManager;
import com.dratevex.mobile.android.Model.NotifyHandlerGeneric;
import com.dratevex.mobile.android.Model.User;
import com.dratevex.mobile.android.NetworkCommunication.Https.DratevexHttpClient;
import com.dratevex.mobile.android.NetworkCommunication.StyleStrategies.StyleStrategy;
import com.dratevex.mobile.android.R;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.ResponseErrorHandler;
import org.springframework.web.client.RestTemplate;

/**
 * Result is the type the response body is decoded into and handed to the handler; PostObject is
 * serialized to JSON as the request body, and null sends an empty body.
 */
public abstract class HttpRequestTaskGeneric<Result, PostObject> extends AsyncTask<Void, Void, Result> {

    /**
     * tryAgain spends this total in CHECK_CANCELLED_TIME slices: 1000 / 100 = 10 sleeps, checking
     * for cancellation before each, so a cancel is noticed within about 100 ms.
     */
    private static final int SLEEP_BETWEEN_REQUEST_TIME = 1000;
    private static final int CHECK_CANCELLED_TIME = 100;
    private static final String SOS_UNREACHABLE_TOAST_MESSAGE = "Services temporary not available.";

    /**
     * RestTemplate calls this for every response: hasError records the status code and success
     * flag on the task, and handleError runs only when hasError returned true.
     */
    protected ResponseErrorHandler responseErrorHandler = new ResponseErrorHandler() {

        @Override
        public boolean hasError(ClientHttpResponse clientHttpResponse) throws IOException {
            statusCode = clientHttpResponse.getStatusCode().value();
            // Only 2xx counts as success, so 204 succeeds while 304 or 404 fails.
            responseSuccessful = statusCode >= 200 && statusCode < 300;
            return !responseSuccessful;
        }

        @Override
        public void handleError(ClientHttpResponse clientHttpResponse) throws IOException {
            int statusCode = clientHttpResponse.getStatusCode().value();
            if (statusCode == HttpStatus.SERVICE_UNAVAILABLE.value()) {
                toastServiceNotAvailable();
            }
            // Throwing makes exchange fail, so doInBackground's catch marks failure and returns
            // null; a 503 also posts a toast first.
            throw new IOException("Response status code: " + statusCode);
        }
    };
    /**
     * Written by hasError on the background thread and passed to notifyHandlerOnSuccess in
     * onPostExecute.
     */
    int statusCode;
    private User currentUser;
    /**
     * Relative path placed after the base URL and directly before the '?' that starts the query.
     */
    private String page;
    private PostObject postObject;
    private RestTemplate restTemplate;
    private NotifyHandlerGeneric<Result> notifyHandler;
    private ProgressDialog progressDialog;
    private boolean isProgressDialogUsed;
    private boolean isProgressDialogCancellable;
    private String additionalGetParameters;
    /**
     * Class the response body is decoded into; Void.class skips decoding, so the result stays
     * null.
     */
    private Class<?> objectClass;
    /**
     * When true, Jackson expects the response object wrapped in a single root key and strips it.
     */
    private boolean deserializeWithJsonRootValue;
    private String responseText;
    private boolean responseSuccessful;
    private String url;
    private HttpMethod httpMethod;
    private HttpEntity<?> requestEntity;
    private boolean isAuthenticationRequired;
    /**
     * Which properties of the post object are written; the constructors default it to NON_DEFAULT.
     */
    JsonSerialize.Inclusion jsonInclusion;

    /**
     * No progress dialog and NON_DEFAULT inclusion, reached through the constructor below.
     */
    public HttpRequestTaskGeneric(NotifyHandlerGeneric<Result> notifyHandler,
                                  String getRequestAndParameters, HttpMethod httpMethod,
                                  PostObject postObject, boolean isAuthenticationRequired,
                                  String additionalGetParameters, Class<?> objectClass,
                                  boolean deserializeWithJsonRootValue) {
        this(notifyHandler, getRequestAndParameters, httpMethod, postObject, isAuthenticationRequired,
                additionalGetParameters, objectClass, deserializeWithJsonRootValue,
                false, false);
    }

    /**
     * No progress dialog, with the caller's inclusion rule.
     */
    public HttpRequestTaskGeneric(NotifyHandlerGeneric<Result> notifyHandler,
                                  String getRequestAndParameters, HttpMethod httpMethod,
                                  PostObject postObject, boolean isAuthenticationRequired,
                                  String additionalGetParameters, Class<?> objectClass,
                                  boolean deserializeWithJsonRootValue,
                                  JsonSerialize.Inclusion jsonInclusion) {
        this(notifyHandler, getRequestAndParameters, httpMethod, postObject, isAuthenticationRequired,
                additionalGetParameters, objectClass, deserializeWithJsonRootValue, false,
                false, jsonInclusion);
    }

    /**
     * Progress dialog settings from the caller, with NON_DEFAULT inclusion.
     */
    public HttpRequestTaskGeneric(NotifyHandlerGeneric<Result> notifyHandler,
                                  String getRequestAndParameters, HttpMethod httpMethod,
                                  PostObject postObject, boolean isAuthenticationRequired,
                                  String additionalGetParameters, Class<?> objectClass,
                                  boolean deserializeWithJsonRootValue, boolean isProgressDialogUsed,
                                  boolean isProgressDialogCancellable) {
        this(notifyHandler, getRequestAndParameters, httpMethod, postObject, isAuthenticationRequired,
                additionalGetParameters, objectClass, deserializeWithJsonRootValue, isProgressDialogUsed,
                isProgressDialogCancellable, JsonSerialize.Inclusion.NON_DEFAULT);
    }

    public HttpRequestTaskGeneric(NotifyHandlerGeneric<Result> notifyHandler,
                                  String getRequestAndParameters, HttpMethod httpMethod,
                                  PostObject postObject, boolean isAuthenticationRequired,
                                  String additionalGetParameters, Class<?> objectClass,
                                  boolean deserializeWithJsonRootValue, boolean isProgressDialogUsed,
                                  boolean isProgressDialogCancellable,
                                  JsonSerialize.Inclusion jsonInclusion) {
        this.isProgressDialogUsed = isProgressDialogUsed;
        this.isProgressDialogCancellable = isProgressDialogCancellable;
        this.notifyHandler = notifyHandler;
        this.page = getRequestAndParameters;
        this.httpMethod = httpMethod;
        this.postObject = postObject;
        // The user is read once here, so composeUrl uses the token held at construction, not at
        // execution.
        this.currentUser = UserManager.getCurrentUser();
        this.isAuthenticationRequired = isAuthenticationRequired;
        this.additionalGetParameters = additionalGetParameters;
        this.objectClass = objectClass;
        this.deserializeWithJsonRootValue = deserializeWithJsonRootValue;
        this.jsonInclusion = jsonInclusion;

        // The task leaves this set again only in onPostExecute or onCancelled, which AsyncTask
        // calls only after execute.
        PersistentManager.addRunningTask(this);
    }

    @Override
    protected void onPreExecute() {
        if (isProgressDialogUsed) showProgressDialog();
    }

    @Override
    protected Result doInBackground(Void... params) {
        // A task cancelled before it starts yields null, and AsyncTask then calls onCancelled
        // instead of onPostExecute.
        if (isCancelled()) return null;
        Result result = null;
        try {
            while (true) {
                // Each pass rebuilds the template, headers, body and URL from scratch.
                prepareHttpRequest();
                sendRequestAndReceiveResponse();
                result = getResponseObject();
                // A failed response or retry returning false ends the loop; for example, a 200 for
                // which retry returns true waits about a second and sends again.
                if (!responseSuccessful || !retry(result)) return result;
                // wait before repeating the request; give up if cancelled meanwhile
                if (!tryAgain()) return null;
            }
        } catch (Exception e) {
            // for all exceptions
            responseSuccessful = false;
            // A null result with the flag false makes onPostExecute call
            // notifyHandlerOnFailure(false).
            result = null;
        }
        return result;
    }

    /**
     * Returns false as soon as cancellation is seen; an InterruptedException from sleep reaches
     * doInBackground's catch, which records failure.
     */
    private boolean tryAgain() throws InterruptedException {
        for (int time = 0; time < SLEEP_BETWEEN_REQUEST_TIME; time += CHECK_CANCELLED_TIME) {
            if (isCancelled()) return false;
            Thread.sleep(CHECK_CANCELLED_TIME);
        }
        return true;
    }

    /**
     * Subclasses override this to repeat a successful request; the default false sends exactly
     * one.
     */
    protected boolean retry(Result requestResult) {
        return false;
    }

    @Override
    protected void onPostExecute(Result result) {
        PersistentManager.removeRunningTask(this);
        dismissProgressDialog();
        // The flag from the last response decides; onSuccess can receive null when objectClass is
        // Void or the body is empty.
        if (responseSuccessful)
            notifyHandler.notifyHandlerOnSuccess(result, statusCode);
        else
            notifyHandler.notifyHandlerOnFailure(false);
    }

    @Override
    protected void onCancelled(Result result) {
        // AsyncTask calls this instead of onPostExecute once cancel was requested, so it is the
        // other place where the task leaves the running set.
        PersistentManager.removeRunningTask(this);
    }

    protected void prepareHttpRequest() throws IOException {
        String androidVersion = Build.VERSION.RELEASE;

        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setAccept(Collections.singletonList(new MediaType("application", "json")));
        requestHeaders.setContentType(new MediaType("application", "json", Charset.forName("UTF-8")));
        // Gives for example "Android 13" from the device's release string.
        requestHeaders.setUserAgent("Android " + androidVersion);

        String message = createMessage();

        // The body is serialized by hand and the response read as a String, so only a String
        // converter is registered.
        List<HttpMessageConverter<?>> messageConverters = new ArrayList<HttpMessageConverter<?>>();
        messageConverters.add(new StringHttpMessageConverter());

        // Replacement and use of restTemplate share this lock with sendRequestAndReceiveResponse.
        synchronized (this) {
            restTemplate = new RestTemplate();
        }
        restTemplate.setMessageConverters(messageConverters);
        // Installed so that every response, successful or not, sets statusCode and
        // responseSuccessful.
        restTemplate.setErrorHandler(responseErrorHandler);
        requestEntity = new HttpEntity<Object>(message, requestHeaders);

        DratevexHttpClient httpClient = new DratevexHttpClient();
        // Requests go through an Apache HttpComponents client built by the helper class.
        restTemplate.setRequestFactory(new HttpComponentsClientHttpRequestFactory(httpClient.initiateDratevexHttpClient()));
        // Runs last and reads the token of the user captured in the constructor.
        composeUrl();
    }

    protected void composeUrl() {
        Resources resources = ContextManager.getApplicationContext().getResources();
        String sosUrl = getBaseUrl();
        String userCredentialsString = resources.getString(R.string.user_credentials);
        String appKey = resources.getString(R.string.app_key);
        // currentUser must not be null here.
        String userCredentials = currentUser.getSingleAccessToken();
        // Without a non-empty token the app key alone is sent, even when authentication is
        // required.
        boolean isLoggedIn = userCredentials != null && !userCredentials.isEmpty();
        // additionalGetParameters is appended and sent verbatim, so its values must be URI-encoded,
        // a non-empty value must start with '&', and null would append "null". For example, with
        // page "user/me" and "" the URL becomes
        // base + "user/me?" + credentials prefix + token + "&" + app key.
        if (isLoggedIn && isAuthenticationRequired)
            url = sosUrl + page + '?' + userCredentialsString + userCredentials + '&' + appKey + additionalGetParameters;
        else
            url = sosUrl + page + '?' + appKey + additionalGetParameters;
    }

    /**
     * Subclasses override this to target another host; the value ends with '/', so page should not
     * start with one.
     */
    protected String getBaseUrl() {
        return "https://api.plantsensor.example/v3/";
    }

    private void sendRequestAndReceiveResponse() {
        ResponseEntity<String> responseEntity;
        synchronized (this) {
            // exchange throws through handleError on non-2xx and on I/O errors, and either
            // exception reaches doInBackground's catch.
            responseEntity = restTemplate.exchange(URI.create(this.url), httpMethod, requestEntity, String.class);
        }
        // The body can be null, for example on a 204.
        responseText = responseEntity.getBody();
    }

    private String createMessage() throws IOException {
        String message;
        // A null post object still goes out with the JSON content type, but with an empty body.
        if (postObject == null) {
            message = "";
        } else {
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.setSerializationInclusion(jsonInclusion);
            // Only protected and public fields are serialized; getters, is-getters and setters are
            // ignored, so private fields are left out.
            objectMapper.setVisibilityChecker(objectMapper.getSerializationConfig().getDefaultVisibilityChecker().
                    withFieldVisibility(JsonAutoDetect.Visibility.PROTECTED_AND_PUBLIC)
                    .withIsGetterVisibility(JsonAutoDetect.Visibility.NONE)
                    .withSetterVisibility(JsonAutoDetect.Visibility.NONE)
                    .withGetterVisibility(JsonAutoDetect.Visibility.NONE));
            // Property names are mapped by StyleStrategy.
            objectMapper.setPropertyNamingStrategy(new StyleStrategy());
            // No root wrapper is written, and dates are written as text rather than numeric
            // timestamps.
            objectMapper.configure(SerializationConfig.Feature.WRAP_ROOT_VALUE, false);
            objectMapper.configure(SerializationConfig.Feature.WRITE_DATES_AS_TIMESTAMPS, false);
            MappingJacksonHttpMessageConverter jsonMessageConverter = new MappingJacksonHttpMessageConverter();
            jsonMessageConverter.setObjectMapper(objectMapper);
            message = objectMapper.writeValueAsString(postObject);
        }
        return message;
    }

    @SuppressWarnings("unchecked")
    private Result getResponseObject() throws IOException {
        Result responseObject = null;
        // Decoding is skipped after a failed response or when Void.class was given.
        if (responseSuccessful && !objectClass.equals(Void.class)) {
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.setSerializationInclusion(JsonSerialize.Inclusion.NON_DEFAULT);
            objectMapper.setPropertyNamingStrategy(new StyleStrategy());
            // With unwrapping on, a body such as {"x": {...}} is decoded from the inner object.
            objectMapper.configure(DeserializationConfig.Feature.UNWRAP_ROOT_VALUE, deserializeWithJsonRootValue);
            MappingJacksonHttpMessageConverter jsonMessageConverter = new MappingJacksonHttpMessageConverter();
            jsonMessageConverter.setObjectMapper(objectMapper);
            // A null, empty or single-space body gives a null result; other malformed JSON throws
            // into doInBackground's catch.
            if (responseText != null && !responseText.isEmpty() && !responseText.equals(" ")) {
                responseObject = (Result) objectMapper.readValue(responseText, objectClass); // TODO: force cast here
            }
        }
        return responseObject;
    }

    private void showProgressDialog() {
        Context context = ContextManager.getFragmentActivity();
        // The dialog is created once and reused, while its cancellability and message are set
        // again on every show.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // cancel(false) does not interrupt a running request; doInBackground and
                    // tryAgain poll isCancelled instead. The handler hears of the cancel at once,
                    // as onCancelled does not call it.
                    HttpRequestTaskGeneric.this.cancel(false);
                    notifyHandler.notifyHandlerOnFailure(true);
                }
            });
        }
        progressDialog.setCancelable(isProgressDialogCancellable);
        progressDialog.setMessage(getProgressMessage());
        progressDialog.show();
    }

    /**
     * Subclasses override this to show their own wait message.
     */
    protected String getProgressMessage() {
        Context context = ContextManager.getFragmentActivity();
        return context.getResources().getString(R.string.progress_dialog_message_wait);
    }

    private void dismissProgressDialog() {
        // Does nothing when the dialog was never created.
        if (progressDialog != null) progressDialog.dismiss();
    }

    private static void toastServiceNotAvailable() {
        // handleError runs on the background thread, so the toast is posted to the UI thread.
        ContextManager.getFragmentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ContextManager.getApplicationContext(),
                        SOS_UNREACHABLE_TOAST_MESSAGE, Toast.LENGTH_LONG).show();
            }
        });
    }

    protected PostObject getPostObject() {
        return postObject;
    }

    protected String getAppKeyWithoutPrefix() {
        Resources resources = ContextManager.getApplicationContext().getResources();
        return resources.getString(R.string.app_key_without_prefix);
    }

    /**
     * prepareHttpRequest replaces restTemplate and requestEntity on every pass, so a value set
     * through these setters lasts only if prepareHttpRequest is overridden.
     */
    protected void setRestTemplate(RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }

    protected void setRequestEntity(HttpEntity<?> requestEntity) {
        this.requestEntity = requestEntity;
    }
}
