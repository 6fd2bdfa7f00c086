/*
 * Login screen that sends the typed user name, password and device id through LoginAsyncTask, then
 * handles the service reply as text in onLoginSuccessful. The reply is checked in order: empty
 * text first, then timeout and "ERROR : " prefixes, then it is converted from XML to JSON. The
 * Response element's IsSuccessful flag decides whether the allowed applications and their rules
 * are read. On success the content provider's rows are replaced with one AppRulesModel row per
 * application, the values are saved through saveValuesInSP, and DashboardActivity opens with the
 * LoginOutputModel. Any failure shows an alert with a message and keeps the user on this screen.
 */
package in.lorrario.lnc.launcher.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;

import in.lorrario.lnc.launcher.R;
import in.lorrario.lnc.launcher.asynctask.LoginAsyncTask;
import in.lorrario.lnc.launcher.contentprovider.ConfigDataProvider;
import in.lorrario.lnc.launcher.model.AppRulesModel;
import in.lorrario.lnc.launcher.model.ApplicationDetail;
import in.lorrario.lnc.launcher.model.LoginInputModel;
import in.lorrario.lnc.launcher.model.LoginOutputModel;
import in.lorrario.lnc.launcher.model.RulesModel;
import in.lorrario.lnc.launcher.utils.CommonMethodsClass;
import in.lorrario.lnc.launcher.utils.ConstantData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

/**
 * The form views are kept as fields because onLoginSuccessful reads the user name, password and
 * checkbox again after the reply arrives, rather than taking them from the request.
 */
public class AuthenticationActivity extends AppCompatActivity  implements View.OnClickListener  {

