/*
 * Turns a BaseRequest into an OkHttp request (headers, the automatic session token, then a query
 * string or a form or multipart body), sends it, and maps every outcome to an instance of the
 * expected response class instead of throwing. execute() enqueues the call and sends the result
 * through finish(), which frees the task id and hands the result to the listener; executeSync()
 * blocks and returns it. The response class comes from the listener's type argument, or is
 * GeneralResponse when there is no listener. Every result carries the request that made it in
 * baseRequest.
 */
package com.calmevel.baob.network.koalahttp;

import android.os.Handler;
import android.os.Looper;

import com.calmevel.baob.network.NetworkConstants;
import com.calmevel.baob.network.request.BaseRequest;
import com.calmevel.baob.network.response.BaseResponse;
import com.calmevel.baob.network.response.GeneralResponse;
import com.calmevel.baob.network.response.model.Token;
import com.calmevel.baob.utils.PreferencesStore;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Runs one BaseRequest with OkHttp and parses the JSON answer into a response. Every result has
 * respCode 0 for a 2xx answer, otherwise the HTTP status (-1 when no answer came), and then
 * respError.code: the server's "code", or PARSER_ERROR, NO_RESPONSE or NETWORK_ERROR.
 * The stored session token is sent as "Authorization: token ..." to the app's host unless the
 * request has its own Authorization header.
 */
public class RequestLogic {

    /**
     * One client for all requests, so connections and threads are pooled.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Task ids of the asynchronous calls still running; execute() with one of them does nothing.
     */
    private static final Set<String> running = Collections.synchronizedSet(new HashSet<String>());

    private final String taskId;
    private final BaseRequest request;
    private final KoalaTaskListener listener;

    private RequestLogic(Builder builder) {
        this.taskId = builder.taskId;
        this.request = builder.request;
        this.listener = builder.listener;
    }

