// Stand-in for the loader's PacketDistributor: encodes a payload with its registered codec, decodes it and
// hands it to the other side's handler, between the one client and the integrated server.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;

import java.util.Map;
import java.util.concurrent.Executor;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {

    public static void sendToServer(CustomPacketPayload payload) {
        ServerPlayer player = Minecraft.getInstance().player;
        deliver(PayloadRegistrar.TO_SERVER, payload, new Context(player, player.getServer()::execute));
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        deliver(PayloadRegistrar.TO_CLIENT, payload, new Context(player, Minecraft.getInstance()::execute));
    }

    @SuppressWarnings("unchecked")
    private static <T> void deliver(Map<ResourceLocation, PayloadRegistrar.Channel<?>> channels,
            CustomPacketPayload payload, IPayloadContext context) {
        PayloadRegistrar.Channel<T> channel = (PayloadRegistrar.Channel<T>) channels.get(payload.type().id());
        if (channel == null) throw new IllegalStateException("Unregistered payload " + payload.type().id());
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        channel.codec().encode(buffer, (T) payload);
        // The handler runs at once on the sending thread here, with no network in between, unlike
        // the game's delivery.
        channel.handler().accept(channel.codec().decode(buffer), context);
    }

    private record Context(Player player, Executor mainThread) implements IPayloadContext {
        @Override
        public void enqueueWork(Runnable work) {
            mainThread.execute(work);
        }
    }
}
