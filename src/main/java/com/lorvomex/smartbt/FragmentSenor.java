/*
 * Holds an image view and can play a short swing on it. When senorAnimation is called, it rotates
 * the image 60 degrees counterclockwise about its centre over 200 ms, slowing toward the end. It
 * must be called only after onCreateView has assigned senor.
 */
package com.lorvomex.smartbt;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

public class FragmentSenor extends Fragment {

    private SmartBT app;

    private ImageView senor;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_senor, container, false);
        senor = (ImageView) v.findViewById(R.id.senor);

        return v;
    }

    public void senorAnimation(){
        Animation anim = getRotateAnimation();
        senor.startAnimation(anim);

    }

    public Animation getRotateAnimation()
    {
        // Because fillAfter is never set, the image returns to its starting angle when the
        // animation ends.
        Animation anim = new RotateAnimation(0f, -60f, Animation.RELATIVE_TO_SELF,0.5f, Animation.RELATIVE_TO_SELF,0.5f);
        DecelerateInterpolator dec = new DecelerateInterpolator();
        anim.setInterpolator(dec);
        anim.setDuration(200);
        return anim;
    }
}
