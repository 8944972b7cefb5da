/*
 * Shows a full-screen dimming layout. A tap anywhere on it pops the back stack entry named after
 * SewingMachineListFragment together with every entry above it.
 */
package com.eldarex.projectreader.Fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eldarex.projectreader.R;

public class DimFragment extends Fragment{

    private ConstraintLayout container;

    public static DimFragment newInstance(){
        return new DimFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dim, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupContainer(view);
    }

    private void setupContainer(View view){
        container = (ConstraintLayout) view.findViewById(R.id.dim_container);
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If no back stack entry carries that name, popBackStackImmediate returns false,
                // nothing is removed and the tap has no visible effect.
                getActivity().getSupportFragmentManager().popBackStackImmediate(SewingMachineListFragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        });
    }
}