    private CoordinatorLayout coordinatorLayout;
    private EditText etLoginUsername;
    private EditText etLoginPassword;
    private CheckBox chkLoginRememberMe;
    /**
     * Hidden field that takes focus when the password's done or enter action fires, so the cursor
     * leaves the password box before the keyboard is hidden.
     */
    private EditText etLoginHide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication);

        init();
    }

    private void init() {
        coordinatorLayout = findViewById(R.id.coordinatorLayout);

        etLoginUsername = findViewById(R.id.etLoginUsername);
        etLoginPassword = findViewById(R.id.etLoginPassword);
        etLoginHide = findViewById(R.id.etLoginHide);

        Button btnLoginSignIn = findViewById(R.id.btnLoginSignIn);
        chkLoginRememberMe = findViewById(R.id.chkLoginRememberMe);

        TextView tvVersion = findViewById(R.id.tvVersion);

        TextView tvDeviceId = findViewById(R.id.tvDeviceId);

        // The label shows the device id in upper case, while the login request sends the value
        // exactly as getDeviceId returns it.
        tvDeviceId.setText("DeviceId : "+new CommonMethodsClass().getDeviceId(this).toUpperCase());

        btnLoginSignIn.setOnClickListener(this);

        String version = "";
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            // The suffix marks the target: "(L)" when the configured URL equals the live URL
            // ignoring case, "(T)" otherwise; for example, versionName 2.1 against the live URL
            // gives "V2.1 (L) ". If the package lookup throws, the label stays empty.
            version = (ConstantData.URL.URL.equalsIgnoreCase(ConstantData.URL.LIVE_URL) ? "V"+versionName+" (L) " : "V"+versionName+" (T) ");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        tvVersion.setText(version);

        try{
            SharedPreferences sharedPreferences = getSharedPreferences("Authentication",MODE_PRIVATE);
            // Fields are prefilled only when the stored RememberMe flag is true; a missing UserID
            // or Password key gives an empty string.
            if (sharedPreferences.getBoolean("RememberMe",false)) {
                String userName = sharedPreferences.getString("UserID","");
                String password = sharedPreferences.getString("Password","");
                etLoginUsername.setText(userName);
                etLoginPassword.setText(password);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The box is ticked on every launch whatever the stored flag says, so a successful login
        // records remember as true unless the user unticks it.
        chkLoginRememberMe.setChecked(true);


        etLoginPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // && binds tighter than ||, so this reads as (event present and key is ENTER) or
                // action is DONE. Returning false leaves the default editor handling in place.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER ||
                        actionId == EditorInfo.IME_ACTION_DONE) {
                    etLoginHide.requestFocus();
                    CommonMethodsClass.hideKeyboard(AuthenticationActivity.this);
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btnLoginSignIn :
                CommonMethodsClass.hideKeyboard(this);
                String userName = etLoginUsername.getText().toString().trim();
                String userPassword = etLoginPassword.getText().toString().trim();

                // Values are trimmed first, so input of only spaces, such as "   ", counts as
                // empty and shows the prompt without any network call.
                if (userName.length() == 0 || userPassword.length() == 0) {
                    CommonMethodsClass.showAlertDailogueWithOK(this, coordinatorLayout, getResources().getString(R.string.ENTER_USERNAME_PASSWORD));
                } else {

                    // The task starts only when a network connection is reported; any exception
                    // while building or starting it is only logged.
                    if(CommonMethodsClass.isNetworkConnected(this)){
                        try{
                            LoginInputModel loginInputModel = new LoginInputModel();
                            loginInputModel.setUserName(userName);
                            loginInputModel.setPassword(userPassword);
                            loginInputModel.setDeviceId(new CommonMethodsClass().getDeviceId(this));
                            new LoginAsyncTask(this, loginInputModel).execute();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        CommonMethodsClass.showConnectionErrorAlert(coordinatorLayout, this);
                    }
                }

                break;

            default:
                break;

        }
    }

    public void onLoginSuccessful(String strReturn) {
        Log.e("strReturn", strReturn);
        if (strReturn != null && !strReturn.equalsIgnoreCase("")) {

            // Timeout markers are matched by prefix only, so text such as "SOCKET_TIMEOUT: read"
            // also shows the timeout message.
            if(strReturn.startsWith("CONNECTION_TIMEOUT") || strReturn.startsWith("SOCKET_TIMEOUT")){
                CommonMethodsClass.showAlertDailogueWithOK(this, coordinatorLayout, getResources().getString(R.string.CONNECTION_TIMEOUT_MESSAGE));
            }


            else if (strReturn.startsWith("ERROR : ")) {
                CommonMethodsClass.showAlertDailogueWithOK(this, coordinatorLayout, getResources().getString(R.string.SERVICE_CALLING_EXCEPTION_MESSAGE));
            } else {


                JSONObject jsonResponce;
                JSONObject jsonObjRoot;

                LoginOutputModel loginOutputModel = null;

                try {
                    loginOutputModel = new LoginOutputModel();
                    String strIsSuccessful = "";
                    String strErrorMessage = "";

                    // A missing Response, IsSuccessful or ErrorMessage element throws, and the
                    // outer catch turns that into a failed model that carries the exception
                    // message.
                    jsonObjRoot = XML.toJSONObject(strReturn);
                    jsonResponce = jsonObjRoot.getJSONObject("Response");
                    strIsSuccessful = jsonResponce.getString("IsSuccessful");
                    strErrorMessage = jsonResponce.getString("ErrorMessage");

                    // Only a case-insensitive "true" reads the applications; any other value fails
                    // with the service's ErrorMessage.
                    if(strIsSuccessful != null && strIsSuccessful.equalsIgnoreCase("true")){

                        try {
                            JSONObject appAllowedObj = jsonResponce.getJSONObject("AppAllowed");

                            JSONArray appAllowedArray;

                            try {
                                appAllowedArray = appAllowedObj.getJSONArray("ApplicationAllowed");
                            }catch (Exception e) {
                                // a single allowed application comes as an object instead of an array
                                JSONObject appAllowedObject = appAllowedObj.getJSONObject("ApplicationAllowed");
                                appAllowedArray = new JSONArray();
                                appAllowedArray.put(appAllowedObject);
                            }

                            loginOutputModel.setSuccessful(strIsSuccessful.equalsIgnoreCase("true"));
                            loginOutputModel.setErrorMessage(strErrorMessage);
                            // optString gives an empty string when UserProfileURL is absent,
                            // unlike the getString calls, so a missing profile URL does not fail
                            // the login.
                            loginOutputModel.setUserProfileURL(jsonResponce.optString("UserProfileURL"));

                            ArrayList<ApplicationDetail> applicationDetailArrayList = new ArrayList<>();
                            if (appAllowedArray != null && appAllowedArray.length() > 0){

                                for(int i = 0; i < appAllowedArray.length(); i++){
                                    JSONObject object = appAllowedArray.getJSONObject(i);
                                    // Every field below is required; one missing key in any
                                    // application throws JSONException, and the inner catch fails
                                    // the whole login with "No Application Rights Assigned To
                                    // You.".
                                    String appColorCode = object.getString("AppColorCode");
                                    String appName = object.getString("AppName");
                                    String appPackage = object.getString("AppPackage");
                                    String appLauncherScreen = object.getString("AppLauncherScreen");
                                    String appVersionName = object.getString("AppVersionName");
                                    String appVersionCode = object.getString("AppVersionCode");
                                    String appURL = object.getString("AppURL");
                                    String appSize = object.getString("AppSize");
                                    String appIconURL = object.getString("AppIconURL");
                                    JSONObject appRulesObj = object.getJSONObject("Rules");
                                    JSONArray rulesArray;
                                    try {
                                        rulesArray = appRulesObj.getJSONArray("RulesAllowed");
                                    } catch (Exception e) {
                                        // a single rule comes as an object instead of an array
                                        rulesArray = new JSONArray();
                                        rulesArray.put(appRulesObj.getJSONObject("RulesAllowed"));
                                    }
                                    ArrayList<RulesModel> rulesModelArrayList = new ArrayList<>();
                                    for(int j = 0 ; j < rulesArray.length(); j++){
                                        JSONObject rulesObj= rulesArray.getJSONObject(j);
                                        String rule_name = rulesObj.getString("RuleName");
                                        // org.json's getBoolean accepts a boolean or the strings
                                        // "true" and "false" in any case; any other value throws
                                        // and fails the login the same way.
                                        boolean rule_value = rulesObj.getBoolean("RuleValue");
                                        RulesModel rulesModel = new RulesModel();
                                        rulesModel.setRuleName(rule_name);
                                        rulesModel.setRuleValue(rule_value);
                                        rulesModelArrayList.add(rulesModel);
                                    }

                                    ApplicationDetail applicationDetail = new ApplicationDetail();
                                    applicationDetail.setAppName(appName);
                                    applicationDetail.setAppPackage(appPackage);
                                    applicationDetail.setAppVersionCode(appVersionCode);
                                    applicationDetail.setAppVersionName(appVersionName);
                                    applicationDetail.setAppURL(appURL);
                                    applicationDetail.setAppIconURL(appIconURL);
                                    applicationDetail.setAppSize(appSize);
                                    applicationDetail.setAppColorCode(appColorCode);
                                    applicationDetail.setAppLauncherScreen(appLauncherScreen);
                                    applicationDetail.setRules(rulesModelArrayList);
                                    applicationDetailArrayList.add(applicationDetail);
                                }
                            }

                            loginOutputModel.setAppAllowed(applicationDetailArrayList);

                            ArrayList<ApplicationDetail> applicationDetails = loginOutputModel.getAppAllowed();
                            // An empty list turns a successful reply into a failure.
                            if(applicationDetails != null && applicationDetails.size() > 0){
                                // The null selection deletes every row, so the provider then holds
                                // only this login's applications. The delete runs only when at
                                // least one application exists, so an empty reply leaves the old
                                // rows in place.
                                getContentResolver().delete(ConstantData.ContentProvider.CONTENT_PROVIDER_URI, null, null);
                                for(ApplicationDetail applicationDetail : applicationDetails){
                                    AppRulesModel appRulesModel = new AppRulesModel();
                                    appRulesModel.setAppName(applicationDetail.getAppName());
                                    // Credentials are read from the fields at reply time, trimmed
                                    // the same way as in the request.
                                    appRulesModel.setPassword(etLoginPassword.getText().toString().trim());
                                    appRulesModel.setUserName(etLoginUsername.getText().toString().trim());
                                    appRulesModel.setUserId(etLoginUsername.getText().toString().trim());
                                    // The remember flag is stored as the text "true" or "false".
                                    appRulesModel.setRememberType(chkLoginRememberMe.isChecked()+"");
                                    appRulesModel.setAppPackageName(applicationDetail.getAppPackage());
                                    appRulesModel.setDeviceId(new CommonMethodsClass().getDeviceId(this));
                                    // Each application's rules are stored as a single JSON string
                                    // that Gson builds from the rules list.
                                    appRulesModel.setAppRules(new Gson().toJson(applicationDetail.getRules()));
                                    getContentResolver().insert(ConstantData.ContentProvider.CONTENT_PROVIDER_URI,
                                            new ConfigDataProvider().getContentValuesForAppRulesModel(appRulesModel));
                                }
                            } else {
                                loginOutputModel.setSuccessful(false);
                                loginOutputModel.setErrorMessage("No Application Rights Assigned To You.");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            loginOutputModel.setSuccessful(false);
                            loginOutputModel.setErrorMessage("No Application Rights Assigned To You.");
                        }

                    } else {
                        loginOutputModel.setSuccessful(false);
                        loginOutputModel.setErrorMessage(strErrorMessage);
                    }

                } catch (Exception e) {
                    // The model is rebuilt here so any partly filled one is dropped; the message
                    // comes from getLocalizedMessage, which can be null.
                    loginOutputModel = new LoginOutputModel();
                    loginOutputModel.setSuccessful(false);
                    loginOutputModel.setErrorMessage(e.getLocalizedMessage());
                }

                // Only on success are the user id, password and remember flag copied into the
                // model and saved, before the dashboard opens.
                if (loginOutputModel != null && loginOutputModel.isSuccessful()) {
                    loginOutputModel.setUserId(etLoginUsername.getText().toString().trim());
                    loginOutputModel.setPassword(etLoginPassword.getText().toString().trim());
                    loginOutputModel.setRememberMe(chkLoginRememberMe.isChecked());
                    new CommonMethodsClass().saveValuesInSP(this, loginOutputModel);
                    callNextScreen(loginOutputModel);
                } else {
                    CommonMethodsClass.showAlertDailogueWithOK(this, coordinatorLayout, loginOutputModel.getErrorMessage());
                }
            }
        } else {
            // Reached when the reply is null or empty.
            CommonMethodsClass.showAlertDailogueWithOK(this, coordinatorLayout, "Some error occur");
        }
    }

    /**
     * The model travels as a Serializable extra under "EXTRA_LOGIN_OUTPUT_MODEL". finish removes
     * the login screen so Back from the dashboard does not return to it.
     */
    private void callNextScreen(LoginOutputModel loginOutputModel) {
        Intent dashboradActIntent = new Intent(this, DashboardActivity.class);
        Bundle loginOutputModelBundle =  new Bundle();
        loginOutputModelBundle.putSerializable("EXTRA_LOGIN_OUTPUT_MODEL", loginOutputModel);
        dashboradActIntent.putExtras(loginOutputModelBundle);
        startActivity(dashboradActIntent);
        finish();
    }

    @Override
    public void onBackPressed() {
        try {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(startMain);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
