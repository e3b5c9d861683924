package com.jieli.component.base;

import androidx.fragment.app.Fragment;

/**
 * Base of the bundled libraries' screen fragments.
 */
public class Jl_BaseFragment extends Fragment {
}
