/*
 * Maps an input in 0..1 onto a table of evenly spaced values, clamping inputs outside that range
 * to 0 or 1 and interpolating linearly between entries; the table needs at least two entries.
 */
package hd.fashion.nameonpics.nameart.interpolator;

import android.view.animation.Interpolator;

abstract class LookupInterpolator implements Interpolator {
   private final float[] values;
   private final float step;

   protected LookupInterpolator(float[] values) {
      this.values = values;
      this.step = 1.0F / (values.length - 1);
   }

   @Override
   public float getInterpolation(float input) {
      float result;
      if(input >= 1.0F) {
         result = 1.0F;
      } else if(input <= 0.0F) {
         result = 0.0F;
      } else {
         // linear interpolation between the two neighbouring table entries
         int index = Math.min((int)((this.values.length - 1) * input), this.values.length - 2);
         // Example with five entries, so step is 0.25, and input 0.6: index is 2, and the local
         // fraction is (0.6 - 0.5) / 0.25 = 0.4.
         input = (input - index * this.step) / this.step;
         result = this.values[index];
         result += (this.values[index + 1] - result) * input;
      }

      return result;
   }
}
