/*
 * Works on a list of Member objects passed in the intent, in one of three modes chosen by the
 * "Option" extra: 1 sends an SMS text to members, 2 gathers mobile numbers, and any other value
 * gathers email addresses. Each mode acts only on members whose 1-based position lies between the
 * start and end fields, inclusive; the end defaults to the list size. In SMS mode
 * UpdateNumberOfMessagesWarning turns the text length and the range into an estimated message
 * count, stored in msgCount and shown in a confirmation dialog before anything is sent. The
 * gathering modes join the matching values with ";", copy them to the clipboard and show them in
 * the message box.
 */
package com.garrario.smartvillage;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.garrario.smartvillage.model.Member;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MemberSMSactivity extends AppCompatActivity {
        private TextView tvMsgCount;
        private EditText etMessage, etStart, etEnd;
        private Button sendBtn;
        /**
         * Written by UpdateNumberOfMessagesWarning and read by the SMS confirmation dialog.
         */
        int msgCount = 0;
        /**
         * Mode selector; 1 (SMS) is the default when the extra is absent.
         */
        int Option = 1;

        private List<Member> memberList = new ArrayList<>();

        private String AssoShortName;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.member_smsactivity);
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            Intent myIntent = getIntent();
            AssoShortName = myIntent.getStringExtra("ShortName");
            // The caller has to supply the list, since its size is read just below.
            memberList = (List<Member>) myIntent.getSerializableExtra("LIST");
            Option = myIntent.getIntExtra("Option", 1);

            etStart = (EditText) findViewById(R.id.etStart);
            etEnd = (EditText) findViewById(R.id.etEnd);
            // The end field starts at the list size so that the whole list is selected; the start
            // comes from the layout.
            etEnd.setText(String.valueOf(memberList.size()));
            tvMsgCount = (TextView) findViewById(R.id.tvmsgCountRes);
            etMessage = (EditText) findViewById(R.id.etMessageRes);
            sendBtn = (Button) findViewById(R.id.btnSendRes);

            if (Option == 1) {
                setTitle("SMS to " + AssoShortName);

                // Recomputes the count on every edit of the message text.
                etMessage.addTextChangedListener(new TextWatcher() {
                    public void afterTextChanged(Editable s) {
                        try {
                            UpdateNumberOfMessagesWarning();
                        } catch (NumberFormatException e) {
                            // Start or end is blank or not a number: the count waits until both hold numbers.
                        }
                    }

                    public void beforeTextChanged(CharSequence s, int start,int count, int after) {
                    }

                    public void onTextChanged(CharSequence s, int start,int before, int count) {
                    }
                });

                sendBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            // Recomputing before the dialog makes msgCount match the current
                            // fields, and invalid numbers stop the click here before the dialog
                            // opens.
                            UpdateNumberOfMessagesWarning();
                        } catch (NumberFormatException e) {
                            Toast.makeText(MemberSMSactivity.this, "Please enter valid numbers ...", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(MemberSMSactivity.this);
                        builder.setTitle("Group SMS Warning");
                        builder.setIcon(android.R.drawable.ic_dialog_alert);
                        builder.setMessage(msgCount  + " SMS messages\n" + "SMS Rates Apply...\n" + "Are you sure want to send SMS?");
                        builder.setPositiveButton("YES", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which) {
                                String msgText = etMessage.getText().toString().trim();
                                // Positions are 1-based and inclusive: start 3 and end 5 select
                                // the third, fourth and fifth members.
                                int iStart = Integer.valueOf(etStart.getText().toString());
                                int iEnd = Integer.valueOf(etEnd.getText().toString());

                                int MsgLen = msgText.length();

                                int iCount = 1;

                                // The trimmed text needs at least two characters; otherwise
                                // nothing is sent, but the screen still closes.
                                if (MsgLen > 1) {

                                    for (Member member : memberList) {
                                        if (iCount >= iStart && iCount <= iEnd) {
                                            // Members whose numbers fail the ten-digit check are
                                            // skipped without any notice.
                                            if (IsValidMobileNo(member.getMobileNo())) {
                                                sendMultipartSMSMessage(member.getMobileNo(), msgText);
                                            }
                                        }
                                        iCount++;
                                    }
                                }

                                finish();
                            }
                        });
                        builder.setNegativeButton("NO", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                            }
                        });

                        AlertDialog ad = builder.create();
                        ad.show();
                    }
                });

            } else if (Option == 2) {
                setTitle("Mobile nos from " + AssoShortName);

                tvMsgCount.setVisibility(View.GONE);
                sendBtn.setText("Get Mobile Nos. " );
                etMessage.setHint("");

                sendBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            GetAllMobileNos();
                        } catch (NumberFormatException e) {
                            Toast.makeText(MemberSMSactivity.this, "Please enter valid numbers ...", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } else {
                setTitle("Email IDs from " + AssoShortName);

                tvMsgCount.setVisibility(View.GONE);
                sendBtn.setText("Get Email IDs. " );
                etMessage.setHint("");

                sendBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            GetAllEmailIDs();
                        } catch (NumberFormatException e) {
                            Toast.makeText(MemberSMSactivity.this, "Please enter valid numbers ...", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }

    /**
     * matches() requires the whole string to be exactly ten digits, so "0123456789" passes while
     * "+10123456789" or "01234 56789" fail.
     */
    private boolean IsValidMobileNo(String Mobile_No) {
            Pattern p = Pattern.compile("\\d{10}");
            Matcher m = p.matcher(Mobile_No);
            if (!m.matches()) {
                return false;
            } else {
                return true;
            }
        }

        /**
         * Estimates the SMS count as (len / 160 + 1) parts per recipient times the range size. For
         * example, 200 characters give 2 parts, and with start 1 and end 10 that is 20 messages;
         * the label then shows 2*160-200 = 120 characters left and "(2)". Exactly 160 characters
         * already count as 2 parts. Non-numeric start or end fields throw NumberFormatException to
         * the caller.
         */
        private void UpdateNumberOfMessagesWarning() {
            int MsgLen = etMessage.getText().toString().trim().length();

            int iMsgPartCount = (MsgLen / 160) + 1;

            int iStart = Integer.valueOf(etStart.getText().toString());
            int iEnd = Integer.valueOf(etEnd.getText().toString());

            msgCount = (iEnd - iStart + 1) * iMsgPartCount;

            tvMsgCount.setText(((iMsgPartCount * 160) - etMessage.getText().toString().trim().length()) + "(" + Integer.toString(iMsgPartCount) + ")");
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                this.finish();
                return true;
            }
            return super.onOptionsItemSelected(item);
        }

        /**
         * divideMessage splits the text into SMS-sized parts, and sendMultipartTextMessage is
         * given no sent or delivery intents, so the toast only reports that the parts were handed
         * to the system. Any exception becomes a toast that names the number.
         */
        private void sendMultipartSMSMessage(String phoneNumber, String Message) {

            // From API 22 the manager for the default SMS subscription is used; older versions use
            // getDefault.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                try {
                    SmsManager smsManager = SmsManager.getSmsManagerForSubscriptionId(SmsManager.getDefaultSmsSubscriptionId());
                    ArrayList<String> parts = smsManager.divideMessage(Message);
                    smsManager.sendMultipartTextMessage(phoneNumber, null, parts, null, null);
                    Toast.makeText(getApplicationContext(), parts.size() + " " + "SMS sent to " + phoneNumber, Toast.LENGTH_LONG).show();
                } catch (Exception ex) {
                    Toast.makeText(getApplicationContext(), ex.getMessage() + " " + "SMS faild to " + phoneNumber + ", please try again.", Toast.LENGTH_LONG).show();
                    // The two version conditions exclude each other, so only one send branch runs
                    // per call.
                    return;
                }
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
                try {
                    SmsManager smsManager = SmsManager.getDefault();
                    ArrayList<String> parts = smsManager.divideMessage(Message);
                    smsManager.sendMultipartTextMessage(phoneNumber, null, parts, null, null);
                    Toast.makeText(getApplicationContext(), parts.size() + " " + "SMS sent to " + phoneNumber, Toast.LENGTH_LONG).show();
                } catch (Exception ex) {
                    Toast.makeText(getApplicationContext(), ex.getMessage() + " " + "SMS faild to " + phoneNumber + ", please try again.", Toast.LENGTH_LONG).show();
                }
            }
        }

        /**
         * Uses the same 1-based inclusive range and takes any number longer than 8 characters, a
         * looser rule than the ten-digit check used for SMS. Two matches give "n1;n2;", with a
         * trailing separator.
         */
        private void GetAllMobileNos() {
            Integer iStart = Integer.valueOf(etStart.getText().toString());
            Integer iEnd = Integer.valueOf(etEnd.getText().toString());

            int iCount = 1;
            String clipData = "";

            for (Member prsn : memberList) {
                if (iCount >= iStart && iCount <= iEnd) {
                    if (prsn.getMobileNo().length() > 8) {
                        clipData += prsn.getMobileNo() + ";";
                    }
                }
                iCount++;
            }

            // The joined text replaces the primary clip and is also put in the message box so it
            // can be seen.
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("text", clipData);
            clipboard.setPrimaryClip(clip);

            etMessage.setText(clipData);
        }

    /**
     * Same range and joining as GetAllMobileNos, but keeps only entries that pass
     * isValidEmailAddress.
     */
    private void GetAllEmailIDs() {
        Integer iStart = Integer.valueOf(etStart.getText().toString());
        Integer iEnd = Integer.valueOf(etEnd.getText().toString());

        int iCount = 1;
        String clipData = "";

        for (Member prsn : memberList) {
            if (iCount >= iStart && iCount <= iEnd) {
                if (isValidEmailAddress(prsn.getEmailId())) {
                    clipData += prsn.getEmailId() + ";";
                }
            }
            iCount++;
        }

        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("text", clipData);
        clipboard.setPrimaryClip(clip);

        etMessage.setText(clipData);
    }

    public boolean isValidEmailAddress(String email) {
        String regex = "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";
        return Pattern.compile(regex).matcher(email).matches();
    }

        /**
         * Returns "FamilyHead, HouseId" of the first member whose email equals emailId exactly, or
         * an empty string if none matches.
         */
        private String GetMssageUserName(String emailId)
        {
            String  personName = "";

            for (Member prsn : memberList)
            {
                if (emailId.equals(prsn.getEmailId())) {
                    personName = prsn.getFamilyHead() + ", " + prsn.getHouseId();
                    break;
                }
            }
            return personName;
        }
}
