/*
 * Passes the result of an image web view load to a callback, chosen by mode. Mode 0 calls a()
 * whatever the result. Any other mode calls a() on success, and on failure calls zzd with an l44
 * holding 1 and a message with the error code, description and failing URL.
 */
package unnamed;

public final class ImageLoadErrorHandler implements vh3 {

    public final int mode;

    public final kw2 callback;

    public ImageLoadErrorHandler(kw2 callback, int i) {
        this.mode = i;
        this.callback = callback;
    }

    public final void zza(boolean z, int i, String str, String str2) {
        int i2 = this.mode;
        kw2 callBack = this.callback;
        switch (i2) {
            case 0:
                callBack.a();
                break;
            default:
                if (!z) {
                    StringBuilder stringBuilder = new StringBuilder(((String.valueOf(i).length() + 58 + String.valueOf(str).length()) + 15) + String.valueOf(str2).length());
                    stringBuilder.append("Image Web View failed to load. Error code: ").append(i).append(", Description: ").append(str).append(", Failing URL: ").append(str2);
                    callBack.zzd(new l44(1, stringBuilder.toString()));
                    break;
                } else {
                    callBack.a();
                    break;
                }
        }
    }
}
