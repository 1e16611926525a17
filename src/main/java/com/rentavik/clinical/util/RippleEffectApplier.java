package com.rentavik.clinical.util;

import android.view.View;
import android.view.ViewGroup;

import com.balysv.materialripple.MaterialRippleLayout;
import com.rentavik.pedrounds.R;

final public class RippleEffectApplier {
    
    @Deprecated
    
    public static void applyRippleEffect(View...views) {
        
        for(int i = 0; i<views.length; i++) {
            
            // Views already inside a ripple layout are skipped, so repeated calls do not nest
            // wrappers.
            if(!(views[i].getParent() instanceof MaterialRippleLayout)) {
                
                MaterialRippleLayout.RippleBuilder builder = MaterialRippleLayout.on(views[i]);
                
                builder.rippleColor(views[i].getContext().getResources().getColor(R.color.ripple_color));
                builder.rippleOverlay(true);
                builder.rippleHover(true);
                builder.rippleAlpha(0.2f); //(255.0 * 20)/ 100.0
                builder.rippleDiameterDp(5);
                
                // create() captures the old layout params and child index before removing the view,
                // so the wrapper takes the view's former slot and size, and the original view fills
                // the wrapper completely. A view that had no parent is wrapped but the wrapper is
                // attached nowhere.
                builder.create();
                
            }
        }
        
    }

}
