/*
 * Declares two protobuf lite enums, one for wearable kinds and one for mobile host kinds, each
 * carrying its wire number. Each enum converts in both directions: getNumber returns the stored
 * number and the static valueOf maps a number back to a constant, returning null for any number it
 * does not list. A private EnumLiteMap per enum routes number lookups through valueOf.
 */
package com.google.googlex.pancetta.drip.proto;

import com.google.protobuf.Internal;

public final class DripPublic {
  /**
   * 
   * A wearable.
   * 
   */
  public enum WearableType
      implements Internal.EnumLite {
        /**
         * 
         * Fake for testing.
         * 
         */
        WEARABLE_TYPE_FAKE(0, 0),
        /**
         * 
         * Sensoria wearable.
         * 
         */
        WEARABLE_TYPE_SENSORIA(1, 1),
        WEARABLE_TYPE_SMOKY(2, 2),
        /**
         * 
         * Supplied via the web.
         * 
         */
        WEARABLE_TYPE_WEB(3, 3),
        /**
         * Adding a constant here also needs a matching case in valueOf below, or its number will
         * map to null.
         */
        ;

        
        public final int getNumber() { return value; }

        /**
         * Maps a wire number to its constant by switch; for example 2 yields WEARABLE_TYPE_SMOKY
         * and 7 yields null, so callers must handle null for numbers outside 0 to 3.
         */
        public static WearableType valueOf(int value) {
          switch (value) {
            case 0: return WEARABLE_TYPE_FAKE;
            case 1: return WEARABLE_TYPE_SENSORIA;
            case 2: return WEARABLE_TYPE_SMOKY;
            case 3: return WEARABLE_TYPE_WEB;
            default: return null;
          }
        }

        private static Internal.EnumLiteMap<WearableType>
            internalValueMap =
              new Internal.EnumLiteMap<WearableType>() {
                public WearableType findValueByNumber(int number) {
                  return WearableType.valueOf(number);
                }
              };

        
        private final int value;

        /**
         * Only the second argument is stored; the first is accepted but not kept, and in every
         * constant here both are equal.
         */
        private WearableType(int index, int value) {
          this.value = value;
        }
      }
  
  /**
   * 
   * A mobile host.
   * 
   */
  public enum MobileHostType
      implements Internal.EnumLite {
        /**
         * 
         * Fake for testing.
         * 
         */
        MOBILE_HOST_TYPE_FAKE(0, 0),
        /**
         * 
         * Android mobile host.
         * 
         */
        MOBILE_HOST_TYPE_ANDROID(1, 1),
        /**
         * 
         * Web-based mobile host.
         * 
         */
        MOBILE_HOST_TYPE_WEB(2, 2),
        /**
         * 
         * iOS mobile host.
         * 
         */
        MOBILE_HOST_TYPE_IOS(3, 3),
        /**
         * 
         * Chrome mobile host.
         * 
         */
        MOBILE_HOST_TYPE_CHROME(4, 4),
        ;

        
        public final int getNumber() { return value; }

        public static MobileHostType valueOf(int value) {
          switch (value) {
            case 0: return MOBILE_HOST_TYPE_FAKE;
            case 1: return MOBILE_HOST_TYPE_ANDROID;
            case 2: return MOBILE_HOST_TYPE_WEB;
            case 3: return MOBILE_HOST_TYPE_IOS;
            case 4: return MOBILE_HOST_TYPE_CHROME;
            // Any number outside 0 to 4, including negatives, yields null rather than an
            // exception.
            default: return null;
          }
        }

        private static Internal.EnumLiteMap<MobileHostType>
            internalValueMap =
              new Internal.EnumLiteMap<MobileHostType>() {
                public MobileHostType findValueByNumber(int number) {
                  return MobileHostType.valueOf(number);
                }
              };

        
        private final int value;

        private MobileHostType(int index, int value) {
          this.value = value;
        }
      }
}
