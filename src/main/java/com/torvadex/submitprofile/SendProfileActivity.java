/*
 * Loads a sign-up form for one app page, shows only the fields that page asks for, checks what the
 * user types and posts it as JSON. onCreate asks SubmitProfileUtils.airFormsCheckGetJson for the
 * page data. Its callback keeps the ProfileInfo entries whose PageNo matches, and the first kept
 * entry then drives every later decision. A disabled page shows its Hint and closes, while a
 * Choice page with step data goes straight to EventsChoiceActivity, whose picks come back through
 * onActivityResult. Pressing Go runs isInputData, which checks the fields, builds the body and
 * hands it to postData on a worker thread; on success Exam mode moves on to OnlineExamActivity and
 * other modes show the completion panel.
 */
package com.torvadex.submitprofile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Html;
import android.text.InputFilter;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aeg.torvadex.R;
import com.torvadex.anim.UtilsAnim;
import com.torvadex.format.ChoiceSetpData;
import com.torvadex.format.Keys;
import com.torvadex.format.OnlineExamData;
import com.torvadex.format.ProfileInfo;
import com.torvadex.json.JsonLib;
import com.torvadex.utils.AESHelper;
import com.torvadex.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class SendProfileActivity extends Activity {

    /**
     * Pixel size of the display, swapped by CheckMetrics to match the requested orientation;
     * initView sizes text and views from these, so CheckMetrics has to run first.
     */
    private int screenWidth, screenHeight;
    private final boolean isdebugSend = false;  // control debug item mode

    private RadioButton radio0, radio1;
    private Button btnGo, btnBack;
    private EditText edit_Name, edit_Email, edit_SchoolName, edit_Address, edit_TelArea, edit_TelNumber;
    // page object
    private TextView txt_Msg, txt_Name, txt_Tel, txt_Email, txt_SchoolName, txt_Address, txt_TelNumber;
    private TextView txt_WriteEnd, txt_Policy;
    private LinearLayout layoutName, layoutPhone, layoutEmail, layoutSchool, layoutAddress, layoutPolicy, layoutTelArea;
    private LinearLayout layoutWrite, layoutWriteEnd;
    private RadioGroup radioGroup;
    private ImageView img_Banner, img_aircate;
    private ProgressDialog pd;
    private RelativeLayout layoutBG;


    /**
     * Filled by the load callback with the entries whose PageNo equals mPageNo. Element 0 is read
     * by the button handler, isInputData and postData, so they all assume the load succeeded with
     * at least one matching entry.
     */
    private ArrayList<ProfileInfo> profileArray = new ArrayList<ProfileInfo>(); // send profile data
    /**
     * Filled only when the first entry is in Exam mode, and handed to OnlineExamActivity after a
     * successful post.
     */
    private ArrayList<OnlineExamData> OnlineExamDataArray = new ArrayList<OnlineExamData>(); // exam data

    /**
     * Step lists are filled only in Choice mode and forwarded to EventsChoiceActivity. Clearing
     * step 1 after a successful post makes Back close this screen instead of reopening the choice
     * screen.
     */
    private ArrayList<ChoiceSetpData> ChoiceSetp1DataArray = new ArrayList<ChoiceSetpData>(); // iChoice Setp 1 data
    private ArrayList<ChoiceSetpData> ChoiceSetp2DataArray = new ArrayList<ChoiceSetpData>(); // iChoice Setp 2 data

    private boolean eventsChoiceActivity = false;

    /**
     * Either "TelPhone" or "Mobile", switched by the radio group. It decides which pattern
     * isPhoneNumber applies, whether the area code is joined to the number, and which JSON field
     * gets the number.
     */
    private String telType = "TelPhone";
    private String PostAppID = "";

    /**
     * Request code for both launches of EventsChoiceActivity; onActivityResult acts only on
     * results that carry this code together with RESULT_OK.
     */
    private final int RESULT_CHOICE = 999;
    /**
     * The step positions, message and banner start at -1 or empty. Each launch of the choice
     * screen sends them, and each OK result from it replaces them.
     */
    private int Setp1Position = -1; // iChoice [Setp 1 Position]
    private int Setp2Position = -1; // iChoice [Setp 2 Position]
    private String SetpForSendMsg = ""; // iChoice [Setp Page Msg]
    private String SetpForSendBanner = ""; // iChoice [Setp Page Banner]
    /**
     * Starts at 0, is overwritten from the choice result and goes into the POST body as GiftId.
     */
    private int GiftId = 0; // iChoice [Setp GiftId]
    /**
     * Read from the "PageNo" extra; it filters the loaded entries and is sent as AppPageNo.
     */
    private int mPageNo = 0;


    /**********************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_sendprofile);
        // Must come before initView, which scales views from screenWidth and screenHeight.
        CheckMetrics();

        initView();

        // The form stays hidden until the load callback has decided what to show.
        layoutBG.setVisibility(View.GONE);

        // The launching intent must carry extras; with none, b is null and the next line throws.
        Bundle b = getIntent().getExtras();
        mPageNo = b.getInt("PageNo");
        PostAppID = b.getString("PostAppID");

        pd = new ProgressDialog(this);
        pd.setTitle("畫面載入中...");
        pd.setCanceledOnTouchOutside(false);
        // Back while loading asks whether to cancel. The positive button closes the dialog and the
        // screen; the negative one keeps waiting. Checking ACTION_DOWN keeps one press from
        // opening two alerts, and returning true consumes every key, so Back never closes the
        // dialog by itself.
        pd.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (pd.isShowing()) {
                            new AlertDialog.Builder(SendProfileActivity.this)
                                    .setTitle("是否取消載入")
                                    .setPositiveButton(getString(R.string.sys_end), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            pd.dismiss();
                                            finish();
                                        }
                                    }).setNegativeButton(getString(R.string.sys_wait), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                        }
                    }
                }
                return true;
            }
        });


        pd.show();


        try {
            /*airFormsCheckGetJson for Online Profile*/
            SubmitProfileUtils.airFormsCheckGetJson(this, PostAppID, mPageNo, new JsonLib.IParcelableCallback() {

                @Override
                public void onAction(final ArrayList<Parcelable> datas, final ArrayList<Parcelable> examdatas, final ArrayList<Parcelable> choiceSetp1s,
                                     final ArrayList<Parcelable> choiceSetp2s, final boolean isSuccess, String errMsg) {


                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            // A failed load closes the screen with a toast: there is no form to fill.
                            if (!isSuccess) {
                                pd.dismiss();
                                Toast.makeText(SendProfileActivity.this, "載入失敗", Toast.LENGTH_SHORT).show();
                                finish();
                                return;
                            }

                            // If several entries match, this block runs once per match, and each
                            // run reads only the first kept entry; the exam and step lists are
                            // appended again on each run. If none match, nothing here runs, so the
                            // form stays hidden and the progress dialog stays up.
                            for (int i = 0; i < datas.size(); i++) {
                                Parcelable data = datas.get(i);

                                if (((ProfileInfo) data).PageNo == mPageNo) {

                                    profileArray.add((ProfileInfo) data);

                                    if (profileArray.get(0).ModeType == Keys.ModeType.Exam.getValue()) {  // for Exam Mode
                                        for (Parcelable examdata : examdatas)
                                            OnlineExamDataArray.add((OnlineExamData) examdata);
                                    }

                                    if (profileArray.get(0).ModeType == Keys.ModeType.Choice.getValue()) { // for Choice Mode (Setp 1 / Setp 2)
                                        if (choiceSetp1s.size() > 0)
                                            for (Parcelable Setp1 : choiceSetp1s)
                                                ChoiceSetp1DataArray.add((ChoiceSetpData) Setp1);

                                        if (choiceSetp2s.size() > 0)
                                            for (Parcelable Setp2 : choiceSetp2s)
                                                ChoiceSetp2DataArray.add((ChoiceSetpData) Setp2);
                                    }

                                    // Picasso loads the banner asynchronously and shows the error
                                    // drawable if the load fails.
                                    Picasso.with(SendProfileActivity.this).load(profileArray.get(0).Banner).error(R.drawable.aircate_error_banner).into(img_Banner); // 設定Banner圖片

                                    layoutBG.setVisibility(View.VISIBLE);

                                    // Enable of 1 means the form is open. The pd.isShowing check
                                    // lets only the first matching run dismiss the dialog and
                                    // launch the choice screen, because the dialog is no longer
                                    // showing after that.
                                    if (profileArray.get(0).Enable == 1) {

                                        if (pd.isShowing()) {

                                            pd.dismiss();

                                            // A Choice page with step-1 data skips the form and
                                            // opens the choice screen. The form stays hidden until
                                            // onActivityResult shows it, and Back is relabelled
                                            // because it reopens the choice screen from then on.
                                            if (profileArray.get(0).ModeType == Keys.ModeType.Choice.getValue() && ChoiceSetp1DataArray.size() > 0) { // 直接改成 iChoice
                                                layoutBG.setVisibility(View.GONE);

                                                btnBack.setText("上一步");

                                                Intent intent = new Intent(SendProfileActivity.this, EventsChoiceActivity.class);
                                                Bundle bundle = new Bundle();

                                                // The first launch carries the starting values:
                                                // positions -1, empty message and banner, and GiftId
                                                // 0.
                                                bundle.putParcelableArrayList("profileArray", profileArray); // setup basic data
                                                Log.i("ChoiceSetp2DataArray Image : ", "Image : " + ChoiceSetp1DataArray.get(0).ButtonImage);
                                                Log.i("ChoiceSetp2DataArray String : ", "String : " + ChoiceSetp1DataArray.get(0).ButtonString);

                                                bundle.putParcelableArrayList("ChoiceSetp1DataArray", ChoiceSetp1DataArray); // setup iChoice data 1
                                                bundle.putParcelableArrayList("ChoiceSetp2DataArray", ChoiceSetp2DataArray); // setup iChoice data 2
                                                bundle.putInt("GiftId", GiftId);
                                                bundle.putInt("Setp1Position", Setp1Position); // iChoice Setp 1 Position
                                                bundle.putInt("Setp2Position", Setp2Position); // iChoice Setp 2 Position
                                                bundle.putString("SetpForSendMsg", SetpForSendMsg); // iChoice Send Msg
                                                bundle.putString("SetpForSendBanner", SetpForSendBanner); // iChoice Setp Send Banner

                                                intent.putExtras(bundle);

                                                SendProfileActivity.this.startActivityForResult(intent, RESULT_CHOICE);
                                            }
                                        }

                                    } else {
                                        // On a disabled page the dialog title becomes the entry's
                                        // Hint and the screen closes 500 ms later. The view setup
                                        // below still runs before that delayed finish.
                                        if (pd.isShowing()) {
                                            pd.setTitle(profileArray.get(0).Hint);

                                            new Handler().postDelayed(new Runnable() {

                                                @Override
                                                public void run() {
                                                    pd.dismiss();
                                                    SendProfileActivity.this.finish();
                                                }
                                            }, 500);

                                        }


                                    }

                                    // These calls run for enabled and disabled pages alike and
                                    // take the visibility and required settings from the first
                                    // matching entry.
                                    LayoutViews(profileArray.get(0).ViewsName, layoutName);
                                    LayoutViews(profileArray.get(0).ViewsPhone, layoutPhone);
                                    LayoutViews(profileArray.get(0).ViewsEmail, layoutEmail);
                                    LayoutViews(profileArray.get(0).ViewsSchool, layoutSchool);
                                    LayoutViews(profileArray.get(0).ViewsAddress, layoutAddress);

                                    isRequired(profileArray.get(0).ViewsName, txt_Name, edit_Name);
                                    isRequired(profileArray.get(0).ViewsPhone, txt_Tel, edit_TelNumber);
                                    isRequired(profileArray.get(0).ViewsEmail, txt_Email, edit_Email);
                                    isRequired(profileArray.get(0).ViewsSchool, txt_SchoolName, edit_SchoolName);
                                    isRequired(profileArray.get(0).ViewsAddress, txt_Address, edit_Address);

                                    // INVISIBLE hides the policy line but keeps the space it takes
                                    // in the layout.
                                    if (profileArray.get(0).ViewsPolicy == 0)
                                        layoutPolicy.setVisibility(View.INVISIBLE);
                                    else
                                        layoutPolicy.setVisibility(View.VISIBLE);

                                    txt_Msg.setText(profileArray.get(0).Msg);

                                }
                            }

                        }
                    });

                }
            });

        } catch (Exception e1) {
            // This only catches exceptions thrown while the request is being started. It reports
            // the failure with a toast and closes the screen, as there is no form to fill.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    pd.dismiss();
                    layoutBG.setVisibility(View.VISIBLE);
                    Toast.makeText(SendProfileActivity.this, "載入失敗", Toast.LENGTH_SHORT).show();
                    finish();

                }
            });

        }


        //確認送出
        btnGo.setOnClickListener(onClickListener);

        // One listener serves Go, Back and the logo image and tells them apart by view id.
        btnBack.setOnClickListener(onClickListener);

        radioGroup.setOnCheckedChangeListener(onCheckedChangeListener);

        img_aircate.setOnClickListener(onClickListener);
        setMainBackground();


    }

    //判斷是否有*與設定hint
    private void isRequired(int mRequired, TextView txtView, EditText editText) {

        // Optional fields get a leading space on their label. Required fields get a leading "*",
        // and "(必填)" is set as the hint or added after an existing hint with a space. Any other
        // value leaves the label and hint unchanged. Each call adds its prefix to whatever text
        // the label already holds.
        if (mRequired == Keys.EnableViews.Optional.getValue()) { //for Optional
            txtView.setText(" " + txtView.getText().toString());
        } else if (mRequired == Keys.EnableViews.Required.getValue()) {//for Required
            txtView.setText("*" + txtView.getText().toString());

            if (editText.getHint() == null)
                editText.setHint("(必填)");
            else
                editText.setHint(editText.getHint().toString() + " " + "(必填)");
        }
    }

    /*
     * set Main Background
     * */
    private void setMainBackground() {
    }

    /*
     * Set Page Object Visibility
     * */
    private void LayoutViews(int views, LinearLayout layout) {
        // Only the gone value hides the row; optional, required and any other value all show it.
        if (views == Keys.EnableViews.gone.getValue())
            layout.setVisibility(View.GONE);
        else
            layout.setVisibility(View.VISIBLE);

    }

    //送報名資料需要字數限制
    private void isInputData() {

        // Values are trimmed, so text made only of spaces counts as empty.
        final String strName = edit_Name.getText().toString().trim();
        final String strEmail = edit_Email.getText().toString().trim();
        final String strSchoolName = edit_SchoolName.getText().toString().trim();
        final String strAddress = edit_Address.getText().toString().trim();
        final String strPhoneArea = edit_TelArea.getText().toString().trim();
        final String strPhone = edit_TelNumber.getText().toString().trim();
        String strTelPhone = "";
        String strMobile = "";

        boolean isName = false;
        boolean isPhone = false;
        boolean isEmail = false;
        boolean isSchoolName = false;
        boolean isAddress = false;

        //是否必填
        if (isSkippable(profileArray.get(0).ViewsName, strName))
            isName = true;
        else if (strName.length() > 1 && !strName.equals(""))
            isName = true;
        else
            isName = false;

        // Email is checked by Utils.isValidEmail unless the field is optional and left empty.
        if (isSkippable(profileArray.get(0).ViewsEmail, strEmail))
            isEmail = true;
        else
            isEmail = Utils.isValidEmail(strEmail);

        // School needs at least 4 characters and address at least 6 whenever they must be checked.
        if (isSkippable(profileArray.get(0).ViewsSchool, strSchoolName))
            isSchoolName = true;
        else if (strSchoolName.length() > 3 && !strSchoolName.equals(""))
            isSchoolName = true;
        else
            isSchoolName = false;

        if (isSkippable(profileArray.get(0).ViewsAddress, strAddress))
            isAddress = true;
        else if (strAddress.length() > 5 && !strAddress.equals(""))
            isAddress = true;
        else
            isAddress = false;

        // The skip test uses the trimmed number only; isPhoneNumber then reads both edit fields
        // untrimmed.
        if (isSkippable(profileArray.get(0).ViewsPhone, strPhone))
            isPhone = true;
        else
            isPhone = isPhoneNumber();


        // Each failing field adds its label and two spaces, in the order name, phone, email,
        // school, address. For example, a bad phone and a bad address give "電話  地址  輸入錯誤".
        String errorMsg = "";

        if (isName)
            errorMsg += "";
        else
            errorMsg += "姓名  ";

        if (isPhone)
            errorMsg += "";
        else errorMsg += "電話  ";

        if (isEmail)
            errorMsg += "";
        else
            errorMsg += "信箱  ";

        if (isSchoolName)
            errorMsg += "";
        else
            errorMsg += "學校  ";

        if (isAddress)
            errorMsg += "";
        else
            errorMsg += "地址  ";


        // For a landline the area code and number are joined into TelPhone and Mobile stays empty:
        // area "02" with number "12345678" gives "0212345678". For a mobile the number goes into
        // Mobile and TelPhone stays empty.
        if (isName && isPhone && isEmail && isEmail && isSchoolName && isAddress) {
            if (telType.equals("TelPhone"))
                strTelPhone = strPhoneArea + strPhone;
            else
                strMobile = strPhone;

            // The body is built by concatenation. Typed values pass through jsonEscape so quotes
            // or backslashes stay inside their strings. Kind is always empty, GiftId and AppPageNo
            // are sent as quoted strings, and Email carries the stored "UserMail" setting
            // encrypted by AESHelper, while edit_Email is only checked.
            String jsonString = "{\"data\":{" +
                    "\"Name\":\"" + jsonEscape(strName) +
                    "\",\"TelPhone\":\"" + jsonEscape(strTelPhone) +
                    "\",\"Mobile\":\"" + jsonEscape(strMobile) +
                    "\",\"Email\":\"" + AESHelper.encrypt(Utils.getStringSet(this, "UserMail", ""), "AES_KEY_PLACEHOLDER") +
                    "\",\"School\":\"" + jsonEscape(strSchoolName) +
                    "\",\"Kind\":\"" +
                    "\",\"UUID\":\"" + Utils.getUserDeviceId(this) +
                    "\",\"AppId\":\"" + PostAppID +
                    "\",\"GiftId\":\"" + GiftId +    // 送禮物 ID
                    "\",\"AppPageNo\":\"" + mPageNo +
                    "\"}}";

            postData(jsonString);


        } else {
            // The click handler disabled Go before calling this, so it has to be enabled again for
            // the user to retry.
            btnGo.setEnabled(true);
            errorMsg += "輸入錯誤";
            Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
        }
    }

    // Escapes a value for embedding inside a JSON string literal
    private static String jsonEscape(String value) {
        // JSONObject.quote adds surrounding quotes and escapes the content; the substring removes
        // just those outer quotes. For example, a"b is quoted as "a\"b" and returned as a\"b.
        String quoted = JSONObject.quote(value);
        return quoted.substring(1, quoted.length() - 1);
    }

    // true when the field may be skipped: not required and left empty
    private boolean isSkippable(int enableViews, String input) {
        // True only when the field is not required and the input is empty; an empty required field
        // returns false, so its check runs and fails. Hidden (gone) fields count as not required,
        // so they pass when empty.
        boolean result = true;
        if (enableViews != Keys.EnableViews.Required.getValue() && input.length() <= 0)
            result = true;
        else
            result = false;

        return result;
    }


    /**
     * Landline rule: the area code must be a 0 followed only by digits 2 to 8, with at least 2
     * characters, because the pattern alone also matches "0". The number must start with 1 to 9,
     * and the joined string must be longer than 6: "02" with "12345" passes at 7, while "02" with
     * "1234" fails at 6. Mobile rule: the number must start with "09" and be exactly 10
     * characters, as in "0912345678". In both cases Utils.isNumber must first accept the number.
     */
    private boolean isPhoneNumber() {
        boolean IsOk = false;
        String telArea = edit_TelArea.getText().toString();
        String telNumber = edit_TelNumber.getText().toString();

        if (Utils.isNumber(telNumber)) {
            if (telType.equalsIgnoreCase("TelPhone")) {
                if (Utils.isNumber(telArea) && telArea.matches("[0][2-8]*") && telNumber.matches("[1-9][0-9]*") && telArea.length() > 1) {

                    telNumber = telArea + telNumber;

                    if (telNumber.length() > 6)
                        IsOk = true;
                } else
                    IsOk = false;
            } else {
                if (telNumber.matches("[0][9][0-9]*")) {

                    if (telNumber.length() == 10)
                        IsOk = true;
                } else
                    IsOk = false;

            }

        } else
            IsOk = false;

        return IsOk;
    }

    /**
     * The request runs on its own thread because Android does not allow network calls on the main
     * thread. It posts to the first entry's PostUrl, and the reply must be JSON with "State" and
     * "Msg". A missing key, a network error or a parse error all end in the catch below.
     */
    private void postData(final String jsonString) {

        // Create a new HttpClient and Post Header
        Thread myThread = new Thread(new Runnable() {

            @Override
            public void run() {

                try
                {
                    HttpPost httpPost = new HttpPost(profileArray.get(0).PostUrl);
                    //for Json
                    httpPost.setHeader("Accept", "application/json");
                    httpPost.setHeader("Content-type", "application/json; charset=utf-8");
                    httpPost.setEntity(new StringEntity(jsonString, HTTP.UTF_8));

                    HttpResponse response = new DefaultHttpClient().execute(httpPost);
                    String strResult = EntityUtils.toString(response.getEntity());

                    JSONObject jsObj = new JSONObject(strResult);
                    final String sandState = jsObj.getString("State");
                    final String sandMsg = jsObj.getString("Msg");

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Only a State of "1" counts as success; any other value shows the
                            // server's Msg and lets the user try again.
                            if (sandState.equals("1")) {

                                // In Exam mode the exam screen is opened with the loaded questions
                                // and this screen finishes. In other modes the completion panel
                                // replaces the form, Go is hidden and Back is relabelled.
                                if (profileArray.get(0).ModeType == Keys.ModeType.Exam.getValue()) {
                                    Intent intent = new Intent(SendProfileActivity.this, OnlineExamActivity.class);
                                    Bundle b = new Bundle();
                                    b.putParcelableArrayList("OnlineExamData", OnlineExamDataArray);
                                    intent.putExtras(b);
                                    startActivity(intent);

                                    finish();
                                } else { // 報名成功
                                    layoutWrite.setVisibility(View.GONE);
                                    layoutWriteEnd.setVisibility(View.VISIBLE);

                                    btnGo.setVisibility(View.GONE);
                                    btnBack.setText(getString(R.string.sys_complete));

                                    eventsChoiceActivity = true;

                                    // With step 1 emptied, Back now finishes instead of reopening
                                    // the choice screen.
                                    ChoiceSetp1DataArray.clear();


                                }

                            } else {
                                btnGo.setEnabled(true);
                                Toast.makeText(SendProfileActivity.this, sandMsg, Toast.LENGTH_SHORT).show();
                            }

                        }
                    });

                } catch (Exception e) {
                    // Any failure re-enables Go so the user can resubmit.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            btnGo.setEnabled(true);
                            Toast.makeText(SendProfileActivity.this, getString(R.string.sendprofile_error), Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }
        });
        myThread.start();

    }

    /*
     * Onlick Event
     * */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Go is disabled right away so repeated taps cannot post twice. Each path that keeps
            // the user on this screen enables it again, and success either leaves the screen or
            // hides the button.
            if (R.id.btnGo == v.getId()) {
                btnGo.setEnabled(false);
                isInputData();


            } else if (R.id.btnBack == v.getId()) {

                // In Choice mode with step data, Back reopens the choice screen with the current
                // selections; otherwise it closes this screen. It reads profileArray.get(0), so
                // the data must have loaded.
                if (profileArray.get(0).ModeType == Keys.ModeType.Choice.getValue()) {

                    if (ChoiceSetp1DataArray.size() > 0) {

                        layoutBG.setVisibility(View.GONE);

                        Intent intent = new Intent(SendProfileActivity.this, EventsChoiceActivity.class);
                        Bundle bundle = new Bundle();

                        bundle.putParcelableArrayList("profileArray", profileArray);
                        bundle.putParcelableArrayList("ChoiceSetp1DataArray", ChoiceSetp1DataArray);
                        bundle.putParcelableArrayList("ChoiceSetp2DataArray", ChoiceSetp2DataArray);

                        bundle.putInt("GiftId", GiftId);

                        bundle.putInt("Setp1Position", Setp1Position);
                        bundle.putInt("Setp2Position", Setp2Position);
                        bundle.putString("SetpForSendMsg", SetpForSendMsg);
                        bundle.putString("SetpForSendBanner", SetpForSendBanner);

                        intent.putExtras(bundle);

                        SendProfileActivity.this.startActivityForResult(intent, RESULT_CHOICE);

                    } else {
                        finish();

                    }

                } else {
                    finish();
                }

            } else if (R.id.img_aircate == v.getId()) {
                // The exceptions are caught so that a device with nothing to open the link does
                // not crash; the tap then does nothing.
                try {
                    Intent airate = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.mobile-forms.example/"));
                    startActivity(airate);
                } catch (ActivityNotFoundException e) {
                    e.getMessage();
                } catch (Exception e) {
                    e.getMessage();
                }
            }
        }
    };

    /*
     * Check what screen orientation, then won’t be cut off
     * */
    private void CheckMetrics() {

        //Check what screen orientation, then won’t be cut off
        DisplayMetrics dm = new DisplayMetrics();

        // getMetrics reports the current display size in pixels.
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        // If the requested orientation disagrees with the reported size, the two values are
        // swapped. For example, portrait with 1920x1080 reported becomes width 1080 and height
        // 1920. Any other requested orientation keeps the values as reported.
        if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            if (screenWidth > screenHeight) {
                int temp;
                temp = screenWidth;
                screenWidth = screenHeight;
                screenHeight = temp; //width, height互換
            }

        } else if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            if (screenHeight > screenWidth) {
                int temp;
                temp = screenHeight;
                screenHeight = screenWidth;
                screenWidth = temp;
            }
        }
    }

    private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The landline choice shows the area code and limits the number to 8 characters; the
            // mobile choice hides it and allows 10. setFilters replaces any earlier filters, and
            // both fields are cleared so digits typed for the other type do not carry over.
            if (checkedId == R.id.radio0) {
                telType = "TelPhone";
                layoutTelArea.setVisibility(View.VISIBLE);

                edit_TelNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
                edit_TelNumber.setText("");
                edit_TelArea.setText("");

            } else if (checkedId == R.id.radio1) {
                telType = "Mobile";

                layoutTelArea.setVisibility(View.GONE);

                edit_TelNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                edit_TelNumber.setText("");
                edit_TelArea.setText("");
            }

        }
    };

    /**
     * 初始化View
     */
    private void initView() {
        // Must run after setContentView, because findViewById looks in the layout set there.
        txt_Msg = (TextView) findViewById(R.id.txt_Msg);
        txt_Name = (TextView) findViewById(R.id.txt_Name);
        txt_Tel = (TextView) findViewById(R.id.txt_Tel);
        txt_Email = (TextView) findViewById(R.id.txt_email);
        txt_SchoolName = (TextView) findViewById(R.id.txt_SchoolName);
        txt_Address = (TextView) findViewById(R.id.txt_Address);
        txt_Policy = (TextView) findViewById(R.id.txt_Policy);
        txt_TelNumber = (TextView) findViewById(R.id.txt_TelNumber);
        btnBack = (Button) findViewById(R.id.btnBack);
        btnGo = (Button) findViewById(R.id.btnGo);
        radio0 = (RadioButton) findViewById(R.id.radio0);
        radio1 = (RadioButton) findViewById(R.id.radio1);
        img_Banner = (ImageView) findViewById(R.id.img_Banner);
        layoutTelArea = (LinearLayout) findViewById(R.id.layoutTelArea);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        edit_Name = (EditText) findViewById(R.id.edit_Name);
        edit_TelArea = (EditText) findViewById(R.id.edit_TelArea);
        edit_TelNumber = (EditText) findViewById(R.id.edit_TelNumber);
        edit_SchoolName = (EditText) findViewById(R.id.edit_SchoolName);
        edit_Address = (EditText) findViewById(R.id.edit_Address);
        edit_Email = (EditText) findViewById(R.id.edit_Email);
        layoutWrite = (LinearLayout) findViewById(R.id.layoutWrite);
        layoutWriteEnd = (LinearLayout) findViewById(R.id.layoutWriteEnd);
        txt_WriteEnd = (TextView) findViewById(R.id.txt_WriteEnd);
        layoutName = (LinearLayout) findViewById(R.id.layoutName);
        layoutPhone = (LinearLayout) findViewById(R.id.layoutPhone);
        layoutEmail = (LinearLayout) findViewById(R.id.layoutEmail);
        layoutSchool = (LinearLayout) findViewById(R.id.layoutSchool);
        layoutAddress = (LinearLayout) findViewById(R.id.layoutAddress);
        img_aircate = (ImageView) findViewById(R.id.img_aircate);
        layoutPolicy = (LinearLayout) findViewById(R.id.layoutPolicy);
        layoutBG = (RelativeLayout) findViewById(R.id.layoutBG);
        /*
         * set View Size
		 * */
        txt_Msg.setTextSize(Utils.setTextSizeBasisMetrics(this, screenWidth, 7));
        txt_Name.setTextSize(Utils.setTextSizeBasisMetrics(this, screenWidth, 6));
        txt_Tel.setTextSize(Utils.setTextSizeBasisMetrics(this, screenWidth, 6));
        txt_Email.setTextSize(Utils.setTextSizeBasisMetrics(this, screenWidth, 6));
        txt_Policy.setTextSize(Utils.setTextSizeBasisMetrics(this, screenWidth, 5));
        txt_TelNumber.setTextSize(Utils.setTextSizeBasisMetrics(this, screenWidth, 6));
        txt_SchoolName.setTextSize(Utils.setTextSizeBasisMetrics(this, screenWidth, 6));
        txt_Address.setTextSize(Utils.setTextSizeBasisMetrics(this, screenWidth, 6));
        txt_Policy.setTextSize(Utils.setTextSizeBasisMetrics(this, screenWidth, 6));

        radio0.setTextSize(Utils.setTextSizeBasisMetrics(this, screenWidth, 6));
        radio1.setTextSize(Utils.setTextSizeBasisMetrics(this, screenWidth, 6));

        txt_WriteEnd.setTextSize(Utils.setTextSizeBasisMetrics(this, screenWidth, 7));

        LinearLayout layoutBtn = (LinearLayout) findViewById(R.id.layoutBtn);
        // Sizes are fractions of the screen: the button bar is full width and 9% of the height,
        // and the banner is full width and 20% of the height.
        Utils.setViewParam(layoutBtn, screenWidth * 1, (float) (screenHeight * 0.09));
        btnGo.setTextSize(Utils.setTextSizeBasisMetrics(this, screenWidth, 7));
        btnBack.setTextSize(Utils.setTextSizeBasisMetrics(this, screenWidth, 7));

        Utils.setViewParam(img_Banner, screenWidth * 1, (float) (screenHeight * 0.20));

        Utils.setViewParam(txt_Name, (float) (screenWidth * 0.20), (float) (screenHeight * 0.06));
        Utils.setViewParam(txt_Tel, (float) (screenWidth * 0.20), (float) (screenHeight * 0.06));
        Utils.setViewParam(txt_TelNumber, (float) (screenWidth * 0.20), (float) (screenHeight * 0.06));
        Utils.setViewParam(txt_Email, (float) (screenWidth * 0.20), (float) (screenHeight * 0.06));
        Utils.setViewParam(txt_SchoolName, (float) (screenWidth * 0.20), (float) (screenHeight * 0.06));
        Utils.setViewParam(txt_Address, (float) (screenWidth * 0.20), (float) (screenHeight * 0.06));

        Utils.setViewParam(layoutWrite, (float) (screenWidth * 0.98), (float) (screenHeight * 0.61));
        Utils.setViewParam(layoutWriteEnd, (float) (screenWidth * 0.90), (float) (screenHeight * 0.61));
        Utils.setViewParam(img_aircate, (float) (screenWidth * 0.70), (float) (screenHeight * 0.20));
        // Every field row starts hidden; LayoutViews shows the ones the loaded page asks for.
        layoutName.setVisibility(View.GONE);
        layoutPhone.setVisibility(View.GONE);
        layoutEmail.setVisibility(View.GONE);
        layoutSchool.setVisibility(View.GONE);
        layoutAddress.setVisibility(View.GONE);
        layoutPolicy.setVisibility(View.INVISIBLE);
        StringBuffer buf = new StringBuffer();
        buf.append("送出即同意 <a href='http://www.mobile-forms.example/APP/Policy/Policy.aspx' target='_blank'>隱私權政策</a>");
        // Html.fromHtml turns the anchor into a link span, and LinkMovementMethod makes it respond
        // to taps.
        txt_Policy.setText(Html.fromHtml(buf.toString()));
        txt_Policy.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /*
     * iChoice
     * */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { // 獲取用戶所選的返回值
        super.onActivityResult(requestCode, resultCode, data);

        // Any other request code, or a cancelled result, changes nothing here.
        if (requestCode == RESULT_CHOICE && resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();

            // The returned selections are kept so the next launch of the choice screen gets them,
            // and GiftId goes into the POST body.
            Setp1Position = bundle.getInt("Setp1Position");
            Setp2Position = bundle.getInt("Setp2Position");
            SetpForSendMsg = bundle.getString("SetpForSendMsg");
            SetpForSendBanner = bundle.getString("SetpForSendBanner");

            txt_Msg.setText(bundle.getString("SetpForSendMsg"));

            Picasso.with(this).load(bundle.getString("SetpForSendBanner")).error(R.drawable.aircate_error_banner).into(img_Banner); // 設定Banner圖片


            // When isFinish is true this screen closes as well. Otherwise the hidden form is shown
            // and, 200 ms later, animated by UtilsAnim.SmallToBig.
            boolean isFinish = bundle.getBoolean("isFinish");
            GiftId = bundle.getInt("GiftId");

            if (isFinish)
                finish();
            else {
                layoutBG.setVisibility(View.VISIBLE);

                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                new UtilsAnim().SmallToBig(layoutBG);

                            }

                        });
                    }
                }, 200);
            }


        }

    }
}
