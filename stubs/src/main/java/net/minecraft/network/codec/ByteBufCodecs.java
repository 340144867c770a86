// Stand-in for the game's ByteBufCodecs.
package net.minecraft.network.codec;

import net.minecraft.network.FriendlyByteBuf;

public interface ByteBufCodecs {
    /**
     * Needs FriendlyByteBuf; the game's takes any ByteBuf.
     */
    StreamCodec<FriendlyByteBuf, String> STRING_UTF8 =
            StreamCodec.of((buffer, value) -> buffer.writeUtf(value, 32767), buffer -> buffer.readUtf(32767));
    StreamCodec<FriendlyByteBuf, Float> FLOAT = StreamCodec.of(FriendlyByteBuf::writeFloat, FriendlyByteBuf::readFloat);
    StreamCodec<FriendlyByteBuf, Integer> INT = StreamCodec.of(FriendlyByteBuf::writeInt, FriendlyByteBuf::readInt);
}
