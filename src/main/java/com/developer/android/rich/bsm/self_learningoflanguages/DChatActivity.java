/*
 * Runs one Firebase Realtime Database chat room for a language-learning app, plus the AdMob ads
 * that refill the user's sending allowance. onCreate picks the room from a saved position and
 * attaches a child listener. Each message record is split into four parallel lists that the inner
 * adapter renders, and each message event also re-reads the shared blacklist so that a listed
 * device id closes the screen. Sending is rationed by a count kept in the "Self_Database"
 * preferences: each send takes one, while a rewarded ad, an interstitial ad or a no-ad fallback
 * adds more. Ads load after the SDK initializes, using the stored consent state, and reload once
 * dismissed.
 */
package com.developer.android.rich.bsm.self_learningoflanguages;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("SetTextI18n")
public class DChatActivity extends AppCompatActivity {
    /**
     * Log tag shared by every Log call in this screen, including the ad and database callbacks.
     */
    private static final String CHAT_ACTIVITY_TAG = "CHAT_ACTIVITY";

    /**
     * Node under the app root that holds one child per chat room; the room name comes from the
     * helper's chat-room lookup.
     */
    public static final String FIRE_CHAT_ALL = "All Chats";
    /**
     * Top-level node whose entries each carry an idd child naming a blocked device id; read in
     * full on every message event.
     */
    public static final String FIRE_CHILD_BLACK = "Blacklist";
    /**
     * Child key inside each blacklist entry, and the same key sendMessage uses to store the
     * sender's device id.
     */
    public static final String FIRE_KID_IDD = "idd";

    /**
     * Preferences key for how many messages the user may still send; every read in this class
     * falls back to 50 when the key is missing.
     */
    public static final String DATABASE_CHAT_MESSAGES_COUNT = "MessagesCount";
    /**
     * Preferences flag written as true by blockUser once this device is found on the blacklist.
     */
    public static final String DATABASE_CHAT_BLOCKED = "Chat BLOCKED";

    /**
     * Helper built from the application context. Its isConnected result gates every network action
     * here, and its getChatRoom result names the room path.
     */
    private MyBaseClass base;
    /**
     * linear_answer holds the quoted message bar, linear_information the notice panel, and
     * linear_chat and linear_block are swapped when the device is blocked.
     */
    private LinearLayout linear_answer, linear_information, linear_chat, linear_block;
    private TextView txt_answer, txt_count, txt_messages;
    private EditText edit_message;
    private ListView list;
    private Button btn_send;
    /**
     * message_dialog is built once in onCreate and shown when the count reaches zero; wait_dialog
     * covers the database lookup in chatReport.
     */
    private Dialog message_dialog, wait_dialog;
    private String base_username, googleMail = "Default Google Mail", googleName = "Default Google Name";
    /**
     * x_messages is a cached copy of the stored count. Each decision first re-reads it from
     * preferences, because ad callbacks write the stored value at other times.
     */
    private int x_information = 0, x_messages = 0; // x_information: 0 = information hidden

    private DatabaseReference reference;
    /**
     * array_names, array_answers, array_messages and array_ids are parallel: index i in each
     * belongs to the same message, and loadChat appends to all four together.
     */
    private final ArrayList<String> array_names = new ArrayList<>();
    private final ArrayList<String> array_answers = new ArrayList<>();
    private final ArrayList<String> array_messages = new ArrayList<>();

    private DatabaseReference blackReference;
    /**
     * Device ids read from the blacklist node; replaced on each successful read that finds the
     * node.
     */
    private ArrayList<String> blackList;
    /**
     * Handle returned by addChildEventListener, kept so onDestroy can detach exactly this
     * listener.
     */
    private ChildEventListener chatListener;
    /**
     * Replaced in onCreate by the device's ANDROID_ID; compared against blackList and written into
     * each sent message.
     */
    private String userID = "default";
    private final ArrayList<String> array_ids = new ArrayList<>();

    /**
     * Created on the main thread in onCreate, so the delayed runnable runs there and may touch
     * views.
     */
    private Handler handler;
    private InputMethodManager imm;

    /**
     * Restores the send button's look and re-enables it. chatSendMessage posts it 2200 ms after
     * each tap, and onStop removes it so it does not run while the screen is stopped.
     */
    final Runnable runnable = () -> {
        btn_send.setBackgroundResource(R.drawable.button_send);
        btn_send.setEnabled(true);
    };

