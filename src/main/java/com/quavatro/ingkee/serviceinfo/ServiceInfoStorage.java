/*
 * Stores one service's server info in two string preference entries. The main entry holds a full
 * service-info JSON and defaults to a bundled asset file. The diff entry holds a JSON set of
 * server entries and defaults to empty. The constructor gets the asset name and storage key from
 * the service name, checks them through Contract, and binds both entries to one private
 * SharedPreferences file named by the key. readMainStore falls back to the asset when the stored
 * model fails ServiceInfoModel.isValid, and writeMainStore refuses invalid models. The diff entry
 * is read and written on its own.
 */
package com.quavatro.ingkee.serviceinfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.text.TextUtils;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.quavatro.ingkee.json.Jsons;
import com.quavatro.ingkee.serviceinfo.model.ServerModel;
import com.quavatro.ingkee.serviceinfo.model.ServiceInfoModel;
import com.quavatro.ingkee.storage.sp.PreferenceStore;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

class ServiceInfoStorage {

    /**
     * Holds the full service-info JSON; its default is the asset file content, read when the store
     * is built.
     */
    @NonNull
    private final PreferenceStore.StringStore mMainStore;
    /**
     * Holds a JSON array of ServerModel entries; its default is empty, which readDiffStore reports
     * as null.
     */
    @NonNull
    private final PreferenceStore.StringStore mDiffStore;

    /**
     * The diff key is the main key plus this suffix, so key "abc" gives "abc_diff_key", kept in
     * the same preference file.
     */
    private static final String DIFF_KEY_POSTFIX = "_diff_key";
    private final String mAssertFileName;

