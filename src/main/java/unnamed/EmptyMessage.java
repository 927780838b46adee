package unnamed;

public final class EmptyMessage extends ProtoMessageBase {
   private static final EmptyMessage defaultInstance;

   static {
      EmptyMessage instance = new EmptyMessage();
      defaultInstance = instance;
      ProtoMessageBase.registerDefaultInstance(EmptyMessage.class, instance);
   }

   public EmptyMessage() {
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
         return new EmptyMessage();
      case 4:
         return new DefaultInstanceProvider(defaultInstance);
      case 5:
         return defaultInstance;
      }

      throw null;
   }
}
