package mx.com.telnomex;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Gson adapter that serializes by the runtime class and always deserializes into the fixed
 * implementation class, so interface-typed fields can be read back.
 */
final class InterfaceSerializer<T> implements JsonSerializer<T>, JsonDeserializer<T> {

    private final Class<T> implementationClass;

    private InterfaceSerializer(final Class<T> implementationClass) {
        this.implementationClass = implementationClass;
    }

    static <T> InterfaceSerializer<T> interfaceSerializer(final Class<T> implementationClass) {
        return new InterfaceSerializer<T>(implementationClass);
    }

    public JsonElement serialize(final T value, final Type type, final JsonSerializationContext context) {
        // Using the runtime class keeps subclass fields in the output; null falls back to the
        // declared type.
        final Type targetType = (value != null) ? value.getClass() : type;
        return context.serialize(value, targetType);
    }

    public T deserialize(final JsonElement jsonElement, final Type typeOfT, final JsonDeserializationContext context) {
        return context.deserialize(jsonElement, implementationClass);
    }
}
