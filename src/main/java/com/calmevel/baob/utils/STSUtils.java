/*
 * Uploads and downloads objects in the app's object storage using temporary STS credentials. A
 * type, OSS_MESSAGE or OSS_TOPIC, selects which credential set is used. Each set is cached in
 * PreferencesStore and fetched from the app server with a blocking request when it is missing or
 * expired. The credentials go into an OSSClient pointed at the app host. upLoadMethod or
 * downLoadMethod then runs the asynchronous transfer and reports to an STSListener, while
 * uploadSyncMethod performs the same upload on the calling thread. Every object key starts with
 * the response's oss_dir_name, and the URL builder mirrors the topic key layout.
 */
package com.calmevel.baob.utils;

import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.calmevel.baob.MainApplication;
import com.calmevel.baob.network.NetworkConstants;
import com.calmevel.baob.network.koalahttp.KoalaTaskListener;
import com.calmevel.baob.network.koalahttp.RequestLogic;
import com.calmevel.baob.network.request.STSRequest;
import com.calmevel.baob.network.response.STSResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;

public class STSUtils {
    /**
     * Valid values for the type parameter; each is also sent as the "reason" parameter when
     * credentials are requested from the server.
     */
    public static final String OSS_MESSAGE = "message";
    public static final String OSS_TOPIC = "topic";

    /**
     * Synchronized on the class, so only one caller at a time checks or refreshes the cached
     * credentials and starts a transfer. It blocks while a credential request is in flight, but
     * the transfer itself finishes asynchronously after this returns.
     */
    public static synchronized void upload(String type, String fileKey, String uploadPath, STSListener callBack) {
        requestOSS(type, fileKey, uploadPath, callBack, true);
    }

    public static synchronized void downLoad(String type, String fileKey, STSListener callBack) {
        requestOSS(type, fileKey, null, callBack, false);
    }

    /**
     * type must be OSS_MESSAGE or OSS_TOPIC; any other value leaves response null. A missing
     * credential set is fetched once, and if it is still missing the callback fails. An expired
     * set is refreshed, but if that refresh does not succeed, the old saved set is used as is.
     */
    private static void requestOSS(String type, String fileKey, String path, STSListener callback, boolean isUpload) {
        STSResponse response = null;
        if (type.equals(OSS_MESSAGE)) {
            if (PreferencesStore.getInstance().getMessageSTSResponse() == null) {
                requestMessageSTSToken();
                if (PreferencesStore.getInstance().getMessageSTSResponse() == null) {
                    callback.failure();
                    return;
                }
            }
            boolean isExpiration = StringUtils.isExpired(PreferencesStore.getInstance().getMessageSTSResponse().expiration);
            if (isExpiration) {
                requestMessageSTSToken();
            }
            response = PreferencesStore.getInstance().getMessageSTSResponse();
        } else if (type.equals(OSS_TOPIC)) {
            if (PreferencesStore.getInstance().getTopicSTSResponse() == null) {
                requestTopicSTSToken();
                if (PreferencesStore.getInstance().getTopicSTSResponse() == null) {
                    callback.failure();
                    return;
                }
            }
            boolean isExpiration = StringUtils.isExpired(PreferencesStore.getInstance().getTopicSTSResponse().expiration);
            if (isExpiration) {
                requestTopicSTSToken();
            }
            response = PreferencesStore.getInstance().getTopicSTSResponse();
        }
        OSSClient client = initClient(response);
        if (isUpload) {
            upLoadMethod(response, client, fileKey, path, type, callback);
        } else {
            downLoadMethod(response, client, fileKey, callback);
        }
    }

    /**
     * Blocks until the server answers. Only respCode 0 replaces the saved credentials, so a failed
     * request leaves the stored set unchanged.
     */
    private static void requestTopicSTSToken() {
        STSRequest request = new STSRequest();
        request.addParams("reason", OSS_TOPIC);
        STSResponse response = new RequestLogic.Builder()
                .setTaskId("requestTopicSTSToken")
                .setRequest(request)
                .build()
                .executeSync(STSResponse.class);
        if (response.respCode == 0) {
            PreferencesStore.getInstance().saveTopicSTSResponse(response);
        }
    }