    /**
     * Reads the context from the ServiceInfoManager singleton, so the manager must be initialized
     * before any storage is built.
     */
    private ServiceInfoStorage(@NonNull String serviceName) {
        Context context = ServiceInfoManager.getInstance().getContext();
        mAssertFileName = ServiceInfoConfigParser.getPresetAssertFileName(serviceName);

        String key = ServiceInfoConfigParser.getStorageKey(serviceName);
        String diffKey = key + DIFF_KEY_POSTFIX;
        Contract.require(context != null, "Service info manager need initialize first.");
        Contract.require(!TextUtils.isEmpty(mAssertFileName), "Can't get default file!");
        Contract.require(!TextUtils.isEmpty(key), "Storage key is empty!");
        // Passes both the asset check and its message as lambdas; the raw file content goes into
        // the message only when the manager reports a debuggable build.
        Contract.require(() -> ServiceInfoModel.isValid(ServiceInfoModel.fromJson(readAssertFile(mAssertFileName))), () ->
                ServiceInfoManager.getInstance().isDebuggable() ? "Assert file has no service info \t  file content is -> " + readAssertFile(mAssertFileName) : "Assert file has no service info");
        // Both branches give the main entry the asset content as default and the diff entry an
        // empty default; only this branch binds them to the SharedPreferences file named by the
        // key.
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(key, Context.MODE_PRIVATE);
            mMainStore = PreferenceStore.ofString(sp, key, readAssertFile(mAssertFileName));
            mDiffStore = PreferenceStore.ofString(sp, diffKey, "");
        } else {
            mMainStore = PreferenceStore.ofString(key, readAssertFile(mAssertFileName));
            mDiffStore = PreferenceStore.ofString(diffKey, "");
        }
    }

    /**
     * Builds a new instance on every call, so each call reads and parses the asset file again.
     */
    public static ServiceInfoStorage from(@NonNull String serviceName) {
        return new ServiceInfoStorage(serviceName);
    }

    /**
     * Returns "" when the context or AssetManager is missing or the read fails, instead of
     * throwing; ServiceInfoModel.fromJson turns that "" into null.
     */
    @NonNull
    private static String readAssertFile(@NonNull String fileName) {
        Context context = ServiceInfoManager.getInstance().getContext();
        Contract.require(context != null, "init service info manager first.");
        if (context == null) {
            return "";
        }
        AssetManager assets = context.getAssets();
        if (assets != null) {
            try {
                InputStream inputStream = assets.open(fileName);
                return readInputStream(inputStream);
            } catch (Exception e) {
                Contract.ensure(false, "read assert file failed. Caused by " + e.getClass() + " -> " + e.getCause());
                e.printStackTrace();
            }
        } else {
            Contract.ensure(false, "read assert file failed. Caused by can't get assertManager.");
        }
        return "";
    }

    @NonNull
    private static String readInputStream(@NonNull InputStream inputStream) {
        // try-with-resources closes the reader and the asset stream it wraps; InputStreamReader
        // decodes with the platform default charset.
        try (Reader bufferedReader = new BufferedReader(new InputStreamReader(inputStream))) {
            int length;
            StringBuilder result = new StringBuilder();
            final char[] charBuffer = new char[1024];
            // Appends only the `length` chars filled by each read, so a short last chunk adds no
            // leftover chars from the previous one.
            while ((length = bufferedReader.read(charBuffer)) != -1) {
                result.append(charBuffer, 0, length);
            }
            return result.toString();
        } catch (Exception e) {
            Contract.ensure(false, "Read Input Stream Error! Caused by " + e.getClass() + " -> " + e.getCause());
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns null when the stored diff is empty, otherwise the parsed HashSet of ServerModel.
     */
    @AnyThread
    @Nullable
    public Set<ServerModel> readDiffStore() {
        String diffModelJson = mDiffStore.get();
        if (TextUtils.isEmpty(diffModelJson)) {
            return null;
        }
        // getParameterized builds the HashSet<ServerModel> type at runtime so Gson knows the
        // element class.
        return Jsons.fromJson(diffModelJson, TypeToken.getParameterized(HashSet.class, ServerModel.class).getType());
    }

    @AnyThread
    public boolean writeDiffStore(@Nullable Set<ServerModel> diffModel) {
        // A null or empty set returns false and leaves the stored diff as it was, so this method
        // cannot clear it.
        if (diffModel == null || diffModel.isEmpty()) {
            return false;
        }
        // Copying into a HashSet drops entries whose url and key are both equal, since
        // ServerModel.equals compares those two fields.
        String json = Jsons.toJson(new HashSet<>(diffModel));
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        mDiffStore.set(json);
        return true;
    }


    /**
     * Prefers the stored JSON and re-reads the asset file only when the stored model fails
     * isValid, for example when the stored string does not parse.
     */
    @AnyThread
    @Nullable
    public ServiceInfoModel readMainStore() {
        String json = mMainStore.get();
        ServiceInfoModel model = ServiceInfoModel.fromJson(json);
        if (!ServiceInfoModel.isValid(model)) {
            json = readAssertFile(mAssertFileName);
            model = ServiceInfoModel.fromJson(json);
        }
        Contract.ensure(!TextUtils.isEmpty(json), "Can't find a valid json from sp or assert file!");
        // The message counts servers in the stored and asset models; a source that does not parse
        // counts 0.
        Contract.ensure(ServiceInfoModel.isValid(model), () -> {
            String spContent = mMainStore.get();
            String file = readAssertFile(mAssertFileName);
            ServiceInfoModel spModel = ServiceInfoModel.fromJson(spContent);
            ServiceInfoModel fileModel = ServiceInfoModel.fromJson(file);
            int spSize = spModel != null && spModel.data != null && spModel.data.servers != null ? spModel.data.servers.size() : 0;
            int fileSize = fileModel != null && fileModel.data != null && fileModel.data.servers != null ? fileModel.data.servers.size() : 0;
            return String.format(Locale.US, "Got an invalid service info model !! " +
                    "parse failed or empty data otherwise assert file is not matched with baseUrl ???? check them please !!!" +
                    " \t k-v size from sp: %d; " +
                    " k-v size from backup file: %d", spSize, fileSize) +
                    (ServiceInfoManager.getInstance().isDebuggable() ? "\n\n sp content -> " + spContent + "\n\n assert file content  d-> " + file : "");
        });
        return model;
    }

    /**
     * Returns false for a model that fails isValid or serializes to "", and true once the JSON is
     * set.
     */
    @AnyThread
    public boolean writeMainStore(ServiceInfoModel model) {
        boolean validModel = ServiceInfoModel.isValid(model);
        Contract.require(validModel, "Invalid model can't be write into main store!!");
        if (!validModel) {
            return false;
        }
        String diffModelJson = model.toJson();
        if (TextUtils.isEmpty(diffModelJson)) {
            return false;
        }
        mMainStore.set(diffModelJson);
        // Reads the entry back and compares it with the string just written.
        Contract.ensure(() -> diffModelJson.equals(mMainStore.get()), "Write to disk error, content is modified !!! this is not same with origin data!!!");
        return true;
    }
}
