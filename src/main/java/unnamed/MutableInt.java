/*
 * Serializable mutable int box whose toString gives only the value, so 7 becomes "7".
 */
package unnamed;

import java.io.Serializable;

public final class MutableInt implements Serializable
{
    public int value;
    
    @Override
    public final String toString() {
        return String.valueOf(this.value);
    }
}
