/*
 * Holds a boolean flag and an optional throwable; two shared flag-only instances are made when the
 * class loads.
 */
package unnamed;

public final class BooleanResult
{
    public static BooleanResult falseResult;
    public static BooleanResult trueResult;
    public final boolean flag;
    public final Throwable throwable;

    static
    {
        // With noSharedResults set, both shared fields stay null, so users must construct results
        // themselves.
        if (FutureSettings.noSharedResults)
        {
            falseResult = null;
            trueResult = null;
        }
        else
        {
            falseResult = new BooleanResult(null, false);
            trueResult = new BooleanResult(null, true);
        }

    }

    public BooleanResult(Throwable throwable, boolean flag)
    {
        this.flag = flag;
        this.throwable = throwable;
    }
}
