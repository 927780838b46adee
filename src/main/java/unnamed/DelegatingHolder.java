/*
 * A holder with a numeric kind tag and two untyped slots, target and state, whose meaning depends
 * on which methods a caller uses. For billing, target is a BillingManager (or null) and state an
 * int[] of cached purchase flags, and purchase results are mirrored into PreferenceStore. For
 * blocking, state is an AtomicBoolean gate and target an AtomicInteger counter. For drawable
 * wrapping, state caches the first bitmap seen. Every method casts its slots, so calling one on a
 * holder built for another role throws ClassCastException.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;

import androidx.viewpager.widget.ViewPager;

import com.Galrarel.etide.TideApplication;
import com.android.billingclient.api.BillingResult;

import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class DelegatingHolder implements BillingHandler {

    /**
     * Shared static reference; nothing in this class assigns it.
     */
    public static DelegatingHolder instance;

    /**
     * Index 0 is the indeterminate drawable attribute and index 1 the progress drawable attribute,
     * so callers must read them in that order.
     */
    public static final int[] progressAttrs = new int[]{
            android.R.attr.indeterminateDrawable, android.R.attr.progressDrawable};

    /**
     * Holds a BillingManager, an AtomicInteger counter or a Rect, depending on the constructor
     * used.
     */
    public Object target;
    /**
     * Tag chosen by the caller; only the ViewPager constructor fixes it, to 20.
     */
    public final int kind;
    /**
     * Holds an int[] of purchase flags, an AtomicBoolean, a cached Bitmap or a ViewPager,
     * depending on the role.
     */
    public Object state;

    /**
     * Passing false gives the same suffix every setter below writes under; passing true builds the
     * other store's key, which this class only reads.
     */
    public static String appendStoreSuffix(String str, boolean z) {
        return str.concat(z ? "_RuStore" : "_GoogleStore");
    }

    /**
     * Needs state to be an int[] of length two or more; a null target prints just "null" after the
     * header. The disabled set prints as "null", "empty", or "Set=N: " followed by each id
     * (truncated to 15000 chars) and "; ".
     */
    public String describeBillingState(TideApplication tideApplication) {
        String str = TraceLog.formatWithHash("BsvNoRuGoogleBilling", this);
        StringBuilder sb = new StringBuilder(str + " timeZone=" + BsvBase.getTimeZoneOffsetMillis() + " isRuStore=false Purchased_google=" + ((int[]) this.state)[0] + " Purchased_rustorePay=" + ((int[]) this.state)[1] + " \r\ngoogleBilling:");

        BillingManager billing = (BillingManager) this.target;
        String str2 = "null";
        if (billing != null) {
            StringBuilder sb2 = new StringBuilder();
            sb2.append(TraceLog.formatWithHash("BsvBilling5", billing));
            sb2.append(" priceCurrencyCode=");
            sb2.append(billing.priceCurrencyCode);
            sb2.append(" sku0=");
            List[] skuLists = billing.skuLists;
            sb2.append(TraceLog.describeList(skuLists[0]));
            sb2.append(" sku1=");
            sb2.append(TraceLog.describeList(skuLists[1]));
            sb2.append("\n DisconnectedTime");
            sb2.append(new Date(billing.disconnectedTime).toString());
            sb2.append(" ConnectedTime=");
            sb2.append(new Date(billing.lastConnectedTime).toString());
            sb2.append(" WaitForConnection=");
            sb2.append(billing.connecting);
            sb2.append(" WaitForProductDetails=");
            sb2.append(billing.queryInProgress);
            sb2.append(" mIsWaitForPurchases=");
            sb2.append(billing.connected);
            sb2.append(" QueryPurchasesAsyncTime=");
            sb2.append(new Date(billing.lastQueryTime).toString());
            sb2.append("\n PurchasedList0=");
            sb2.append(BillingManager.describePurchaseList(billing.purchasedLists[0]));
            sb2.append("\n PurchasedList1=");
            sb2.append(BillingManager.describePurchaseList(billing.purchasedLists[1]));
            sb2.append("\n mLastPurchase=");
            sb2.append(billing.cachedPackage);
            sb2.append("\n LastProductDetailsParam=");
            sb2.append(TraceLog.truncate(15000, billing.cachedToken));
            sb2.append("\n ProductDetails0=");
            List[] productDetails = billing.productDetails;
            sb2.append(billing.traceProductDetailsList(productDetails[0]));
            sb2.append("\n ProductDetails1=");
            sb2.append(billing.traceProductDetailsList(productDetails[1]));
            sb2.append("\n ProductDetailsBillingResult0=");
            BillingResult[] results = billing.billingResults;
            sb2.append(BillingManager.describeBillingResult(results[0]));
            sb2.append("\n ProductDetailsBillingResult1=");
            sb2.append(BillingManager.describeBillingResult(results[1]));
            sb2.append("\n DisabledProductList=");
            Set<String> set = billing.disabledProductIds;
            if (set != null) {
                if (set.size() == 0) {
                    str2 = "empty";
                } else {
                    str2 = "Set=" + set.size() + ": ";
                    for (String str3 : set) {
                        str2 = StringBuilders.from(str2).append(TraceLog.truncate(15000, str3)).append("; ").toString();
                    }
                }
            }
            sb2.append(str2);
            sb2.append("\n BillingResultPurhcase=");
            sb2.append(BillingManager.describeBillingResult(billing.billingResult));
            // str2 is reused here: it now holds the whole manager block rather than the
            // disabled-set text.
            str2 = sb2.toString();
        }
        sb.append(str2);
        return sb.toString();
    }

    /**
     * The counter rises only while the flag is false. Each true result must be paired with exactly
     * one unblock call.
     */
    public boolean tryBlock() {
        // The flag check and the increment share the monitor used by unblock, so no decrement can
        // slip between them.
        synchronized (this) {
            if (!((AtomicBoolean) this.state).get()) {
                ((AtomicInteger) this.target).incrementAndGet();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean purchase(PurchaseRequest request) {
        boolean z;
        if (request == null) {
            request = PurchaseRequest.DEFAULT;
        }
        BillingManager billing = (BillingManager) this.target;
        if (billing != null) {
            billing.purchase(request);
            z = true;
        } else {
            z = false;
        }
        return z;
    }

    @Override
    public String describe(Context context) {
        BillingManager billing = (BillingManager) this.target;
        if (billing != null) {
            return billing.describe(context);
        }
        return null;
    }

    /**
     * Always stores 1 or 0 under this store's in-app key. On true it raises the overall purchase
     * state with type 2. On false the global in-app flag is cleared only if the other store's
     * in-app key is not 1; for example, with that key at 1 the global flag stays true.
     */
    public void updateInAppPurchase(String str, boolean z) {
        PreferenceStore.getInstance(null).putInt(z ? 1 : 0, "isPurchasedInApp".concat("_GoogleStore"));
        if (z) {
            updatePurchaseState(2, str, true);
            PreferenceStore.getInstance(null).setPurchasedInApp(true);
            return;
        }
        PreferenceStore.getInstance(null).putString("isPurchasedSubsID".concat("_GoogleStore"), null);
        if (PreferenceStore.getInstance(null).getInt(appendStoreSuffix("isPurchasedInApp", true), 0) != 1) {
            PreferenceStore.getInstance(null).setPurchasedInApp(false);
        }
    }

    /**
     * Mirrors updateInAppPurchase for subscriptions, passing type 1 to updatePurchaseState and
     * consulting the other store's subscription key before clearing.
     */
    public void updateSubsPurchase(String str, boolean z) {
        PreferenceStore.getInstance(null).putInt(z ? 1 : 0, "isPurchasedSubs".concat("_GoogleStore"));
        if (z) {
            updatePurchaseState(1, str, true);
            PreferenceStore.getInstance(null).setPurchasedSubs(true);
            return;
        }
        PreferenceStore.getInstance(null).putString("isPurchasedInAppID".concat("_GoogleStore"), null);
        if (PreferenceStore.getInstance(null).getInt(appendStoreSuffix("isPurchasedSubs", true), 0) != 1) {
            PreferenceStore.getInstance(null).setPurchasedSubs(false);
        }
    }

    /**
     * flags[0] caches this store's purchased value and flags[1] the other store's. The preference
     * write, logging and recordPurchase run only when the value changes. The calls back into the
     * setters pass false, and those only call back here on true, so the calls cannot recurse.
     */
    public void updatePurchaseState(int i, String str, boolean z) {
        int[] flags = (int[]) this.state;
        if ((z ? 1 : 0) != flags[0]) {
            flags[0] = z ? 1 : 0;
            PreferenceStore.getInstance(null).putInt(z ? 1 : 0, "isPurchased".concat("_GoogleStore"));
            if (z) {
                TraceLog.logTrace(TraceLog.formatWithHash("BsvNoRuGoogleBilling", this), "setPurchased=true. isRuStore=false");
                PreferenceStore.getInstance(null).recordPurchase(i, str, true);
            } else {
                // -1 means not loaded yet; a missing key loads as -2, so the preference is read at
                // most once.
                if (flags[1] == -1) {
                    flags[1] = PreferenceStore.getInstance(null).getInt(appendStoreSuffix("isPurchased", true), -2);
                }
                // The global purchased flag is kept when the other store still reports a purchase,
                // either through its cached key or through PreferenceStore.
                if (flags[1] == 1 || PreferenceStore.getInstance(null).isPurchasedRuStore()) {
                    TraceLog.logTrace(TraceLog.formatWithHash("BsvNoRuGoogleBilling", this), "setPurchased=false only to isRuStore=false");
                } else {
                    TraceLog.logTrace(TraceLog.formatWithHash("BsvNoRuGoogleBilling", this), "setPurchased false to all. isRuStore=false");
                    PreferenceStore.getInstance(null).setPurchased(false);
                }
            }
        }
        // Runs on every false call, even when flags[0] was already 0, so both per-type entries are
        // cleared each time.
        if (!z) {
            updateInAppPurchase(null, false);
            updateSubsPurchase(null, false);
        }
    }

    /**
     * Rebuilds layer lists recursively; layers with the progress or secondaryProgress id are
     * clipped. Bitmaps become rounded shapes, and any other drawable is returned unchanged.
     */
    public Drawable wrapDrawableWithRounding(Drawable drawable, boolean z) {
        if (drawable instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable) drawable;
            int numberOfLayers = layerDrawable.getNumberOfLayers();
            Drawable[] drawableArr = new Drawable[numberOfLayers];
            for (int i = 0; i < numberOfLayers; i++) {
                int id = layerDrawable.getId(i);
                drawableArr[i] = wrapDrawableWithRounding(layerDrawable.getDrawable(i), id == android.R.id.progress || id == android.R.id.secondaryProgress);
            }
            LayerDrawable layerDrawable2 = new LayerDrawable(drawableArr);
            // The array constructor copies only the drawables, so ids, gravity, size and insets
            // are copied index by index; these setters need API level 23.
            for (int i2 = 0; i2 < numberOfLayers; i2++) {
                layerDrawable2.setId(i2, layerDrawable.getId(i2));
                layerDrawable2.setLayerGravity(i2, layerDrawable.getLayerGravity(i2));
                layerDrawable2.setLayerWidth(i2, layerDrawable.getLayerWidth(i2));
                layerDrawable2.setLayerHeight(i2, layerDrawable.getLayerHeight(i2));
                layerDrawable2.setLayerInsetLeft(i2, layerDrawable.getLayerInsetLeft(i2));
                layerDrawable2.setLayerInsetRight(i2, layerDrawable.getLayerInsetRight(i2));
                layerDrawable2.setLayerInsetTop(i2, layerDrawable.getLayerInsetTop(i2));
                layerDrawable2.setLayerInsetBottom(i2, layerDrawable.getLayerInsetBottom(i2));
                layerDrawable2.setLayerInsetStart(i2, layerDrawable.getLayerInsetStart(i2));
                layerDrawable2.setLayerInsetEnd(i2, layerDrawable.getLayerInsetEnd(i2));
            }
            return layerDrawable2;
        } else if (!(drawable instanceof BitmapDrawable)) {
            return drawable;
        } else {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            Bitmap bitmap = bitmapDrawable.getBitmap();
            // Keeps only the first bitmap met; later calls leave state alone even if it holds
            // something else.
            if (this.state == null) {
                this.state = bitmap;
            }
            // Eight radii give an x and y radius for each of the four corners, all 5 px.
            ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(new float[]{5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f}, null, null));
            // Repeating horizontally and clamping vertically lets a short bitmap tile across a
            // wide bar without stretching.
            shapeDrawable.getPaint().setShader(new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP));
            shapeDrawable.getPaint().setColorFilter(bitmapDrawable.getPaint().getColorFilter());
            if (z) {
                // Gravity 3 is Gravity.LEFT and 1 is ClipDrawable.HORIZONTAL, so the visible width
                // follows the level from the left: level 5000 of 10000 shows the left half.
                return new ClipDrawable(shapeDrawable, 3, 1);
            }
            return shapeDrawable;
        }
    }

    /**
     * Locks the same monitor as tryBlock, so the counter and the flag check stay consistent.
     */
    public void unblock() {
        synchronized (this) {
            ((AtomicInteger) this.target).decrementAndGet();
            if (((AtomicInteger) this.target).get() < 0) {
                throw new IllegalStateException("Unbalanced call to unblock() detected.");
            }
        }
    }

    /**
     * Note the slot order: the first object goes to state and the second to target.
     */
    public DelegatingHolder(int i, Object obj, Object obj2) {
        this.kind = i;
        this.state = obj;
        this.target = obj2;
    }

    /**
     * The reverse of the constructor above: the first object goes to target and the second to
     * state. The boolean only selects this overload.
     */
    public DelegatingHolder(int i, Object obj, Object obj2, boolean z) {
        this.kind = i;
        this.target = obj;
        this.state = obj2;
    }

    /**
     * Leaves both slots null.
     */
    public DelegatingHolder(int i, boolean z) {
        this.kind = i;
    }

    /**
     * Only the second and third objects are stored, as target and state.
     */
    public DelegatingHolder(Object obj, Object obj2, Object obj3, int i) {
        this.kind = i;
        this.target = obj2;
        this.state = obj3;
    }

    /**
     * Leaves state null.
     */
    public DelegatingHolder(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    /**
     * The Rect is allocated once so the pager role can reuse it.
     */
    public DelegatingHolder(ViewPager viewPager) {
        this.kind = 20;
        this.state = viewPager;
        this.target = new Rect();
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Type erasure makes the cast a no-op at run time, so the original throwable propagates
        // unchanged. The RuntimeException return type lets callers write "throw sneakyThrow(e)".
        throw (T) thrown;
    }
}
