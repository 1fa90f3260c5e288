/*
 * Signs a merchant in. onCreate wires the form, starts an asynchronous Firebase token request that
 * fills the token field, reads a location once from GPSTracker, and builds a local broadcast
 * receiver. The login button validates the fields and calls Login, which posts username, password
 * and token, saves the returned token in "MyPrefs" under "TokenId", and opens the merchant
 * navigation screen. The receiver is registered in onResume and removed in onPause, so broadcasts
 * reach it only while this screen is in front.
 */
package com.syveto;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.syveto.Merchant.BottomNavigationMerchant;
import com.syveto.others.AppsContants;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONObject;

public class LoginActivity extends Activity {
    LocationManager mLocationManager;
    LocationListener mLocationListener;
    String stringLatitude = "";
    String stringLongitude = "";
    ImageView imgBack;
    Button btnLogin, btnRegister;
    TextInputEditText Email, Password, OtherString;
    String strName = "";
    String strEmail = "";
    String strPhone = "";
    String strPassword = "";
    String strOtherString = "";
    ProgressBar bar;
    String regId;
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    /**
     * Holds the messaging token sent with each login. It is overwritten only when the instance-id
     * task succeeds, and Login reads whatever value it holds at click time.
     */
    String token = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        imgBack = findViewById(R.id.imgBack);
        Email = findViewById(R.id.Email);
        Password = findViewById(R.id.Password);
        OtherString = findViewById(R.id.OtherString);
        btnLogin = findViewById(R.id.btnLogin);
        btnRegister = findViewById(R.id.btnRegister);
        bar = findViewById(R.id.bar);

        // The task completes through a later callback, so token is normally still at its initial
        // value when onCreate returns. A very fast tap on login can send that initial value.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                if (!task.isSuccessful()) {
                    Toast.makeText(LoginActivity.this, "Token generation failed", Toast.LENGTH_SHORT).show();
                } else {
                    token = task.getResult().getToken();
                    Log.e("hdjdsh",token);
                }
            }
        });

        // Handles two actions. "registrationComplete" subscribes to the "global" topic and
        // re-reads the stored id. "pushNotification" shows the "message" extra in a long toast.
        // Any other action does nothing.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // checking for type intent filter
                if (intent.getAction().equals("registrationComplete")) {
                    // now subscribe to `global` topic to receive app wide notifications
                    FirebaseMessaging.getInstance().subscribeToTopic("global");

                    displayFirebaseRegId();

                } else if (intent.getAction().equals("pushNotification")) {
                    // new push notification is received

                    String message = intent.getStringExtra("message");

                    Toast.makeText(getApplicationContext(), "Push notification: " + message, Toast.LENGTH_LONG).show();


                }
            }
        };


        // Coordinates are read once, at creation, and kept as text. Later movement is not picked
        // up, and Login does not send either value.
        final GPSTracker g = new GPSTracker(LoginActivity.this);
        stringLatitude = String.valueOf(g.latitude);
        stringLongitude = String.valueOf(g.longitude);
        Log.e("fjghfjghfjg", stringLatitude);
        Log.e("fjghfjghfjg", stringLongitude);


        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            }
        });

        // Input is trimmed first, so whitespace-only entries count as empty. Email is checked
        // before password, so only the first empty field shows an error. OtherString is read but
        // not checked.
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                strEmail = Email.getText().toString().trim();
                strPassword = Password.getText().toString().trim();
                strOtherString = OtherString.getText().toString().trim();

                if (strEmail.isEmpty()) {

                    Email.setError(getString(R.string.enter_email));

                } else if (strPassword.isEmpty()) {

                    Password.setError(getString(R.string.enter_pass));

                } else {

                    Login();

                }
            }
        });
        // Logs whatever id is already stored at creation, separately from the later path through
        // the receiver.
        displayFirebaseRegId();

    }


    @Override
    protected void onResume() {
        super.onResume();
        // The same receiver object is registered for both filters. A single unregister call in
        // onPause removes it from both.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter("registrationComplete"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter("pushNotification"));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    /**
     * Shows the progress bar, then posts the fields saved by the click handler as body parameters.
     * Every outcome hides the bar again: success, a false flag, a parse exception and a network
     * error.
     */
    public void Login() {
        bar.setVisibility(View.VISIBLE);

        AndroidNetworking.post("https://api.marketplace.example/auth/merchant/login?")
                .addHeaders("Accept", "application/json")
                .addBodyParameter("username", strEmail)
                .addBodyParameter("password", strPassword)
                .addBodyParameter("FCM_String", token)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            bar.setVisibility(View.GONE);
                            // "token" is read before the success check. A reply missing either key
                            // throws, and the catch then hides the bar, logs and shows a toast.
                            String isSuccess = response.getString("isSuccess");
                            String tokenString = response.getString("token");

                            // The flag is compared as text. Any value other than "true", for
                            // example "false", only hides the bar, with no message to the user.
                            if (isSuccess.equals("true")) {

                                bar.setVisibility(View.GONE);
                                // Sets the shared static preferences handle that other screens
                                // also use; SubCategoryActivity reads "Category_no" from this same
                                // "MyPrefs" file. commit writes synchronously, so the token is
                                // stored before the next screen starts.
                                AppsContants.sharedpreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = AppsContants.sharedpreferences.edit();
                                editor.putString("TokenId", tokenString);
                                editor.commit();

                                startActivity(new Intent(LoginActivity.this, BottomNavigationMerchant.class));
                                // Finishes this activity and any below it in the same task, so
                                // pressing back on the merchant screen does not return to login.
                                finishAffinity();
                            } else {

                                bar.setVisibility(View.GONE);

                            }
                        } catch (Exception e) {
                            bar.setVisibility(View.GONE);
                            Log.e("degkusdhgksdgf", e.toString());
                            Toast.makeText(LoginActivity.this, getString(R.string.something_wworng), Toast.LENGTH_SHORT).show();

                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        bar.setVisibility(View.GONE);
                        // Covers failures reported by the networking library. The error body is
                        // logged and the user sees only the generic message.
                        Log.e("degkusdhgksdgf", "Error" + error.getErrorBody());
                        Toast.makeText(LoginActivity.this, getString(R.string.something_wworng), Toast.LENGTH_SHORT).show();
                    }
                });

    }


    /**
     * Fetches reg id from shared preferences
     * and logs it
     */
    private void displayFirebaseRegId() {
        // When "regId" is absent the read yields null.
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        // The id is also kept in the regId field, not only logged.
        regId = pref.getString("regId", null);

        Log.e("djsdhsjhd", "Firebase reg id: " + regId);

        if (!TextUtils.isEmpty(regId)) {
            Log.e("gotregid",  regId);

        }
    }


}
