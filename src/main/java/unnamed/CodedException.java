/*
 * Checked exception that carries only an integer code, with no message or cause.
 */
package unnamed;

public final class CodedException extends Exception {
   public final int code;

   public CodedException(int code) {
      this.code = code;
   }
}