    /**
     * Asks for confirmation before leaving. On yes it may show an interstitial and then finishes;
     * on no it only closes the dialog. Example: a stored "Show Ad num" of 10 gives 10 % 5 == 0, so
     * a loaded ad is shown and replaceAdsNum stores 11.
     */
    @Override
    public void onBackPressed() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.private_dialog_base);
        dialog.setCanceledOnTouchOutside(false);

        TextView txt_message = dialog.findViewById(R.id.base_message);
        Button btn_yes = dialog.findViewById(R.id.base_yes);
        Button btn_no = dialog.findViewById(R.id.base_no);

        // Dialogs can bring back the system bars, so both close paths re-apply sticky immersive
        // mode with the navigation bar hidden.
        dialog.setOnCancelListener(dialogInterface -> getWindow().getDecorView().setSystemUiVisibility((View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)));
        dialog.setOnDismissListener(dialogInterface -> getWindow().getDecorView().setSystemUiVisibility((View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)));

        txt_message.setText(R.string.chat_exit_chat);
        dialog.show();

        btn_yes.setOnClickListener(view -> {
            dialog.cancel();

            SharedPreferences sharedPreferences = getSharedPreferences("Self_Database", MODE_PRIVATE);

            // This read falls back to 1, while replaceAdsNum falls back to 0 when the key is
            // missing.
            final int visit_times = sharedPreferences.getInt("Show Ad num", 1);

            if (visit_times % 5 == 0) { // We show the ad every 5th time
                // We display the interstitial ad.
                if (MyInterstitialAd != null) {
                    MyInterstitialAd.show(DChatActivity.this);
                    replaceAdsNum();
                } else {
                    Log.d(CHAT_ACTIVITY_TAG, "Interstitial ad wasn't ready yet.");
                }
            }
            // Runs whether or not an ad was shown; the interstitial appears over the activity as
            // it finishes.
            finish();
        });

        btn_no.setOnClickListener(view -> dialog.cancel());
    }

    /**
     * Sets up the window, identity, views and initial count state. It then starts ad loading,
     * builds the reward dialog, binds the room listener and the list adapter, and prepares the
     * wait dialog. The adapter is attached after the listener is registered, while loadChat casts
     * list.getAdapter().
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sticky immersive flags hide the navigation bar; they are set again in onResume and after
        // every dialog closes.
        getWindow().getDecorView().setSystemUiVisibility((View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
        setContentView(R.layout.d_chat_activity);

        // The ANDROID_ID serves as this device's identity for both the blacklist check and the idd
        // field of outgoing messages.
        userID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        final GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(DChatActivity.this);

        // Without a signed-in account the two default strings stay in googleName and googleMail.
        if (signInAccount != null) {
            googleName = signInAccount.getDisplayName();
            googleMail = signInAccount.getEmail();
        }

        base = new MyBaseClass(getApplicationContext());

        Toolbar toolbar = findViewById(R.id.chat_toolbar);
        setSupportActionBar(toolbar);
        // requireNonNull throws if no action bar exists; the toolbar was just installed as the
        // action bar, so the up arrow can be shown.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        list = findViewById(R.id.chat_list);
        edit_message = findViewById(R.id.chat_message);
        txt_answer = findViewById(R.id.chat_answer);
        linear_answer = findViewById(R.id.chat_layout_answer);
        linear_information = findViewById(R.id.chat_linear_information);
        linear_chat = findViewById(R.id.chat_layout_chat);
        linear_block = findViewById(R.id.chat_layout_block);
        txt_count = findViewById(R.id.chat_your_message_count);
        txt_messages = findViewById(R.id.chat_your_messages);
        btn_send = findViewById(R.id.chat_btn_send);

        SharedPreferences sharedPreferences = getSharedPreferences("Self_Database", MODE_PRIVATE);

        // The stored username labels outgoing messages and is how the adapter recognises the
        // user's own rows.
        base_username = sharedPreferences.getString("the_username", getString(R.string.base_user));
        x_messages = sharedPreferences.getInt(DATABASE_CHAT_MESSAGES_COUNT, 50); // defaults to 50 messages

        // A positive count shows the number and enables typing. A count of zero disables the
        // input, swaps in the "no messages" hint and opens the information panel, incrementing
        // x_information so the menu toggle stays consistent.
        if (x_messages != 0) { // x_messages != 0
            txt_count.setVisibility(View.VISIBLE);
            txt_count.setText(String.valueOf(x_messages));
            txt_messages.setText(getString(R.string.chat_your_messages));

            if (linear_information.getVisibility() == View.VISIBLE) {
                linear_information.setVisibility(View.GONE);
                x_information = 0;
            }

            edit_message.setHint(R.string.chat_write_here);
            edit_message.setEnabled(true);
        } else { // x_messages == 0
            if (linear_information.getVisibility() == View.GONE) {
                linear_information.setVisibility(View.VISIBLE);
                x_information++;
            }

            edit_message.setHint(R.string.chat_no_messages_button);
            txt_messages.setText(R.string.chat_no_messages);
            txt_count.setVisibility(View.GONE);
            edit_message.setEnabled(false);
        }

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(DChatActivity.this, initializationStatus -> {
            int eu_consent = getAdMobEUConsentState();

            switch (eu_consent) {
                case 0: // Unknown
                    createPersonalizedInterstitialAd();
                    createPersonalizedRewardAd();
                    break;
                case 1: // Personalized
                    createPersonalizedInterstitialAd();
                    createPersonalizedRewardAd();
                    break;
                case 2: // Non Personalized
                case 3: // Not in EU
                    createNonPersonalizedInterstitialAd();
                    createNonPersonalizedRewardAd();
                    break;
            }
        });

        handler = new Handler();
        // Kept so the grant flows can raise the keyboard on edit_message once sending is
        // re-enabled.
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Shown by chatSendMessage when the count drops to zero. Its button runs the same
        // three-step grant as chatSeeAd and the ads menu item.
        message_dialog = new Dialog(DChatActivity.this);

        message_dialog.setContentView(R.layout.private_dialog_chat_video);
        message_dialog.setCanceledOnTouchOutside(false);
        message_dialog.setOnCancelListener(dialogInterface -> getWindow().getDecorView().setSystemUiVisibility((View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)));
        message_dialog.setOnDismissListener(dialogInterface -> getWindow().getDecorView().setSystemUiVisibility((View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)));

        Button btn_video_see = message_dialog.findViewById(R.id.dialog_base_button);

        // Grant order: a loaded rewarded ad adds 50 when the reward is earned; otherwise a loaded
        // interstitial adds 15, but only when the count is below 8; otherwise, with no ad at all,
        // 10 are added for free below 8. Example: count 3 and no ads loaded gives 13.
        btn_video_see.setOnClickListener(view -> {
            message_dialog.cancel();

            if (base.isConnected()) {
                if (MyRewardedAd != null) {
                    final Dialog dialog = new Dialog(DChatActivity.this);
                    dialog.setContentView(R.layout.private_dialog_base);
                    dialog.setCanceledOnTouchOutside(false);

                    TextView txt_title = dialog.findViewById(R.id.dialog_base_title);
                    TextView txt_message = dialog.findViewById(R.id.base_message);
                    Button btn_yes = dialog.findViewById(R.id.base_yes);
                    Button btn_no = dialog.findViewById(R.id.base_no);

                    txt_title.setText(getString(R.string.chat_reward_title));
                    txt_message.setText(getString(R.string.chat_reward_ad_description));
                    dialog.show();

                    btn_yes.setOnClickListener(view1 -> {
                        dialog.cancel();
                        // Reward Ad

                        MyRewardedAd.show(DChatActivity.this, rewardItem -> {
                            Log.d(CHAT_ACTIVITY_TAG, "The user earned the reward.");
                            // The stored value is re-read inside the reward callback because the
                            // count may have changed while the ad was on screen.
                            x_messages = getSharedPreferences("Self_Database", MODE_PRIVATE).getInt(DATABASE_CHAT_MESSAGES_COUNT, 50);
                            updateMessagesCount(x_messages + 50); // + message continue text below

                            if (linear_information.getVisibility() == View.VISIBLE) {
                                linear_information.setVisibility(View.GONE);
                                x_information = 0;
                            }

                            edit_message.setHint(R.string.chat_write_here);
                            edit_message.setEnabled(true);
                            imm.showSoftInput(edit_message, InputMethodManager.SHOW_IMPLICIT);
                            base.longMessage(getString(R.string.chat_continue));
                        });
                    });

                    btn_no.setOnClickListener(view1 -> dialog.cancel());

                } else if (MyInterstitialAd != null) {
                    // The threshold check uses the stored count at tap time; counts of 8 or more
                    // get a notice instead of an ad.
                    x_messages = getSharedPreferences("Self_Database", MODE_PRIVATE).getInt(DATABASE_CHAT_MESSAGES_COUNT, 50);

                    if (x_messages < 8) { // it means that message count is [0 to 7]
                        final Dialog dialog = new Dialog(DChatActivity.this);
                        dialog.setContentView(R.layout.private_dialog_base);
                        dialog.setCanceledOnTouchOutside(false);

                        TextView txt_title = dialog.findViewById(R.id.dialog_base_title);
                        TextView txt_message = dialog.findViewById(R.id.base_message);
                        Button btn_yes = dialog.findViewById(R.id.base_yes);
                        Button btn_no = dialog.findViewById(R.id.base_no);

                        txt_title.setText(getString(R.string.chat_no_reward));
                        txt_message.setText(getString(R.string.chat_ad_description));
                        dialog.show();

                        btn_yes.setOnClickListener(view1 -> {
                            dialog.cancel();
                            // Interstitial Ad

                            MyInterstitialAd.show(DChatActivity.this);
                            // The 15 are added right after the show call, without waiting for the
                            // ad to be watched or dismissed.
                            updateMessagesCount(x_messages + 15);

                            if (linear_information.getVisibility() == View.VISIBLE) {
                                linear_information.setVisibility(View.GONE);
                                x_information = 0;
                            }

                            edit_message.setHint(R.string.chat_write_here);
                            edit_message.setEnabled(true);
                            imm.showSoftInput(edit_message, InputMethodManager.SHOW_IMPLICIT);
                        });

                        btn_no.setOnClickListener(view1 -> dialog.cancel());
                    } else { // x_messages >= 8
                        base.longMessage(getString(R.string.chat_have_messages_long));
                    }
                } else { // no ad available
                    // Fallback when neither ad is loaded: the user still gets 10 messages, but
                    // only while the count is below 8; at 8 or more nothing happens.
                    x_messages = getSharedPreferences("Self_Database", MODE_PRIVATE).getInt(DATABASE_CHAT_MESSAGES_COUNT, 50);

                    if (x_messages < 8) { // it means that message count is [0 to 7]
                        updateMessagesCount(getSharedPreferences("Self_Database", MODE_PRIVATE).getInt(DATABASE_CHAT_MESSAGES_COUNT, 50) + 10);

                        if (linear_information.getVisibility() == View.VISIBLE) {
                            linear_information.setVisibility(View.GONE);
                            x_information = 0;
                        }

                        edit_message.setHint(R.string.chat_write_here);
                        edit_message.setEnabled(true);
                        imm.showSoftInput(edit_message, InputMethodManager.SHOW_IMPLICIT);
                        base.longMessage(getString(R.string.chat_no_ads_1) + "\n" + getString(R.string.chat_no_ads_2) + "\n" + getString(R.string.base_try));
                    }
                }
            } else {
                base.longMessage(getString(R.string.base_net));
            }
        });

        // Starts empty, so the blockUser call in onStart matches nothing until the first blacklist
        // read has filled the list.
        blackList = new ArrayList<>();
        blackReference = FirebaseDatabase.getInstance().getReference().child(FIRE_CHILD_BLACK);

        // The saved position selects the room; with no saved value position 0 is used.
        final int main_position = sharedPreferences.getInt("position", 0);
        String room_name = base.getChatRoom(main_position);
        reference = FirebaseDatabase.getInstance().getReference().child("Self-learning Of Languages").child(FIRE_CHAT_ALL).child(room_name);

        // The database calls onChildAdded once for each existing message and then for each new
        // one. Each call appends the message and re-reads the whole blacklist, so a newly listed
        // device is caught on the next message in the room.
        chatListener = reference.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                // Here snapshot is one message node; loadChat turns its five fields into one row.
                loadChat(snapshot);

                blackReference.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot1) {
                        // The list is cleared and refilled only when the node exists; if the node
                        // is missing, the previously read ids stay in place.
                        if (snapshot1.exists()) {
                            blackList.clear();

                            for (DataSnapshot ds : snapshot1.getChildren()) {
                                if (!ds.child(FIRE_KID_IDD).exists()) continue; // an entry without an id blocks no one
                                final String blockedId = Objects.requireNonNull(ds.child(FIRE_KID_IDD).getValue()).toString();
                                blackList.add(blockedId);
                            }
                        }

                        // Runs after every read, even when the node is absent, so a stale list can
                        // still block.
                        blockUser();
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        Log.d(CHAT_ACTIVITY_TAG, error.getMessage());
                    }
                });
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                // A changed message is appended as a new row; the row for its earlier version
                // stays in the lists.
                loadChat(snapshot);

                blackReference.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot1) {
                        if (snapshot1.exists()) {
                            blackList.clear();

                            for (DataSnapshot ds : snapshot1.getChildren()) {
                                if (!ds.child(FIRE_KID_IDD).exists()) continue; // an entry without an id blocks no one
                                final String blockedId = Objects.requireNonNull(ds.child(FIRE_KID_IDD).getValue()).toString();
                                blackList.add(blockedId);
                            }
                        }

                        blockUser();
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        Log.d(CHAT_ACTIVITY_TAG, error.getMessage());
                    }
                });
            }

            // Removals are ignored, so rows stay on screen even when loadChat deletes the whole
            // room.
            @Override
            public void onChildRemoved(@NonNull DataSnapshot snapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Log.d(CHAT_ACTIVITY_TAG, error.getMessage());
            }
        });

        // The adapter holds the same list instances the listener appends to, so
        // notifyDataSetChanged after an append is enough to show new rows.
        final MyAdapter adapter = new MyAdapter(array_names, array_answers, array_messages);
        list.setAdapter(adapter);
        list.setSelection(array_names.size());

        // Tapping a row quotes it as "name message" in the answer bar, but only while sending is
        // enabled, which is the case when the count is above zero.
        list.setOnItemClickListener((adapterView, view, i, l) -> {
            if (edit_message.isEnabled()) { // x_messages > 0
                final String full_answer = array_names.get(i) + " " + array_messages.get(i);
                txt_answer.setText(full_answer);
                linear_answer.setVisibility(View.VISIBLE);

                list.setSelection(array_names.size());
            }
        });

        // Long press copies "name = device id" for the pressed row to the clipboard; it relies on
        // array_ids having the same length as array_names.
        list.setOnItemLongClickListener((adapterView, view, i, l) -> {
            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            String id_text = array_names.get(i) + " = " + array_ids.get(i);
            ClipData clip = ClipData.newPlainText(getString(R.string.app_name), id_text);
            clipboardManager.setPrimaryClip(clip);

            base.shortMessage(getString(R.string.chat_code_copy));

            return false;
        });

        // Shown while chatReport reads the developer address; every outcome of that read closes
        // it.
        wait_dialog = new Dialog(DChatActivity.this);

        wait_dialog.setContentView(R.layout.private_dialog_wait);
        wait_dialog.setCanceledOnTouchOutside(false);
        wait_dialog.setOnCancelListener(dialogInterface -> getWindow().getDecorView().setSystemUiVisibility((View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)));
        wait_dialog.setOnDismissListener(dialogInterface -> getWindow().getDecorView().setSystemUiVisibility((View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)));
    }

    /**
     * Re-applies the immersive flags each time the screen returns to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getWindow().getDecorView().setSystemUiVisibility((View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
    }

    /**
     * Posts a join notice as a regular message each time the screen becomes visible, then checks
     * the current blacklist.
     */
    @Override
    protected void onStart() {
        super.onStart();
        sendMessage(" ", getString(R.string.chat_join1) + getString(R.string.chat_join2));
        blockUser();
    }

    /**
     * Posts a leave notice and drops any pending re-enable of the send button.
     */
    @Override
    protected void onStop() {
        super.onStop();
        sendMessage(" ", getString(R.string.chat_left1) + getString(R.string.chat_left2));
        handler.removeCallbacks(runnable);
    }

    /**
     * Detaches the room listener so that loadChat is no longer called for this destroyed screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        reference.removeEventListener(chatListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.chat_menu, menu);
        return true;
    }

    /**
     * Handles three items: the information toggle, the ads item running the same grant flow as
     * chatSeeAd, and the up arrow, which goes through the exit confirmation. It returns true for
     * every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        if (item.getItemId() == R.id.menu_information) {
            // x_information is 0 while the panel is hidden and non-zero while it is shown; this
            // keeps the toggle in step with the other places that open or close the panel.
            if (x_information == 0) {
                linear_information.setVisibility(View.VISIBLE);
                x_information++;
            } else {
                linear_information.setVisibility(View.GONE);
                x_information = 0;
            }
        } else if (item.getItemId() == R.id.menu_ads) {
            if (base.isConnected()) {
                if (MyRewardedAd != null) {
                    final Dialog dialog = new Dialog(DChatActivity.this);
                    dialog.setContentView(R.layout.private_dialog_base);
                    dialog.setCanceledOnTouchOutside(false);

                    TextView txt_title = dialog.findViewById(R.id.dialog_base_title);
                    TextView txt_message = dialog.findViewById(R.id.base_message);
                    Button btn_yes = dialog.findViewById(R.id.base_yes);
                    Button btn_no = dialog.findViewById(R.id.base_no);

                    txt_title.setText(getString(R.string.chat_reward_title));
                    txt_message.setText(getString(R.string.chat_reward_ad_description));
                    dialog.show();

                    btn_yes.setOnClickListener(view -> {
                        dialog.cancel();
                        // Reward Ad

                        MyRewardedAd.show(DChatActivity.this, rewardItem -> {
                            Log.d(CHAT_ACTIVITY_TAG, "The user earned the reward.");
                            x_messages = getSharedPreferences("Self_Database", MODE_PRIVATE).getInt(DATABASE_CHAT_MESSAGES_COUNT, 50);
                            updateMessagesCount(x_messages + 50); // + message continue text below

                            if (linear_information.getVisibility() == View.VISIBLE) {
                                linear_information.setVisibility(View.GONE);
                                x_information = 0;
                            }

                            edit_message.setHint(R.string.chat_write_here);
                            edit_message.setEnabled(true);
                            imm.showSoftInput(edit_message, InputMethodManager.SHOW_IMPLICIT);
                            base.longMessage(getString(R.string.chat_continue));
                        });
                    });

                    btn_no.setOnClickListener(view -> dialog.cancel());
                } else if (MyInterstitialAd != null) {
                    x_messages = getSharedPreferences("Self_Database", MODE_PRIVATE).getInt(DATABASE_CHAT_MESSAGES_COUNT, 50);

                    if (x_messages < 8) { // it means that message count is [0 to 7]
                        final Dialog dialog = new Dialog(DChatActivity.this);
                        dialog.setContentView(R.layout.private_dialog_base);
                        dialog.setCanceledOnTouchOutside(false);

                        TextView txt_title = dialog.findViewById(R.id.dialog_base_title);
                        TextView txt_message = dialog.findViewById(R.id.base_message);
                        Button btn_yes = dialog.findViewById(R.id.base_yes);
                        Button btn_no = dialog.findViewById(R.id.base_no);

                        txt_title.setText(getString(R.string.chat_no_reward));
                        txt_message.setText(getString(R.string.chat_ad_description));
                        dialog.show();

                        btn_yes.setOnClickListener(view -> {
                            dialog.cancel();
                            // Interstitial Ad

                            MyInterstitialAd.show(DChatActivity.this);
                            updateMessagesCount(x_messages + 15);

                            if (linear_information.getVisibility() == View.VISIBLE) {
                                linear_information.setVisibility(View.GONE);
                                x_information = 0;
                            }

                            edit_message.setHint(R.string.chat_write_here);
                            edit_message.setEnabled(true);
                            imm.showSoftInput(edit_message, InputMethodManager.SHOW_IMPLICIT);
                        });

                        btn_no.setOnClickListener(view -> dialog.cancel());
                    } else { // x_messages >= 8
                        base.longMessage(getString(R.string.chat_have_messages_long));
                    }
                } else { // no ad available
                    x_messages = getSharedPreferences("Self_Database", MODE_PRIVATE).getInt(DATABASE_CHAT_MESSAGES_COUNT, 50);

                    if (x_messages < 8) { // it means that message count is [0 to 7]
                        updateMessagesCount(getSharedPreferences("Self_Database", MODE_PRIVATE).getInt(DATABASE_CHAT_MESSAGES_COUNT, 50) + 10);

                        if (linear_information.getVisibility() == View.VISIBLE) {
                            linear_information.setVisibility(View.GONE);
                            x_information = 0;
                        }

                        edit_message.setHint(R.string.chat_write_here);
                        edit_message.setEnabled(true);
                        imm.showSoftInput(edit_message, InputMethodManager.SHOW_IMPLICIT);
                        base.longMessage(getString(R.string.chat_no_ads_1) + "\n" + getString(R.string.chat_no_ads_2) + "\n" + getString(R.string.base_try));
                    }
                }
            } else {
                base.longMessage(getString(R.string.base_net));
            }
        } else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return true;
    }

    /**
     * Reads the stored consent state, where 0 means unknown; every caller treats 0 like
     * personalized consent.
     */
    private int getAdMobEUConsentState() {
        SharedPreferences sharedPreferences = getSharedPreferences("Self_Database", MODE_PRIVATE);
        return sharedPreferences.getInt("EU Consent", 0);
    }

    /**
     * Advances the interstitial show counter, wrapping it to stay below 100. Example: 99 becomes
     * 100, which wraps to 1; 4 simply becomes 5.
     */
    private void replaceAdsNum() {
        // increment the number of the times the user show ads
        final SharedPreferences sharedPreferences = getSharedPreferences("Self_Database", MODE_PRIVATE);

        int visit_times = sharedPreferences.getInt("Show Ad num", 0); // if not found we assign 0

        visit_times++;

        if (visit_times >= 100) { // wrap the counter around
            visit_times = 1; // if it was 100 then replace it with 1
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("Show Ad num", visit_times);
        editor.apply();
    }

    /**
     * AdMob reads "npa" = "1" from the AdMobAdapter extras as a request for non-personalized ads.
     */
    private Bundle getBundleAds() {
        // create non personalized Bundle
        Bundle extras = new Bundle();
        extras.putString("npa", "1"); // 1 - true

        return extras;
    }

    /**
     * Null until a load succeeds, and set back to null when the ad is shown or a load fails; every
     * caller checks it for null before calling show.
     */
    private InterstitialAd MyInterstitialAd;

    private void createPersonalizedInterstitialAd() {
        Log.d(CHAT_ACTIVITY_TAG, "Create Personalized Interstitial Ad");
        AdRequest adRequest = new AdRequest.Builder().build();

        loadInterstitialAd(adRequest);
    }

    private void createNonPersonalizedInterstitialAd() {
        Log.d(CHAT_ACTIVITY_TAG, "Create Non Personalized Interstitial Ad");

        // use getBundleAds() to put the non personalized options into the network extras
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, getBundleAds()).build();

        loadInterstitialAd(adRequest);
    }

    /**
     * Loads an interstitial with the given request and installs the callbacks. After the ad has
     * been shown and dismissed, a new ad is loaded using the consent state current at that moment.
     */
    private void loadInterstitialAd(AdRequest adRequest) {
        InterstitialAd.load(DChatActivity.this, getString(R.string.admob_interstitial), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The MyInterstitialAd reference will be null until an ad is loaded.
                        MyInterstitialAd = interstitialAd;
                        Log.i(CHAT_ACTIVITY_TAG, "Interstitial ad is loaded");

                        MyInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed;
                                // reload the ad so it can be shown next time
                                Log.d(CHAT_ACTIVITY_TAG, "Interstitial ad was dismissed.");

                                // Consent states 0 and 1 reload a personalized ad, 2 and 3 a
                                // non-personalized one; any other value loads no replacement.
                                int consent_state = getAdMobEUConsentState();

                                switch (consent_state) {
                                    case 0: // Unknown
                                    case 1: // Personalized
                                        createPersonalizedInterstitialAd();
                                        break;
                                    case 2: // Non Personalized
                                    case 3: // Not in EU
                                        createNonPersonalizedInterstitialAd();
                                        break;
                                }
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.
                                Log.d(CHAT_ACTIVITY_TAG, "Interstitial ad failed to show.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                MyInterstitialAd = null;
                                Log.d(CHAT_ACTIVITY_TAG, "Interstitial ad was shown.");
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.d(CHAT_ACTIVITY_TAG, "Interstitial ad failed load");
                        Log.i(CHAT_ACTIVITY_TAG, loadAdError.getMessage());
                        // On a failed load no retry is scheduled here, so the field stays null
                        // until another load succeeds.
                        MyInterstitialAd = null;
                    }
                });
    }

    /**
     * Same lifecycle as MyInterstitialAd: null until loaded, cleared on show or a failed load, and
     * reloaded after dismissal.
     */
    private RewardedAd MyRewardedAd;

    private void createPersonalizedRewardAd() {
        Log.d(CHAT_ACTIVITY_TAG, "Create Personalized Reward Ad");
        AdRequest adRequest = new AdRequest.Builder().build();

        loadRewardAd(adRequest);
    }

    private void createNonPersonalizedRewardAd() {
        Log.d(CHAT_ACTIVITY_TAG, "Create Non Personalized Reward Ad");

        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, getBundleAds()).build();

        loadRewardAd(adRequest);
    }

    /**
     * Loads a rewarded ad and installs callbacks mirroring the interstitial ones. The reward
     * itself is granted in the show callback at each call site, not here.
     */
    private void loadRewardAd(AdRequest adRequest) {
        RewardedAd.load(DChatActivity.this, getString(R.string.admob_reward), adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Log.d(CHAT_ACTIVITY_TAG, "Reward ad failed load");
                Log.d(CHAT_ACTIVITY_TAG, loadAdError.getMessage());
                MyRewardedAd = null;
            }

            @Override
            public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                MyRewardedAd = rewardedAd;
                Log.d(CHAT_ACTIVITY_TAG, "Reward ad is loaded");

                MyRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdShowedFullScreenContent() {
                        Log.d(CHAT_ACTIVITY_TAG, "Reward Ad was shown.");
                        // Cleared on show so a flow that starts later falls through to the
                        // interstitial or free grant until a new rewarded ad loads.
                        MyRewardedAd = null;
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        Log.d(CHAT_ACTIVITY_TAG, "Reward Ad failed to show.");
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        Log.d(CHAT_ACTIVITY_TAG, "Reward Ad was dismissed.");

                        int consent_state = getAdMobEUConsentState();

                        // Same consent mapping as the interstitial reload: 0 and 1 personalized, 2
                        // and 3 non-personalized, anything else loads nothing.
                        switch (consent_state) {
                            case 0: // Unknown
                            case 1: // Personalized
                                createPersonalizedRewardAd();
                                break;
                            case 2: // Non Personalized
                            case 3: // Not in EU
                                createNonPersonalizedRewardAd();
                                break;
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns true when tar does not occur in res as a whole word between word boundaries.
     * Example: res "hello world" and tar "world" give a match, so the result is false. A target
     * containing a space matches that phrase as written.
     */
    private static boolean notContains(String res, String tar) {
        Pattern pattern = Pattern.compile("\\b" + tar + "\\b"); // The \b is the word boundary string.
        Matcher matcher = pattern.matcher(res); // res: Where we search the words.

        return !matcher.find();
    }

    /**
     * Stores i as the new count, reads it back into x_messages and refreshes the label; 0 hides
     * the number and shows the "no messages" text. It leaves the input's enabled state alone,
     * which callers set themselves.
     */
    private void updateMessagesCount(int i) {
        SharedPreferences.Editor editor = getSharedPreferences("Self_Database", MODE_PRIVATE).edit();
        editor.putInt(DATABASE_CHAT_MESSAGES_COUNT, i);
        editor.apply();

        // apply() updates the in-memory preferences at once, so this read returns i even before
        // the write reaches disk.
        x_messages = getSharedPreferences("Self_Database", MODE_PRIVATE).getInt(DATABASE_CHAT_MESSAGES_COUNT, 50);

        if (x_messages != 0) {
            txt_count.setVisibility(View.VISIBLE);
            txt_count.setText(String.valueOf(x_messages));
            txt_messages.setText(getString(R.string.chat_your_messages));
        } else { // is 0
            txt_count.setVisibility(View.GONE);
            txt_messages.setText(R.string.chat_no_messages);
        }
    }

    /**
     * When this device's id is listed, it swaps the chat layout for the block layout, hides the
     * keyboard, stores the blocked flag, shows a long toast and finishes the activity.
     */
    private void blockUser() {
        if (blackList.contains(userID)) {
            linear_chat.setVisibility(View.GONE);
            linear_block.setVisibility(View.VISIBLE);
            hideKeyboard(DChatActivity.this);

            SharedPreferences.Editor editor = getSharedPreferences("Self_Database", MODE_PRIVATE).edit();
            editor.putBoolean(DATABASE_CHAT_BLOCKED, true);
            editor.apply();

            Toast.makeText(DChatActivity.this, getString(R.string.chat_blocked), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Uses the content view's window token to close the soft keyboard; if the activity has no
     * content view, it does nothing.
     */
    public static void hideKeyboard(Activity activity) {
        // Use the content view's window token
        View view = activity.findViewById(android.R.id.content);

        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Turns one message node into one row. DataSnapshot children come back sorted by key, and the
     * keys written by sendMessage (ans, gog, idd, msg, use) sort into exactly the order of the
     * five reads. The gog value is read but not stored.
     */
    private void loadChat(DataSnapshot snapshot) {
        final Iterator<DataSnapshot> i = snapshot.getChildren().iterator();

        while (i.hasNext()) {
            final String fire_answer = (String) i.next().getValue(); // this i.next() retrieves the 1st value, means that we need to get these values in a consistent way.
            final String fire_gog = (String) i.next().getValue(); // this the 2nd value
            final String fire_idd = (String) i.next().getValue(); // this the 3rd value
            final String fire_message = (String) i.next().getValue(); // this the 4th value
            final String fire_user = (String) i.next().getValue(); // this the 5th value

            array_messages.add(fire_message);
            array_answers.add(fire_answer);
            array_names.add(fire_user);
            array_ids.add(fire_idd);
            ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
            list.setSelection(array_names.size());
        }

        // Clear the room once it reaches 150 messages
        if (array_names.size() >= 150) {
            array_names.clear();
            array_answers.clear();
            array_messages.clear();
            array_ids.clear();
            ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();

            reference.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    snapshot.getRef().removeValue();
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    Log.d(CHAT_ACTIVITY_TAG, error.getMessage());
                }
            });
        }
    }

    /**
     * Writes one message record under a new push key inside the current room. push().getKey()
     * builds a unique, time-ordered key on the client, so messages list in sending order.
     */
    private void sendMessage(String fire_answer, String fire_message) {
        Map<String, Object> map = new HashMap<>();
        String key = reference.push().getKey();
        reference.updateChildren(map);

        // Every field below is written under this key, so the child listener sees one new message
        // node per call.
        DatabaseReference db_reference = reference.child(key);

        map = new HashMap<>();
        // use carries the local username, which the adapter compares with base_username to align
        // the user's own rows.
        map.put("use", base_username);
        // An answer of a single space marks "no quote"; the adapter hides the answer view for that
        // value.
        map.put("ans", fire_answer);
        map.put("msg", fire_message);
        map.put("idd", userID);
        map.put("gog", " "); // kept for the readers that take the fields in order; no account data in a shared room

        db_reference.updateChildren(map);
    }

    /**
     * Click handler for the send button. When online with a count above zero, it sends the typed
     * text after the blocked-word check, takes one from the count and reacts to low or empty
     * counts. In every case the send button is then greyed out for 2200 ms.
     */
    public void chatSendMessage(View view) {
        String answer, message;

        if (base.isConnected()) {
            x_messages = getSharedPreferences("Self_Database", MODE_PRIVATE).getInt(DATABASE_CHAT_MESSAGES_COUNT, 50);

            // With a count of zero nothing is sent and no message is shown, but the button is
            // still disabled below.
            if (x_messages > 0) {
                // The quoted text is used only while the answer bar is visible; otherwise the
                // single-space marker is sent.
                if (linear_answer.getVisibility() == View.VISIBLE) {
                    answer = txt_answer.getText().toString();
                } else {
                    answer = " ";
                }

                message = edit_message.getText().toString();

                // Whitespace-only input is refused with the "write first" notice, and the count is
                // left alone.
                if (!message.trim().isEmpty()) {
                    // Solving the Swearing in The chat
                    if (notContains(message, "كس") && notContains(message, "كسها") && notContains(message, "كسك") && notContains(message, "كسي") && notContains(message, "زب") && notContains(message, "زبي") && notContains(message, "زبو") && notContains(message, "طيظ") && notContains(message, "طيظي") && notContains(message, "طيظك") && notContains(message, "إيري") && notContains(message, "ايري") && notContains(message, "أيرك") && notContains(message, "إيرك") && notContains(message, "ايرك") && notContains(message, "أيرو") && notContains(message, "ايرو") && notContains(message, "إيرو") && notContains(message, "طيظو") && notContains(message, "يلعن") && notContains(message, "بكس") && notContains(message, "تلحس") && notContains(message, "تمصو") && notContains(message, "مصو") && notContains(message, "نيك") && notContains(message, "نياكة") && notContains(message, "نيكك") && notContains(message, "نيكو") && notContains(message, "طيظها") && notContains(message, "نيكها") && notContains(message, "بخشي") && notContains(message, "يخشك") && notContains(message, "بخشه") && notContains(message, "عير") && notContains(message, "عيري") && notContains(message, "زبر") && notContains(message, "زبري") && notContains(message, "لحاس") && notContains(message, "لحسو") && notContains(message, "شرفك") && notContains(message, "إلعن") && notContains(message, "العن") && notContains(message, "زبرو") && notContains(message, "مصمص") && notContains(message, "شرفها") && notContains(message, "كلب") && notContains(message, "كلبي") && notContains(message, "حمار") && notContains(message, "حمارة") && notContains(message, "ثور") && notContains(message, "بقرة") && notContains(message, "جبان") && notContains(message, "بغل") && notContains(message, "غبي") && notContains(message, "غبية") && notContains(message, "نايك") && notContains(message, "مريحهم") && notContains(message, "أغبياء") && notContains(message, "حمير") && notContains(message, "بقر") && notContains(message, "جحاش") && notContains(message, "أمهاتكم") && notContains(message, "نسونكم") && notContains(message, "شرموطة") && notContains(message, "شرموط") && notContains(message, "منيوكة") && notContains(message, "عاهرة") && notContains(message, "عرص") && notContains(message, "عرصة") && notContains(message, "شلكة") && notContains(message, "قحبة") && notContains(message, "كلسونك") && notContains(message, "ستيانة") && notContains(message, "كلسون") && notContains(message, "بدي بنت") && notContains(message, "بدي شب") && notContains(message, "بدي بنوتة") && notContains(message, "بدي بنت") && notContains(message, "ريحها") && notContains(message, "نيكها") && notContains(message, "بكسها") && notContains(message, "عرضك") && notContains(message, "عضو") && notContains(message, "مرتك") && notContains(message, "خرى") && notContains(message, "خراي") && notContains(message, "خرية") && notContains(message, "خرا") && notContains(message, "يلعنك") && notContains(message, "خضو") && notContains(message, "احلبو") && notContains(message, "خضوا") && notContains(message, "احلبوا") && notContains(message, "ممحونة") && notContains(message, "ممحون") && notContains(message, "نياك")) {

                        sendMessage(answer, message);
                        linear_answer.setVisibility(View.GONE);
                        edit_message.requestFocus();
                        edit_message.setText("");
                        // Example: a stored count of 4 becomes 3, and the check below then opens
                        // the information panel because 3 <= 3.
                        updateMessagesCount(getSharedPreferences("Self_Database", MODE_PRIVATE).getInt(DATABASE_CHAT_MESSAGES_COUNT, 50) - 1); // 1: that will be the sent message
                    } else {
                        // A rejected message is not sent. The activity finishes and the task moves
                        // to the background, and the count checks below still run once.
                        base.longMessage(getResources().getString(R.string.chat_attention));
                        finish();
                        moveTaskToBack(true);
                    }

                    x_messages = getSharedPreferences("Self_Database", MODE_PRIVATE).getInt(DATABASE_CHAT_MESSAGES_COUNT, 50);

                    if (x_messages <= 3) {
                        if (linear_information.getVisibility() == View.GONE) {
                            linear_information.setVisibility(View.VISIBLE);
                            x_information++;
                        }
                    }

                    if (x_messages == 0) {
                        // The end-of-count notice is posted through sendMessage like a normal
                        // message and does not change the count.
                        sendMessage(answer, getString(R.string.chat_count_end_1) + "\n" + getString(R.string.chat_count_end_2));

                        if (linear_information.getVisibility() == View.GONE) {
                            linear_information.setVisibility(View.VISIBLE);
                            x_information++;
                        }

                        edit_message.setHint(R.string.chat_no_messages_button);
                        edit_message.setEnabled(false);

                        // Offers the same grant flow as chatSeeAd so the user can get more
                        // messages right away.
                        message_dialog.show();
                    }
                } else {
                    base.longMessage(getString(R.string.chat_write_first));
                }
            }
        } else {
            base.longMessage(getString(R.string.base_net));
        }

        // Greying out the button throttles taps; the runnable posted next restores it after 2200
        // ms.
        btn_send.setBackgroundResource(R.drawable.design_button_gray);
        btn_send.setEnabled(false);

        handler.postDelayed(runnable, 2200);
    }

    /**
     * Click handler that closes the quote bar, so the next send carries the single-space marker
     * instead of a quote.
     */
    public void chatCancelAnswer(View view) {
        if (linear_answer.getVisibility() == View.VISIBLE) {
            linear_answer.setVisibility(View.GONE);
        }
    }

    /**
     * Click handler that runs the same three-step grant as the menu item and the count-end dialog:
     * rewarded ad for 50, interstitial for 15 below 8, or 10 for free below 8 when no ad is
     * loaded.
     */
    public void chatSeeAd(View view) {
        if (base.isConnected()) {
            if (MyRewardedAd != null) {
                final Dialog dialog = new Dialog(DChatActivity.this);
                dialog.setContentView(R.layout.private_dialog_base);
                dialog.setCanceledOnTouchOutside(false);

                TextView txt_title = dialog.findViewById(R.id.dialog_base_title);
                TextView txt_message = dialog.findViewById(R.id.base_message);
                Button btn_yes = dialog.findViewById(R.id.base_yes);
                Button btn_no = dialog.findViewById(R.id.base_no);

                txt_title.setText(getString(R.string.chat_reward_title));
                txt_message.setText(getString(R.string.chat_reward_ad_description));
                dialog.show();

                btn_yes.setOnClickListener(view1 -> {
                    dialog.cancel();
                    // Reward Ad

                    MyRewardedAd.show(DChatActivity.this, rewardItem -> {
                        Log.d(CHAT_ACTIVITY_TAG, "The user earned the reward.");
                        x_messages = getSharedPreferences("Self_Database", MODE_PRIVATE).getInt(DATABASE_CHAT_MESSAGES_COUNT, 50);
                        updateMessagesCount(x_messages + 50); // + Message continue text below

                        if (linear_information.getVisibility() == View.VISIBLE) {
                            linear_information.setVisibility(View.GONE);
                            x_information = 0;
                        }

                        edit_message.setHint(R.string.chat_write_here);
                        edit_message.setEnabled(true);
                        imm.showSoftInput(edit_message, InputMethodManager.SHOW_IMPLICIT);
                        base.longMessage(getString(R.string.chat_continue));
                    });
                });

                btn_no.setOnClickListener(view1 -> dialog.cancel());
            } else if (MyInterstitialAd != null) {
                x_messages = getSharedPreferences("Self_Database", MODE_PRIVATE).getInt(DATABASE_CHAT_MESSAGES_COUNT, 50);

                if (x_messages < 8) { // it means that message count is [0 to 7]
                    final Dialog dialog = new Dialog(DChatActivity.this);
                    dialog.setContentView(R.layout.private_dialog_base);
                    dialog.setCanceledOnTouchOutside(false);

                    TextView txt_title = dialog.findViewById(R.id.dialog_base_title);
                    TextView txt_message = dialog.findViewById(R.id.base_message);
                    Button btn_yes = dialog.findViewById(R.id.base_yes);
                    Button btn_no = dialog.findViewById(R.id.base_no);

                    txt_title.setText(getString(R.string.chat_no_reward));
                    txt_message.setText(getString(R.string.chat_ad_description));
                    dialog.show();

                    btn_yes.setOnClickListener(view1 -> {
                        dialog.cancel();
                        // Interstitial Ad

                        MyInterstitialAd.show(DChatActivity.this);
                        // x_messages here is the field value when the dialog button is pressed,
                        // which was set from preferences just before the dialog opened.
                        updateMessagesCount(x_messages + 15);

                        if (linear_information.getVisibility() == View.VISIBLE) {
                            linear_information.setVisibility(View.GONE);
                            x_information = 0;
                        }

                        edit_message.setHint(R.string.chat_write_here);
                        edit_message.setEnabled(true);
                        imm.showSoftInput(edit_message, InputMethodManager.SHOW_IMPLICIT);
                    });

                    btn_no.setOnClickListener(view1 -> dialog.cancel());
                } else { // x_messages >= 8
                    base.longMessage(getString(R.string.chat_have_messages_long));
                }
            } else { // no ad available
                x_messages = getSharedPreferences("Self_Database", MODE_PRIVATE).getInt(DATABASE_CHAT_MESSAGES_COUNT, 50);

                if (x_messages < 8) { // it means that message count is [0 to 7]
                    updateMessagesCount(getSharedPreferences("Self_Database", MODE_PRIVATE).getInt(DATABASE_CHAT_MESSAGES_COUNT, 50) + 10);

                    if (linear_information.getVisibility() == View.VISIBLE) {
                        linear_information.setVisibility(View.GONE);
                        x_information = 0;
                    }

                    edit_message.setHint(R.string.chat_write_here);
                    edit_message.setEnabled(true);
                    imm.showSoftInput(edit_message, InputMethodManager.SHOW_IMPLICIT);
                    base.longMessage(getString(R.string.chat_no_ads_1) + "\n" + getString(R.string.chat_no_ads_2) + "\n" + getString(R.string.base_try));
                }
            }
        } else {
            base.longMessage(getString(R.string.base_net));
        }
    }

    /**
     * Click handler that confirms a report, reads the developer address from "Applications
     * Links/Developer Mail", and opens an email chooser with a prefilled subject and body. When
     * offline it only shows the network notice.
     */
    public void chatReport(View view) {
        if (base.isConnected()) {
            // First we need to get the developer email address from Firebase
            final Dialog dialog = new Dialog(DChatActivity.this);
            dialog.setContentView(R.layout.private_dialog_base);
            dialog.setCanceledOnTouchOutside(false);

            dialog.setOnCancelListener(dialogInterface -> getWindow().getDecorView().setSystemUiVisibility((View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)));
            dialog.setOnDismissListener(dialogInterface -> getWindow().getDecorView().setSystemUiVisibility((View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)));

            TextView txt_message = dialog.findViewById(R.id.base_message);
            TextView txt_title = dialog.findViewById(R.id.dialog_base_title);
            Button btn_yes = dialog.findViewById(R.id.base_yes);
            Button btn_no = dialog.findViewById(R.id.base_no);

            txt_message.setText(getString(R.string.dialog_block));
            txt_title.setText(R.string.chat_report_title);
            dialog.show();

            btn_yes.setOnClickListener(view1 -> {
                // Each close is guarded by isShowing so that a dialog which is already closed is
                // not cancelled again.
                if (dialog.isShowing()) dialog.cancel();

                wait_dialog.show();

                FirebaseDatabase.getInstance().getReference()
                        .child("Applications Links")
                        .child("Developer Mail")
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                if (snapshot.exists()) {
                                    // The stored value is converted to a string and used as the
                                    // single recipient.
                                    final String developer_mail = Objects.requireNonNull(snapshot.getValue()).toString();

                                    String subject = getString(R.string.chat_block_title) + getString(R.string.app_name) + getString(R.string.settings_report_2);
                                    String message = getString(R.string.chat_block_1) + "\n" + getString(R.string.chat_block_2) + "\n" + getString(R.string.chat_block_3) + "\n" + getString(R.string.chat_block_4) + "\n" + getString(R.string.chat_block_5) + "\n" + "\n" + getString(R.string.base_divider) + "\n" + getString(R.string.chat_block_6) + "\n" + getString(R.string.chat_block_7) + "\n" + getString(R.string.chat_block_8) + "\n" + "\n" + getString(R.string.chat_block_9) + "\n" + getString(R.string.base_divider) + "\n" + getString(R.string.app_name) + "\n" + getString(R.string.base_divider);

                                    Intent i = new Intent(Intent.ACTION_SENDTO);
                                    // ACTION_SENDTO with a bare "mailto:" URI limits the chooser
                                    // to email apps, while the recipient travels in EXTRA_EMAIL.
                                    i.setData(Uri.parse("mailto:"));
                                    i.putExtra(Intent.EXTRA_EMAIL, new String[]{developer_mail});
                                    i.putExtra(Intent.EXTRA_SUBJECT, subject);
                                    i.putExtra(Intent.EXTRA_TEXT, message);

                                    // The wait dialog is closed before the chooser opens, and also
                                    // on the missing-data and cancelled paths, so it never stays
                                    // up after the read ends.
                                    if (wait_dialog.isShowing()) wait_dialog.cancel();

                                    startActivity(Intent.createChooser(i, getString(R.string.settings_mail)));
                                } else {
                                    // A missing address node ends with a short notice and no
                                    // email.
                                    if (wait_dialog.isShowing()) wait_dialog.cancel();
                                    base.shortMessage(getString(R.string.base_data));
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {
                                if (wait_dialog.isShowing()) wait_dialog.cancel();

                                Log.d(CHAT_ACTIVITY_TAG, error.getMessage());
                            }
                        });
            });

            btn_no.setOnClickListener(view1 -> {
                if (dialog.isShowing()) dialog.cancel();
            });
        } else {
            base.shortMessage(getString(R.string.base_net));
        }
    }

    /**
     * Click handler for the layout's back control; it shows the same exit confirmation as the back
     * button.
     */
    public void chatBack(View view) {
        onBackPressed();
    }

    /**
     * Adapter over the shared name, answer and message lists. The row count comes from the message
     * list, while getView indexes all three, so the lists must stay the same length.
     */
    class MyAdapter extends BaseAdapter {
        final ArrayList<String> array_names;
        final ArrayList<String> array_answers;
        final ArrayList<String> array_messages;

        MyAdapter(ArrayList<String> names, ArrayList<String> answers, ArrayList<String> messages) {
            this.array_names = names;
            this.array_answers = answers;
            this.array_messages = messages;
        }

        @Override
        public int getCount() {
            return array_messages.size();
        }

        @Override
        public Object getItem(int i) {
            return array_messages.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Inflates a new row for every call instead of reusing the recycled view. It fills in the
         * name and message, shows the answer unless it is the single-space marker, and styles the
         * row by whether the sender name equals the local username.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            @SuppressLint("ViewHolder") View view1 = getLayoutInflater().inflate(R.layout.private_item_chat, null);

            LinearLayout linear_main, linear_container;
            TextView txt_name, txt_answer, txt_divider, txt_message;

            linear_main = view1.findViewById(R.id.chat_item_linear);
            linear_container = view1.findViewById(R.id.chat_item_container);
            txt_name = view1.findViewById(R.id.chat_item_name);
            txt_answer = view1.findViewById(R.id.chat_item_answer);
            txt_divider = view1.findViewById(R.id.chat_item_divider);
            txt_message = view1.findViewById(R.id.chat_item_message);

            txt_name.setText(array_names.get(i));
            txt_message.setText(array_messages.get(i));

            // The single-space marker written by sendMessage means the message quotes nothing, so
            // the answer view is removed from the row.
            if (!array_answers.get(i).equals(" ")) {
                txt_answer.setText(array_answers.get(i));
                txt_answer.setVisibility(View.VISIBLE);
            } else {
                txt_answer.setVisibility(View.GONE);
            }

            // The match is by display name, so another user with the same name gets the
            // end-aligned style used for the user's own messages.
            if (!array_names.get(i).equals(base_username)) { // not the username.
                linear_main.setGravity(Gravity.START);
                txt_name.setTextColor(getResources().getColor(R.color.blued));
                txt_divider.setBackgroundColor(getResources().getColor(R.color.blued));
                linear_container.setBackgroundResource(R.drawable.item_text_row2);
            } else { // the user's username
                linear_main.setGravity(Gravity.END);
                txt_name.setTextColor(getResources().getColor(R.color.blacked));
                txt_divider.setBackgroundColor(getResources().getColor(R.color.blacked));
                linear_container.setBackgroundResource(R.drawable.item_text_row);
            }

            return view1;
        }
    }
}
