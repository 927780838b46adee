package unnamed;

public final class ProtoMessage3 extends ProtoMessageBase {
   private static final ProtoMessage3 defaultInstance;

   static {
      ProtoMessage3 instance = new ProtoMessage3();
      defaultInstance = instance;
      ProtoMessageBase.registerDefaultInstance(ProtoMessage3.class, instance);
   }

   public ProtoMessage3() {
   }

   @Override
   public final Object dynamicMethod(int method) {
      switch(method - 1) {
      case 0:
         return (byte)1;
      case 1:
      default:
         break;
      case 2:
         return new MessageSchemaInfo(defaultInstance, "\u0004\u0000", null);
      case 3:
         return new ProtoMessage3();
      case 4:
         return new DefaultInstanceProvider(defaultInstance);
      case 5:
         return defaultInstance;
      }

      throw null;
   }
}
