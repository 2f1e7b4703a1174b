/*
 * Adapts protocol messages to network packet objects carried in Minecraft's FriendlyByteBuf. wrap
 * picks the packet class that matches a message's type. Each nested packet's static encode and
 * decode pair hands off to the shared helpers here, which run one ProtocolCodec over the bytes
 * that follow the discriminator. Encoding frames the message with ProtocolFrame.current before
 * serializing it. Decoding caps the frame size, copies the remaining bytes, decodes them under the
 * packet's fixed type id and checks the result's class, turning codec failures into Netty encoder
 * or decoder exceptions.
 */
package mibedex.network;

import mibedex.protocol.ClientHello;
import mibedex.protocol.ClientState;
import mibedex.protocol.ConfigSnapshot;
import mibedex.protocol.MessageType;
import mibedex.protocol.ProtocolCodec;
import mibedex.protocol.ProtocolException;
import mibedex.protocol.ProtocolFrame;
import mibedex.protocol.ProtocolMessage;
import mibedex.protocol.ServerError;
import mibedex.protocol.ServerHello;

import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.EncoderException;

import net.minecraft.network.FriendlyByteBuf;

final class ProtocolPackets {

    /**
     * A single codec instance is used by every packet class for both directions.
     */
    private static final ProtocolCodec CODEC = new ProtocolCodec();

    private ProtocolPackets() {
    }

    /**
     * The casts rely on each message's type() agreeing with its runtime class; if they disagree, a
     * ClassCastException is thrown. Any type without a packet class falls to the default branch
     * and throws.
     */
    static Object wrap(ProtocolMessage message) {
        switch (message.type()) {
            case CLIENT_HELLO:
                return new ClientHelloPacket((ClientHello) message);
            case SERVER_HELLO:
                return new ServerHelloPacket((ServerHello) message);
            case CONFIG_SNAPSHOT:
                return new ConfigSnapshotPacket((ConfigSnapshot) message);
            case CLIENT_STATE:
                return new ClientStatePacket((ClientState) message);
            case SERVER_ERROR:
                return new ServerErrorPacket((ServerError) message);
            default:
                throw new IllegalArgumentException("Unsupported Mibedex protocol message: " + message.type());
        }
    }

    private static void encode(ProtocolMessage message, FriendlyByteBuf buffer) {
        try {
            // The codec writes everything after the discriminator, so the discriminator byte must
            // be written separately by the channel.
            buffer.writeBytes(CODEC.encodeAfterDiscriminator(ProtocolFrame.current(message)));
        } catch (ProtocolException invalidMessage) {
            // The checked ProtocolException is rethrown as an EncoderException so the failure
            // surfaces through the Netty pipeline.
            throw new EncoderException("Invalid Mibedex protocol message", invalidMessage);
        }
    }

    private static <T extends ProtocolMessage> T decode(
        int type,
        FriendlyByteBuf buffer,
        Class<T> expected
    ) {
        // For example, 31999 readable bytes make a 32000-byte frame and pass, while 32000 readable
        // bytes give 32001 and are rejected. The check runs before the array is allocated.
        int readable = buffer.readableBytes();
        // The discriminator byte has already been consumed, so it is counted here.
        if (readable + 1 > 32000) {
            throw new DecoderException("Mibedex protocol frame exceeds 32000 bytes");
        }
        // The whole readable remainder is consumed, so the payload is taken to run to the end of
        // the buffer.
        byte[] remainder = new byte[readable];
        buffer.readBytes(remainder);
        try {
            ProtocolMessage message = CODEC.decodeAfterDiscriminator(type, remainder).message();
            // The codec picks the message class from the type id. This check makes sure the result
            // is the class the calling packet asked for, so the cast below cannot fail.
            if (!expected.isInstance(message)) {
                throw new DecoderException("Mibedex message type does not match Forge discriminator");
            }
            return expected.cast(message);
        } catch (ProtocolException malformed) {
            throw new DecoderException("Invalid Mibedex protocol frame", malformed);
        }
    }

