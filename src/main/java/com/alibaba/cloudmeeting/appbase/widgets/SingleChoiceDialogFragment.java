/*
 * A bottom-sheet dialog fragment that inflates the single-choice layout and keeps references to
 * its title view and choice container.
 */
package com.alibaba.cloudmeeting.appbase.widgets;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.cloudmeeting.appbase.R;

public class SingleChoiceDialogFragment extends BottomSheetDialogFragment {
    private TextView titleView;
    private LinearLayout choiceContainer;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated with no parent, so the root layout params are not taken from
        // container. Both fields stay null until this method has run.
        View view = inflater.inflate(R.layout.layout_single_choice_container, null);
        titleView = view.findViewById(R.id.title);
        choiceContainer = view.findViewById(R.id.choiceContainer);
        return view;
    }

    public void setChoices(String[] choices) {
    }

}
