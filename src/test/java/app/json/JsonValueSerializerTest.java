/*
 * Checks that a springfox Json value, serialized by fastjson with JsonValueSerializer registered
 * for its class, is written as its raw JSON text instead of a quoted string.
 */
package app.json;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializeConfig;

import org.junit.Test;

import java.util.Collections;

import springfox.documentation.spring.web.json.Json;

public class JsonValueSerializerTest {

    @Test
    public void jsonValueIsWrittenRaw() {
        SerializeConfig config = new SerializeConfig();
        config.put(Json.class, JsonValueSerializer.INSTANCE);
        String json = JSON.toJSONString(Collections.singletonMap("spec", new Json("{\"a\":[1,2]}")), config);
        assertEquals("{\"spec\":{\"a\":[1,2]}}", json);
    }
}
