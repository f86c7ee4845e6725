package mx.com.telnomex;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Gson adapter that serializes by the runtime class and records its name in "clase"; it
 * deserializes into that recorded class (which must implement the field's type), or into the
 * given implementation class when none is recorded, so interface-typed fields are read back as
 * the class they were written from.
 */
final class InterfaceSerializer<T> implements JsonSerializer<T>, JsonDeserializer<T> {

    private static final String CLASE = "clase";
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
        final JsonElement json = context.serialize(value, targetType);
        if (value != null && json.isJsonObject()) {
            json.getAsJsonObject().addProperty(CLASE, value.getClass().getName());
        }
        return json;
    }

    public T deserialize(final JsonElement jsonElement, final Type typeOfT, final JsonDeserializationContext context) {
        final JsonElement clase = jsonElement.isJsonObject() ? jsonElement.getAsJsonObject().get(CLASE) : null;
        try {
            return context.deserialize(jsonElement, clase == null ? implementationClass
                    : Class.forName(clase.getAsString(), false, implementationClass.getClassLoader()).asSubclass(implementationClass));
        } catch (ClassNotFoundException | ClassCastException e) {
            throw new JsonParseException("Clase no valida en el JSON: " + clase, e);
        }
    }
}
