/*
 * Covers the request helpers. RequestBodyConvert builds byte, form, JSON and map bodies from a
 * BaseRequest or a map. ProgressRequestBody reports cumulative progress while it streams a file.
 * BaseResponse.parserBody parses a response body, and ReflectUtils.getGenericClasses reads a
 * callback's type argument. text() writes a body into an okio Buffer and reads it back as UTF-8,
 * which is how body contents are compared.
 */
package com.wellara.core.network.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.wellara.core.network.api.NetworkCallbackV2;
import com.wellara.core.network.model.BaseRequest;
import com.wellara.core.network.model.BaseResponse;
import com.wellara.core.network.utils.ReflectUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

@RunWith(RobolectricTestRunner.class)
public class RequestHelpersTest {

    static class RoomRequest extends BaseRequest {
        String room = "r1";
    }

    static class Entity {
        String name;
    }

    static class Callback implements NetworkCallbackV2<String[]> {
        @Override
        public void onSuccess(String requestId, Headers headers, String[] resultData) {
        }

        @Override
        public void onFailure(int mRespCode, String message, Throwable t) {
        }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static String text(RequestBody body) throws Exception {
        Buffer buffer = new Buffer();
        body.writeTo(buffer);
        return buffer.readUtf8();
    }

    @Test
    public void convertsByteFormJsonAndMapBodies() throws Exception {
        Map<String, Object> bytes = new HashMap<>();
        bytes.put("b", "hi".getBytes());
        // A single byte[] entry becomes the raw body with TEXT content type.
        RequestBody byteBody = RequestBodyConvert.convertForByte(bytes);
        assertEquals("hi", text(byteBody));
        assertEquals(RequestBodyConvert.TEXT, byteBody.contentType());

        RoomRequest request = new RoomRequest();
        request.reqBody = new HashMap<>();
        request.reqBody.put("uid", 7);
        // The form holds the request's own field room first, then the reqBody entry uid.
        FormBody form = (FormBody) RequestBodyConvert.convertForForm(request);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < form.size(); i++) {
            names.add(form.name(i) + "=" + form.value(i));
        }
        assertEquals(Arrays.asList("room=r1", "uid=7"), names);

        assertEquals("{\"uid\":7}", text(RequestBodyConvert.convertForJSON(request)));
        // With no reqBody, the JSON body is empty rather than "{}".
        assertEquals("", text(RequestBodyConvert.convertForJSON(new RoomRequest())));
        RequestBody mapBody = RequestBodyConvert.mapForBody(new HashMap<>(request.reqBody));
        assertEquals("{\"uid\":7}", text(mapBody));
        assertEquals(RequestBodyConvert.TEXT, mapBody.contentType());
    }

    @Test
    public void moreThanOneByteParamIsRejected() {
        Map<String, Object> bytes = new HashMap<>();
        bytes.put("a", new byte[1]);
        // Two byte[] entries are rejected with IllegalArgumentException.
        bytes.put("b", new byte[1]);
        try {
            RequestBodyConvert.convertForByte(bytes);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void progressBodyReportsCumulativeBytes() throws Exception {
        File file = tmp.newFile();
        Files.write(file.toPath(), new byte[5000]);
        List<String> reports = new ArrayList<>();
        // The id 3 is passed unchanged to every progress callback.
        ProgressRequestBody body = new ProgressRequestBody(3, MediaType.parse("application/octet-stream"), file,
                (total, current, done, id) -> reports.add(total + "/" + current + "/" + done + "/" + id));

        Buffer sink = new Buffer();
        body.writeTo(sink);

        assertEquals(5000, sink.size());
        // Writes in 2048-byte steps: 2048, then 4096, then the remaining 904 bytes reach 5000, and
        // only that last report has done set to true.
        assertEquals(Arrays.asList("5000/2048/false/3", "5000/4096/false/3", "5000/5000/true/3"), reports);

        // a sink that breaks partway fails the upload
        BufferedSink broken = Okio.buffer(new ForwardingSink(new Buffer()) {
            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                throw new IOException("broken pipe");
            }
        });
        // An IOException from the sink propagates out of writeTo.
        assertThrows(IOException.class, () -> body.writeTo(broken));
    }

    @Test
    public void parserBodyAndGenericClasses() {
        BaseResponse<Entity> response = new BaseResponse<>(Entity.class);
        assertTrue(response.parserBody("{\"name\":\"n\"}"));
        assertEquals("n", response.getResultEntity().name);
        // A failed parse returns false and clears the entity that the earlier successful parse had
        // set.
        assertFalse(response.parserBody("not json"));
        assertNull(response.getResultEntity());

        assertArrayEquals(new Object[]{String[].class}, ReflectUtils.getGenericClasses(new Callback()).toArray());
        // A null callback yields an empty list.
        assertTrue(ReflectUtils.getGenericClasses(null).isEmpty());
    }
}
