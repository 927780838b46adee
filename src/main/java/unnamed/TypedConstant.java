/*
 * Final constant type that passes a name and two ints to ConstantBase.
 */
package unnamed;

public final class TypedConstant extends ConstantBase {
    public TypedConstant(String str, int i10, int i11) {
        super(str, i10, i11);
    }
}
