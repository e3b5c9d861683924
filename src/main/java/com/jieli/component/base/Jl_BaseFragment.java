package com.jieli.component.base;

import androidx.fragment.app.Fragment;

/**
 * Base of the Jieli library screens' fragments.
 */
public class Jl_BaseFragment extends Fragment {
}
