/*
 * Drives a single form for creating a business card, or for viewing, editing, deleting and
 * authorizing an existing one, with a front face and an optional back face. initView binds all
 * inputs and prefills name and mobile from the stored user info. If the launching intent carries a
 * "cardMessage" CardEntity, it switches into detail mode and fills each face from hfCardDetails
 * according to each entry's cardSide. saveCard validates the visible faces and builds a list of
 * CardBean entries plus organizationId, avatar and, in detail mode, the card id. It then calls
 * updateCard or createCard depending on whether cardEntity is set. Every successful server write
 * posts a "cardnotify" EventBus event and closes the screen.
 */
package com.lorbeno.uluc.enterprise.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseActivity;
import com.lorbeno.uluc.enterprise.baseui.widget.SwitchView;
import com.lorbeno.uluc.enterprise.home.cardauth.CardAuthActivity;
import com.lorbeno.uluc.enterprise.http.ApiManager;
import com.lorbeno.uluc.enterprise.http.HttpErrorException;
import com.lorbeno.uluc.enterprise.http.ResponseData;
import com.lorbeno.uluc.enterprise.utils.DialogManager;
import com.lorbeno.uluc.enterprise.utils.Log;
import com.lorbeno.uluc.enterprise.utils.SPUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Handles every click on this screen through onClick, including the clicks forwarded from the
 * back-face switch listener.
 */
