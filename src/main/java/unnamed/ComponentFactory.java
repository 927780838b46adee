/*
 * Builds a new ComponentBundle on every get call by gathering its 25 constructor values from the
 * sources and providers passed in. Three values are read straight from the module fields of
 * requestSource, jsonSource and fwSource and null-checked. The rest come from a provider's get or
 * a factory's provide method, cast where the bundle needs a narrower type. The fields only hold
 * these suppliers, so nothing is cached here, and each call goes back to every supplier in the
 * fixed order of get.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.ads.internal.util.client.VersionInfoParcel;
import com.google.android.gms.ads.internal.zzb;

import org.json.JSONObject;

public final class ComponentFactory implements Supplier {
  public final LazyProvider csProvider;
  public final BbValueFactory bbValueFactory;
  /**
   * Declared as Provider, but the constructor only accepts a VersionProvider, so the cast in get
   * always holds.
   */
  public final Provider versionProvider;
  public final AdRequestConfigFactory adRequestConfigFactory;
  public final LazyProvider klProvider;
  public final LazyProvider listenerProvider;
  public final Provider poProvider;
  public final LazyProvider bsProvider;
  public final Provider meProvider;
  public final Provider jdProvider;
  public final Provider hProvider;
  public final LazyProvider zwProvider;
  public final Provider iuProvider;
  public final LazyProvider iqProvider;
  public final LazyProvider zzbProvider;
  public final LazyProvider xcProvider;
  public final LazyProvider voProvider;
  public final Provider osProvider;
  public final LazyProvider spProvider;
  public final LazyProvider hpProvider;
  /**
   * Typed as Provider, yet only a ValueSupplier can be stored here, which get relies on when it
   * casts back to read module.appConfig.
   */
  public final Provider requestSource;
  public final ParsedSource jsonSource;
  public final ParsedSource fwSource;
  public final SessionFactory sessionFactory;
  public final Provider contextProvider;

  /**
   * Stores each argument without calling anything on it; no value is fetched until get runs.
   */
  public ComponentFactory(
      LazyProvider contextProvider,
      ValueSupplier requestSource,
      ParsedSource jsonSource,
      ParsedSource fwSource,
      SessionFactory sessionFactory,
      LazyProvider osProvider,
      LazyProvider spProvider,
      LazyProvider hpProvider,
      LazyProvider csProvider,
      BbValueFactory bbValueFactory,
      VersionProvider versionProvider,
      AdRequestConfigFactory adRequestConfigFactory,
      LazyProvider klProvider,
      LazyProvider listenerProvider,
      LazyProvider poProvider,
      LazyProvider bsProvider,
      LazyProvider meProvider,
      LazyProvider jdProvider,
      LazyProvider hProvider,
      LazyProvider zwProvider,
      LazyProvider iuProvider,
      LazyProvider iqProvider,
      LazyProvider zzbProvider,
      LazyProvider xcProvider,
      LazyProvider voProvider) {
    this.contextProvider = contextProvider;
    this.requestSource = requestSource;
    this.jsonSource = jsonSource;
    this.fwSource = fwSource;
    this.sessionFactory = sessionFactory;
    this.osProvider = osProvider;
    this.spProvider = spProvider;
    this.hpProvider = hpProvider;
    this.csProvider = csProvider;
    this.bbValueFactory = bbValueFactory;
    this.versionProvider = versionProvider;
    this.adRequestConfigFactory = adRequestConfigFactory;
    this.klProvider = klProvider;
    this.listenerProvider = listenerProvider;
    this.poProvider = poProvider;
    this.bsProvider = bsProvider;
    this.meProvider = meProvider;
    this.jdProvider = jdProvider;
    this.hProvider = hProvider;
    this.zwProvider = zwProvider;
    this.iuProvider = iuProvider;
    this.iqProvider = iqProvider;
    this.zzbProvider = zzbProvider;
    this.xcProvider = xcProvider;
    this.voProvider = voProvider;
  }

  @Override
  public final Object get() {
    // A provider yielding the wrong type fails here with ClassCastException, before any later
    // supplier is consulted.
    Context context = (Context) contextProvider.get();
    AppConfig appConfig =
        (AppConfig) ((ValueSupplier) requestSource).module.appConfig;
    // Each module-backed value is checked right after it is read, so a missing one stops provision
    // before sessionFactory or any later provider is called.
    ProvisionChecks.checkNotNull(appConfig);
    JSONObject fwJson =
        (JSONObject) jsonSource.module.json;
    ProvisionChecks.checkNotNull(fwJson);
    FwValue fwValue =
        (FwValue) fwSource.module.fwValue;
    ProvisionChecks.checkNotNull(fwValue);
    // Factories are called through provide, not get, and each call to this get triggers one
    // provide per factory.
    SessionHolder sessionHolder = sessionFactory.provide();
    OsValue os = (OsValue) osProvider.get();
    SpValue sp = (SpValue) spProvider.get();
    HpValue hp = (HpValue) hpProvider.get();
    CsValue cs = (CsValue) csProvider.get();
    BbValue bb = bbValueFactory.provide();
    // The cast matches the constructor's VersionProvider parameter; provide returns the parcel
    // passed to the bundle.
    VersionInfoParcel versionInfoParcel = ((VersionProvider) versionProvider).provide();
    AdRequestConfig adRequestConfig = adRequestConfigFactory.provide();
    KlValue kl = (KlValue) klProvider.get();
    OnePointFiveClickListener listener = (OnePointFiveClickListener) listenerProvider.get();
    PoValue po = (PoValue) poProvider.get();
    BsValue bs = (BsValue) bsProvider.get();
    MeValue me = (MeValue) meProvider.get();
    JdValue jd = (JdValue) jdProvider.get();
    HValue hValue = (HValue) hProvider.get();
    ZwValue zw = (ZwValue) zwProvider.get();
    IuValue iu = (IuValue) iuProvider.get();
    IqValue iq = (IqValue) iqProvider.get();
    zzb zzbValue = (zzb) zzbProvider.get();
    XcValue xc = (XcValue) xcProvider.get();
    VoValue vo = (VoValue) voProvider.get();
    // Arguments are positional and must follow ComponentBundle's constructor order.
    return new ComponentBundle(
        context,
        appConfig,
        fwJson,
        fwValue,
        sessionHolder,
        os,
        sp,
        hp,
        cs,
        bb,
        versionInfoParcel,
        adRequestConfig,
        kl,
        listener,
        po,
        bs,
        me,
        jd,
        hValue,
        zw,
        iu,
        iq,
        zzbValue,
        xc,
        vo);
  }
}
