/*
 * Lets the user write one message for the presidents and secretaries of the associations passed in
 * the LIST extra, and shows how many SMS it would cost. Every checkbox click and text change
 * recomputes msgCount and the character counter. The send button asks for confirmation and shows
 * that count, and confirming closes the screen. Two helpers send a message to one number, either
 * split into parts through SmsManager or as a single text.
 */
package com.garrario.smartvillage;

import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.garrario.smartvillage.model.Association;

import java.util.ArrayList;
import java.util.List;

public class AssociationSMSactivity extends AppCompatActivity {

    private TextView tvMsgCount;
    private EditText etMessage;
    private CheckBox cbPresident, cbSecretery;
    private Button sendBtn;
    private List<Association> associationList = new ArrayList<>();
    /**
     * Total SMS estimate from the last recomputation. It stays 0 until a checkbox click or a text
     * change runs UpdateNumberOfMessagesWarning.
     */
    int msgCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.association_smsactivity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Both the count and the confirmation loop read this list, and its size scales the
        // estimate.
        associationList = (List<Association>) getIntent().getSerializableExtra("LIST");
        tvMsgCount = (TextView) findViewById(R.id.tvmsgCount);
        etMessage = (EditText) findViewById(R.id.etMessage);
        cbPresident = (CheckBox) findViewById(R.id.cbPresident);
        cbSecretery = (CheckBox) findViewById(R.id.cbSecretery);
        sendBtn = (Button) findViewById(R.id.btnSend);

        // Checkbox clicks and every edit recompute the estimate, so the dialog reflects the
        // current selection.
        cbPresident.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateNumberOfMessagesWarning();
            }
        });

        cbSecretery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateNumberOfMessagesWarning();
            }
        });

        etMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void afterTextChanged(Editable s) {
                UpdateNumberOfMessagesWarning();
            }
        });

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String contDetail = "";
                contDetail = etMessage.getText().toString().trim();
                AlertDialog.Builder builder = new AlertDialog.Builder(AssociationSMSactivity.this);
                builder.setTitle("SMS Warning");
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                // The dialog reports msgCount as it was last computed and does not recompute it
                // here.
                builder.setMessage(msgCount + " SMS messages\nSMS Rates Apply..." + "\nAre you sure want to send SMS?");
                builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if(etMessage.getText().toString().trim().length() > 1) {
                            for (Association asso: associationList) {
                                if(cbPresident.isChecked()) {
                                }
                                if(cbSecretery.isChecked()) {
                                }
                            }
                        }
                        // Reached on YES whatever the message length, so confirming always closes
                        // the screen.
                        finish();
                    }
                });
                builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // User cancelled the dialog
                    }
                });
                builder.create().show();
            }
        });
    }

    /**
     * msgCount is recipients per association times number of associations times 160-character
     * pages. For example, with both boxes checked, 5 associations and 200 trimmed characters:
     * pages = (200 - 1) / 160 + 1 = 2, so msgCount = 2 * 5 * 2 = 20.
     */
    private void UpdateNumberOfMessagesWarning(){
        msgCount = 0;
        if(cbPresident.isChecked()) {
            msgCount++;
        }
        if(cbSecretery.isChecked()) {
            msgCount++;
        }
        // Integer division plus one: 0 to 160 characters count as 1 page, 161 to 320 as 2.
        int smsPage = (etMessage.getText().toString().trim().length() - 1) / 160;
        smsPage++;
        // Shows the characters left in the last page and the page count. The subtraction runs
        // before the string join, so 200 characters show "120(2)". An empty message shows
        // "160(1)", because (0 - 1) / 160 truncates to 0.
        tvMsgCount.setText((160 * smsPage) - etMessage.getText().toString().trim().length() + "(" + Integer.toString(smsPage) + ")");
        // Scales the per-association recipient count by the number of associations and pages. With
        // no box checked the total is 0.
        msgCount = msgCount * associationList.size() * smsPage;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up arrow enabled in onCreate just closes this screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Splits strMsg with divideMessage, sends all parts to one number and toasts either the part
     * count or the exception message. The two version checks are complementary, so exactly one
     * branch runs. On API 22 and above the message goes through the default SMS subscription.
     */
    private void sendMultipartSMSMessage(String PhoneNumber, String strMsg) {
        if (Build.VERSION.SDK_INT >=
                Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                SmsManager smgr =
                        SmsManager.getSmsManagerForSubscriptionId(
                                SmsManager.getDefaultSmsSubscriptionId());
                // Send SMS
                ArrayList<String> list = smgr.divideMessage(strMsg);
                smgr.sendMultipartTextMessage(PhoneNumber, null, list, null, null);
                Toast.makeText(getApplicationContext(), list.size() + " SMS sent to " + PhoneNumber, Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), e.getMessage() + " SMS faild to " + PhoneNumber + ", please try again.", Toast.LENGTH_LONG).show();
                return;
            }
        }

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                SmsManager smsManager = SmsManager.getDefault();
                ArrayList<String> list = smsManager.divideMessage(strMsg);
                smsManager.sendMultipartTextMessage(PhoneNumber, null, list, null, null);
                Toast.makeText(getApplicationContext(), list.size() + " SMS sent to " + PhoneNumber, Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), e.getMessage() + " SMS faild to " + PhoneNumber + ", please try again.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Sends strMsg as one text without splitting, passing a PendingIntent for MemberSMSactivity as
     * the sentIntent argument. Any exception becomes a failure toast.
     */
    private void sendSMSMessage(String PhoneNumber, String strMsg) {
        try {
            Intent intent = new Intent(getApplicationContext(), MemberSMSactivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
            // Send SMS
            SmsManager smsManager = SmsManager.getDefault();
            smsManager.sendTextMessage(PhoneNumber, null, strMsg, pendingIntent, null);
            Toast.makeText(getApplicationContext(), "SMS sent to " + PhoneNumber, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "SMS faild to " + PhoneNumber + ", please try again.", Toast.LENGTH_LONG).show();
        }
    }
}
