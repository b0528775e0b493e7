/*
 * Lets the current device answer one message on a numeric slider and saves the answer as a Parse
 * "MeldingReply" object. The message arrives as the "parseObject" argument. melding checks the
 * installation's "besvarte_meldinger" list and then either locks the controls or wires the submit
 * button. A successful save adds the messageId to that list so the message stays locked later, and
 * a failed save unlocks the controls again. melding also fetches an earlier reply for this message
 * and device and moves the slider to its value.
 */
package com.sellevex.appyard.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.List;

import no.appyard.kristiansand.R;

public class SurveySliderFragment extends Fragment
{
    private AppCompatSeekBar mSeekBar;
    private TextView mSliderValue;
    private Button mButton;

    private ParseInstallation installation;
    private ParseObject parseObject;

    /**
     * Answer value shown to the user; the slider's progress is kept at this value minus one, so
     * the default 3 starts at progress 2.
     */
    private Integer mSeekBarValue = 3;

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_survey_slider, container, false);

        installation = ParseInstallation.getCurrentInstallation();

        // May be null; melding then locks the controls and skips the lookup of an earlier reply.
        parseObject = getArguments().getParcelable("parseObject");

        mButton = rootView.findViewById(R.id.answerSurvey);

        mSliderValue = rootView.findViewById(R.id.sliderValue);
        mSliderValue.setText(mSeekBarValue.toString());

        mSeekBar = rootView.findViewById(R.id.slider);
        mSeekBar.setProgress(mSeekBarValue - 1);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                // Progress starts at 0, so the value is shifted by one: progress 0 shows 1, and
                // progress 4 shows 5.
                mSeekBarValue = progress + 1;
                mSliderValue.setText(mSeekBarValue.toString());
            }

            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) { }
        });

        // Must run after the views are found, because setDisabled touches the button and the
        // slider.
        melding();

        return rootView;
    }

    private void melding()
    {
        // Det viktigste først: Spørre om meldingen kan besvares? Hvis den har vært besvart tidligere, er ikke dette lenger tilfelle
        List besvarteMeldinger = installation.getList("besvarte_meldinger");
        // Locks when there is no message or when its messageId is already in the installation's
        // list; a missing list counts as not yet answered.
        if(parseObject == null || (besvarteMeldinger != null && besvarteMeldinger.contains(parseObject.getString("messageId"))))
        {
            setDisabled();
        }
        else
        {
            // Svarknapp
            mButton.setOnClickListener(view -> {
                // Deaktiver siden man ikke kan sende inn flere ganger. Hvis det oppstår en feil med nettarbeidet aktiveres den igjen
                setDisabled();

                ParseObject messageReply = new ParseObject("MeldingReply");

                // The message stores its type as a string, so it is parsed to an int here; a
                // non-numeric value throws inside this click handler.
                messageReply.put("messageType", Integer.parseInt(parseObject.getString("messageType")));
                messageReply.put("messageId", parseObject.getString("messageId"));
                messageReply.put("langBeskrivelse", parseObject.getString("langBeskrivelse"));
                messageReply.put("tekst", parseObject.getString("tekst"));

                // Ties the reply to this device, and the lookup below filters on the same field.
                messageReply.put("installationObjectId", installation.getObjectId());

                messageReply.put("messageType1Reply", mSeekBarValue);

                messageReply.saveInBackground(e -> {
                    if (e == null)
                    {
                        // Melding sendt inn!
                        installation.add("besvarte_meldinger", parseObject.getString("messageId"));
                        installation.saveInBackground();
                        Toast.makeText(mButton.getContext(), R.string.takkTilbakemelding, Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        // Feilmelding
                        setEnabled();
                        Toast.makeText(mButton.getContext(), R.string.tilbakemeldingFailed, Toast.LENGTH_LONG).show();
                    }
                });
            });
        }

        if(parseObject == null)
        {
            return;
        }

        // Hent et eventuelt tidligere svar
        ParseQuery<ParseObject> query = ParseQuery.getQuery("MeldingReply");
        query.whereEqualTo("messageId", parseObject.getString("messageId"));
        query.whereEqualTo("installationObjectId", installation.getObjectId());

        // Vis tidligere svar (viser at en allerede har besvart denne meldingen)
        query.getFirstInBackground(new GetCallback<ParseObject>()
        {
            @Override
            @SuppressLint("SetTextI18n")
            public void done(final ParseObject obj, final ParseException e) {
                // Only the first matching reply is used; any error, including no match, leaves the
                // slider at its current value.
                if (e == null) {
                    // Sett verdien
                    mSeekBarValue = obj.getInt("messageType1Reply");

                    // Vis svaret
                    mSeekBar.setProgress(mSeekBarValue - 1);
                    mSliderValue.setText(mSeekBarValue.toString());
                }
            }
        });
    }

    /**
     * Called before any answer for an answered message and also at the start of a submit, so one
     * tap cannot send twice. It takes its color from the activity, while setEnabled uses the
     * button's context.
     */
    private void setDisabled()
    {
        // Fjern alle trykkevnene (svarknappen og glidebryteren)
        mButton.setEnabled(false);
        mButton.setText(R.string.svarSendtInn);
        mButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.grey));

        mSeekBar.setEnabled(false);
    }

    private void setEnabled()
    {
        // Aktiver alle trykkevnene (svarknappen og glidebryteren)
        mButton.setEnabled(true);
        mButton.setText(R.string.sendInnSvar);
        mButton.setBackgroundColor(ContextCompat.getColor(mButton.getContext(), R.color.survey));

        mSeekBar.setEnabled(true);
    }
}