    /**
     * Non-blocking variant that fills the topic credential cache in the background. Nothing is
     * reported to the caller, and a non-zero respCode is ignored.
     */
    public static void requestTopicSTSTokenAsyn() {
        STSRequest request = new STSRequest();
        request.addParams("reason", OSS_TOPIC);
        new RequestLogic.Builder().setTaskId("requestTopicSTSToken")
                .setRequest(request)
                .setListener(new KoalaTaskListener<STSResponse>() {
                    @Override
                    protected void onResponse(STSResponse result) {
                        if (result.respCode == 0) {
                            PreferencesStore.getInstance().saveTopicSTSResponse(result);
                        }
                    }
                })
                .build()
                .execute();
    }


    /**
     * Message counterpart of requestTopicSTSToken, with the same blocking behavior and the same
     * save-only-on-respCode-0 rule.
     */
    private static void requestMessageSTSToken() {
        STSRequest request = new STSRequest();
        request.addParams("reason", OSS_MESSAGE);
        STSResponse response = new RequestLogic.Builder()
                .setTaskId("requestMessageSTSToken")
                .setRequest(request)
                .build()
                .executeSync(STSResponse.class);

        if (response.respCode == 0) {
            PreferencesStore.getInstance().saveMessageSTSResponse(response);
        }
    }


    /**
     * A fresh client is built for every transfer, so it always uses the credentials that are
     * current at that moment.
     */
    private static OSSClient initClient(STSResponse response) {
        // The object store is served by the app's own server, path style (/<bucket>/<key>); such
        // requests carry the Host header given in the configuration.
        String endpoint = NetworkConstants.getInstance().getHost();
        ClientConfiguration conf = new ClientConfiguration();
        // The authority is the host plus any port taken from the configured host URL.
        conf.setIpWithHeader(URI.create(endpoint).getAuthority());
        OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(response.access_key_id, response.access_key_secret, response.security_token);
        return new OSSClient(MainApplication.getApp(), endpoint, credentialProvider, conf);
    }


    /**
     * Topic uploads derive the key from uploadPath and ignore uploadKey. Message uploads place
     * uploadKey at <dir>/<uploadKey>, which is the same layout downLoadMethod reads back.
     */
    private static void upLoadMethod(STSResponse response, OSSClient client, String uploadKey, final String uploadPath, String type, final STSListener listener) {
        String upload = null;
        if (type.equals(OSS_TOPIC)) {
            upload = buildTopicUploadImage(response, uploadPath);
        } else if (type.equals(OSS_MESSAGE)) {
            upload = buildMessageImageUploadKey(response, uploadKey);
        }
        PutObjectRequest put = new PutObjectRequest(response.oss_bucket_name, upload, uploadPath);
        // The listener is called from the SDK callback once the request completes, not before this
        // method returns.
        client.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest putObjectRequest, PutObjectResult putObjectResult) {
                Log.d("PutObject", "UploadSuccess path:" + uploadPath);
                Log.d("ETag", putObjectResult.getETag());
                Log.d("RequestId", putObjectResult.getRequestId());
                listener.success();
            }

