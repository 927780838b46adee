/*
 * Builds four Ruler values, innermost and outermost at a start and an end, either by merging those
 * of several Rulers or as placeholders under a name. The array constructor (kind 0) gathers the
 * matching getter from each element into a RulerGroup or RulerSet and wraps it. The name
 * constructor (kind 1) makes four Rulers with a null source. kind also chooses the toString form,
 * while the getters return the same field for every kind.
 */
package unnamed;

import java.io.Serializable;

public final class Rulers
{
    public final int kind;
    public final Serializable source;
    public final Ruler innermostStart;
    public final Ruler outermostStart;
    public final Ruler innermostEnd;
    public final Ruler outermostEnd;

    /**
     * The array is kept as source and read once per corner. An empty array gives empty arrays and
     * a toString of "innermostOf()", while a null array throws at the first length. Innermost
     * values wrap a RulerGroup and outermost ones a RulerSet, each with the flags passed here.
     */
    public Rulers(final Rulers[] rulers) {
        this.kind = 0;
        this.source = rulers;
        final int length = ((Rulers[])this.source).length;
        final Ruler[] array = new Ruler[length];
        for (int i = 0; i < length; ++i) {
            array[i] = ((Rulers[])this.source)[i].getInnermostStart();
        }
        final RulerGroup startGroup = new RulerGroup(array, 0);
        this.innermostStart = new Ruler(startGroup, 1);
        final int length2 = ((Rulers[])this.source).length;
        final Ruler[] array2 = new Ruler[length2];
        for (int j = 0; j < length2; ++j) {
            array2[j] = ((Rulers[])this.source)[j].getOutermostStart();
        }
        final RulerSet startSet = new RulerSet(array2, 0);
        this.outermostStart = new Ruler(startSet, 0);
        final int length3 = ((Rulers[])this.source).length;
        final Ruler[] array3 = new Ruler[length3];
        for (int k = 0; k < length3; ++k) {
            array3[k] = ((Rulers[])this.source)[k].getInnermostEnd();
        }
        final RulerGroup endGroup = new RulerGroup(array3, 1);
        this.innermostEnd = new Ruler(endGroup, 1);
        final int length4 = ((Rulers[])this.source).length;
        final Ruler[] array4 = new Ruler[length4];
        for (int l = 0; l < length4; ++l) {
            array4[l] = ((Rulers[])this.source)[l].getOutermostEnd();
        }
        final RulerSet endSet = new RulerSet(array4, 1);
        this.outermostEnd = new Ruler(endSet, 0);
    }
    
    /**
     * Both switch branches return the same field, so kind never changes what this and the other
     * three getters return.
     */
    public final Ruler getOutermostEnd() {
        switch (this.kind) {
            default: {
                return this.outermostEnd;
            }
            case 1: {
                return this.outermostEnd;
            }
        }
    }
    
    public final Ruler getInnermostStart() {
        switch (this.kind) {
            default: {
                return this.innermostStart;
            }
            case 1: {
                return this.innermostStart;
            }
        }
    }
    
    public final Ruler getInnermostEnd() {
        switch (this.kind) {
            default: {
                return this.innermostEnd;
            }
            case 1: {
                return this.innermostEnd;
            }
        }
    }
    
    public final Ruler getOutermostStart() {
        switch (this.kind) {
            default: {
                return this.outermostStart;
            }
            case 1: {
                return this.outermostStart;
            }
        }
    }
    
    @Override
    public final String toString() {
        switch (this.kind) {
            default: {
                return "RectRulers(" + (String)this.source + ")";
            }
            case 0: {
                final Rulers[] rulers = (Rulers[])this.source;
                final StringBuilder builder = new StringBuilder();
                builder.append("innermostOf(");
                int count = 0;
                for (final Rulers ruler : rulers) {
                    if (++count > 1) {
                        builder.append(", ");
                    }
                    AppendHelper.appendElement(builder, ruler, null);
                }
                builder.append(")");
                return builder.toString();
            }
        }
    }
    
    /**
     * Named form: the four Rulers have no grouped source, and the innermost ones get flag 1 and
     * the outermost 0, the same flags the merged form uses.
     */
    public Rulers(final String name) {
        this.kind = 1;
        this.source = name;
        this.innermostStart = new Ruler(null, 1);
        this.outermostStart = new Ruler(null, 0);
        this.innermostEnd = new Ruler(null, 1);
        this.outermostEnd = new Ruler(null, 0);
    }
}
