/*
 * Duration field that wraps another field and multiplies each amount by a fixed scale of 100
 * before delegating. The unit length is scaled the same way, so for example a one-millisecond
 * inner unit reports 100.
 */
package unnamed;

public final class ScaledField extends WrappedDurationField {
   public final int scale;

   public ScaledField(FieldType fieldType, FieldUnit fieldUnit) {
      super(fieldType, fieldUnit);
      this.scale = 100;
   }

   @Override
   public final long add(int i, long j) {
      // The int amount is widened to long before multiplying, so 30,000,000 becomes 3,000,000,000
      // without int overflow.
      long j3 = ((long) i) * this.scale;
      return this.field.add(j, j3);
   }

   @Override
   public final long add(long j, long j2) {
      // The long overload multiplies through ArithmeticUtil.multiply rather than with a plain
      // operator.
      long scaled = ArithmeticUtil.multiply(this.scale, j2);
      return this.field.add(j, scaled);
   }

   @Override
   public final long getUnitMillis() {
      return this.field.getUnitMillis() * this.scale;
   }

   @Override
   public final boolean equals(Object obj) {
      if (this != obj) {
         if (obj instanceof ScaledField) {
            ScaledField scaledField = (ScaledField) obj;
            if (!this.field.equals(scaledField.field) || this.unit != scaledField.unit || this.scale != scaledField.scale) {
               return false;
            }
         } else {
            return false;
         }
      }
      return true;
   }

   @Override
   public final int hashCode() {
      long j = this.scale;
      // With scale 100, the term j ^ (j >>> 32) is just 100. The hash is then the inner field's
      // hash plus 100 plus 1 << unit.bits.
      return this.field.hashCode() + (((int) (j ^ (j >>> 32))) + (1 << this.unit.bits));
   }
}
