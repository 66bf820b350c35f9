/*
 * Tab content for AirKiss onboarding inside AddDeviceActivity. It inflates fragment_air_kiss, and
 * its one button opens CommonDialogActivity in AIR_KISS mode with null for the last two arguments.
 * The click listener is attached by the generated AirKissFragment_ViewBinding when ButterKnife
 * binds in onViewCreated.
 */
package com.zenlavan.chiyun.nest.networksetting.adddevice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenlavan.chiyun.R;
import com.zenlavan.chiyun.base.CMFragment;
import com.zenlavan.chiyun.enums.ConfigType;

public class AirKissFragment extends CMFragment {


    /**
     * Fragments need a public no-argument constructor so the framework can recreate them after a
     * configuration change or process restart.
     */
    public AirKissFragment() {
        // Required empty public constructor
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_air_kiss, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding needs the inflated view, so it happens here rather than in onCreate; without it
        // the go-to-AirKiss tap reaches no handler.
        ButterKnife.bind(this,view);
        initViews(view);
    }

    private void initViews(View view) {
        
    }

    @OnClick(R.id.tv_go_to_air_kiss)
    public void onClick(View view) {
        // The id check repeats the annotation's filter. The host CMActivity is what
        // CommonDialogActivity.enter launches from.
        if (view.getId() == R.id.tv_go_to_air_kiss) {
            CommonDialogActivity.enter(getCMActivity(), ConfigType.AIR_KISS,null,null);
        }
    }
}
