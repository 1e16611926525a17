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
                
                MaterialRippleLayout.c_2 builder = MaterialRippleLayout.a(views[i]);
                
                builder.c = views[i].getContext().getResources().getColor(R.color.ripple_color);
                builder.d = true;
                builder.e = true;
                builder.h = 51f; //(255.0 * 20)/ 100.0
                builder.f = 5f;
                
                MaterialRippleLayout rippleView = new MaterialRippleLayout(builder.a);
                rippleView.setRippleColor(builder.c);
                rippleView.setDefaultRippleAlpha((int) builder.h);
                rippleView.setRippleDelayClick(builder.i);
                rippleView.setRippleDiameter((int) MaterialRippleLayout.a(builder
                        .a.getResources(), builder.f));
                rippleView.setRippleDuration(builder.g);
                rippleView.setRippleFadeDuration(builder.j);
                rippleView.setRippleHover(builder.e);
                rippleView.setRipplePersistent(builder.k);
                rippleView.setRippleOverlay(builder.d);
                rippleView.setRippleBackground(builder.l);
                rippleView.setRippleInAdapter(builder.m);
                rippleView.setRippleRoundedCorners((int) MaterialRippleLayout.a(builder.a
                        .getResources(), builder.n));

               
                // The old layout params and child index are captured before removal, so the
                // wrapper takes the view's former slot and size.
                ViewGroup.LayoutParams layoutParams = builder.b.getLayoutParams();
                ViewGroup parent = (ViewGroup) builder.b.getParent();

                if (parent != null && parent instanceof MaterialRippleLayout) {
                    throw new IllegalStateException(
                            "MaterialRippleLayout could not be created: parent of the view already is a MaterialRippleLayout");
                }

                int index = 0;
                if (parent != null) {
                    index = parent.indexOfChild(builder.b);
                    // The view must leave its parent first, because a View can have only one
                    // parent and addView would throw.
                    parent.removeView(builder.b);
                }

                // The original view fills the wrapper completely.
                rippleView.addView(builder.b, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

               
                // A view that had no parent is wrapped but the wrapper is attached nowhere.
                if (parent != null) {
                    parent.addView(rippleView, index, layoutParams);
                }
                
            }
        }
        
    }

}