    /**
     * Asynchronous; the listener gets the result on the main thread, or on a worker thread for
     * MODE.BACKGROUND.
     */
    public void execute() {
        // Set.add returns false when the id is already running, so a second execute() with that id
        // returns with no callback at all. Calls without an id are never deduplicated.
        if (taskId != null && !running.add(taskId)) {
            return;
        }
        // Resolved before sending, so every failure path can still build the right class.
        final Class<? extends BaseResponse> cls = listener == null ? GeneralResponse.class : responseClass(listener);
        Call call;
        try {
            // HttpUrl.get throws on a malformed url. That is reported as NETWORK_ERROR with
            // respCode -1 through finish, so the task id is still released.
            call = client.newCall(buildRequest());
        } catch (RuntimeException e) {
            finish(error(cls, -1, "NETWORK_ERROR"));
            return;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Connection failure, timeout or cancel: there is no HTTP status, so respCode is
                // -1.
                finish(error(cls, -1, "NETWORK_ERROR"));
            }

            @Override
            public void onResponse(Call call, Response response) {
                finish(read(cls, response));
            }
        });
    }

    /**
     * Blocking; for worker threads only. Never returns null.
     */
    public <T extends BaseResponse> T executeSync(Class<T> cls) {
        try {
            return read(cls, client.newCall(buildRequest()).execute());
        } catch (IOException | RuntimeException e) {
            return error(cls, -1, "NETWORK_ERROR");
        }
    }

    @SuppressWarnings("unchecked")
    private void finish(final BaseResponse result) {
        // The id is freed before the listener runs, so the listener may start the same task again.
        if (taskId != null) {
            running.remove(taskId);
        }
        if (listener == null) {
            return;
        }
        // BACKGROUND calls the listener on the calling thread: OkHttp's callback thread, or
        // execute()'s caller when building the request failed.
        if (listener.getMode() == KoalaTaskListener.MODE.BACKGROUND) {
            listener.onResponse(result);
        } else {
            // MAIN posts to the main looper, so the listener runs only after execute() has
            // returned, even for an immediate failure.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onResponse(result);
                }
            });
        }
    }

    /**
     * The type argument that the listener's class gives KoalaTaskListener.
     */
    @SuppressWarnings("unchecked")
    private static Class<? extends BaseResponse> responseClass(KoalaTaskListener<?> listener) {
        Class<?> c = listener.getClass();
        // Walks up from any subclass to the direct subclass of KoalaTaskListener, whose generic
        // superclass holds the type argument. For new
        // KoalaTaskListener<SubscriptionResponse>(...){}, the first class already qualifies and
        // the argument is SubscriptionResponse. That argument must be a concrete class, not a type
        // variable.
        while (c.getSuperclass() != KoalaTaskListener.class) {
            c = c.getSuperclass();
        }
        Type arg = ((ParameterizedType) c.getGenericSuperclass()).getActualTypeArguments()[0];
        // A parameterized response type such as Page<Item> is reduced to its raw class, Page.
        if (arg instanceof ParameterizedType) {
            arg = ((ParameterizedType) arg).getRawType();
        }
        return (Class<? extends BaseResponse>) arg;
    }

    private <T extends BaseResponse> T read(Class<T> cls, Response response) {
        String body;
        try {
            // The whole body is read before the response is closed; finally closes it even when
            // reading fails.
            body = response.body() == null ? "" : response.body().string();
        } catch (IOException e) {
            return error(cls, response.code(), "NO_RESPONSE");
        } finally {
            response.close();
        }
        T result;
        try {
            if (response.isSuccessful()) {
                // An empty 2xx body is parsed as "{}", so a 204 with no content still gives an
                // object with default fields and respCode 0.
                result = KoalaGson.fromJson(cls, body.trim().isEmpty() ? "{}" : body);
                if (result == null) {
                    return error(cls, response.code(), "PARSER_ERROR");
                }
                result.respCode = 0;
                // Runs only on success, after respCode is set. An exception from it makes the
                // result PARSER_ERROR with the HTTP status kept.
                result.onResponseFinish();
            } else {
                // Non-2xx: respCode is the HTTP status, for example 404. The error code stays
                // NETWORK_ERROR unless the body parses as a KoalaError with a code, so
                // {"code":"X"} gives respError.code "X".
                result = error(cls, response.code(), "NETWORK_ERROR");
                KoalaError serverError = KoalaGson.fromJson(KoalaError.class, body);
                if (serverError != null && serverError.code != null) {
                    result.respError = serverError;
                }
            }
        } catch (RuntimeException e) {
            return error(cls, response.code(), "PARSER_ERROR");
        }
        // Only results that reach this point get response headers; the early error returns carry
        // none.
        result.headers = response.headers();
        result.baseRequest = request;
        return result;
    }

    private <T extends BaseResponse> T error(Class<T> cls, int respCode, String code) {
        // The response class must parse from an empty object; its fields then hold their defaults.
        T result = KoalaGson.fromJson(cls, "{}");
        result.respCode = respCode;
        result.respError = new KoalaError();
        result.respError.code = code;
        result.baseRequest = request;
        return result;
    }

    private Request buildRequest() {
        HttpUrl.Builder url = HttpUrl.get(request.url).newBuilder();
        Request.Builder builder = new Request.Builder();
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            if (header.getValue() != null) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        Token session = PreferencesStore.getInstance().getSession();
        // The token is added only for urls under the app's REST host, and only when the request
        // sets no Authorization header. A header put with a null value also blocks it: the loop
        // above skips null values, but containsKey still sees the key.
        if (!request.getHeaders().containsKey("Authorization") && session != null && session.token != null
                && request.url.startsWith(NetworkConstants.getInstance().getHost())) {
            builder.header("Authorization", "token " + session.token);
        }
        // GET and DELETE carry no body, and their non-null params go into the query string.
        if (request.method == KoalaRequestType.GET || request.method == KoalaRequestType.DELETE) {
            for (Map.Entry<String, String> param : request.getParams().entrySet()) {
                if (param.getValue() != null) {
                    url.addQueryParameter(param.getKey(), param.getValue());
                }
            }
            builder.method(request.method.name(), null);
        } else {
            builder.method(request.method.name(), buildBody());
        }
        return builder.url(url.build()).build();
    }

    /**
     * A form body, or a multipart body when the request has file parts.
     */
    private RequestBody buildBody() {
        List<BaseRequest.Request> extras = request.getExtras();
        // Without file parts a url-encoded form is sent, even an empty one when there are no
        // params.
        if (extras == null || extras.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> param : request.getParams().entrySet()) {
                if (param.getValue() != null) {
                    form.add(param.getKey(), param.getValue());
                }
            }
            return form.build();
        }
        // Non-null params come first as text parts, then every file part with its name, file name
        // and body.
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> param : request.getParams().entrySet()) {
            if (param.getValue() != null) {
                multipart.addFormDataPart(param.getKey(), param.getValue());
            }
        }
        for (BaseRequest.Request part : extras) {
            multipart.addFormDataPart(part.name, part.fileName, part.body);
        }
        return multipart.build();
    }

    /**
     * Only the request is needed. A null taskId disables deduplication, and a null listener means
     * the result is parsed as GeneralResponse and then discarded.
     */
    public static class Builder {
        private String taskId;
        private BaseRequest request;
        private KoalaTaskListener<? extends BaseResponse> listener;

        public Builder setTaskId(String taskId) {
            this.taskId = taskId;
            return this;
        }

        public Builder setRequest(BaseRequest request) {
            this.request = request;
            return this;
        }

        public Builder setListener(KoalaTaskListener<? extends BaseResponse> listener) {
            this.listener = listener;
            return this;
        }

        public RequestLogic build() {
            return new RequestLogic(this);
        }
    }
}