            @Override
            public void onFailure(PutObjectRequest putObjectRequest, ClientException clientExcepion, ServiceException serviceException) {
                // Either exception argument can be null, so each is checked separately before it
                // is used.
                listener.failure();
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                }
            }
        });

    }

    public static void uploadSyncMethod(String type, String uploadPath, STSListener listener) {
        STSResponse response = null;
        if (type.equals(OSS_MESSAGE)) {
            if (PreferencesStore.getInstance().getMessageSTSResponse() == null) {
                requestMessageSTSToken();
                if (PreferencesStore.getInstance().getMessageSTSResponse() == null) {
                    listener.failure();
                    return;
                }
            }
            boolean isExpiration = StringUtils.isExpired(PreferencesStore.getInstance().getMessageSTSResponse().expiration);
            if (isExpiration) {
                requestMessageSTSToken();
            }
            response = PreferencesStore.getInstance().getMessageSTSResponse();
        } else if (type.equals(OSS_TOPIC)) {
            if (PreferencesStore.getInstance().getTopicSTSResponse() == null) {
                requestTopicSTSToken();
                if (PreferencesStore.getInstance().getTopicSTSResponse() == null) {
                    listener.failure();
                    return;
                }
            }
            boolean isExpiration = StringUtils.isExpired(PreferencesStore.getInstance().getTopicSTSResponse().expiration);
            if (isExpiration) {
                requestTopicSTSToken();
            }
            response = PreferencesStore.getInstance().getTopicSTSResponse();
        }
        OSSClient client = initClient(response);
        String name = new File(uploadPath).getName();
        System.out.println(name);
        PutObjectRequest put = null;
        if (name.endsWith(".gif")) {
            put = new PutObjectRequest(response.oss_bucket_name, response.oss_dir_name + "/images/" + new File(uploadPath).getName(), uploadPath);

        } else {
            put = new PutObjectRequest(response.oss_bucket_name, response.oss_dir_name + "/images/" + new File(uploadPath).getName(), uploadPath);
        }

        try {
            PutObjectResult result = client.putObject(put);
            if (result.getStatusCode() != 200) {
                listener.failure();
            }
        } catch (ClientException | ServiceException e) {
            e.printStackTrace();
            listener.failure();
        }
    }

    /**
     * The object at <dir>/<downLoadKey> is written into the message cache under the same relative
     * name, so message uploads can be fetched back by their key.
     */
    private static synchronized void downLoadMethod(STSResponse response, OSSClient client, final String downLoadKey, final STSListener callBack) {

        GetObjectRequest get = new GetObjectRequest(response.oss_bucket_name, response.oss_dir_name + File.separator + downLoadKey);
        client.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                try {
                    File file = SDCardUtil.getMessageCache();

                    if (!file.exists()) {
                        file.mkdir();
                    }

                    InputStream inputStream = result.getObjectContent();

                    byte[] buffer = new byte[1024];
                    int len;
                    File target = new File(file, downLoadKey);
                    // Rejects keys such as "../x" whose canonical path leaves the cache directory.
                    // The content stream is closed before the IOException sends the call to
                    // failure.
                    if (!isInsideDir(file, target)) {
                        inputStream.close();
                        throw new IOException("download key outside cache dir: " + downLoadKey);
                    }


                    // An existing file counts as a successful download and is not rewritten, so a
                    // changed remote object is not picked up.
                    if (target.exists()) {
                        Logger.d("download file exits", target.getPath());
                        callBack.success();
                        return;
                    }
                    // Copies in 1024-byte chunks; an IOException during the copy reports failure
                    // through the catch below.
                    OutputStream os = new FileOutputStream(target);
                    while ((len = inputStream.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                    }
                    // 关闭流
                    os.close();
                    inputStream.close();
                    Logger.d("download Success", target.getPath());
                    callBack.success();

                } catch (IOException e) {
                    e.printStackTrace();
                    callBack.failure();
                }

            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientExcepion,
                                  ServiceException serviceException) {
                callBack.failure();
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                }
            }
        });
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the comparison. A trailing separator
     * is added to the base so that a sibling such as /a/cache2 does not pass as inside /a/cache;
     * the directory itself also fails the test.
     */
    private static boolean isInsideDir(File dir, File target) throws IOException {
        String base = dir.getCanonicalPath();
        String path = target.getCanonicalPath();
        return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * The extension depends on whether uploadPath ends in "gif", and it is appended to the full
     * file name. For example, /p/abc.jpg becomes <dir>/images/abc.jpg.jpg and /p/a.gif becomes
     * <dir>/images/a.gif.gif.
     */
    private static String buildTopicUploadImage(STSResponse response, String uploadPath) {
        if (uploadPath.endsWith("gif")) {
            return response.oss_dir_name + "/images/" + new File(uploadPath).getName() + ".gif";
        }
        return response.oss_dir_name + "/images/" + new File(uploadPath).getName() + ".jpg";
    }

    private static String buildMessageImageUploadKey(STSResponse response, String key) {
        return response.oss_dir_name + File.separator + key;
    }


    /**
     * Rebuilds the URL of a non-gif topic upload from the cached topic credentials: host, bucket,
     * then the same <dir>/images/<name>.jpg key that buildTopicUploadImage makes. It needs a saved
     * topic response.
     */
    public static String buildUploadImageUrl(File file) {
        STSResponse stsResponse = PreferencesStore.getInstance().getTopicSTSResponse();
        return NetworkConstants.getInstance().getHost()
                + File.separator
                + stsResponse.oss_bucket_name
                + File.separator
                + stsResponse.oss_dir_name
                + "/images/"
                + file.getName()
                + ".jpg";
    }


    /**
     * Both callbacks default to no-ops, so a subclass overrides only the outcomes it needs.
     */
    public static abstract class STSListener {
        public void success() {
        }

        public void failure() {
        }
    }
}
