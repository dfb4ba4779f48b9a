/*
 * Uploads a plant photo file as a multipart form and expects a PlantPhoto back. prepareHttpRequest
 * reads the file path from the post object and puts the file under the "photo[data]" part. It
 * wraps that part with multipart headers that ask for JSON, and stores the entity. It then builds
 * a RestTemplate with form and string converters, the inherited error handler and a
 * DratevexHttpClient-based request factory, and composes the URL last.
 */
package com.dratevex.mobile.android.NetworkCommunication.HttpRequestTasks;

import com.dratevex.mobile.android.Model.NotifyHandlerGeneric;
import com.dratevex.mobile.android.Model.PlantPhoto;
import com.dratevex.mobile.android.NetworkCommunication.Https.DratevexHttpClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;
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
 * Send a photo to the Dratevex API.
 */
public class HttpRequestSendPhotoTask extends HttpRequestTaskGeneric<PlantPhoto, PlantPhoto> {
    public HttpRequestSendPhotoTask(NotifyHandlerGeneric<PlantPhoto> notifyHandler,
                                    String page, HttpMethod httpMethod, PlantPhoto postObject,
                                    boolean isAuthenticationRequired, String additionalGetParameters) {
        super(notifyHandler, page, httpMethod, postObject, isAuthenticationRequired, additionalGetParameters,
                PlantPhoto.class, true);
    }

    /**
     * Nothing here calls super, so the entity, the template and the URL are all set up in this
     * method.
     */
    @Override
    protected void prepareHttpRequest() throws IOException {
        HttpHeaders headers = new HttpHeaders();
        // add content type "multipart"
        headers.setContentType(new MediaType("multipart", "form-data"));
        // The Accept header asks for JSON, while the request itself is sent as
        // multipart/form-data.
        headers.setAccept(Collections.singletonList(new MediaType("application", "json")));
        // set values
        String imagePath = getPostObject().getDataFileName();
        // FileSystemResource only wraps the path; the file is opened when the body is written, so
        // a missing file does not fail at this step.
        Resource image = new FileSystemResource(imagePath);
        MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
        // Because the value is a Resource, the form converter writes it as a file part that
        // carries the resource's filename.
        form.add("photo[data]", image);
        // set HTTP post request body via HttpEntity
        HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<>(form, headers);
        setRequestEntity(requestEntity);
        // define message converters
        FormHttpMessageConverter formHttpMessageConverter = new FormHttpMessageConverter();
        List<HttpMessageConverter<?>> partConverters = new ArrayList<>();
        partConverters.add(formHttpMessageConverter);
        // Unlike the feedback task, this list is not set as the form converter's part converters,
        // so that converter keeps its own defaults for writing parts. The list only replaces the
        // template's converters.
        partConverters.add(new StringHttpMessageConverter());
        // initiate HTTP post request
        RestTemplate restTemplate = new RestTemplate();
        restTemplate.setMessageConverters(partConverters);
        restTemplate.setErrorHandler(responseErrorHandler);
        setRestTemplate(restTemplate);
        DratevexHttpClient dratevexHttpClient = new DratevexHttpClient();
        // Uploads go through the client built by DratevexHttpClient instead of the default
        // factory.
        restTemplate.setRequestFactory(new HttpComponentsClientHttpRequestFactory(
                dratevexHttpClient.initiateDratevexHttpClient()));

        composeUrl();
    }
}
