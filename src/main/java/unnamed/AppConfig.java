/*
 * Bundles the ads, analytics, crash, network and storage configuration objects and two listener
 * lists from a Builder into final fields. DEFAULT is built once, during static initialisation,
 * from a fresh Builder.
 */
package unnamed;

public final class AppConfig {
   public static final AppConfig DEFAULT;
   public final AnalyticsConfigType analyticsConfig;
   public final AdsConfigType adsConfig;
   public final CrashConfigType crashConfig;
   public final ConfigList primaryListeners;
   public final ConfigList secondaryListeners;
   public final NetworkConfigType networkConfig;
   public final StorageConfigType storageConfig;

   static {
      Builder builder = new Builder();
      DEFAULT = new AppConfig(builder);
   }

   public AppConfig(Builder builder) {
      // Each builder value is cast to its field type, so a builder holding an object of another
      // type fails here with ClassCastException.
      this.adsConfig = (AdsConfigType) builder.adsConfig;
      this.analyticsConfig = (AnalyticsConfigType) builder.analyticsConfig;
      this.crashConfig = (CrashConfigType) builder.crashConfig;
      this.networkConfig = (NetworkConfigType) builder.networkConfig;
      this.storageConfig = (StorageConfigType) builder.storageConfig;
      this.primaryListeners = new ConfigList((ConfigList) builder.primaryListeners);
      this.secondaryListeners = new ConfigList((ConfigList) builder.secondaryListeners);
   }
}
