/*
 * Models a service-info response (payload, error code and error message) and converts it to and
 * from JSON through one shared Gson. Parser builds that Gson inside a supplier wrapped by memoize
 * and synchronizedSupplier. It registers a list adapter for the ArrayList<ServerModel> type, which
 * reads and writes elements through Gson's own ServerModel adapter. Parsing returns null for empty
 * or malformed input instead of throwing. isValid defines the usable model that ServiceInfoStorage
 * checks before reading or writing.
 */
package com.quavatro.ingkee.serviceinfo.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.quavatro.ingkee.base.utils.guava.Supplier;
import com.quavatro.ingkee.base.utils.guava.Suppliers;
import com.quavatro.ingkee.logger.IKLog;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ServiceInfoModel implements Serializable {
    @SerializedName("data")
    public ServersModel data;
    @SerializedName("dm_error")
    public int dm_error;
    @SerializedName("error_msg")
    public String error_msg;


    @Nullable
    public static ServiceInfoModel fromJson(@Nullable String json) {
        return ServiceInfoModel.Parser.fromJson(json);
    }

    /**
     * Returns "" when the model, its data or its md5 is null.
     */
    @NonNull
    public static String getMd5(@Nullable ServiceInfoModel model) {
        String md5 = "";
        if (model != null && model.data != null && model.data.md5 != null) {
            md5 = model.data.md5;
        }
        return md5;
    }

    /**
     * Requires error code 0 and at least one server; for example, dm_error 0 with "server":[] is
     * invalid, and error_msg is not checked.
     */
    public static boolean isValid(@Nullable ServiceInfoModel model) {
        return model != null && model.dm_error == 0 && model.data != null && model.data.servers != null && model.data.servers.size() != 0;
    }

    @NonNull
    public String toJson() {
        return ServiceInfoModel.Parser.toJson(this);
    }

    @Override
    public String toString() {
        return "ServiceInfoModel{" +
                "dm_error=" + dm_error +
                ", error_msg='" + error_msg + '\'' +
                ", data=" + data +
                '}';
    }

    public static class Parser {

        private static final Supplier<Gson> sParserSupplier = Suppliers.synchronizedSupplier(Suppliers.memoize(new Supplier<Gson>() {
            @Override
            public @NonNull Gson get() {
                // The anonymous TypeToken subclass keeps the generic ArrayList<ServerModel> type,
                // which plain ArrayList.class would lose.
                Type listType = new TypeToken<ArrayList<ServerModel>>() {
                }.getType();
                GsonListAdapter<ServerModel> serverModelGsonListAdapter = new GsonListAdapter<ServerModel>() {
                    @Override
                    public Class<ServerModel> getType() {
                        return ServerModel.class;
                    }
                };
                return new GsonBuilder().registerTypeAdapter(listType, serverModelGsonListAdapter).create();
            }
        }));

        private Parser() {
        }

        @Nullable
        public static ServiceInfoModel fromJson(@Nullable String json) {
            // Null and "" return null without touching Gson.
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            ServiceInfoModel model = null;
            try {
                model = sParserSupplier.get().fromJson(json, ServiceInfoModel.class);
            } catch (JsonSyntaxException exception) {
                IKLog.e("ServiceInfo", "Parse json failed!  Caused by " + JsonSyntaxException.class + " -> " + exception.getCause() + "\njson content is -> " + json + "\n");
                exception.printStackTrace();
            }
            return model;
        }

        @NonNull
        public static String toJson(@Nullable ServiceInfoModel model) {
            // A null model gives "", and a serialization failure is logged and also gives "".
            if (model == null) {
                return "";
            }
            String json = "";
            try {
                json = sParserSupplier.get().toJson(model);
            } catch (Exception exception) {
                IKLog.e("ServiceInfo", "ServiceInfo model convert to json failed! Caused by " + exception.getClass() + " -> " + exception.getCause() + " \njson content is -> " + model.toString() + "\n");
                exception.printStackTrace();
            }
            return json;
        }

        /**
         * The private constructor allows subclasses only inside Parser, such as the anonymous one
         * built for ServerModel.
         */
        public static abstract class GsonListAdapter<T> extends TypeAdapter<List<T>> {

            private GsonListAdapter() {
            }

            public abstract Class<T> getType();

            /**
             * Looks up the element adapter from the shared Gson on each call, which works because
             * the adapter only runs after that Gson has been built.
             */
            private TypeAdapter<T> getAdapter() {
                return Parser.sParserSupplier.get().getAdapter(getType());
            }

            @Override
            public void write(JsonWriter out, List<T> value) throws IOException {
                if (value == null) {
                    return;
                }
                out.beginArray();
                for (T item : value) {
                    getAdapter().write(out, item);
                }
                out.endArray();
            }

            @Override
            public List<T> read(JsonReader in) throws IOException {
                List<T> result = new ArrayList<>();
                // A JSON null is consumed and read as a null list; otherwise each array element is
                // read in turn, so [{"url":"a","key":"b"}] gives a one-item list.
                JsonToken peek = in.peek();
                if (peek == JsonToken.NULL) {
                    in.nextNull();
                    return null;
                }
                in.beginArray();
                while (in.hasNext()) {
                    result.add(getAdapter().read(in));
                }
                in.endArray();
                return result;
            }
        }
    }
}
