package mibedex.protocol;

public final class ProtocolNegotiator {
    private ProtocolNegotiator() {
    }

    /**
     * Accepts only when the client's version range holds the current version. The grant is the
     * capabilities both sides name and the smaller frame limit (a client limit of 0 means none).
     */
    public static ServerHello negotiate(ClientHello hello, long supportedCapabilities, int maximumFrameSize,
                                        String endpointBuild) {
        int version = ProtocolFrame.CURRENT_VERSION;
        if (hello.minimumVersion() > version || hello.maximumVersion() < version) {
            return new ServerHello(false, 0, 0, 0L, endpointBuild);
        }
        int frameSize = hello.maximumFrameSize() == 0
                ? maximumFrameSize : Math.min(hello.maximumFrameSize(), maximumFrameSize);
        return new ServerHello(true, version, frameSize, hello.requestedCapabilities() & supportedCapabilities,
                endpointBuild);
    }
}
