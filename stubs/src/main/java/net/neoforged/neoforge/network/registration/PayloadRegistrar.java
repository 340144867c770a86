// Stand-in for the loader's PayloadRegistrar: the codec and handler of each payload type, per direction.
package net.neoforged.neoforge.network.registration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class PayloadRegistrar {
    public static final Map<ResourceLocation, Channel<?>> TO_SERVER = new ConcurrentHashMap<>();
    public static final Map<ResourceLocation, Channel<?>> TO_CLIENT = new ConcurrentHashMap<>();

    public record Channel<T>(StreamCodec<? super FriendlyByteBuf, T> codec, BiConsumer<T, IPayloadContext> handler) {}

    /**
     * Ignores the version, unlike NeoForge, which stores it for channel negotiation.
     */
    public PayloadRegistrar(String version) {}

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super FriendlyByteBuf, T> codec, BiConsumer<T, IPayloadContext> handler) {
        // A repeated id overwrites silently, unlike NeoForge, which throws on duplicate
        // registration.
        TO_SERVER.put(type.id(), new Channel<>(codec, handler));
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super FriendlyByteBuf, T> codec, BiConsumer<T, IPayloadContext> handler) {
        TO_CLIENT.put(type.id(), new Channel<>(codec, handler));
        return this;
    }
}
