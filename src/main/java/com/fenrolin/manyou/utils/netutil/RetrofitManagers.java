/*
 * Builds and caches the Retrofit service for the backend and runs its calls. A custom converter
 * reads status and message for every answer and parses "data" only on success. getRequestService
 * needs setHEADER_URL first, and it rebuilds the service when the effective base URL changes.
 * doRequest then subscribes on the IO scheduler and delivers onStatus, onSuccess or onError on the
 * main thread. Its Disposable is meant for RxManager.
 */
package com.fenrolin.manyou.utils.netutil;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * One Retrofit client for the backend. Every answer is {"status", "message", "data"}: the service's
 * observables carry the whole answer, and doRequest hands its parts to the listener on the main thread.
 */
public class RetrofitManagers {
    private static RetrofitManagers instance;
    /**
     * A single OkHttp client with 15-second connect and read timeouts, shared by every rebuilt
     * Retrofit service.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();
    private String HEADER_URL;
    private String serviceUrl;
    private RequestService requestService;

    /**
     * Lazy singleton. synchronized keeps two threads from creating two instances.
     */
    public static synchronized RetrofitManagers getInstance() {
        if (instance == null) {
            instance = new RetrofitManagers();
        }
        return instance;
    }

    /**
     * The system property manyou.server, when set, replaces the scheme and host of the given URL;
     * the path stays.
     */
    public static String serverUrl(String url) {
        // Without the property the URL is used as given.
        String server = System.getProperty("manyou.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        HttpUrl to = HttpUrl.get(server);
        // Scheme, host and port come from the property, while the path, query and fragment stay
        // from url. HttpUrl.get throws if either string is not a valid URL.
        return HttpUrl.get(url).newBuilder().scheme(to.scheme()).host(to.host()).port(to.port()).build().toString();
    }

    public synchronized void setHEADER_URL(String HEADER_URL) {
        this.HEADER_URL = HEADER_URL;
    }

    /**
     * Run setHEADER_URL before this. Retrofit also requires the base URL to end in "/".
     */
    public synchronized RequestService getRequestService() {
        String url = serverUrl(HEADER_URL);
        // The service is rebuilt only on the first call or when the property or HEADER_URL gives a
        // different URL. Otherwise the cached one is reused.
        if (requestService == null || !url.equals(serviceUrl)) {
            requestService = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(client)
                    .addConverterFactory(new AnswerConverterFactory())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(RequestService.class);
            serviceUrl = url;
        }
        return requestService;
    }

    /**
     * The cast is sound because AnswerConverterFactory returns an Answer for every body, whatever
     * T the service method declares.
     */
    @SuppressWarnings("unchecked")
    public <T> Disposable doRequest(Observable<T> observable, final RxObserverListener<T> listener) {
        return observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<T>() {
                    @Override
                    public void accept(T t) {
                        Answer<T> answer = (Answer<T>) t;
                        listener.onStatus(answer);
                        // onStatus sees every answer first. onSuccess follows only for "1001", and
                        // its data can be null when the answer had no data.
                        if ("1001".equals(answer.getStatus())) {
                            listener.onSuccess(answer.data);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // Transport errors reach here, as do bodies that aren't JSON objects,
                        // since parsing throws inside the converter.
                        listener.onError(throwable);
                    }
                });
    }

    /**
     * status and message come from ErrorBean. data is filled by the converter, not by Gson.
     */
    static class Answer<T> extends ErrorBean {
        T data;
    }

    /** Reads the answer's status and message, and its data as the service method's type. */
    private static class AnswerConverterFactory extends Converter.Factory {
        /**
         * One Gson instance shared by all converters from this factory.
         */
        private final Gson gson = new Gson();

        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(final Type type, Annotation[] annotations, Retrofit retrofit) {
            return new Converter<ResponseBody, Object>() {
                @Override
                public Object convert(ResponseBody body) throws IOException {
                    try {
                        JsonObject json = JsonParser.parseString(body.string()).getAsJsonObject();
                        // "data" is removed before the rest is read, so the first Gson pass reads
                        // only status and message.
                        JsonElement data = json.remove("data");
                        Answer<Object> answer = gson.fromJson(json, Answer.class);
                        // data is parsed with the method's declared type only on "1001". Failure
                        // answers whose data has another shape therefore don't break parsing.
                        if ("1001".equals(answer.getStatus()) && data != null) {
                            answer.data = gson.fromJson(data, type);
                        }
                        return answer;
                    } finally {
                        // The body is closed even when parsing throws.
                        body.close();
                    }
                }
            };
        }
    }
}
