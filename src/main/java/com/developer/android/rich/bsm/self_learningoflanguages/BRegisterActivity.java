/*
 * Runs the registration screen, where the user picks one of 30 spinner entries, types a name and
 * registers in one of two ways. The first is Google sign-in linked to Firebase Auth. The second is
 * a Firebase email and password account, whose form is shown on huawei-brand devices or after
 * Google sign-in fails. On confirmation the name, the spinner position and a "users" flag (plus
 * the mail, on the mail path) are written to the "Self_Database" preferences, and CMainActivity
 * opens. Each onStart also reads the Firebase "Blacklist" node and sets "Chat BLOCKED" when this
 * device's ANDROID_ID is listed. createRequest runs in onCreate so the Google client exists before
 * signIn needs it.
 */
package com.developer.android.rich.bsm.self_learningoflanguages;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Objects;

public class BRegisterActivity extends AppCompatActivity {
    /**
     * Preferences key that editDatabaseWithMail stores the registered mail under, in the same
     * "Self_Database" file as the other registration values.
     */
    public static final String DATABASE_REGISTER_MAIL = "user_mail";
    public static final String DATABASE_DEFAULT_MAIL = "default@gmail.com";
    /**
     * Replaced in onCreate by the device ANDROID_ID, which is set before onStart compares it
     * against the blacklist, because onCreate always runs first.
     */
    private String userID = "default";
    private EditText editName, edit_mail, edit_password;
    private TextView registerDescriptions, googleText;
    private LinearLayout mailLayout, googleLayout, googleCheckLayout;
    private ImageView googleCheckImage;
    private Spinner spinner;
    private MyBaseClass baseClass;
    /**
     * Rebuilt from the "idd" values of the Blacklist children each time onStart's database read
     * returns.
     */
    private ArrayList<String> blackList;

    private FirebaseAuth registerAuth ;
    private GoogleSignInClient registerGoogleSignInClient;
    /**
     * Links the startActivityForResult call in signIn to the requestCode check in
     * onActivityResult; results carrying any other code are left to super.
     */
    private static final int RC_SIGN_IN = 123;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(R.layout.b_register_activity);

        spinner = findViewById(R.id.register_spinner);
        editName = findViewById(R.id.register_name);
        edit_mail = findViewById(R.id.register_mail);
        edit_password = findViewById(R.id.register_password);

        registerDescriptions = findViewById(R.id.register_descriptions);
        googleText = findViewById(R.id.register_text);

        googleCheckLayout = findViewById(R.id.register_check_google);
        googleCheckImage = findViewById(R.id.register_img);

        googleLayout = findViewById(R.id.register_layout_google);
        mailLayout = findViewById(R.id.register_layout_mail);

        // The brand is lower-cased so "HUAWEI" and "Huawei" both match; on those devices the
        // Google layout is hidden and the mail form shows from the start.
        String brand = Build.BRAND;
        brand = brand.toLowerCase();
        if (brand.equals("huawei")) {
            googleLayout.setVisibility(View.GONE);
            mailLayout.setVisibility(View.VISIBLE);
            String description = getString(R.string.register_mail_description);
            registerDescriptions.setText(description);
        }

        // This ID is the value matched against the blacklist entries in onStart.
        userID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        blackList = new ArrayList<>();
        baseClass = new MyBaseClass(getApplicationContext());

