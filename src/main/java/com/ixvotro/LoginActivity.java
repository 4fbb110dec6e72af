/*
 * Runs phone-number sign-in. On start it asks Firebase to send an SMS code to the number passed in
 * the intent. When the typed or auto-read code signs in to Firebase, it posts the mobile number,
 * device id and verification id to the server's getprofile.php. The static runnable
 * runnableAfterLoginResponse handles the reply: it either completes the login and closes the
 * screen, or, for error code 20, swaps in a username step and then a date-of-birth step that end
 * in a post to register.php. While a username is typed, a 500 ms debounce sends it to
 * checkusername.php, and runnableAfterCheckUsername shows the availability icons. Each request
 * first goes to the HTTPS base URL, and the reload runnables repeat it against the HTTP base URL.
 */
package com.ixvotro;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.ixvotro.listeners.CheckUsernameResponseErrorListener;
import com.ixvotro.listeners.CheckUsernameResponseListener;
import com.ixvotro.listeners.LoginResponseErrorListener;
import com.ixvotro.listeners.LoginResponseListener;
import com.ixvotro.listeners.RegisterResponseErrorListener;
import com.ixvotro.listeners.RegisterResponseListener;
import com.ixvotro.punjabistatus.Functions;
import com.ixvotro.punjabistatus.util.CustomToastWithoutImage;
import com.ixvotro.punjabistatus.util.DateInputMaskDDMMYYYY;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

    /**
     * Field for the SMS verification code; the sign-in button accepts it only once it has at least
     * 6 characters.
     */
    TextInputEditText editText;
    TextInputEditText editTextUsername;
    TextInputEditText editTextDob;
    AppCompatButton buttonSignIn;
    AppCompatButton buttonNextToDob;
    AppCompatButton buttonSaveProfile;
    TextView mobilenumber;
    LinearLayout ll_progress;
    LinearLayout ll_login;
    LinearLayout ll_select_username;
    LinearLayout ll_select_dob;
    ImageView imageview_username_available;
    ImageView imageview_username_not_available;
    /**
     * Set by onCodeSent once Firebase has sent the SMS. verifyCode needs it to build the
     * credential, and the login and register requests post it to the server.
     */
    private String verificationId;
    private FirebaseAuth mAuth;
    /**
     * Static Handler shared by the activity; the username debounce uses it to move work from the
     * Timer thread back onto the handler's looper thread.
     */
    public static Handler handler = new Handler();
    /**
     * ANDROID_ID read in onCreate, or "Not Available" if that read throws. Every server request
     * posts it as deviceid.
     */
    public String deviceid;

    /**
     * isdCode is kept without a leading plus sign, for example "+44" becomes "44", because the
     * label adds its own "+" and the server receives the bare digits.
     */
    String isdCode;
    String mobileNumber;
    /**
     * Raw body of the last login or register reply. runnableAfterLoginResponse reads it at run
     * time, so it must be set before that runnable runs.
     */
    public static String response = null;

    //App Activation Variables
    public static LinearLayout ll_activation_progress;
    public static LinearLayout ll_activation;
    public static String activation_response = null;
    public static String forgot_response = null;
    /**
     * Raw body of the last username check, read by runnableAfterCheckUsername; a null value or one
     * without "success" is treated as "not available".
     */
    public static String checkusername_response = null;
    public static String resendcode_response = null;

    /**
     * Static reference to the running LoginActivity, assigned in onCreate so that code outside
     * this instance can reach the screen.
     */
    public static Activity lactivity;

    /**
     * Volley queue created lazily by the first attempt method and reused by the later requests of
     * this activity.
     */
    private RequestQueue requestQueue;
    /**
     * Shared by attemptLogin and attemptRegister, so only one of the two can be in flight at a
     * time. The login success path is the only place in this class that sets it back to false.
     */
    public static boolean login_in_process = false;
    /**
     * Once set, attemptCheckUsername returns early while the flag stays true;
     * runnableAfterCheckUsername does not reset it.
     */
    public static boolean checkusername_in_process = false;
    /**
     * Public static callbacks built in onCreate. They read the static response fields when run, so
     * they can be triggered from outside the instance after a request finishes.
     */
    public static Runnable runnableActivation;
    public static Runnable runnableAfterLoginResponse;
    public static Runnable runnableResendCodeAttemptUnsecuredUrl;
    public static Runnable runnableAfterCheckUsername;
    public static Runnable runnableReloadLoginAttemptUnsecuredUrl;
    public static Runnable runnableReloadCheckUsernameAttemptUnsecuredUrl;
    public static Runnable runnableReloadRegisterAttemptUnsecuredUrl;

    public static Runnable runnableRecoverPassword;
    public static Runnable runnableShowActivationScreen;
    public static Runnable runnableRecoverPasswordAttemptUnsecuredUrl;
    public static Runnable runnableActivationAttemptUnsecuredUrl;
    public static Runnable runnableAfterResendCode;

    /**
     * Binds the views and reads the isdcode, mobile and phoneNumber extras. It starts SMS
     * verification and stores the phone number and device id, then builds the response and reload
     * runnables. The runnables must exist before any reply can be handled, and ll_progress must be
     * bound before sendVerificationCode runs, because that method toggles its visibility.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        // SCREEN_ORIENTATION_NOSENSOR keeps the screen from rotating with the device, so the
        // layout is not rebuilt by orientation changes while a request or the SMS flow is pending.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

        LoginActivity.lactivity = LoginActivity.this;

        mAuth = FirebaseAuth.getInstance();

        editText = findViewById(R.id.editTextCode);
        editTextUsername = findViewById(R.id.editTextUsername);
        editTextDob = findViewById(R.id.editTextDob);

        buttonSignIn = findViewById(R.id.buttonSignIn);
        buttonNextToDob = findViewById(R.id.buttonNextToDob);
        buttonSaveProfile = findViewById(R.id.buttonSaveProfile);

        mobilenumber = findViewById(R.id.txt_mobilenumber);

        imageview_username_available = findViewById(R.id.imageview_username_available);
        imageview_username_not_available = findViewById(R.id.imageview_username_not_available);

        // If the isdcode extra is missing, startsWith throws a NullPointerException. The catch
        // swallows it, so mobileNumber stays null and the number label is not filled.
        try {
            isdCode = getIntent().getStringExtra("isdcode");
            if(isdCode.startsWith("+")) {
                isdCode = isdCode.replace("+", "");
            }
            mobileNumber = getIntent().getStringExtra("mobile");
            mobilenumber.setText("+" + isdCode + " " + mobileNumber);
        } catch (Exception e) {
            //Ignore
        }

        ll_progress = findViewById(R.id.ll_progress_login);
        ll_login = findViewById(R.id.ll_login);
        ll_select_username = findViewById(R.id.ll_select_username);
        ll_select_dob = findViewById(R.id.ll_select_dob);

        // The phoneNumber extra is the full number handed to Firebase. isdcode and mobile are kept
        // separately because the server requests post them as two fields.
        String phonenumber = getIntent().getStringExtra("phoneNumber");

        sendVerificationCode(phonenumber);

        // Saves the number under phoneNumber in the private USER_PREF file; apply writes it to
        // disk in the background.
        SharedPreferences phone_pref = getApplicationContext().getSharedPreferences("USER_PREF", Context.MODE_PRIVATE);
        SharedPreferences.Editor phone_editor = phone_pref.edit();
        phone_editor.putString("phoneNumber", phonenumber);
        phone_editor.apply();

        buttonSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String code = editText.getText().toString().trim();
                // The code must have at least six characters. For example, "12345" shows the error
                // and returns; "123456" shows the progress bar and goes on to Firebase sign-in.
                if (code.isEmpty() || code.length() < 6) {

                    editText.setError("Enter code...");
                    editText.requestFocus();
                    return;

                } else {

                    ll_progress.setVisibility(View.VISIBLE);
                    verifyCode(code);

                }
            }
        });


        // ANDROID_ID is read from the secure settings; any exception from the lookup falls back to
        // the literal "Not Available", so deviceid is never left unset.
        try {
            deviceid = android.provider.Settings.Secure.getString(getApplicationContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        } catch (Exception ex) {
            deviceid = "Not Available";
        }

        // Stores the device id under the key "deviceid" through the editor held by Functions, and
        // commits it right away.
        Functions.getInstance().localEditor.putString("deviceid", deviceid);
        Functions.getInstance().localEditor.commit();

        // Handles the server reply to getprofile.php or register.php. If success is true,
        // Functions completes the login and the activity finishes. If errcode is "20", the
        // username and date-of-birth steps are shown. Any other failure toasts the server's
        // message. A reply that is null or lacks the word "success" only gets a generic error
        // toast.
        runnableAfterLoginResponse = new Runnable() {
            @Override
            public void run() {

                // contains("success") is a substring test on the raw text, done before any JSON
                // parsing; the boolean field itself decides the outcome further down.
                if(response!=null && response.contains("success")) {

                    JSONObject object = null;
                    try {
                        object = new JSONObject(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ll_progress.setVisibility(View.GONE);
                        new CustomToastWithoutImage().Show_Toast(LoginActivity.this, "Error! Please try again later.");
                        return;
                    }

                    // If the success key is missing or not a boolean, getBoolean throws, the
                    // exception is printed, and bLoginSuccess stays false, so the reply takes the
                    // error branch.
                    boolean bLoginSuccess = false;
                    try {
                        bLoginSuccess = object.getBoolean("success");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (bLoginSuccess) {

                            // The in-process flag is cleared and the progress bar hidden only
                            // after doProcessLogin returns. finish then closes this screen.
                            Functions.getInstance().doProcessLogin(response, LoginActivity.this, buttonSignIn);
                            login_in_process = false;
                            ll_progress.setVisibility(View.GONE);
                            finish();

                        } else {

                            // errcode and message are read in one try block. If errcode is
                            // missing, the exception skips the message read, and both stay empty
                            // strings.
                            String errorcode = "";
                            String message = "";
                            try {
                                errorcode = object.getString("errcode");
                                message = object.getString("message");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Error code 20 is the only one that leads to account creation: the
                            // login panel is hidden and the username panel is shown in its place.
                            if(errorcode!=null && errorcode.equals("20")) {

                                ll_login.setVisibility(View.GONE);
                                ll_select_username.setVisibility(View.VISIBLE);

                                ll_progress.setVisibility(View.GONE);
                                editTextUsername.requestFocus();

                                // Watches the username field: it hides both icons on every edit,
                                // shows "not available" below three characters, and runs the
                                // server check 500 ms after typing stops.
                                editTextUsername.addTextChangedListener(new TextWatcher() {

                                    // DELAY is the debounce window. Typing "abc" quickly sends
                                    // only one check, for "abc", about 500 ms after the last key.
                                    private Timer timer = new Timer();
                                    private final long DELAY = 500; // Milliseconds

                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                        // Both icons are hidden before every change, so a result
                                        // that belonged to the old text is not left showing.
                                        imageview_username_available.setVisibility(View.GONE);
                                        imageview_username_not_available.setVisibility(View.GONE);

                                    }

                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                                        // Fewer than three trimmed characters disables the next
                                        // button and shows the red icon right away, without a
                                        // server call. attemptCheckUsername also refuses such
                                        // names.
                                        if(editTextUsername.getText().toString().trim().length()<3) {
                                            buttonNextToDob.setEnabled(false);
                                            imageview_username_available.setVisibility(View.GONE);
                                            imageview_username_not_available.setVisibility(View.VISIBLE);
                                        }

                                    }

                                    @Override
                                    public void afterTextChanged(Editable s) {

                                        // Each edit cancels the pending Timer and starts a fresh
                                        // one, because a cancelled Timer cannot schedule again. So
                                        // only the last edit within 500 ms reaches the server.
                                        timer.cancel();
                                        timer = new Timer();
                                        final Timer t = timer;
                                        timer.schedule(
                                                new TimerTask() {
                                                    @Override
                                                    public void run() {
                                                        // Cancelling the local copy t ends that Timer's
                                                        // background thread once its single task has run.
                                                        t.cancel();
                                                        // TimerTask runs on the Timer thread, so the check
                                                        // is posted through the handler to the handler's
                                                        // looper thread, where the views are touched.
                                                        handler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                attemptCheckUsername(true);
                                                            }
                                                        });
                                                    }
                                                },
                                                DELAY
                                        );

                                    }
                                });

                                // The next button repeats the three-character rule itself, because
                                // it can still be enabled from an earlier available name when the
                                // text gets shorter.
                                buttonNextToDob.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        if(editTextUsername.getText().toString().trim().length()<3) {
                                            return;
                                        }

                                        ll_select_username.setVisibility(View.GONE);
                                        ll_select_dob.setVisibility(View.VISIBLE);

                                        //Add date mask
                                        new DateInputMaskDDMMYYYY(editTextDob);

                                        editTextDob.requestFocus();

                                        // The save button is wired only after the date step is
                                        // shown, so registration cannot start before a username
                                        // was passed on.
                                        buttonSaveProfile.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                // The date must be ten characters, the length of
                                                // dd-MM-yyyy, and must parse. For example,
                                                // "5-3-1990" has 8 characters and is rejected;
                                                // "05-03-1990" passes.
                                                if (editTextDob.length() < 10 || stringToDate(editTextDob.getText().toString(), "dd-MM-yyyy") == null) {
                                                    editTextDob.setError("Enter date of birth...");
                                                    editTextDob.requestFocus();
                                                    return;
                                                }

                                                ll_progress.setVisibility(View.VISIBLE);
                                                // Registration first uses the HTTPS base URL;
                                                // runnableReloadRegisterAttemptUnsecuredUrl repeats
                                                // it over the HTTP base URL.
                                                attemptRegister(true);

                                            }
                                        });


                                    }
                                });

                            } else {

                                // Any other error code hides the progress bar and toasts the
                                // server's own message, which is empty if the reply lacked
                                // errcode.
                                ll_progress.setVisibility(View.GONE);
                                new CustomToastWithoutImage().Show_Toast(LoginActivity.this, message);

                            }

                        }
                    } catch (Exception ex) {
                        //Ignore
                    }

                } else {

                    // Reached when the reply is null or does not contain "success" anywhere; the
                    // user gets a generic retry message.
                    ll_progress.setVisibility(View.GONE);
                    new CustomToastWithoutImage().Show_Toast(LoginActivity.this, "Error! Please try again later.");

                }

            }

        };

        // Applies the username-check reply. The next button is enabled and the green icon shown
        // only when both success and usernameavailable are true. Every other case, including
        // unparsable or missing replies, disables the button and shows the red icon.
        runnableAfterCheckUsername = new Runnable() {
            @Override
            public void run() {

                // The progress bar is hidden first, whatever the reply turns out to be.
                ll_progress.setVisibility(View.GONE);

                if(checkusername_response!=null && checkusername_response.contains("success")) {

                    JSONObject object = null;
                    try {
                        object = new JSONObject(checkusername_response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // An unparsable body becomes an empty JSON object, so the getBoolean calls
                        // below throw and both flags stay false.
                        object = new JSONObject();
                    }

                    boolean bSuccess = false;
                    boolean bUsernameAvailable = false;
                    // Both reads share one try block: if success is missing, usernameavailable is
                    // never read and stays false.
                    try {
                        bSuccess = object.getBoolean("success");
                        bUsernameAvailable = object.getBoolean("usernameavailable");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (bSuccess && bUsernameAvailable) {

                            buttonNextToDob.setEnabled(true);

                            imageview_username_available.setVisibility(View.VISIBLE);
                            imageview_username_not_available.setVisibility(View.GONE);

                        } else {

                            buttonNextToDob.setEnabled(false);

                            imageview_username_available.setVisibility(View.GONE);
                            imageview_username_not_available.setVisibility(View.VISIBLE);

                        }
                    } catch (Exception ex) {
                        //Ignore
                    }

                } else {

                    buttonNextToDob.setEnabled(false);

                    imageview_username_available.setVisibility(View.GONE);
                    imageview_username_not_available.setVisibility(View.VISIBLE);

                }

            }

        };

        // The three reload runnables resend the same request with isUrlSecure false, so it goes to
        // service_url_http instead of service_url_https.
        runnableReloadLoginAttemptUnsecuredUrl = new Runnable() {
            @Override
            public void run() {
                attemptLogin(false);
            }
        };

        runnableReloadCheckUsernameAttemptUnsecuredUrl = new Runnable() {
            @Override
            public void run() {
                attemptCheckUsername(false);
            }
        };

        runnableReloadRegisterAttemptUnsecuredUrl = new Runnable() {
            @Override
            public void run() {
                attemptRegister(false);
            }
        };

    }

    /**
     * Pairs the verificationId saved by onCodeSent with the typed or auto-read code to build a
     * Firebase credential, then signs in with it.
     */
    private void verifyCode(String code){

        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);

        signInWithCredential(credential);

    }

    private void signInWithCredential(PhoneAuthCredential credential) {

        // Firebase reports the sign-in result through these listeners on the main thread by
        // default. A failed task triggers both onComplete and onFailure, so the "Wrong code" toast
        // can appear twice.
        mAuth.signInWithCredential(credential).addOnCompleteListener(
                new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {

                        // The server login starts only after Firebase has accepted the SMS code;
                        // it uses the HTTPS base URL first.
                        if (task.isSuccessful()) {

                            attemptLogin(true);

                        } else{

                            new CustomToastWithoutImage().Show_Toast(LoginActivity.this, "Wrong code");
                            ll_progress.setVisibility(View.GONE);

                        }

                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {

                        new CustomToastWithoutImage().Show_Toast(LoginActivity.this, "Wrong code");
                        ll_progress.setVisibility(View.GONE);

                    }
                }).addOnCanceledListener(new OnCanceledListener() {
                    // A cancelled sign-in task gets a generic error rather than "Wrong code",
                    // since no code was actually rejected.
                    @Override
                    public void onCanceled() {

                        new CustomToastWithoutImage().Show_Toast(LoginActivity.this, "Error! Please try again later.");
                        ll_progress.setVisibility(View.GONE);

                    }
                });

    }

    /**
     * Asks Firebase to send the SMS. Results arrive later through mCallBack, whose onCodeSent must
     * fire before a typed code can be verified.
     */
    private void sendVerificationCode(String number){

        ll_progress.setVisibility(View.VISIBLE);

        // The 60-second timeout is how long Firebase waits to read the SMS automatically.
        // Callbacks are delivered on the main thread through TaskExecutors.MAIN_THREAD.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                number, 60, TimeUnit.SECONDS, TaskExecutors.MAIN_THREAD, mCallBack);

        // verifyPhoneNumber returns before the SMS is sent, so the progress bar is hidden again
        // right away rather than after the code arrives.
        ll_progress.setVisibility(View.GONE);

    }


    /**
     * Receives the Firebase phone-verification events: it stores the verification id, auto-fills
     * and verifies a detected SMS code, and shows the error text when verification fails.
     */
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallBack = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

        @Override
        public void onCodeSent(@NonNull String s, @NonNull PhoneAuthProvider.ForceResendingToken forceResendingToken) {
            super.onCodeSent(s, forceResendingToken);
            // The id saved here is required by verifyCode and is sent to the server as
            // verificationid in login and register.
            verificationId = s;
        }

        @Override
        public void onVerificationCompleted(@NonNull PhoneAuthCredential phoneAuthCredential) {
            // getSmsCode is null when Firebase verifies the number without an SMS code. In that
            // case nothing is filled in and no sign-in is started here.
            String code = phoneAuthCredential.getSmsCode();
            if (code != null) {

                editText.setText(code);
                verifyCode(code);

            }
        }

        @Override
        public void onVerificationFailed(@NonNull FirebaseException e) {

            // Firebase's own error message is shown in a long toast, and the progress bar is
            // hidden so the screen is usable again.
            Toast.makeText(LoginActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
            ll_progress.setVisibility(View.GONE);

        }
    };

    /**
     * Posts the login form to getprofile.php and returns at once; Volley delivers the reply to
     * LoginResponseListener or LoginResponseErrorListener. isUrlSecure picks the HTTPS or the HTTP
     * base URL. Calls made while login_in_process is true are ignored.
     */
    public void attemptLogin(boolean isUrlSecure) {

        // The flag is set before the request is queued, so a second tap or an auto-verified code
        // cannot send a duplicate login.
        if(login_in_process) {
            return;
        }

        login_in_process = true;

        ll_progress.setVisibility(View.VISIBLE);

        // Instantiate the RequestQueue.
        if(requestQueue==null) {
            // The queue is built once, with the HTTP stack held by Functions, and reused by every
            // later request.
            requestQueue = Volley.newRequestQueue(this, Functions.getInstance().hurlStack);
        }

        // oid is captured before the request is built; getParams runs later on Volley's thread and
        // posts this captured value.
        final String oid = Functions.getInstance().oid;

        String serviceURL = "";
        if(isUrlSecure) {
            serviceURL = Functions.getInstance().service_url_https+"getprofile.php";
        } else {
            serviceURL = Functions.getInstance().service_url_http+"getprofile.php";
        }
        StringRequest postRequest = new StringRequest(Request.Method.POST, serviceURL,
                new LoginResponseListener(LoginActivity.this,response),
                new LoginResponseErrorListener(LoginActivity.this))
        {

            @Override
            protected Map<String, String> getParams()
            {
                // Posting parameters to login url
                Map<String, String> myparams = new HashMap<String, String>();

                myparams.put("login", "yes");
                myparams.put("isdcode", isdCode);
                myparams.put("mobile", mobileNumber);
                myparams.put("deviceid", deviceid);
                myparams.put("source", "android");
                myparams.put("verificationid", verificationId);
                myparams.put("oid", oid);
                // appversioncode is sent only when it is positive, and key only when Api_Key is
                // non-null and non-empty; otherwise the fields are left out of the form.
                if (Functions.getInstance().AppVersionCode > 0) {
                    myparams.put("appversioncode", String.valueOf(Functions.getInstance().AppVersionCode));
                }
                if (Functions.getInstance().Api_Key != null && !Functions.getInstance().Api_Key.equals("")) {
                    myparams.put("key", Functions.getInstance().Api_Key);
                }

                return myparams;

            }

            // Declares the body as a URL-encoded form, which matches how StringRequest encodes the
            // map returned by getParams.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

        };

        // Each request waits up to 50,000 ms and is never retried, since maxNumRetries is 0; the
        // backoff multiplier of 1.0 then has no effect.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 0/*int maxNumRetries**/, 1.0F/*float backoffMultiplier*/));

        // Caching is off, so every login or check reaches the server instead of reusing a stored
        // response.
        postRequest.setShouldCache(false);

        // Add the request to the RequestQueue.
        requestQueue.add(postRequest);

    }

    /**
     * Posts the trimmed username to checkusername.php; the reply goes to the check-username
     * listeners. The call is skipped if a check is already running or the name is shorter than
     * three characters.
     */
    public void attemptCheckUsername(boolean isUrlSecure) {

        if(checkusername_in_process) {
            return;
        }

        if(editTextUsername.getText().toString().trim().length()<3) {
            return;
        }

        checkusername_in_process = true;

        // Instantiate the RequestQueue.
        if(requestQueue==null) {
            requestQueue = Volley.newRequestQueue(this, Functions.getInstance().hurlStack);
        }

        final String oid = Functions.getInstance().oid;

        String serviceURL = "";
        if(isUrlSecure) {
            serviceURL = Functions.getInstance().service_url_https+"checkusername.php";
        } else {
            serviceURL = Functions.getInstance().service_url_http+"checkusername.php";
        }
        StringRequest postRequest = new StringRequest(Request.Method.POST, serviceURL,
                new CheckUsernameResponseListener(LoginActivity.this,checkusername_response),
                new CheckUsernameResponseErrorListener(LoginActivity.this))
        {

            @Override
            protected Map<String, String> getParams()
            {
                // Posting parameters to check username url
                Map<String, String> myparams = new HashMap<String, String>();

                // getParams reads the field when Volley builds the body, so the posted name is
                // whatever the field holds at that moment, trimmed.
                myparams.put("username", editTextUsername.getText().toString().trim());
                myparams.put("deviceid", deviceid);
                myparams.put("source", "android");
                myparams.put("oid", oid);
                if (Functions.getInstance().AppVersionCode > 0) {
                    myparams.put("appversioncode", String.valueOf(Functions.getInstance().AppVersionCode));
                }
                if (Functions.getInstance().Api_Key != null && !Functions.getInstance().Api_Key.equals("")) {
                    myparams.put("key", Functions.getInstance().Api_Key);
                }

                return myparams;

            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

        };

        postRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 0/*int maxNumRetries**/, 1.0F/*float backoffMultiplier*/));

        postRequest.setShouldCache(false);

        // Add the request to the RequestQueue.
        requestQueue.add(postRequest);

    }

    /**
     * Parses aDate with the given pattern and returns null when parsing fails or aDate is null,
     * instead of throwing. Callers use the null result as their validity check.
     */
    private Date stringToDate(String aDate,String aFormat) {

        if(aDate==null) return null;
        ParsePosition pos = new ParsePosition(0);
        SimpleDateFormat simpledateformat = new SimpleDateFormat(aFormat);
        // parse with a ParsePosition returns null on failure. The default formatter is lenient, so
        // "31-02-2000" is accepted and rolls over to 2 March 2000.
        Date stringDate = simpledateformat.parse(aDate, pos);
        return stringDate;

    }

    /**
     * Posts the registration form to register.php, sending the username and date of birth along
     * with the same device and verification fields as login. It shares login_in_process with
     * attemptLogin, so it is ignored while a login or another registration is in flight.
     */
    public void attemptRegister(boolean isUrlSecure) {

        if(login_in_process) {
            return;
        }

        login_in_process = true;

        ll_progress.setVisibility(View.VISIBLE);

        // Instantiate the RequestQueue.
        if(requestQueue==null) {
            requestQueue = Volley.newRequestQueue(this, Functions.getInstance().hurlStack);
        }

        final String oid = Functions.getInstance().oid;

        Calendar cal = Calendar.getInstance();
        // The save button has already checked that the date parses, so setTime receives a non-null
        // Date here.
        cal.setTime(stringToDate(editTextDob.getText().toString(),"dd-MM-yyyy"));

        final int day = cal.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH counts from 0, hence the +1. For example, "05-03-1990" gives day 5, month
        // 2+1=3 and year 1990.
        final int month = cal.get(Calendar.MONTH) + 1;
        final int year = cal.get(Calendar.YEAR);

        String serviceURL = "";
        if(isUrlSecure) {
            serviceURL = Functions.getInstance().service_url_https+"register.php";
        } else {
            serviceURL = Functions.getInstance().service_url_http+"register.php";
        }
        StringRequest postRequest = new StringRequest(Request.Method.POST, serviceURL,
                new RegisterResponseListener(LoginActivity.this,response),
                new RegisterResponseErrorListener(LoginActivity.this))
        {

            @Override
            protected Map<String, String> getParams()
            {
                // Posting parameters to register url
                Map<String, String> myparams = new HashMap<String, String>();

                // day, month and year are posted as decimal strings, for example "5", "3" and
                // "1990", with no zero padding.
                myparams.put("register", "yes");
                myparams.put("isdcode", isdCode);
                myparams.put("mobile", mobileNumber);
                myparams.put("username", editTextUsername.getText().toString().trim());
                myparams.put("day", ""+day);
                myparams.put("month", ""+month);
                myparams.put("year", ""+year);
                myparams.put("deviceid", deviceid);
                myparams.put("source", "android");
                myparams.put("verificationid", verificationId);
                myparams.put("oid", oid);
                if (Functions.getInstance().AppVersionCode > 0) {
                    myparams.put("appversioncode", String.valueOf(Functions.getInstance().AppVersionCode));
                }
                if (Functions.getInstance().Api_Key != null && !Functions.getInstance().Api_Key.equals("")) {
                    myparams.put("key", Functions.getInstance().Api_Key);
                }

                return myparams;

            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

        };

        postRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 0/*int maxNumRetries**/, 1.0F/*float backoffMultiplier*/));

        postRequest.setShouldCache(false);

        // Add the request to the RequestQueue.
        requestQueue.add(postRequest);

    }

    /**
     * The lifecycle hooks only call the superclass; the static flags, runnables and lactivity set
     * in onCreate are not changed here.
     */
    @Override
    public void onResume() {

        super.onResume();

    }

    @Override
    public void onPause() {

        super.onPause();

    }

    @Override
    public void onDestroy() {

        super.onDestroy();

    }

}