public class CardCreateActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Front-face inputs; saveCard always reads them, and the first six are required before any
     * request is sent.
     */
    private EditText nameTextView;
    private EditText mailTextView;
    private EditText phoneTextView;
    private EditText jobTextView;
    /**
     * Holds the company name, which is filled by the company picker result in onActivityResult;
     * tapping it opens the picker rather than relying on typed input.
     */
    private TextView companyTextView;
    private EditText addressTextView;
    private EditText landLineTextView;
    private EditText faxTextView;
    private EditText webTextView;

    /**
     * Back-face inputs, which saveCard validates and reads only while haveCardBack is true.
     */
    private EditText nameTextViewBack;
    private EditText mailTextViewBack;
    private EditText phoneTextViewBack;
    private EditText jobTextViewBack;
    private TextView companyTextViewBack;
    private EditText addressTextViewBack;
    private EditText landLineTextViewBack;
    private EditText faxTextViewBack;
    private EditText webTextViewBack;





    /**
     * Taken only from the loaded card's personAvatar and sent as "avatar" only when non-empty, so
     * in create mode no avatar key is sent.
     */
    private String avatarUrl;
    /**
     * Comes from the loaded card or from a picked CompanyItem, and is reset to "" when the picker
     * returns a free-typed company name. An empty value leaves the "organizationId" key out of the
     * request.
     */
    private String organizationId;
    private LinearLayout cardBackLayout;
    /**
     * Decides whether the back face is shown, validated and sent. It is flipped by the back panel
     * and set to true when a loaded card has a back detail.
     */
    private boolean haveCardBack = false;

    /**
     * Row holding the default-card switch; it becomes visible only in detail mode, so the switch
     * cannot be used while creating.
     */
    private RelativeLayout setCardLayout;
    private SwitchView switchView;
    private TextView titleTextView;
    private TextView rightTextView;
    private TextView authTv;
    private LinearLayout bottomeLayout;
    /**
     * Stays null in create mode. When set, it selects update instead of create, enables deletion
     * and supplies the ids that saveCard copies into each CardBean.
     */
    private CardEntity cardEntity;
    private RelativeLayout switchBackPannel;
    private SwitchView switchBackView;


    @Override
    public int getRootLayoutId() {
        return R.layout.activity_card_create;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Every view is bound first, because the prefill and detail-mode code below writes into
        // these fields.
        nameTextView = bind(R.id.edit_name);
        mailTextView = bind(R.id.edit_mail);
        phoneTextView = bind(R.id.edit_phone);
        jobTextView = bind(R.id.edit_job);

        companyTextView = bind(R.id.edit_company);
        addressTextView = bind(R.id.edit_address);
        landLineTextView = bind(R.id.edit_landline);
        faxTextView = bind(R.id.edit_fax);
        webTextView = bind(R.id.edit_company_web);


        nameTextViewBack = bind(R.id.edit_name_back);
        mailTextViewBack = bind(R.id.edit_mail_back);
        phoneTextViewBack = bind(R.id.edit_phone_back);
        jobTextViewBack = bind(R.id.edit_job_back);
        companyTextViewBack = bind(R.id.edit_company_back);
        addressTextViewBack = bind(R.id.edit_address_back);
        landLineTextViewBack = bind(R.id.edit_landline_back);
        faxTextViewBack = bind(R.id.edit_fax_back);
        webTextViewBack = bind(R.id.edit_company_web_back);


        bind(R.id.left_back).setOnClickListener(this);
        companyTextView.setOnClickListener(this);
        // The authorize link opens CardAuthActivity; initView shows it only for a loaded card that
        // is not AUTHORIZED.
        authTv = bind(R.id.text_auth);
        authTv.setOnClickListener(this);

        titleTextView = bind(R.id.titleCenter);
        titleTextView.setText(getResources().getString(R.string.create_card));

        rightTextView = bind(R.id.titleRight);
        rightTextView.setText(getResources().getString(R.string.save));
        rightTextView.setOnClickListener(this);

        bottomeLayout = bind(R.id.layout_bottom);
        // The bottom bar holding the delete and cancel buttons stays hidden until a card is
        // loaded.
        bottomeLayout.setVisibility(View.GONE);
        bind(com.holdingfuture.flutterapp.R.id.btn_save).setOnClickListener(this);
        bind(R.id.btn_cancel).setOnClickListener(this);
        // Create-mode defaults taken from the saved user. In detail mode these values are
        // overwritten by the card's own front data, because the prefill runs first.
        if (SPUtil.getUserInfo() != null) {
            nameTextView.setText(SPUtil.getUserInfo().getName());
            phoneTextView.setText(SPUtil.getUserInfo().getMobile());
        }

        cardBackLayout = bind(R.id.layout_card_back);

        setCardLayout = bind(R.id.layout_set_card);
        setCardLayout.setVisibility(View.GONE);
        switchView = bind(R.id.switch_view);
        switchView.setColor(getResources().getColor(R.color.colorPrimary),getResources().getColor(R.color.colorPrimaryDark));
        // Turning the switch on asks the server to make this card the default. Turning it off is
        // refused with a toast and the switch is forced back on, so a card can only lose default
        // status when another card is made the default.
        switchView.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView switchView) {
                // The switch is shown as on before the server answers; setDefaultCard turns it off
                // again if the request fails.
                CardCreateActivity.this.switchView.toggleSwitch(true);
                setDefaultCard(cardEntity.id);
            }

            @Override
            public void toggleToOff(SwitchView switchView) {
                showToast("您必须有一张默认名片，您可以尝试设置其他名片为默认名片");
                CardCreateActivity.this.switchView.toggleSwitch(true);
            }
        });


        switchBackPannel = bind(R.id.layout_back_card);
        switchBackPannel.setOnClickListener(this);

        switchBackView = bind(R.id.switch_back_view);
        switchBackView.setColor(getResources().getColor(R.color.colorPrimary),getResources().getColor(R.color.colorPrimaryDark));
        // Both directions forward to onClick with the back panel, so the switch and the panel
        // share one toggle path that flips haveCardBack.
        switchBackView.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView switchView) {
                onClick(switchBackPannel);
            }

            @Override
            public void toggleToOff(SwitchView switchView) {
                onClick(switchBackPannel);

            }
        });


        // A missing "cardMessage" extra leaves cardEntity null, which keeps the screen in create
        // mode.
        Intent intent = getIntent();
        Parcelable parcelable = intent.getParcelableExtra("cardMessage");
        cardEntity = (CardEntity) parcelable;
        if (null != cardEntity) {
            // Any status other than exactly AUTHORIZED shows the authorize link.
            if (!cardEntity.authStatus.equals("AUTHORIZED"))
                authTv.setVisibility(View.VISIBLE);

            //显示个人名片详情
            setCardLayout.setVisibility(View.VISIBLE);
            bottomeLayout.setVisibility(View.VISIBLE);
            titleTextView.setText("个人名片详情");
            rightTextView.setText("保存");
            // Only the card type DEFAULT turns the default switch on; any other value shows it
            // off.
            if ("DEFAULT".equals(cardEntity.cardType))
                switchView.toggleSwitch(true);
            else
                switchView.toggleSwitch(false);
            avatarUrl = cardEntity.personAvatar;
            organizationId = cardEntity.organizationId;
            final int orign = 0;
            // Entry 0 is routed by its side. FRONT fills the front inputs, and any other value
            // fills the back inputs and reveals the back face with haveCardBack set. For example,
            // details [BACK, FRONT] put entry 0 on the back face.
            if ("FRONT".equals(cardEntity.hfCardDetails.get(orign).cardSide)) {//正面
                nameTextView.setText(cardEntity.hfCardDetails.get(0).name);
                mailTextView.setText(cardEntity.hfCardDetails.get(0).email);
                phoneTextView.setText(cardEntity.hfCardDetails.get(0).phoneNumber);
                jobTextView.setText(cardEntity.hfCardDetails.get(0).jobPosition);
                companyTextView.setText(cardEntity.hfCardDetails.get(0).companyName);
                addressTextView.setText(cardEntity.hfCardDetails.get(0).address);
                landLineTextView.setText(cardEntity.hfCardDetails.get(0).landline);
                faxTextView.setText(cardEntity.hfCardDetails.get(0).fax);
                webTextView.setText(cardEntity.hfCardDetails.get(0).companyWebsite);
            } else {
                //背面

                nameTextViewBack.setText(cardEntity.hfCardDetails.get(orign).name);
                mailTextViewBack.setText(cardEntity.hfCardDetails.get(orign).email);
                phoneTextViewBack.setText(cardEntity.hfCardDetails.get(orign).phoneNumber);
                jobTextViewBack.setText(cardEntity.hfCardDetails.get(orign).jobPosition);
                companyTextViewBack.setText(cardEntity.hfCardDetails.get(orign).companyName);
                addressTextViewBack.setText(cardEntity.hfCardDetails.get(orign).address);
                landLineTextViewBack.setText(cardEntity.hfCardDetails.get(orign).landline);
                faxTextViewBack.setText(cardEntity.hfCardDetails.get(orign).fax);
                webTextViewBack.setText(cardEntity.hfCardDetails.get(orign).companyWebsite);

                cardBackLayout.setVisibility(View.VISIBLE);
                switchBackView.toggleSwitch(true);
                haveCardBack = true;

            }
            // The second entry is read only when there are exactly two. If it is BACK it fills the
            // back face; otherwise it fills the front. With [FRONT, BACK], entry 0 goes to the
            // front here and entry 1 to the back.
            if (cardEntity.hfCardDetails.size() == 2) {
                if ("BACK".equals(cardEntity.hfCardDetails.get(1).cardSide)) {
                    nameTextViewBack.setText(cardEntity.hfCardDetails.get(1).name);
                    mailTextViewBack.setText(cardEntity.hfCardDetails.get(1).email);
                    phoneTextViewBack.setText(cardEntity.hfCardDetails.get(1).phoneNumber);
                    jobTextViewBack.setText(cardEntity.hfCardDetails.get(1).jobPosition);
                    companyTextViewBack.setText(cardEntity.hfCardDetails.get(1).companyName);
                    addressTextViewBack.setText(cardEntity.hfCardDetails.get(1).address);
                    landLineTextViewBack.setText(cardEntity.hfCardDetails.get(1).landline);
                    faxTextViewBack.setText(cardEntity.hfCardDetails.get(1).fax);
                    webTextViewBack.setText(cardEntity.hfCardDetails.get(1).companyWebsite);

                    cardBackLayout.setVisibility(View.VISIBLE);
                    switchBackView.toggleSwitch(true);
                    haveCardBack = true;
                } else {
                    nameTextView.setText(cardEntity.hfCardDetails.get(1).name);
                    mailTextView.setText(cardEntity.hfCardDetails.get(1).email);
                    phoneTextView.setText(cardEntity.hfCardDetails.get(1).phoneNumber);
                    jobTextView.setText(cardEntity.hfCardDetails.get(1).jobPosition);
                    companyTextView.setText(cardEntity.hfCardDetails.get(1).companyName);
                    addressTextView.setText(cardEntity.hfCardDetails.get(1).address);
                    landLineTextView.setText(cardEntity.hfCardDetails.get(1).landline);
                    faxTextView.setText(cardEntity.hfCardDetails.get(1).fax);
                    webTextView.setText(cardEntity.hfCardDetails.get(1).companyWebsite);
                }

            }
            // An authorized card becomes view-only. The front inputs are disabled, the company
            // picker is blocked in onClick, and both the save button and the bottom bar are
            // hidden, so saveCard cannot be reached.
            if ("AUTHORIZED".equals(cardEntity.authStatus)) {
                showToast("已认证的名片只能查看，无法修改");
                nameTextView.setEnabled(false);
                mailTextView.setEnabled(false);
                phoneTextView.setEnabled(false);
                jobTextView.setEnabled(false);
                companyTextView.setEnabled(false);
                addressTextView.setEnabled(false);
                landLineTextView.setEnabled(false);
                faxTextView.setEnabled(false);
                webTextView.setEnabled(false);
                rightTextView.setVisibility(View.GONE);
                bottomeLayout.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Sends a cardDefault request for the given card id. On success it keeps the switch on and
     * posts "cardnotify" so other screens refresh their card lists; on failure it turns the switch
     * back off to match the server state.
     */
    private void setDefaultCard(String id) {
        ApiManager.getInstance().cardDefault(id, this, new ApiManager.RequestCallbackListenser() {
            @Override
            public void callback(ResponseData responseData) {
                if (responseData.success) {
                    CardCreateActivity.this.showToast("设置默认名片成功");
                    CardCreateActivity.this.switchView.toggleSwitch(true);
                    EventBusCarrier eventBusCarrier = new EventBusCarrier();
                    eventBusCarrier.setEventType("cardnotify");
                    EventBus.getDefault().post(eventBusCarrier);
                } else {
                    CardCreateActivity.this.switchView.toggleSwitch(false);
                }

            }
        });
    }

    @Override
    public void onClick(View view) {

        // Routes each click by view id. Save and back act in every mode, while deletion requires a
        // loaded card.
        switch (view.getId()) {
            case R.id.edit_company://公司库

                // An authorized card cannot change company. Otherwise the picker is started with
                // request code 1001, which onActivityResult matches.
                if (null != cardEntity && cardEntity.authStatus.equals("AUTHORIZED")) {
                    showToast("已认证的名片无法重新选择公司");
                    return;
                }
                lunchActivityForResult(CompanySearchActivity.class, 1001, null);
                break;
            case R.id.titleRight:
                saveCard();
                break;
            case R.id.left_back:
                // Closes without saving; any unsaved edits are lost.
                finish();
                break;
            case R.id.text_auth://认证，跳到认证页面
                // Passes the current card to the authorization screen under the key "cardEntity",
                // and this screen stays open underneath.
                Bundle bundle = new Bundle();
                bundle.putParcelable("cardEntity", cardEntity);
                lunchActivityNoFinish(CardAuthActivity.class, bundle);
                break;
            case com.holdingfuture.flutterapp.R.id.btn_save://删除名片
                // Deletion only makes sense for a loaded card, so nothing happens in create mode.
                // Deletion runs only after the user confirms the dialog, and cancel does nothing.
                if (null != cardEntity) {
                    DialogManager.showOKCancelDialog(CardCreateActivity.this, "", "确定删除该名片？", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            callDeleteCard(cardEntity.id);

                        }
                    }, null);
                }

                break;
            case R.id.layout_back_card:
                // Each tap inverts the flag and then syncs the back layout and its switch to it,
                // so the flag, the layout and the switch stay in agreement for saveCard.
                haveCardBack = !haveCardBack;
                if (haveCardBack) {
                    cardBackLayout.setVisibility(View.VISIBLE);
                    switchBackView.toggleSwitch(true);
                } else {
                    cardBackLayout.setVisibility(View.GONE);
                    switchBackView.toggleSwitch(false);
                }

            default:
                break;
        }
    }




    /**
     * Deletes the card through an Rx chain. The request runs on the io scheduler and is tied to
     * this activity's lifecycle. throttleFirst drops further emissions for 2 seconds after the
     * first, and results are handled on the main thread. The disposable is registered through
     * addDisposable so the base activity can dispose it.
     */
    private void callDeleteCard(String id) {
        ApiManager.getInstance().deleteCard(id).subscribeOn(Schedulers.io()).compose(this.<ResponseBody>bindToLifecycle())
                .throttleFirst(2L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ResponseBody>() {

                                                                                                  @Override
                                                                                                  public void onSubscribe(Disposable d) {
                                                                                                      CardCreateActivity.this.addDisposable(d);
                                                                                                  }

                                                                                                  @Override
                                                                                                  public void onNext(ResponseBody responseBody) {
                                                                                                      Log.i(TAG);
                                                                                                      String resultData = "";
                                                                                                      try {
                                                                                                          resultData = responseBody.string();
                                                                                                          JSONObject object = new JSONObject(resultData);
                                                                                                          // Success is judged by the JSON body, not the HTTP
                                                                                                          // status. Only a "code" of 100000 counts, and optInt
                                                                                                          // yields 0 when the key is missing, so such a body
                                                                                                          // shows the server "message" instead.
                                                                                                          if (100000 == object.optInt("code")) {
                                                                                                              showToast("删除名片成功");
                                                                                                              EventBusCarrier eventBusCarrier = new EventBusCarrier();
                                                                                                              eventBusCarrier.setEventType("cardnotify");
                                                                                                              EventBus.getDefault().post(eventBusCarrier);
                                                                                                              // The refresh event is posted before finishing, so
                                                                                                              // list screens are notified even though this screen
                                                                                                              // closes right after.
                                                                                                              finish();

                                                                                                          } else {
                                                                                                              showToast(object.optString("message"));
                                                                                                          }
                                                                                                      } catch (Exception e) {
                                                                                                      }
                                                                                                      Log.i(TAG, "create card result:" + resultData);

                                                                                                  }

                                                                                                  @Override
                                                                                                  public void onError(Throwable e) {
                                                                                                      // Transport and HTTP failures arrive here rather
                                                                                                      // than in onNext and are turned into a user-facing
                                                                                                      // message by HttpErrorException.
                                                                                                      String errorMessage = HttpErrorException.handErrorMessage(e);
                                                                                                      Log.e(TAG, errorMessage);
                                                                                                      showToast(errorMessage);
                                                                                                  }

                                                                                                  @Override
                                                                                                  public void onComplete() {
                                                                                                      Log.i(TAG, "删除名片成功");
                                                                                                  }
                                                                                              }
        );

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the company picker's result (1001) with RESULT_OK; a cancelled picker
        // leaves the company and organizationId unchanged.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            // A picked CompanyItem sets both the shown name and its organizationId.
            CompanyItem companyItem = data.getParcelableExtra("companyItem");
            if (null != companyItem) {
                companyTextView.setText(companyItem.organizationName);
                organizationId = companyItem.organizationId;
            }
            // A free-typed name is checked second, so it wins if both extras are present. It
            // clears organizationId, which then drops out of the request map.
            String companyName = data.getStringExtra("companyName");
            if (!TextUtils.isEmpty(companyName)) {
                companyTextView.setText(companyName);
                organizationId = "";
            }
        }

    }


    /**
     * Validates and submits the form. Checks run in a fixed order (name, mail, phone, job,
     * company, address), and the first empty one shows its toast and stops, so only one message
     * appears per attempt.
     */
    private void saveCard() {

        if (TextUtils.isEmpty(nameTextView.getText())) {
            showToast("请输入姓名");
            return;
        }
        if (TextUtils.isEmpty(mailTextView.getText())) {
            showToast("请输入邮箱");
            return;
        }
        if (TextUtils.isEmpty(phoneTextView.getText())) {
            showToast("请输入电话");
            return;
        }
        if (TextUtils.isEmpty(jobTextView.getText())) {
            showToast("请输入职位");
            return;
        }
        if (TextUtils.isEmpty(companyTextView.getText())) {
            showToast("请输入单位");
            return;
        }
        if (TextUtils.isEmpty(addressTextView.getText())) {
            showToast("请输入地址");
            return;
        }


        List<CardBean> cardBeanList = new ArrayList<>();
        CardBean cardBean = new CardBean();
        cardBean.name = nameTextView.getText().toString();
        cardBean.email = mailTextView.getText().toString();
        // The only email format check is the presence of "@". For example, "a@b" passes while
        // "ab.example" is rejected before any request is built.
        if(!cardBean.email.contains("@")){
            showToast("请输入正确的邮箱地址");
            return;
        }
        cardBean.phoneNumber = phoneTextView.getText().toString();
        cardBean.jobPosition = jobTextView.getText().toString();
        cardBean.companyName = companyTextView.getText().toString();
        cardBean.address = addressTextView.getText().toString();
        cardBean.cardSide = "FRONT";
        cardBean.language = "中文";
        // Optional fields are set only when non-empty; otherwise they keep the CardBean's default
        // value.
        if (!TextUtils.isEmpty(landLineTextView.getText()))
            cardBean.landline = landLineTextView.getText().toString();
        if (!TextUtils.isEmpty(faxTextView.getText()))
            cardBean.fax = faxTextView.getText().toString();
        if (!TextUtils.isEmpty(webTextView.getText()))
            cardBean.companyWebsite = webTextView.getText().toString();
        // In update mode the front entry carries the id of the stored FRONT detail, so the server
        // can match it to an existing entry.
        if(cardEntity != null){
           // Copies the stored FRONT entry's id into the new front entry; if several entries are
           // FRONT, the last one's id wins.
           for (int i = 0; i < cardEntity.hfCardDetails.size(); i++)
               if ("FRONT".equals(cardEntity.hfCardDetails.get(i).cardSide))
                   cardBean.id = cardEntity.hfCardDetails.get(i).id;
        }
        cardBeanList.add(cardBean);
        // The back face is validated and appended only when enabled. It follows the same
        // required-field order and "@" check with back-specific messages, so a half-filled back
        // face blocks the whole save.
        if (haveCardBack) {
            Log.d("apiman","ddd");

            if (TextUtils.isEmpty(nameTextViewBack.getText())) {
                showToast("请输入背面姓名");
                return;
            }
            if (TextUtils.isEmpty(mailTextViewBack.getText())) {
                showToast("请输入背面邮箱");
                return;
            }
            if (TextUtils.isEmpty(phoneTextViewBack.getText())) {
                showToast("请输入背面电话");
                return;
            }
            if (TextUtils.isEmpty(jobTextViewBack.getText())) {
                showToast("请输入背面职位");
                return;
            }
            if (TextUtils.isEmpty(companyTextViewBack.getText())) {
                showToast("请输入背面单位");
                return;
            }
            if (TextUtils.isEmpty(addressTextViewBack.getText())) {
                showToast("请输入背面地址");
                return;
            }

            CardBean cardBeanBack = new CardBean();
            cardBeanBack.name = nameTextViewBack.getText().toString();
            cardBeanBack.email = mailTextViewBack.getText().toString();
            if(!cardBeanBack.email.contains("@")){
                showToast("请输入正确的背面邮箱地址");
                return;
            }
            cardBeanBack.phoneNumber = phoneTextViewBack.getText().toString();
            cardBeanBack.jobPosition = jobTextViewBack.getText().toString();
            cardBeanBack.companyName = companyTextViewBack.getText().toString();
            cardBeanBack.address = addressTextViewBack.getText().toString();
            cardBeanBack.cardSide = "BACK";
            cardBeanBack.language = "ENGLISG";
            if (!TextUtils.isEmpty(landLineTextViewBack.getText()))
                cardBeanBack.landline = landLineTextViewBack.getText().toString();
            if (!TextUtils.isEmpty(faxTextViewBack.getText()))
                cardBeanBack.fax = faxTextViewBack.getText().toString();
            if (!TextUtils.isEmpty(webTextViewBack.getText()))
                cardBeanBack.companyWebsite = webTextViewBack.getText().toString();
            if(cardEntity != null){
                // As with the front entry, the id of the stored BACK detail is attached so the
                // update targets the existing back entry.
                for (int i = 0; i < cardEntity.hfCardDetails.size(); i++)
                    if ("BACK".equals(cardEntity.hfCardDetails.get(i).cardSide))
                        cardBeanBack.id = cardEntity.hfCardDetails.get(i).id;
            }

            cardBeanList.add(cardBeanBack);
        }


        // Builds the request body. "hfCardDetails" holds the front entry first, then the back
        // entry if there is one. "organizationId" and "avatar" are added only when non-empty, and
        // "id" is added only in update mode.
        Map<String, Object> map = new HashMap<>();
        if (!TextUtils.isEmpty(organizationId))
            map.put("organizationId", organizationId);
        map.put("hfCardDetails", cardBeanList);
        if (!TextUtils.isEmpty(avatarUrl))
        map.put("avatar", avatarUrl);



        // A loaded card is updated by its id, and the absence of one creates a new card. Both
        // requests reuse the same io/lifecycle/throttle/main-thread chain as deletion.
        if(cardEntity != null){

            map.put("id", cardEntity.id);
            ApiManager.getInstance().updateCard(map).subscribeOn(Schedulers.io()).compose(this.<ResponseBody>bindToLifecycle())
                .throttleFirst(2L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ResponseBody>() {

                                                                                                  @Override
                                                                                                  public void onSubscribe(Disposable d) {
                                                                                                      CardCreateActivity.this.addDisposable(d);
                                                                                                  }

                                                                                                  @Override
                                                                                                  public void onNext(ResponseBody responseBody) {
                                                                                                      Log.i(TAG);
                                                                                                      String resultData = "";
                                                                                                      try {
                                                                                                          resultData = responseBody.string();
                                                                                                          JSONObject object = new JSONObject(resultData);
                                                                                                          // The same body-code rule as deletion applies: only
                                                                                                          // 100000 counts as success, so the card is refreshed
                                                                                                          // and closed; any other code shows the server
                                                                                                          // message and leaves the form open for another try.
                                                                                                          if (100000 == object.optInt("code")) {
                                                                                                              showToast("修改成功");
                                                                                                              EventBusCarrier eventBusCarrier = new EventBusCarrier();
                                                                                                              eventBusCarrier.setEventType("cardnotify");
                                                                                                              EventBus.getDefault().post(eventBusCarrier);
                                                                                                              finish();

                                                                                                          } else {
                                                                                                              showToast(object.optString("message"));
                                                                                                          }
                                                                                                      } catch (Exception e) {
                                                                                                      }
                                                                                                      Log.i(TAG, "create card result:" + resultData);

                                                                                                  }

                                                                                                  @Override
                                                                                                  public void onError(Throwable e) {
                                                                                                      String errorMessage = HttpErrorException.handErrorMessage(e);
                                                                                                      Log.e(TAG, errorMessage);
                                                                                                      showToast(errorMessage);
                                                                                                  }

                                                                                                  @Override
                                                                                                  public void onComplete() {
                                                                                                      Log.i(TAG, "修改名片成功");
                                                                                                  }
                                                                                              }
        );
        }else {

            // Create mode sends the map without an "id", so the server assigns a new card.
            ApiManager.getInstance().createCard(map).subscribeOn(Schedulers.io()).compose(this.<ResponseBody>bindToLifecycle())
                    .throttleFirst(2L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ResponseBody>() {

                                                                                                      @Override
                                                                                                      public void onSubscribe(Disposable d) {
                                                                                                          CardCreateActivity.this.addDisposable(d);
                                                                                                      }

                                                                                                      @Override
                                                                                                      public void onNext(ResponseBody responseBody) {
                                                                                                          Log.i(TAG);
                                                                                                          String resultData = "";
                                                                                                          try {
                                                                                                              resultData = responseBody.string();
                                                                                                              JSONObject object = new JSONObject(resultData);
                                                                                                              // On success it notifies listeners and closes. On
                                                                                                              // failure the form stays filled, so the user can
                                                                                                              // correct it and tap save again.
                                                                                                              if (100000 == object.optInt("code")) {
                                                                                                                  showToast("保存成功");
                                                                                                                  EventBusCarrier eventBusCarrier = new EventBusCarrier();
                                                                                                                  eventBusCarrier.setEventType("cardnotify");
                                                                                                                  EventBus.getDefault().post(eventBusCarrier);
                                                                                                                  finish();

                                                                                                              } else {
                                                                                                                  showToast(object.optString("message"));
                                                                                                              }
                                                                                                          } catch (Exception e) {
                                                                                                          }
                                                                                                          Log.i(TAG, "create card result:" + resultData);

                                                                                                      }

                                                                                                      @Override
                                                                                                      public void onError(Throwable e) {
                                                                                                          String errorMessage = HttpErrorException.handErrorMessage(e);
                                                                                                          Log.e(TAG, errorMessage);
                                                                                                          showToast(errorMessage);
                                                                                                      }

                                                                                                      @Override
                                                                                                      public void onComplete() {
                                                                                                          Log.i(TAG, "上传名片成功");
                                                                                                      }
                                                                                                  }
            );
        }


    }


}
