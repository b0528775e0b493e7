/*
 * Lets the current device answer one message with free text and saves it as a Parse "MeldingReply"
 * object. melding reads the "parseObject" argument and locks the input if there is no message or
 * its messageId is already in the installation's "besvarte_meldinger" list; otherwise it wires the
 * submit button. Empty text is refused with a toast before anything is sent. A successful save
 * records the messageId on the installation, and a failed one unlocks the input. An earlier reply
 * for this message and device, if found, is written back into the text field.
 */
package com.sellevex.appyard.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.List;

import no.appyard.kristiansand.R;

public class SurveyTextareaFragment extends Fragment
{
    private EditText mEditText;
    private Button mButton;

    private ParseInstallation installation;
    private ParseObject parseObject;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_survey_textarea, container, false);

        installation = ParseInstallation.getCurrentInstallation();

        // May be null, in which case the input is locked and no earlier reply is fetched.
        parseObject = getArguments().getParcelable("parseObject");

        mButton = rootView.findViewById(R.id.answerSurvey);
        mEditText = rootView.findViewById(R.id.surveyTextarea);

        // Needs mButton and mEditText already found, since it may call setDisabled at once.
        melding();

        return rootView;
    }

    private void melding()
    {
        // Det viktigste først: Spørre om meldingen kan besvares? Hvis den har vært besvart tidligere, er ikke dette lenger tilfelle
        List besvarteMeldinger = installation.getList("besvarte_meldinger");
        if(parseObject == null || (besvarteMeldinger != null && besvarteMeldinger.contains(parseObject.getString("messageId"))))
        {
            setDisabled();
        }
        else
        {
            // Svarknapp
            mButton.setOnClickListener(view -> {
                String answer = mEditText.getText().toString();
                // Empty or null text shows a toast and leaves the controls unlocked, so nothing is
                // sent and the user can try again; text made only of spaces is not empty and is
                // sent.
                if (TextUtils.isEmpty(answer))
                {
                    Toast.makeText(getActivity(), R.string.tomTekst, Toast.LENGTH_LONG).show();
                }
                else
                {
                    // Deaktiver siden man ikke kan sende inn flere ganger. Hvis det oppstår en feil med nettarbeidet aktiveres den igjen
                    setDisabled();

                    ParseObject messageReply = new ParseObject("MeldingReply");

                    // messageType is kept as a string on the message and parsed to an int; a
                    // non-numeric value throws inside the click handler.
                    messageReply.put("messageType", Integer.parseInt(parseObject.getString("messageType")));
                    messageReply.put("messageId", parseObject.getString("messageId"));
                    messageReply.put("langBeskrivelse", parseObject.getString("langBeskrivelse"));
                    messageReply.put("tekst", parseObject.getString("tekst"));

                    messageReply.put("installationObjectId", installation.getObjectId());

                    // The text is read when the button is tapped; later edits cannot reach this
                    // reply because the field is locked from here on.
                    messageReply.put("messageType3Reply", answer);

                    messageReply.saveInBackground(e -> {
                        if (e == null)
                        {
                            // Melding sendt inn!
                            installation.add("besvarte_meldinger", parseObject.getString("messageId"));
                            // The messageId added just above is what locks this message on the
                            // next visit; this save has no callback.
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
                }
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
            public void done(final ParseObject obj, final ParseException e) {
                // Only the first matching reply is used; on any error, including no match, the
                // field keeps what it already had.
                if (e == null)
                {
                    // Vis svaret
                    mEditText.setText(obj.getString("messageType3Reply"));
                }
            }
        });
    }

    /**
     * Also used at the start of a submit; the color comes from the activity here, but from the
     * button's context in setEnabled.
     */
    private void setDisabled()
    {
        // Fjern alle trykkevnene (svarknappen og tekstfeltet)
        mButton.setEnabled(false);
        mButton.setText(R.string.svarSendtInn);
        mButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.grey));

        mEditText.setEnabled(false);
    }

    private void setEnabled()
    {
        // Aktiver alle trykkevnene (svarknappen og tekstfeltet)
        mButton.setEnabled(true);
        mButton.setText(R.string.sendInnSvar);
        mButton.setBackgroundColor(ContextCompat.getColor(mButton.getContext(), R.color.survey));

        mEditText.setEnabled(true);
    }
}
