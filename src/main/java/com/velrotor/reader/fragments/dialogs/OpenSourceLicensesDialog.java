/*
 * Shows a dialog with a title, the licence text from a string resource and an OK button, styled
 * with the settings dialog theme.
 */
package com.velrotor.reader.fragments.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.velrotor.reader.R;

/**
 * The open-source libraries the app uses, with their licences.
 */
public class OpenSourceLicensesDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null listener on the positive button leaves it doing nothing but dismissing the
        // dialog.
        return new MaterialAlertDialogBuilder(requireContext(), R.style.SettingsDialogTheme)
                .setTitle(R.string.OPEN_SOURCE_TITLE)
                .setMessage(R.string.open_source_licenses)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
