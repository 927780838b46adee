package unnamed;

public final class ProtoMessage2 extends LiteMessage {
    private static final ProtoMessage2 zzb = new ProtoMessage2();
    private int zzd;
    private boolean zze;

    static {
        LiteMessage.registerDefault(ProtoMessage2.class, zzb);
    }

    @Override
    public final Object dynamicMethod(int i) {
        int i2 = i - 1;
        if (i2 != 0) {
            if (i2 == 2) {
                Object[] objArr = {"", ""};
                ProtoMessage2 defaultInstance = zzb;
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
            return new ProtoMessage2();
        }
        return (byte) 1;
    }
}
