/*
 * Message with one int field and one boolean field; dynamicMethod answers the runtime's numbered
 * requests, mostly from the shared default instance.
 */
package unnamed;

public final class FlagMessage extends LiteMessage {
    private static final FlagMessage zzb = new FlagMessage();
    private int zzd;
    private boolean zze;

    static {
        LiteMessage.registerDefault(FlagMessage.class, zzb);
    }

    @Override
    public final Object dynamicMethod(int i) {
        // Requests map as follows: 1 returns byte 1, 3 the schema info, 4 a new instance, 5 a
        // builder, and 6 the default; 2 and any other value throw NullPointerException.
        int i2 = i - 1;
        if (i2 != 0) {
            if (i2 == 2) {
                Object[] objArr = {"", ""};
                FlagMessage defaultInstance = zzb;
                return new MessageInfo(defaultInstance, "", objArr);
            }
            if (i2 != 3) {
                if (i2 != 4) {
                    if (i2 != 5) {
                        throw null;
                    }
                    return zzb;
                }
                return new ProtoBuilder(zzb);
            }
            return new FlagMessage();
        }
        return (byte) 1;
    }
}
