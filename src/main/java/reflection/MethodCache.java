/*
 * Holds a shared, mutable active set of three reflected methods named primary, secondary and
 * fallback; EMPTY has all three null, and active starts as null.
 */
package reflection;

import java.lang.reflect.Method;

public final class MethodCache {
   public static final MethodSet EMPTY = new MethodSet(null, null, null);
   public static MethodSet active;

   public static final class MethodSet {
      public final Method fallback;
      public final Method primary;
      public final Method secondary;

      /**
       * Arguments come in primary, secondary, fallback order, unlike the field declarations.
       */
      public MethodSet(Method primary, Method secondary, Method fallback) {
         this.primary = primary;
         this.secondary = secondary;
         this.fallback = fallback;
      }
   }
}