        // The spinner index (0 to 29) of this array is what editDatabase stores as "position", so
        // reordering these resources changes the meaning of positions already saved.
        String[] select_list = {getString(R.string.register_array1), getString(R.string.register_array2), getString(R.string.register_array3),
                getString(R.string.register_array4), getString(R.string.register_array5), getString(R.string.register_array6),
                getString(R.string.register_array7), getString(R.string.register_array8), getString(R.string.register_array9),
                getString(R.string.register_array10), getString(R.string.register_array11), getString(R.string.register_array12),
                getString(R.string.register_array13), getString(R.string.register_array14), getString(R.string.register_array15),
                getString(R.string.register_array16), getString(R.string.register_array17), getString(R.string.register_array18),
                getString(R.string.register_array19), getString(R.string.register_array20), getString(R.string.register_array21),
                getString(R.string.register_array22), getString(R.string.register_array23), getString(R.string.register_array24),
                getString(R.string.register_array25), getString(R.string.register_array26), getString(R.string.register_array27),
                getString(R.string.register_array28), getString(R.string.register_array29), getString(R.string.register_array30)};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, select_list);
        spinner.setAdapter(adapter);

        //firebase auth
        registerAuth = FirebaseAuth.getInstance();
        // Builds registerGoogleSignInClient, which signIn dereferences; it has to stay in onCreate
        // so the client exists before any button can be pressed.
        createRequest();
    }

    @Override
    public void onBackPressed() {
        // Leaving the screen needs confirmation; Yes finishes the activity and No only closes the
        // dialog.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(R.string.main_exit).setTitle(getString(R.string.base_delete_title)).setIcon(R.drawable.notification_large_icon);

        alert.setPositiveButton(R.string.base_yes, (dialog, id) -> finish()).setNegativeButton(R.string.base_no, (dialog, id) -> {

        });
        alert.show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A Firebase user already present, whether from an earlier run or from
        // firebaseAuthWithGoogle, marks the Google step as done and disables its controls so it
        // cannot be started again.
        FirebaseUser currentUser = registerAuth.getCurrentUser();
        if (currentUser != null) {
            googleText.setText(R.string.register_check_done);
            googleCheckImage.setBackgroundResource(R.drawable.vector_check_box_checked);
            googleCheckLayout.setBackgroundResource(R.drawable.design_button_gray);

            googleText.setEnabled(false);
            googleCheckImage.setEnabled(false);
            googleCheckLayout.setEnabled(false);
        }

        //------------------------------ BLACKLIST TRACKER --------------------------------------------------------------------
        DatabaseReference DatabaseBlacklist = FirebaseDatabase.getInstance().getReference().child("Blacklist");
        // A single read, repeated on every onStart, rather than a lasting listener, so blacklist
        // changes are seen only when the activity starts again.
        DatabaseBlacklist.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // When the Blacklist node is missing, the list is left as it was and no flag is
                // written.
                if (snapshot.exists()) {
                    String listId;
                    // Clearing first keeps repeated onStart calls from piling up duplicate IDs.
                    blackList.clear();
                    for (DataSnapshot blacklistEntry : snapshot.getChildren()) {
                        // A child without an "idd" value blocks no one and is skipped.
                        if (!blacklistEntry.child("idd").exists()) continue;
                        listId = Objects.requireNonNull(blacklistEntry.child("idd").getValue()).toString();
                        blackList.add(listId);
                    }
                    // Only ever sets the flag to true; for example, a child whose "idd" equals
                    // this device's ANDROID_ID stores "Chat BLOCKED" = true, and nothing here
                    // resets it to false later.
                    if (blackList.contains(userID)) {
                        SharedPreferences sharedPreferences = getSharedPreferences("Self_Database", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean("Chat BLOCKED", true);
                        editor.apply();
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // A failed read is only logged, and the stored blocked flag keeps whatever value
                // it had.
                Log.d("Register Activity", error.getMessage());
            }
        });
        //------------------------------ BLACKLIST TRACKER --------------------------------------------------------------------
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the system bars again each time the activity comes back to the foreground.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            // Only results from this screen's own sign-in request are parsed here.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // Google Sign In was successful, authenticate with Firebase
                GoogleSignInAccount account = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(account);

            } catch (ApiException e) {
                // Google Sign In failed, update UI appropriately
                baseClass.shortMessage(e.getMessage());
                // A failed Google sign-in shows the error text and then falls back to the mail
                // form, the same layout switch used on huawei devices.
                googleLayout.setVisibility(View.GONE);
                mailLayout.setVisibility(View.VISIBLE);
                String description = getString(R.string.register_mail_description);
                registerDescriptions.setText(description);
            } catch (Throwable throwable) {
                // Any other failure, including exceptions thrown while starting the Firebase
                // sign-in, takes the same fallback to the mail form but shows no message.
                throwable.printStackTrace();
                googleLayout.setVisibility(View.GONE);
                mailLayout.setVisibility(View.VISIBLE);
                String description = getString(R.string.register_mail_description);
                registerDescriptions.setText(description);
            }
        }
    }

    private void createRequest(){
        // requestIdToken makes the returned account carry the ID token that firebaseAuthWithGoogle
        // exchanges for a Firebase credential; requestEmail adds the email address to the request.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        registerGoogleSignInClient = GoogleSignIn.getClient(this, gso);
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        // Only the Google ID token is passed; the access-token argument is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        registerAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, task -> {
                    // Success only marks the Google step as done; nothing is saved until
                    // registerGoogleDone, which checks getCurrentUser, is confirmed.
                    if (task.isSuccessful()) {
                        // Sign in success, update UI with the signed-in user's information

                        googleText.setText(R.string.register_check_done);
                        googleCheckImage.setBackgroundResource(R.drawable.vector_check_box_checked);
                        googleCheckLayout.setBackgroundResource(R.drawable.design_button_gray);

                        googleText.setEnabled(false);
                        googleCheckImage.setEnabled(false);
                        googleCheckLayout.setEnabled(false);

                    } else {
                        // If sign in fails, display a message to the user.
                        googleLayout.setVisibility(View.GONE);
                        mailLayout.setVisibility(View.VISIBLE);
                        String description = getString(R.string.register_mail_description);
                        registerDescriptions.setText(description);
                        baseClass.longMessage(getString(R.string.register_failed));
                    }
                });
    }

    private void signIn() {
        Intent signInIntent = registerGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Creates the Firebase account first; the preferences are written and the main screen opened
     * only after Firebase reports success.
     */
    private void registerUserWithMail(int position, String username, String user_mail, String password) {
        registerAuth.createUserWithEmailAndPassword(user_mail, password)
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        editDatabaseWithMail(position, username, user_mail);
                        Intent mainIntent = new Intent(getApplicationContext(), CMainActivity.class);
                        startActivity(mainIntent);
                        finish();
                        baseClass.longMessage(getString(R.string.register_done));
                    } else {
                        // Every failure, such as an address already in use or a network error,
                        // gets the same message.
                        baseClass.longMessage(getString(R.string.register_mail_password));
                    }
                });
    }

    private boolean isMailRegister(String register_mail, String register_password, EditText mail_edit, EditText password_edit) {
        String mailCheck = "@";
        String mailEndingCheck = ".com";
        if (!register_mail.isEmpty() && register_mail.contains(mailCheck) && register_mail.endsWith(mailEndingCheck) && !register_password.isEmpty() && register_password.length() >= 8) {
            return true;
        }else if (!register_mail.isEmpty() && register_mail.contains(mailCheck) && register_mail.endsWith(mailEndingCheck)) {
            if (!register_password.isEmpty() && register_password.length() >= 8){
                mail_edit.setText("");
                password_edit.setText("");
                mail_edit.requestFocus();
                baseClass.longMessage(getString(R.string.base_error_unknown1));
                return false;
            }else {
                password_edit.setText("");
                password_edit.requestFocus();
                baseClass.longMessage(getString(R.string.register_error_password));
                return false;
            }
        } else {
            mail_edit.setText("");
            mail_edit.requestFocus();
            baseClass.longMessage(getString(R.string.register_error_mail));
            return false;
        }
    }

    /**
     * "users" = true records that registration is complete. The name is stored with ":" appended,
     * so "John Smith" is saved as "John Smith:", and position is the spinner index.
     */
    private void editDatabase(int position, String username) {
        SharedPreferences sharedPreferences = getSharedPreferences("Self_Database", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("users", true);
        editor.putString("the_username", username + ":");
        editor.putInt("position", position);
        editor.apply();
    }

    /**
     * Writes the same keys as editDatabase, plus the mail under DATABASE_REGISTER_MAIL.
     */
    private void editDatabaseWithMail(int position, String username, String user_mail) {
        SharedPreferences sharedPreferences = getSharedPreferences("Self_Database", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("users", true);
        editor.putString("the_username", username + ":");
        editor.putInt("position", position);
        editor.putString(DATABASE_REGISTER_MAIL, user_mail);
        editor.apply();
    }

    /**
     * The public (View) signature is the form used by android:onClick handlers declared in a
     * layout.
     */
    public void registerGoogle(View view) {
        signIn();
    }

    /**
     * Finishing the Google path requires a Firebase user already signed in through registerGoogle.
     */
    public void registerGoogleDone(View view) {
        String editname = editName.getText().toString();

        FirebaseUser currentUser = registerAuth.getCurrentUser();
        if (currentUser != null) {
            // The length check counts the untrimmed text, spaces included: "Ann Lee" (7
            // characters) fails with the 8-character message, while "Ann Leek" (8 characters)
            // passes.
            if (!editname.trim().isEmpty() && editname.length() >= 8) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                String message = getString(R.string.register_alert_question) + " " +
                        spinner.getSelectedItem().toString() + getString(R.string.register_question_mark);
                builder.setMessage(message).setTitle(spinner.getSelectedItem().toString()).setIcon(R.drawable.notification_large_icon);

                builder.setPositiveButton(R.string.base_yes, (dialog, which) -> {
                    // The name is read again when Yes is pressed, so edits made while the dialog
                    // is open are the ones saved.
                    editDatabase(spinner.getSelectedItemPosition(), editName.getText().toString());
                    Intent mainIntent = new Intent(getApplicationContext(), CMainActivity.class);
                    startActivity(mainIntent);
                    finish();
                }).setNegativeButton(R.string.base_no, (dialog, which) -> {

                });
                builder.show();
            } else if (editname.trim().isEmpty()) {
                baseClass.longMessage(getString(R.string.register_error_full_name));
            } else if (editname.length() <= 8) {
                baseClass.longMessage(getString(R.string.register_error_8));
            } else {
                baseClass.longMessage(getString(R.string.base_error_unknown1) + "\n" + getString(R.string.base_error_unknown2));
            }
        }else {
            // With no Firebase user, only a message is shown; the user has to complete the Google
            // step first.
            baseClass.longMessage(getString(R.string.register_google_error));
        }
    }

    /**
     * The mail and password are trimmed before validation and registration, but the name is kept
     * untrimmed, as on the Google path.
     */
    public void registerMailDone(View view) {
        String editname = editName.getText().toString();
        String registerMail = edit_mail.getText().toString().trim();
        String registerPassword = edit_password.getText().toString().trim();
        if (!editname.trim().isEmpty() && editname.length() >= 8) {
            // isMailRegister has already shown its own message and cleared fields on rejection, so
            // a false result needs no other handling here.
            if (isMailRegister(registerMail, registerPassword, edit_mail, edit_password)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                String message = getString(R.string.register_alert_question) + " " +
                        spinner.getSelectedItem().toString() + getString(R.string.register_question_mark);
                builder.setMessage(message).setTitle(spinner.getSelectedItem().toString()).setIcon(R.drawable.notification_large_icon);

                // The name, mail and password captured when Done was pressed are used, not the
                // field contents at the time Yes is pressed.
                builder.setPositiveButton(R.string.base_yes, (dialog, which) -> registerUserWithMail(spinner.getSelectedItemPosition(), editname, registerMail, registerPassword)).setNegativeButton(R.string.base_no, (dialog, which) -> {

                });
                builder.show();
            }
        } else if (editname.trim().isEmpty()) {
            baseClass.longMessage(getString(R.string.register_error_full_name));
        } else if (editname.length() <= 8) {
            baseClass.longMessage(getString(R.string.register_error_8));
        } else {
            baseClass.longMessage(getString(R.string.base_error_unknown1) + "\n" + getString(R.string.base_error_unknown2));
        }
    }
}
