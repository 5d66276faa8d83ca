/*
 * Writes a springfox Json wrapper into fastjson output as its raw value string, unquoted and
 * unescaped. JSON that is already serialized is therefore embedded as-is rather than nested as an
 * object or a quoted string.
 */
package app.json;

import com.alibaba.fastjson.serializer.JSONSerializer;
import com.alibaba.fastjson.serializer.ObjectSerializer;

import java.io.IOException;
import java.lang.reflect.Type;

import springfox.documentation.spring.web.json.Json;

public class JsonValueSerializer implements ObjectSerializer {
    public static final JsonValueSerializer INSTANCE = new JsonValueSerializer();

    @Override
    public void write(JSONSerializer serializer, Object object, Object fieldName, Type fieldType, int features) throws IOException {
        Json json = (Json)object;
        serializer.getWriter().write(json.value());
    }
}
