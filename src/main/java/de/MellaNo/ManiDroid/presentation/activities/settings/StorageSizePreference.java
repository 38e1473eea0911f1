/*
 * Lets the user pick an offline storage size in bytes, either with a 0–100 slider over the total
 * size of the download directory's volume or by typing a human-readable size. The field
 * mCurrentValue holds the state for the whole dialog. It is loaded from the persisted or XML
 * default value, and when it is 0 the dialog seeds it with the space the offline data needs now.
 * The slider and the text field both update it while the dialog is open. OK persists it and Cancel
 * reloads the stored value. The DaoPool is injected in the constructor, before any dialog is
 * bound.
 */
package de.MellaNo.ManiDroid.presentation.activities.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import de.MellaNo.ManiDroid.AppController;
import de.MellaNo.ManiDroid.R;
import de.MellaNo.ManiDroid.Utilities;
import de.MellaNo.ManiDroid.services.ManitobaDataProvider;
import de.MellaNo.ManiDroid.services.dao.DaoPool;
import de.MellaNo.ManiDroid.services.helper.DownloaderLookup;

import java.io.File;

import javax.inject.Inject;

public class StorageSizePreference extends DialogPreference {
    @Inject
    DaoPool daoPool;
    /**
     * Byte count the dialog shows and edits; 0 means nothing was chosen yet.
     */
    private long mCurrentValue;

    public StorageSizePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must run before onBindDialogView, which passes daoPool to countNeededOfflineSpace.
        AppController.getInstance().getAppComponent().inject(this);
        setDialogLayoutResource(R.layout.pref_storage_size);
        setPositiveButtonText(android.R.string.ok);
        setNegativeButtonText(android.R.string.cancel);
        setDialogIcon(R.drawable.ic_sd_storage_black_18dp);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        File storageDir = DownloaderLookup.getInstance().getDownloadDirectory();
        long currentlyNeeded = ManitobaDataProvider.countNeededOfflineSpace(daoPool);
        // This is the volume's total size, not its free space, and slider position 100 maps to it.
        long availableSpace = storageDir.getTotalSpace();
        SeekBar storageSeekBar = view.findViewById(R.id.storage_size);
        TextView currentlyUsed = view.findViewById(R.id.current_storage_size);
        EditText storageSizeValue = view.findViewById(R.id.storage_size_value);
        // Enter or IME Done parses the typed size into bytes and moves the slider. Once the
        // listener below is registered, a changed position makes onProgressChanged rewrite
        // mCurrentValue at whole-percent precision: with 64,000,000,000 total, a typed
        // 1,500,000,000 gives position 2 and then a value of 1,280,000,000. Returning false leaves
        // the event to default handling.
        storageSizeValue.setOnEditorActionListener((view1, actionId, event) -> {
            boolean didPressEnterKey = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
            boolean didTapActionDone = actionId == EditorInfo.IME_ACTION_DONE;
            if (didPressEnterKey || didTapActionDone) {
                mCurrentValue = Utilities.parseHumanReadableByteCount(view1.getText().toString());
                storageSeekBar.setProgress(percentageOf(mCurrentValue, availableSpace));
            }
            return false;
        });

        // With nothing chosen or persisted yet, the dialog starts from what the offline data
        // currently needs.
        if (mCurrentValue == 0) {
            mCurrentValue = currentlyNeeded;
        }
        currentlyUsed.setText(Utilities.humanReadableByteCount(currentlyNeeded, false));
        // The field shows at most the volume size, but mCurrentValue keeps a larger value until
        // the slider or Enter changes it.
        storageSizeValue.setText(Utilities.humanReadableByteCount(Math.min(mCurrentValue, availableSpace), false));
        storageSeekBar.setMax(100);
        // The position is set before the change listener is registered, so this seeding cannot
        // round mCurrentValue.
        storageSeekBar.setProgress(percentageOf(mCurrentValue, availableSpace));

        storageSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The multiplication happens in long arithmetic: position 25 on 64,000,000,000
                // gives 16,000,000,000.
                mCurrentValue = progress * availableSpace / 100;
                storageSizeValue.setText(Utilities.humanReadableByteCount(mCurrentValue, false));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * The slider's position for value on a volume of availableSpace bytes. A missing directory or
     * unmounted storage has a total space of 0: the slider stays at 0.
     */
    private static int percentageOf(long value, long availableSpace) {
        // The value is capped at the volume size before scaling: 1,500,000,000 on 64,000,000,000
        // gives 150,000,000,000 / 64,000,000,000 = 2.
        return availableSpace == 0 ? 0 : (int) (Math.min(value, availableSpace) * 100 / availableSpace);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            // The persistLong override below also stores the value in mCurrentValue.
            persistLong(mCurrentValue);
        } else {
            // Cancel drops the value the slider or the field set, back to the stored one.
            mCurrentValue = getPersistedLong(0);
        }
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        if (restoreValue) {
            mCurrentValue = getPersistedLong(0);
        } else {
            // defaultValue is the Long built by onGetDefaultValue, unboxed here.
            mCurrentValue = (long) defaultValue;
            persistLong(mCurrentValue);
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The XML default is read as an int, so it must fit in int range; it is boxed as Long to
        // match the cast in onSetInitialValue.
        return (long) a.getInt(index, 0);
    }

    @Override
    protected boolean persistLong(long value) {
        // Keeps the field equal to whatever was last written to storage.
        mCurrentValue = value;
        return super.persistLong(value);
    }

}
