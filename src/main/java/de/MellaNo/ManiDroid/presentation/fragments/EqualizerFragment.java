/*
 * Shows a full-screen dialog for adjusting the music player's audio equalizer. When the view is
 * created, the fragment gets the shared activity view model and observes its music player service.
 * Each emitted service builds the controls into the root layout. For each band this adds a
 * centre-frequency label and a row with min and max dB labels around a seek bar that writes its
 * band level straight to the equalizer. A reset button sets every band to zero, and a save button
 * asks the service to store the settings and then closes the dialog.
 */
package de.MellaNo.ManiDroid.presentation.fragments;

import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import de.MellaNo.ManiDroid.R;
import de.MellaNo.ManiDroid.presentation.activities.manidroid.ManiDroidViewModel;
import de.MellaNo.ManiDroid.services.AnalyticsEventLogger;
import de.MellaNo.ManiDroid.services.player.MusicPlayerService;

public class EqualizerFragment extends DialogFragment {

    private ManiDroidViewModel eboxModel;

	public static EqualizerFragment instance() {
        EqualizerFragment fragment=new EqualizerFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the app theme rather than a dialog theme, so the dialog takes the look of a normal
        // screen.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.equalizer,container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AnalyticsEventLogger.logGotoFragment(getContext(),"Equalizer");

        this.eboxModel = new ViewModelProvider(getActivity()).get(ManiDroidViewModel.class);
        // Scoped to the view lifecycle so the observer stops when the view is destroyed. The cast
        // requires the root of R.layout.equalizer to be a LinearLayout, because the controls are
        // added to it.
        eboxModel.getMusicPlayerService().observe(getViewLifecycleOwner(), mp->initialize((LinearLayout)(view),mp));
    }

    /**
     * Builds all controls in code from the equalizer's own band count and level range, so nothing
     * is fixed per device. Band levels are in millibels.
     */
    private void initialize(LinearLayout rootView, MusicPlayerService musicPlayerService) {
        final Equalizer equalizer = musicPlayerService.getEqualizer();

        final short bands=equalizer.getNumberOfBands();

        final short minEQLevel = equalizer.getBandLevelRange()[0];
        final short maxEQLevel = equalizer.getBandLevelRange()[1];
        for (short i = 0; i<bands; i++) {
            final short band=i;
            TextView eqFreqTextView = new TextView(getActivity());
            eqFreqTextView.setLayoutParams(new
                    ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            eqFreqTextView.setGravity(Gravity.CENTER_HORIZONTAL);
            // getCenterFreq returns milliHertz, so integer division by 1000 gives whole hertz. For
            // example, 60000 becomes 60 Hz.
            eqFreqTextView.setText((equalizer.getCenterFreq(band) / 1000) + " Hz");

            rootView.addView(eqFreqTextView);

            LinearLayout eqRow = new LinearLayout(getActivity());
            eqRow.setOrientation(LinearLayout.HORIZONTAL);
            eqRow.setLayoutParams(new
                    ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView minDbTextView = new TextView(getActivity());
            minDbTextView.setLayoutParams(new
                    ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Millibels divided by 100 give decibels, truncated toward zero. A minimum of -1500
            // shows as -15 dB.
            minDbTextView.setText((minEQLevel / 100) + " dB");

            TextView maxDbTextView = new TextView(getActivity());
            maxDbTextView.setLayoutParams(new
                    ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            maxDbTextView.setText((maxEQLevel / 100) + " dB");

            LinearLayout.LayoutParams layoutParams = new
                    LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            // Weight 1 lets the bar take the row width left after the two dB labels.
            layoutParams.weight = 1;
            SeekBar bar = new AppCompatSeekBar(getActivity());
            // The tag lets the reset handler find this bar again with findViewWithTag.
            bar.setTag("SeekBar"+i);
            bar.setLayoutParams(layoutParams);
            // SeekBar progress starts at 0, so band levels are shifted by minEQLevel
            bar.setMax(maxEQLevel - minEQLevel);
            // The listener is attached only after the start position is set, so setting up the bar
            // writes nothing back to the equalizer.
            bar.setProgress(-minEQLevel+equalizer.getBandLevel(band));
            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar)
                {}

                @Override
                public void onStartTrackingTouch(SeekBar seekBar)
                {}

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser)
                {
                    // Undoes the shift made when setting progress. This also runs for programmatic
                    // setProgress calls, such as reset, where progress -minEQLevel maps back to
                    // level 0.
                    equalizer.setBandLevel(band, (short) (minEQLevel + progress));
                }

            });

            eqRow.addView(minDbTextView);
            eqRow.addView(bar);
            eqRow.addView(maxDbTextView);

            rootView.addView(eqRow);

        }

        LinearLayout buttonRow = new LinearLayout(getActivity());
        LinearLayout.LayoutParams buttonRowLayoutParams = new
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        buttonRow.setLayoutParams(buttonRowLayoutParams);

        rootView.addView(buttonRow);

        Button resetButton=new Button(getActivity(),null,R.attr.borderlessButtonStyle);
        resetButton.setText("Zurücksetzen");
        resetButton.setOnClickListener(v -> {
            // Sets every band to 0 mB and moves each bar to the position for level 0. With
            // -1500..1500 that is progress 1500.
            for (short i = 0; i<bands; i++) {
                equalizer.setBandLevel(i, (short) 0);
                SeekBar seekBar=rootView.findViewWithTag("SeekBar"+i);
                seekBar.setProgress(-minEQLevel);
            }
        });
        LinearLayout.LayoutParams resetParams = new
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,1);
        resetButton.setLayoutParams(resetParams);
        buttonRow.addView(resetButton);


        Button closeButton=new Button(getActivity(),null,R.attr.borderlessButtonStyle);
        closeButton.setText("Speichern");
        closeButton.setOnClickListener(v -> {
            // The band levels were already applied as the bars moved. Saving only asks the service
            // to persist them before the dialog closes.
            musicPlayerService.storeEqualizerSettings();
            dismiss();
        });
        LinearLayout.LayoutParams closeParams = new
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,1);
        closeButton.setLayoutParams(closeParams);
        buttonRow.addView(closeButton);
    }
}
