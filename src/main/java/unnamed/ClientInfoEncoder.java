/*
 * Encodes a client-info value into an encoding context as two keyed fields: a fixed client type
 * and the value's Android client info.
 */
package unnamed;

import java.io.IOException;

public final class ClientInfoEncoder implements FieldEncoder {
    public static final ClientInfoEncoder INSTANCE = new ClientInfoEncoder();
    public static final FieldKey ANDROID_CLIENT_INFO_DESCRIPTOR = FieldKey.of("androidClientInfo");
    public static final FieldKey CLIENT_TYPE_DESCRIPTOR = FieldKey.of("clientType");

    @Override
    public final void encode(Object obj, Object obj2) throws IOException {
        ClientInfoData clientInfo = (ClientInfoData) obj;
        EncodingContext context = (EncodingContext) obj2;
        ((ClientInfoValue) clientInfo).getClass();
        // The client type is always written as ANDROID_FIREBASE whatever the input; only the
        // Android client info comes from the value itself.
        context.put(CLIENT_TYPE_DESCRIPTOR, ClientKind.ANDROID_FIREBASE);
        context.put(ANDROID_CLIENT_INFO_DESCRIPTOR, ((ClientInfoValue) clientInfo).androidClientInfo);
    }
}
