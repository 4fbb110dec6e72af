/*
 * Drives phone-number sign-in: it requests an SMS code through Firebase phone auth, signs in with
 * the code, then asks the app's server for the profile of that number. Firebase results come back
 * through mCallBack and the completion listeners, and server calls go through one lazily created
 * Volley queue. Each server reply is handed to a listener object, and replies are then processed
 * by the static runnables built in onCreate. When the server reports errcode 20, the screen walks
 * through choosing a username, with a debounced availability check, and a date of birth before
 * posting a registration. Static fields carry replies, in-flight flags and this activity between
 * these pieces.
 */
package com.ixvotro.punjabistatus;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.ixvotro.punjabistatus.listeners.CheckUsernameResponseErrorListener;
import com.ixvotro.punjabistatus.listeners.CheckUsernameResponseListener;
import com.ixvotro.punjabistatus.listeners.LoginResponseErrorListener;
import com.ixvotro.punjabistatus.listeners.LoginResponseListener;
import com.ixvotro.punjabistatus.listeners.RegisterResponseErrorListener;
import com.ixvotro.punjabistatus.listeners.RegisterResponseListener;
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

    private FirebaseAuth mAuth;
    /**
     * Set only by onCodeSent; verifyCode, attemptLogin and attemptRegister all read it, so a code
     * typed before the SMS is sent has no id to pair with.
     */
    private String verificationId;
    private RequestQueue requestQueue;
    /**
     * Filled from the launching intent in onCreate and posted as separate isdcode and mobile
     * fields; isdCode is kept without a leading plus.
     */
    String mobileNumber, isdCode;

    TextInputEditText editText, editTextUsername, editTextDob;

    /**
     * Static and shared by every instance; the username debounce posts its work through it so the
     * check runs off the timer thread.
     */
    public static Handler handler = new Handler();
    public static Runnable runnableActivation;
    public static Runnable runnableActivationAttemptUnsecuredUrl;
    public static Runnable runnableShowActivationScreen;
    public static Runnable runnableResendCodeAttemptUnsecuredUrl;
    public static Runnable runnableRecoverPassword;
    public static Runnable runnableRecoverPasswordAttemptUnsecuredUrl;
    public static Runnable runnableAfterResendCode;
    public static Runnable runnableAfterLoginResponse;
    public static Runnable runnableAfterCheckUsername;
    public static Runnable runnableReloadLoginAttemptUnsecuredUrl;
    public static Runnable runnableReloadCheckUsernameAttemptUnsecuredUrl;
    public static Runnable runnableReloadRegisterAttemptUnsecuredUrl;

    public static LinearLayout ll_activation_progress;
    public static LinearLayout ll_activation;
    /**
     * Set to the current instance in onCreate so code holding only the static fields can reach
     * this activity.
     */
    public static Activity lactivity;
    public static String resendcode_response;
    public static String forgot_response;

    public static String activation_response;
    /**
     * Re-entry guard shared by attemptLogin and attemptRegister, so only one of the two requests
     * can be in flight; it is static, so it outlives this instance.
     */
    public static boolean login_in_process = false;
    /**
     * Re-entry guard for attemptCheckUsername, checked before any request is built.
     */
    public static boolean checkusername_in_process = false;

    /**
     * Raw server reply that runnableAfterLoginResponse parses; it must be filled before that
     * runnable runs.
     */
    public static String response;

    AppCompatButton buttonSignIn, buttonNextToDob, buttonSaveProfile;
    LinearLayout ll_progress, ll_login, ll_select_username, ll_select_dob;
    /**
     * Raw reply to the username check, read by runnableAfterCheckUsername.
     */
    public static String checkusername_response;


    public String deviceid;

    TextView mobilenumber;
    ImageView imageview_username_available, imageview_username_not_available;

    /**
     * Firebase phone-auth callbacks passed to verifyPhoneNumber; they arrive on the main thread
     * because sendVerificationCode passes MAIN_THREAD as the executor.
     */
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallBack = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

        @Override
        public void onCodeSent(String s, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
            super.onCodeSent(s, forceResendingToken);
            // Remembers the id of this verification session, which getCredential pairs with the
            // typed code.
            verificationId = s;
        }

        @Override
        public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
            // On automatic verification the SMS code may be absent; only when it is present is it
            // shown in the field and used to sign in, just as if the user had typed it.
            String code = phoneAuthCredential.getSmsCode();
            if (code != null) {
                editText.setText(code);
                verifyCode(code);
            }
        }

        @Override
        public void onVerificationFailed(FirebaseException e) {
            Toast.makeText(LoginActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
            // Hides the spinner so the user can try again after the error toast.
            ll_progress.setVisibility(View.GONE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Fixes the orientation so a rotation does not recreate the activity partway through
        // verification.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        lactivity = this;
        mAuth = FirebaseAuth.getInstance();
        editText = findViewById(R.id.editTextCode);
        editTextUsername = findViewById(R.id.editTextUsername);
        editTextDob = findViewById(R.id.editTextDob);

        buttonSignIn = (AppCompatButton) findViewById(R.id.buttonSignIn);
        buttonNextToDob = (AppCompatButton) findViewById(R.id.buttonNextToDob);
        buttonSaveProfile = (AppCompatButton) findViewById(R.id.buttonSaveProfile);
        mobilenumber = (TextView) findViewById(R.id.txt_mobilenumber);

        imageview_username_available = (ImageView) findViewById(R.id.imageview_username_available);
        imageview_username_not_available = (ImageView) findViewById(R.id.imageview_username_not_available);

        // A missing isdcode extra throws here and is swallowed, which leaves isdCode, mobileNumber
        // and the number label unset.
        try {
            isdCode = getIntent().getStringExtra("isdcode");
            if (isdCode.startsWith("+")) {
                // replace removes every plus sign, so "+44" becomes "44"; the label then shows it
                // with a single plus added back.
                isdCode = isdCode.replace("+", "");
            }
            mobileNumber = getIntent().getStringExtra("mobile");
            mobilenumber.setText("+" + isdCode + " " + mobileNumber);
        } catch (Exception e) {

        }
        // These layouts must be looked up before sendVerificationCode runs, because it toggles
        // ll_progress.
        ll_progress = findViewById(R.id.ll_progress_login);
        ll_login = findViewById(R.id.ll_login);
        ll_select_username = findViewById(R.id.ll_select_username);
        ll_select_dob = findViewById(R.id.ll_select_dob);

        // The full number passed for Firebase verification is separate from the isdcode and mobile
        // extras that are sent to the server.
        String phoneNumber = getIntent().getStringExtra("phoneNumber");
        sendVerificationCode(phoneNumber);

        // Saves the number in the private USER_PREF preferences; apply writes it to disk in the
        // background.
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("USER_PREF", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("phoneNumber", phoneNumber);
        editor.apply();

        buttonSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = editText.getText().toString().trim();
                // Accepts only codes of six or more characters, since the length check already
                // covers the empty case; a shorter entry gets an inline error and keeps focus.
                if (code.isEmpty() || code.length() < 6) {
                    editText.setError("Enter code...");
                    editText.requestFocus();
                } else {
                    ll_progress.setVisibility(View.VISIBLE);
                    verifyCode(code);
                }
            }
        });

        try {
            // ANDROID_ID is sent with every request as deviceid; if the lookup throws, a fixed
            // placeholder text is sent instead.
            deviceid = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            deviceid = "Not Available";
        }

        Functions.getInstance().localEditor.putString("deviceid", deviceid);
        // commit writes synchronously, so the id is stored before any request below reads it.
        Functions.getInstance().localEditor.commit();

        // Handles the profile reply: on success it completes the login and closes the screen; on
        // errcode 20 it switches to registration; otherwise it shows the server message.
        runnableAfterLoginResponse = new Runnable() {
            @Override
            public void run() {

                // The substring test is a cheap filter before parsing: a reply without the word
                // "success" goes straight to the generic error toast.
                if (response != null && response.contains("success")) {

                    JSONObject object = null;
                    try {
                        object = new JSONObject(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ll_progress.setVisibility(View.GONE);
                        new CustomToastWithoutImage().Show_Toast(LoginActivity.this, "Error! Please try again later.");
                        return;
                    }
                    boolean success = false;
                    try {
                        // If the key is missing or not a boolean, success stays false and the
                        // error branch runs.
                        success = object.getBoolean("success");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String msg = "";
                    try {
                        if (success) {
                            Functions.getInstance().doProcessLogin(response, LoginActivity.this, buttonSignIn);
                            login_in_process = false;
                            ll_progress.setVisibility(View.GONE);
                            // The login flag is cleared and the screen closed only after
                            // doProcessLogin has taken the reply.
                            finish();
                        } else {
                            String errorcode = "";
                            try {
                                // If errcode is missing, errorcode stays empty and the branch
                                // falls through to the message toast, whose text is whatever
                                // message was read before any failure.
                                errorcode = object.getString("errcode");
                                msg = object.getString("message");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // errcode 20 leads to the username / date of birth registration steps
                            if (errorcode != null && errorcode.equals("20")) {
                                ll_login.setVisibility(View.GONE);
                                ll_select_username.setVisibility(View.VISIBLE);

                                ll_progress.setVisibility(View.GONE);

                                editTextUsername.requestFocus();
                                // This watcher is attached each time an errcode 20 reply is
                                // handled, so a repeated reply adds another watcher to the same
                                // field.
                                editTextUsername.addTextChangedListener(new TextWatcher() {
                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                        // Hides both availability icons as soon as the text starts
                                        // changing, so an old result is never shown for new text.
                                        imageview_username_available.setVisibility(View.GONE);
                                        imageview_username_not_available.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                                        // Names shorter than three characters are rejected at once
                                        // without a server call, and Next is disabled.
                                        if (editTextUsername.getText().toString().trim().length() < 3) {
                                            buttonNextToDob.setEnabled(false);
                                            imageview_username_available.setVisibility(View.GONE);
                                            imageview_username_not_available.setVisibility(View.VISIBLE);
                                        }
                                    }

                                    // A new Timer is created for each edit, and any earlier
                                    // pending one is cancelled first.
                                    private Timer timer=new Timer();
                                    private final long DELAY = 500;
                                    @Override
                                    public void afterTextChanged(Editable s) {
                                        // Debounce: each edit cancels the pending check and
                                        // schedules a new one 500 ms later, so typing "abcd"
                                        // quickly sends a single check for "abcd".
                                        timer.cancel();
                                        timer = new Timer();
                                        final Timer t = timer;
                                        timer.schedule(
                                                new TimerTask() {
                                                    @Override
                                                    public void run() {
                                                        // Cancelling its own timer ends that timer's thread
                                                        // once the single task has fired.
                                                        t.cancel();
                                                        // The check touches views and Volley callbacks, so
                                                        // it is posted through the shared handler instead of
                                                        // running on the timer thread.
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
                                buttonNextToDob.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Same three-character floor as the watcher, in case Next
                                        // is tapped while still enabled from an earlier result.
                                        if (editTextUsername.getText().toString().trim().length() < 3) {
                                            return;
                                        }
                                        ll_select_username.setVisibility(View.GONE);
                                        ll_select_dob.setVisibility(View.VISIBLE);

                                        // Attaches the dd-MM-yyyy input mask to the date field
                                        // when the date step opens.
                                        new DateInputMaskDDMMYYYY(editTextDob);
                                        editTextDob.requestFocus();
                                        buttonSaveProfile.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // Needs the full 10-character dd-MM-yyyy text and a
                                                // successful parse; this guard is what keeps
                                                // attemptRegister from getting a null date.
                                                if (editTextDob.length() < 10 || stringToDate(editTextDob.getText().toString(), "dd-MM-yyyy") == null) {
                                                    editTextDob.setError("Enter date of birth...");
                                                    editTextDob.requestFocus();
                                                    return;
                                                }
                                                ll_progress.setVisibility(View.VISIBLE);
                                                attemptRegister(true);
                                            }
                                        });
                                    }
                                });
                            } else {
                                ll_progress.setVisibility(View.GONE);
                                new CustomToastWithoutImage().Show_Toast(LoginActivity.this, msg);
                            }
                        }
                    } catch (Exception e) {

                    }
                } else {
                    ll_progress.setVisibility(View.GONE);
                    new CustomToastWithoutImage().Show_Toast(LoginActivity.this, "Error! Please try again later.");
                }
            }
        };

        // Applies the username check result: Next is enabled with the green icon only when both
        // success and usernameavailable are true, and every other case shows not-available.
        runnableAfterCheckUsername = new Runnable() {
            @Override
            public void run() {

                // The progress view is hidden first, whatever the outcome.
                ll_progress.setVisibility(View.GONE);

                if (checkusername_response != null && checkusername_response.contains("success")) {

                    JSONObject object = null;
                    try {
                        object = new JSONObject(checkusername_response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A reply that fails to parse becomes an empty object, so getBoolean
                        // throws below and both flags stay false, which shows not-available.
                        object = new JSONObject();
                    }
                    boolean success = false;
                    boolean usernameavailable = false;
                    try {
                        success = object.getBoolean("success");
                        usernameavailable = object.getBoolean("usernameavailable");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        if (success && usernameavailable) {
                            buttonNextToDob.setEnabled(true);
                            imageview_username_available.setVisibility(View.VISIBLE);
                            imageview_username_not_available.setVisibility(View.GONE);
                        } else {
                            buttonNextToDob.setEnabled(false);
                            imageview_username_available.setVisibility(View.GONE);
                            imageview_username_not_available.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {

                    }
                } else {
                    buttonNextToDob.setEnabled(false);
                    imageview_username_available.setVisibility(View.GONE);
                    imageview_username_not_available.setVisibility(View.VISIBLE);
                }

            }
        };
        // Repeats the login request on the plain-http service URL; the same kind of fallback
        // exists for the username check and registration below.
        runnableReloadLoginAttemptUnsecuredUrl = new Runnable() {
            @Override
            public void run() {
                attemptLogin(false); //now try again this time
            }
        };
        runnableReloadCheckUsernameAttemptUnsecuredUrl = new Runnable() {
            @Override
            public void run() {
                attemptCheckUsername(false); //now try again this time
            }
        };
        runnableReloadRegisterAttemptUnsecuredUrl = new Runnable() {
            @Override
            public void run() {
                attemptRegister(false); //now try again this time
            }
        };
    }

    /**
     * Pairs the code with the verificationId stored by onCodeSent and signs in; a successful
     * sign-in continues into attemptLogin.
     */
    private void verifyCode(String code) {
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);
        signInWithCredential(credential);
    }

    private void signInWithCredential(PhoneAuthCredential credential) {
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        // Firebase sign-in only proves the phone number; the app profile still
                        // comes from the server through attemptLogin over https first.
                        if (task.isSuccessful()) {
                            attemptLogin(true);
                        } else {
                            new CustomToastWithoutImage().Show_Toast(LoginActivity.this, "Wrong code");
                            ll_progress.setVisibility(View.GONE);
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                new CustomToastWithoutImage().Show_Toast(LoginActivity.this, "Wrong code");
                ll_progress.setVisibility(View.GONE);
            }
        }).addOnCanceledListener(new OnCanceledListener() {
            @Override
            public void onCanceled() {
                // Cancellation is reported as a generic error instead of a wrong code.
                new CustomToastWithoutImage().Show_Toast(LoginActivity.this, "Error! Please try again later.");
                ll_progress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Starts sending the SMS, with 60 seconds allowed for automatic code retrieval; the result
     * arrives later through mCallBack.
     */
    private void sendVerificationCode(String number) {
        ll_progress.setVisibility(View.VISIBLE);
        PhoneAuthProvider.getInstance().verifyPhoneNumber(number,
                60,
                TimeUnit.SECONDS,
                TaskExecutors.MAIN_THREAD,
                mCallBack
        );
        // verifyPhoneNumber returns without waiting, so the spinner is hidden right away; progress
        // is not shown while the SMS is on its way.
        ll_progress.setVisibility(View.GONE);
    }

    /**
     * Posts the number, device id, verification id and oid to getprofile.php; trySecuredUrl picks
     * the https or http base URL from the shared helper.
     */
    public void attemptLogin(boolean trySecuredUrl) {

        // Drops the call if a login or registration is already in flight; the flag is cleared by
        // the success path of runnableAfterLoginResponse.
        if (login_in_process) {
            return;
        }
        login_in_process = true;

        ll_progress.setVisibility(View.VISIBLE);
        // One queue is created on first use and reused by all three requests of this instance.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this, Functions.getInstance().hurlStack);
        }
        final String oid = Functions.getInstance().oid;
        String apiname;
        if (trySecuredUrl) {
            apiname = Functions.getInstance().service_url_https + "getprofile.php";
        } else {
            apiname = Functions.getInstance().service_url_http + "getprofile.php";
        }

        StringRequest request = new StringRequest(Request.Method.POST, apiname, new LoginResponseListener(this, response), new LoginResponseErrorListener(this)) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("login", "yes");
                params.put("isdcode", isdCode);
                params.put("mobile", mobileNumber);
                params.put("deviceid", deviceid);
                params.put("source", "android");
                params.put("verificationid", verificationId);
                params.put("oid", oid);
                // The app version code is sent only when it is positive.
                if (Functions.getInstance().AppVersionCode > 0) {
                    params.put("appversioncode", "" + Functions.getInstance().AppVersionCode);
                }
                params.put("key", "YOUR_API_KEY");
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };
        // 50 second timeout with zero retries, so a slow reply fails once and is not resent;
        // caching is off so each attempt reaches the server.
        request.setRetryPolicy(new DefaultRetryPolicy(50000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setShouldCache(false);
        requestQueue.add(request);
    }

    /**
     * Asks checkusername.php whether the trimmed username is free; it returns at once while a
     * check is running or when the name is shorter than three characters.
     */
    public void attemptCheckUsername(boolean trySecuredUrl) {
        if (checkusername_in_process) {
            return;
        }
        if (editTextUsername.getText().toString().trim().length() < 3) {
            return;
        }
        checkusername_in_process = true;
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this, Functions.getInstance().hurlStack);
        }
        final String oid = Functions.getInstance().oid;
        String apiname;
        if (trySecuredUrl) {
            apiname = Functions.getInstance().service_url_https + "checkusername.php";
        } else {
            apiname = Functions.getInstance().service_url_http + "checkusername.php";
        }

        StringRequest request = new StringRequest(Request.Method.POST, apiname, new CheckUsernameResponseListener(this, checkusername_response), new CheckUsernameResponseErrorListener(this)) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                // The username is read again at send time, so it can differ from the text that
                // started the debounce.
                params.put("username", editTextUsername.getText().toString().trim());
                params.put("deviceid", deviceid);
                params.put("source", "android");
                params.put("oid", oid);
                if (Functions.getInstance().AppVersionCode > 0) {
                    params.put("appversioncode", "" + Functions.getInstance().AppVersionCode);
                }
                params.put("key", "YOUR_API_KEY");
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(50000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setShouldCache(false);
        requestQueue.add(request);
    }

    /**
     * Parses with a ParsePosition, which returns null on a parse failure instead of throwing; a
     * null input also returns null.
     */
    private Date stringToDate(String aDate, String aFormat) {

        if (aDate == null) return null;
        ParsePosition pos = new ParsePosition(0);
        // SimpleDateFormat is lenient by default, so "31-02-2000" is not rejected but rolls over
        // to 2 March 2000, and text after a valid date is ignored.
        SimpleDateFormat simpledateformat = new SimpleDateFormat(aFormat);
        Date stringDate = simpledateformat.parse(aDate, pos);
        return stringDate;
    }

    /**
     * Registers the chosen username and date of birth for this number through register.php; it
     * shares login_in_process with attemptLogin, so neither can start while the other is running.
     */
    public void attemptRegister(boolean trySecuredUrl) {

        if (login_in_process) {
            return;
        }
        login_in_process = true;

        ll_progress.setVisibility(View.VISIBLE);
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this, Functions.getInstance().hurlStack);
        }
        final String oid = Functions.getInstance().oid;
        String apiname;
        if (trySecuredUrl) {
            apiname = Functions.getInstance().service_url_https + "register.php";
        } else {
            apiname = Functions.getInstance().service_url_http + "register.php";
        }

        // The save button already checked that this parses; a null here would make setTime throw.
        Date dateofbirth = stringToDate(editTextDob.getText().toString(),"dd-MM-yyyy");
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateofbirth);

        final int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar months start at zero, so one is added: "05-08-1999" is sent as day 5, month 8,
        // year 1999.
        final int month = calendar.get(Calendar.MONTH) + 1;
        final int year = calendar.get(Calendar.YEAR);

        // day, month and year are final locals so getParams can read them when Volley builds the
        // body.
        StringRequest request = new StringRequest(Request.Method.POST, apiname, new RegisterResponseListener(this, response), new RegisterResponseErrorListener(this)) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("register", "yes");
                params.put("isdcode", isdCode);
                params.put("mobile", mobileNumber);
                params.put("username", editTextUsername.getText().toString().trim());
                params.put("day", day + "");
                params.put("month", month + "");
                params.put("year", year + "");
                params.put("deviceid", deviceid);
                params.put("source", "android");
                params.put("verificationid", verificationId);
                params.put("oid", oid);
                if (Functions.getInstance().AppVersionCode > 0) {
                    params.put("appversioncode", "" + Functions.getInstance().AppVersionCode);
                }
                params.put("key", "YOUR_API_KEY");
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };
        // Same single 50 second attempt with no cache as the other two requests.
        request.setRetryPolicy(new DefaultRetryPolicy(50000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setShouldCache(false);
        requestQueue.add(request);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Initializes the shared helper whenever this screen resumes and it is not yet set up,
        // since the request code reads its URLs, oid and stack.
        if (!Functions.getInstance().initialized) {
            Functions.getInstance().initialize(getApplicationContext());
        }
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
