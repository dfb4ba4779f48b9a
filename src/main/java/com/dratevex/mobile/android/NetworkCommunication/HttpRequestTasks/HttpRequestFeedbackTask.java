/*
 * Sends user feedback as a multipart form. prepareHttpRequest fills a form with the app key, the
 * feedback text and a fixed feedback type, and wraps it with multipart headers as the request
 * entity. It then builds a RestTemplate limited to the form converter and a UTF-8 string
 * converter, attaches the inherited error handler and a DratevexHttpClient-based request factory,
 * and composes the URL last. The response is typed Void.
 */
package com.dratevex.mobile.android.NetworkCommunication.HttpRequestTasks;

import com.dratevex.mobile.android.Model.NotifyHandlerGeneric;
import com.dratevex.mobile.android.NetworkCommunication.Https.DratevexHttpClient;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * Used in sending user feedback
 */
public class HttpRequestFeedbackTask extends HttpRequestTaskGeneric<Void, String> {
    public HttpRequestFeedbackTask(NotifyHandlerGeneric<Void> notifyHandler,
                                   String page, HttpMethod httpMethod, String postObject,
                                   boolean isAuthenticationRequired, String additionalGetParameters) {
        super(notifyHandler, page, httpMethod, postObject, isAuthenticationRequired, additionalGetParameters,
                Void.class, true);
    }

    /**
     * Nothing here calls super, so the entity, the template and the URL are all set up in this
     * method.
     */
    @Override
    protected void prepareHttpRequest() throws IOException {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(new MediaType("multipart", "form-data"));
        // set values
        MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        // The app key comes from the base class with its prefix removed; the "matter" field
        // carries the string read back through getPostObject.
        form.add("app_key", getAppKeyWithoutPrefix());
        form.add("matter", getPostObject());
        // The feedback type is sent as the literal string "1" on every request.
        form.add("feedback_type", "1");
        // define message converters
        FormHttpMessageConverter formHttpMessageConverter = new FormHttpMessageConverter();
        // This one list is both the form converter's part converters and the template's whole
        // converter list, so the template has exactly these two converters.
        List<HttpMessageConverter<?>> partConverters = new ArrayList<>();
        // The form converter writes the multipart body, and the string converter writes the
        // string parts as UTF-8.
        partConverters.add(formHttpMessageConverter);
        partConverters.add(new StringHttpMessageConverter(Charset.forName("UTF-8")));
        formHttpMessageConverter.setPartConverters(partConverters);
        // set HTTP request body via HttpEntity
        HttpEntity<?> requestEntity = new HttpEntity<>(form, headers);
        setRequestEntity(requestEntity);
        // initiate HTTP request
        RestTemplate restTemplate = new RestTemplate();
        restTemplate.setMessageConverters(partConverters);
        // Errors go to the inherited responseErrorHandler rather than the template's default
        // handler.
        restTemplate.setErrorHandler(responseErrorHandler);
        setRestTemplate(restTemplate);
        DratevexHttpClient dratevexHttpClient = new DratevexHttpClient();
        // Requests go through the client built by DratevexHttpClient rather than the default
        // factory.
        restTemplate.setRequestFactory(new HttpComponentsClientHttpRequestFactory(
                dratevexHttpClient.initiateDratevexHttpClient()));

        composeUrl();
    }
}
