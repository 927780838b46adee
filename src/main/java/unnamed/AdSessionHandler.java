/*
 * Contract for objects that take an AdSession and an AdSessionListener.
 */
package unnamed;

public interface AdSessionHandler
{
    void setSession(final AdSession session);
    
    void setListener(final AdSessionListener listener);
    
    AdSession zza();

    void zzd();
}
