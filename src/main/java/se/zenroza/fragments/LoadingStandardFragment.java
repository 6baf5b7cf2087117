/*
 * Dialog fragment that shows one line of loading text with no title bar, taken from its arguments
 * bundle.
 */
package se.zenroza.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import se.zenroza.bt.R;

public class LoadingStandardFragment extends DialogFragment
{
    TextView textLoading;
    int showStatus;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_loading_standard, container);
        // The arguments bundle must be set before the fragment is shown; a missing "loadingText"
        // key gives null text.
        String loadingtext = getArguments().getString("loadingText");

        textLoading = (TextView) view.findViewById(R.id.loading_standard_text);
        textLoading.setText(loadingtext);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Set to 1 once the view has been built.
        showStatus = 1;

        return view;
    }
}
