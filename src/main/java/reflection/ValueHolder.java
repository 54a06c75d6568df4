/*
 * releaseCached sets the cached callback to Markers.RELEASED when it is unset or refers to the
 * holder itself. getScope calls Checks.checkNotNull on null and then returns null.
 */
package reflection;

import core.Callback;
import core.Scope;
import util.Checks;

public abstract class ValueHolder extends ValueBase {
   public transient Callback<Object> cached;

   @Override
   public final void releaseCached() {
      Callback<Object> current = this.cached;
      if (current != null && current != this) {
         Checks.checkNotNull(null);
         throw null;
      } else {
         this.cached = Markers.RELEASED;
      }
   }

   // Always fails with a NullPointerException.
   public ValueHolder() {
      super();
      throw null;
   }

   @Override
   public final Scope getScope() {
      Checks.checkNotNull(null);
      return null;
   }
}
