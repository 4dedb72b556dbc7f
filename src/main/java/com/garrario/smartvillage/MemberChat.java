/*
 * Shows and sends the messages of one group's chat in Firebase Realtime Database. onCreate takes
 * the place and group ids from the Intent and attaches a listener that rebuilds the whole list
 * from the node each time it changes, sorted by messageTime. SendMessage pushes a new ChatMessage
 * with the current user's name, email and photo, and the same listener then shows it, so sending
 * never touches the list directly.
 */
package com.garrario.smartvillage;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.garrario.smartvillage.model.ChatMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat of one group: its messages are stored under chats/<place id>/<group id> and listed by
 * time as "name: text" lines, updated as they arrive.
 */
public class MemberChat extends AppCompatActivity {

    EditText editTextMessage;
    ListView listViewChat;
    ArrayAdapter<String> adapter;
    /**
     * Backing list of the adapter; emptied and refilled on every change.
     */
    List<String> chatLines = new ArrayList<>();

    DatabaseReference databaseChats;
    FirebaseUser user;
    String PalceUniqId, AssoUniqID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member_chat);
        user = FirebaseAuth.getInstance().getCurrentUser();

        PalceUniqId = getIntent().getStringExtra("PalceUniqId");
        AssoUniqID = getIntent().getStringExtra("AssoUniqID");
        setTitle(getIntent().getStringExtra("AssoShortName"));

        editTextMessage = findViewById(R.id.eTextMessage);
        listViewChat = findViewById(R.id.listViewChat);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, chatLines);
        listViewChat.setAdapter(adapter);

        // Both ids come from the Intent extras and must be present to build this path.
        databaseChats = FirebaseDatabase.getInstance().getReference("chats").child(PalceUniqId).child(AssoUniqID);
        // Each change delivers the whole node, with children in ascending messageTime order, so
        // the list reflects every message, not just the new one.
        databaseChats.orderByChild("messageTime").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Clearing first keeps a full reload from duplicating earlier lines.
                chatLines.clear();
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    ChatMessage chatMessage = postSnapshot.getValue(ChatMessage.class);
                    chatLines.add(chatMessage.getMsgUserName() + ": " + chatMessage.getMessageText());
                }
                adapter.notifyDataSetChanged();
                // The newest message is the last line.
                listViewChat.setSelection(chatLines.size() - 1);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });

        findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SendMessage();
            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Does nothing for empty or whitespace-only text. Otherwise it uses a pushed key and the
     * device clock as messageTime, which is what orders the list. The photo URL is null when the
     * account has none.
     */
    private void SendMessage() {
        String textMessage = editTextMessage.getText().toString().trim();
        if (textMessage.isEmpty()) {
            return;
        }
        String uniqId = databaseChats.push().getKey();
        String imgPath = user.getPhotoUrl() != null ? user.getPhotoUrl().toString() : null;
        ChatMessage chatMessage = new ChatMessage(uniqId, textMessage, user.getDisplayName(), user.getEmail(),
                System.currentTimeMillis(), imgPath, AssoUniqID, PalceUniqId);
        // The write triggers onDataChange above, which adds this message to the list.
        databaseChats.child(uniqId).setValue(chatMessage);
        // Cleared only after the write is issued, so the same text is not sent twice.
        editTextMessage.setText("");
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