    /**
     * Holds one ClientHello. The other four packet classes follow the same shape, each with its
     * own message type.
     */
    static final class ClientHelloPacket {
        private final ClientHello message;

        ClientHelloPacket(ClientHello message) {
            this.message = message;
        }

        ClientHello message() {
            return message;
        }

        static void encode(ClientHelloPacket packet, FriendlyByteBuf buffer) {
            ProtocolPackets.encode(packet.message, buffer);
        }

        /**
         * Passes the CLIENT_HELLO id explicitly because the discriminator byte is no longer in the
         * buffer.
         */
        static ClientHelloPacket decode(FriendlyByteBuf buffer) {
            return new ClientHelloPacket(
                ProtocolPackets.decode(MessageType.CLIENT_HELLO.id(), buffer, ClientHello.class)
            );
        }
    }

    /**
     * Same pattern for ServerHello, decoded under the SERVER_HELLO id.
     */
    static final class ServerHelloPacket {
        private final ServerHello message;

        ServerHelloPacket(ServerHello message) {
            this.message = message;
        }

        ServerHello message() {
            return message;
        }

        static void encode(ServerHelloPacket packet, FriendlyByteBuf buffer) {
            ProtocolPackets.encode(packet.message, buffer);
        }

        static ServerHelloPacket decode(FriendlyByteBuf buffer) {
            return new ServerHelloPacket(
                ProtocolPackets.decode(MessageType.SERVER_HELLO.id(), buffer, ServerHello.class)
            );
        }
    }

    /**
     * Same pattern for ConfigSnapshot, decoded under the CONFIG_SNAPSHOT id.
     */
    static final class ConfigSnapshotPacket {
        private final ConfigSnapshot message;

        ConfigSnapshotPacket(ConfigSnapshot message) {
            this.message = message;
        }

        ConfigSnapshot message() {
            return message;
        }

        static void encode(ConfigSnapshotPacket packet, FriendlyByteBuf buffer) {
            ProtocolPackets.encode(packet.message, buffer);
        }

        static ConfigSnapshotPacket decode(FriendlyByteBuf buffer) {
            return new ConfigSnapshotPacket(
                ProtocolPackets.decode(MessageType.CONFIG_SNAPSHOT.id(), buffer, ConfigSnapshot.class)
            );
        }
    }

    /**
     * Same pattern for ClientState, decoded under the CLIENT_STATE id.
     */
    static final class ClientStatePacket {
        private final ClientState message;

        ClientStatePacket(ClientState message) {
            this.message = message;
        }

        ClientState message() {
            return message;
        }

        static void encode(ClientStatePacket packet, FriendlyByteBuf buffer) {
            ProtocolPackets.encode(packet.message, buffer);
        }

        static ClientStatePacket decode(FriendlyByteBuf buffer) {
            return new ClientStatePacket(
                ProtocolPackets.decode(MessageType.CLIENT_STATE.id(), buffer, ClientState.class)
            );
        }
    }

    /**
     * Same pattern for ServerError, decoded under the SERVER_ERROR id.
     */
    static final class ServerErrorPacket {
        private final ServerError message;

        ServerErrorPacket(ServerError message) {
            this.message = message;
        }

        ServerError message() {
            return message;
        }

        static void encode(ServerErrorPacket packet, FriendlyByteBuf buffer) {
            ProtocolPackets.encode(packet.message, buffer);
        }

        /**
         * A frame that decodes to any class other than ServerError is rejected inside the shared
         * decode with a DecoderException.
         */
        static ServerErrorPacket decode(FriendlyByteBuf buffer) {
            return new ServerErrorPacket(
                ProtocolPackets.decode(MessageType.SERVER_ERROR.id(), buffer, ServerError.class)
            );
        }
    }
}
