/*
 * Sealed to the five records that ProtocolCodec's encode chain and decode switch handle.
 */
package mibedex.protocol;

public sealed interface ProtocolMessage permits ClientHello, ServerHello, ConfigSnapshot, ClientState, ServerError {
    MessageType type();
}
