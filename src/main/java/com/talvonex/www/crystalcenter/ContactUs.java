/*
 * Runs the contact screen: the user types an email and a message and sends them, or taps a call
 * icon to open the dialer with the support number. onCreate builds the views and drawer, calls
 * UtilityHelper.getTokens, starts a background fetch of the contact numbers, and then attaches the
 * click handlers. Sending checks the form, builds a JSON body, checks the connection and posts the
 * message behind a loading dialog. The server's reply either clears the form and shows a
 * confirmation dialog, or shows a toast. The call icon works only after the number fetch has
 * stored PhoneNumber.
 */
package com.talvonex.www.crystalcenter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.mikepenz.materialdrawer.Drawer;
import com.talvonex.www.crystalcenter.connection.RetrofitClient;
import com.talvonex.www.crystalcenter.models.ContactUsItems;
import com.talvonex.www.crystalcenter.models.VerifyMobileNumber;
import com.talvonex.www.crystalcenter.utils.CustomExceptionHandler;
import com.talvonex.www.crystalcenter.utils.Dialogs;
import com.talvonex.www.crystalcenter.utils.DrawerInit;
import com.talvonex.www.crystalcenter.utils.GlobalConstants;
import com.talvonex.www.crystalcenter.utils.UiConstants;
import com.talvonex.www.crystalcenter.utils.UtilityHelper;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ContactUs extends BaseActivity {
    private EditText emailEdit;
    private EditText messageEdit;
    private ImageView CallImage;
    private ScrollView scrollContact;
    private MaterialDialog loading;
    private TextInputLayout emailInput,messageInput;
    private Button sendButton;
    private String PhoneNumber,SmsNumber;
    private Drawer drawer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initUI must come first, because setEventHandler attaches listeners to the views it finds
        // and would fail on null fields otherwise.
        super.onCreate(savedInstanceState);
        initUI();
        UtilityHelper.getTokens(this);
        // The request is asynchronous, so PhoneNumber may still be null when the call icon first
        // becomes tappable.
        getNumbers();
        setEventHandler();
    }

    private void setEventHandler() {
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(validateControls()){
                    RequestBody body = setContactEntity();
                    // The request is sent only when the connection check returns true; otherwise
                    // nothing happens and no loading dialog is shown.
                    if(Dialogs.isConnectedDialog(ContactUs.this,false)){
                        loading = Dialogs.initLoadingDialog(ContactUs.this);
                        loading.show();
                        RetrofitClient.getInstance(ContactUs.this).getAPIWorker().sendContactMessage(body,GlobalConstants.AccessToken,GlobalConstants
                                .UserLanguageValue).enqueue(new Callback<VerifyMobileNumber>() {
                            @Override
                            public void onResponse(Call<VerifyMobileNumber> call, Response<VerifyMobileNumber> response) {
                                // The dialog is dismissed before the body is checked, so every
                                // response path closes it.
                                loading.dismiss();
                                // A null body, such as from an error status, is a failure too.
                                if(response.body()!=null){
                                    // A body that reports no success is treated the same as a
                                    // missing body.
                                    if(response.body().getIsSucceeded()){
                                        // The fields are cleared only on success, so after a
                                        // failure the user can retry without typing again.
                                        emailEdit.setText("");
                                        messageEdit.setText("");
                                        // The dialog is not cancelable, so only the OK button
                                        // closes it.
                                        new MaterialDialog.Builder(ContactUs.this)
                                                .title(R.string.contactUsSend_st)
                                                .content(R.string.thanksWeWillContact_st)
                                                .contentColor(UiConstants.Colors.colorContact)
                                                .titleColor(UiConstants.Colors.colorContact)
                                                .positiveColor(UiConstants.Colors.colorContact)
                                                .positiveText(R.string.oK_st)
                                                .callback(new MaterialDialog.ButtonCallback() {
                                                    @Override
                                                    public void onPositive(MaterialDialog dialog) {
                                                        dialog.dismiss();
                                                    }
                                                }).cancelable(false)
                                                .show();
                                    }else{
                                        Toast.makeText(ContactUs.this,"Something went wrong please try again",Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                }else{
                                    Toast.makeText(ContactUs.this,"Something went wrong please try again",Toast.LENGTH_SHORT)
                                            .show();
                                }
                            }

                            @Override
                            public void onFailure(Call<VerifyMobileNumber> call, Throwable t) {
                                // Network errors and errors while parsing the response end here,
                                // with the same toast as a rejected reply.
                                loading.dismiss();
                                Toast.makeText(ContactUs.this,"Something went wrong please try again",Toast.LENGTH_SHORT)
                                        .show();
                            }
                        });
                    }
                }
            }
        });
        CallImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PhoneNumber stays null if the fetch failed, returned no body or reported no
                // success; in those cases a tap is ignored.
                if(PhoneNumber!=null){
                    // ACTION_DIAL only opens the dialer with the number filled in, so the user
                    // still has to press call.
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:"+PhoneNumber));
                    startActivity(callIntent);
                }
            }
        });
    }

    private RequestBody setContactEntity(){
        try{
            JSONObject contactObject = new JSONObject();
            contactObject.put("Email",emailEdit.getText().toString().trim());
            contactObject.put("Message",messageEdit.getText().toString().trim());
            return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), contactObject.toString());
        }catch (JSONException e){
            return null;
        }
    }

    /**
     * Old errors are cleared first, and the checks stop at the first failure, so only one error
     * shows at a time. Example: if both fields are empty, only the email error appears.
     */
    private boolean validateControls() {
        emailInput.setError(null);
        messageInput.setError(null);
        // The text is trimmed before the length check, so a field with only spaces counts as
        // empty.
        if(emailEdit.getText().toString().trim().length()<1){
            setControlError(emailEdit,emailInput,R.string.pleaseAddEmail_st);
            return false;
        }else if(!UtilityHelper.isEmailValid(emailEdit.getText().toString().trim())){
            setControlError(emailEdit,emailInput,R.string.pleaseAddValidEmail_st);
            return false;
        }else if(messageEdit.getText().toString().trim().length()<1){
            setControlError(messageEdit,messageInput,R.string.pleaseAddaMessage_st);
            return false;
        }
        return true;
    }

    /**
     * Marks a field as invalid: it shakes the field, wipes its text, puts the message on its
     * layout, focuses it and scrolls to it. Because the text is wiped, an invalid email has to be
     * typed again in full.
     */
    private void setControlError(EditText control, TextInputLayout layout, int stringRes) {
        YoYo.with(Techniques.Shake).playOn(control);
        control.setText("");
        layout.setError(getResources().getString(stringRes));
        control.requestFocus();
        // Scrolls so that the bottom edge of the control, measured inside the scroll view, comes
        // into view.
        scrollContact.smoothScrollTo(0, control.getBottom());
    }

    private final void focusOnView(final View view) {
        // Posting the scroll defers it until the current message on the main thread has finished,
        // so any pending layout has been done when getBottom is read.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                scrollContact.smoothScrollTo(0, view.getBottom());
            }
        });
    }

    /**
     * Errors are ignored on purpose here: on failure both numbers keep their old value, which is
     * null on a fresh screen.
     */
    private void getNumbers(){
        RetrofitClient.getInstance(this).getAPIWorker().getContactInfo(
                GlobalConstants.AccessToken,GlobalConstants.UserLanguageValue)
                .enqueue(new Callback<ContactUsItems>() {
                    @Override
                    public void onResponse(Call<ContactUsItems> call, Response<ContactUsItems> response) {
                        if(response.body()!=null){
                            ContactUsItems numbers = response.body();
                            if(numbers.getIsSucceeded()){
                                PhoneNumber = numbers.getContactCallNumber();
                                SmsNumber = numbers.getContactSmsNumber();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ContactUsItems> call, Throwable t) {

                    }
                });
    }

    private void initUI() {
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        // This replaces the process-wide default handler, so uncaught exceptions on any thread
        // reach CustomExceptionHandler from this point on.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(this,ContactUs.class,"ContactUs"));
        // The layout must be set before initControls, because findViewById returns null before
        // then.
        setContentView(R.layout.activity_contact_us);
        // The keyboard stays hidden when the screen opens, even though it has text fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        initControls();
        initDrawableMenu();
        materialMenu.setIconState(MaterialMenuDrawable.IconState.BURGER);
        initToolBar(getResources(),R.string.ContactUs_st,null);
        // Item 5 is the same identifier that onResume selects again.
        drawer = new DrawerInit(drawer,5).initDrawer(this,toolbar);
        // The icon starts invisible so that animateControls can reveal it with an animation.
        CallImage.setVisibility(View.INVISIBLE);
        UtilityHelper.tintWidget(emailEdit,UiConstants.Colors.colorWhite);
        UtilityHelper.tintWidget(messageEdit,UiConstants.Colors.colorWhite);
        animateControls();
    }

    private void initControls() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        emailEdit = (EditText)findViewById(R.id.emailEdit);
        messageEdit = (EditText)findViewById(R.id.messageEdit);
        CallImage = (ImageView)findViewById(R.id.CallImage);
        scrollContact = (ScrollView)findViewById(R.id.scrollContact);
        sendButton = (Button)findViewById(R.id.sendButton);
        emailInput = (TextInputLayout)findViewById(R.id.emailInput);
        messageInput = (TextInputLayout)findViewById(R.id.messageInput);
    }

    private void animateControls() {
        // The icon appears 500 ms after setup and slides in from the left.
        CallImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                CallImage.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInLeft).playOn(CallImage);
            }
        },500);
    }

    @Override
    public void onBackPressed() {
        back();
    }

    public void back(){
        // Back first closes an open drawer; it leaves the screen only when the drawer is closed or
        // was never built.
        if(drawer!=null && drawer.isDrawerOpen()){
            drawer.closeDrawer();
        }else{
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks this screen's drawer item again on each resume; false asks the library not to run
        // the item's click action.
        if(drawer!=null){drawer.setSelection(5L,false);}
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Sets the fade animation for leaving the screen as well.
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }
}
