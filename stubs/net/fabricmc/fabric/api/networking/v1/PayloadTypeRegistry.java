/* Stand-in for Fabric API's PayloadTypeRegistry: codecs by payload id, one registry per direction. */
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public final class PayloadTypeRegistry {
    private static final PayloadTypeRegistry C2S = new PayloadTypeRegistry();
    private static final PayloadTypeRegistry S2C = new PayloadTypeRegistry();
    private final Map<class_2960, class_9139<? super class_2540, ? extends class_8710>> codecs = new HashMap<>();

    public static PayloadTypeRegistry playC2S() {
        return C2S;
    }

    public static PayloadTypeRegistry playS2C() {
        return S2C;
    }

    /**
     * Returns nothing here, while Fabric API's register returns the registered type; a repeated id
     * throws in both.
     */
    public <T extends class_8710> void register(class_8710.class_9154<T> id, class_9139<? super class_2540, T> codec) {
        if (codecs.putIfAbsent(id.id(), codec) != null) {
            throw new IllegalArgumentException("Payload " + id.id() + " is already registered");
        }
    }

    /** Writes the payload's id, then the payload with the codec registered for it. */
    @SuppressWarnings("unchecked")
    public class_2540 encode(class_8710 payload) {
        class_2960 id = payload.method_56479().id();
        var codec = (class_9139<class_2540, class_8710>) codecs.get(id);
        if (codec == null) {
            throw new IllegalStateException("No codec registered for " + id);
        }
        class_2540 buf = new class_2540();
        buf.method_10788(id.toString(), 32767);
        codec.encode(buf, payload);
        return buf;
    }

    public class_8710 decode(class_2540 buf) {
        class_2960 id = class_2960.method_60654(buf.method_10800(32767));
        var codec = codecs.get(id);
        if (codec == null) {
            throw new IllegalStateException("No codec registered for " + id);
        }
        return ((class_9139<class_2540, ? extends class_8710>) codec).decode(buf);
    }
}
